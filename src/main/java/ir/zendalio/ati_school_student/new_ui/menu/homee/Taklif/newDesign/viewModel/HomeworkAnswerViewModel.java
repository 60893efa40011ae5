/*
 * Exposes a single observable list of untyped items; its value starts null and is set only by
 * whoever holds the returned LiveData.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class HomeworkAnswerViewModel extends ViewModel {

    private final MutableLiveData<List<Object>> mCommentListLiveData = new MutableLiveData<>();


    public MutableLiveData<List<Object>> getCommentListLiveData() {
        return mCommentListLiveData;
    }
}
