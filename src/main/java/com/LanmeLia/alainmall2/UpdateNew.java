/*
 * Calls Util.update on a background task and reads its result as a string array. A null or empty
 * array means the check failed, and a first element "success" means there is no newer version.
 * Otherwise the first element is the new version and the following ones are note lines. The notes
 * are shown, and the hidden download button appears and opens the address Util.getdownloadurl
 * builds from that version.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;

import java.io.Serializable;

/**
 * 版本更新 (the old update screen UsrHelp opens): checks the version again, shows the new version and its notes,
 * and its button opens the download of the new package.
 */
public class UpdateNew extends Activity {
    private TextView info;
    private Button download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_new);
        Util.initTop(this, "版本更新", Integer.MIN_VALUE, null);
        info = (TextView) findViewById(R.id.update_new_info);
        download = (Button) findViewById(R.id.update_new_download);
        Util.asynTask(this, "正在检查更新...", new IAsynTask() {
            @Override
            public Serializable run() {
                return Util.update();
            }

            @Override
            public void updateUI(Serializable runData) {
                final String[] v = (String[]) runData;
                if (v == null || v.length == 0) {
                    info.setText("检查更新失败");
                } else if ("success".equals(v[0])) {
                    info.setText("当前已经是最新版本了！");
                } else {
                    StringBuilder text = new StringBuilder("最新版本：" + v[0]);
                    // Joining stops at the first empty element, so notes after a gap are not
                    // shown; e.g. {"2.1","a","","b"} shows 2.1 and a only.
                    for (int i = 1; i < v.length && !Util.isNull(v[i]); i++)
                        text.append("\n").append(v[i]);
                    info.setText(text.toString());
                    // The button stays hidden on failure and when the app is current, so it
                    // appears only for an actual new version.
                    download.setVisibility(View.VISIBLE);
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.openWeb(UpdateNew.this, Util.getdownloadurl(v[0]));
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                info.setText("检查更新失败");
            }
        });
    }
}
