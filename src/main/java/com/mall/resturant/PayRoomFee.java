/*
 * Reads order, price and payWay once when the screen is created, displays them, and starts payment
 * when the submit button is tapped. An exact "支付宝支付" goes to AliPayNet, whose callbacks write the
 * status line. Every other value goes to UnionPay: a background task fetches the tn from the
 * server, then bank.pay runs on the UI thread, and the plugin's verdict comes back in
 * onActivityResult. The result TextView is the one status line that all these paths update.
 */
package com.mall.resturant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.alipay.android.appDemo4.AliPayCallBack;
import com.alipay.android.appDemo4.AliPayNet;
import com.mall.model.UserInfo;
import com.pay.upppaybybank.UPPayBank;

import java.io.Serializable;

/**
 * 订单支付: shows the order number, price and way of payment its caller puts ("ordernumber", "price", "payWay")
 * and hands them to the payment service: 银联支付 through UPPayBank (tn from the server, then the UnionPay plugin,
 * whose answer comes back as "pay_result"), 支付宝支付 through AliPayNet.
 */
public class PayRoomFee extends Activity {
    /**
     * Set only in onCreate; an extra the caller left out is null here and shows as "null" in the
     * labels.
     */
    private String order, price, payWay;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_room_fee);
        Util.initTop(this, "订单支付", Integer.MIN_VALUE, null);
        Intent intent = getIntent();
        order = intent.getStringExtra("ordernumber");
        price = intent.getStringExtra("price");
        payWay = intent.getStringExtra("payWay");
        ((TextView) findViewById(R.id.pay_order)).setText("订单号：" + order);
        ((TextView) findViewById(R.id.pay_price)).setText("金额：" + price + "元");
        ((TextView) findViewById(R.id.pay_way)).setText("支付方式：" + payWay);
        result = (TextView) findViewById(R.id.pay_result);
        findViewById(R.id.pay_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        final double money;
        try {
            // "12.50" parses to 12.5. A null price throws NullPointerException and "" throws
            // NumberFormatException; the catch handles both, so nothing is submitted.
            money = Double.parseDouble(price);
        } catch (Exception e) {
            Util.show("订单金额错误！", this);
            return;
        }
        // When no user is logged in, an empty id is used.
        final String userId = UserInfo.getUser() == null ? "" : Util.get(UserInfo.getUser().getUserId());
        // An exact text match; any other payWay, null included, falls through to UnionPay.
        if ("支付宝支付".equals(payWay)) {
            new AliPayNet(this).pay(order, "订单支付——" + price + "元", money, new AliPayCallBack() {
                @Override
                public void doSuccess(String code) {
                    result.setText("支付成功");
                }

                @Override
                public void doFailure(String code) {
                    result.setText("支付未完成，订单未支付");
                }
            });
            // Keeps the Alipay path from also starting a UnionPay request.
            return;
        }
        final UPPayBank bank = new UPPayBank(this, UPPayBank.mMode_Official, userId);
        Util.asynTask(this, "正在提交订单...", new IAsynTask() {
            @Override
            public Serializable run() {
                try {
                    // Runs off the UI thread; any exception from the tn request is turned into a
                    // null result.
                    return bank.getTn(userId, money, order, "订单支付");
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void updateUI(Serializable runData) {
                bank.pay((String) runData, money, order, "订单支付");
                // The status line changes here only when the returned string starts with "tn:".
                if (runData != null && ((String) runData).startsWith("tn:"))
                    result.setText("等待银联支付结果，订单未支付");
            }

            @Override
            public void onError(Throwable e) {
                Util.show("网络错误，请重试！", PayRoomFee.this);
            }
        });
    }

    /** The UnionPay plugin answers with the extra "pay_result": success, fail or cancel. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An answer without extras is ignored, and the status line keeps its previous text.
        if (data == null || data.getExtras() == null) return;
        String r = data.getExtras().getString("pay_result");
        // The match ignores case; any value other than success, fail or cancel leaves the text
        // unchanged.
        if ("success".equalsIgnoreCase(r)) result.setText("支付成功");
        else if ("fail".equalsIgnoreCase(r)) result.setText("支付失败，订单未支付");
        else if ("cancel".equalsIgnoreCase(r)) result.setText("支付已取消，订单未支付");
    }
}
