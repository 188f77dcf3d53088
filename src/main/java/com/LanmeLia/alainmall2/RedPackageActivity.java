package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;

import com.LanmeLia.util.Util;

/**
 * 红包: only its entry is in this code (Configuration); the red-packet module itself is not part of it, so this
 * screen shows just its title.
 */
public class RedPackageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_title_only);
        Util.initTop(this, "红包", Integer.MIN_VALUE, null);
    }
}
