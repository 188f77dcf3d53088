/*
 * Fetches a UnionPay transaction number from the server and starts payment with it. pay(money,
 * orderNo, orderDesc) calls getTn with the stored userid and passes the reply to pay(tn, ...).
 * That method checks the reply: empty gives a network-error dialog, and text not starting with
 * "tn:" is shown as the failure reason. Otherwise the prefix is stripped, UPPayAssistEx.startPay
 * is called, and an install prompt appears if the plugin is missing or too old.
 */
package com.pay.upppaybybank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;

import org.apache.http.HttpException;

public class UPPayBank {
	/**
	 * Return codes of UPPayAssistEx.startPay that mean the plugin is missing or needs upgrading.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	/** “00” – 银联正式环境 */
	public static final String mMode_Official = "00";
	/** “01” – 银联测试环境 */
	public static final String mMode_Test = "01";

	private static final String TN_URL_01 = Web.imageip+ "/uppay/purchase.aspx";
	private Activity context = null;
	/**
	 * Test mode is only the default; the constructor always replaces it with the caller's mode.
	 */
	private String mMode = mMode_Test;
	private String userid = "";
	public UPPayBank(Activity context, String mode, String userid) {
		this.context = context;
		this.mMode = mode;
		this.userid = userid;
	}

	public String getTn(String user, double money, String orderNo,
			String orderDesc) throws HttpException, IOException {// 银联Tn
		// money goes in through double's toString, so 12.5 becomes "12.5"; orderNo and orderDesc
		// pass through Util.get, while user is appended as it is.
		Web web = new Web(TN_URL_01, "", "money=" + money + "&orderId="
				+ Util.get(orderNo) + "&orderDesc=" + Util.get(orderDesc)
				+ "&userid=" + user);
		String tn = "";
		// Any failure in getPlan is caught here and leaves tn as "", which pay reports as a
		// network failure.
		try {
			tn = web.getPlan();
			System.out.println("银联流水号-======" + tn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tn;
	}

	/**
	 * @param tn
	 *            交易流水号
	 * @param money
	 * @param orderNo
	 * @param orderDesc
	 *            订单描述
	 */
	public void pay(String tn, double money, final String orderNo,
			final String orderDesc) {
		if (Util.isNull(tn)||tn.length()==0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});
			builder.create().show();
		} else if ((!Util.isNull(tn)&&(!tn.startsWith("tn:")))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("错误提示");
			builder.setMessage("订单支付失败：\n" + tn);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});
			builder.create().show();
		} else {
			// "tn:123456" becomes "123456", which is passed to startPay as the transaction number,
			// together with the stored mode.
			String serverMode = tn.replaceFirst("tn:", "");
			int ret = UPPayAssistEx.startPay(context, null, null, serverMode,
					mMode);
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				Log.e("------", " plugin not found or need upgrade!!!");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UPPayAssistEx.installUPPayPlugin(context);
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				Log.e("------", "支付结果" + ret);
			}
		}
	}

	/**
	 * If getTn throws, tn stays null and is still handed to the other pay for its checks.
	 */
	public void pay(double money, String orderNo, String orderDesc) {
		String tn = null;
		try {
			tn = getTn(userid, money, orderNo, orderDesc);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pay(tn, money, orderNo, orderDesc);
	}

}
