package com.alainmall;

import android.app.Activity;

import com.LanmeLia.util.Util;
import com.mall.widget.CustomProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay of one order through the WeChat open SDK: the order id goes to the WeChat app as the
 * prepay id; the answer comes back to the app's WXPayEntryActivity. Without the WeChat app nothing is
 * paid and the user is told so.
 */
public class Payment {
	public static final String APP_ID = "wx_app_id";

	private final Activity activity;
	private final CustomProgressDialog pd;
	private final double money;
	private final String orderId;
	private final String body;

	public Payment(Activity activity, CustomProgressDialog pd, double money, String orderId, String body) {
		this.activity = activity;
		this.pd = pd;
		this.money = money;
		this.orderId = orderId;
		this.body = body;
	}

	/** Sends the pay request; returns false when WeChat is missing or refuses it. */
	public boolean pay() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		boolean sent = false;
		if (!api.isWXAppInstalled()) {
			Util.show("您还没有安装微信，无法使用微信支付（" + body + " " + money + "元）", activity);
		} else {
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.prepayId = orderId;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = orderId;
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.extData = body;
			sent = api.sendReq(req);
			if (!sent)
				Util.show("微信支付请求失败！", activity);
		}
		if (pd != null)
			pd.dismiss();
		return sent;
	}
}
