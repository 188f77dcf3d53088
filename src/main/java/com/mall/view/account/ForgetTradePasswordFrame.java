/*
 * Screen for recovering the trade password through an SMS code. Tapping the code button runs
 * getYzm, which checks the phone number and requests a code in the background; a "success:" reply
 * stores the code in yzmS and starts the postText countdown, while an image-code reply shows a
 * captcha row for the next try. Commit checks the typed code against yzmS on the device, then
 * sends the user id, stored MD5 password and phone to forgetTradePassword and shows the server's
 * message.
 */
package com.mall.view.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Dialog_can_not_receive;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.Web;
import com.LanmeLia.web.WebRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.serving.community.util.JsonUtil;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.Map;

public class ForgetTradePasswordFrame extends Activity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.tv_yzm)
    private TextView tv_yzm;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;
    @ViewInject(R.id.yzmpic_view)
    private ImageView yzmpic_view;
    @ViewInject(R.id.yzmpic_code)
    private EditText yzmpic_code;
    @ViewInject(R.id.yzmpic)
    private LinearLayout yzmpic;
    /**
     * Code taken from the last "success:" reply; it stays empty until then, and commit rejects an
     * empty typed code before comparing, so the empty value never matches.
     */
    private String yzmS = "";
    private TextView top_center;
    private ImageView top_left;
    /**
     * Seconds left before another code can be requested; set back to 60 after each successful send
     * and lowered once per tick by postText.
     */
    int  time = 60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_trade_password_frame);
        //注入View
        ViewUtils.inject(this);
        setView();
    }
    private void setView(){
        top_center = (TextView) findViewById(R.id.NavigateTitle);
        top_left = (ImageView) findViewById(R.id.topback);
        top_center.setText("忘记交易密码");
        top_left.setVisibility(View.VISIBLE);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @OnClick(R.id.tv_yzm)
    public void yzmClick(View v){
        getYzm();
    }
    @ViewInject(R.id.forget_pwd_can_not_receive_code)
    private TextView can_not_receive_code;
    @OnClick(R.id.forget_pwd_can_not_receive_code)
    public void can_not_receive_code(View v){
        // Dialog width is 80% of the display width and height is 5/3 of that, using integer
        // division; a 1080 px display gives 1080/10*8 = 864 and 864/3*5 = 1440.
        int ww = (int) getWindowManager().getDefaultDisplay().getWidth()/10*8;
        int hh = ww/3*5;
        Dialog_can_not_receive dialog = new Dialog_can_not_receive(ForgetTradePasswordFrame.this, R.style.dialog, ww, hh);
        dialog.show();
    }
    @OnClick(R.id.btn_commit)
    public void click(View v){
        String yzm = et_yzm.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Util.show("手机号不能为空", getApplicationContext());
        } else if (!Util.isPhone(phone)) {
            Util.show("手机号格式不正确", getApplicationContext());
        } else if(TextUtils.isEmpty(yzm)){
            Util.show("验证码不能为空", getApplicationContext());
        } else if (!yzm.equals(yzmS)) {
            Util.show("验证码不正确", getApplicationContext());
        } else {
            User user = UserInfo.getUser();
            // Without a logged-in user the commit stops here and shows no message.
            if(user == null)return;
            String userId = user.getUserId();
            // Sends the stored password hash from UserInfo; nothing typed on this screen is used
            // as a password.
            String pwd = UserInfo.getMd5Pwd();
            final ProgressDialog progress = Util.showProgress("正在找回密码...", ForgetTradePasswordFrame.this);
            NewWebAPI.getNewInstance().forgetTradePassword(userId, pwd, phone, new WebRequestCallBack() {
                @Override
                public void success(Object s) {
                    super.success(s);
                    String result = s.toString();
                    if(TextUtils.isEmpty(result)){
                        Util.show("找回失败，请重试", getApplicationContext());
                    }else{
                        Map<String, String> map = JsonUtil.getNewApiJson(result);
                        String code = map.get("code");
                        String m = map.get("message");
                        // Only the server's message text reaches the user, for success and failure
                        // alike.
                        if(!TextUtils.isEmpty(m)){
                            Util.show(m, getApplicationContext());
                        }
                    }
                }
                @Override
                public void requestEnd() {
                    // The progress dialog is closed here and not in success, so it also closes
                    // when no success callback arrives.
                    progress.dismiss();
                    progress.cancel();
                    super.requestEnd();
                }
            });
        }
    }
    /**
     * Uses the same phone checks as commit, so no request is made for an empty or badly formatted
     * number.
     */
    private void getYzm() {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Util.show("手机号不能为空", getApplicationContext());
        } else if (!Util.isPhone(phone)) {
            Util.show("手机号格式不正确", getApplicationContext());
        } else {
            Util.asynTask(ForgetTradePasswordFrame.this, "发送验证码", new IAsynTask() {

                @Override
                public Serializable run() {
                    Web web = new Web(Web.sendRandomCodeForNoMd5Pwd, "phone="
                            + phone + "&imgcode=" + yzmpic_code.getText().toString());
                    return web.getPlan();
                }

                @Override
                public void updateUI(Serializable runData) {
                    if(runData == null){
                        Util.show("网络错误，请重试！", getApplicationContext());
                    }else if(("" + runData).equals("图形验证码不正确")){
                        yzmpic.setVisibility(View.VISIBLE);
                        Picasso.with(ForgetTradePasswordFrame.this)
                                .load("http://" + Web.domain_url + "/ashx/ImgCode.ashx?action=imgcode&phone=" + et_phone.getText().toString())
                                .skipMemoryCache()
                                .into(yzmpic_view);
                        Util.show("" + runData, ForgetTradePasswordFrame.this);
                    }else if (runData.toString().startsWith("success:")) {
                        // For "success:123456" the split gives ["success", "123456"] and yzmS
                        // becomes "123456"; a bare "success:" gives one element, so yzmS keeps its
                        // previous value.
                        String[] ayy = ("" + runData).split(":");
                        if (ayy.length >= 2){
                            yzmS = ayy[1];
                        }
                        // Restarts the countdown; the button first shows 59 one second later.
                        time = 60;
                        postText();
                    } else {
                        Util.show("" + runData, getApplicationContext());
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * Each call posts one tick a second later and the tick calls postText again while time is
     * above zero, so 60 gives labels 59 down to 1 with the button disabled, then re-enables it
     * when time reaches 0.
     */
    private void postText(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                time--;
                if(time > 0){
                    tv_yzm.setText(" " + time + "秒 ");
                    tv_yzm.setEnabled(false);
                    postText();
                }else{
                    tv_yzm.setText("发送验证码");
                    tv_yzm.setEnabled(true);
                }

            }
        }, 1000);
    }
}
