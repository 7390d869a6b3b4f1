package com.garvelio.poohar.history;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the history list adapters: a cache of cover bitmaps by key, filled from the cover
 * tasks' background threads.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	/**
	 * Soft references let covers be reclaimed under memory pressure; the concurrent map takes puts
	 * from background threads while the UI thread reads.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * The cached bitmap, or null when there is none or it was collected.
	 */
	public Bitmap getBitmap(String key) {
		SoftReference<Bitmap> reference = bitmapCache.get(key);
		return reference == null ? null : reference.get();
	}

	public void putBitmap(String key, SoftReference<Bitmap> bitmap) {
		bitmapCache.put(key, bitmap);
	}
}
