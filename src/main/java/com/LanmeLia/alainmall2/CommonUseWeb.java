/*
 * Shows a web page whose title and address come from the launching intent, with a top-right text
 * button for a stored agreement document. The button either opens the local copy or asks for
 * storage permissions and starts an Aria download into that path. Aria delivers running and
 * completion callbacks to this activity only between register in onCreate and unRegister in
 * onDestroy. Completion and onResume both re-run click, so the button label and action follow
 * whether the file currently exists.
 */
package com.LanmeLia.alainmall2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.woblog.android.downloader.domain.DownloadInfo;

import com.LanmeLia.util.FileUtil;
import com.LanmeLia.util.MyLog;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *
 * 类描述：通用的Web页面加载类(无需与JS交互)
 */
public class CommonUseWeb extends Activity {

    private WebView web;
    private Intent intent;

    private DBController dbController;
    private TextView right_tv;
    private Context context;
    DownloadInfo downloadInfo;
    /**
     * Set by permissioncheck and its permission callbacks, and returned as that method's result;
     * once true it stays true unless a later request is denied.
     */
    boolean haspermis = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        Aria.download(this).register();
        setContentView(R.layout.message_detail_frame);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Aria.download(this).unRegister();
    }
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
        // Logs the total file size on every running callback, not the progress made so far.
        long len = task.getFileSize();
        MyLog.e("len" + len);
    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
            // Once the file exists on disk, re-running click switches the button to the opening
            // action.
            click();
        Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
    }


    // 初始化
    private void init() {
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setVisibility(View.VISIBLE);
        intent = this.getIntent();
        String title = intent.getStringExtra("title");
        String weburl = intent.getStringExtra("weburl");
        Util.initTop(CommonUseWeb.this, title, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUseWeb.this.finish();
                    }
                }, null);
        web = (WebView) findViewById(R.id.message_deatil_web);
        WebSettings webSetting = web.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptEnabled(true);
        // Loads every followed link inside this WebView; returning true stops the WebView from
        // also handling the URL itself.
        web.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        web.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the page history first; false is returned only when there is
                // no history, so the activity's own back handling then closes it.
                boolean back = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (web.canGoBack()) {
                                web.goBack();
                                back = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return back;

            }
        });
        // The page address goes through Web.map, as the download address does later.
        web.loadUrl(Web.map(weburl));
    }

    @Override
    protected void onResume() {
        super.onResume();
             // Runs right after onCreate as well, and refreshes the button if the file was
             // downloaded or deleted while the activity was away.
             click();
    }

    /**
     * Sets the button label and click action from whether the document exists; it does not click
     * anything itself.
     */
    private void click() {
        boolean thisis = Util.fileIsExists(
                FileUtil.FILE_FILE + "doc/联盟商家协议-电.doc");
        MyLog.e("thisis"+thisis);
            if (thisis) {
                right_tv.setText("已下载");
                right_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.openFiles(
                                FileUtil.FILE_FILE + "doc/联盟商家协议-电.doc");
                    }
                });
            } else {
                right_tv.setText("下载");
                right_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //检查权限
                        if (permissioncheck()) {
                            // Java guarantees UTF-8 support, so the catch branch cannot leave
                            // urlcode empty in practice.
                            String urlcode = "";
                            try {
                                urlcode = URLEncoder.encode("联盟商家协议-电", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String downloadurl = "http://app.shop-files.example/" + urlcode + ".doc";
                            new java.io.File(FileUtil.FILE_FILE + "doc").mkdirs(); // the folder must exist before the download
                            // create starts the transfer; progress and completion come back
                            // through the running and taskComplete callbacks.
                            Aria.download(CommonUseWeb.this)
                                    .load(Web.map(downloadurl))
                                    .setFilePath(FileUtil.FILE_FILE + "doc/联盟商家协议-电.doc")
                                    .create();
                        }
                    }
                });
            }
    }

    private boolean permissioncheck() {
        // Below Android 6.0 storage permissions are granted at install, so the result is true
        // without any prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            haspermis = true;
        } else {
            // One-element arrays let the anonymous consumer change these values. num counts
            // granted permissions, and returned records that the method has already returned.
            final int[] num = {0};
            final boolean[] returned = {false};
            RxPermissions rxPermissions = new RxPermissions(CommonUseWeb.this);
            rxPermissions
                    .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                num[0]++;
                                // Both requested permissions granted, for example READ makes 1 and
                                // WRITE makes 2, so downloading is allowed.
                                if (num[0] == 2) {
                                    haspermis = true;
                                    if (returned[0]) {
                                        // When the answer arrives after the method has returned,
                                        // for example after a dialog, this re-runs the download
                                        // listener. That listener calls permissioncheck again,
                                        // which now returns true.
                                        right_tv.performClick();
                                    }
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                haspermis = false;
                            } else {
                                // 用户拒绝了该权限，并且选中『不再询问』
                                haspermis = false;
                            }
                        }
                    });
            // Set only after subscribe, so results delivered during the subscribe call do not
            // trigger performClick; haspermis alone carries them.
            returned[0] = true;
        }
        // While a permission dialog is still open this returns the current value, false on the
        // first request, so nothing downloads until the callback clicks again.
        return haspermis;
    }
}
