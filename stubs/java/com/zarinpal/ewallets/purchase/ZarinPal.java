/*
 * Plain stand-in for the ZarinPal payment library (com.zarinpal.ewallets.purchase), which no
 * registry serves. ZarinPal is a billing service: this stand-in never reaches it and answers
 * every verification as unpaid.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.net.Uri;

public class ZarinPal {

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    /** Always reports an unpaid payment, with no reference id and no amount. */
    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        listener.onCallbackResultVerificationPayment(false, "", new PaymentRequest());
    }
}
