/*
 * Tracks answer state per question, keyed by a string: each key maps to a HomeworkAnswerDataHolder
 * holding the answer text as LiveData, the attachments it inherits from AttachmentViewModel, and
 * an edited flag. Answer and add methods create the holder on first use of a key, while remove,
 * update, setEdited and isEdited leave unknown keys untouched. Only remove and update set the
 * edited flag; adding attachments or setting the answer leaves it as it was. The whole map can be
 * read or swapped out.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ir.zendalio.ati_school_student.Class.viewModel.AttachmentViewModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedImageModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;

import java.util.HashMap;
import java.util.Map;

public class HomeworkAllQuestionViewModel extends ViewModel {
    /**
     * No method here removes a single key; only replacing the map drops holders.
     */
    private Map<String, HomeworkAnswerDataHolder> questionAttachmentMap = new HashMap<>();


    public void setAnswer(String answer, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.setAnswer(answer);
    }

    /**
     * Creates the holder if missing, so a screen can observe a question's answer before any answer
     * is set; later calls for the same key return the same LiveData, whose value stays null until
     * setAnswer posts one.
     */
    public MutableLiveData<String> getAnswer(String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        return homeworkAnswerDataHolder.getAnswer();
    }


    /**
     * Takes the AttachedImageModel form; addImage below takes AttachmentViewModel.Images, and both
     * go to the same holder.
     */
    public void addImageModel(AttachedImageModel imageModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.addImageModel(imageModel);
    }

    public void addImage(AttachmentViewModel.Images image, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.addImage(image);
    }

    /**
     * An unknown key does nothing and creates no holder; otherwise the holder is marked edited
     * after the call, regardless of what the removal did.
     */
    public void removeImageModel(AttachedImageModel imageModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder != null) {
            homeworkAnswerDataHolder.removeImageModel(imageModel);
            homeworkAnswerDataHolder.setEdited(true);
        }
    }

    /**
     * Same unknown-key and edited rules as removeImageModel.
     */
    public void updateImageModel(AttachedImageModel imageModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder != null) {
            homeworkAnswerDataHolder.updateImageModel(imageModel);
            homeworkAnswerDataHolder.setEdited(true);
        }
    }


    public void addFileModel(AttachedFileModel fileModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.addFileModel(fileModel);
    }

    public void addFile(AttachmentViewModel.Files file, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.addFile(file);
    }

    /**
     * Same unknown-key and edited rules as removeImageModel, for files.
     */
    public void removeFileModel(AttachedFileModel fileModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder != null) {
            homeworkAnswerDataHolder.removeFileModel(fileModel);
            homeworkAnswerDataHolder.setEdited(true);
        }
    }

    public void updateFileModel(AttachedFileModel fileModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder != null) {
            homeworkAnswerDataHolder.updateFileModel(fileModel);
            homeworkAnswerDataHolder.setEdited(true);
        }
    }


    /**
     * Voices can only be added through this class; it has no remove or update for voices, so
     * voices never set the edited flag here.
     */
    public void addVoiceModel(AttachedVoiceModel voiceModel, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.addVoiceModel(voiceModel);
    }

    public void addVoice(AttachmentViewModel.Voice voice, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder == null) {
            homeworkAnswerDataHolder = new HomeworkAnswerDataHolder();
            questionAttachmentMap.put(key, homeworkAnswerDataHolder);
        }
        homeworkAnswerDataHolder.addVoice(voice);
    }

    /**
     * Has no effect until some other call has created a holder for the key.
     */
    public void setEdited(boolean isEdited, String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder != null) {
            homeworkAnswerDataHolder.setEdited(isEdited);
        }
    }

    /**
     * Reports false for a key with no holder, the same as an unedited question.
     */
    public boolean isEdited(String key) {
        HomeworkAnswerDataHolder homeworkAnswerDataHolder = questionAttachmentMap.get(key);
        if (homeworkAnswerDataHolder != null) {
            return homeworkAnswerDataHolder.isEdited();
        }
        return false;
    }

    /**
     * Per-question state that extends AttachmentViewModel to reuse its attachment handling. The
     * edited flag is a plain field, not LiveData, so changing it notifies no one.
     */
    public static class HomeworkAnswerDataHolder extends AttachmentViewModel {
        private MutableLiveData<String> answer = new MutableLiveData<>();
        private boolean isEdited;


        /**
         * postValue may be called from any thread, but the value lands later on the main thread:
         * getValue right after may still show the old text, and several posts before then deliver
         * only the last.
         */
        public void setAnswer(String answer) {
            this.answer.postValue(answer);
        }

        public MutableLiveData<String> getAnswer() {
            return answer;
        }


        public boolean isEdited() {
            return isEdited;
        }

        public void setEdited(boolean edited) {
            isEdited = edited;
        }
    }




    public Map<String, HomeworkAnswerDataHolder> getQuestionAttachmentMap() {
        return questionAttachmentMap;
    }

    /**
     * Replaces the map reference rather than copying entries, so later calls read and write the
     * caller's map.
     */
    public void setQuestionAttachmentMap(Map<String, HomeworkAnswerDataHolder> questionAttachmentMap) {
        this.questionAttachmentMap = questionAttachmentMap;
    }
}
