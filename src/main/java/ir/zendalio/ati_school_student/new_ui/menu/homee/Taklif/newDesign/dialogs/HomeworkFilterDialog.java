/*
 * Lets the user narrow the homework list by subject text, lesson and a Persian from/to date range,
 * then asks the server for the matching homework and hands the list to the caller. getInstance
 * supplies the result listener and the lesson choices, and onViewCreated fills the views from the
 * last successful filter kept in an activity-scoped HomeworkFilterViewModel. The lesson and date
 * buttons open LessonListDialog and DatePikerBottomSheet, whose choices come back into
 * mSelectedLesson and the button texts. search reads those views through fetchHomeworkList and
 * sends them. Only a response that parses fully stores the filter in the view model, calls the
 * listener and closes the dialog.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.DialogSelectCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.PersianNumberChanger;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.customViews.SmartMaterialSpinnerButton;
import ir.zendalio.ati_school_student.customViews.datePiker.DatePikerBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.LessonModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.viewModel.HomeworkFilterViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianDateParser;

public class HomeworkFilterDialog extends DialogFragment implements DatePikerBottomSheet.OnDateSelectListener {
    /**
     * Request parameter names; KEY_GET_LESSONS is always sent as "0" by fetchHomeworkList, and the
     * FILTER_ keys carry the four filter values, empty when unset.
     */
    public static final String KEY_GET_LESSONS = "get_student_lessons";
    public static final String FILTER_SUBJECT = "filter_subject";
    public static final String FILTER_LESSON_WP_ID = "filter_wp_id";
    public static final String FILTER_FROM_DATE = "filter_fromdate";
    public static final String FILTER_TO_DATE = "filter_todate";
    private String userId;
    private String mSchoolCode;

    // views
    private TextInputEditText edtSubject;
    private SmartMaterialSpinnerButton btnSelectLesson;
    private SmartMaterialSpinnerButton btnFromDate;
    private SmartMaterialSpinnerButton btnToDate;
    private Button btnSearch;
    private ProgressBar mProgressBar;

    // viewModel
    private HomeworkFilterViewModel mHomeworkFilterViewModel;

    // executorService
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Lesson choices shown by the lesson button; getInstance replaces this empty default with the
     * caller's list.
     */
    private List<LessonModel> mLessonModels = new ArrayList<>();
    /**
     * Lesson chosen for the filter; null means no lesson filter, which fetchHomeworkList sends as
     * an empty weekly program id.
     */
    private LessonModel mSelectedLesson;
    private OnCompleteCallback<List<HomeworkModel>> mOnSearchCompleteListener;

    /**
     * The listener and lessons are set straight on the fields rather than in arguments, so they
     * exist only on the instance built here.
     */
    public static HomeworkFilterDialog getInstance(OnCompleteCallback<List<HomeworkModel>> listener, List<LessonModel> lessonModels) {
        HomeworkFilterDialog dialog = new HomeworkFilterDialog();
        dialog.mOnSearchCompleteListener = listener;
        dialog.mLessonModels = lessonModels;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework, the fragment has lost what getInstance set, so it closes.
        if (savedInstanceState != null) dismiss();
        // Untitled dialog with the full-width style; setStyle must run in onCreate, before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog100PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_homework_filter_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSchoolCode = MCS.getSchoolCode(getContext());
        // Scoped to the activity, not to this fragment, so the saved filter outlives this dialog
        // and is read back on the next open.
        mHomeworkFilterViewModel = new ViewModelProvider(getActivity()).get(HomeworkFilterViewModel.class);
        userId = MCS.getMYActiveUser__Id(getContext());

        findViews(view);
        // findViews must run first because initViews writes into the views it looks up.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // set dialog background
        Dialog dialog = getDialog();
        // Getting the dialog and its window is null-checked so a missing window only skips the
        // background.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.add_news_dialog_background);
            }
        }

    }

    private void findViews(View view) {
        edtSubject = view.findViewById(R.id.dialog_homework_filter_edtSubject);
        btnSelectLesson = view.findViewById(R.id.dialog_homework_filter_btnSelectLesson);
        btnFromDate = view.findViewById(R.id.dialog_homework_filter_btnFromDate);
        btnToDate = view.findViewById(R.id.dialog_homework_filter_btnToDate);
        btnSearch = view.findViewById(R.id.dialog_homework_filter_btnSearch);
        mProgressBar = view.findViewById(R.id.dialog_homework_filter_progress);
    }

    /**
     * A null value in the view model means that filter was unset, so the view keeps its layout
     * default label; putDataInFilterViewModel stores empty filters as null for this reason.
     */
    private void initViews() {
        // if there are values put them in views
        String subject = mHomeworkFilterViewModel.getFilteredSubject().getValue();
        if (subject != null)
            edtSubject.setText(subject);
        String fromDate = mHomeworkFilterViewModel.getFilteredFromDate().getValue();
        if (fromDate != null)
            btnFromDate.setText(fromDate);
        String toDate = mHomeworkFilterViewModel.getFilteredToDate().getValue();
        if (toDate != null)
            btnToDate.setText(toDate);

        // listeners
        // search button
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        // from date button
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalender(btnFromDate, getString(R.string.from_date));
            }
        });
        // to date button
        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalender(btnToDate, getString(R.string.to_date));
            }
        });

        // get filtered lesson
        LessonModel lesson = mHomeworkFilterViewModel.getFilteredLesson().getValue();
        if (lesson != null) {
            btnSelectLesson.setText(lesson.getName());
            mSelectedLesson = lesson;
        }
        // select lesson for filter
        btnSelectLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null lesson list makes the button do nothing; an empty one still reaches
                // openSelectLessonDialog, which shows a message instead.
                if (mLessonModels != null) {
                    openSelectLessonDialog();
                }
            }
        });
    }

    /**
     * Builds a copy of the lessons with a "none" entry at index 0, so picker position 0 clears the
     * lesson filter and any other position maps straight back into this copy. For example, with
     * two lessons the picker shows three rows, and position 2 selects the second lesson.
     */
    private void openSelectLessonDialog() {
        final List<LessonModel> lessonModels = new ArrayList<>(mLessonModels);
        lessonModels.add(0, new LessonModel(getString(R.string.no_one), ""));
        if (mLessonModels != null && mLessonModels.size() > 0) {
            LessonListDialog.getInstance("", lessonModels, new DialogSelectCallback<Integer>() {
                @Override
                public void onSelect(Integer position) {
                    if (position == 0) {
                        mSelectedLesson = null;
                        btnSelectLesson.setText(getString(R.string.select_homework_lesson_2));
                    } else {
                        mSelectedLesson = lessonModels.get(position);
                        btnSelectLesson.setText(mSelectedLesson.getName());
                    }
                }
            }).showLessonDialog(getParentFragmentManager(), "select_lesson_dialog");
        } else {
            Toast.makeText(getContext(), getString(R.string.no_lesson_for_this_class_messag), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the date picker at the date already on the button, or at today while the button still
     * shows its default label. The button id is passed along so onDateSelect can find which button
     * to update.
     */
    private void openCalender(SmartMaterialSpinnerButton btn, String defaultDate) {
        // this code is for current date
        PersianCalendar today = new PersianCalendar();
        int year = today.getPersianYear();
        int month = today.getPersianMonth();
        int day = today.getPersianDay();
        // Any text other than the default label was written by onDateSelect, so it is parsed back
        // as a Persian date.
        if (!btn.getText().equals(defaultDate)) {
            PersianDateParser dateParser = new PersianDateParser(btn.getText());
            year = dateParser.getPersianDate().getPersianYear();
            month = dateParser.getPersianDate().getPersianMonth();
            day = dateParser.getPersianDate().getPersianDay();
        }
        DatePikerBottomSheet.getInstance(this, year, month, day, btn.getId())
                .showDialog(getParentFragmentManager(), "date_piker_dialog");
    }

    @Override
    public void onDateSelect(int viewId, int year, int month, int day) {
        SmartMaterialSpinnerButton btn = getView().findViewById(viewId);
        btn.setText(String.format(new Locale("fa"), "%d/%02d/%02d", year, month, day));
    }

    /**
     * Swaps the search button for the progress bar until a response arrives, so the button cannot
     * start a second request meanwhile. Success passes the list to the caller's listener and
     * closes the dialog. An error restores the button and shows the error's message in a toast.
     */
    private void search() {
        // show progress
        showProgress();
        fetchHomeworkList(new OnVolleyResponseCallback<List<HomeworkModel>>() {
            @Override
            public void onSuccess(List<HomeworkModel> homeworkModelList) {
                hideProgress();
                mOnSearchCompleteListener.onSuccess(homeworkModelList);
                dismiss();
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideProgress();
                switch (errorHelper.getCode()) {
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Toast.makeText(getContext(), errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Toast.makeText(getContext(), errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        Toast.makeText(getContext(), errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Saves the filter that produced a successful search. Empty values become null so initViews
     * later keeps the default labels. The lesson is taken from mSelectedLesson; lessonId only
     * decides whether one is set.
     */
    private void putDataInFilterViewModel(String subject, String lessonId, String fromDate, String toDate) {
        if (TextUtils.isEmpty(lessonId)) {
            mHomeworkFilterViewModel.setLesson(null);
        } else {
            mHomeworkFilterViewModel.setLesson(mSelectedLesson);
        }

        if (TextUtils.isEmpty(fromDate)) {
            mHomeworkFilterViewModel.setFromDate(null);
        } else {
            mHomeworkFilterViewModel.setFromDate(fromDate);
        }

        if (TextUtils.isEmpty(toDate)) {
            mHomeworkFilterViewModel.setToDate(null);
        } else {
            mHomeworkFilterViewModel.setToDate(toDate);
        }
        if (TextUtils.isEmpty(subject)) {
            mHomeworkFilterViewModel.setSubject(null);
        } else {
            mHomeworkFilterViewModel.setSubject(subject);
        }

    }

    private void showProgress() {
        btnSearch.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        btnSearch.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the current filter from the views, turning the untouched default labels of the date
     * buttons into empty strings, and posts it with the active user session and student id.
     */
    private void fetchHomeworkList(OnVolleyResponseCallback<List<HomeworkModel>> callback) {
        String subject = edtSubject.getText() == null ? "" : edtSubject.getText().toString();
        String lessonId = mSelectedLesson == null ? "" : mSelectedLesson.getWeeklyProgramId();
        String fromDate = btnFromDate.getText();
        if (getString(R.string.from_date).equals(fromDate)) {
            fromDate = "";
        }
        String toDate = btnToDate.getText();
        if (getString(R.string.to_date).equals(toDate)) {
            toDate = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getContext()));
        params.put("status", "get_list_taklif");
        params.put(FILTER_SUBJECT, subject);
        params.put(FILTER_LESSON_WP_ID, lessonId);
        params.put(FILTER_FROM_DATE, PersianNumberChanger.convertPERtoEN(fromDate));
        params.put(FILTER_TO_DATE, PersianNumberChanger.convertPERtoEN(toDate));
        params.put(KEY_GET_LESSONS, "0");
        params.put("student__id", userId);
        // Final copies let the anonymous response handler save exactly the values that were sent.
        final String finalSubject = subject;
        final String finalLessonId = lessonId;
        final String finalFromDate = fromDate;
        final String finalToDate = toDate;
        new myVolley(getContext(), userId, params) {


            @Override
            public void onResponse(String responseText) {
                super.onResponse(responseText);

                try {
                    // The body is parsed twice: once into the shared response structure to read
                    // result and data, and once as a JSON tree to reach data.row_taklif.
                    Connection.response_structure responseStructure = new Gson().fromJson(responseText, Connection.response_structure.class);
                    String result = responseStructure.result;
                    Object data = responseStructure.data;
                    if (result.equals("ok")) {
                        JsonObject response = new Gson().fromJson(responseText, JsonObject.class);
                        String rowTaklif = response.get("data").getAsJsonObject().get("row_taklif").toString();

                        // Each row is read into a HomeworkModel.Builder and built into a
                        // HomeworkModel, keeping the server order.
                        List<HomeworkModel.Builder> builders = new Gson().fromJson(rowTaklif, new TypeToken<List<HomeworkModel.Builder>>() {
                        }.getType());
                        List<HomeworkModel> homeworkModelList = new ArrayList<>();
                        for (HomeworkModel.Builder builder : builders) {
                            homeworkModelList.add(builder.build());
                        }
                        // everything went okay so we can save filter data in filter viewModel
                        putDataInFilterViewModel(finalSubject, finalLessonId, finalFromDate, finalToDate);
                        callback.onSuccess(homeworkModelList);
                    } else {
                        // On a non-ok result, Gson has read data as a map, and its message field
                        // becomes the server message shown to the user.
                        String msg = (((LinkedTreeMap) data).get("message")).toString();
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, msg));
                    }
                } catch (Exception e) {
                    ErrorHelper error = ErrorHandlerUtil.generateErrorHelperFromException(HomeworkFilterDialog.this.getContext(), e,
                            "دریافت فیلتر کردن تکالیف", params, responseText, HomeworkFilterDialog.class);
                    callback.onError(error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);

                Context context = HomeworkFilterDialog.this.getContext();
                // If the dialog is no longer attached, it returns without touching views or the
                // callback.
                if (context == null || HomeworkFilterDialog.this.isDetached())
                    return;

                hideProgress();
                // hideProgress here and again in search's onError leaves the same visible state,
                // so the double call is harmless.
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(HomeworkFilterDialog.this.getContext(), volleyError, "دریافت فیلتر کردن تکالیف", params, HomeworkFilterDialog.class));
            }
        };

    }
}
