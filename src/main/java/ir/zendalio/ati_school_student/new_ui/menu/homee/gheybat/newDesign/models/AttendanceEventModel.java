/*
 * A calendar event model that adds an attached AttendanceModel to SmartCalendarEventModel. The
 * four LEVEL constants name the values 0 to 3, but nothing here reads or applies them.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models;

import ir.belmevik.smartcalendar.SmartCalendarEventModel;

public class AttendanceEventModel  extends SmartCalendarEventModel {
    public static final int LEVEL_DEFAULT = 0;
    public static final int LEVEL_NOT_ACCEPTABLE = 1;
    public static final int LEVEL_ACCEPTABLE = 2;
    public static final int LEVEL_DELAYED = 3;

    AttendanceModel mAttendanceModel;

    public AttendanceModel getAttendanceModel() {
        return mAttendanceModel;
    }

    public void setAttendanceModel(AttendanceModel attendanceModel) {
        mAttendanceModel = attendanceModel;
    }
}
