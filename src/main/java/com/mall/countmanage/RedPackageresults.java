/*
 * Sends a red-packet seed gift as soon as the screen opens and shows the outcome. The sender
 * credentials, receiver id and amount come from intent extras and go straight into the
 * /doSendRed_Business request in giving. updateUI and onError store the outcome in resultresult,
 * and click reads it to decide what the two buttons do. The codes are "1" for success, "2" for an
 * insufficient seed balance, "3" for any other server reply and "4" for a network error.
 */
package com.mall.countmanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.ShangBiChongzhi;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;

@ContentView(R.layout.activity_red_packageresults)
public class RedPackageresults extends Activity {

	@ViewInject(R.id.continuegiveaway_tv)
	TextView continuegiveaway;

	@ViewInject(R.id.checkreddetails_tv)
	TextView checkreddetails;

	
	@ViewInject(R.id.resultstext_tv)
	TextView resultstext;
	
	@ViewInject(R.id.resultsmark_image)
	ImageView resultsmark;
	
	@ViewInject(R.id.showview)
	View showview;
	

	/**
	 * Empty until the request ends, so tapping the left button earlier does nothing.
	 */
	private String resultresult = "";

	private String userId;
	private String md5Pwd;
	private String twoPwd;
	private String toUserId;
	private String money;

	private Context context;

	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		context = this;

		Intent intent = getIntent();
		userId = intent.getStringExtra("userId"); // 用户id
		md5Pwd = intent.getStringExtra("md5Pwd"); // 用户登录密码
		twoPwd = intent.getStringExtra("twoPwd"); // 用户二级密码
		toUserId = intent.getStringExtra("toUserId"); // 赠送对象id
		money = intent.getStringExtra("money"); // 赠送金额

		showview.setVisibility(View.VISIBLE);
		
		Log.e("RedPackageresults", "onCreate");

		giving();
	}

	@OnClick({ R.id.top_back, R.id.checkreddetails_tv, R.id.continuegiveaway_tv })
	public void click(View v) {

		switch (v.getId()) {

		case R.id.top_back:
			finish();
			break;
		case R.id.checkreddetails_tv:
			
			Log.e("左边按钮", "点击" + resultresult);
			
			// After success the left button opens the detail list; after a balance shortfall it
			// opens the purchase screen and closes this one. Codes 3 and 4 hide the button.
			if (resultresult.equals("1")) {
				Intent intent = new Intent(context, SBDetailFrame.class);
				startActivity(intent);
			} else if (resultresult.equals("2")) {
				Intent intent = new Intent(context, ShangBiChongzhi.class);
				startActivity(intent);
				finish();
			}

			break;
		case R.id.continuegiveaway_tv:
			
			Log.e("右边按钮", "点击");
			finish();
			break;
		default:
			break;
		}
	}

	private void giving() {
		// This dialog is closed in whichever of updateUI or onError runs.
		pd = CountManage.createLoadingDialog(context, "正在执行您的操作...");
		pd.show();
		Util.asynTask(this, "正在执行您的操作...", new IAsynTask() {

			@Override
			public Serializable run() {
				Web web = new Web("/doSendRed_Business", "userId=" + userId + "&md5Pwd=" + md5Pwd + "&twoPwd="
								+ twoPwd + "&toUserId=" + toUserId + "&money="+ money);
				

				// The reply is taken as plain text and checked by substring in updateUI.
				return web.getPlan();
			}

			@Override
			public void updateUI(Serializable runData) {

				String result = (String) runData;
				// The success check comes first, so a reply containing that word counts as success
				// even if it also names the shortfall; the shortfall is recognised only by its
				// exact message text.
				if (result.contains("success")) {
					resultstext.setText("赠送成功,消费金额 : "+ money);
					resultsmark.setImageResource(R.drawable.givsuccess);
					resultresult = "1";
				} else if (result.contains("红包种子余额不足")) {
					resultstext.setText("赠送失败,你的红包种子不足，是否购买？");
					resultsmark.setImageResource(R.drawable.givfailure);
					resultresult = "2";
				} else {
					// Any other reply is shown both as a toast and in the result line.
					Util.show(result, context);
					resultstext.setText("赠送失败,"+result+" 点击左上角按钮返回！");
					resultsmark.setImageResource(R.drawable.givfailure);
					resultresult = "3";
				}

				if (pd != null) {
					pd.dismiss();
					pd.cancel();
				}

				if (resultresult.equals("1")) {
					checkreddetails.setText("查看明细");
					continuegiveaway.setText("继续赠送");

				} else if (resultresult.equals("2")) {
					checkreddetails.setText("立即购买");
					continuegiveaway.setText("取\t\t消");

				} else if (resultresult.equals("3")) {
					// Both buttons are hidden for a plain failure, which leaves the top back
					// button as the only exit.
					checkreddetails.setVisibility(View.INVISIBLE);
					continuegiveaway.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onError(Throwable e) {

				// A network error gets code 4, which click ignores, and the buttons are hidden as
				// for code 3.
				Log.e("增送红包种子", e.toString());
				
				resultsmark.setImageResource(R.drawable.givfailure);
				resultstext.setText("网络错误，点击左上角按钮返回，重试！");
				
				Util.show("网络错误！", context);
				resultresult = "4";
				checkreddetails.setVisibility(View.INVISIBLE);
				continuegiveaway.setVisibility(View.INVISIBLE);
				if (pd != null) {
					pd.dismiss();
					pd.cancel();
				}
			}

		});
	}
}
