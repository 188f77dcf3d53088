package com.mall.release.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/** The caches AsyncImageLoader is given: pictures in memory (by address) and a file folder. */
public class ImageCacheManager {
	private static LruCache<String, Bitmap> memoryCache;
	private final File placardFileCache;

	public ImageCacheManager(Context context) {
		synchronized (ImageCacheManager.class) {
			if (memoryCache == null) {
				memoryCache = new LruCache<String, Bitmap>(20);
			}
		}
		placardFileCache = new File(context.getCacheDir(), "placard");
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		return memoryCache;
	}

	public File getPlacardFileCache() {
		return placardFileCache;
	}
}
