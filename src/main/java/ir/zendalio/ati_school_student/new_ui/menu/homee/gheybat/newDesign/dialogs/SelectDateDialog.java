/*
 * A full-width dialog with no title for picking a year and a month with two NumberPickers.
 * getInstance stores the starting year and month in the arguments bundle, and onCreate reads them
 * back. onCreate also takes the host activity as the OnDateSelectListener, so the host must
 * implement that interface or the cast throws ClassCastException. onViewCreated looks up the views
 * before configuring them. Pressing the button reports the picked year and month to the listener
 * and dismisses the dialog.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import ir.zendalio.ati_school_student.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link SelectDateDialog#getInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectDateDialog extends AppCompatDialogFragment {
    private NumberPicker npkMountPicker;
    private NumberPicker npkYearPicker;
    private Button btnOk;
    private int mCurrentYear;
    private int mCurrentMount;
    private OnDateSelectListener mOnDateSelectListener;



    /**
     * The values travel in a Bundle so that they survive the framework re-creating the fragment,
     * and the keys must match the ones read in onCreate.
     */
    public static SelectDateDialog getInstance(int year , int mount) {
        SelectDateDialog selectDateDialog = new SelectDateDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("mCurrentYear" , year);
        bundle.putInt("mCurrentMount" , mount);
        selectDateDialog.setArguments(bundle);
        return  selectDateDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog100PercentWidth);
        Bundle arguments = getArguments();
        // Without arguments both fields stay 0, so the year picker would span -3 to 3 and the
        // month would clamp to 1.
        if (arguments != null) {
            mCurrentYear = arguments.getInt("mCurrentYear");
            mCurrentMount = arguments.getInt("mCurrentMount");
        }
        if (getActivity() != null) {
            mOnDateSelectListener = (OnDateSelectListener) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_mount_date_picker_dialog , container , false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();

    }

    private void initViews() {
        btnOk.setOnClickListener(view -> {
            if (mOnDateSelectListener != null) {
                mOnDateSelectListener.onDateSelected(npkYearPicker.getValue() , npkMountPicker.getValue());
            }
            dismiss();
        });
        // The year range is the start year plus or minus three: for example, 1402 gives 1399 to
        // 1405.
        npkYearPicker.setMaxValue(mCurrentYear + 3);
        npkYearPicker.setMinValue(mCurrentYear - 3);


        npkMountPicker.setMinValue(1);
        npkMountPicker.setMaxValue(12);


        // The values are set after the ranges so that they fall inside the bounds the pickers
        // enforce.
        npkYearPicker.setValue(mCurrentYear);
        npkMountPicker.setValue(mCurrentMount);



    }

    private void findViews(View view) {
        npkMountPicker = view.findViewById(R.id.select_date_dialog_npkMount);
        npkYearPicker = view.findViewById(R.id.select_date_dialog_npkYear);
        btnOk = view.findViewById(R.id.select_date_dialog_btn_close);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its background drawable is replaced here rather
        // than in onCreateView.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_help_bg);
            }
        }
    }


    /**
     * The host activity implements this interface and receives the picked values in the same order
     * as the year and month pickers.
     */
    public interface OnDateSelectListener {
        void onDateSelected(int year, int mount);
    }
}
