/*
 * A dialog fragment that shows a survey's question, note and options in a list and sends the
 * chosen options to the server. getInstance copies the survey model's fields onto a new fragment,
 * onViewCreated builds the option adapter from them, and the save button calls sendSelectedSurvey,
 * which posts the adapter's selected ids as a JSON array through myVolley. On an "ok" reply it
 * rewrites the model's selected-option text from the returned options, passes the model to the
 * listener from setOnSurveySaveListener and closes. A reply that is not "ok" shows the server's
 * message, and a failure goes to the listener. showProgress and hideProgress swap the button bar
 * for a progress bar while the request runs.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.adapters.SurveyOptionsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models.SurveyModel_2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models.SurveyOptionsModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyDetailDialog extends DialogFragment {

    private RecyclerView mSurveyOptionRecyclerView;
    private List<SurveyOptionsModel> mSurveyOptionsModels;
    private List<String> mSelectedSurveyOptions;
    private TextView txtNote, txtQuestion;
    private Button btnSave, btnCancel;
    private String mQuestion, mNote, mActiveUSerId,mSurveyId;
    private SurveyOptionsAdapter mAdapter;
    private SurveyModel_2 mSurveyModel;
    private ProgressBar mProgressBar;
    private LinearLayout mButtonBarContainer;
    private OnVolleyResponseCallback<SurveyModel_2> mOnSurveySaveListener;

    /**
     * The values are assigned to fields of this instance, not to an arguments bundle. The same
     * surveyModel object is kept and later changed by setSelectedOptions, so the caller's object
     * reflects a saved answer.
     */
    public static SurveyDetailDialog getInstance(SurveyModel_2 surveyModel, List<String> selectedSurveyOptions) {
        SurveyDetailDialog dialog = new SurveyDetailDialog();
        dialog.mSurveyOptionsModels = surveyModel.getSurveyOptions();
        dialog.mSelectedSurveyOptions = selectedSurveyOptions;
        dialog.mNote = surveyModel.getNote();
        dialog.mQuestion = surveyModel.getQuestion();
        dialog.mSurveyId = surveyModel.getId();
        dialog.mSurveyModel = surveyModel;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework, the fragment has lost what getInstance set, so it closes.
        if (savedInstanceState != null) dismiss();
        // The style is set in onCreate, before the dialog is built, so STYLE_NO_TITLE and the
        // theme take effect on it.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_survey_detail_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This id is passed to myVolley with the request, while the session value goes into the
        // posted map.
        mActiveUSerId = MCS.getMYActiveUser__Id(getContext());
        findViews(view);
        mSurveyOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSurveyOptionRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // The adapter gets the option list, the options already chosen and the multiple-selection
        // flag as an int. On save, sendSelectedSurvey reads the current choice back through
        // getSelectedSurveyIds.
        mAdapter = new SurveyOptionsAdapter(getContext(), mSurveyOptionsModels, mSelectedSurveyOptions, mSurveyModel.getCanSelectMultiple());
        mSurveyOptionRecyclerView.setAdapter(mAdapter);
        txtQuestion.setText(mQuestion);
        txtNote.setText(mNote);
        initViews();
    }

    private void initViews() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSelectedSurvey();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void sendSelectedSurvey() {
        // Gson turns the id list into a JSON array string: ids "12" and "15" give ["12","15"], and
        // an empty selection gives [].
        List<String> selectedSurveyIds = mAdapter.getSelectedSurveyIds();
        Gson gson = new Gson();
        String json = gson.toJson(selectedSurveyIds);
        // The map is final because the anonymous callbacks below pass it to the error helpers
        // along with the reply.
        final Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getContext()));
        map.put("status", "responc_survey");
        map.put("survey__id", mSurveyId);
        map.put("responc_survey_option", json);
        // Hiding the button bar while the request runs stops a second tap on save. Both callbacks
        // bring the bar back through hideProgress.
        showProgress();
        // The toasts use this context, as the dialog may have been closed by then.
        final Context context = getContext();
        new myVolley(getContext(), mActiveUSerId, map) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    // The reply is parsed twice. The first pass reads result and data. The second
                    // reads the raw tree so that data.arr_option can be taken as a JSON array and
                    // turned into a typed option list.
                    Connection.response_structure model = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = model.result;
                    Object data = model.data;
                    if (result.equals("ok")) {
                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        JsonObject mainObject = jsonObject.getAsJsonObject("data");
                        String optionJson = mainObject.getAsJsonArray("arr_option").toString();
                        Type optionListType = new TypeToken<List<SurveyOptionsModel>>() {
                        }.getType();
                        List<SurveyOptionsModel> newList = new Gson().fromJson(optionJson, optionListType);
                        StringBuilder stringBuilder = new StringBuilder();
                        // The names are joined with a comma between them and none after the last:
                        // names A, B and C give "A,B,C", one name gives "A", and an empty list
                        // gives "".
                        for (int i = 0; i < newList.size(); i++) {
                            if (i != newList.size() - 1) {
                                stringBuilder.append(newList.get(i).getOptionsName()).append(",");
                            } else {
                                stringBuilder.append(newList.get(i).getOptionsName());
                            }
                        }
                        mSurveyModel.setSelectedOptions(stringBuilder.toString());
                        // The listener is told before dismiss, so the caller gets the updated
                        // model even when back has already closed the dialog.
                        mOnSurveySaveListener.onSuccess(mSurveyModel);
                        Toast.makeText(context, context.getString(R.string.survey_comment_saved), Toast.LENGTH_SHORT).show();
                        dismiss();

                    } else {
                        // The cast expects data to have been parsed as a map, and its message
                        // entry is shown in a toast.
                        LinkedTreeMap<?, ?> dataMap = (LinkedTreeMap<?, ?>) data;
                        Toast.makeText(context, dataMap.get("message").toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a missing arr_option or a failed cast,
                    // is reported to the listener with the request map and the raw reply. The
                    // finally block restores the buttons in every case.
                    mOnSurveySaveListener.onError(ErrorHandlerUtil.generateErrorHelperFromException(getContext(), e, "ثبت نظر در نظرسنجی", map, response, SurveyDetailDialog.class));
                } finally {
                    hideProgress();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The buttons come back before the listener hears of the network error.
                hideProgress();
                mOnSurveySaveListener.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getContext(), error, "ثبت نظر در نظرسنجی", map, SurveyDetailDialog.class));
            }
        };
    }

    private void findViews(View view) {
        mSurveyOptionRecyclerView = view.findViewById(R.id.survey_detail_dialog_recyclerView);
        txtNote = view.findViewById(R.id.survey_detail_dialog_txtNote);
        txtQuestion = view.findViewById(R.id.survey_detail_dialog_txtQuestion);
        btnSave = view.findViewById(R.id.survey_detail_dialog_btnSave);
        btnCancel = view.findViewById(R.id.survey_detail_dialog_btnCancel);
        mButtonBarContainer = view.findViewById(R.id.survey_detail_dialog_bottomBarContainer);
        mProgressBar = view.findViewById(R.id.survey_detail_dialog_progress);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The background is set in onStart because the dialog's window exists only by
                // then. The null checks cover a fragment shown without a dialog or window.
                window.setBackgroundDrawableResource(R.drawable.add_news_dialog_background);
            }
        }
    }

    private void showProgress() {
        mButtonBarContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mButtonBarContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Set this before the user can save, since both reply paths call the listener without a null
     * check.
     */
    public void setOnSurveySaveListener(OnVolleyResponseCallback<SurveyModel_2> listener) {
        mOnSurveySaveListener = listener;
    }
}
