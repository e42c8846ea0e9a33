package com.albenia.tools.image;

import android.graphics.Bitmap;

import com.albenia.tools.image.load.impl.Imager;

/**
 * 选取的图片: its local path (url) and the bitmap decoded from it, null when it could not be read.
 */
public class ImageObserver extends Imager {
	private Bitmap bitmap;

	public ImageObserver(String path) {
		super(path);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Keeps the decoded picture with the path. It is null when decoding failed.
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
