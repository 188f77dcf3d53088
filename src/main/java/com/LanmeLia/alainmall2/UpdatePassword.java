/*
 * Lets a signed-in user change either the login password or the second (trade) password. A radio
 * group's listener writes the shared type field as 0 or 1 to pick which one. The update button
 * checks the inputs, then hands Util.asynTask a task whose run hashes both passwords with MD5 and
 * calls update or updateExchange. Its updateUI stores the new hash in UserInfo when the reply is
 * "success". The fields newMd5Pwd and userInfo are shared between run and updateUI, so run must
 * fill them before updateUI reads them.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.UISeria;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class UpdatePassword extends Activity {

	private EditText oldPwd, newpwd, confiurm;
	private Button btnUpdate;
	private String md5Pwd = "";
	private String newMd5Pwd = "";
	private String oldMd5Pwd = "";
	private RadioGroup rg;
	private RadioButton ra, ra1;
	private int type;

	public User user;

	private TextView connec_yd;

	public UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);

		// Reads the current user; if there is none the Login screen is started, but the setup
		// below still runs, and onStop finishes this activity once Login covers it.
		this.userInfo = new UserInfo();
		this.user = userInfo.getUser();
		if (this.user != null) {
			this.md5Pwd = UserInfo.getMd5Pwd();
		} else {
			Intent intent = new Intent(UpdatePassword.this, Login.class);
			this.startActivity(intent);
		}

		connec_yd = (TextView) this.findViewById(R.id.connec_yd);
		// Tapping the hotline label asks for confirmation; only the positive button dials through
		// Util.doPhone, and the negative one just closes the dialog.
		connec_yd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePassword.this);
				builder.setIcon(android.R.drawable.ic_menu_gallery);
				builder.setMessage("您是否需要连接到星辰客服服务热线?");
				builder.setTitle("星辰客服");
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Util.doPhone("400-000-0000 ", UpdatePassword.this);

					}
				});
				builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
			}
		});

		rg = (RadioGroup) this.findViewById(R.id.update_pwd_rg);
		ra = (RadioButton) findViewById(R.id.update_pwd_ra);
		ra1 = (RadioButton) findViewById(R.id.update_pwd_ra1);

		// Keeps type in step with the checked button: 0 for ra (login password) and 1 for ra1
		// (second password); with nothing checked, type keeps its default 0.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == ra.getId()) {
					type = 0;

				} else if (checkedId == ra1.getId()) {
					type = 1;

				}

			}
		});
		// Checking ra1 here fires the listener registered above, so a caller passing extra type
		// "1" gets type 1 before any click; any other value leaves the default.
		if ("1".equals(getIntent().getStringExtra("type"))) ra1.setChecked(true); // 交易密码 (PasswordManage, PerfectInformationFrame, NewInfoFrame)

		oldPwd = (EditText) findViewById(R.id.upda_oldpwd_tx);
		newpwd = (EditText) findViewById(R.id.newpwd_tx);
		confiurm = (EditText) findViewById(R.id.confirum_tx);
		btnUpdate = (Button) this.findViewById(R.id.npwdBtn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String n = newpwd.getText().toString();
				String o = oldPwd.getText().toString();
				// The pattern must match the whole new password, so it needs 6 to 10 ASCII letters
				// or digits: "abc12" (5 chars) and "abc12!" are rejected, "abc123" passes.
				Pattern p = Pattern.compile("[0-9a-zA-Z]{6,10}");
				Matcher ma = p.matcher(n);
				if (!ma.matches()) {
					Toast.makeText(UpdatePassword.this, "请输入由整数或者大小写字母构成的6到10为新密码", Toast.LENGTH_LONG).show();
				} else {
					// 判断是否输入旧密码
					if (o == null || o.equals("")) {
						Toast.makeText(UpdatePassword.this, "请入您的旧密码和6到10为数字或字母作为新密码，然后确认修改", Toast.LENGTH_LONG).show();
					} else {
						// 判断是否输入新密码
						if (n == null || n.equals("")) {
							Toast.makeText(UpdatePassword.this, "请入您的旧密码和6到10为数字或字母作为新密码，然后确认修改", Toast.LENGTH_LONG).show();
						} else {

							if (n.length() >= 6 && n.length() <= 10) {
								// 判断两次密码是否一致
								if (newpwd.getText().toString().equals(confiurm.getText().toString())) {
									// The request starts only when the new and confirmation texts
									// are equal; this comparison uses the untrimmed texts, while
									// run hashes trimmed ones.
									Util.asynTask(new IAsynTask() {

										@Override
										public void updateUI(Serializable runData) {
											// A null reply is shown as a network failure; only the
											// exact string "success" counts as done, and anything
											// else is a plain failure.
											if (runData != null) {
												if (((String) runData).equals("success")) {
													// 这里进行是一次密码
													if (type == 0) {
														// newMd5Pwd was set by run, so UserInfo now keeps
														// the hash of the password just sent.
														userInfo.setMd5Pwd(newMd5Pwd);
													} else if (type == 1) { // 这里进行的是二次密码
														userInfo.setSecondPwd(newMd5Pwd);
													}

													// After success the main page opens, and onStop then
													// finishes this screen.
													Intent intent = new Intent(UpdatePassword.this, MainPage.class);
													startActivity(intent);
													Toast.makeText(UpdatePassword.this, "修改成功", Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(UpdatePassword.this, "修改失败", Toast.LENGTH_SHORT).show();
												}

											} else {
												Toast.makeText(UpdatePassword.this, "修改失败，网络访问失败", Toast.LENGTH_LONG).show();
											}
										}

										@Override
										public Serializable run() {
											// Reloads user so the request uses the currently
											// stored account, then hashes the trimmed new and old
											// texts into the shared fields that updateUI reads
											// later.
											userInfo = new UserInfo();
											user = userInfo.getUser();
											MD5 md5 = new MD5();
											newMd5Pwd = md5.getMD5ofStr(newpwd.getText().toString().trim());
											oldMd5Pwd = md5.getMD5ofStr(oldPwd.getText().toString().trim());
											// 这里进行的是一次密码
											String result = null;
											if (type == 0) {
												result = update(oldMd5Pwd, newMd5Pwd);
												UISeria u = new UISeria();
												u.setLoginPwd(result);
											} else if (type == 1) { // 二次密码
												// The second-password change sends the stored
												// login-password hash along with the old and new
												// second-password hashes.
												result = updateExchange(userInfo.getMd5Pwd(), oldMd5Pwd, newMd5Pwd);
											}
											return result;
										}

										@Override
										public void onError(Throwable e) {
											// A failing task shows a toast and prints the message
											// to standard output.
											Toast.makeText(UpdatePassword.this, "网络请求错误", Toast.LENGTH_LONG).show();
											System.out.println(e.getMessage() + "updateLoginPwd=======================");
										}
									});

								} else {
									// 显示两次密码不一致
									Toast.makeText(UpdatePassword.this, "您两次输入的密码不一致", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(UpdatePassword.this, "请入您的旧密码和6到10为数字或字母作为新密码，然后确认修改", Toast.LENGTH_LONG).show();
							}
						}
					}
				}

			}
		});

		// Reset only empties the three text fields; type and the radio choice stay as they are.
		reset = (Button) this.findViewById(R.id.restdBtn);
		reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPwd.setText("");
				newpwd.setText("");
				confiurm.setText("");
			}
		});
		back = (TextView) this.findViewById(R.id.update_login_navigateback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header22 = (LinearLayout) findViewById(R.id.header22);
		header22.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private LinearLayout header22;
	private TextView back;
	private Button reset;

	/**
	 * Builds a /updateTwoPwd2 request from the user id and the three hashes and returns the text
	 * getPlan gives back, which updateUI compares with "success".
	 */
	private String updateExchange(String md5Pwd, String oldPwd, String newpwd) {
		Web web = new Web("/updateTwoPwd2", "userId=" + Util.get(user.getUserId()) + "&md5Pwd=" + md5Pwd + "&twoPwd=" + oldPwd + "&newPwd=" + newpwd);
		String result = web.getPlan();
		return result;
	}

	/**
	 * Sends the old hash under both oldMd5Pwd and md5Pwd, with the new hash as newMD5Pwd, to
	 * /updateLoginPwd; like updateExchange it needs user to be non-null.
	 */
	private String update(String oldMd5Pwd, String newpwd) {
		Web web = new Web("/updateLoginPwd", "userId=" + Util.get(user.getUserId()) + "&oldMd5Pwd=" + oldMd5Pwd + "&md5Pwd=" + oldMd5Pwd + "&newMD5Pwd=" + newpwd);
		String result = web.getPlan();
		return result;
	}

	@Override
	protected void onStop() {
		this.finish();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}
}
