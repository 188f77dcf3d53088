/*
 * Builds a confirm dialog entirely in code: a white vertical panel holds the message and a
 * right-aligned row of two text buttons. The constructor picks each button's label and visibility
 * from the given labels. Each button dismisses the dialog before it runs its listener. The getters
 * return the built views so callers can restyle them after construction.
 */
package com.LanmeLia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: a message and two buttons; button i runs listener i (null = only close) and
 * closes the dialog. An empty label hides its button; with both empty one "确定" closes it.
 */
public class VoipDialog extends Dialog {
	private final TextView message;
	private final TextView button1;
	private final TextView button2;

	public VoipDialog(String msg, Context context, String btn1, String btn2, View.OnClickListener l1,
			View.OnClickListener l2) {
		super(context);
		// Window features must be requested before any content is set, so this has to come before
		// the setContentView call at the end.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		int pad = Util.dpToPx(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Bottom padding is halved because the buttons below add their own vertical padding.
		root.setPadding(pad, pad, pad, pad / 2);
		message = new TextView(context);
		message.setText(msg);
		message.setTextColor(Color.parseColor("#333333"));
		message.setTextSize(16);
		root.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		buttons.setPadding(0, pad, 0, 0);
		root.addView(buttons);
		// When Util.isNull holds for both labels, button1 is forced visible with the label 确定 so
		// the dialog can still be closed. For example, btn1 and btn2 both null gives one 确定 button
		// that runs l1.
		boolean none = Util.isNull(btn1) && Util.isNull(btn2);
		button1 = button(context, none ? "确定" : btn1, l1, none || !Util.isNull(btn1));
		button2 = button(context, btn2, l2, !Util.isNull(btn2));
		buttons.addView(button1);
		buttons.addView(button2);
		setContentView(root);
	}

	/**
	 * l is final so the anonymous click handler can capture it; a null l leaves a button that only
	 * closes the dialog.
	 */
	private TextView button(Context context, String label, final View.OnClickListener l, boolean visible) {
		TextView b = new TextView(context);
		b.setText(label);
		b.setTextSize(16);
		b.setTextColor(Color.parseColor("#e8383d"));
		int p = Util.dpToPx(context, 12);
		b.setPadding(p, p / 2, p, p / 2);
		b.setVisibility(visible ? View.VISIBLE : View.GONE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is already gone when the listener runs.
				dismiss();
				if (l != null) {
					l.onClick(v);
				}
			}
		});
		return b;
	}

	public TextView getMessageView() {
		return message;
	}

	public TextView getButton1() {
		return button1;
	}

	public TextView getButton2() {
		return button2;
	}
}
