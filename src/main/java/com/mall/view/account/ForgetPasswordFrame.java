/*
 * Recovers a forgotten login password from an account, its bound phone and an SMS code. getYzm
 * sends the phone and the picture-code field to the code endpoint. A picture-code complaint
 * reveals the picture row with a freshly loaded image, and a success reply disables the send label
 * and starts countDown. commit checks the three fields locally, then posts them, and a success
 * reply opens Login and closes this screen. Both requests go through Util.asynTask: run does the
 * request, and updateUI or onError shows the outcome.
 */
package com.mall.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 * 忘记登录密码: account, bound phone and the SMS code (sent as on ForgetTradePasswordFrame); the server checks them
 * and sends a new login password to the phone, then Login opens.
 */
public class ForgetPasswordFrame extends Activity {
    private EditText et_account, et_phone, et_yzm, yzmpic_code;
    private TextView tv_yzm;
    private LinearLayout yzmpic;
    private ImageView yzmpic_view;
    /**
     * Seconds left before another code may be requested; reset to 60 on each successful send and
     * lowered by one on each countDown tick.
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trade-password recovery layout is reused here: the account field is made visible and
        // the "can't receive the code" link hidden below.
        setContentView(R.layout.forget_trade_password_frame);
        ((TextView) findViewById(R.id.NavigateTitle)).setText("忘记登录密码");
        findViewById(R.id.topback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_account = (EditText) findViewById(R.id.et_account);
        et_account.setVisibility(View.VISIBLE);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        yzmpic_code = (EditText) findViewById(R.id.yzmpic_code);
        yzmpic = (LinearLayout) findViewById(R.id.yzmpic);
        yzmpic_view = (ImageView) findViewById(R.id.yzmpic_view);
        findViewById(R.id.forget_pwd_can_not_receive_code).setVisibility(View.GONE);
        tv_yzm = (TextView) findViewById(R.id.tv_yzm);
        tv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYzm();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * Checks run in order (account not empty, phone format, code not empty); the first failure
     * shows its message and stops, so nothing is sent until all three pass.
     */
    private void commit() {
        final String account = et_account.getText().toString().trim();
        final String phone = et_phone.getText().toString().trim();
        final String yzm = et_yzm.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Util.show("用户账号不能为空", this);
        } else if (!Util.isPhone(phone)) {
            Util.show("手机号格式不正确", this);
        } else if (TextUtils.isEmpty(yzm)) {
            Util.show("验证码不能为空", this);
        } else {
            Util.asynTask(this, "正在找回密码...", new IAsynTask() {
                @Override
                public Serializable run() {
                    // Only the account goes through Util.get; phone and code are appended as
                    // typed.
                    return new Web("/forgetLoginPwd", "userId=" + Util.get(account) + "&phone=" + phone + "&code=" + yzm).getPlan();
                }

                @Override
                public void updateUI(Serializable runData) {
                    // A null reply and a thrown error show the same network-error message; any
                    // other non-success text from the server is shown as it came.
                    if (runData == null) {
                        Util.show("网络错误，请重试！", ForgetPasswordFrame.this);
                    } else if ("success".equals(runData)) {
                        Util.show("新的登录密码已发送到您的手机，请注意查收", ForgetPasswordFrame.this);
                        // Login is started before finish so the user lands on the login screen to
                        // use the new password.
                        Util.showIntent(ForgetPasswordFrame.this, Login.class);
                        finish();
                    } else {
                        Util.show("" + runData, ForgetPasswordFrame.this);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Util.show("网络错误，请重试！", ForgetPasswordFrame.this);
                }
            });
        }
    }

    private void getYzm() {
        final String phone = et_phone.getText().toString().trim();
        if (!Util.isPhone(phone)) {
            Util.show("手机号格式不正确", this);
            return;
        }
        Util.asynTask(this, "发送验证码", new IAsynTask() {
            @Override
            public Serializable run() {
                // The picture-code field is sent on every request, and stays empty until the
                // server has once asked for it.
                return new Web(Web.sendRandomCodeForNoMd5Pwd, "phone=" + phone + "&imgcode=" + yzmpic_code.getText().toString()).getPlan();
            }

            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("网络错误，请重试！", ForgetPasswordFrame.this);
                } else if ("图形验证码不正确".equals(runData)) {
                    yzmpic.setVisibility(View.VISIBLE);
                    Picasso.with(ForgetPasswordFrame.this)
                            .load("http://" + Web.domain_url + "/ashx/ImgCode.ashx?action=imgcode&phone=" + phone)
                            .skipMemoryCache().into(yzmpic_view);
                    Util.show("" + runData, ForgetPasswordFrame.this);
                } else if (runData.toString().startsWith("success:")) {
                    time = 60;
                    tv_yzm.setEnabled(false);
                    countDown();
                } else {
                    Util.show("" + runData, ForgetPasswordFrame.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                Util.show("网络错误，请重试！", ForgetPasswordFrame.this);
            }
        });
    }

    private void countDown() {
        // Each tick schedules the next one a second later. Starting from 60, the label shows " 59秒
        // " after one second. On the sixtieth tick time reaches 0, the label returns to 发送验证码 and
        // becomes tappable again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                time--;
                if (time > 0) {
                    tv_yzm.setText(" " + time + "秒 ");
                    tv_yzm.setEnabled(false);
                    countDown();
                } else {
                    tv_yzm.setText("发送验证码");
                    tv_yzm.setEnabled(true);
                }
            }
        }, 1000);
    }
}
