package com.bradanor.sjt.widget.picture.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache with {@link WeakReference weak references} to {@link Bitmap bitmaps}<br />
 * <b>NOTE:</b> This cache uses only weak references for stored Bitmaps.
 */
public class WeakMemoryCache extends BaseMemoryCache {
	public WeakMemoryCache() {
		super();
	}

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		// With weak references, the garbage collector can reclaim a stored bitmap as soon as
		// nothing else holds it strongly.
		return new WeakReference<Bitmap>(value);
	}
}
