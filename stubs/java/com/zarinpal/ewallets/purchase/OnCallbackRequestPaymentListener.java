/*
 * Plain stand-in for the ZarinPal payment library (com.zarinpal.ewallets.purchase), which no
 * registry serves: the answer to a payment request.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
