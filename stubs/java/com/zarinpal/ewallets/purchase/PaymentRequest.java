/*
 * Plain stand-in for the ZarinPal payment library (com.zarinpal.ewallets.purchase), which no
 * registry serves. ZarinPal is a billing service: the stand-in's requests carry no payment.
 */
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    PaymentRequest() {
    }

    /** Nothing was paid. */
    public long getAmount() {
        return 0;
    }
}
