/*
 * Shows the logged-in user's profile fields and refreshes them from the server each time the
 * screen resumes. onResume first sends the user to Login when nobody is logged in. Otherwise it
 * fills the views at once from the cached UserInfo user, then re-runs /doLogin in the background.
 * On a valid answer it stores the new User in UserInfo and redraws. Two buttons open the profile
 * editor and the password screen, and coming back from either triggers the refresh through
 * onResume.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;

/**
 * 个人信息: the logged-in merchant's stored details, read again from the server, with the ways to change them.
 */
public class CheckUserInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_user_info);
        Util.initTop(this, "个人信息", Integer.MIN_VALUE, null);
        findViewById(R.id.info_perfect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(CheckUserInfo.this, PerfectInformationFrame.class);
            }
        });
        findViewById(R.id.info_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(CheckUserInfo.this, PasswordManage.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The early return keeps show from running when no user is logged in.
        if (!Util.checkLoginOrNot()) {
            Util.showIntent("对不起，请先登录！", this, Login.class);
            return;
        }
        // Cached data is drawn first so the page is already filled while the request runs.
        show(UserInfo.getUser());
        Util.asynTask(this, "正在获取您的资料...", new IAsynTask() {
            @Override
            public Serializable run() {
                // The login call doubles as the way to fetch fresh details, using the stored id
                // and hashed password.
                Web web = new Web("/doLogin", "userId=" + Util.get(UserInfo.getUser().getUserId())
                        + "&password=" + UserInfo.getMd5Pwd());
                return web.getObject(User.class);
            }

            @Override
            public void updateUI(Serializable runData) {
                User u = (User) runData;
                // A reply without a userId counts as a failure, and the cached values stay both on
                // screen and in storage.
                if (u == null || Util.isNull(u.getUserId())) {
                    Util.show("网络异常，请稍后再试！", CheckUserInfo.this);
                } else {
                    // Writing the fresh user back lets other screens that read UserInfo see the
                    // updated details too.
                    UserInfo.setUser(u);
                    show(u);
                }
            }

            @Override
            public void onError(Throwable e) {
                Util.show("网络异常，请稍后再试！", CheckUserInfo.this);
            }
        });
    }

    private void show(User u) {
        set(R.id.info_userid, "用户账号：", u.getUserId());
        set(R.id.info_userno, "会员编号：", u.getUserNo());
        set(R.id.info_nickname, "昵称：", u.getNickName());
        set(R.id.info_name, "真实姓名：", u.getName());
        set(R.id.info_sex, "性别：", u.getSex());
        set(R.id.info_phone, "手机号码：", u.getMobilePhone());
        set(R.id.info_mail, "邮箱：", u.getMail());
        set(R.id.info_qq, "QQ：", u.getQq());
        set(R.id.info_weixin, "微信：", u.getWeixin());
        set(R.id.info_alipay, "支付宝：", u.getAlipay());
        set(R.id.info_idno, "身份证号码：", u.getIdNo());
        set(R.id.info_zone, "所在地区：", u.getZone());
        set(R.id.info_inviter, "推荐人：", u.getInviter());
        set(R.id.info_regdate, "注册时间：", u.getRegdate());
    }

    /**
     * Each row is the label followed by the value; a value that Util.isNull accepts shows 未填写,
     * e.g. "QQ：未填写".
     */
    private void set(int id, String label, String value) {
        ((TextView) findViewById(id)).setText(label + (Util.isNull(value) ? "未填写" : value));
    }
}
