/*
 * Shows the registration terms as fixed markup turned into styled text, with each br tag becoming
 * a line break in the TextView; the back button in the title bar finishes the screen.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.util.Util;

/**
 * The registration terms, opened from the terms row of RegisterCommonUser.
 */
public class RegisterXieYi extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_xieyi);
		Util.initTop(this, "注册协议", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		TextView text = (TextView) findViewById(R.id.register_xieyi_text);
		// The terms are built into this string and not fetched, so changing them means editing the
		// markup here.
		text.setText(Html.fromHtml("<html><body>"
				+ "一、注册<br/>"
				+ "1、用户名由4-20位中文、字母、数字或下划线组成，不能全为数字；用手机号注册时需填写短信验证码。<br/>"
				+ "2、注册后请完善基本资料（手机号、所在地址、分享ID），并设置交易密码。<br/>"
				+ "二、账户安全<br/>"
				+ "1、登录密码和交易密码由您自行保管，因泄露密码造成的损失由您承担。<br/>"
				+ "2、发现账户被他人使用时，请立即修改密码并联系客服。<br/>"
				+ "三、其他<br/>"
				+ "注册即表示您已阅读并同意本协议。"
				+ "</body></html>"));
	}
}
