/*
 * Reads "payInfo" as userId&money and shows the amount. The pay button passes the whole string and
 * the parsed amount to AliPayNet.pay, and the callback writes either success or the Alipay status
 * code into the result text.
 */
package com.LanmeLia.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.alipay.android.appDemo4.AliPayCallBack;
import com.alipay.android.appDemo4.AliPayNet;

/**
 * Pays a voucher recharge by Alipay. Extra "payInfo" = "userId&money"; the pay button hands it to the
 * Alipay client (AliPayNet) and shows the outcome.
 */
public class Alixpay extends Activity {
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alixpay);
		Util.initTop(this, "支付宝支付", Integer.MIN_VALUE, null, null);
		// Appending "" turns a missing extra into the text "null" instead of a null reference, so
		// split always has a string; without an "&" the amount falls back to "0".
		final String payInfo = getIntent().getStringExtra("payInfo") + "";
		String[] parts = payInfo.split("&");
		final String money = parts.length > 1 ? parts[1] : "0";
		((TextView) findViewById(R.id.alixpay_money)).setText("充值金额：" + money + "元");
		result = (TextView) findViewById(R.id.alixpay_result);
		findViewById(R.id.alixpay_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An amount that is not a number is paid as 0; e.g. "12.5" gives 12.5 and "abc"
				// gives 0.0.
				double m = Util.isDouble(money) || Util.isInt(money) ? Double.parseDouble(money) : 0;
				new AliPayNet(Alixpay.this).pay(payInfo, "充值兑换券——" + m + "元", m, new AliPayCallBack() {
					@Override
					public void doSuccess(String resultCode) {
						result.setText("支付成功");
					}

					@Override
					public void doFailure(String resultCode) {
						result.setText("支付失败：支付宝状态码" + resultCode);
					}
				});
			}
		});
	}
}
