/*
 * Starts the camera or the gallery for an activity and turns the result into an ImageObserver. The
 * camera is told to write into the given file, whose path is kept in cameraFile until
 * onActivityResult. A gallery result is resolved from its Uri to a file path. Either way the
 * picture is then decoded from that path.
 */
package com.albenia.tools.image.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.albenia.tools.BitmapUtils;
import com.albenia.tools.image.ImageObserver;

import java.io.File;

/**
 * 拍照或相册选图: starts the camera (request code 274) or the gallery (275) for the activity, and
 * turns their result into an ImageObserver with the picture's path and bitmap.
 */
public class PickImageManager {
	public static final int REQUEST_CAMERA = 274;
	public static final int REQUEST_PHOTO = 275;

	private final Activity activity;
	private File cameraFile;

	public PickImageManager(Activity activity) {
		this.activity = activity;
	}

	public void pickImageFromCamera(File file) {
		// Kept because the camera result carries no path; the same manager instance must receive
		// onActivityResult.
		cameraFile = file;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void pickImageFromPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PHOTO);
	}

	public ImageObserver onActivityResult(int requestCode, int resultCode, Intent data) {
		String path;
		// Any request code other than REQUEST_CAMERA takes the gallery branch, which reads
		// data.getData().
		if (requestCode == REQUEST_CAMERA) {
			path = cameraFile.getAbsolutePath();
		} else {
			path = pathOf(data.getData());
		}
		ImageObserver observer = new ImageObserver(path);
		// Decodes the picture shrunk by powers of two toward 720 pixels wide; a 3000-wide photo
		// decodes at sample 4, about 750 wide.
		observer.setBitmap(BitmapUtils.getBitmapFromMobileWithMaxWidth(path, 720));
		return observer;
	}

	private String pathOf(Uri uri) {
		// A file Uri already holds the path. Otherwise the DATA column of the first row is read,
		// and the result is null if the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
