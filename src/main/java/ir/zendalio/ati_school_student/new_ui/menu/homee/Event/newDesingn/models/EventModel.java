/*
 * Carries one event's texts between the calendar screens as a plain mutable bean: setters store a
 * value and getters return that same reference, with nothing parsed. Because it is Serializable
 * and every field is a String, the whole object can travel in an Intent. The receiving screen gets
 * its own deserialized copy, so edits made there do not reach the sender's object.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models;

import java.io.Serializable;

/**
 * One calendar event, filled from a row of ati_event. Dates are Jalali "yyyy/MM/dd" texts
 * (start_datefa, end_datefa, reminder_date) and times are "HH:mm". It travels in an Intent as the
 * Serializable extra "event_model".
 */
public class EventModel implements Serializable {

    private String id;
    private String title;
    /**
     * Every field stays null until its setter runs, and no setter checks or converts its text, so
     * a malformed date or time reaches the reading screen unchanged.
     */
    private String description;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String reminderDate;
    private String reminderTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }
}
