/*
 * Small working replacement of the maker's smartcalendar helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartcalendar;

import java.util.List;

/**
 * One day cell of a SmartCalendarView month grid. Cells of the neighbouring months that fill the
 * first and last weeks are inactive. Friday, the weekly holiday, is a holiday.
 */
public class SmartCalendarCellModel {
    private final int mPersianYear;
    private final int mPersianMonth;
    private final int mPersianDay;
    private final boolean mCurrentDay;
    private final boolean mHoliday;
    private final boolean mInactivate;
    private final List<SmartCalendarEventModel> mEventModels;
    private boolean mSelected;

    SmartCalendarCellModel(int persianYear, int persianMonth, int persianDay, boolean currentDay,
                           boolean holiday, boolean inactivate, List<SmartCalendarEventModel> eventModels) {
        mPersianYear = persianYear;
        mPersianMonth = persianMonth;
        mPersianDay = persianDay;
        mCurrentDay = currentDay;
        mHoliday = holiday;
        mInactivate = inactivate;
        mEventModels = eventModels;
    }

    int getPersianYear() {
        return mPersianYear;
    }

    int getPersianMonth() {
        return mPersianMonth;
    }

    public int getPersianDay() {
        return mPersianDay;
    }

    public boolean isCurrentDay() {
        return mCurrentDay;
    }

    public boolean isHoliday() {
        return mHoliday;
    }

    public boolean isInactivate() {
        return mInactivate;
    }

    public boolean isSelected() {
        return mSelected;
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * The events whose start date is this day, in the order they were given to the calendar.
     */
    public List<SmartCalendarEventModel> getEventModels() {
        return mEventModels;
    }
}
