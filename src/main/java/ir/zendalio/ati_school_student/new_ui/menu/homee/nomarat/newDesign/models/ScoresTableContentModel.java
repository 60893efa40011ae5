/*
 * Holds one table cell's value together with the id of the score it belongs to, both as strings
 * set in the constructor and changeable through setters.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models;

public class ScoresTableContentModel {

    private String scoreId;
    private String value;


    public ScoresTableContentModel(String scoreId, String value) {
        this.scoreId = scoreId;
        this.value = value;
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
