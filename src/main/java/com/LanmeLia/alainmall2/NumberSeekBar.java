/*
 * Sets the bar's maximum to 100 in each of the three constructors, so a progress value reads
 * directly as a percentage however the view is created.
 */
package com.LanmeLia.alainmall2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** Download progress bar of the update dialog (0..100). */
public class NumberSeekBar extends SeekBar {
	public NumberSeekBar(Context context) {
		super(context);
		setMax(100);
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
	}

	public NumberSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMax(100);
	}
}
