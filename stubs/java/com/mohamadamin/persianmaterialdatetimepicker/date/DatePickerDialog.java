/*
 * Small working replacement for the Persian material date picker
 * (com.mohamadamin.persianmaterialdatetimepicker), which no registry serves: a dialog to choose a
 * Persian (Jalali) date with day, month and year wheels. The month is zero-based, as given to
 * newInstance and as handed to the listener.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianCalendarConstants;

public class DatePickerDialog extends DialogFragment {

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    /**
     * The year wheel is fixed to this range; the library's dialog lets setYearRange change it.
     */
    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1500;

    private OnDateSetListener mListener;
    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle date = savedInstanceState != null ? savedInstanceState : getArguments();
        Context context = getActivity();
        mYearPicker = newPicker(context, MIN_YEAR, MAX_YEAR, date.getInt(KEY_YEAR));
        mMonthPicker = newPicker(context, 1, 12, date.getInt(KEY_MONTH) + 1);
        mMonthPicker.setDisplayedValues(PersianCalendarConstants.persianMonthNames);
        mDayPicker = newPicker(context, 1, 31, date.getInt(KEY_DAY));
        NumberPicker.OnValueChangeListener onMonthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYearPicker.setOnValueChangedListener(onMonthChange);
        mMonthPicker.setOnValueChangedListener(onMonthChange);
        updateDayRange();

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(mDayPicker);
        pickers.addView(mMonthPicker);
        pickers.addView(mYearPicker);

        return new AlertDialog.Builder(context)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null)
                            mListener.onDateSet(DatePickerDialog.this, mYearPicker.getValue(),
                                    mMonthPicker.getValue() - 1, mDayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, mYearPicker.getValue());
        outState.putInt(KEY_MONTH, mMonthPicker.getValue() - 1);
        outState.putInt(KEY_DAY, mDayPicker.getValue());
    }

    private static NumberPicker newPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /** Months 1-6 have 31 days, 7-11 have 30, Esfand 30 in a leap year and 29 otherwise. */
    private void updateDayRange() {
        int month = mMonthPicker.getValue();
        int days = month <= 6 ? 31 : 30;
        if (month == 12) {
            PersianCalendar yearStart = new PersianCalendar();
            yearStart.setPersianDate(mYearPicker.getValue(), 1, 1);
            days = yearStart.isPersianLeapYear() ? 30 : 29;
        }
        mDayPicker.setMaxValue(days);
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
