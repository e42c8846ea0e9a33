/*
 * Starts the camera into a new file with request code 1, starts the system crop with request code
 * 2, writes bitmaps to the cache to get file URIs, and saves an ImageView's picture to the
 * gallery. Callers match these codes in onActivityResult.
 */
package net.nordetec.nail.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照和裁剪: the camera (request code 1) and the system crop (request code 2).
 */
public class PhotoUtils {

	/** 拍照保存全尺寸图片 */
	public static File saveFullImage(Activity activity) {
		// This file is null when external storage is not mounted.
		File file = ClippingPicture.TackPicFilePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 1);
		// The file is returned so the caller knows where the camera wrote the picture, since
		// EXTRA_OUTPUT sends the capture there.
		return file;
	}

	/** 图片存为文件, 返回其Uri */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		// Each call writes a new timestamp-named file in the app's cache folder; nothing here
		// deletes them.
		File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}

	/** 系统裁剪, 结果在"data" */
	public static void startPhotoCrop(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Requests a 1:1 crop scaled to 300×300.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data puts the cropped bitmap in the result's "data" extra instead of writing a
		// file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}

	/** 保存到系统相册 */
	public static void saveImageToGallery(Context context, ImageView imageView) {
		// The cast assumes the view shows a BitmapDrawable; any other drawable throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		// insertImage returns null on failure, and that choice decides which toast is shown.
		String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "nail", null);
		Toast.makeText(context, url != null ? "已保存到系统相册" : "保存失败", Toast.LENGTH_SHORT).show();
	}
}
