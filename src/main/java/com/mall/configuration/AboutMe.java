/*
 * Shows the about screen: a header titled "关于我们" whose back action opens Configuration, and a
 * label with the app version from Util.version.
 */
package com.mall.configuration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.alainmall2.Configuration;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

public class AboutMe extends Activity {
	private TextView about_me_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutmeframe);
		Util.initTop(this, "关于我们", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showIntent(AboutMe.this, Configuration.class);
			}
		}, null);
		about_me_version = (TextView) findViewById(R.id.about_me_version);
		// Util.version is appended as given after the "版本：" prefix, with no formatting.
		about_me_version.setText("版本：" + Util.version);
	}
}
