package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models;

/**
 * One bell (period) column of the weekly program, a row of ati_zang (zang__id and name).
 */
public class WeeklyProgramZangModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
