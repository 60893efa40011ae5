/*
 * Receives the payment request result from the ZarinPal purchase listener and starts the activity
 * in the returned intent from the held fragment. The result code, status and URI are ignored.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.fragments;

import android.content.Intent;
import android.net.Uri;

import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;

class PaymentRequestCallback implements OnCallbackRequestPaymentListener {
    final ConfirmPaymentFragment fragment;

    PaymentRequestCallback(ConfirmPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCallbackResultPaymentRequest(int result, String resultStatus, Uri uri, Intent intent) {
        // Fragment.startActivity throws if the fragment is not attached to an activity when the
        // callback runs.
        this.fragment.startActivity(intent);
    }
}
