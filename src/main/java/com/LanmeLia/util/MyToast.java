package com.LanmeLia.util;

import android.content.Context;
import android.widget.Toast;

/** A toast; durations above 5 are shown long. */
public class MyToast {
	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration > 5 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
