/*
 * Drives the sign-in screen: it restores remembered credentials from the "userinfo" preferences,
 * and on a submit click checks connectivity, saves or clears those values, then runs the login
 * through Util.asynTask2. The background step hashes the password with MD5, posts it to /doLogin
 * and parses a User. The UI step then either opens MainPage or toasts the server's failure text.
 * After a successful login the user id becomes a JPush alias, and the push callback reports that
 * alias to /addAlias. onStop drops view references and onRestart rebuilds them through initView,
 * so the two must stay paired.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.ConnectionDetector;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.view.account.ForgetPasswordFrame;

import java.io.Serializable;
import java.util.Set;

public class Login extends Activity {
	private EditText pwd, userName;
	private TextView forgetloginpassword;
	private String pwds, username;
	private User user;
	private CheckBox rememberPsw;
	private static SharedPreferences sp;
	private String TAG = "Login";
	public UserInfo userInfo = new UserInfo();
	private boolean rememberPswFlag = false;
	private String failText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		Util.initTop(this, "登录", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		}, null);
		initView();
	}

	@OnClick(R.id.free_register)
	public void FreeRegister(View v) {
		Util.showIntent(this, RegisterCommonUser.class);
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	private Button loginIn;

	private void initView() {
		userName = (EditText) findViewById(R.id.username_tx);
		pwd = (EditText) findViewById(R.id.pwdText);
		rememberPsw = (CheckBox) findViewById(R.id.rember);
		loginIn = (Button) findViewById(R.id.submit);
		forgetloginpassword = (TextView) findViewById(R.id.forget_login_password);
		forgetloginpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.showIntent(Login.this, ForgetPasswordFrame.class);

			}
		});
		// On first run nothing is stored, so the name and password fields start empty while the
		// checkbox starts checked because of the true fallback.
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		if (sp != null) {
			sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			userName.setText(sp.getString("mUsername", null));
			pwd.setText(sp.getString("mPassword", null));
			rememberPsw.setChecked(sp.getBoolean("checked", true));
		}
		loginIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ConnectionDetector webdectoronclick = new ConnectionDetector(Login.this);
				boolean webFlagonclick = webdectoronclick.isConnectingToInternet();
				if (webFlagonclick) {
					username = userName.getText().toString();
					pwds = pwd.getText().toString();
					// Preferences are written before the empty-field check, so a checked box
					// stores even blank input, and an unchecked box wipes earlier stored
					// credentials on this click.
					checkBoxValue();
					if (username != null && !username.equals("")
							&& pwds != null && !pwds.equals("")) {
						//异步处理
						Util.asynTask2(Login.this, "正在登录", new IAsynTask() {
							@Override
							public void updateUI(
									final java.io.Serializable runData) {
								// A User whose id is null or empty counts as a failed login; run()
								// fills failText only in that case.
								User user = (User) runData;
								//处理查询结果
								if (user.getUserId() != null
										&& !user.getUserId().equals("")) {
									userInfo.setUser(user);
									Log.e("登录成功", user.getUserId() + "~~~~~~~~~~");
									// The alias is the user id; mAliasCallback receives the
									// outcome later, and only code 0 leads to reporting it to the
									// server.
									JPushInterface.setAliasAndTags(getApplicationContext(),
											user.getUserId(), null, mAliasCallback);
									Util.setSwitchUser(true);
									Intent intent = new Intent(Login.this,
											MainPage.class);
									startActivity(intent);
									finish();
								} else {
									Log.e("登录失败", failText + "~~~~~~~~~~");
									Toast.makeText(Login.this, failText,
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public java.io.Serializable run() {
								MD5 m = new MD5();
								// The hash is kept in userInfo as both the primary and the second
								// password and is what goes into the request, in place of the
								// typed text.
								String MD5Pwd = m.getMD5ofStr(pwds);
								userInfo.setMd5Pwd(MD5Pwd);
								userInfo.setSecondPwd(MD5Pwd);

								user = CheckUserInfo(username, MD5Pwd);
								// The server's own text is fetched here, off the main thread.
								if (Util.isNull(user.getUserId()))
									failText = new Web("/doLogin", "userId=" + Util.get(username)
											+ "&password=" + MD5Pwd).getPlan();
								return user;
							}

							@Override
							public void onError(
									Throwable throwable) {
								MyToast.makeText(Login.this,"登录失败，请检查网络是否连接",5).show();
							}

						});
					} else {
						Toast.makeText(Login.this, "密码或者用户名不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					MyToast.makeText(Login.this,"您可能还未连接网络，请检查！",5).show();
				}
			}
		});
	}

	/**
	 * Rewrites the whole "userinfo" file each time: clear() drops any other keys, then commit()
	 * synchronously writes either the current name and password with checked true, or null values
	 * with checked false.
	 */
	public void checkBoxValue() {
		rememberPswFlag = rememberPsw.isChecked();
		if (rememberPswFlag) {
			sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.putString("mUsername", username);
			edit.putString("mPassword", pwds);
			edit.putBoolean("checked", true).commit();
		} else {
			sp = getSharedPreferences("userinfo", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.putString("mUsername", null);
			edit.putString("mPassword", null);
			edit.putBoolean("checked", false).commit();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userName", username);
		outState.putString("pwds", pwds);
		// username stays null until the first submit click, so nothing is persisted before a login
		// attempt; the rememberPsw check avoids a crash when onStop has already cleared that
		// reference.
		if (rememberPsw != null && username != null) {
			checkBoxValue();
		}
	}

	/**
	 * Sends the user id, passed through Util.get, and the hashed password to /doLogin and maps the
	 * reply onto User; the blank User created first is replaced by whatever getObject returns.
	 */
	public User CheckUserInfo(String username, String md5Pwd) {
		User u = new User();
		Web web = new Web("/doLogin", "userId=" + Util.get(username)
				+ "&password=" + md5Pwd);
		u = web.getObject( User.class);
		return u;
	}

	//异步任务监听添加别名的返回值
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 means success and triggers the alias report; 6002 is the timeout case, which
			// is only logged and not retried here.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				getTotalData(alias);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	@Override
	protected void onStop() {
		super.onStop();
		// After these references are cleared, initView must run again before the screen is used,
		// and onRestart does that.
		if (rememberPsw != null) {
			rememberPsw = null;
		}
		if (loginIn != null) {
			loginIn = null;
		}
		if (userName != null) {
			userName = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initView();

	}

	/**
	 * Posts the alias as Remark to /addAlias, sending the hashed password under both md5Pwd and
	 * password, using the user read from a newly built UserInfo; the reply is ignored because
	 * updateUI is empty.
	 */
	private void getTotalData(final String Remark) {
		Util.asynTask(this, "", new IAsynTask() {
			@Override
			public void updateUI(java.io.Serializable runData) {
			}

			@Override
			public java.io.Serializable run() {
				UserInfo userInfo = new UserInfo();
				User u = userInfo.getUser();
				Web web = new Web("/addAlias", "userId=" + Util.get(u.getUserId())
						+ "&md5Pwd=" + u.getMd5Pwd() + "&Remark="+ Remark+  "&password="
						+ u.getMd5Pwd());
				java.io.Serializable result = web.getPlan();
				return result;

			}

			@Override
			public void onError(Throwable throwable) {
				Toast.makeText(Login.this, "获取统计报表数据失败，请稍后再试.", Toast.LENGTH_LONG).show();
			}
		});

	}

}
