/*
 * Small working replacement of the maker's smartcalendar helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartcalendar;

/**
 * An event shown on a SmartCalendarView. The start date is a Persian date "year/month/day", such
 * as "1402/07/05"; the calendar lists the event on that day's cell.
 */
public class SmartCalendarEventModel {
    private String mStartDate;

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }
}
