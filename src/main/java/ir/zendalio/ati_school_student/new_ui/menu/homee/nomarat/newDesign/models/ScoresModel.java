/*
 * Adds one score's id, lesson, explanation and value to the shared date and exam-type data.
 * Setting the value also records whether it reads as a number, and equality depends on the id
 * alone.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models;

public class ScoresModel extends BaseScoreModel {
    


    public static final int SCORE_TYPE_NORMAL = 1;
    public static final int SCORE_TYPE_DESCRIPTIVE = 2;


    private String id;
    // id of the score, used for equality

    private String lessonName;
    private String explanation;
    private String score;
    private int mScoreType;

    /**
     * setScore and setDate run their parsing here, so a date that is not in year/month/day form
     * makes construction throw. The exam type and its name are not set here.
     */
    public ScoresModel(String id, String score, String examTypeId, String date, String lessonName, String explanation) {

        this.id = id;
        this.setScore(score);
        this.setExamTypeId(examTypeId);
        this.lessonName = lessonName;
        this.explanation = explanation;
        this.setDate(date);
    }

    public ScoresModel() {
    }

    public String getScore() {
        return score;
    }

    /**
     * Any text Float.parseFloat accepts, such as "18.5", counts as normal. Text it rejects with
     * NumberFormatException, such as "good", counts as descriptive.
     */
    public void setScore(String score) {
        this.score = score;
        try {
            Float.parseFloat(score);
            mScoreType = SCORE_TYPE_NORMAL;
        } catch (NumberFormatException e) {
            mScoreType = SCORE_TYPE_DESCRIPTIVE;
        }
    }



    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Two scores are equal when they are of the same class and their ids are equal or both null;
     * score, date and lesson are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScoresModel that = (ScoresModel) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public int getScoreType() {
        return mScoreType;
    }
}
