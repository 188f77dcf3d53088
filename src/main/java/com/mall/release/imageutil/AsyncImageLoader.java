package com.mall.release.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.LanmeLia.util.BitmapUtils;
import com.squareup.picasso.Callback;

import java.io.File;

/** Loads a picture from its address into a view at the given size, keeping it in the memory cache. */
public class AsyncImageLoader {
	private final LruCache<String, Bitmap> memoryCache;

	public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache, File fileCache) {
		this.memoryCache = memoryCache;
	}

	/** cacheOnly: only a cached picture is shown. */
	public void loadBitmap(final ImageView view, final String url, boolean cacheOnly, int width, int height) {
		Bitmap cached = memoryCache == null ? null : memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (cacheOnly) {
			return;
		}
		BitmapUtils.loadBitmap(url, view, width, height, new Callback() {
			@Override
			public void onSuccess() {
				if (memoryCache != null && view.getDrawable() instanceof BitmapDrawable) {
					memoryCache.put(url, ((BitmapDrawable) view.getDrawable()).getBitmap());
				}
			}

			@Override
			public void onError() {
			}
		});
	}
}
