/*
 * Shows the staff-management web page in a WebView, logging in by putting the user id and md5
 * password into the page URL. init reads the credentials, sets up the title bar and the WebView
 * settings, and installs a client that shows a progress dialog for each navigation and retries a
 * failed URL once. A key listener makes the back key step through the page history. The activity
 * finishes itself in onStop.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.UserInfo;

/**
 * 员工管理
 */
public class EmployeeManage extends Activity {
	private WebView webview;
	private String md5Pwd = "";
	private String userId = "";
	private ProgressDialog pd;
	private String failedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.upmerchant);
		init();
	}

	private void init() {
		// When not logged in, the login screen is opened but setup still continues, with userId
		// and md5Pwd left as empty strings.
		if(Util.checkLoginOrNot()){
			new UserInfo();
			md5Pwd = UserInfo.getMd5Pwd();
			userId = UserInfo.getUser().getUserId();
		}else Util.showIntent(this, Login.class);
		Util.initTop(this, "职员管理", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showIntent(EmployeeManage.this, MainPage.class);
			}
		},null);
		webview = (WebView) findViewById(R.id.upmerchat_webview);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);// 水平不显示
		webview.setVerticalScrollBarEnabled(true); // 垂直显示
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存内容

		String url = Web.imageip + "/zygl/Default.aspx?uname=" + Util.get(userId) + "&upass=" + md5Pwd;
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setSaveFormData(false);
		pd = ProgressDialog.show(EmployeeManage.this, null, "正在加载中...");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Dismissing the old dialog first keeps only one progress dialog on screen;
				// clearing failedUrl gives a newly followed link its own retry.
				if (pd != null) pd.dismiss();
				pd = ProgressDialog.show(EmployeeManage.this, null, "数据加载中...");
				failedUrl = null;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完成
				pd.dismiss();// 关闭dialog
				pd.cancel();
				if (Util.isNull(url)) {// 判断是否是网络错误
					Util.show("网络错误！", EmployeeManage.this);
				}
			}

			// 断网或者网络连接超时等
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {// 没网等错误
				// The first failure of a URL records it and reloads it; a second failure in a row
				// for the same URL only shows the message, so each URL is retried at most once.
				if (failingUrl != null && failingUrl.equals(failedUrl)) {
					Util.show("网络错误！", EmployeeManage.this);
					return;
				}
				failedUrl = failingUrl;
				Util.show("网络错误，正在重新加载！", EmployeeManage.this);
				view.loadUrl(failingUrl);
			}
		});

		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// 只在按下时后退一次，避免抬起时再次后退
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {

					webview.goBack();
					handled = true;
				}
				// Returning false when there is no page history lets the back key fall through to
				// the activity.
				return handled;
			}
		});
		webview.setScrollContainer(true);
		webview.loadUrl(Web.map(url));
	}

	@Override
	protected void onStop() {
		// Finishing in onStop means that coming back to this screen creates a new activity, which
		// runs init and loads the page again.
		finish();
		super.onStop();
	}
}
