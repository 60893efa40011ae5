/*
 * A calendar event model that carries a DisciplineModel. LEVEL_HAS_DISCIPLINE is 3, not 1, which
 * is the same value as AttendanceEventModel.LEVEL_DELAYED.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models;

import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;
import ir.belmevik.smartcalendar.SmartCalendarEventModel;

public class DisciplineEventModel extends SmartCalendarEventModel {
    public static final int LEVEL_DEFAULT = 0;
    public static final int LEVEL_HAS_DISCIPLINE = 3;

    DisciplineModel mDisciplineModel;

    public DisciplineModel getDisciplineModel() {
        return mDisciplineModel;
    }

    public void setDisciplineModel(DisciplineModel disciplineModel) {
        mDisciplineModel = disciplineModel;
    }
}
