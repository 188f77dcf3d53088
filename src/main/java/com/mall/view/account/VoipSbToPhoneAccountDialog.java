/*
 * Dialog that converts merchant coins (商币) into phone-account credit. On creation it shows the
 * user's coin balance from the cached user object. On confirm it checks that the coin count is an
 * integer and the trade password is non-empty, then sends the request in the background with the
 * user's id, MD5 login password and MD5 of the trade password. The dialog closes right away, so
 * result messages and the offer to view recharge records appear on the hosting context, which must
 * be an Activity because rechargeSb casts it.
 */
package com.mall.view.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;

public class VoipSbToPhoneAccountDialog extends Dialog {
	/**
	 * Holds the coin text last entered on confirm; the default "0" is replaced before any request
	 * is made.
	 */
	private String money = "0";
	private Context context;
	public VoipSbToPhoneAccountDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voip_sb_phoneaccount_popupwindow);
		final View voip_hint_sure = findViewById(R.id.voip_sb_sure);
		final View voip_hint_cacel = findViewById(R.id.voip_sb_cacel);
		final TextView tv_voip_sb_balance = (TextView) findViewById(R.id.tv_voip_sb_balance);
		TextView tv_voip_sb_text = (TextView) findViewById(R.id.tv_voip_sb_text);
		final EditText et_voip_sb_pay = (EditText) findViewById(R.id.et_voip_sb_pay);
		final EditText et_voip_sb_pwd = (EditText) findViewById(R.id.et_voip_sb_pwd);
		// The balance comes from the cached User rather than a request; the network check only
		// decides whether it is shown.
		getsb(tv_voip_sb_balance);
		
		tv_voip_sb_text.setText("10个商币就可兑换1元远大话费，要多为自己赚商币哦");
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == voip_hint_cacel) {
					dismiss();
				} else if (v == voip_hint_sure){
					money = et_voip_sb_pay.getText().toString().trim();
					String pwd = et_voip_sb_pwd.getText().toString();
					// Checks run in order (empty, integer, password); the first failure shows a
					// message and keeps the dialog open.
					if (money.replace(" ", "").equals("")) {
						Util.show("商币输入框为空,请输入商币数！", context);
					} else if (!Util.isInt(money)) {
						Util.show("商币数请输入整数！", context);
					} else if (pwd.equals("")) {
						Util.show("交易密码为空,请输入密码！", context);
					} else {
						rechargeSb(context, money, pwd);
						// Closes immediately after starting the exchange; the request and its
						// callbacks use only context, not this dialog's views.
						dismiss();
					}
				}
			}
		};
		voip_hint_cacel.setOnClickListener(clickListener);
		voip_hint_sure.setOnClickListener(clickListener);
	}
	

	private void getsb(TextView tv){
		if (!Util.isNetworkConnected(context)) {
			
		} else {
			User user = UserInfo.getUser();
			if (user != null) {
				String str = "你的商币余额：";
				// Formats the balance to two decimals, e.g. "123.4" becomes "123.40". Without
				// network, or with no cached user, the text keeps its layout default.
				String fmoney = String.format("%.2f", Double.parseDouble(user.getSupplierCredits()));
				Spanned html = Html.fromHtml("<font color=\"#000000\">"+str+"</font><font color=\"#ff0000\">"+fmoney+"</font>");
				tv.setText(html);
			}
		}
	}
	
	private void rechargeSb(final Context context, final String money, String pwd) {
		if (!Util.isNetworkConnected(context)) {
			Util.show("没有检测到网络，请检查您的网络连接...", context);
		} else {
			if (pwd.equals("")) {
				Util.show("请输入交易密码！", context);
			} else {
				// The trade password goes out hashed as twoPwd, separate from the stored MD5 login
				// password.
				final String twopwd = new MD5().getMD5ofStr(pwd);
				Util.asynTask((Activity)context, "正在兑换...",  new IAsynTask() {
					@Override
					public void updateUI(Serializable runData) {
						String result = (String) runData;
						if (Util.isNull(result)) {
							Util.show("交易密码错误！", context);
						} else if (result.equals("success")) {
							// Integer division at the 10-to-1 rate: 25 coins is reported as "2元".
							VoipPhoneUtils.showIntent("商币兑换成功,共兑换"+Integer.parseInt(money)/10+"元，是否去查看充值记录？",
									context,
									"确定", 
									"取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											 Intent intent = new Intent(context,AccountDetailsFrame.class);
											 intent.putExtra("parentName", "话费账户");
											 intent.putExtra("userKey", "pho");
											 context.startActivity(intent);
										}
									}, 
									null);
						} else {
							Util.show(result, context);
						}
					}

					@Override
					public Serializable run() {
						Web myWeb = new Web(Web.url2,Web.sbToPhoneAccount, "userId="
								+ UserInfo.getUser().getUserId()
								+ "&pwd="
								+ UserInfo.getMd5Pwd()
								+ "&money="
								+  Integer.parseInt(money)
								+ "&twoPwd=" 
								+ twopwd);
						return myWeb.getPlan();
					}

					@Override
					public void onError(Throwable ex) {
						Util.show("网络错误，请重试！", context);
					}
				});
			}
		}
	}
	
}
