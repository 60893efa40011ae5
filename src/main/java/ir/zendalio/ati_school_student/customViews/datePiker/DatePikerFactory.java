/*
 * Factory that SmartCalendarView calls to create cell adapters, each holding the day given to this
 * factory's constructor.
 */
package ir.zendalio.ati_school_student.customViews.datePiker;

import android.content.Context;

import ir.belmevik.smartcalendar.SmartCalendarCellAdapterFactory;

public class DatePikerFactory implements SmartCalendarCellAdapterFactory {
    private int day;


    public DatePikerFactory(int day) {
        this.day = day;
    }

    @Override
    public DatePickerCalendarAdapter getInstance(Context context) {
        return new DatePickerCalendarAdapter(day);
    }
}
