/*
 * Manages picture files under net.nordetec.nail/photo on external storage: new file names for
 * camera captures, and JPEG saves of bitmaps. Every save overwrites the two static fields.
 * nailPicName and getNailFileNames therefore describe only the latest save, and all callers share
 * them.
 */
package net.nordetec.nail.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件: files for camera captures, and the last picture saved for an upload.
 */
public class ClippingPicture {

	/** 最后保存的图片的完整路径 */
	public static String nailPicName;
	private static String nailFileName;

	private static File photoDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "net.nordetec.nail" + File.separator + "photo");
		// mkdirs returns false when the folder already exists; its result is ignored.
		dir.mkdirs();
		return dir;
	}

	/** 拍照用的新文件, SD卡不可用时为null */
	public static File TackPicFilePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// Names come from the millisecond clock, so two calls in the same millisecond produce the
		// same file.
		return new File(photoDir(), System.currentTimeMillis() + ".jpg");
	}

	/** 保存裁剪后的小图 */
	public static void saveNailBitmap(Bitmap bitmap) {
		// Cropped pictures are saved at quality 80. Full pictures use 100, which gives larger
		// files.
		save(bitmap, 80);
	}

	/** 保存原图 */
	public static void saveFullBitmap(Bitmap bitmap) {
		save(bitmap, 100);
	}

	private static void save(Bitmap bitmap, int quality) {
		// The name is stored before the write, so getNailFileNames reports the new name from this
		// point on.
		nailFileName = System.currentTimeMillis() + ".jpg";
		File file = new File(photoDir(), nailFileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		nailPicName = file.getAbsolutePath();
	}

	/** 最后保存的图片的文件名 */
	public static String getNailFileNames() {
		return nailFileName;
	}
}
