package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;

import com.LanmeLia.util.Util;

/**
 * 摇一摇: only its entry is in this code (Configuration, CountManage, CountManage1); the module itself is not
 * part of it, so this screen shows just its title.
 */
public class NewShockToShock extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_title_only);
        Util.initTop(this, "摇一摇", Integer.MIN_VALUE, null);
    }
}
