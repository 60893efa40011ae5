/*
 * Builds the active student's weekly timetable from the local database on a background thread,
 * then hands it to the table adapter on the main thread. onCreate sets up the views and an empty
 * adapter, then calls fetchWeeklyProgram. That method reads the bells and lessons, groups the
 * lessons by day and bell, and posts a TableDataHelper back through the callback. The callback
 * either fills the adapter or shows the empty state. Cell taps go to openLessonMenu, which chooses
 * between two bottom sheets by how many lessons the cell holds.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Lifecycle;

import ir.belmevik.smarttable.views.SmartTableView;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters.ClassWeeklyProgramTableAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs.WeeklyProgramContentMenuBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs.WeeklyProgramSelectLessonBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.ClassWeeklyProgramContentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.ClassWeeklyProgramDayModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.ClassWeeklyProgramZangModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The class weekly program of the active student as a table: one row per school day and one
 * column per bell, each cell holding the lessons of that day and bell. Everything comes from the
 * stored tables ati_darsdays_student and ati_zang. Tapping a cell with one lesson opens that
 * lesson's menu (live class or recordings); a cell with several lessons first asks which one.
 */
public class ClassWeeklyProgramActivity extends AppCompatActivity {

    private SmartTableView mSmartTableView;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private LinearLayout mNoItemContainer;

    /**
     * Database helper built in onCreate with the active user's id; fetchWeeklyProgram queries it
     * from its worker thread.
     */
    private MyClass_Database db;
    private String mActiveUserId;
    private ClassWeeklyProgramTableAdapter mTableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the database is built because the database constructor takes it, and reused
        // at the end of onCreate when clearing the notification.
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        db = new MyClass_Database(getApplicationContext(), mActiveUserId);
        setContentView(R.layout.activity_class_weekly_program);

