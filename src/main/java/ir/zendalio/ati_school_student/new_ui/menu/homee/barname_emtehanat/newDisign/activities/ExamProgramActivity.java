/*
 * Shows a student's exam timetable as a table, one exam type at a time, chosen from a spinner. On
 * open, a single background thread reads the exam types from the active user's local database and
 * posts them back. The first type is then loaded, and choosing another spinner entry reloads the
 * table through the same path: fetchAndFillTableData runs a query on the worker, packs headers and
 * cells into a TableDataHelper, and swaps them into the adapter with a fade. Empty or failed reads
 * hide the table and show a message panel instead. Because every read goes through one thread,
 * queries finish in the order they were started.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.smartModalSpinner.SimpleSmartSpinnersAdapter;
import ir.zendalio.ati_school_student.customViews.smartModalSpinner.SmartModalSpinner;
import ir.zendalio.ati_school_student.customViews.smartModalSpinner.SmartSpinnerAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.adapters.ExamProgramTableAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models.ExamProgramTableContentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models.ExamProgramTableHeaderModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models.ExamTypeModel;
import ir.belmevik.smarttable.views.SmartTableView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianDateParser;

public class ExamProgramActivity extends AppCompatActivity {

    private SmartTableView mSmartTableView;
    private SmartModalSpinner spnSelectExamType;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private LinearLayout mNoItemContainer;
    private TextView txtNoItem;
    private ImageView imgNoItem;

    /**
     * Single worker thread for every database read, so queries run one after another in submission
     * order; it is shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Local database opened for the user id read in onCreate; it is only queried from tasks on
     * mExecutorService.
     */
    private MyClass_Database db;
    private String mActiveUserId;

    /**
     * Created with empty lists in onCreate and refilled through setList each time an exam type is
     * loaded.
     */
    private ExamProgramTableAdapter mTableAdapter;
    private List<ExamTypeModel> mExamTypeModels;
    private List<String> mExamTypeNames;
    private SimpleSmartSpinnersAdapter mSpinnersAdapter;
    private List<ExamProgramTableContentModel> mContentModels;
    private List<ExamProgramTableHeaderModel> mHeaderModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The executor and db must exist before fetchExamTypeList below submits its first query.
        mExecutorService = Executors.newSingleThreadExecutor();
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        db = new MyClass_Database(getApplicationContext(), mActiveUserId);
        setContentView(R.layout.activity_exam_program);

        findViews();
        initViews();
        // The adapter starts with empty header and cell lists so the table can be attached before
        // any data has been read.
        mTableAdapter = new ExamProgramTableAdapter(ExamProgramActivity.this, new ArrayList<>(), new ArrayList<>());
        mSmartTableView.setAdapter(mTableAdapter);

        fetchExamTypeList(new OnVolleyResponseCallback<List<ExamTypeModel>>() {
            @Override
            public void onSuccess(List<ExamTypeModel> examTypeModels) {
                // shutdown() in onDestroy lets already queued tasks finish, so a result can still
                // arrive after the views are gone.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    // the activity has been destroyed
                    return;
                }
                // No exam type has an exam time recorded, so there is nothing to load: the spinner
                // stays hidden and the panel shows the no-exam-type text.
                if (examTypeModels.size() == 0) {
                    hideLoading();
                    showNoExamTypeRecorded();
                } else {
                    spnSelectExamType.setVisibility(View.VISIBLE);
                    mExamTypeModels = examTypeModels;
                    // init select exam type spinner and set on click listener
                    initSelectExamTypeSpinner(mExamTypeModels);
                    // The first type in query order is loaded on open, without waiting for a
                    // spinner choice.
                    fetchAndFillTableData(mExamTypeModels.get(0));
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    // the activity has been destroyed
                    return;
                }
                hideLoading();
                showNoExamTypeRecorded();
                // Only errors with CODE_UNKNOWN also show the exception text in a snackbar; other
                // codes just leave the panel shown.
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    MySnackbar.showExceptionMessage(mToolbar, errorHelper.getExceptionMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops new tasks from being accepted; a query already queued or running still completes
        // and posts its callback.
        mExecutorService.shutdown();
    }

    /**
     * init Select exam type spinner.
     *
     * @param examTypeModels list of exam types
     */
    private void initSelectExamTypeSpinner(List<ExamTypeModel> examTypeModels) {
        // Names are added in the same order as examTypeModels, so the spinner position passed to
        // onItemSelected indexes the matching model.
        mExamTypeNames = new ArrayList<>();
        for (ExamTypeModel examTypeModel : examTypeModels) {
            mExamTypeNames.add(examTypeModel.getName());
        }
        int selectedExamTypeIcon = R.drawable.ic_exam_type;
        Drawable icon = ContextCompat.getDrawable(ExamProgramActivity.this, selectedExamTypeIcon);
        // The icon drawable is tinted blue before it is handed to the spinner adapter.
        DrawableCompat.setTint(icon, ContextCompat.getColor(ExamProgramActivity.this, R.color.colorButtonBlue));
        mSpinnersAdapter = new SimpleSmartSpinnersAdapter(icon, mExamTypeNames);
        mSpinnersAdapter.addOnItemSelectedListener(new SmartSpinnerAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Each selection starts a new load; with the single-thread executor, a later
                // choice's result is delivered after an earlier one's, so the last pick ends up
                // shown.
                fetchAndFillTableData(examTypeModels.get(position));
            }
        });
        spnSelectExamType.setAdapter(mSpinnersAdapter, getSupportFragmentManager(), "select_exam_type");
    }

    /**
     * fetch content models from database and change table data.
     *
     * @param examTypeModel selected exam type.
     */
    private void fetchAndFillTableData(ExamTypeModel examTypeModel) {
        // The progress bar stays visible until one of the two callbacks below hides it.
        showLoading();
        fetchExamProgramTableData(examTypeModel.getId(), new OnVolleyResponseCallback<TableDataHelper>() {
            @Override
            public void onSuccess(TableDataHelper dataHelper) {
                hideLoading();
                // A null or empty cell list means the query returned no exams for this type, so
                // the table is hidden instead of being filled with nothing.
                if (dataHelper.mContentModels == null || dataHelper.mContentModels.size() == 0) {
                    showNoItem();
                } else {
                    hideNoItem();
                    changeTableData(dataHelper);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                showNoItem();
                // Set after showNoItem, because showNoItem resets the text to the default no-exam
                // message.
                txtNoItem.setText(errorHelper.getMessage());
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    MySnackbar.showExceptionMessage(mToolbar, errorHelper.getExceptionMessage());
                }
            }
        });
    }

    /**
     * hide exists plans and show new data.
     *
     * @param dataHelper new data in TableDataHelper model.
     */
    private void changeTableData(TableDataHelper dataHelper) {
        // Fades the table to almost transparent over 150 ms, swaps the data in the end action so
        // the change is not seen, then fades back to full opacity over another 150 ms.
        mSmartTableView.animate().alpha(0.05f).setDuration(150).withEndAction(() -> {
            mTableAdapter.setList(dataHelper.mHeaderModels, dataHelper.mContentModels);
            mSmartTableView.animate().setDuration(150).alpha(1f).start();
        }).start();
    }

    private void showNoExamTypeRecorded() {
        showNoItem();
        spnSelectExamType.setVisibility(View.GONE);
        // Must come after showNoItem, which would otherwise leave its own default text in place.
        txtNoItem.setText(R.string.no_exam_type_recorded);
    }

    /**
     * Shows no item container and hides table.
     */
    private void showNoItem() {
        // Visibility is only changed when it differs from the target, for both the panel and the
        // table.
        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        if (mSmartTableView.getVisibility() == View.VISIBLE) {
            mSmartTableView.setVisibility(View.GONE);
        }
        // Default message; callers that need a different text set it after this call.
        txtNoItem.setText(R.string.no_exam_recorded);
    }

    /**
     * hide no item container and show table.
     */
    private void hideNoItem() {
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            mNoItemContainer.setVisibility(View.GONE);
        }
        if (mSmartTableView.getVisibility() != View.VISIBLE) {
            mSmartTableView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        mSmartTableView = findViewById(R.id.activity_exam_program_tableView);
        spnSelectExamType = findViewById(R.id.activity_exam_program_spnSelectExamType);
        mToolbar = findViewById(R.id.activity_exam_program_toolbar);
        mProgressBar = findViewById(R.id.activity_exam_program_loading);
        mNoItemContainer = findViewById(R.id.activity_exam_program_noItemContainer);
        txtNoItem = findViewById(R.id.activity_exam_program_txtNoItem);
        imgNoItem = findViewById(R.id.activity_exam_program_imgNoItem);
    }

    private void initViews() {
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The navigation icon is tinted white on the toolbar.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
    }

    private void fetchExamTypeList(OnVolleyResponseCallback<List<ExamTypeModel>> callback) {
        mExecutorService.execute(() -> {
            try {
                // The inner join keeps only exam types that have at least one exam time, and GROUP
                // BY gives one row per type; the ORDER BY on exam date and time decides which type
                // comes first and so which one is loaded on open.
                try (Cursor cursor = db.RUN_Query("SELECT ati_examtype.examtype__id , ati_examtype.name FROM ati_examtype  INNER JOIN ati_examtime ON (ati_examtime.examtype__id=ati_examtype.examtype__id) GROUP BY ati_examtime.examtype__id  ORDER BY ati_examtime.datee DESC, ati_examtime.timee DESC")) {
                    int examTypeIdIndex = cursor.getColumnIndex("examtype__id");
                    int examTypeNameIndex = cursor.getColumnIndex("name");
                    List<ExamTypeModel> result = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(examTypeIdIndex);
                        String name = cursor.getString(examTypeNameIndex);
                        result.add(new ExamTypeModel(id, name));
                    }
                    // The list is built entirely on the worker thread and handed to the callback
                    // through Util.postOnMainThread, never from the worker directly.
                    Util.postOnMainThread(() -> callback.onSuccess(result));
                }
            } catch (Exception e) {
                // Any failure, from the query or from reading the cursor, becomes an ErrorHelper
                // built with a description label and this class, and goes to onError.
                Util.postOnMainThread(() -> callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(),
                        e, "دریافت اطلاعات type برنامه امتحانی", ExamProgramActivity.class)));
            }
        });
    }

    private void fetchExamProgramTableData(String examTypeId, OnVolleyResponseCallback<TableDataHelper> callback) {
        mExecutorService.execute(() -> {
            try {
                TableDataHelper tableDataHelper = new TableDataHelper();
                // Headers are rebuilt for every load, so each TableDataHelper carries its own
                // header list together with its cells.
                List<ExamProgramTableHeaderModel> headerModels = getHeaderModels();
                List<ExamProgramTableContentModel> contentModels = new ArrayList<>();
                // One row per exam time, latest date and time first, with the lesson name taken
                // from the student's weekly program entry linked to that exam.
                String query = "SELECT " +
                        " ati_examtime.datee, " +
                        " ati_examtime.timee, " +
                        " ati_darsdays_student.dars_name " +
                        " FROM " +
                        " ati_examtime " +
                        " INNER JOIN ati_darsdays_student ON (ati_darsdays_student.weeklyprogram__id=ati_examtime.weeklyprogram__id) " +
                        " INNER JOIN ati_examtype ON (ati_examtype.examtype__id=ati_examtime.examtype__id) " +
                        " WHERE ati_examtime.examtype__id='" + examTypeId + "' " +
                        " GROUP BY " +
                        " ati_examtime.examtime__id " +
                        " ORDER BY ati_examtime.datee DESC ,ati_examtime.timee DESC";
                // try-with-resources closes the cursor even when reading a row throws; the
                // exception then reaches the outer catch.
                try (Cursor cursor = db.RUN_Query(query)) {
                int columnIndexDate = cursor.getColumnIndex("datee");
                int columnIndexDarsName = cursor.getColumnIndex("dars_name");
                int columnIndexTime = cursor.getColumnIndex("timee");
                while (cursor.moveToNext()) {
                    String date = cursor.getString(columnIndexDate);
                    // The weekday cell is derived from the stored date string through
                    // PersianDateParser, so a date it cannot parse throws and the whole load goes
                    // to onError.
                    String day = new PersianDateParser(date).getPersianDate().getPersianWeekDayName();
                    String darsName = cursor.getString(columnIndexDarsName);
                    String time = cursor.getString(columnIndexTime);
                    // Cells are stored flat, four per exam in header order (day, date, lesson,
                    // time); three exams produce twelve cells.
                    contentModels.add(new ExamProgramTableContentModel(day));
                    contentModels.add(new ExamProgramTableContentModel(date));
                    contentModels.add(new ExamProgramTableContentModel(darsName));
                    contentModels.add(new ExamProgramTableContentModel(time));
                }
                }
                tableDataHelper.mContentModels = contentModels;
                tableDataHelper.mHeaderModels = headerModels;
                // The helper is filled only after the cursor is fully read, so the callback never
                // sees a partial table.
                Util.postOnMainThread(() -> callback.onSuccess(tableDataHelper));
            } catch (Exception e) {
                Util.postOnMainThread(() -> callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(),
                        e, "دریافت اطلاعات برنامه امتحانی", ExamProgramActivity.class)));
            }
        });
    }

    /**
     * Four headers whose order must match the four cells added per exam in
     * fetchExamProgramTableData; reordering one without the other misaligns every column.
     */
    private List<ExamProgramTableHeaderModel> getHeaderModels() {
        List<ExamProgramTableHeaderModel> headerModels = new ArrayList<>();
        headerModels.add(new ExamProgramTableHeaderModel(getString(R.string.day)));
        headerModels.add(new ExamProgramTableHeaderModel(getString(R.string.date)));
        headerModels.add(new ExamProgramTableHeaderModel(getString(R.string.exam_lesson)));
        headerModels.add(new ExamProgramTableHeaderModel(getString(R.string.start_date)));
        return headerModels;
    }

    // nested data class

    private static class TableDataHelper {
        /**
         * Header and cell lists travel together from the worker task to changeTableData, which
         * passes both to the adapter in one setList call.
         */
        private List<ExamProgramTableHeaderModel> mHeaderModels;
        private List<ExamProgramTableContentModel> mContentModels;
        private List<ExamTypeModel> mExamTypeModels;
    }

}
