/*
 * Shows a profile-completion menu that sends a logged-in user to basic info, detailed info or
 * trade password screens. onCreate checks login first; without it the user goes to Login and no
 * click handlers are bound. With login, the cached user is read and ViewUtils binds the @OnClick
 * methods, which then read that user field. The detail and password entries check whether the
 * matching field is already filled and, if so, confirm through a VoipDialog before opening the
 * edit screen.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.LanmeLia.util.Util;
import com.LanmeLia.util.VoipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;

/**
 * 完善资料功能画面
 * */
public class PerfectInformationFrame extends Activity {

    /**
     * Set once in onCreate, before the click handlers are bound, and not refreshed while this
     * screen stays open.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfect_information_frame);
        Util.initTop(this, "完善资料", Integer.MIN_VALUE, null);

        if (!Util.checkLoginOrNot()) {
            //如果没有登录
            Util.showIntent("对不起，请先登录！",this, Login.class);
        } else {
            user = UserInfo.getUser();
            // Injection comes after user is assigned, so every bound handler sees the cached user.
            ViewUtils.inject(this);
        }
    }

    /**
     * 基本信息点击
     * */
    @OnClick(R.id.perfect_information_frame_basic_info)
    public void basicInfoClick(View view) {
        Util.showIntent(this, UpdateBasicUserInfoFrame.class);
    }

    /**
     * 详细信息点击
     * */
    @OnClick(R.id.perfect_information_frame_details_info)
    public void detailsInfoClick(View view) {

        // With no cached user, the login screen opens instead of the details form.
        if (user == null) {
            Util.showIntent(this, Login.class);
            return;
        }

        // A non-empty weixin value is taken as proof that the details were already filled in.
        if (!Util.isNull(user.getWeixin())) {

            VoipDialog dialog = new VoipDialog("您已经完善过详细信息了。是否前去修改!", this,
                    "确定", "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.showIntent(PerfectInformationFrame.this, NewInfoFrame.class);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling leaves for the main page and asks it, through the toTab
                            // extra, for the user center tab.
                            Intent intent = new Intent(PerfectInformationFrame.this, MainPage.class);
                            intent.putExtra("toTab", "usercenter");
                            startActivity(intent);
                        }
                    });
            dialog.show();
        } else {
            Util.showIntent(this, NewInfoFrame.class);
        }
    }

    /**
     * 交易密码点击
     * */
    @OnClick(R.id.perfect_information_frame_transactions_password)
    public void transactionsPasswordClick(View view) {

        // An empty value, null or the string "0" means no trade password is set; any other value
        // opens the change screen.
        if (!Util.isNull(user.getSecondPwd()) && !"0".equals(user.getSecondPwd())) {
            // The cancel listener is null here, unlike the details dialog, so cancelling opens no
            // other screen.
            new VoipDialog("您的交易密码已经完善，是否前去修改？", this, "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.showIntent(PerfectInformationFrame.this, UpdatePassword.class, new String[]{"type"}, new String[]{"1"});
                }
            }, null).show();
        } else {
            Util.showIntent(this, SetSecondPwdFrame.class);
        }
    }
}
