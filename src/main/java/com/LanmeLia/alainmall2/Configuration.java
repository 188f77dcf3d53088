/*
 * Activity for the signed-in merchant's personal center. It shows account figures, an unread-reply
 * badge, a red-package count, the avatar or logo and the version, and opens many other screens
 * from its click handlers. onCreate injects the views, restores the Wi-Fi checkbox from
 * preferences, registers with EventBus and runs a silent version check. onResume rereads the user
 * from UserInfo on each return, refreshes the fields and starts the branch-shop and unread-message
 * requests. A manual version check builds the update dialog in updateNew, and onMoonEvent moves
 * that dialog's progress bar.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.BankCardPackage.AddBankCardActivity;
import com.LanmeLia.BankCardPackage.MyAccount_BankListActivity;
import com.LanmeLia.Bean.UserAccountWithdrawal;
import com.LanmeLia.UpDataVersionDialog;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MyLog;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.LanmeLia.web.Web;
import com.LanmeLia.web.WebRequestCallBack;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.configuration.SettingFrame;
import com.mall.model.BranchStore;
import com.mall.model.MessageEvent;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.pushmessage2.PushMessage2;
import com.mall.view.account.AccountListFrame;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Often hosted as a tab of MainPage, so getParent() is cast to MainPage in several places and is
 * null when the activity runs on its own.
 */
public class Configuration extends Activity {

    private Dialog dialog;
    /**
     * Created lazily on the first manual update check that finds a newer version and reused after
     * that; onMoonEvent ignores progress events until it exists.
     */
    UpDataVersionDialog dataVersionDialog;
    private TextView version;
    private User user;
    private UserInfo userInfo;
    private RelativeLayout checkInfo;
    private TextView configuration_navigateback;
    private LinearLayout header5;
    private ImageView config;
    private Context context;
    /**
     * Assigned from getParent() in updateVersion and onResume, so it stays null when the activity
     * is not inside MainPage.
     */
    MainPage mainPage;
    @ViewInject(R.id.home_hjues)
    private TextView home_hjues;
    @ViewInject(R.id.home_kjues)
    private TextView home_kjues;
    @ViewInject(R.id.home_shouji)
    private TextView home_shouji;
    @ViewInject(R.id.home_jifen)
    private TextView home_jifen;
    @ViewInject(R.id.home_name)
    private TextView home_name;
    @ViewInject(R.id.home_shangbi)
    private TextView home_shangbi;
    @ViewInject(R.id.tvHeaderTitle)
    private TextView tvHeaderTitle;
    @ViewInject(R.id.wificheckbox)
    private CheckBox wificheckbox;
    @ViewInject(R.id.red_text)
    private TextView red_text;
    @ViewInject(R.id.checkmydata)
    private RelativeLayout checkmydata;
    @ViewInject(R.id.checkmyshop)
    private RelativeLayout checkmyshop;
    @ViewInject(R.id.checkmyshopcomment)
    private RelativeLayout checkmyshopcomment;

    /**
     * Badge holding the unread reply count from Get_Push_replay_noread in onResume; hidden when
     * the server reports "0".
     */
    @ViewInject(R.id.new_message)
    private TextView new_message;
    /**
     * Merchant-credit entry row, hidden in onResume when both supplier credits and consume equal
     * "0.00".
     */
    @ViewInject(R.id.sbjf)
    private View sbjfview;

    @OnClick(R.id.messager)
    public void Message(View view) {
        Util.showIntent(this, PushMessage2.class);
    }

