/*
 * Runs one top-up of a red-packet balance, picked by the payment-method extra, and shows the
 * outcome on a result screen. onCreate reads the intent extras into string fields, creates the
 * loading dialog pd, and then startPay dispatches to one of four flows. Alipay and WeChat first
 * ask the server for an order id and hand it to their payment wrappers. Union pay and account
 * balance share getOrder, which tells them apart by payType and by the shape of the server reply.
 * Replies are handled on the UI thread in updateUI, which dismisses pd and sets the result image
 * and text or forwards to the next payment step; onResp maps a WeChat response code onto the same
 * views.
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
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.alainmall.Payment;
import com.alipay.android.appDemo4.AliPayCallBack;
import com.alipay.android.appDemo4.AliPayNet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.resturant.PayRoomFee;
import com.mall.widget.CustomProgressDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.Serializable;
import java.util.Arrays;

/** excute your operation     */
@ContentView(R.layout.activity_red_packageresults)
public class BuyRedPackage extends Activity implements IWXAPIEventHandler {
	/**
	 * Holds the activity itself for the anonymous task and callback classes, which need a Context
	 * and sometimes cast it back to Activity.
	 */
	private Context context;
	@ViewInject(R.id.headingtv)
	private TextView headingtv;// 标题
	@ViewInject(R.id.resultsmark_image)
	private ImageView resultsmark_image;// 结果标志
	@ViewInject(R.id.resultstext_tv)
	private TextView resultstext_tv;// 结果提示信息
	/**
	 * These are filled by setinitDate from intent extras, and each has "" appended, so a missing
	 * extra becomes the literal text "null" rather than a null reference.
	 */
	String title = "";
	String payment = "";
	String money = "";
	String pwd = "";
	/**
	 * Top-up type code sent by getOrder: "3" for union pay and "2" for account balance. startPay
	 * sets it before getOrder reads it on the worker thread.
	 */
	String payType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		context = BuyRedPackage.this;

