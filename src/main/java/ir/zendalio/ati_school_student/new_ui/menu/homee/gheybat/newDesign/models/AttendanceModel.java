package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models;

import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;

/**
 * An attendance row. Its score is the stored value: -3 late, -4 unexcused absence, -5 excused
 * absence.
 */
public class AttendanceModel extends DisciplineModel {

    public AttendanceModel(String attendanceId, String commentResult, String date, String comment, String value, String nameZang) {
        super(attendanceId, commentResult, date, comment, value, nameZang);
    }

    public String getScore() {
        return mValue;
    }
}
