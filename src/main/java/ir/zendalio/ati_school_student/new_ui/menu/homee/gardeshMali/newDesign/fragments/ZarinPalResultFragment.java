/*
 * Shows the outcome of a payment: a success or failure message and icon, the amount and reference
 * id passed as arguments, and today's date in the Persian calendar. getInstance stores the three
 * values in the arguments. onViewCreated finds the views, then initViews reads the arguments,
 * applies the success or failure styling, fills the texts and makes the back button finish the
 * host activity.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ir.zendalio.ati_school_student.R;

import persiandatepicker.util.PersianCalendar;

public class ZarinPalResultFragment extends Fragment {

    private static final String KEY_REF_ID = "ref_id";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_IS_SUCCESS = "is_success";

    private ImageButton btnBack ;
    private TextView txtTrackingNumber;
    private TextView txtAmount ;
    private TextView txtDate ;
    private TextView txtSuccessMessage ;
    private ImageView imgDone ;

    public static ZarinPalResultFragment getInstance(String refId, boolean isSuccess, String amount) {
        ZarinPalResultFragment fragment = new ZarinPalResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REF_ID, refId);
        bundle.putString(KEY_AMOUNT, amount);
        // When this key is missing, getBoolean returns false, so the failure styling is shown.
        bundle.putBoolean(KEY_IS_SUCCESS, isSuccess);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zarin_payment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void initViews() {
        Bundle bundle = getArguments();

        // Without arguments the method returns early, so the texts stay as laid out and the back
        // button gets no listener.
        if (bundle == null) return;

        boolean isSuccess = bundle.getBoolean(KEY_IS_SUCCESS);
        String refId = bundle.getString(KEY_REF_ID);
        String amount = bundle.getString(KEY_AMOUNT);

        // The styling is chosen before the texts are filled; both branches set the message color,
        // the message text and the icon.
        if (isSuccess) {
            initViewsIsSuccess();
        } else {
            initViewsIsFailed();
        }

        // The date is taken when the view is created, not from the payment, so recreating the view
        // shows the current day.
        txtDate.setText(new PersianCalendar().getPersianShortDate());
        // The amount is shown exactly as passed, without formatting; a null amount shows as empty
        // text.
        txtAmount.setText(amount);
        txtTrackingNumber.setText(refId);

        btnBack.setOnClickListener( v -> {
            requireActivity().finish();
        });
    }

    private void initViewsIsFailed() {

        // ContextCompat.getColor needs a context, so when the fragment is detached the styling is
        // skipped; the texts are still filled afterwards.
        if (getContext() == null) return;

        txtSuccessMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.colorMaterialRedDark));
        txtSuccessMessage.setText(R.string.payment_failed_message);
        imgDone.setImageResource(R.drawable.ic_failed_out_line);
    }

    private void initViewsIsSuccess() {

        if (getContext() == null) return;

        txtSuccessMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
        txtSuccessMessage.setText(R.string.payment_success_message);
        imgDone.setImageResource(R.drawable.ic_done_out_line);
    }

    /**
     * Must run before initViews, which writes to every field set here.
     */
    private void findViews(View view) {
        txtAmount = view.findViewById(R.id.fragment_zarinpal_resul_txtAmount);
        txtDate = view.findViewById(R.id.fragment_zarinpal_result_txtDate);
        txtSuccessMessage = view.findViewById(R.id.fragment_zarinpal_resul_txtSuccessMessage);
        txtTrackingNumber = view.findViewById(R.id.fragment_zarinpal_resul_txtTrackingNumber);
        imgDone = view.findViewById(R.id.fragment_zarinpal_resul_imgDone);
        btnBack = view.findViewById(R.id.fragment_zarinpal_resul_btnBack);
    }
}