		Intent intent = getIntent();
		setinitDate(intent);
		// pd is created before startPay so that startPay can show it and the callbacks of each
		// flow can dismiss it.
		pd = CountManage.createLoadingDialog(context, "正在执行您的操作...");
		startPay(payment);
	}

	private void setinitDate(Intent intent) {
		title = intent.getStringExtra("title") + "";
		headingtv.setText(title);
		payment = intent.getStringExtra("payment") + "";
		money = intent.getStringExtra("money") + "";
		pwd = intent.getStringExtra("pwd") + "";
	}

	// 点击事件
	@OnClick(R.id.top_back)
	private void setListen(View v) {
		// Only the back button is bound, so this switch has a single case.
		switch (v.getId()) {
		case R.id.top_back:// 回退
			finish();
			break;
		}
	}

	// 根据支付方式来判断对应的操作
	private void startPay(String payment) {
		// The payment label must match one of these exact strings. Any other value, including
		// "null" from a missing extra, starts no flow and leaves the screen as laid out.
		// Account-balance payment is the only case that does not show pd.
		switch (payment) {
		case "银联支付":// 银联支付
			payType = "3";
			getOrder(money, "");
			pd.show();
			break;
		case "支付宝支付":// 阿里支付
			payment_alipay();
			pd.show();
			break;
		case "云商账户支付":// 余额支付
			payType = "2";
			getOrder(money, pwd);
			break;
		case "微信支付":// 微信支付
			payment_weixin();
			pd.show();
			break;
		}
	}

	/**
	 * 实现阿里支付
	 */
	private void payment_alipay() {
		// First Alipay step: the worker thread posts the user id, hashed password and amount to
		// /writerOrder3 and returns the raw reply.
		Util.asynTask(BuyRedPackage.this, "", new IAsynTask() {
			@Override
			public Serializable run() {
				Web redweb = null;

				redweb = new Web("/writerOrder3",
						"userId=" + UserInfo.getUser().getUserId()
								+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&money="
								+ money + "&source=android");
				String res = redweb.getPlan();
				return res;
			}

			@Override
			public void updateUI(Serializable runData) {
				String res = (String) runData;
				// A reply such as "success:A1" is split on the colon, and "A1" becomes the Alipay
				// order id, with the amount string parsed as a double. Any other reply is shown as
				// a toast.
				if (res.contains("success")) {
					String[] or = res.split(":");
					aliPay(or[1], Double.parseDouble(money));
				} else {
					resultsmark_image.setImageResource(R.drawable.givfailure);
					diesspd();
					resultstext_tv.setText("支付失败");
					Toast.makeText(context, res, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex) {
				Log.e("支付宝生成订单异常", ex + "");
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				diesspd();
				resultstext_tv.setText("支付失败");
				resultsmark_image.setImageResource(R.drawable.givfailure);
			}
		});
	}

	/**
	 * 阿里支付
	 * 
	 * @param order
	 * @param Ordermoney
	 */
	private void aliPay(String order, double Ordermoney) {
		// The Alipay subject line includes the amount. doSuccess sends the user to Login with a
		// message asking them to sign in again to see the new balance.
		new AliPayNet(BuyRedPackage.this).pay(order, "红包库充值——"+Ordermoney+"元", Ordermoney,
				new AliPayCallBack() {
					@Override
					public void doSuccess(String resultCode) {
						Util.showIntent("充值成功，请重新登录查看！", context, Login.class);
						diesspd();
						resultstext_tv.setText("充值成功");
						resultsmark_image.setImageResource(R.drawable.givsuccess);
					}

					@Override
					public void doFailure(String resultCode) {
						Util.show(
								"支付失败：支付宝状态码" + resultCode,
								context);
						
						 
						
						resultstext_tv.setText("支付失败");
						diesspd();
						resultsmark_image.setImageResource(R.drawable.givfailure);
					}
				});
	}

	/**
	 * 生成充值订单
	 */
	private void getOrder(final String price, final String twoPwd) {
		// The worker posts to the red-packet server with payType, and the second password is
		// MD5-hashed before sending. For union pay, startPay passes an empty password string.
		Util.asynTask(BuyRedPackage.this, "", new IAsynTask() {
			@Override
			public Serializable run() {

				Web webOrder = new Web(Web.redurl, "/Red_BusinessChongzhi",
						"userId=" + UserInfo.getUser().getUserId() + "&type="
								+ payType + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&money=" + price
								+ "&twoPwd=" + new MD5().getMD5ofStr(twoPwd)
								+ "&source=android");
				String res = webOrder.getPlan();
				return res;

			}

			@Override
			public void updateUI(Serializable runData) {

				String res = (String) runData;
				// The exact reply "success" means the balance payment is already complete. It must
				// be tested before the "success:" prefix case, which carries a union-pay order
				// number.
				if (res.equals("success")) {
					diesspd();
					resultstext_tv.setText("充值成功");
					
					MyToast.makeText(context, "充值成功", 10).show();
					
					resultsmark_image.setImageResource(R.drawable.givsuccess);
					
					// After a balance payment, the user record is reloaded through /doLogin and
					// stored with UserInfo.setUser so later reads of UserInfo get the fresh data.
					// Errors in this refresh are ignored.
					Util.asynTask1(
							(Activity) context, "", new IAsynTask() {
								public Serializable run() {
									User user = new User();
									// 准备向网络请求数据
									Web web = new Web(
											"/doLogin",
											"userId="
											+ UserInfo.getUser().getUserid()
											+ "&password="
											+ UserInfo.getMd5Pwd());
									// 准备需要获取的数据
									Class<?> cls = User.class;
									// 获取数据
									user = (User) web.getObject(cls);
									return user;
								};

								@Override
								public void updateUI(
										Serializable runData) {
									User user = (User) runData;
									UserInfo.setUser(user);
								}

								@Override
								public void onError(Throwable ex) {

								}
							});
					
					

				} else if (res.contains("success:")) {
					// For union pay, the order number after the colon, the price and the method
					// label are passed as extras to PayRoomFee. This screen's result views are
					// left unchanged.
					diesspd();
					String[] or = res.split(":");// 添加订单号
					String order = or[1];
					// -----------------------------------------------------告知支付银联
					Intent intent = new Intent(context,
							PayRoomFee.class);
					// 支付的方法
					intent.putExtra("price", price);
					/** 支付方法 **/
					intent.putExtra("payWay", "银联支付");
					// 订单的编号
					intent.putExtra("ordernumber", order);
					// ----------------------------------------------------上送信息
					startActivity(intent);
				} else {
					resultstext_tv.setText("充值失败");
					resultsmark_image.setImageResource(R.drawable.givfailure);
					diesspd();
					Toast.makeText(context, res + "", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex) {
				resultstext_tv.setText("充值失败");
				Log.e("银联支付生成订单异常", ex + "");
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				diesspd();
				resultsmark_image.setImageResource(R.drawable.givfailure);
			}

		});
	}

	/**
	 * Loading dialog shared by all flows; it is created in onCreate and closed only through
	 * diesspd.
	 */
	ProgressDialog pd;

	private void payment_weixin() {// 微信支付
		Util.asynTask((Activity) context, "", new IAsynTask() {

			@Override
			public Serializable run() {// 向服务器请求数据
				// This is the same order request as the Alipay one, but sent to /writerOrder4.
				Web weixinWeb = new Web("/writerOrder4", "userId="
						+ UserInfo.getUser().getUserId() + "&md5Pwd="
						+ UserInfo.getMd5Pwd() + "&money=" + money
						+ "&source=android");
				String res = weixinWeb.getPlan();// 得到返回值
				return res;
			}

			@Override
			public void updateUI(Serializable runData) {// 请求完之后
				String res = (String) runData;
				if (res.contains("success")) {
					diesspd();
					String[] re = (runData + "").split(":");
					Log.e("数组", Arrays.toString(re));
					// contains("success") alone also accepts replies where the word is not the
					// leading field, so the first split field is checked exactly before re[1] is
					// used as the WeChat order id.
					if ("success".equals(re[0])) {
						// This local dialog shadows the field pd and is handed to Payment, so
						// diesspd does not close it.
						CustomProgressDialog pd = CustomProgressDialog
								.showProgressDialog(context, "微信支付中...");
						Payment weixinPay = null;
						weixinPay = new Payment((Activity) context, pd,
								Double.parseDouble(money), re[1], "商品订单支付");// 获得支付信息
						weixinPay.pay();// 登录微信
					} else {
						diesspd();
						Util.show("创建微信订单失败！", context);
						resultstext_tv.setText("创建微信订单失败");
						resultsmark_image.setImageResource(R.drawable.givfailure);
					}
				} else {
					resultsmark_image.setImageResource(R.drawable.givfailure);
					diesspd();
					Toast.makeText(context, res + "", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex) {// 异常提示
				Log.e("微信生成订单异常", ex + "");
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				diesspd();
				resultsmark_image.setImageResource(R.drawable.givfailure);
			}
		});
	}

	private void diesspd() {
		// 关闭进度条
		if (pd != null)
			pd.dismiss();
	}
	@Override
	public void onReq(BaseReq arg0) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("微信回调", "onPayFinish, errCode = " + resp.errCode);

		// An errCode of 0 is shown as success and -2 as a cancellation. -1 is reported as a
		// signature error, and any other code as a generic failure.
		if (-1 == resp.errCode) {
			resultsmark_image.setImageResource(R.drawable.givfailure);
			resultstext_tv.setText("充值失败");
			Toast.makeText(this,"微信签名错误，请确认你使用的是正版的示例商城！",Toast.LENGTH_SHORT).show();
		} else if (-2 == resp.errCode) {
			resultsmark_image.setImageResource(R.drawable.givfailure);
			resultstext_tv.setText("支付取消！");
		} else if (resp.errCode == 0) {
			resultsmark_image.setImageResource(R.drawable.givsuccess);
			resultstext_tv.setText("支付成功！");
		} else {
			resultsmark_image.setImageResource(R.drawable.givfailure);
			resultstext_tv.setText("支付失败！！");
		}
	}
}
