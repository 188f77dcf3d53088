package com.mall.happlylot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A list row that can be slid open to show its edit buttons; the listener hears the new status (2 = open). */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		void onSlide(android.view.View view, int status);
	}

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_ON = 2;

	private OnSlideListener listener;
	private int status = SLIDE_STATUS_OFF;

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	/** Opens the row and tells the listener. */
	public void open() {
		status = SLIDE_STATUS_ON;
		if (listener != null)
			listener.onSlide(this, status);
	}

	/** Closes the row. */
	public void shrink() {
		status = SLIDE_STATUS_OFF;
		if (listener != null)
			listener.onSlide(this, status);
	}
}
