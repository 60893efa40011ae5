/*
 * Holds the display state of one grid day as plain fields that the fragment sets and the adapter
 * reads. The only derived value is isHoliday, which comes from the day of week. Flags such as
 * selected and hasEvent are stored exactly as given, so whoever changes a cell's selection or
 * events must update its flags as well.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One day cell of the event calendar grid, built by SmartCalendarFragment and shown by
 * SmartCalendarRecyclerViewAdapter. The day of week counts from Saturday (0) to Friday (6), as
 * PersianCalendar.get_Day_Of_Week gives it; Friday is the weekly holiday.
 */
public class SmartCalendarCellModel {

    /**
     * Friday's position in the Saturday-based week that setDayOfWeek receives.
     */
    private static final int FRIDAY = 6;

    private int persianDay;
    private int englishDay;
    private int dayOfWeek;
    private String dayOfWeekName;
    private int currentMount;
    private int currentYear;
    private String currentMountName;
    private boolean currentDay;
    private boolean inactivate;
    private boolean selected;
    /**
     * Stored apart from eventModels and never derived from it, so the two agree only if the caller
     * keeps them in step.
     */
    private boolean hasEvent;
    /**
     * Starts empty, so getEventModels is non-null by default. The getter returns this same list,
     * so adding to it changes the cell.
     */
    private List<EventModel> eventModels = new ArrayList<>();

    public int getPersianDay() {
        return persianDay;
    }

    public void setPersianDay(int persianDay) {
        this.persianDay = persianDay;
    }

    public int getEnglishDay() {
        return englishDay;
    }

    public void setEnglishDay(int englishDay) {
        this.englishDay = englishDay;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDayOfWeekName() {
        return dayOfWeekName;
    }

    public void setDayOfWeekName(String dayOfWeekName) {
        this.dayOfWeekName = dayOfWeekName;
    }

    public int getCurrentMount() {
        return currentMount;
    }

    public void setCurrentMount(int currentMount) {
        this.currentMount = currentMount;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public String getCurrentMountName() {
        return currentMountName;
    }

    public void setCurrentMountName(String currentMountName) {
        this.currentMountName = currentMountName;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public boolean isInactivate() {
        return inactivate;
    }

    public void setInactivate(boolean inactivate) {
        this.inactivate = inactivate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    /**
     * dayOfWeek defaults to 0, which is Saturday, so a cell whose day was never set is not a
     * holiday.
     */
    public boolean isHoliday() {
        return dayOfWeek == FRIDAY;
    }

    public List<EventModel> getEventModels() {
        return eventModels;
    }

    public void setEventModels(List<EventModel> eventModels) {
        this.eventModels = eventModels;
    }
}
