/*
 * Small working replacement for the smartcalendar library's copy of the Persian calendar
 * (not served by any registry): the same calendar as persiandatepicker.util.PersianCalendar,
 * which it hands on to.
 */
package ir.belmevik.smartcalendar.persiandatepicker.util;

public class PersianCalendar extends persiandatepicker.util.PersianCalendar {

    public PersianCalendar(long millis) {
        super(millis);
    }
}
