/*
 * Keeps one process-wide LRU cache of bitmaps, created lazily under a lock. Its budget is an
 * eighth of the maximum heap in bytes, and each entry weighs its getByteCount, so the least
 * recently used bitmaps are evicted once the total would exceed the budget.
 */
package com.albenia.tools.image.load;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存: one LRU cache of bitmaps, an eighth of the heap, keyed by cache name.
 */
public class ImageMemoryCacheManager {
	private static ImageMemoryCacheManager instance;
	private final LruCache<String, Bitmap> cache;

	private ImageMemoryCacheManager() {
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageMemoryCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageMemoryCacheManager();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		// A null key is answered with null instead of being passed to LruCache, which rejects null
		// keys.
		return key == null ? null : cache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Null keys or bitmaps are skipped, because LruCache.put throws on either.
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
