/*
 * A help dialog built in code. It is a white padded column with the help text in a scroll view,
 * then a red label that dismisses the dialog. The pixel size given to the constructor is only
 * applied in show.
 */
package com.LanmeLia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Help for "can't receive the SMS code": what to check, and a button to close. */
public class Dialog_can_not_receive extends Dialog {
	public static final String HELP = "收不到验证码？\n\n"
			+ "1. 请确认手机号码填写正确，且手机能正常接收短信；\n"
			+ "2. 请检查短信是否被手机安全软件拦截；\n"
			+ "3. 网络繁忙时短信可能延迟，请稍等后再试；\n"
			+ "4. 同一号码获取验证码过于频繁时，请稍后再获取。";

	/**
	 * Window width and height in pixels, kept until show; a value of 0 or less leaves the theme's
	 * size.
	 */
	private final int width;
	private final int height;

	public Dialog_can_not_receive(Context context, int theme, int width, int height) {
		super(context, theme);
		this.width = width;
		this.height = height;
		int pad = Util.dpToPx(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		ScrollView scroll = new ScrollView(context);
		TextView text = new TextView(context);
		text.setText(HELP);
		text.setTextColor(Color.parseColor("#333333"));
		text.setTextSize(15);
		scroll.addView(text);
		// A height of 0 with weight 1 gives the scroll view whatever height the column has left
		// after the button, so a long text scrolls instead of pushing the button out of view.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView ok = new TextView(context);
		ok.setText("我知道了");
		ok.setTextSize(16);
		ok.setTextColor(Color.parseColor("#e8383d"));
		ok.setPadding(pad, pad / 2, pad, 0);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	@Override
	public void show() {
		super.show();
		// The window is resized only when it exists and both sizes are above zero, and only after
		// super.show(); otherwise the theme's size stays.
		if (getWindow() != null && width > 0 && height > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = width;
			lp.height = height;
			getWindow().setAttributes(lp);
		}
	}
}
