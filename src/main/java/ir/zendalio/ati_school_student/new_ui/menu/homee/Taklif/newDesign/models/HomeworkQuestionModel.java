/*
 * Models one homework question with its answer, teacher, lesson and homework title, mapped from
 * JSON by Gson through the annotated keys, and carries attachments inherited from HasAttachment.
 * Two instances are equal when their question ids are equal, and hashCode uses the same id, so
 * collections treat a question by its id alone. mExpanded is view state and has no JSON key.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.InterfaceProject.HasAttachment;

import java.util.Objects;

public class HomeworkQuestionModel extends HasAttachment implements AnswerableModel {
    public static final String KEY_QUESTION_ID = "question__id";
    public static final String KEY_HOMEWORK_ID = "taklif__id";
    public static final String KEY_HOMEWORK_TITLE = "taklif_name";
    public static final String KEY_TEACHER_ID = "teacher__id";
    public static final String KEY_QUESTION_TEXT = "question_text";
    public static final String KEY_LESSON_NAME = "dars_name";
    public static final String KEY_ANSWER = "answer";
    private boolean mExpanded;

    @Expose
    @SerializedName(KEY_ANSWER)
    private Answer mAnswer;
    @Expose
    @SerializedName(KEY_TEACHER_ID)
    private String mTeacherId;
    @Expose
    @SerializedName(KEY_QUESTION_TEXT)
    private String mQuestionText;
    @Expose
    @SerializedName(KEY_QUESTION_ID)
    private String mQuestionID;
    @Expose
    @SerializedName(KEY_LESSON_NAME)
    private String mLessonName;
    @SerializedName(KEY_HOMEWORK_TITLE)
    private String mHomeworkTitle;

    @Expose
    @SerializedName(KEY_HOMEWORK_ID)
    private String mHomeworkID;
    /**
     * Has no annotation, so Gson maps it by the field name mSequence.
     */
    private String mSequence;

    public String getQuestionText() {
        return mQuestionText;
    }

    public void setQuestionText(String mQuestionText) {
        this.mQuestionText = mQuestionText;
    }

    public String getQuestionID() {
        return mQuestionID;
    }

    public void setQuestionID(String mQuestionID) {
        this.mQuestionID = mQuestionID;
    }

    public String getLessonName() {
        return mLessonName;
    }

    public void setLessonName(String mLessonName) {
        this.mLessonName = mLessonName;
    }

    public String getSequence() {
        return mSequence;
    }

    public void setSequence(String mSequence) {
        this.mSequence = mSequence;
    }


    public Answer getAnswer() {
        return mAnswer;
    }

    public void setAnswer(Answer mAnswer) {
        this.mAnswer = mAnswer;
    }

    public String getHomeworkID() {
        return mHomeworkID;
    }

    public void setHomeworkID(String mHomeworkID) {
        this.mHomeworkID = mHomeworkID;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeworkQuestionModel that = (HomeworkQuestionModel) o;
        // Objects.equals treats two null ids as equal, which matches hashCode returning 0 for a
        // null id.
        return Objects.equals(mQuestionID, that.mQuestionID);
    }

    @Override
    public int hashCode() {
        return mQuestionID != null ? mQuestionID.hashCode() : 0;
    }

    public String getTeacherId() {
        return mTeacherId;
    }

    /**
     * Unlike the other setters, this one returns the instance so that calls can be chained.
     */
    public HomeworkQuestionModel setTeacherId(String mTeacherId) {
        this.mTeacherId = mTeacherId;
        return this;
    }

    public String getHomeworkTitle() {
        return mHomeworkTitle;
    }

    public void setHomeworkTitle(String mHomeworkTitle) {
        this.mHomeworkTitle = mHomeworkTitle;
    }
}
