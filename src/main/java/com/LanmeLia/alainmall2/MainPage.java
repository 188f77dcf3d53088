/*
 * Hosts the main tab screen. setupIntent builds five tabs in the TabHost, and the TextView buttons
 * wired in initRadios switch between them through onClick, which also swaps each button's icon to
 * mark the selected one. On each resume, if a connection was seen at creation, updateVersion asks
 * Util.update1 for the server version. When that version is newer and not declined, downloadinfo
 * either starts DownloadService directly or shows an update dialog. Download progress arrives as
 * EventBus MessageEvents on the main thread; onMoonEvent stores their status text in the shared
 * downloadinfo field, which the dialog's button reads to choose start, stop or restart.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.UpDataVersionDialog;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.NetBroadcastReceiver;
import com.LanmeLia.util.Util;
import com.LanmeLia.util.showPerfectInfoDialog;
import com.LanmeLia.web.ConnectionDetector;
import com.alainmall.NewUtli;
import com.mall.model.MessageEvent;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.note.NoteMainFrame;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.selrelio.note.NoteApplication;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPage extends TabActivity implements View.OnClickListener {

    private TextView home;
    private TextView message;
    private TextView my_card;
    public TabHost mHost;
    private TextView pingjia;
    private TextView fenxiang;
    private showPerfectInfoDialog dialog;
    private Context context;
    /**
     * Cached result of Util.checkLoginOrNot, refreshed in onCreate and onResume; onClick reads it
     * to choose between switching tabs and showing the login prompt.
     */
    private boolean login = false;
    /**
     * Set only in onCreate, so a connection gained later does not trigger update checks on resume
     * until the activity is created again.
     */
    private boolean webFlag = false;
    private ConnectionDetector webDetector;
    private ImageView reddotiv;
    /**
     * Created lazily in downloadinfo and then reused; onMoonEvent ignores progress until it
     * exists.
     */
    UpDataVersionDialog dataVersionDialog;
    NetBroadcastReceiver netBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        context = this;
        // Registered here and unregistered in onDestroy, so download events reach onMoonEvent for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        login = Util.checkLoginOrNot();
        // The buttons are looked up before the tabs are built; onResume later calls
        // onClick(my_card), which needs them.
        initRadios();
        setupIntent();
        webDetector = new ConnectionDetector(this);
        // Connectivity is sampled once here; onResume reads the result to decide whether to check
        // for updates.
        webFlag = webDetector.isConnectingToInternet();
    }

    /**
     * Last download status text from the event bus. It is empty until the first event arrives, and
     * the dialog button treats empty like a stopped download, so it starts one.
     */
    String downloadinfo = "";

    /**
     * Runs on the main thread, so it can change dialog views directly. The statuses "停止下载", "下载中"
     * and "下载失败" each set a different button label, and only "下载失败" also shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            downloadinfo = messageEvent.getMessage();
        }
        if (dataVersionDialog != null) {
            dataVersionDialog.setProgress(messageEvent.getProgress());
            if (downloadinfo.equals("停止下载")) {
                dataVersionDialog.getButton_title().setText("立即\n升级");
            } else if (downloadinfo.equals("下载中")) {
                dataVersionDialog.getButton_title().setText("暂停");
            } else if (downloadinfo.equals("下载失败")) {
                dataVersionDialog.getButton_title().setText("重新\n下载");
                NewUtli.showTost(context, "下载失败,点击重新下载");
            }

            // Progress of 100 or more closes the dialog and records "下载完成", which the dialog
            // button later treats as a reason to start a new download.
            if (messageEvent.getProgress() >= 100) {
                dataVersionDialog.dismiss();
                downloadinfo = "下载完成";
                dataVersionDialog.getButton_title().setText("立即\n升级");

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (netBroadcastReceiver != null)
            unregisterReceiver(netBroadcastReceiver);
    }

    private void updateVersion() {
        // Util.asynTask calls run() to get the data and hands its result to updateUI; onError only
        // shows a toast.
        Util.asynTask(new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                // Element 0 holds the server version, or "success" when there is nothing to offer;
                // the remaining elements are text lines for the dialog.
                String[] info = (String[]) runData;
                for (int i = 0; i < info.length; i++) {
                    Log.e("LLLL", info[i]);
                }
                if (info.length > 0) {
                    if (!info[0].equals("success")) {
                        // Stored so that downloadinfo can build the dialog text later, including
                        // when it runs from the permission callback.
                        Util.info = info;
                        String bb = info[0];
                        String message = "";
                        for (int i = 1; i < info.length; i++) {
                            message += info[i] + "\n";
                        }
                        String netVer = info[0];
                        Log.e("网络版本", "netVer" + netVer);
                        Util.netversion = netVer;
                        // Dots are stripped to one integer, e.g. "2.1.3" becomes 213, which is the
                        // value stored for a declined version. Versions are compared part by part.
                        // A version part that isn't numeric makes parseInt throw here.
                        int nVer = Integer.parseInt(netVer
                                .replaceAll("\\.", ""));
                        // Continues only when compareVersion reports netVer as above the installed
                        // Util.version.
                        if (Util.compareVersion(netVer, Util.version) > 0) {
                            String str = (String) SharedPreferencesUtils.getParam(App.getContext(), "version", "");
                            Log.e("检查版本", "str" + str);
                            // A prompt is skipped only when the stored declined version equals
                            // this nVer and "notupdate" is true. If 2.1.3 was declined, "213" is
                            // stored; a server version of 2.1.4 gives 214, which does not match,
                            // so the prompt appears again.
                            if (str.equals("" + nVer)) {

                                Boolean notupdata = (Boolean) SharedPreferencesUtils.getParam(App.getContext(), "notupdate", false);
                                Log.e("是否允许更新", "notupdata" + notupdata);
                                if (notupdata) {
                                    return;
                                }

                            }
                            // Below API 23 storage permissions are granted at install time, so the
                            // download step runs at once.
                            if (android.os.Build.VERSION.SDK_INT < 23) {
                                downloadinfo(nVer + "");
                            } else {
                                // The counter is an array so the anonymous consumer can change it.
                                // requestEach emits one Permission for each of the two requests,
                                // so the count reaches 2, and downloadinfo runs once, only when
                                // both read and write are granted. A denial does nothing.
                                final int[] num = {0};
                                RxPermissions rxPermissions = new RxPermissions((Activity) context);
                                rxPermissions.requestEach("android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE")
                                        .subscribe(new Consumer<Permission>() {
                                            @Override
                                            public void accept(Permission permission) throws Exception {
                                                if (permission.granted) {
                                                    num[0]++;
                                                    if (num[0] == 2) {
                                                        downloadinfo(nVer + "");
                                                    }
                                                } else if (permission.shouldShowRequestPermissionRationale) {
                                                } else {
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }

            @Override
            public Serializable run() {
                return Util.update1(MainPage.this);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MainPage.this, "检查更新失败", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Chooses between two paths using the "isCheckedWifi" preference. When it is set,
     * DownloadService starts silently, but only when Util.getNetworkType returns 10; otherwise
     * nothing happens. When it is not set, the update dialog is shown.
     */
    private void downloadinfo(final String nVer) {

        SharedPreferences sharedPreferences = getSharedPreferences("isCheckedWifi", Context.MODE_PRIVATE);
        Boolean isCheckedWifi = sharedPreferences.getBoolean("isCheckedWifi", false);
        if (isCheckedWifi) {
            if (Util.getNetworkType(context) == 10) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("downloadtype", "start");
                context.startService(intent);
            }

        } else {
            if (dataVersionDialog == null) {
                // The dialog is reused across resumes, so its text and listeners are set again on
                // each call.
                dataVersionDialog = Util.updataui(NoteApplication.getActivity());
            }
            dataVersionDialog.show();
            final NumberSeekBar numberSeekBar = dataVersionDialog.getSeekBar();
            // The seek bar stays hidden until the user presses the download button.
            numberSeekBar.setVisibility(View.INVISIBLE);

            StringBuffer messaage = new StringBuffer();
            // The text lists the version from info[0], the line from info[1], then the change
            // lines from info[2] onward. It stops at the first entry that Util.isNull flags, so
            // for {"2.1.4","x","fix A","","fix B"} only "fix A" appears.
            messaage.append("最新版本：" + Util.info[0] + "\n");
            messaage.append(Util.info[1] + "\n");
            messaage.append("更新内容：");
            for (int i = 2; i < Util.info.length; i++) {
                if (Util.isNull(Util.info[i])) {
                    break;
                }
                messaage.append("\n" + Util.info[i]);

            }
            dataVersionDialog.setUpdataMessage(messaage.toString());
            // Maps the current downloadinfo status to a DownloadService command. "下载中" sends stop;
            // empty, "停止下载", "下载完成" or "取消下载" send start; "下载失败" sends restart. Any other status
            // sends nothing.
            dataVersionDialog.getButton_title().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberSeekBar.setVisibility(View.VISIBLE);
                    Log.e("downloadinfo", downloadinfo + "ll");
                    if (downloadinfo.equals("下载中")) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("downloadtype", "stop");
                        context.startService(intent);
                    } else if (downloadinfo.equals("停止下载") || downloadinfo.equals("") || downloadinfo.equals("下载完成") || downloadinfo.equals("取消下载")) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("downloadtype", "start");
                        context.startService(intent);
                    } else if (downloadinfo.equals("下载失败")) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("downloadtype", "restart");
                        context.startService(intent);
                    }
                }
            });
            // Closing during a download only tells the user; the service keeps running.
            dataVersionDialog.setclose(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadinfo.equals("下载中")) {
                        Toast.makeText(App.getContext(), "将继续为你在后台下载", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Declining stores nVer and the notupdate flag, which updateVersion compares against
            // on the next check.
            dataVersionDialog.setnotupdatedclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferencesUtils.setParam(App.getContext(), "version", nVer);
                    SharedPreferencesUtils.setParam(App.getContext(), "notupdate", true);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the dialog can appear again each time this screen
        // returns to the front, unless the version was declined.
        if (webFlag) {
            updateVersion();
        } else {
            Toast.makeText(MainPage.this, "您可能还未连接网络，请检查！",
                    Toast.LENGTH_LONG).show();
        }
        // Refreshed here so that onClick sees sign-in changes made on other screens.
        login = Util.checkLoginOrNot();
        // Switching user rebuilds the tabs, because the evaluation tab depends on the user's
        // registration year. The flag is then cleared so the rebuild happens once.
        if (Util.isSwitchUser()) {
            setupIntent();
            Util.setSwitchUser(false);
        }
        // Screens that finish in the personal centre (NewInfoFrame, PerfectInformationFrame) ask for
        // it once, after the tabs are built.
        if ("usercenter".equals(getIntent().getStringExtra("toTab"))) {
            // The extra is removed first so that later resumes do not jump to this tab again.
            getIntent().removeExtra("toTab");
            onClick(my_card);
        }
    }

    private void initRadios() {
        reddotiv = (ImageView) findViewById(R.id.reddotiv);
        home = getButton(R.id.homeButton);

        message = getButton(R.id.message);
        pingjia = getButton(R.id.pingjia);
        fenxiang = getButton(R.id.fenxiang);
        my_card = getButton(R.id.my_card);
        home.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        message.setOnClickListener(this);
        my_card.setOnClickListener(this);

        pingjia.setOnClickListener(this);
    }

    /**
     * Only makes the dot visible; nothing in this class hides it again.
     */
    public void showreddotiv() {
        reddotiv.setVisibility(View.VISIBLE);
    }

    private TextView getButton(int id) {
        return (TextView) this.findViewById(id);
    }

    /**
     * clearAllTabs lets this run again on a user switch without adding duplicate tabs. The tab
     * tags are the keys that onClick switches by.
     */
    private void setupIntent() {
        this.mHost = this.getTabHost();
        TabHost localTabHost = this.mHost;
        localTabHost.clearAllTabs();

        localTabHost
                .addTab(buildTabSpec("tab_home", "首页", R.drawable.icon_1_n, new Intent(this,
                        Home.class)));
        // A logged-in user with a registration year of 2017 or later gets ZhongZiChart with type
        // "1". Earlier users, users whose year can't be parsed, and logged-out users get
        // StoreReport.
        if (Util.checkLoginOrNot()) {
            User user = UserInfo.getUser();
            String time = user.getRegdate();
            Log.e("注册时间", "time:" + time);
            // The year is the first dash-separated part of regdate; if that part is not numeric,
            // the default 2014 stays and StoreReport is chosen.
            String[] ss = time.split("-");
            int year = 2014;
            try {
                year = Integer.parseInt(ss[0]);
            } catch (Exception e) {
            }
            if (year >= 2017) {
                Intent ii = new Intent(this, ZhongZiChart.class);
                ii.putExtra("type", "1");
                localTabHost.addTab(buildTabSpec(
                        "tab_pingjia",
                        "客户评价",
                        R.drawable.new_main_page_product_publish,
                        ii));
            } else {
                localTabHost.addTab(buildTabSpec(
                        "tab_pingjia",
                        "客户评价",
                        R.drawable.new_main_page_product_publish,
                        new Intent(this, StoreReport.class)));
            }
        } else {

            localTabHost.addTab(buildTabSpec(
                    "tab_pingjia",
                    "客户评价",
                    R.drawable.new_main_page_product_publish,
                    new Intent(this, StoreReport.class)));
        }

        localTabHost.addTab(buildTabSpec(
                "tab_fenxiang",
                "分享会员",
                R.drawable.myfollow,
                new Intent(this, Share.class)));
        localTabHost.addTab(buildTabSpec(
                "tab_card",
                "个人中心",
                R.drawable.icon_5_n,
                new Intent(this, Configuration.class)));
        localTabHost.addTab(buildTabSpec(
                "tab_message",
                "记事",
                R.drawable.new_zhongy_jishi,
                new Intent(this, NoteMainFrame.class)));
    }

    /**
     * The content is an Intent, so the TabHost starts that activity inside the tab.
     */
    private TabHost.TabSpec buildTabSpec(String tag, String name, int resIcon,
                                         final Intent content) {
        return this.mHost.newTabSpec(tag)
                .setIndicator(name, getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * Each case repaints all five icons, using the selected variant for the pressed button, then
     * switches the tab by tag. Home switches only when logged in and shows no prompt. The other
     * buttons show the login prompt when logged out, and my_card changes its icons only when
     * logged in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message:
                chanegeDrawable(R.drawable.new_shouye_but, home);
                chanegeDrawable(R.drawable.new_zhongy_jishi_1, message);
                chanegeDrawable(R.drawable.new_main_page_product_publish, pingjia);
                chanegeDrawable(R.drawable.new_fenx_huiyuan_but, fenxiang);
                chanegeDrawable(R.drawable.new_geren_zhongxin_but, my_card);
                if (!login) {
                    Util.showChoosedDialog(this, "您还没有登录，请先登录", "取消", "商家登录");
                } else {
                    mHost.setCurrentTabByTag("tab_message");
                }

                break;
            case R.id.pingjia:
                chanegeDrawable(R.drawable.new_shouye_but, home);
                chanegeDrawable(R.drawable.new_zhongy_jishi, message);
                chanegeDrawable(R.drawable.new_main_page_product_publish_clicked, pingjia);
                chanegeDrawable(R.drawable.new_fenx_huiyuan_but, fenxiang);
                chanegeDrawable(R.drawable.new_geren_zhongxin_but, my_card);
                if (!login) {
                    Util.showChoosedDialog(this, "您还没有登录，请先登录", "取消", "商家登录");
                } else {

                    mHost.setCurrentTabByTag("tab_pingjia");
                }

                break;
            case R.id.homeButton:
                chanegeDrawable(R.drawable.new_shouye_but_1, home);
                chanegeDrawable(R.drawable.new_zhongy_jishi, message);
                chanegeDrawable(R.drawable.new_main_page_product_publish, pingjia);
                chanegeDrawable(R.drawable.new_fenx_huiyuan_but, fenxiang);
                chanegeDrawable(R.drawable.new_geren_zhongxin_but, my_card);

                if (login) {
                    mHost.setCurrentTabByTag("tab_home");
                }

                break;
            case R.id.fenxiang:
                chanegeDrawable(R.drawable.new_shouye_but, home);
                chanegeDrawable(R.drawable.new_zhongy_jishi, message);
                chanegeDrawable(R.drawable.new_main_page_product_publish, pingjia);
                chanegeDrawable(R.drawable.new_fenx_huiyuan_but_1, fenxiang);
                chanegeDrawable(R.drawable.new_geren_zhongxin_but, my_card);
                if (!login) {
                    Util.showChoosedDialog(this, "您还没有登录，请先登录", "取消", "商家登录");
                } else {
                    mHost.setCurrentTabByTag("tab_fenxiang");

                }

                break;
            case R.id.my_card:
                if (!login) {
                    Util.showChoosedDialog(this, "您还没有登录，请先登录", "取消", "商家登录");
                } else {
                    chanegeDrawable(R.drawable.new_shouye_but, home);
                    chanegeDrawable(R.drawable.new_zhongy_jishi, message);
                    chanegeDrawable(R.drawable.new_main_page_product_publish, pingjia);
                    chanegeDrawable(R.drawable.new_fenx_huiyuan_but, fenxiang);
                    chanegeDrawable(R.drawable.new_geren_zhongxin_but_1, my_card);
                    if (!login) {
                        Util.showChoosedDialog(this, "您还没有登录，请先登录", "取消", "商家登录");
                    } else {
                        mHost.setCurrentTabByTag("tab_card");

                    }
                }
                break;
            default:
                break;
        }
    }

    private void chanegeDrawable(int imageid, TextView view) {
        // Every button gets the same text colour, so only the icon marks the selection.
        view.setTextColor(getResources().getColor(R.color.shenhui));
        Drawable icon = getResources().getDrawable(imageid);
        // setCompoundDrawables draws a drawable only if its bounds are set, so they are sized to
        // its minimum here.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        view.setCompoundDrawables(null, icon, null, null);
    }

}
