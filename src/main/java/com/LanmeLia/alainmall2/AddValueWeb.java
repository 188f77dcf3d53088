package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LanmeLia.util.Util;

/** The web page of a convenience service (the gift exchange), from the "url" extra. */
public class AddValueWeb extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_value_web);
		Util.initTop(this, "礼品兑换", Integer.MIN_VALUE, null, null);
		WebView web = (WebView) findViewById(R.id.add_value_web);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
