/*
 * Keeps loaded bitmaps by URL for Volley's ImageLoader.
 */
package com.bradanor.sjt.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存：所有 ImageLoader 共用一个实例，按字节数计算容量
 */
public class LruImageCache implements ImageLoader.ImageCache {
	private static LruImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private LruImageCache() {
		// Uses an eighth of the heap limit in bytes, so a 64 MB maxMemory gives 8 MB; sizeOf also
		// counts bytes, so the units match.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height: a 100×100 ARGB_8888 bitmap has 400 row bytes, so it
				// counts as 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
