/*
 * Registration screen for a new ordinary user account. When the name field loses focus, it sorts
 * the input: an all-digit name that passes the phone check shows the verification-code row and
 * sets isPhone, and any other input is length-checked and sent to the server's name-check call,
 * whose reply sets isRegistor and an icon on the field. Sending a code requires isRegistor to be
 * true. The returned code is stored in the name field's tag, and a countdown thread drives the
 * send button through a Handler. An observer on the SMS provider copies a six-digit code from
 * recent messages. Submit checks every field again, registers, then logs in and opens the profile
 * screen.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.util.Dialog_can_not_receive;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterCommonUser extends Activity {
	@ViewInject(R.id.name)
	private EditText userId;
	@ViewInject(R.id.pass)
	private EditText pwd;
	@ViewInject(R.id.confirum)
	private EditText pwd2;
	@ViewInject(R.id.update_basic_user_info_code)       //填写的验证码
	private EditText code;

	// 发送验证码的逻辑
	@ViewInject(R.id.yanzhengma)
	private LinearLayout yanzhengma;
	@ViewInject(R.id.forget_pwd_can_not_receive_code)
	private TextView forget_pwd_can_not_receive_code;
	@ViewInject(R.id.reg_ll_tiaokuan)
	private View reg_ll_tiaokuan;
	// 发送验证码的逻辑
	@ViewInject(R.id.update_basic_user_info_send_code)
	private Button send_code;

	/**
	 * Set only by the focus handler. Submit reads it to decide whether a verification code is
	 * required.
	 */
	private boolean isPhone = false;

	private SmsObserver smsObserver;
	// 发送验证码的逻辑

	public Handler smsHandler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_common_user);
		ViewUtils.inject(this);
		// Used as left and right padding whenever a status icon is put on the name field.
		_10dp = Util.pxToDp(this, 10.0F);
		smsObserver = new SmsObserver(this, smsHandler);
		// The second argument also reports changes under child URIs of the SMS provider. Each
		// change runs getSmsFromPhone, and smsHandler is the Handler the observer is built with.
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		init();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops SMS callbacks from reaching the views of a destroyed activity.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@OnClick(R.id.reg_ll_tiaokuan)
	public void tiaokuan(View view) {
		Util.showIntent(this, RegisterXieYi.class);
	}

	/**
	 * Runs only when focus leaves the name field. A length below 4 is rejected here, but the upper
	 * limit of 20 is checked only on submit.
	 */
	View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				final String userText = userId.getText().toString();
				// 不能是中文
				char[] c = userText.toCharArray();
				int len = 0;
				boolean isError = false;
				for (char ch : c) {
					// Each CJK character counts 2 and each word character counts 1, so "张三ab"
					// gives 2+2+1+1 = 6. Any other character sets isError.
					if (("" + ch).matches("[\\u4e00-\\u9fa5]")) {
						// 如果是中文   中文按照两个英文计算
						len += 2;
					} else if (("" + ch).matches("\\w")) {
						// 英文加下划线  字母 数字
						len++;
					} else {
						// 其他符号都不行
						isError = true;
					}
				}
				// 不能全是数字 若果是手机号的格式也是提示
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(userText);
				if (Util.isNull(userText) || Util.isNull(userText.trim())) {
					MyToast.makeText(RegisterCommonUser.this, "用户名不能为空", 10).show();
					return;
				} else if (isNum.matches()) {
					// An all-digit name passing the phone check switches the form into phone mode:
					// the code row and the "can't receive" link are shown and the terms row is
					// hidden. Execution then falls through to the server availability check below.
					if (Util.checkPhoneNumber(userText)) {
						yanzhengma.setVisibility(View.VISIBLE);
						reg_ll_tiaokuan.setVisibility(View.GONE);
						forget_pwd_can_not_receive_code.setVisibility(View.VISIBLE);
						isPhone = true;
					} else {
						yanzhengma.setVisibility(View.GONE);
						reg_ll_tiaokuan.setVisibility(View.VISIBLE);
						forget_pwd_can_not_receive_code.setVisibility(View.GONE);
						isPhone = false;
						MyToast.makeText(RegisterCommonUser.this, "您的用户名不能全为数字", 10).show();
						userId.setCompoundDrawables(null, null, null, null);
						return;
					}
				} else {
					yanzhengma.setVisibility(View.GONE);
					reg_ll_tiaokuan.setVisibility(View.VISIBLE);
					forget_pwd_can_not_receive_code.setVisibility(View.GONE);
					isPhone = false;
				}


				if (isError) {
					MyToast.makeText(RegisterCommonUser.this, "对不起，用户名只能是中文、数字、字母和下划线", 10).show();
				} else if (Util.isNull(userText)) {
					MyToast.makeText(RegisterCommonUser.this, "请输入你的用户名！", 10).show();
				} else if (len < 4) {
					MyToast.makeText(RegisterCommonUser.this, "用户名只能在4-20位字符之间！", 10).show();
					userId.setCompoundDrawables(null, null, null, null);
				} else {
					// Runs the network call in run() and then hands its result to updateUI.
					Util.asynTask(RegisterCommonUser.this, "", new IAsynTask() {

						@Override
						public void updateUI(Serializable runData) {
							Resources res = getResources();
							// A reply containing "不存在" ("does not exist") means the name is free.
							// Only that case sets isRegistor to true, which unlocks code sending.
							if (("" + runData).contains("不存在")) {
								Drawable right = res.getDrawable(R.drawable.right);
								right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
								userId.setCompoundDrawables(null, null, right, null);
								userId.setPadding(_10dp, 0, _10dp, 0);
                                isRegistor = true;
							} else {
								Drawable error = res
										.getDrawable(R.drawable.error);
								error.setBounds(0, 0, error.getMinimumWidth(), error.getMinimumHeight());
								userId.setCompoundDrawables(null, null, error, null);
								userId.setPadding(_10dp, 0, _10dp, 0);
								isRegistor = false;
							}
						}

						@Override
						public Serializable run() {
							// The user name goes through Util.get before it is added to the query
							// string.
							Web validate = new Web(Web.url2, "/validaUserName", "userId=" + Util.get(userText));
							return validate.getPlan();
						}

						@Override
						public void onError(Throwable e) {
							MyToast.makeText(RegisterCommonUser.this, "用户名验证失败!", 10).show();
						}
					});
				}
			}
		}
	};

	@OnClick(R.id.reg)
	public void regSubmit(View v) {
		final String userText = userId.getText().toString();
		final String pwd1 = pwd.getText().toString();
		final String pwd4 = pwd2.getText().toString();

		// 不能是中文
		char[] c = userText.toCharArray();
		int len = 0;
		boolean isError = false;
		for (char ch : c) {
			if (("" + ch).matches("[\\u4e00-\\u9fa5]")) {
				// 如果是中文   中文按照两个英文计算
				len += 2;
			} else if (("" + ch).matches("\\w")) {
				// 英文加下划线  字母 数字
				len++;
			} else {
				// 其他符号都不行
				isError = true;
			}
		}
		// 不能全是数字 若果是手机号的格式也是提示
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(userText);

		// The order matters: each branch shows one message and stops, so only the first failing
		// rule is reported.
		if (Util.isNull(userText) || Util.isNull(userText.trim())) {
			Util.show("用户名不能为空", RegisterCommonUser.this);
		} else if (isNum.matches() && !Util.checkPhoneNumber(userText)) {
			Util.show("您的用户名不能全为数字", RegisterCommonUser.this);
			userId.setCompoundDrawables(null, null, null, null);
		} else if (isError) {
			Util.show("对不起，用户名只能是中文、数字、字母和下划线", RegisterCommonUser.this);
		} else if (len < 4 || len > 20) {
			Util.show("用户名只能在4-20位字符之间！", RegisterCommonUser.this);
		} else if (userText.matches("^\\d+$") && !userText.matches("^1[3|4|5|8|7]\\d{9}$")) {
			Util.show("用户名不能为纯数字！", RegisterCommonUser.this);
		} else if (Util.isNull(pwd1)) {
			Util.show("请输入您的密码！", RegisterCommonUser.this);
		} else if (pwd1.length() < 6) {
			Util.show("密码不能小于6位！", RegisterCommonUser.this);
		} else if (6 > pwd1.trim().length()){
			Util.show("空格不能作为登录密码！", RegisterCommonUser.this);
		} else if (Util.isNull(pwd4)) {
			Util.show("请输入您的确认密码！", RegisterCommonUser.this);
		} else if (!pwd1.equals(pwd4)) {
			Util.show("两次密码不一致！", RegisterCommonUser.this);
		} else if (isPhone && Util.isNull(code.getText().toString().trim())) {
			Util.show("请输入验证码！", this);
		} else if (isPhone && !code.getText().toString().trim().equals(userId.getTag(-707))) {
			Util.show("验证码错误！", this);
		} else {

			Util.asynTask(RegisterCommonUser.this, "注册中...", new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
					if (Util.isNull("" + runData)) {
						Util.show("网络错误，请重试！", RegisterCommonUser.this);
					} else if (User.class == runData.getClass()) {
						User user = (User) runData;
						UserInfo.setUser(user);
						UserInfo.setMd5Pwd(new MD5().getMD5ofStr(pwd.getText().toString()));
						Util.showIntent(RegisterCommonUser.this, UpdateBasicUserInfoFrame.class);
					} else {
						Util.show("" + runData, RegisterCommonUser.this);
					}

				}

				@Override
				public Serializable run() {
					// The phone and inviter parameters are sent empty, even in phone mode.
					Web web = new Web(Web.url2, "/registor",
							"userid=" + Util.get(userId.getText().toString()) + "&" + "pwd="
									+ Util.get(pwd.getText().toString())
								+ "&phone="
									+ "&inviter=");
					String result = web.getPlan();
					Serializable object = null;
					// Only the exact reply "success" leads to the login call. A null result
					// becomes "null" and takes the else branch, so the raw reply is returned for
					// display.
					boolean success = "success".equals("" + result);
					if (success) {
						// Login sends the MD5 of the password, while registration sent the plain
						// password through Util.get.
						web = new Web(Web.url2, "/doLogin",
								"userid=" + Util.get(userId.getText().toString()) + "&" + "pwd="
										+ new MD5().getMD5ofStr(pwd.getText().toString()));
						// 状态码
						object = web.getObject(User.class);
					} else {
						// 异常
						object = web.getPlan();
					}
					return object;
				}

				@Override
				public void onError(Throwable e) {
					MyToast.makeText(RegisterCommonUser.this, "用户注册失败", 10).show();
				}
			});
		}

	}

	private void init() {

		Util.initTop(this, "快速注册", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		userId.setOnFocusChangeListener(focus);

	}

	// 发送验证码的逻辑
	private int _10dp;
	/**
	 * Seconds left in the countdown, shared by TimeThread (which decrements it) and handler (which
	 * resets it to 60).
	 */
	private int s = 60;

	@OnClick(R.id.update_basic_user_info_send_code)
	public void validataPhoneClick(View view) {
		UserInfo.getUser();
		if (Util.isNull(userId.getText().toString())) {
			Util.show("请输入您的用户名！", RegisterCommonUser.this);
		} else if (!Util.isPhone(userId.getText().toString())) {
			Util.show("您的手机号格式错误！", RegisterCommonUser.this);
		} else if (!isRegistor) {
			// isRegistor stays false until a name check reports the name free, so sending is also
			// refused before any check has finished.
			Util.show("您输入的手机号码已存在！", RegisterCommonUser.this);
		} else {
			Util.asynTask(RegisterCommonUser.this, "正在发送验证码...", new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", RegisterCommonUser.this);
						userId.setCompoundDrawables(null, null, null, null);
					} else if (("" + runData).startsWith("success:")) {
						// A reply such as "success:123456" splits into ["success", "123456"].
						// Index 1 is kept as the expected code.
						String[] ayy = ("" + runData).split(":");
						userId.setTag(-707, ayy[1]);
						LogUtils.e("收到验证码");
						Drawable ok = getResources().getDrawable(R.drawable.registe_success);
						ok.setBounds(0, 0, ok.getMinimumWidth(), ok.getMinimumHeight());
						userId.setCompoundDrawables(null, null, ok, null);
						// Only when Web.url2 equals this one server address is the received code
						// also written into the input field.
						if(Web.url2.equals("http://203.0.113.10:8008/getUserInfo.asmx")){
							code.setText(ayy[1]);
							yanzhengNUmber = ayy[1];
						}
						// Each successful send starts a new countdown thread.
						new TimeThread().start();
					} else {
						Util.show("" + runData, RegisterCommonUser.this);
						userId.setCompoundDrawables(null, null, null, null);
					}
				}

				@Override
				public Serializable run() {
					Web web = new Web(Web.url2, Web.sendRandomCodeForNoMd5Pwd,
							"phone=" + RegisterCommonUser.this.userId.getText().toString().trim());
					return web.getPlan();
				}

				@Override
				public void onError(Throwable e) {
					Util.show("网络错误，请重试！", RegisterCommonUser.this);
				}
			});
		}
	}



	/**
	 * Runs on the main thread, so it can touch the button that TimeThread cannot. The send button
	 * stays disabled until the message carrying 0 arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (707 == msg.what) {
				if ("0".equals("" + msg.obj)) {
					send_code.setText("短信验证");
					send_code.setEnabled(true);
					s = 60;
				} else {
					// Single digits get a leading zero, so 9 is shown as "09".
					int ss = (Integer) msg.obj;
					String text = "" + ss;
					if (10 > ss) {
						text = "0" + ss;
					}
					send_code.setText("　" + text + "秒　");
					send_code.setEnabled(false);
				}
			}
		};
	};

	/**
	 * Posts s after each decrement: 59, 58, … 0, with one-second pauses. At 0 it breaks before
	 * sleeping, and the handler then restores the button and resets s to 60.
	 */
	class TimeThread extends Thread {
		public void run() {
			while (s > 0) {
				s--;
				Message msg = new Message();
				msg.what = 707;
				msg.obj = s;
				handler.sendMessage(msg);
				if (s == 0) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Matches exactly six digits not touching another digit: "code 123456." gives "123456", while
	 * "1234567" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private boolean isRegistor = false;


	@OnClick(R.id.forget_pwd_can_not_receive_code)
	public void can_not_receive_code(View v){
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// With integer math, a screen width of 1000 gives a dialog 800 wide and 800/3*5 = 266*5 =
		// 1330 tall.
		int dialogWidth = screenWidth*8/10;
		int dialogHeight = dialogWidth/3*5;
		Dialog_can_not_receive dialog = new Dialog_can_not_receive(this, R.style.dialog, dialogWidth,dialogHeight);
		dialog.show();
	}
	/**
	 * 動態修改驗證碼
	 */
	private String yanzhengNUmber = "";
	/**
	 * Reads only the newest message body from the last ten minutes (10*60*1000 = 600000 ms),
	 * ordered by date descending. If no code is found, patternCode returns null.
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		String where = " date >  "
				+ (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur)
			return;
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			code.setText(patternCode(body));
			yanzhengNUmber = patternCode(body);
		}
		cur.close();
	}
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();
		}
	}

	/**
	 * Returns null for empty input or when no six-digit run is found. Otherwise it returns the
	 * first match.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
}
