/*
 * Shows a short Android toast with the given text in the given context.
 */
package com.alainmall;

import android.content.Context;
import android.widget.Toast;

public class NewUtli {
	/** A short toast. */
	public static void showTost(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
