package com.LanmeLia.util;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Loads a picture from a URL into a view at w x h (picasso). */
public class BitmapUtils {
	public static void loadBitmap(String url, ImageView view, int w, int h, Callback callback) {
		if (Util.isNull(url)) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		Picasso.with(view.getContext()).load(url).resize(w, h).centerCrop().into(view, callback);
	}
}
