/*
 * Pairs a lesson name with a weekly program id read from the "weeklyprogram__id" JSON key, while
 * name maps by its field name. Equality requires both fields to match, with null matching only
 * null.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import com.google.gson.annotations.SerializedName;

public class LessonModel {
    @SerializedName("weeklyprogram__id")
    private String WeeklyProgramId;
    private String name;

    public LessonModel(String name, String weeklyProgramId) {
        WeeklyProgramId = weeklyProgramId;
        this.name = name;
    }

    public LessonModel() {
    }

    public String getWeeklyProgramId() {
        return WeeklyProgramId;
    }

    public void setWeeklyProgramId(String weeklyProgramId) {
        WeeklyProgramId = weeklyProgramId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LessonModel that = (LessonModel) o;

        if (WeeklyProgramId != null ? !WeeklyProgramId.equals(that.WeeklyProgramId) : that.WeeklyProgramId != null)
            return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // The hash combines both fields as 31 times the id's hash plus the name's hash, using 0
        // for null; when both are null, the result is 0.
        int result = WeeklyProgramId != null ? WeeklyProgramId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
