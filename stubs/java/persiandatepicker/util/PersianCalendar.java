/*
 * Small working replacement for persiandatepicker.util.PersianCalendar, a library no registry
 * serves: a GregorianCalendar that also reads and writes its date in the Jalali (Persian) solar
 * calendar. The Persian fields are worked out from the Gregorian date on every call, so the
 * inherited set/add calls (hour, minute, ...) stay in step with them.
 */
package persiandatepicker.util;

import java.util.GregorianCalendar;
import java.util.Locale;

public class PersianCalendar extends GregorianCalendar {

    /** Day number, counted from 1970-01-01, of 1 Farvardin 1400 (2021-03-21). */
    private static final long FARVARDIN_1ST_1400 = 18707;
    /** Day number of 1 Farvardin of year 1, so that day numbers and Jalali dates map both ways. */
    private static final long JALALI_EPOCH = FARVARDIN_1ST_1400 - daysBeforeYear(1400);

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    /** Persian year, e.g. 1402. */
    public int getPersianYear() {
        return toJalali(getEpochDay())[0];
    }

    /** Persian month, from 1 (Farvardin) to 12 (Esfand). */
    public int getPersianMonth() {
        return toJalali(getEpochDay())[1];
    }

    /** Day of the Persian month, from 1. */
    public int getPersianDay() {
        return toJalali(getEpochDay())[2];
    }

    public String getPersianMonthName() {
        return PersianCalendarConstants.persianMonthNames[getPersianMonth() - 1];
    }

    /** Day of the week counted from Saturday (0) to Friday (6). */
    public int get_Day_Of_Week() {
        // Calendar counts Sunday = 1 ... Saturday = 7, so Saturday becomes 0 and Friday 6.
        return get(DAY_OF_WEEK) % 7;
    }

    public String getPersianWeekDayName() {
        return PersianCalendarConstants.persianWeekDays[get_Day_Of_Week()];
    }

    public boolean isPersianLeapYear() {
        return isLeap(getPersianYear());
    }

    /** yyyy/MM/dd with Latin digits, e.g. 1402/07/05. */
    public String getPersianShortDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", getPersianYear(), getPersianMonth(), getPersianDay());
    }

    /** yyyy/MM/dd HH:mm:ss with Latin digits. */
    public String getPersianShortDateTime() {
        return String.format(Locale.US, "%s %02d:%02d:%02d", getPersianShortDate(),
                get(HOUR_OF_DAY), get(MINUTE), get(SECOND));
    }

    /** Week day, day, month name and year, then the time, e.g. "چهارشنبه 5 مهر 1402 ساعت 08:30:00". */
    public String getPersianLongDateAndTime() {
        return String.format(Locale.US, "%s %d %s %d ساعت %02d:%02d:%02d", getPersianWeekDayName(),
                getPersianDay(), getPersianMonthName(), getPersianYear(),
                get(HOUR_OF_DAY), get(MINUTE), get(SECOND));
    }

    /**
     * Moves to the given Persian date (month from 1) and keeps the time of day. A day past the
     * end of the month runs on into the next month.
     */
    public void setPersianDate(int year, int month, int day) {
        long epochDay = JALALI_EPOCH + daysBeforeYear(year) + daysBeforeMonth(month) + day - 1;
        // Civil date of the day number (proleptic Gregorian, days counted from 1970-01-01).
        long z = epochDay + 719468;
        long era = Math.floorDiv(z, 146097);
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long shiftedMonth = (5 * dayOfYear + 2) / 153;
        int gDay = (int) (dayOfYear - (153 * shiftedMonth + 2) / 5 + 1);
        int gMonth = (int) (shiftedMonth < 10 ? shiftedMonth + 3 : shiftedMonth - 9);
        int gYear = (int) (yearOfEra + era * 400 + (gMonth <= 2 ? 1 : 0));
        set(gYear, gMonth - 1, gDay);
    }

    /**
     * Adds to a Persian field: YEAR and MONTH move in Persian years and months (the day is kept,
     * or cut to the last day of a shorter month); any other field is added as Calendar.add does.
     */
    public void addPersianDate(int field, int amount) {
        if (field != YEAR && field != MONTH) {
            add(field, amount);
            return;
        }
        int[] date = toJalali(getEpochDay());
        int months = date[0] * 12 + date[1] - 1 + (field == YEAR ? amount * 12 : amount);
        int year = Math.floorDiv(months, 12);
        int month = Math.floorMod(months, 12) + 1;
        setPersianDate(year, month, Math.min(date[2], monthLength(year, month)));
    }

    private static boolean isLeap(long year) {
        return Math.floorMod(25 * year + 11, 33) < 8;
    }

    private static int monthLength(int year, int month) {
        if (month <= 6)
            return 31;
        if (month <= 11 || isLeap(year))
            return 30;
        return 29;
    }

    /** Days from 1 Farvardin of year 1 to 1 Farvardin of the given year (33-year leap rule). */
    private static long daysBeforeYear(long year) {
        return 365 * (year - 1) + Math.floorDiv(8 * year + 21, 33);
    }

    private static long daysBeforeMonth(int month) {
        return month <= 7 ? 31L * (month - 1) : 30L * (month - 1) + 6;
    }

    /** Day number, counted from 1970-01-01, of this calendar's date. */
    private long getEpochDay() {
        long year = get(YEAR);
        if (get(ERA) == BC)
            year = 1 - year;
        int month = get(MONTH) + 1;
        int day = get(DAY_OF_MONTH);
        // Days from civil (proleptic Gregorian), the year starting in March.
        year -= month <= 2 ? 1 : 0;
        long era = Math.floorDiv(year, 400);
        long yearOfEra = year - era * 400;
        long dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    /** {year, month (1-12), day} of the Jalali date of a day number. */
    private static int[] toJalali(long epochDay) {
        long days = epochDay - JALALI_EPOCH;
        long year = Math.floorDiv(33 * days, 12053) + 1;
        while (daysBeforeYear(year + 1) <= days)
            year++;
        while (daysBeforeYear(year) > days)
            year--;
        int dayOfYear = (int) (days - daysBeforeYear(year));
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        int day = (int) (dayOfYear - daysBeforeMonth(month)) + 1;
        return new int[]{(int) year, month, day};
    }
}
