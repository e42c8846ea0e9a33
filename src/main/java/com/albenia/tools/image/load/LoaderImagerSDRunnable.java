/*
 * Reads the imager's url as a local file path with decodeFile instead of over HTTP. Caching,
 * setBitmap and the handler message come from the inherited run.
 */
package com.albenia.tools.image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.albenia.tools.image.load.impl.Imager;

/**
 * 本地图片加载: the same as LoaderImagerRunnable for a file path.
 */
public class LoaderImagerSDRunnable extends LoaderImagerRunnable {

	public LoaderImagerSDRunnable(Imager imager, Handler handler) {
		super(imager, handler);
	}

	@Override
	protected Bitmap load() {
		// decodeFile yields null for a missing or undecodable file.
		return BitmapFactory.decodeFile(imager.getUrl());
	}
}
