/*
 * Draws a vertical A–Z plus "#" index and turns touches on it into letter choices. onDraw splits
 * the height into 27 equal bands, and dispatchTouchEvent maps a touch's y to one of them. The
 * shared choose field ties the two: it marks the highlighted letter and makes the listener fire
 * only when the band changes.
 */
package com.mall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** Letter index beside a list: touching a letter reports it and shows it in the given TextView. */
public class SideBars extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no letter is being touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public SideBars(Context context) {
		super(context);
	}

	public SideBars(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBars(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		this.listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Bands are whole pixels: a 540-pixel view gives 20 per letter, text size max(10, 14) = 14
		// and baselines at 20, 40 and so on; any remainder is left blank at the bottom.
		int single = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(Math.max(10, single * 0.7f));
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			float y = single * i + single;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight();
		// A touch at y=100 on a 540-pixel view gives 100/540*27 = 5, the letter F. A y at or
		// beyond the height, or above the top, falls outside 0..26 and is ignored below.
		int c = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
		// Lifting or cancelling clears the highlight and hides the bubble, whatever the position.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (textView != null) {
				textView.setText(LETTERS[c]);
				textView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Every event is consumed, so the view receives the rest of the gesture.
		return true;
	}
}
