/*
 * Holds one answer to be sent: question id, answer id, answer text and attachment list. The KEY_
 * constants are fixed request key strings. getAttachmentToJson turns the attachment list into JSON
 * text with Gson.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import com.google.gson.Gson;

import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.util.List;

public class AnswerModelForSend {
    private String questionId,answerId,answer;
    private List<AttachmentModel> mAttachmentModels;
    public static final String KEY_ATTACHMENTS="list_archive";
    public static final String KEY_QUESTION_ID="mh__id";
    public static final String KEY_ANSWER_TEXT="text";
    public static final String KEY_ANSWER_ID="response__id";

    public static final String KEY_STATUS="insert_pasokh_taklif";

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public List<AttachmentModel> getAttachmentModels() {
        return mAttachmentModels;
    }

    public void setAttachmentModels(List<AttachmentModel> mAttachmentModels) {
        this.mAttachmentModels = mAttachmentModels;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }


    public String getAttachmentToJson()
    {
        // A new Gson per call serializes the list as a JSON array, so an empty list gives "[]" and
        // a null list gives the text "null".
        return new Gson().toJson(mAttachmentModels);
    }
}
