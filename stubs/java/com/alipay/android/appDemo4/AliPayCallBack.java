// Stand-in for the Alipay demo's AliPayCallBack: told the Alipay result status code of a payment.
package com.alipay.android.appDemo4;

public interface AliPayCallBack {
    void doSuccess(String aliResultCode);

    void doFailure(String aliResultCode);
}
