/*
 * Holds four filter values, subject, lesson, from-date and to-date, each in its own LiveData that
 * starts null. Each setter writes only when the new value differs under Objects.equals, so
 * observers react to real changes and repeating the same value, null included, triggers nothing.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.LessonModel;

import java.util.Objects;

public class HomeworkFilterViewModel extends ViewModel {

    private final MutableLiveData<String> mFilteredSubject = new MutableLiveData<>();
    private final MutableLiveData<LessonModel> mFilteredLesson = new MutableLiveData<>();
    private final MutableLiveData<String> mFilteredFromDate = new MutableLiveData<>();
    private final MutableLiveData<String> mFilteredToDate = new MutableLiveData<>();


    public MutableLiveData<String> getFilteredSubject() {
        return mFilteredSubject;
    }

    /**
     * Like every setter here, uses setValue, so it must run on the main thread.
     */
    public void setSubject(String subject) {
        if (!Objects.equals(subject, mFilteredSubject.getValue()))
            this.mFilteredSubject.setValue(subject);
    }

    public MutableLiveData<LessonModel> getFilteredLesson() {
        return mFilteredLesson;
    }

    /**
     * Equality goes through LessonModel.equals; if that is not overridden, only the same instance
     * counts as unchanged and an equal copy still notifies.
     */
    public void setLesson(LessonModel lesson) {
        if (!Objects.equals(lesson, mFilteredLesson.getValue()))
            this.mFilteredLesson.setValue(lesson);
    }

    public MutableLiveData<String> getFilteredFromDate() {
        return mFilteredFromDate;
    }

    public void setFromDate(String fromDate) {
        if (!Objects.equals(fromDate, mFilteredFromDate.getValue()))
            this.mFilteredFromDate.setValue(fromDate);
    }

    public MutableLiveData<String> getFilteredToDate() {
        return mFilteredToDate;
    }

    public void setToDate(String toDate) {
        if (!Objects.equals(toDate, mFilteredToDate.getValue()))
            this.mFilteredToDate.setValue(toDate);
    }
}
