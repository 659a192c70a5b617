// Stand-in for the UnionPay payment SDK (a payment service, not served): no payment is ever made.
// startPay opens UPPayStandInActivity, which answers "cancel" through the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class UPPayAssistEx {
    static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayStandInActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError(null, null, "01", "no secure element (stand-in)");
    }
}
