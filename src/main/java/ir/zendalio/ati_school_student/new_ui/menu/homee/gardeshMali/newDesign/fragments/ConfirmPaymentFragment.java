/*
 * Shows a payment confirmation form prefilled from fragment arguments and keeps the amount grouped
 * with thousands separators as the user types. getInstance puts the amount and description into
 * the arguments. onViewCreated finds the views, then initViews reads the arguments, sets the click
 * handlers and attaches the formatter. The pay button shows a toast, and the back button finishes
 * the host activity.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ir.zendalio.ati_school_student.R;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class ConfirmPaymentFragment extends Fragment {

    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_PAYMENT_DESCRIPTION = "payment_description";


    private EditText edtPaymentAmount, edtPaymentDescription;
    private Button btnPay;
    private ImageButton btnBack;

    /**
     * The "#,###" pattern groups digits in threes and shows no fraction part.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");

    /**
     * Null values stored here are replaced with "" when the view is set up.
     */
    public static ConfirmPaymentFragment getInstance(String paymentAmount, String paymentDescription) {
        ConfirmPaymentFragment paymentFragment = new ConfirmPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PAYMENT_AMOUNT, paymentAmount);
        bundle.putString(KEY_PAYMENT_DESCRIPTION, paymentDescription);
        paymentFragment.setArguments(bundle);
        return paymentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_pay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initViews uses the fields it sets.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        edtPaymentDescription = view.findViewById(R.id.fragment_confirm_pay_edtPaymentDescription);
        edtPaymentAmount = view.findViewById(R.id.fragment_confirm_pay_edtPayingAmount);
        btnPay = view.findViewById(R.id.fragment_confirm_pay_btnPay);
        btnBack = view.findViewById(R.id.fragment_confirm_pay_btnBack);
    }

    private void initViews() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            String amount = bundle.getString(KEY_PAYMENT_AMOUNT);
            String description = bundle.getString(KEY_PAYMENT_DESCRIPTION);

            if (amount == null) amount = "";
            if (description == null) description = "";

            // The text watcher is attached only after this call, so the prefilled amount is shown
            // as passed, without regrouping.
            edtPaymentAmount.setText(amount); // Prefill
            edtPaymentDescription.setText(description);
        }

        btnPay.setOnClickListener(v -> {
            goToPaymentPage();
        });

        btnBack.setOnClickListener(v -> {
            requireActivity().finish();
        });

        edtPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s == null) return;

                // The watcher is removed so that the setText below does not call afterTextChanged
                // again and recurse; it is added back at the end.
                edtPaymentAmount.removeTextChangedListener(this);

                String text = s.toString();
                edtPaymentAmount.setText(formatToDecimal(text));
                // setText resets the cursor, so it is moved to the end; an edit in the middle of
                // the number therefore leaves the cursor at the end.
                edtPaymentAmount.setSelection(edtPaymentAmount.length());

                edtPaymentAmount.addTextChangedListener(this);
            }
        });
    }

    /**
     * Strips every non-digit, then regroups: "12,3456" gives 123456 and then "123,456". Persian
     * digits count as digits. Null or empty input gives "".
     */
    private String formatToDecimal(String s) {
        if (TextUtils.isEmpty(s)) return "";

        String digits = s.replaceAll("[^\\p{Nd}]", "");
        if (digits.isEmpty()) return "";

        // digits holds only Unicode decimal digits here and is not empty; BigInteger accepts any
        // length, so long inputs do not overflow.
        BigInteger value = new BigInteger(digits);

        return mDecimalFormat.format(value);

    }

    private void goToPaymentPage() {
        // Shows a short fixed message and does nothing else; the entered amount and description
        // are not read.
        Toast.makeText(getContext(), "در حال حاضر درگاه پرداختی برای شما تعریف نشده است", Toast.LENGTH_SHORT).show();
    }

    private long getamount() {
        // remove all not digits character
        String out = edtPaymentAmount.getText().toString().replaceAll("[^\\d]", "");

        if (TextUtils.isEmpty(out)) {
            return 0;
        } else {
            return Long.parseLong(out) / 10;
        }
    }
}
