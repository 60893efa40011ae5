/*
 * Small working replacement for persiandatepicker.util.PersianCalendarConstants, a library no
 * registry serves: the Persian month and week day names.
 */
package persiandatepicker.util;

public class PersianCalendarConstants {

    /** Farvardin (month 1) at index 0 to Esfand (month 12) at index 11. */
    public static final String[] persianMonthNames = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    /** Saturday at index 0 to Friday at index 6, as PersianCalendar.get_Day_Of_Week counts. */
    public static final String[] persianWeekDays = {
            "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"
    };
}
