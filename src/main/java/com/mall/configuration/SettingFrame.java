/*
 * Settings screen that opens the UsrHelp, AboutMe, TuiHuoFrame and FeedBackFrame screens, dials a
 * fixed service number, clears local app data and offers an exit dialog. init checks login and
 * sets a header whose back action finishes this screen, then initView wires each entry. tuichu
 * builds the exit dialog and keeps it in the dialog field so its button handlers can dismiss it.
 */
package com.mall.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.UsrHelp;
import com.LanmeLia.util.DataCleanManager;
import com.LanmeLia.util.Util;
import com.mall.model.UserInfo;

public class SettingFrame extends Activity {
    private TextView setting_about_me;
    private TextView setting_fankui;
    private TextView setting_tuihuanhuo;
    private LinearLayout setting_400;
    private Button setting_exit_login;
    private Button setting_clear_cache;
    private TextView setting_userHelp;
    /**
     * Exit dialog from the latest tuichu call; the confirm button dismisses it through this field.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingframe);
        init();
    }

    private void init() {
        // With no logged-in user the login screen is opened, but the settings view is still built
        // below.
        if (!Util.checkLoginOrNot()) {
            Util.showIntent(this, Login.class);
        }
        Util.initTop(this, "设置", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingFrame.this.finish();
            }
        }, null);
        initView();
    }

    private void initView() {
        setting_about_me = (TextView) findViewById(R.id.setting_about_me);
        setting_fankui = (TextView) findViewById(R.id.setting_fankui);
        setting_tuihuanhuo = (TextView) findViewById(R.id.setting_tuihuanhuo);
        setting_400 = (LinearLayout) findViewById(R.id.setting_400);
        setting_exit_login = (Button) findViewById(R.id.setting_exit_login);
        setting_clear_cache = (Button) findViewById(R.id.setting_clear_cache);
        setting_userHelp = (TextView) findViewById(R.id.setting_userHelp);
        setting_userHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(SettingFrame.this, UsrHelp.class);
            }
        });

        setting_exit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuichu();
            }
        });
        setting_400.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays disabled only for the duration of the Util.doPhone call and is
                // enabled again right after it.
                setting_400.setEnabled(false);
                Util.doPhone("4000000000", SettingFrame.this);
                setting_400.setEnabled(true);
            }
        });

        setting_about_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(SettingFrame.this, AboutMe.class);
            }
        });

        setting_tuihuanhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(SettingFrame.this, TuiHuoFrame.class);
            }
        });
        setting_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(SettingFrame.this, FeedBackFrame.class);
            }
        });

        setting_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears several stores in turn: the given external-storage directory, databases,
                // shared preferences, internal files and the external cache. The toast appears
                // without any result being checked.
                new DataCleanManager();
                DataCleanManager.cleanApplicationData(SettingFrame.this, "/sdcard/yuanda/");
                DataCleanManager.cleanDatabases(SettingFrame.this);
                DataCleanManager.cleanSharedPreference(SettingFrame.this);
                DataCleanManager.cleanFiles(SettingFrame.this);
                DataCleanManager.cleanExternalCache(SettingFrame.this);
                Toast.makeText(SettingFrame.this, "清除缓存成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the exit dialog: it is shown first, then widened to four fifths of the screen width
     * (a 1080 px screen gives 864 px), and only then given the custom layout as its window
     * content.
     */
    private void tuichu() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tuichu_login, null);
        dialog = new AlertDialog.Builder(this).create();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // show() comes before the window content is set, since AlertDialog installs its own layout
        // when first shown and would replace a custom one set earlier.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width * 4 / 5;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(layout);

        TextView no_tuichu = (TextView) layout.findViewById(R.id.no_tuichu);
        // This button is relabeled "退出客户端" here. Its click sends the home-screen intent and calls
        // Util.close(), leaving the stored user in place.
        no_tuichu.setText("退出客户端");
        no_tuichu.setTextColor(Color.parseColor("#404040"));
        final TextView queding_tuichu = (TextView) layout.findViewById(R.id.queding_tuichu);

        no_tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Util.close();

            }
        });
        queding_tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the stored user logs out. MainPage then opens and the dialog closes,
                // while this settings screen is not finished here.
                UserInfo.setUser(null);
                Intent intent = new Intent(SettingFrame.this, MainPage.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Taps outside the dialog no longer close it, so one of its two buttons has to be used;
        // the back key is not affected by this call.
        dialog.setCanceledOnTouchOutside(false);
    }
}
