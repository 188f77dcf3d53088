package com.mall.release.localphotodemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mall.release.localphotodemo.imageaware.RotateImageViewAware;

/** Shows a local picture (a file path, "file://" allowed) in a view; the default picture when it can't be read. */
public class UniversalImageLoadTool {
	public static void disPlay(String uri, RotateImageViewAware aware, int defaultRes) {
		String path = uri == null ? aware.getPath() : uri.replaceFirst("^file://", "");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			aware.getWrappedView().setImageBitmap(bitmap);
		} else {
			aware.getWrappedView().setImageResource(defaultRes);
		}
	}
}
