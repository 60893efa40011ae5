/*
 * Small working replacement for saman.zamani.persiandate.PersianDate, a library no registry
 * serves: a Persian (Jalali) date and time of day that gives its instant in milliseconds. The
 * conversion is handed on to persiandatepicker.util.PersianCalendar.
 */
package saman.zamani.persiandate;

import java.util.Calendar;

import persiandatepicker.util.PersianCalendar;

public class PersianDate {

    private int mShYear;
    private int mShMonth;
    private int mShDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    /** Starts at the current date and time. */
    public PersianDate() {
        PersianCalendar now = new PersianCalendar();
        mShYear = now.getPersianYear();
        mShMonth = now.getPersianMonth();
        mShDay = now.getPersianDay();
        mHour = now.get(Calendar.HOUR_OF_DAY);
        mMinute = now.get(Calendar.MINUTE);
        mSecond = now.get(Calendar.SECOND);
    }

    public void setShYear(int year) {
        mShYear = year;
    }

    /** Month from 1 (Farvardin) to 12 (Esfand). */
    public void setShMonth(int month) {
        mShMonth = month;
    }

    public void setShDay(int day) {
        mShDay = day;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public void setSecond(int second) {
        mSecond = second;
    }

    /** The instant of this date and time in the device's time zone, in milliseconds. */
    public long getTime() {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(mShYear, mShMonth, mShDay);
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, mSecond);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
