/*
 * Runs on a worker thread. load fetches a bitmap for the imager's url, and run caches it under the
 * imager's memory cache name, stores it on the imager and sends the imager to the handler as
 * message what 0.
 */
package com.albenia.tools.image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.albenia.tools.LogUtil;
import com.albenia.tools.image.load.impl.Imager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载: downloads the imager's url, caches the bitmap under its memory cache name and
 * sends the imager to the handler.
 */
public class LoaderImagerRunnable implements Runnable {
	protected final Imager imager;
	private final Handler handler;

	public LoaderImagerRunnable(Imager imager, Handler handler) {
		this.imager = imager;
		this.handler = handler;
	}

	/**
	 * Subclasses override this to read from somewhere other than HTTP; run stays the same.
	 */
	protected Bitmap load() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(imager.getUrl()).openConnection();
		InputStream in = conn.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	@Override
	public void run() {
		// On any failure the bitmap stays null. The cache add then does nothing, but the imager
		// still receives null and the handler is still messaged, so the receiver must handle a
		// null bitmap.
		Bitmap bitmap = null;
		try {
			bitmap = load();
		} catch (Exception e) {
			LogUtil.e("LoaderImager", imager.getUrl(), e);
		}
		ImageMemoryCacheManager.getInstance().addBitmapToMemoryCache(imager.getMemoryCacheName(), bitmap);
		imager.setBitmap(bitmap);
		handler.sendMessage(handler.obtainMessage(0, imager));
	}
}
