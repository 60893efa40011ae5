/*
 * Shows a SmartCalendarView in a bottom-sheet dialog, opened at a given year, month and day, and
 * reports the chosen date to its caller. A getInstance overload packs the date, a request code and
 * the kind of caller into the fragment arguments. onCreate reads these back and looks up the
 * listener from the host activity or the target fragment. onViewCreated wires the buttons, sets
 * the calendar's initial date and cell adapter factory, and makes the sheet open at its full
 * height. onStart clears the backgrounds and narrows the dialog on tablets. OK reports the active
 * date with the request code and dismisses; Cancel only dismisses.
 */
package ir.zendalio.ati_school_student.customViews.datePiker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.smartcalendar.SmartCalendarView;

public class DatePikerBottomSheet extends BottomSheetDialogFragment {
    private int mSelectedDay;
    private int mSelectedMount;
    private int mSelectedYear;
    private SmartCalendarView mSmartCalendarView;
    private Button btnOk;
    private Button btnCancel;
    private OnDateSelectListener mOnDateSelectListener;
    private int mReqCode;
    private static final int USED_IN_ACTIVITY = 1;
    private static final int USED_IN_FRAGMENT = 2;

    /**
     * Throws IllegalArgumentException unless the activity implements the listener. The listener is
     * not stored here; onCreate looks it up again through getActivity() because the arguments mark
     * the USED_IN_ACTIVITY path.
     */
    public static DatePikerBottomSheet getInstance(FragmentActivity activity, int selectedYear, int selectedMount, int selectedDay, int requestCode) {
        if (!(activity instanceof OnDateSelectListener)) {
            throw new IllegalArgumentException("You must implement your activity from DatePikerBottomSheet.OnDateSelectListener");
        }
        DatePikerBottomSheet bottomSheetDatePiker = new DatePikerBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("mSelectedDay", selectedDay);
        bundle.putInt("mSelectedMount", selectedMount);
        bundle.putInt("mSelectedYear", selectedYear);
        bundle.putInt("USED_IN", USED_IN_ACTIVITY);
        bundle.putInt("mReqCode", requestCode);
        bottomSheetDatePiker.setArguments(bundle);

        return bottomSheetDatePiker;
    }

    /**
     * Same checks as the activity version, but registers the fragment as the target fragment,
     * which onCreate then casts to the listener.
     */
    public static DatePikerBottomSheet getInstance(Fragment fragment, int selectedYear, int selectedMount, int selectedDay, int requestCode) {
        if (!(fragment instanceof OnDateSelectListener)) {
            throw new IllegalArgumentException("You must implement your fragment from DatePikerBottomSheet.OnDateSelectListener");
        }
        DatePikerBottomSheet bottomSheetDatePiker = new DatePikerBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("mSelectedDay", selectedDay);
        bundle.putInt("mSelectedMount", selectedMount);
        bundle.putInt("mSelectedYear", selectedYear);
        bundle.putInt("USED_IN", USED_IN_FRAGMENT);
        bundle.putInt("mReqCode", requestCode);
        bottomSheetDatePiker.setTargetFragment(fragment, 2023);
        bottomSheetDatePiker.setArguments(bundle);

        return bottomSheetDatePiker;
    }

    /**
     * Shows the sheet only when the manager holds no fragment under this tag, so repeated calls do
     * not stack dialogs.
     */
    public void showDialog(FragmentManager fm, String tag) {
        if (fm.findFragmentByTag(tag) == null) {
            show(fm, tag);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for any missing key.
            mSelectedDay = args.getInt("mSelectedDay");
            mSelectedMount = args.getInt("mSelectedMount");
            mSelectedYear = args.getInt("mSelectedYear");
            mReqCode = args.getInt("mReqCode");
            int usedIn = args.getInt("USED_IN");
            // If the host does not implement the listener, mOnDateSelectListener stays null and
            // the OK button does nothing.
            if (usedIn == USED_IN_ACTIVITY) {
                if (getActivity() instanceof OnDateSelectListener) {
                    mOnDateSelectListener = (OnDateSelectListener) getActivity();
                }
            } else if (usedIn == USED_IN_FRAGMENT) {
                if (getTargetFragment() instanceof OnDateSelectListener) {
                    mOnDateSelectListener = (OnDateSelectListener) getTargetFragment();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.date_piker_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();

        mSmartCalendarView.setInitialDate(mSelectedYear, mSelectedMount, mSelectedDay);
        // The factory carries the initial day into each cell adapter that the calendar creates.
        mSmartCalendarView.setAdapter(new DatePikerFactory(mSelectedDay), this);
        // Once the dialog is shown, the sheet's height is known. Setting the peek height to that
        // height opens the whole sheet instead of a collapsed part. The requestLayout call on the
        // coordinator's parent applies the new peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();
            }
        });


    }

    private void initViews() {
        btnOk.setOnClickListener(v -> {
            // Reports the calendar's active year, month and day, which can differ from the initial
            // date after the user has browsed. Without a listener the sheet stays open.
            if (mOnDateSelectListener != null) {
                mOnDateSelectListener.onDateSelect(mReqCode, mSmartCalendarView.getActiveYear(), mSmartCalendarView.getActiveMount(), mSmartCalendarView.getActiveDay());
                dismiss();
            }
        });
        btnCancel.setOnClickListener(v -> dismiss());
    }

    private void findViews(View v) {
        mSmartCalendarView = v.findViewById(R.id.date_picker_bottomSheet_calendarView);
        btnCancel = v.findViewById(R.id.date_picker_bottomSheet_btnCancel);
        btnOk = v.findViewById(R.id.date_picker_bottomSheet_btnOk);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Both the window background and the sheet container background are cleared, so
                // only the inflated layout's own background shows.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                if (isTablet) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    //set width to 65% of screen width
                    double multiplier = 0.65;
                    // The compound assignment truncates the double result back to int: 1080 px
                    // gives 702, and 1001 px gives 650.
                    width *= multiplier;

                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = width;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    /**
     * requestCode echoes the value given to getInstance, so one host can tell several pickers
     * apart.
     */
    public interface OnDateSelectListener {
        void onDateSelect(int requestCode, int year, int mount, int day);
    }

}
