/*
 * Opens one of two screens depending on how the activity was started. When the launching intent
 * marks the confirm step, the amount and description extras go to a confirmation fragment. Any
 * other launch is treated as a return from ZarinPal, whose purchase API verifies the intent's data
 * URI and reports success, a reference id and the original request. That callback shows a result
 * fragment. Both paths end in navigateToFragment, which swaps the single fragment in the host
 * container.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.fragments.ConfirmPaymentFragment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.fragments.ZarinPalResultFragment;

import java.text.DecimalFormat;

public class ConfirmPayActivity extends AppCompatActivity {

    /**
     * A caller asking for the confirm step sets KEY_TYPE to TYPE_CONFIRM and supplies the two
     * payment extras; an absent or different type falls through to payment verification.
     */
    public static final String KEY_TYPE = "type";
    public static final String TYPE_CONFIRM = "confirm";
    public static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    public static final String KEY_PAYMENT_DESCRIPTION = "payment_description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);

        Intent intent = getIntent();
        // With no intent the layout is shown but the fragment host stays empty.
        if (intent == null) return;

        if (TYPE_CONFIRM.equals(intent.getStringExtra(KEY_TYPE)))
            showConfirmFragment(intent);
        else ZarinPal.getPurchase(this).verificationPayment(intent.getData(), new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                showResultFragment(isPaymentSuccess, refID, paymentRequest);
            }
        });


    }

    private void showResultFragment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
        // The amount is grouped by thousands for display, e.g. 1500000 becomes "1,500,000".
        ZarinPalResultFragment fragment = ZarinPalResultFragment.getInstance(refID, isPaymentSuccess, new DecimalFormat("#,###").format(paymentRequest.getAmount()));
        navigateToFragment(fragment);
    }

    private void showConfirmFragment(Intent intent) {
        String amount = intent.getStringExtra(KEY_PAYMENT_AMOUNT);
        String description = intent.getStringExtra(KEY_PAYMENT_DESCRIPTION);

        // Missing extras are replaced by empty strings so the fragment never receives null.
        ConfirmPaymentFragment fragment = ConfirmPaymentFragment.getInstance(
                amount == null ? "" : amount,
                description == null ? "" : description);
        navigateToFragment(fragment);
    }

    private void navigateToFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the host holds at most one fragment at a time.
        transaction.replace(R.id.activity_confirm_pay_fragmentHost, fragment);
        // The verification callback can arrive after the activity state is saved, so a plain
        // commit could throw IllegalStateException there; this commit accepts that the change may
        // be lost on recreation.
        transaction.commitAllowingStateLoss();
    }
}
