/*
 * A dialog in code showing a title, then the push text followed by the logged-in user's shop name
 * and mobile phone, then a close label. The text is assembled once, in the constructor, so later
 * changes to the user do not show. getContentView returns the text view so callers can change it.
 */
package com.LanmeLia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.model.User;
import com.mall.model.UserInfo;

/** Preview of a push message as members receive it: the text, then the sender's name and phone. */
public class Push_message_preview_dialog extends Dialog {
	private final TextView content;

	public Push_message_preview_dialog(Context context, String message) {
		super(context);
		// requestWindowFeature has to come before setContentView, which is why it runs first and
		// the content is set at the end of the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = Util.dpToPx(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(context);
		title.setText("短信预览");
		title.setTextSize(17);
		title.setTextColor(Color.parseColor("#333333"));
		root.addView(title);
		content = new TextView(context);
		content.setTextSize(15);
		content.setTextColor(Color.parseColor("#666666"));
		content.setPadding(0, pad / 2, 0, pad / 2);
		// With no logged-in user only the message is shown. A null message gives empty text, and a
		// null shop name or phone leaves its label with nothing after it.
		User u = UserInfo.getUser();
		StringBuilder sb = new StringBuilder(message == null ? "" : message);
		if (u != null) {
			sb.append("\n商家名称：").append(u.getShopName() == null ? "" : u.getShopName());
			sb.append("\n联系方式：").append(u.getMobilePhone() == null ? "" : u.getMobilePhone());
		}
		content.setText(sb.toString());
		root.addView(content);
		TextView ok = new TextView(context);
		ok.setText("关闭");
		ok.setTextSize(16);
		ok.setTextColor(Color.parseColor("#e8383d"));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	public TextView getContentView() {
		return content;
	}
}
