/*
 * Shows remote images through the Universal Image Loader singleton, which must be initialised
 * before either method is called. Both methods share one option set: a default picture while
 * loading, for an empty URL and on failure, memory and disk caching, EXIF orientation, and RGB_565
 * bitmaps.
 */
package net.nordetec.nail.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.nordetec.nail.R;

/**
 * 图片加载: the image loader that MyApplication configures, with the memory and disk caches.
 */
public class MyImageLoaderUtils {

	/**
	 * A fresh builder is made on each call, so the rounded variant can add its displayer without
	 * affecting the plain one. RGB_565 halves memory compared with ARGB_8888 but drops
	 * transparency.
	 */
	private static DisplayImageOptions.Builder options() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 加载网络图片 */
	public static void loadImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options().build());
	}

	/** 加载圆角图片 */
	public static void loadRoundedImg(String url, ImageView imageView) {
		// Corners are rounded with a 10-pixel radius.
		ImageLoader.getInstance().displayImage(url, imageView, options().displayer(new RoundedBitmapDisplayer(10)).build());
	}
}
