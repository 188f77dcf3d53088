/*
 * Sets the user's trade password; when no user is logged in, it opens Login and closes. save
 * checks the two entries one rule at a time and shows the first failing message. Only after every
 * check passes does it hash the password with MD5 and send the hash to /updateTwoPwd_n2 on a
 * background task. On "success" it stores the hash on the cached user and opens MainPage.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;

/**
 * Sets the first trade password (after the basic information, or when a screen needs one and
 * none is set), through /updateTwoPwd_n2.
 */
public class SetSecondPwdFrame extends Activity {
	private EditText newPwd;
	private EditText confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_second_pwd_frame);
		// The check runs before initTop and the field lookups, and the return ends onCreate, so no
		// view is bound when there is no user.
		if (UserInfo.getUser() == null) {
			Util.showIntent(this, Login.class);
			finish();
			return;
		}
		Util.initTop(this, "设置交易密码", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		newPwd = (EditText) findViewById(R.id.set_second_pwd_new);
		confirm = (EditText) findViewById(R.id.set_second_pwd_confirm);
		Button submit = (Button) findViewById(R.id.set_second_pwd_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(newPwd.getText().toString().trim(), confirm.getText().toString().trim());
			}
		});
	}

	private void save(final String twoPwd, String again) {
		// The order is: present, at least 6 characters, confirmation present, both equal. The
		// length is taken after trimming, so "12345 " counts 5 characters and is refused.
		if (Util.isNull(twoPwd)) {
			Util.show("请输入您的交易密码！", this);
		} else if (6 > twoPwd.length()) {
			Util.show("交易密码至少6位！", this);
		} else if (Util.isNull(again)) {
			Util.show("请输入确认交易密码！", this);
		} else if (!twoPwd.equals(again)) {
			Util.show("密码和确认交易密码不一致，请重新输入！", this);
		} else {
			final String md5 = new MD5().getMD5ofStr(twoPwd);
			Util.asynTask(this, "正在设置您的交易密码...", new IAsynTask() {
				@Override
				public Serializable run() {
					User user = UserInfo.getUser();
					return new Web("/updateTwoPwd_n2", "userid=" + Util.get(user.getUserId())
							+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&twoPwd=" + md5).getPlan();
				}

				@Override
				public void updateUI(Serializable runData) {
					if ("success".equals("" + runData)) {
						// Keeping the hash on the cached User lets other screens see that a trade
						// password is now set without loading the user again.
						UserInfo.getUser().setSecondPwd(md5);
						Util.show("交易密码设置成功！", SetSecondPwdFrame.this);
						Util.showIntent(SetSecondPwdFrame.this, MainPage.class);
						finish();
					} else {
						// A null result from getPlan means no answer came back, so it is shown as
						// a network error instead of the text "null".
						Util.show(runData == null ? "网络错误，请重试！" : "" + runData, SetSecondPwdFrame.this);
					}
				}

				@Override
				public void onError(Throwable e) {
					Util.show("交易密码设置失败，请重试！", SetSecondPwdFrame.this);
				}
			});
		}
	}
}
