/*
 * Shows pictures in a full-screen black dialog as a horizontally scrolling row of screen-wide
 * images, with an optional price line above them. Both PicturePreviewShow overloads collect URLs,
 * and the object form also reads a price by reflection. They hand these to show, which builds the
 * views, starts a Picasso load per picture, shows the dialog and returns it. Tapping a picture
 * dismisses the dialog, and any dismissal calls StateResh.callback when one is given.
 */
package com.LanmeLia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** Preview of pictures in a dialog (a row of images, under a product's price); closing it calls back. */
public class GetPictureHelp {
	/**
	 * Called from the dismiss listener each time the preview closes.
	 */
	public interface StateResh {
		void callback();
	}

	/** Shows the pictures at urls. */
	public static Dialog PicturePreviewShow(Context context, ArrayList<String> urls, final StateResh state, int type) {
		// A plain URL list has no price, so no price line is added.
		return show(context, urls, null, state);
	}

	/** Shows the pictures of a product (its getPictures()) and its price (getPrice()). */
	public static Dialog PicturePreviewShow(Context context, Object product, final StateResh state, int type) {
		List<String> urls = new ArrayList<String>();
		String price = null;
		try {
			// Works for any object with a public no-argument getPrice. A missing method, or a
			// result that is not a String, lands in the catch and leaves price null, so no price
			// line is shown.
			price = (String) product.getClass().getMethod("getPrice").invoke(product);
		} catch (Exception e) {
			// no price
		}
		try {
			Object pics = product.getClass().getMethod("getPictures").invoke(product);
			if (pics instanceof List) {
				for (Object o : (List<?>) pics) {
					// "" + o turns each element into text. A null element becomes "null", which
					// Util.isNull treats as empty, so that slot stays blank.
					urls.add("" + o);
				}
			}
		} catch (Exception e) {
			// no pictures
		}
		return show(context, urls, price, state);
	}

	private static Dialog show(Context context, List<String> urls, String price, final StateResh state) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setBackgroundColor(Color.BLACK);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Each image is as wide as the screen, so the row scrolls one picture per screen width;
		// three URLs on a 1080-px-wide screen make a 3240-px row.
		int w = context.getResources().getDisplayMetrics().widthPixels;
		for (String url : urls) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setTag(url);
			row.addView(iv, new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
			// Empty or "null" URLs still add a blank slot to the row; a Picasso exception also
			// leaves the slot empty.
			if (!Util.isNull(url)) {
				try {
					Picasso.with(context).load(url).into(iv);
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
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(Color.BLACK);
		if (!Util.isNull(price)) {
			TextView priceView = new TextView(context);
			priceView.setTextColor(Color.WHITE);
			priceView.setText("价格：" + price);
			page.addView(priceView);
		}
		page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setContentView(page);
		// Both a picture tap and any other dismissal of the dialog reach this listener, so the
		// callback runs however the preview closes.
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
