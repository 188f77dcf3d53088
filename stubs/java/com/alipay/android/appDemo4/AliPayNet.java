// Stand-in for the Alipay demo's AliPayNet: a payment stand-in; every payment answers unpaid (status 6001, cancelled by the user).
package com.alipay.android.appDemo4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AliPayNet {
    /** The status every payment answers with: 6001, the payer cancelled. */
    public static final String UNPAID = "6001";
    /** The order number of the last pay call (null before any). */
    public static volatile String lastOrder;

    public AliPayNet(Context context) {
    }

    public void pay(String orderId, String subject, double money, final AliPayCallBack callBack) {
        lastOrder = orderId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.doFailure(UNPAID);
            }
        });
    }
}