    @OnClick(R.id.red)
    public void red(View view){
        // Without a login, a dialog offering merchant login or registration appears instead of the
        // red-package screen.
        if(!Util.checkLoginOrNot()){
            Util.showChoosedDialog(this,"您还没有登录，请先登录或注册联盟商家","商家登录","申请注册");
        }else{
            Util.showIntent(this, RedPackageActivity.class);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on ACTION_DOWN only, and true is returned without calling super, so the
        // event stops here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("返回键", "点击");
            // As a tab, Back switches MainPage to the home tab; as a standalone activity it starts
            // MainPage and closes itself.
            MainPage parentActivity1 = (MainPage) getParent();
            if (parentActivity1 != null)
                parentActivity1.mHost.setCurrentTabByTag("tab_home");
            else {
                Util.showIntent(this,MainPage.class);
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        ViewUtils.inject(this);
        context = this;
        // 本地保存wifi自动选择状态
        wificheckbox.setChecked(this.getSharedPreferences("isCheckedWifi", Context.MODE_PRIVATE).getBoolean("isCheckedWifi", false));
        wificheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("点击选择", "isChecked" + isChecked);
                wificheckbox.setChecked(isChecked);
                // commit() writes synchronously, so the stored value is current before the
                // callback returns.
                Configuration.this.getSharedPreferences("isCheckedWifi", Context.MODE_PRIVATE).edit().putBoolean("isCheckedWifi", isChecked).commit();

            }
        });
        // Registration is needed for onMoonEvent to get MessageEvent posts, and is matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        bmUtils = new BitmapUtils(this);
        if (!Util.checkLoginOrNot())
            Util.showChoosedDialog(this, "温馨提示", "商家登录", "申请注册");
        userInfo = new UserInfo();
        user = userInfo.getUser();

        tvHeaderTitle.setText("个人中心");

        // 没有登录时跳转到登录页面
        if (this.user == null) {
            Intent intent2 = new Intent(this, Login.class);
            startActivity(intent2);
            finish();
        }

        version = (TextView) findViewById(R.id.version);

