/*
 * Plain holder pairing a score id with its date, for a table sidebar row; both values are set in
 * the constructor and can be replaced through setters.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models;

public class ScoreTableSidebarModel {

    private String scoreId;
    private String date;

    public ScoreTableSidebarModel(String scoreId, String date) {
        this.scoreId = scoreId;
        this.date = date;
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
