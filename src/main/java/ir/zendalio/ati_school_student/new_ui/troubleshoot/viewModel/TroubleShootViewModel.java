/*
 * Keeps a growing text log for the troubleshoot screens in one StringBuilder held by LiveData.
 * append and insert change that builder in place without calling setValue, so observers are not
 * notified and callers read the text through getData.
 */
package ir.zendalio.ati_school_student.new_ui.troubleshoot.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TroubleShootViewModel extends ViewModel {

        private final MutableLiveData<StringBuilder> mDataToSendLiveData = new MutableLiveData<>(new StringBuilder());

        public void append(String data) {
            mDataToSendLiveData.getValue().append(System.lineSeparator()).append(data).append(System.lineSeparator());
        }

        public String getData() {
            return mDataToSendLiveData.getValue().toString();
        }

        public void insert(String data) {
            mDataToSendLiveData.getValue().insert(0, data).append(System.lineSeparator()).append(System.lineSeparator());
        }
}
