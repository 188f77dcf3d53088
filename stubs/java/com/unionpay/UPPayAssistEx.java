// Stand-in for UnionPay's UPPayAssistEx: a payment stand-in; nothing is ever paid. startPay records the request and starts nothing.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    /** The transaction number of the last startPay (null before any). */
    public static volatile String lastTn;

    private UPPayAssistEx() {
    }

    /** Returns 0 (plugin present); no payment result ever follows, so the order stays unpaid. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        return 0;
    }

    public static void installUPPayPlugin(Context context) {
    }
}
