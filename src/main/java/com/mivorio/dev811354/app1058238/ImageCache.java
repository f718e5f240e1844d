/*
 * Holds decoded images in one process-wide LRU map. On a miss, getDrawable hands the given
 * ImageLoadTask this cache, and the task calls put() once its bitmap arrives.
 */
package com.mivorio.dev811354.app1058238;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded photos and thumbnails, keyed by asset path and bounded to an
 * eighth of the heap.
 */
public final class ImageCache {
	private static ImageCache instance;
	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache() {
		// Capacity and sizeOf are both in kilobytes, so the limit is an eighth of maxMemory in KB;
		// a 256 MB heap gives 32768 KB.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String fileName, BitmapDrawable drawable) {
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context argument
	 * is not read.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Returns the cached drawable, or starts the task, which fills the cache later, and returns
	 * null.
	 */
	public BitmapDrawable getDrawable(String fileName, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(fileName);
		if (drawable == null) {
			// Each miss starts the task that was passed in, and the caller gets null until that
			// task has put its result.
			task.start(this);
		}
		return drawable;
	}

	void put(String fileName, BitmapDrawable drawable) {
		cache.put(fileName, drawable);
	}
}
