package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.InterfaceProject.HasAttachment;

/**
 * The student's answer to a homework question, as the server sends it under "answer" (inside each
 * info_question entry of get_question_taklif, and as data.answer of insert_pasokh_taklif). Its
 * files come under "list_archive" through HasAttachment. An empty answer id means the question has
 * not been answered yet.
 */
public class Answer extends HasAttachment implements AnswerableModel {
    public static final String KEY_ANSWER_ID = "answer__id";
    public static final String KEY_ANSWER_TEXT = "text";
    public static final String KEY_ANSWER_DATE = "datetime";
    public static final String KEY_SCORE = "nomreh";

    @Expose
    @SerializedName(KEY_ANSWER_ID)
    private String mAnswerID;
    @Expose
    @SerializedName(KEY_ANSWER_TEXT)
    private String mAnswerText;
    @Expose
    @SerializedName(KEY_ANSWER_DATE)
    private String mAnswerDate;
    @Expose
    @SerializedName(KEY_SCORE)
    private String mScore;

    public String getAnswerID() {
        return mAnswerID;
    }

    public void setAnswerID(String answerID) {
        mAnswerID = answerID;
    }

    public String getAnswerText() {
        return mAnswerText;
    }

    public String getAnswerDate() {
        return mAnswerDate;
    }

    public String getScore() {
        return mScore;
    }
}
