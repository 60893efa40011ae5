/*
 * Small working replacement for persiandatepicker.util.PersianDateParser, a library no registry
 * serves: reads a Persian date written year/month/day (e.g. 1402/07/05, Latin or Persian digits).
 */
package persiandatepicker.util;

public class PersianDateParser {

    private final String mDate;

    public PersianDateParser(String date) {
        mDate = date;
    }

    /**
     * The parsed date at the current time of day. Text that is not three numbers separated by
     * '/' throws (NullPointerException, NumberFormatException or IllegalArgumentException).
     */
    public PersianCalendar getPersianDate() {
        String[] parts = mDate.trim().split("/");
        if (parts.length != 3)
            throw new IllegalArgumentException("Not a year/month/day date: " + mDate);
        PersianCalendar calendar = new PersianCalendar();
        // Integer.parseInt reads any Unicode decimal digits, Persian ones included.
        calendar.setPersianDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
        return calendar;
    }
}
