package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models;

/**
 * One day row of the weekly program (dayofweek__id and dayname of ati_darsdays_student).
 */
public class WeeklyProgramDayModel {

    private String id;
    private String dayOfWeekName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDayOfWeekName() {
        return dayOfWeekName;
    }

    public void setDayOfWeekName(String dayOfWeekName) {
        this.dayOfWeekName = dayOfWeekName;
    }
}
