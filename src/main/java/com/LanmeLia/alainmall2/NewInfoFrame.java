/*
 * Loads the signed-in user's profile into an edit form and saves changes in up to three chained
 * requests. Each onStart calls init, which re-fetches the user through /doLogin off an async task
 * and fills the form. It also locks the ID and real-name fields once they hold a value, and shows
 * either the set-trade-password input or the existing one read-only. On save, saveClick validates
 * locally and posts /updateUInfo_2017; on "success", wanshan posts /updateUserInfo, and only when
 * no trade password exists does saveTwoPwd post /updateTwoPwd_n2. The stored UserInfo user is the
 * shared state that refreshed replaces after successful writes.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.CheckPAndI;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;

public class NewInfoFrame extends Activity {
    /**
     * Set by init's fetch: true when the stored user already has a trade password (non-empty and
     * not "0"), false otherwise; wanshan reads it to decide whether to go on to saveTwoPwd.
     */
    private boolean isUpdate = false;
    @ViewInject(R.id.nickname)
    private EditText nickName;
    @ViewInject(R.id.mail)
    private EditText mail;
    @ViewInject(R.id.qq)
    private EditText qq;
    @ViewInject(R.id.wx)
    private EditText wx;

    @ViewInject(R.id.ids)
    private EditText ids;
    @ViewInject(R.id.rname)
    private EditText rname;
    @ViewInject(R.id.zfb)
    private EditText zfb;
    @ViewInject(R.id.sex_man)
    private RadioButton man;
    @ViewInject(R.id.sex_woman)
    private RadioButton woman;
    @ViewInject(R.id.update_two_password)
    private Button update_two_password;
    @ViewInject(R.id.pwd_txt)
    private TextView pwd_txt;
    @ViewInject(R.id.twopwd)
    private EditText twopwd;
    @ViewInject(R.id.new_twopwd)
    private EditText new_twopwd;
    @ViewInject(R.id.new_twopwd_queren)
    private EditText queren;
    @ViewInject(R.id.new_pwd_layout)
    private LinearLayout new_pwd_layout;
    @ViewInject(R.id.new_pwd_layout1)
    private LinearLayout new_pwd_layout1;
    @ViewInject(R.id.linnn)
    private LinearLayout linnn;
    @ViewInject(R.id.old_lin)
    private LinearLayout old_lin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injection, because the annotated view ids are resolved
        // against this content view.
        setContentView(R.layout.new_info_frame_wg);
        ViewUtils.inject(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running init from onStart rather than onCreate reloads the profile and resets field
        // visibility each time the screen returns, e.g. after Login or UpdatePassword closes.
        init();
    }

    @OnClick(R.id.update_two_password)
    public void toupdate(View view) {
        // Passes extra type=1, the same extra PasswordManage uses to open UpdatePassword for the
        // trade password.
        Util.showIntent(this, UpdatePassword.class, new String[]{"type"}, new String[]{"1"});
    }

    private void init() {
        Util.initTop(this, "完善详细信息", Integer.MIN_VALUE, null);
        if (UserInfo.getUser() == null) {
            // With no stored user the form is left unfilled and Login is opened with a message.
            Util.showIntent("对不起，完善资料请先登录！", this, Login.class);
        } else {
            nickName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            Util.asynTask(this, "正在获取您的资料...", new IAsynTask() {
                @Override
                public void updateUI(Serializable runData) {
                    // runData is what run returned: null when /doLogin yielded no user, which
                    // lands in the network-error branch.
                    final User user = (User) runData;
                    if (null == user) {
                        Util.show("网络异常，请稍后再试！", NewInfoFrame.this);
                    } else {
                        //有性别就在这里设置
                        if (!Util.isNull(user.getSex())) {
                            if ("男".equals(user.getSex())) {
                                man.setChecked(true);
                            } else {
                                woman.setChecked(true);
                            }
                        }
                        // Reading from UserInfo.getUser() gives the same object as user here,
                        // because run stored it before returning.
                        nickName.setText(UserInfo.getUser().getNickName());
                        qq.setText(UserInfo.getUser().getQq());
                        wx.setText(UserInfo.getUser().getWeixin());
                        mail.setText(UserInfo.getUser().getMail());
                        ids.setText(UserInfo.getUser().getIdNo());
                        rname.setText(UserInfo.getUser().getName());
                        zfb.setText(UserInfo.getUser().getAlipay());
                        // ID number and real name become read-only once filled, so they can be
                        // entered only once; saveClick's ID check relies on the stored IdNo being
                        // empty for the same reason.
                        if(!TextUtils.isEmpty(ids.getText().toString().trim())){
                            ids.setEnabled(false);
                        }
                        if(!TextUtils.isEmpty(rname.getText().toString().trim())){
                            rname.setEnabled(false);
                        }
                        // An empty value and "0" both mean no trade password: the input row
                        // new_pwd_layout1 is shown. Otherwise the stored value is put in a
                        // disabled twopwd field and the change button appears.
                        if (Util.isNull(UserInfo.getUser().getSecondPwd()) || UserInfo.getUser().getSecondPwd().equals("0")) {
                            isUpdate = false;
                            pwd_txt.setText("交易密码");
                            new_pwd_layout.setVisibility(View.GONE);
                            new_pwd_layout1.setVisibility(View.VISIBLE);
                            linnn.setVisibility(View.GONE);
                        } else {
                            isUpdate = true;
                            pwd_txt.setText("交易密码");
                            new_pwd_layout.setVisibility(View.GONE);
                            new_pwd_layout1.setVisibility(View.GONE);
                            old_lin.setVisibility(View.VISIBLE);
                            update_two_password.setVisibility(View.VISIBLE);
                            twopwd.setText(UserInfo.getUser().getSecondPwd());
                            twopwd.setEnabled(false);
                            linnn.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public Serializable run() {
                    // Re-logs in with the user id and stored MD5 password; on a non-null result
                    // the global user is replaced before updateUI runs.
                    Web web = new Web("/doLogin", "userId="
                            + UserInfo.getUser().getUserId() + "&password=" + UserInfo.getMd5Pwd());
                    User u = web.getObject(User.class);
                    if (u != null) UserInfo.setUser(u);
                    return u;
                }
            });
        }
    }

    @OnClick(R.id.saveChageInfo)
    public void saveClick(final View v) {
        // Any state where the male button is unchecked, including neither being checked, is sent
        // as female.
        final String sex_text;
        if (man.isChecked()) {
            sex_text = "男";
        } else {
            sex_text = "女";
        }
        final String nickname = nickName.getText().toString();
        final String mails = mail.getText().toString();
        final String wechat = wx.getText().toString();
        final String qqs = qq.getText().toString();
        final String zfbs = zfb.getText().toString();
        // Nickname is checked only when non-empty. The space check runs first, so "a b" gets the
        // space message rather than the character-set one.
        if (!TextUtils.isEmpty(nickname)) {
            if (nickname.contains(" ")) {
                Util.show("昵称不能包含空格", this);
                return;
            }

            if (!stringFilter(nickname)) {
                Toast.makeText(this, "昵称只能由英文，数字，汉字组成", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A missing Alipay account only shows a toast and does not return, so the save continues
        // with an empty value.
        if (zfbs.equals("")) {
            Toast.makeText(this, "请输入您的支付宝账号", Toast.LENGTH_LONG).show();
        }
        // The else-if chain reports only the first failing check. Email and QQ are checked only
        // when filled; the ID is checked only when none is stored yet and the field is non-empty.
        if (!TextUtils.isEmpty(mails) && !Util.matchEmail(mails)) {
            Toast.makeText(this, "请输入正确邮箱格式", Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isEmpty(qqs) && !Util.checkQQ(qqs)) {
            Toast.makeText(this, "请输入正确QQ格式", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(UserInfo.getUser().getIdNo())
                && !TextUtils.isEmpty(ids.getText().toString().trim())
                && !CheckPAndI.isIdentityNo(ids.getText().toString().trim(), this)) {
            Toast.makeText(this, "请输入正确身份证格式", Toast.LENGTH_LONG).show();
        } else {
            v.setEnabled(false);
            Util.asynTask(this, "正在更新您的资料...", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {
                    // Concatenating with "" turns a null result into the text "null", which the
                    // else branch then shows.
                    if ("success".equals("" + runData)) {
                        wanshan(sex_text);
                    } else {
                        Util.show("" + runData, NewInfoFrame.this);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public Serializable run() {
                    // This first request goes to the Web.url2 base and carries contact fields and
                    // Alipay; realName and idNo are sent only in wanshan's follow-up.
                    Web web = new Web(Web.url2, "/updateUInfo_2017", "userId="
                            + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd()
                            + "&mail=" + Util.get(mail.getText().toString()) + "&qq=" + Util.get(qq.getText().toString()) + "&weixin=" + Util.get(wx.getText().toString()) + "&nickName=" + Util.get(nickName.getText().toString()) + "&sex=" + Util.get(sex_text) + "&alipay=" + Util.get(zfbs));
                    return web.getPlan();
                }
            });
            v.setEnabled(true);
        }
    }

    /**
     * Does nothing when twoPwd is empty. Otherwise it requires at least 6 characters and an exact
     * match with the trimmed confirmation; twoPwd itself is not trimmed, so "123456 " against
     * "123456" is rejected as a mismatch.
     */
    private void saveTwoPwd(final String twoPwd) {
        if (!TextUtils.isEmpty(twoPwd)) {
            if (Util.isNull(twoPwd)) {
                Util.show("请输入您的交易密码！", this);
            } else if (6 > twoPwd.length()) {
                Util.show("交易密码至少6位！", this);
            } else if (TextUtils.isEmpty(queren.getText().toString().trim())) {
                Util.show("请输入确认交易密码！", this);
            } else if (!twoPwd.equals(queren.getText().toString().trim())) {
                Util.show("密码和确认交易密码不一致，请重新输入！", this);
            } else {
                Util.asynTask(this, "正在完善您的交易密码...", new IAsynTask() {
                    @Override
                    public void updateUI(Serializable runData) {
                        if ("success".equals("" + runData)) {
                            Util.show("完善资料成功成功！", NewInfoFrame.this);
                            NewInfoFrame.this.finish();
                        } else {
                            Util.show("" + runData, NewInfoFrame.this);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public Serializable run() {
                        // The trade password is sent as an MD5 hash, alongside the stored user's
                        // own getMd5Pwd.
                        Web web = new Web("/updateTwoPwd_n2", "userid="
                                + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getUser().getMd5Pwd() + "&twoPwd=" + new MD5().getMD5ofStr(twoPwd));
                        // Reloading the user after success keeps getSecondPwd current for later
                        // screens.
                        return refreshed(web.getPlan());
                    }
                });
            }
        }


    }

    /**
     * Second save stage, called only after /updateUInfo_2017 returns "success". If a trade
     * password already exists it finishes and opens MainPage on the usercenter tab. Otherwise,
     * with isUpdate false, it continues to saveTwoPwd with the twopwd text; if that field is
     * empty, nothing more happens and the screen stays open.
     */
    public void wanshan(final String sex_text) {
        Util.asynTask(this, "正在更新您的资料...", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                if ("success".equals("" + runData)) {
                    if (!Util.isNull(UserInfo.getUser().getSecondPwd()) && !UserInfo.getUser().getSecondPwd().equals("0")) {
                        Util.show("完善资料成功！", NewInfoFrame.this);
                        NewInfoFrame.this.finish();
                        Intent intent = new Intent(NewInfoFrame.this, MainPage.class);
                        intent.putExtra("toTab", "usercenter");
                        startActivity(intent);
                    } else {
                        if(!isUpdate){
                            saveTwoPwd(twopwd.getText().toString());
                        }
                    }
                } else {
                    Util.show("" + runData, NewInfoFrame.this);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.url2, "/updateUserInfo", "userId="
                        + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd()
                        + "&mail=" + Util.get(mail.getText().toString()) + "&realName=" + Util.get(rname.getText().toString()) + "&idNo=" + Util.get(ids.getText().toString()) + "&nickName=" + Util.get(nickName.getText().toString()) + "&sex=" + Util.get(sex_text));
                // refreshed runs before updateUI, so the trade-password check in updateUI sees the
                // reloaded user.
                return refreshed(web.getPlan());
            }
        });
    }

    private void updatePwd(final String twopwd, final String newpwd) {
        if (Util.isNull(newpwd)) {
            Util.show("请输入您的新密码！", this);
        } else if (Util.isNull(queren.getText().toString().trim())) {
            Util.show("请输入确认密码！", this);
        } else if (!newpwd.equals(queren.getText().toString().trim())) {
            Util.show("新密码和确认交易密码不一致，请重新输入！", this);
        } else if (newpwd.length() < 6) {
            Util.show("交易密码至少6位！", this);
        } else {

            Util.asynTask(this, "正在完善您的交易密码...", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {
                    System.out.println("------------runData====" + runData);
                    if ("success".equals("" + runData)) {
                        Util.show("完善资料成功！", NewInfoFrame.this);
                        Web web = new Web("/doLogin", "userId="
                                + UserInfo.getUser().getUserId() + "&password=" + UserInfo.getMd5Pwd());
                        User u = web.getObject(User.class);
                        UserInfo.setUser(u);
                        NewInfoFrame.this.finish();

                    } else {
                        Util.show("" + runData, NewInfoFrame.this);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public Serializable run() {
                    Web web = new Web("/updateTwoPwd2", "userId="
                            + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getUser().getMd5Pwd() + "&twoPwd=" + new MD5().getMD5ofStr(twopwd) + "&newPwd=" + new MD5().getMD5ofStr(newpwd));
                    return web.getPlan();
                }
            });
        }
    }


    @OnClick(R.id.resetChageInfo)
    public void resetClick(View v) {
        // Restores only nickname, mail, QQ and WeChat; a null getter becomes the text "null"
        // through the "" prefix. ID, real name, Alipay and sex are left as typed.
        if (UserInfo.getUser() != null) {
            nickName.setText("" + UserInfo.getUser().getNickName());
            mail.setText("" + UserInfo.getUser().getMail());
            qq.setText("" + UserInfo.getUser().getQq());
            wx.setText("" + UserInfo.getUser().getWeixin());
        }
    }

    /** After a "success" the stored user is read again (here in run(), off the UI thread). */
    private String refreshed(String plan) {
        // The stored user is replaced only when the reload returns a user with a non-empty id.
        // plan is returned unchanged either way, so callers still compare it with "success".
        if ("success".equals(plan)) {
            User u = new Web("/doLogin", "userId=" + UserInfo.getUser().getUserId() + "&password=" + UserInfo.getMd5Pwd()).getObject(User.class);
            if (u != null && !Util.isNull(u.getUserId())) UserInfo.setUser(u);
        }
        return plan;
    }

    /**
     * The whole string must be ASCII letters, digits or CJK ideographs U+4E00 to U+9FA5. The +
     * makes an empty string fail: "张三abc" passes, "a_b" fails.
     */
    public boolean stringFilter(String str) {
        //只允许英文、数字和汉字
        String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
        return str.matches(regex);
    }
}
