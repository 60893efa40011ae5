/*
 * Mutable holder for one question's id and text, an answer's id and text, and lists of attached
 * files, voices and attachments, all kept in public fields.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.util.List;

public class QuestionViewModelHelper {
    public List<AttachedFileModel> mAttachedFileModels;
    public List<AttachedVoiceModel> mAttachedVoiceModels;
    public List<AttachmentModel> mAttachmentModels;
    public String mQuestionId;
    public String mAnswerId;
    public String mAnswerText;
    public String mQuestionText;

    public QuestionViewModelHelper() {
    }

    /**
     * Sets only the ids and texts; the three attachment lists stay null until they are assigned
     * directly.
     */
    public QuestionViewModelHelper(String questionId, String answerId, String answerText, String questionText) {
        mQuestionId = questionId;
        mAnswerId = answerId;
        mAnswerText = answerText;
        mQuestionText = questionText;
    }
}
