/*
 * Hosts a smart calendar view and a handler that builds two Persian-calendar dates and logs their
 * range, formatted by Android's DateUtils.
 */
package ir.zendalio.ati_school_student.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.smartcalendar.SmartCalendarView;

import persiandatepicker.util.PersianCalendar;

public class TestActivity extends AppCompatActivity {
    ViewPager2 mViewPager2;
    private SmartCalendarView mSmartCalendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mSmartCalendarView = findViewById(R.id.activity_attendance_calendarView);

    }


    /**
     * The public void (View) signature matches what Android requires for an onClick handler bound
     * in XML.
     */
    public void test(View v) {
        PersianCalendar date1 = new PersianCalendar();
        date1.setPersianDate(1399, 2, 1);
        PersianCalendar date2 = new PersianCalendar();
        date2.setPersianDate(1399, 5, 1);
        // These flags make formatDateRange print both ends as numeric dates that include the year.
        int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        String diff = DateUtils.formatDateRange(
                this, date1.getTimeInMillis(), date2.getTimeInMillis(), flags);
        // The result goes only to the verbose log under the tag "TTT". Nothing is shown on screen.
        Log.v("TTT", "diff is = " + diff);

    }
}