        findViews();
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Guarded because the toolbar may have no navigation icon, and tinting a null drawable
        // would fail.
        if (mToolbar.getNavigationIcon() != null)
            DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);

        // Starts with three empty lists so the table can be attached before any data exists;
        // setList swaps in the real bells, days and cells once loading succeeds.
        mTableAdapter = new ClassWeeklyProgramTableAdapter(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // The listener gets the tapped cell's content model. Its lesson list is never null because
        // fetchWeeklyProgram gives empty cells an empty list, so tapping an empty cell opens
        // nothing.
        mTableAdapter.setOnContentClickListener((position, model) -> openLessonMenu(model.getLessons()));
        mSmartTableView.setAdapter(mTableAdapter);

        fetchWeeklyProgram(new OnVolleyResponseCallback<TableDataHelper>() {
            @Override
            public void onSuccess(TableDataHelper data) {
                // The worker may finish after the activity is gone; returning here avoids touching
                // destroyed views.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                mProgressBar.setVisibility(View.GONE);
                // Without days there are no rows, and without bells there are no columns. For
                // example, bells stored but no lessons gives an empty day list, so the empty state
                // replaces a blank table.
                if (data.mDayModels.isEmpty() || data.mZangModels.isEmpty()) {
                    showNoItem();
                    return;
                }
                mSmartTableView.setVisibility(View.VISIBLE);
                mTableAdapter.setList(data.mZangModels, data.mDayModels, data.mContentModels);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                mProgressBar.setVisibility(View.GONE);
                showNoItem();
                // Only unknown errors show the exception text in a snackbar; for any other code
                // the user sees just the empty state.
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    MySnackbar.showExceptionMessage(mToolbar, errorHelper.getExceptionMessage());
                }
            }
        });

        // Runs as soon as the screen opens, whatever the load result, so the weekly-program in-app
        // notification for this user is cleared on every visit.
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId,
                InAppNotificationUtil.NOTIFICATION_WEEKLY_PROGRAM);
    }

    /**
     * A list with zero lessons matches neither branch, so nothing opens.
     */
    private void openLessonMenu(List<WeeklyProgramContentModel.Lesson> lessons) {
        if (lessons.size() == 1) {
            WeeklyProgramContentMenuBottomSheet.getInstance(lessons.get(0))
                    .showDialog(getSupportFragmentManager(), "content_menu_bottom_sheet");
        } else if (lessons.size() > 1) {
            WeeklyProgramSelectLessonBottomSheet.getInstance(lessons)
                    .showDialog(getSupportFragmentManager(), "select_lesson_bottom_sheet");
        }
    }

    private void showNoItem() {
        mSmartTableView.setVisibility(View.GONE);
        mNoItemContainer.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        mSmartTableView = findViewById(R.id.activity_class_weekly_program_tableView);
        mToolbar = findViewById(R.id.activity_class_weekly_program_toolbar);
        mProgressBar = findViewById(R.id.activity_class_weekly_program_loading);
        mNoItemContainer = findViewById(R.id.activity_class_weekly_program_noItemContainer);
    }

    /**
     * Days are the distinct days of the student's lessons in day-of-week order, bells are every
     * stored bell in order of their start time, and the cells follow row by row (day, then bell),
     * the order the table numbers its content.
     */
    private void fetchWeeklyProgram(OnVolleyResponseCallback<TableDataHelper> callback) {
        // A new single-thread executor is created per call. Calling shutdown right after execute
        // still lets the queued task run to the end before the thread stops.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                TableDataHelper helper = new TableDataHelper();

                // Sorting by fromtime and then by id gives bells with the same start time a stable
                // column order.
                Cursor zangCursor = db.RUN_Query("SELECT zang__id, name FROM ati_zang ORDER BY fromtime, zang__id");
                while (zangCursor.moveToNext()) {
                    ClassWeeklyProgramZangModel zangModel = new ClassWeeklyProgramZangModel();
                    zangModel.setId(zangCursor.getString(zangCursor.getColumnIndex("zang__id")));
                    zangModel.setName(zangCursor.getString(zangCursor.getColumnIndex("name")));
                    helper.mZangModels.add(zangModel);
                }
                zangCursor.close();

                // LinkedHashMap keeps days in first-seen order, which is the query's day order.
                // The cell map needs no order because cells are laid out later by walking days and
                // bells.
                Map<String, ClassWeeklyProgramDayModel> days = new LinkedHashMap<>();
                Map<String, List<WeeklyProgramContentModel.Lesson>> cells = new HashMap<>();
                // CAST sorts day ids as numbers, so "10" comes after "2". The second key breaks
                // ties between ids that cast to the same number; in SQLite, non-numeric text casts
                // to 0.
                Cursor lessonCursor = db.RUN_Query("SELECT darsdays__id, dayofweek__id, dayname, weeklyprogram__id, zang__id, dars_name, teacher_name, class_name FROM ati_darsdays_student ORDER BY CAST(dayofweek__id AS INTEGER), dayofweek__id");
                while (lessonCursor.moveToNext()) {
                    String dayId = lessonCursor.getString(lessonCursor.getColumnIndex("dayofweek__id"));
                    // The first row seen for a day supplies its name; later rows of that day only
                    // add lessons.
                    if (!days.containsKey(dayId)) {
                        ClassWeeklyProgramDayModel dayModel = new ClassWeeklyProgramDayModel();
                        dayModel.setId(dayId);
                        dayModel.setDayOfWeekName(lessonCursor.getString(lessonCursor.getColumnIndex("dayname")));
                        days.put(dayId, dayModel);
                    }
                    WeeklyProgramContentModel.Lesson lesson = new WeeklyProgramContentModel.Lesson();
                    lesson.setLessonDayId(lessonCursor.getString(lessonCursor.getColumnIndex("darsdays__id")));
                    lesson.setDayOfWeekId(dayId);
                    lesson.setWeeklyProgramId(lessonCursor.getString(lessonCursor.getColumnIndex("weeklyprogram__id")));
                    lesson.setZangId(lessonCursor.getString(lessonCursor.getColumnIndex("zang__id")));
                    lesson.setLessonName(lessonCursor.getString(lessonCursor.getColumnIndex("dars_name")));
                    lesson.setTeacherName(lessonCursor.getString(lessonCursor.getColumnIndex("teacher_name")));
                    lesson.setClassName(lessonCursor.getString(lessonCursor.getColumnIndex("class_name")));
                    // The key joins day and bell, e.g. day "3" and bell "12" give "3_12". Lessons
                    // sharing a day and bell land in one list. A lesson whose bell is not in
                    // ati_zang is grouped here but never reaches a cell.
                    String cellKey = dayId + "_" + lesson.getZangId();
                    if (!cells.containsKey(cellKey)) cells.put(cellKey, new ArrayList<>());
                    cells.get(cellKey).add(lesson);
                }
                lessonCursor.close();

                // Cells are made for every day and bell pair in row order. For 2 days and 3 bells
                // that gives 6 models: d1b1, d1b2, d1b3, d2b1, d2b2, d2b3.
                helper.mDayModels.addAll(days.values());
                for (ClassWeeklyProgramDayModel dayModel : helper.mDayModels) {
                    for (ClassWeeklyProgramZangModel zangModel : helper.mZangModels) {
                        String cellKey = dayModel.getId() + "_" + zangModel.getId();
                        ClassWeeklyProgramContentModel contentModel = new ClassWeeklyProgramContentModel();
                        contentModel.setId(cellKey);
                        List<WeeklyProgramContentModel.Lesson> lessons = cells.get(cellKey);
                        // An empty list instead of null lets the click handler read its size
                        // safely.
                        contentModel.setLessons(lessons != null ? lessons : new ArrayList<>());
                        helper.mContentModels.add(contentModel);
                    }
                }
                // Posted to the main thread because the callback changes views.
                Util.postOnMainThread(() -> callback.onSuccess(helper));
            } catch (Exception e) {
                // Any exception, including a failed query or a missing column, becomes an
                // ErrorHelper built with this action label and this class, and is delivered on the
                // main thread.
                Util.postOnMainThread(() -> callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(),
                        e, "دریافت برنامه هفتگی", ClassWeeklyProgramActivity.class)));
            }
        });
        executor.shutdown();
    }

    /**
     * Carries the rows, columns and cells from the worker thread to the main-thread callback.
     */
    private static class TableDataHelper {
        /**
         * Filled in place by the worker and read only after the post to the main thread.
         */
        private final List<ClassWeeklyProgramDayModel> mDayModels = new ArrayList<>();
        private final List<ClassWeeklyProgramZangModel> mZangModels = new ArrayList<>();
        private final List<ClassWeeklyProgramContentModel> mContentModels = new ArrayList<>();
    }
}
