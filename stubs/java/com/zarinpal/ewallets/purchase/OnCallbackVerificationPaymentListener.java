/*
 * Plain stand-in for the ZarinPal payment library (com.zarinpal.ewallets.purchase), which no
 * registry serves: the answer to a payment verification.
 */
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
