package com.LanmeLia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LanmeLia.web.Web;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** Preview of pictures in a dialog (a row of images); closing it calls back. */
public class GetPictureHelp {
	public interface StateResh {
		void callback();
	}

	/** Shows the pictures at urls. */
	public static Dialog PicturePreviewShow(Context context, ArrayList<String> urls, final StateResh state, int type) {
		return show(context, urls, state);
	}

	/** Shows the pictures of a product (its getPictures()). */
	public static Dialog PicturePreviewShow(Context context, Object product, final StateResh state, int type) {
		List<String> urls = new ArrayList<String>();
		try {
			Object pics = product.getClass().getMethod("getPictures").invoke(product);
			if (pics instanceof List) {
				for (Object o : (List<?>) pics) {
					urls.add("" + o);
				}
			}
		} catch (Exception e) {
			// no pictures
		}
		return show(context, urls, state);
	}

	private static Dialog show(Context context, List<String> urls, final StateResh state) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setBackgroundColor(Color.BLACK);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int w = context.getResources().getDisplayMetrics().widthPixels;
		for (String url : urls) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setTag(url);
			row.addView(iv, new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
			if (!Util.isNull(url)) {
				try {
					Picasso.with(context).load(Web.map(url)).into(iv);
				} catch (Exception e) {
					// shown empty
				}
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		scroll.addView(row);
		dialog.setContentView(scroll);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface d) {
				if (state != null) {
					state.callback();
				}
			}
		});
		dialog.show();
		return dialog;
	}
}
