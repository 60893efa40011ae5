/*
 * Shows either attendance or discipline records for the active user on a calendar, with the kind
 * chosen by the KEY_TYPE intent extra, which also picks the list adapter, title, empty text and
 * the notifications to clear. fetchDisciplinesList shows the loading state, reads matching rows
 * from the local database on a single background thread and posts the list back to the main
 * thread. The callback wraps each record in an event model, hands the events to the calendar and
 * routes date taps to showEvents. showEvents cross-fades between the record list and the
 * empty-state view. Tapping the month name opens SelectDateDialog, and its choice returns through
 * onDateSelected.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.adapters.AttendanceListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.adapters.DisciplineListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.classes.AttendanceCalendarAdapterFactory;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.classes.DisciplineCalendarAdapterFactory;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.dialogs.SelectDateDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models.AttendanceEventModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models.AttendanceModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.models.DisciplineEventModel;
import ir.belmevik.smartcalendar.SmartCalendarCellModel;
import ir.belmevik.smartcalendar.SmartCalendarEventModel;
import ir.belmevik.smartcalendar.SmartCalendarView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttendanceActivity extends AppCompatActivity implements SelectDateDialog.OnDateSelectListener {
    /**
     * Intent extra key for a DisciplineModel.Type; onCreate casts the serializable extra to that
     * enum, so callers must put that type under this key.
     */
    public static final String KEY_TYPE = "type";

    /**
     * Group numbers passed to NotificationUtil.clearNotifications so that opening the screen
     * clears the unread notifications of the matching kind.
     */
    public static final int NOTIFICATION_GROUP_NUMBER_ATTENDANCE = 101;
    public static final int NOTIFICATION_GROUP_NUMBER_DISCIPLINE = 117;


    private SmartCalendarView mSmartCalendarView;
    private RecyclerView mAttendanceRecyclerView;
    private AttendanceListAdapter mAttendanceListAdapter;
    private DisciplineListAdapter mDisciplineListAdapter;
    private LinearLayout mNoItemContainer;
    private Toolbar mToolbar;
    private Group mContentGroup;
    private ProgressBar mProgressBar;
    private DisciplineModel.Type mType;
    private ImageView imgNoItem;
    private TextView txtNoItem;
    private MyClass_Database db;
    /**
     * A single thread runs database reads one at a time in submission order, keeping them off the
     * main thread; onDestroy shuts it down.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private String mActiveUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        mActiveUserId = MCS.getMYActiveUser__Id(AttendanceActivity.this);
        db = new MyClass_Database(getApplicationContext(), mActiveUserId);
        // Any value other than TYPE_ATTENDANCE, including a missing extra that yields null, takes
        // the discipline branch below.
        mType = (DisciplineModel.Type) getIntent().getSerializableExtra(KEY_TYPE);
        // findViews must run before initViews and before any branch below, because each of them
        // dereferences the view fields it assigns.
        findViews();
        initViews();
        mAttendanceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mType == DisciplineModel.Type.TYPE_ATTENDANCE) {
            mAttendanceListAdapter = new AttendanceListAdapter();
            mAttendanceRecyclerView.setAdapter(mAttendanceListAdapter);
            // The fetch is asynchronous, so the notification clearing and title setting below run
            // before any data arrives.
            getAttendanceDataAndFillCalendar();

            // clear unread attendance notifications
            NotificationUtil.clearNotifications(getApplicationContext(), NOTIFICATION_GROUP_NUMBER_ATTENDANCE, "attendance", mActiveUserId);
            InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "attendance");

            mToolbar.setTitle(R.string.attendance_activity_title);
            txtNoItem.setText(R.string.no_absent_for_this_day);
        } else {
            mDisciplineListAdapter = new DisciplineListAdapter();
            mAttendanceRecyclerView.setAdapter(mDisciplineListAdapter);
            getDisciplineDataAndFillCalendar();

            // clear unread discipline notifications
            NotificationUtil.clearNotifications(getApplicationContext(), NOTIFICATION_GROUP_NUMBER_DISCIPLINE, "enzebat", mActiveUserId);
            InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "discipline");

            mToolbar.setTitle(R.string.discipline_activity_title);
            txtNoItem.setText(R.string.no_attendance_for_this_day);
        }
    }

    /**
     * Get discipline data from database and set data on calendar
     */
    private void getDisciplineDataAndFillCalendar() {
        // Both callbacks run on the main thread via Util.postOnMainThread and both call
        // hideLoading, so the progress bar is dismissed whether the read succeeds or fails.
        fetchDisciplinesList(DisciplineModel.Type.TYPE_DISCIPLINE, new OnVolleyResponseCallback<List<AttendanceModel>>() {
            @Override
            public void onSuccess(List<AttendanceModel> models) {
                hideLoading();
                ArrayList<DisciplineEventModel> eventModels = generateDisciplineEventModels(models);
                mSmartCalendarView.setEventModels(eventModels);
                // Each tapped cell is passed to showEvents, which reads the event models the
                // calendar attached to that cell.
                mSmartCalendarView.setOnDateSelectListener(new SmartCalendarView.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(SmartCalendarCellModel cellModel) {
                        showEvents(cellModel);
                    }
                });
                DisciplineCalendarAdapterFactory factory = new DisciplineCalendarAdapterFactory();
                mSmartCalendarView.setAdapter(factory, AttendanceActivity.this);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                // On failure the no-item container, text and image show the error state with the
                // ic_nothing drawable, in place of the content group.
                ErrorHandlerUtil.handleNoItem(errorHelper, mNoItemContainer, mContentGroup, txtNoItem, imgNoItem, R.drawable.ic_nothing);
            }
        });
    }

    /**
     * Get attendance data from database and set data on calendar
     */
    private void getAttendanceDataAndFillCalendar() {
        fetchDisciplinesList(DisciplineModel.Type.TYPE_ATTENDANCE, new OnVolleyResponseCallback<List<AttendanceModel>>() {
            @Override
            public void onSuccess(List<AttendanceModel> models) {
                hideLoading();
                ArrayList<AttendanceEventModel> eventModels = generateAttendanceEventModels(models);
                mSmartCalendarView.setEventModels(eventModels);
                mSmartCalendarView.setOnDateSelectListener(new SmartCalendarView.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(SmartCalendarCellModel cellModel) {
                        showEvents(cellModel);
                    }
                });
                AttendanceCalendarAdapterFactory factory = new AttendanceCalendarAdapterFactory();
                mSmartCalendarView.setAdapter(factory, AttendanceActivity.this);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                ErrorHandlerUtil.handleNoItem(errorHelper, mNoItemContainer, mContentGroup, AttendanceActivity.this.txtNoItem, AttendanceActivity.this.imgNoItem, R.drawable.ic_nothing);
            }
        });
    }

    /**
     * Generate {@link AttendanceEventModel} from list of {@link AttendanceModel}
     *
     * @param models the list of {@link AttendanceModel}
     */
    private ArrayList<AttendanceEventModel> generateAttendanceEventModels(List<AttendanceModel> models) {
        ArrayList<AttendanceEventModel> eventModels = new ArrayList<>();
        // Each record becomes one event whose start date is the record's date_fa string, so
        // several records on one day become several events on the same cell; an empty list yields
        // no events.
        for (AttendanceModel model : models) {
            AttendanceEventModel eventModel = new AttendanceEventModel();
            eventModel.setStartDate(model.getDate());
            eventModel.setAttendanceModel(model);
            eventModels.add(eventModel);
        }
        return eventModels;
    }

    /**
     * Generate {@link DisciplineEventModel} from list of {@link AttendanceModel}
     *
     * @param models the list of {@link AttendanceModel}
     */
    private ArrayList<DisciplineEventModel> generateDisciplineEventModels(List<AttendanceModel> models) {
        ArrayList<DisciplineEventModel> eventModels = new ArrayList<>();
        // The loop variable is typed DisciplineModel while the list holds AttendanceModel, which
        // compiles only because AttendanceModel is assignable to DisciplineModel; showEvents later
        // reads each record back through getDisciplineModel.
        for (DisciplineModel model : models) {
            DisciplineEventModel eventModel = new DisciplineEventModel();
            eventModel.setStartDate(model.getDate());
            eventModel.setDisciplineModel(model);
            eventModels.add(eventModel);
        }
        return eventModels;
    }

    /**
     * init the views and event listeners.
     */
    private void initViews() {
        // This assumes the toolbar layout defines a navigation icon, since its drawable is tinted
        // white without a null check.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        mToolbar.setNavigationOnClickListener(view -> finish());
        mSmartCalendarView.getMountNameTextView().setOnClickListener(view -> {
            openSelectDateDialog();
        });
    }

    private void openSelectDateDialog() {
        // The dialog opens on the year and month the calendar is showing.
        SelectDateDialog dialog = SelectDateDialog.getInstance(mSmartCalendarView.getActiveYear(), mSmartCalendarView.getActiveMount());
        // The tag lookup keeps repeated taps from stacking a second dialog; an instance is still
        // built each time but shown only when no "select_date" fragment exists.
        if (getSupportFragmentManager().findFragmentByTag("select_date") == null) {
            dialog.show(getSupportFragmentManager(), "select_date");
        }
    }

    /**
     * Used for show no event  message.
     */
    private void showNoEvent() {
        mNoItemContainer.setVisibility(View.VISIBLE);
        mAttendanceRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Used for hide no event  message.
     */
    private void hideNoEvent() {
        mNoItemContainer.setVisibility(View.GONE);
        mAttendanceRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide current event container and show new event container and add transitions.
     *
     * @param listTask     the list task to update event adapter.
     * @param hasNewEvents the has new event.
     */
    private void toggleEventContainer(Runnable listTask, boolean hasNewEvents) {
        View prevContainer;
        // The container being faded out is chosen by the current visibility of the no-item view:
        // if it is visible it fades out, otherwise the list does.
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            prevContainer = mNoItemContainer;
        } else {
            prevContainer = mAttendanceRecyclerView;
        }
        View newContainer;
        if (hasNewEvents) {
            newContainer = mAttendanceRecyclerView;
        } else {
            newContainer = mNoItemContainer;
        }
        // The previous container fades out over 300 ms, then the list is updated if there are
        // events, then the new container fades in from alpha 0. For example, tapping an empty day
        // while the list is shown fades the list out, leaves its data unchanged, fades the no-item
        // view in and hides the list.
        prevContainer.animate().setDuration(300).alpha(0).withEndAction(() -> {
            if (hasNewEvents) {
                // Swapping the adapter data only after the fade-out keeps the content change
                // hidden from view.
                listTask.run();
            }
            newContainer.animate().setDuration(300).alpha(1).withStartAction(() -> {
                newContainer.setAlpha(0);
                newContainer.setVisibility(View.VISIBLE);
            }).start();
            // When the list replaces itself (one day with events to another), it is not set GONE,
            // so it can fade back in with the new data.
            if (prevContainer != newContainer) {
                prevContainer.setVisibility(View.GONE);
            }
        }).start();

    }

    /**
     * Show events in event container
     *
     * @param cellModel the select cell.
     */
    private void showEvents(SmartCalendarCellModel cellModel) {
        // A cell may return null events; hasNewEvents is then false, listTask never runs, and the
        // loops below never touch the null list.
        List<SmartCalendarEventModel> eventModels = cellModel.getEventModels();
        if (mType == DisciplineModel.Type.TYPE_ATTENDANCE) {
            toggleEventContainer(() -> {
                List<AttendanceModel> models = new ArrayList<>();
                for (SmartCalendarEventModel eventModel : eventModels) {
                    // The cast holds because, for the attendance type,
                    // getAttendanceDataAndFillCalendar gave the calendar only AttendanceEventModel
                    // instances.
                    models.add(((AttendanceEventModel) eventModel).getAttendanceModel());
                }
                mAttendanceListAdapter.setAttendanceModels(models);

            }, eventModels != null && eventModels.size() > 0);
        } else {
            toggleEventContainer(() -> {
                List<DisciplineModel> models = new ArrayList<>();
                for (SmartCalendarEventModel eventModel : eventModels) {
                    models.add(((DisciplineEventModel) eventModel).getDisciplineModel());
                }
                mDisciplineListAdapter.setDisciplineModels(models);

            }, eventModels != null && eventModels.size() > 0);
        }
    }

    /**
     * Find views and assign to member fields.
     */
    private void findViews() {
        mSmartCalendarView = findViewById(R.id.activity_attendance_calendarView);
        mAttendanceRecyclerView = findViewById(R.id.activity_attendance_attendanceRecyclerView);
        mNoItemContainer = findViewById(R.id.activity_attendance_noItemContainer);
        mToolbar = findViewById(R.id.activity_attendance_toolbar);
        mContentGroup = findViewById(R.id.activity_attendance_contentGroup);
        mProgressBar = findViewById(R.id.activity_attendance_loading);
        imgNoItem = findViewById(R.id.activity_attendance_imgNoItem);
        txtNoItem = findViewById(R.id.activity_attendance_txtNoItem);
    }

    /**
     * Used for show loading.
     */
    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mContentGroup.setVisibility(View.GONE);
    }


    /**
     * Used for hide progressbar.
     */
    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mContentGroup.setVisibility(View.VISIBLE);
    }

    /**
     * openDialog and today take a View so they match the android:onClick handler signature;
     * openDialog ignores its argument and moves the calendar to a fixed year and month.
     */
    public void openDialog(View view) {
        mSmartCalendarView.setDate(1398, 8);
    }

    public void today(View view) {
        mSmartCalendarView.goToToday();
    }

    /**
     * fetch disciplines or attendance list
     *
     * @param type     the type of list enum
     * @param callback the callBack interface
     */
    private void fetchDisciplinesList(final DisciplineModel.Type type, final OnVolleyResponseCallback<List<AttendanceModel>> callback) {
        // Runs on the calling main thread before the task is queued, hiding the content group
        // until a callback calls hideLoading.
        showLoading();
        final String typeSt = type.toString();
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    final List<AttendanceModel> models = new ArrayList<>();
                    // Selects rows whose type column equals the enum's toString text, ordered by
                    // date_fa descending as stored text, so the newest record comes first when
                    // dates share one format.
                    String query = " SELECT attendance_enzebat__id,comment_result ,date_fa ,comment,valuee,name_zang FROM ati_attendance_enzebat WHERE `type` ='" + typeSt + "' ORDER BY date_fa DESC";
                    cursor = db.RUN_Query(query);
                    // An empty result skips the loop, and onSuccess still receives an empty list,
                    // so the calendar shows no events and loading still ends.
                    if (cursor.moveToFirst()) {
                        // Column indices are looked up once, outside the loop, and reused for
                        // every row.
                        int attendanceIdIndex = cursor.getColumnIndex("attendance_enzebat__id");
                        int commentResultIndex = cursor.getColumnIndex("comment_result");
                        int dateIndex = cursor.getColumnIndex("date_fa");
                        int commentIndex = cursor.getColumnIndex("comment");
                        int nameZangIndex = cursor.getColumnIndex("name_zang");
                        int valueIndex = cursor.getColumnIndex("valuee");
                        do {
                            String attendanceId = cursor.getString(attendanceIdIndex);
                            String commentResult = cursor.getString(commentResultIndex);
                            String date = cursor.getString(dateIndex);
                            String comment = cursor.getString(commentIndex);
                            String value = cursor.getString(valueIndex);
                            String nameZang = cursor.getString(nameZangIndex);
                            AttendanceModel model;
                            // The constructor receives value before name_zang, which is not the
                            // order the indices were looked up in, so keep these arguments in step
                            // with AttendanceModel's constructor.
                            model = new AttendanceModel(attendanceId, commentResult, date, comment, value, nameZang);
                            models.add(model);
                        } while (cursor.moveToNext());
                    }
                    // The cursor and the database are closed before the result is posted, on both
                    // the success and the failure path.
                    cursor.close();
                    db.close();
                    Util.postOnMainThread(() -> callback.onSuccess(models));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The cursor is null if RUN_Query threw, and already closed if the exception
                    // came after the close above, so both cases are checked.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    db.close();
                    // The exception is turned into an ErrorHelper tagged with a context label and
                    // this class, then delivered to onError on the main thread.
                    Util.postOnMainThread(() -> callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "دریافت لیست حضور و غیاب ها", AttendanceActivity.class)));
                }
            }
        });


    }

    @Override
    public void onDateSelected(int year, int mount) {
        mSmartCalendarView.setDate(year, mount);
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new reads from being queued, while a read that is already running still
        // finishes.
        mExecutorService.shutdown();
        super.onDestroy();
    }
}
