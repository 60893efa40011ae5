/*
 * A dialog fragment that inflates the calendar dialog layout and then, in onViewCreated, looks up
 * the SmartCalendarView and creates an AttendanceCalendarAdapter. It keeps both in fields, so they
 * exist only after the view has been created.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.adapters.AttendanceCalendarAdapter;
import ir.belmevik.smartcalendar.SmartCalendarView;

public class CalendarDialog extends AppCompatDialogFragment {
    private SmartCalendarView mSmartCalendarView;
    private AttendanceCalendarAdapter mCalendarAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself,
        // and passing true would add it twice.
        return inflater.inflate(R.layout.dialog_calendar_layout , container , false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSmartCalendarView = view.findViewById(R.id.my_calendar);
        mCalendarAdapter = new AttendanceCalendarAdapter();

    }
}
