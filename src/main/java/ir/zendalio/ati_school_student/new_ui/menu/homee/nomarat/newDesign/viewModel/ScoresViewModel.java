/*
 * Holds two observable lists of scores, one for exams and one for class work, kept in a ViewModel
 * so they outlive configuration changes. Each getter creates its LiveData on first use, and each
 * setter goes through that getter, so a setter called before any observer still gets a holder to
 * post into.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;

import java.util.List;

public class ScoresViewModel extends ViewModel {
    private MutableLiveData<List<ScoresModel>> mExamScores;
    private MutableLiveData<List<ScoresModel>> mClassScores;

    public ScoresViewModel() {
    }

    public MutableLiveData<List<ScoresModel>> getExamScores() {
        if (mExamScores == null) {
            mExamScores = new MutableLiveData<>();
        }
        return mExamScores;
    }

    public MutableLiveData<List<ScoresModel>> getClassScores() {
        if (mClassScores == null) {
            mClassScores = new MutableLiveData<>();
        }
        return mClassScores;
    }

    public void setExamScores(List<ScoresModel> scoresModels) {
        // postValue can be called from a background thread; observers receive the list later on
        // the main thread, and only the last of several quick posts is delivered.
        getExamScores().postValue(scoresModels);
    }

    public void setClassScores(List<ScoresModel> scoresModels) {
        getClassScores().postValue(scoresModels);
    }
}