        // Util.version is the local version string that updateNew compares against the server
        // version.
        version.setText("当前版本:" + Util.version);
        //个人信息
        checkInfo = (RelativeLayout) findViewById(R.id.checkInfo);
        checkInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Configuration.this, CheckUserInfo.class);
                startActivity(intent);
            }
        });

        configuration_navigateback = (TextView) findViewById(R.id.configuration_navigateback);
        configuration_navigateback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only switches tabs when hosted by MainPage; standalone, the tap does nothing.
                MainPage parentActivity = (MainPage) getParent();
                if (parentActivity != null)
                    parentActivity.mHost.setCurrentTabByTag("tab_home");
            }
        });

        header5 = (LinearLayout) findViewById(R.id.header5);
        header5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainPage parentActivity = (MainPage) getParent();
                if (parentActivity != null)
                    parentActivity.mHost.setCurrentTabByTag("tab_home");
            }
        });

        config = (ImageView) findViewById(R.id.config);
        config.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.showIntent(Configuration.this, SettingFrame.class);
            }
        });
        // An empty show flag makes the check silent: it can swap the version icon but never opens
        // the update dialog.
        updateVersion("");
    }

    /**
     * 进度事件：更新对话框进度，达到100时关闭对话框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        // Runs on the main thread because of ThreadMode.MAIN. A progress of 100 or more dismisses
        // the dialog.
        if (dataVersionDialog != null) {
            dataVersionDialog.setProgress(messageEvent.getProgress());
            if (messageEvent.getProgress() >= 100) {
                dataVersionDialog.dismiss();
            }
        }
    }

    /**
     * Puts a thumbnail-resize service prefix before the image address, which is appended unencoded
     * as the url parameter, then Picasso loads the result into user_face.
     */
    private void getFormUlr(String target) {
        Log.e("imagepath1", target);
        target = "http://img01.sogoucdn.com/v2/thumb/resize/w/120/h/120/zi/on?t=2&appid=YOUR_APP_ID&url=" + target;
        Log.e("imagepath2", target);
        Picasso.with(this).load(target).into(user_face);
    }

    /**
     * Util.update runs off the UI thread and returns a String array. Its first element is
     * "success" or a version such as "2.1.5", and the rest are text lines. updateUI then marks the
     * icon and, for a manual check, calls updateNew.
     */
    private void updateVersion(final String show) {
        mainPage = (MainPage) getParent();
        Util.asynTask(new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                String[] info = (String[]) runData;
                try {
                    // An empty array leaves the screen unchanged.
                    if (info.length != 0) {
                        if (!"success".equals(info[0])) {
                            String version = "V" + info[0];
                            String message = "";
                            for (int i = 1; i < info.length; i++) {
                                message += info[i] + "\n";
                            }
                            // The icon changes whenever the first element is not "success", even
                            // on the silent check from onCreate.
                            versioniv.setImageResource(R.drawable.findnewversion);

                            String netVer = info[0];
                            // Dots are removed and the digits read as one number, so "2.1.5" gives
                            // 215. A non-numeric part throws NumberFormatException, which the
                            // catch below absorbs, so no dialog opens.
                            int nVer = Integer.parseInt(netVer.replaceAll("\\.", ""));
                            // Only the config_version tap passes "1", so only a user-started check
                            // can open the dialog.
                            if (show.equals("1"))
                                updateNew(version, info, nVer, netVer);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Serializable run() {
                return Util.update();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(Configuration.this, "检查更新失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.showIntent(Configuration.this, MainPage.class);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.wanshan_zil, R.id.config_version, R.id.account, R.id.data, R.id.xj, R.id.czsb_, R.id.yaoyiyao, R.id.update_login_t, R.id.system_notice,R.id.checkmydata,R.id.checkmyshop,R.id.checkmyshopcomment,R.id.checkcontract,R.id.midifyBili,R.id.sbjf})
    public void onclick(View view) {
        // One handler for all ids listed in the OnClick annotation; ids with no case here do
        // nothing.
        switch (view.getId()) {
            case R.id.wanshan_zil://完善资料
                Util.showIntent(Configuration.this, PerfectInformationFrame.class);
                break;
            case R.id.yaoyiyao://摇一摇
                Util.showIntent(Configuration.this, NewShockToShock.class);
                break;
            case R.id.checkmydata:
                Intent intent = new Intent(context, MemberOneBanrch.class);
                intent.putExtra("title", "我的数据");
                // Both MemberOneBanrch and MyShopActivity get the current user's id as "branchid",
                // read from UserInfo when tapped.
                intent.putExtra("branchid", UserInfo.getUser().getUserId());
                startActivity(intent);
                break;
            case R.id.checkmyshop:
                Intent intent2 = new Intent(context, MyShopActivity.class);
                intent2.putExtra("title", "分店");
                intent2.putExtra("branchid", UserInfo.getUser().getUserId());
                startActivity(intent2);
                break;
            case R.id.checkmyshopcomment:

                Intent intent3 = new Intent(context, LMSJCommentActivity.class);
                startActivity(intent3);
                break;
            case R.id.account:
                Util.showIntent(Configuration.this, AccountListFrame2.class);
                break;
            case R.id.data:
                Util.showIntent(Configuration.this, AccountListFrame3.class);
                break;
            case R.id.xj:
                Util.showIntent(Configuration.this, AccountListFrame1.class);
                break;
            case R.id.czsb_://商币充值
                Util.showIntent(Configuration.this, ShangBiChongzhi.class);
                break;
            case R.id.midifyBili:
                check_band_account();
                break;
            case R.id.sbjf://商币积分
                Util.showIntent(Configuration.this, SbAccountActivity.class);
                break;
            case R.id.update_login_t://用户管理
                // Opens user management with the parent name set and an empty userKey.
                Util.showIntent(Configuration.this, AccountListFrame.class, new String[]{"parentName", "userKey"}, new String[]{"用户管理", ""});
                break;
            case R.id.system_notice://系统消息

                Util.showIntent(Configuration.this, MessageFrame.class);
                break;
            case R.id.checkcontract:
                Intent intent1 = new Intent(context, CommonUseWeb.class);
                intent1.putExtra("title", "〔联盟商家〕服务协议");
                intent1.putExtra("weburl", "http://app.mallsite.example/lmsj.html?1");
                startActivity(intent1);
                break;
            case R.id.config_version:
                // Unlike the check in onCreate, this one passes "1", so a newer version opens the
                // update dialog.
                updateVersion("1");
                break;
        }

    }

    private BitmapUtils bmUtils;
    @ViewInject(R.id.user_face)
    private ImageView user_face;
    @ViewInject(R.id.versioniv)
    private ImageView versioniv;

    /**
     * Loads the user's associated shops and shows the branch-shop row only when the list is not
     * empty. onResume calls it each time, so the row follows server changes.
     */
    private void showBranch() {
        Util.asynTask(this, "正在获得分店信息...", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                @SuppressWarnings("unchecked")
                HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
                if (runData == null) {
                    Util.show("网络错误，请重试！", Configuration.this);
                } else {
                    List<BranchStore> list = map.get("list");

                    if (list.size() == 0) {
                        checkmyshop.setVisibility(View.GONE);
                    } else {
                        checkmyshop.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public Serializable run() {
                Web web = null;
                try {
                    // Only the user id is URL-encoded as UTF-8; the MD5 password and merchant id
                    // are appended as they are.
                    web = new Web("/getAllAssociateShop", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&id=" + UserInfo.getUser().getLmsjId());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                List<BranchStore> list = web.getList(BranchStore.class);
                // run() must return a Serializable; HashMap is Serializable, while the List
                // interface alone is not, so the list is wrapped under the "list" key.
                HashMap<String, List<BranchStore>> map = new HashMap<String, List<BranchStore>>();
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                Util.show("网络错误，请重试！", Configuration.this);
            }
        });
    }

    private void updateNew(String vesion, String[] info, final int nVer, final String netVer) {
        // The dialog is built only when compareVersion ranks the server version above
        // Util.version; otherwise nothing is shown.
        if (Util.compareVersion(netVer, Util.version) > 0) {
            if (dataVersionDialog == null) {
                dataVersionDialog = Util.updataui(context);
            }
            // The progress text and seek bar stay hidden while only the release notes are shown.
            dataVersionDialog.gettv1().setVisibility(View.INVISIBLE);
            NumberSeekBar numberSeekBar = dataVersionDialog.getSeekBar();
            numberSeekBar.setVisibility(View.INVISIBLE);

            // For {"2.1.5", "12MB", "fix a", "fix b", ""} the text is "最新版本：2.1.5", then "12MB",
            // then "更新内容：" followed by "fix a" and "fix b" on their own lines.
            final StringBuffer messaage = new StringBuffer();
            messaage.append("最新版本：" + info[0] + "\n");
            messaage.append((info[1] + "\n"));
            messaage.append("更新内容：");
            // Stops at the first null or empty entry, so lines after a blank one are dropped.
            for (int a = 2; a < info.length && !Util.isNull(info[a]); a++) {
                messaage.append("\n" + info[a]);
            }
            dataVersionDialog.setUpdataMessage(messaage.toString());
            dataVersionDialog.setclose(null);
            dataVersionDialog.getButton_title().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The download address comes from the server version string and is opened
                    // through Util.openWeb, then the dialog closes.
                    String downloadurl = Util.getdownloadurl(netVer + "");
                    MyLog.e("下载链接" + downloadurl);
                    Util.openWeb((Activity) context, downloadurl);
                    dataVersionDialog.dismiss();
                }
            });

            dataVersionDialog.setnotupdatedclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing not to update stores the numeric version (such as 215) and a
                    // notupdate flag through SharedPreferencesUtils.
                    SharedPreferencesUtils.setParam(context, "version", "" + nVer);
                    SharedPreferencesUtils.setParam(context, "notupdate", true);
                }
            });
            dataVersionDialog.show();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the user on every resume so changes made on other screens appear here.
        User user1 = UserInfo.getUser();
        // With no user, a hosted activity falls back to the home tab and no fields are filled.
        if (user1 == null) {
            mainPage = (MainPage) getParent();
            if (mainPage != null)
                mainPage.mHost.setCurrentTabByTag("tab_home");
        } else {
            showBranch();
            // Exact string match: "0.00" in both hides the row, while a value such as "0" keeps it
            // visible.
            if (user1.getSupplierCredits().equals("0.00") && user1.getConsume().equals("0.00")) {
                sbjfview.setVisibility(View.GONE);
            } else
                sbjfview.setVisibility(View.VISIBLE);
            home_name.setText("用户账户：" + user1.getUserId());
            home_shouji.setText("手机号码：" + user1.getMobilePhone());
            // Html.fromHtml draws the value in the color of the font tag, yellow here and red for
            // the seed value.
            String home_shangbi_str = "<font color='#FFFF00' >" + user1.getRed_Recharge_Point() + "</font>";
            home_shangbi.setText(Html.fromHtml("充值点：" + home_shangbi_str));
            String home_jifen_str = "<font color='#FF0000' >" + user1.getRed_Business() + "</font>";
            home_jifen.setText(Html.fromHtml("红包种子库：" + home_jifen_str));
            red_text.setVisibility(View.VISIBLE);
            // Count comes from Home.list; 99 shows "99", while 120 is replaced by "99+".
            red_text.setText(Home.list.size() + "");
            if (Home.list.size() > 99) {
                red_text.setText("99+");
            }

            // Only a user with a merchant id gets a logo. A merchant without a logo gets
            // user_face, and a user without a merchant id gets defaultiv.
            if (!Util.isNull(user1.getLmsjId())) {
                String imagepath = user1.getLogo();

                if (imagepath != null && !imagepath.equals("")) {
                    // The first match of Web.imageServer in the logo path is replaced by
                    // Web.imageip before the load.
                    imagepath = imagepath.replaceFirst(Web.imageServer, Web.imageip);
                    getFormUlr(imagepath);
                } else {
                    user_face.setImageResource(R.drawable.user_face);
                }
            } else {
                user_face.setImageResource(R.drawable.defaultiv);
            }

            NewWebAPI.getNewInstance().Get_Push_replay_noread(user1.getUserId(), UserInfo.getMd5Pwd(), new WebRequestCallBack() {
                @Override
                public void success(Object result) {
                    Log.e("未读消息", result.toString());

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.toString());
                        // The JSON "message" field holds the unread count: "0" hides the badge,
                        // and any other value is shown as text.
                        if (jsonObject.optString("message").equals("0")) {
                            new_message.setVisibility(View.GONE);
                        } else {
                            new_message.setVisibility(View.VISIBLE);
                            new_message.setText(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    @Override
    protected void onStop() {
        // Both onStop and onDestroy add this activity to the list returned by Util.getList().
        Util.getList().add(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Util.getList().add(this);
        // Matches the register in onCreate, so no more events reach this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows a progress dialog and asks the server for the user's withdrawal setup. When the code
     * is 200, the first list entry decides the next screen: bank "0" opens the add-bank-card
     * screen, and any other value opens the bank card list.
     */
    private void check_band_account() {
        final ProgressDialog  cpd= Util.showProgress("账户检查中...", this);
        NewWebAPI.getNewInstance().getWebRequest("/red_box.aspx?call=get_tx_way&userId=" + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd(), new NewWebAPIRequestCallback() {
            @Override
            public void success(Object result) {
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！",context);
                } else {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(result.toString());
                    // fastjson reads only the status code; after a 200, Gson parses the same
                    // string into the typed UserAccountWithdrawal.
                    if (200 != json.getIntValue("code")) {
                        Util.show(json.getString("message"),context);
                    } else {
                        Gson gson = new Gson();
                        UserAccountWithdrawal userAccountWithdrawal = gson.fromJson(result.toString(), UserAccountWithdrawal.class);
                        // Only the first entry of the list is read.
                        UserAccountWithdrawal.ListBean listBean = (UserAccountWithdrawal.ListBean) userAccountWithdrawal.getList().get(0);
                        if (listBean.getBank().equals("0")) {
                            Util.showIntent(context, AddBankCardActivity.class, new String[]{AddBankCardActivity.BUSINESS}, new String[]{AddBankCardActivity.ADDBANK});

                        } else {
                            Util.showIntent(context, MyAccount_BankListActivity.class, new String[]{MyAccount_BankListActivity.TITLETAG}, new String[]{"银行卡"});
                        }
                    }
                }
            }

            @Override
            public void fail(Throwable e) {
                Util.show("网络异常，请重试！",context);
            }

            @Override
            public void timeout() {
                Util.show("网络超时！",context);
            }

            @Override
            public void requestEnd() {
                // Closes the progress dialog opened at the start of this method.
                cpd.cancel();
                cpd.dismiss();
            }
        });
    }
}
