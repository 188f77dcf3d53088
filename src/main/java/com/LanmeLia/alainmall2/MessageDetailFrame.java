/*
 * Shows one message's HTML in a WebView. The title comes from the intent's "title" extra, and a
 * background task fetches the Message by the "id" extra and loads its content. Links open in the
 * same WebView, and the back key goes back through its history before leaving.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.Message;

import java.io.Serializable;

public class MessageDetailFrame extends Activity {
	private WebView web;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_frame);
		init();
	}

	private void init() {
		intent = getIntent();
		String title = intent.getStringExtra("title");
		// Titles longer than five characters are cut to their first five characters plus "...", so
		// a seven-character title shows five characters and then the ellipsis.
		if (title.length() > 5)
			title = title.substring(0, 5) + "...";
		Util.initTop(this, title, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailFrame.this.finish();
			}
		}, null);
		web = (WebView) this.findViewById(R.id.message_deatil_web);
		Util.asynTask(this, "正在获取商城通告", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData != null) {
					Message message = (Message) runData;
					String html = message.getContent();
					// The content is loaded as data with no base URL or history URL.
					web.loadDataWithBaseURL(null, html, "text/html", "utf-8",
							null);

				}
			}

			@Override
			public Serializable run() {
				// Builds the request from Web.Sytem_notice, the "/getMessageInfo" path and "id="
				// followed by the intent's id extra.
				Web web = new Web(Web.Sytem_notice, "/getMessageInfo", "id="
						+ intent.getStringExtra("id"));
				return web.getObject(Message.class);
			}

			@Override
			public void onError(Throwable e) {
				
			}
		});
		WebSettings settings = web.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		// Calling loadUrl and returning true keeps clicked links inside this WebView.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});


		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press steps back once. When there is no
				// history, returning false lets the activity handle back and close.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (web.canGoBack()) {
						web.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}
}
