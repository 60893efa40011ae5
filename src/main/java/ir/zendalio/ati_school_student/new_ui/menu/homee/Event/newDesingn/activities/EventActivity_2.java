/*
 * Shows a Persian calendar pager and a list of the events on the selected day, both fed from
 * events read out of the active user's local database. onCreate wires the views and adapters,
 * shows today's date in the header, and then loads events on a background thread. On success the
 * events go to the calendar adapter, and the pager is attached and moved to its middle position.
 * Each date tap or page change goes through dateSelected, which swaps in the day's events or the
 * empty-day placeholder and rewrites the header.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters.EventListAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters.SmartCalendarRecyclerViewAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters.SmartCalendarViewAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.EventModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.SmartCalendarCellModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import persiandatepicker.util.PersianCalendar;

public class EventActivity_2 extends AppCompatActivity {

    private static final int EDIT_EVENT_REQ_CODE = 0xc8;
    private final int ADD_EVENT_REQ_CODE = 0x190;
    private ViewPager2 mCalendarViewPager;
    private SmartCalendarViewAdapter mSmartCalendarAdapter;

    private TextView txtSelectedDate;
    private RelativeLayout mNoEventContainer;
    private ImageView imgEventDivider;
    private RecyclerView mEventListRecyclerView;
    private EventListAdapter mEventListAdapter;
    private OnListItemClickListener<EventModel> mOnEventClickListener;
    private List<EventModel> mEventModels;
    private RelativeLayout root;
    private TextView txtNoItem;
    private ImageView imgNoItem;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;
    /**
     * Id of the active user. It selects which user's database is opened and whose in-app
     * notifications are cleared.
     */
    private String mActiveUserId;
    private MyClass_Database db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_2);

        findViews();
        // initListeners must run before the list adapter is built, because the click listener it
        // creates is passed to setOnItemClickListener right after.
        initListeners();
        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        db = new MyClass_Database(getApplicationContext(), mActiveUserId);
        mEventListAdapter = new EventListAdapter(new ArrayList<>());
        mEventListAdapter.setOnItemClickListener(mOnEventClickListener);
        mEventListRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mEventListRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        mEventListRecyclerView.setAdapter(mEventListAdapter);


        // The header shows today's Persian date until a date is selected.
        PersianCalendar persianCalendar = new PersianCalendar();
        txtSelectedDate.setText(getSelectedShortDate(
                persianCalendar.getPersianWeekDayName(),
                persianCalendar.getPersianDay(),
                persianCalendar.getPersianMonthName()
        ));

        mSmartCalendarAdapter = new SmartCalendarViewAdapter(this, true);
        mSmartCalendarAdapter.setOnDateSelectListener(new SmartCalendarRecyclerViewAdapter.OnDateSelectListener() {
            @Override
            public void onSelect(SmartCalendarCellModel cellModel, int position) {
                dateSelected(cellModel);
            }
        });

        // Paging also counts as a selection: the adapter's selected date for the new page goes
        // through dateSelected, which ignores null.
        mCalendarViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                dateSelected(mSmartCalendarAdapter.getSelectedDate(position));
            }
        });

        // The root content stays hidden behind the progress bar until fetchEvents reports back on
        // either path.
        showLoading();
        fetchEvents(new OnVolleyResponseCallback<List<EventModel>>() {
            @Override
            public void onSuccess(List<EventModel> response) {
                hideLoading();
                mEventModels = response;
                // Events are given to the adapter before it is attached to the pager, so the first
                // pages are bound with them already present.
                mSmartCalendarAdapter.setEvents(mEventModels);
                mCalendarViewPager.setAdapter(mSmartCalendarAdapter);
                // Jumps without animation to position Integer.MAX_VALUE / 2 (1073741823). The page
                // change callback then passes that page's selected date to dateSelected.
                mCalendarViewPager.setCurrentItem(Integer.MAX_VALUE / 2, false);
            }

            @Override
            public void onError(ErrorHelper error) {
                hideLoading();
                // Only CODE_UNKNOWN errors replace the content with the no-item message and an
                // exception snackbar. For any other code, hideLoading has already shown the root
                // while the pager still has no adapter.
                if (error.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {
                    showNoItem(error.getMessage());
                    MySnackbar.showExceptionMessage(txtSelectedDate, error.getExceptionMessage());
                }
            }
        });

        // Clears the user's in-app notifications tagged "events" as soon as the screen opens,
        // whether or not loading succeeds.
        InAppNotificationUtil.clearInAppNotification(
                getApplicationContext(),
                mActiveUserId,
                "events");

    }

    private void showNoItem(String msg) {
        // Hides the main content and shows the message container, changing each visibility only
        // when it differs from the target.
        if (root.getVisibility() == View.VISIBLE)
            root.setVisibility(View.GONE);

        if (mNoItemContainer.getVisibility() != View.VISIBLE)
            mNoItemContainer.setVisibility(View.VISIBLE);

        txtNoItem.setText(msg);
    }

    /**
     * showLoading and hideLoading toggle the progress bar and the root content as opposites.
     */
    private void showLoading() {
        if (mProgressBar.getVisibility() != View.VISIBLE)
            mProgressBar.setVisibility(View.VISIBLE);

        if (root.getVisibility() == View.VISIBLE)
            root.setVisibility(View.GONE);
    }

    private void hideLoading() {
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);

        if (root.getVisibility() != View.VISIBLE)
            root.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        mOnEventClickListener = new OnListItemClickListener<EventModel>() {
            @Override
            public void onItemClicked(int position, EventModel model) {
                openEventViewActivity(model);
            }
        };
    }

    private void openEventViewActivity(EventModel model) {
        Intent intent = new Intent(this, EventViewActivity.class);
        // EventModel goes in whole as an extra under event_model, which the putExtra overload
        // allows only for Parcelable or Serializable values.
        intent.putExtra("event_model", model);
        startActivity(intent);
    }

    private void dateSelected(SmartCalendarCellModel cellModel) {
        // A null cell is ignored and leaves both the list and the header unchanged.
        if (cellModel == null) {
            return;
        }

        if (cellModel.hasEvent()) {
            hideNoEvent();
            List<EventModel> eventModels = cellModel.getEventModels();
            mEventListAdapter.setEventModels(eventModels);
        } else {
            showNoEvent();
        }

        txtSelectedDate.setText(getSelectedShortDate(
                cellModel.getDayOfWeekName(),
                cellModel.getPersianDay(),
                cellModel.getCurrentMountName()
        ));
    }

    private void showNoEvent() {
        mNoEventContainer.setVisibility(View.VISIBLE);
        // The divider becomes INVISIBLE rather than GONE, so it keeps its space while the list is
        // removed from layout.
        imgEventDivider.setVisibility(View.INVISIBLE);
        mEventListRecyclerView.setVisibility(View.GONE);
    }

    private void hideNoEvent() {
        mNoEventContainer.setVisibility(View.GONE);
        imgEventDivider.setVisibility(View.VISIBLE);
        mEventListRecyclerView.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        mCalendarViewPager = findViewById(R.id.calendar_viewPager);
        txtSelectedDate = findViewById(R.id.activity_event_txtSelectedDate);
        mNoEventContainer = findViewById(R.id.activity_event_noEventContainer);
        imgEventDivider = findViewById(R.id.activity_event_imgDate_divider);
        mEventListRecyclerView = findViewById(R.id.activity_event_eventRecyclerView);
        root = findViewById(R.id.activity_event_root);
        txtNoItem = findViewById(R.id.activity_event_txtNoItem);
        imgNoItem = findViewById(R.id.activity_event_imgNoItem);
        mNoItemContainer = findViewById(R.id.activity_event_noItemContainer);
        mProgressBar = findViewById(R.id.activity_event_loading);
    }

    private String getSelectedShortDate(@NonNull String weekDayName, int day, @NonNull String monthName) {
        // Produces weekday, day and month name separated by spaces. The day is padded to width
        // two, so 5 becomes " 5", and its digits follow the fa locale.
        return String.format(new Locale("fa"),
                "%s %2d %s",
                weekDayName, day, monthName);
    }

    private void fetchEvents(@NonNull OnVolleyResponseCallback<List<EventModel>> callback) {
        // A fresh single-thread executor is created per call. Calling shutdown right after execute
        // lets the queued task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                List<EventModel> eventModels = new ArrayList<>();

                // Reads only events whose event_type is 1, ordered by start_datefa descending.
                Cursor cursor = db.RUN_Query("SELECT ati_event.event__id, \nati_event.start_datefa, \nati_event.reminder_date, \nati_event.end_datefa, \nati_event.reminder_time, \nati_event.start_time, \nati_event.end_time, \nati_event.title, \nati_event.description, \nati_event.seen \nFROM  \nati_event WHERE ati_event.event_type = 1  ORDER BY ati_event.start_datefa DESC");

                try {
                // Column indexes are resolved once by name before the row loop instead of once per
                // row.
                int event__id = cursor.getColumnIndex("event__id");
                int start_datefa = cursor.getColumnIndex("start_datefa");
                int end_datefa = cursor.getColumnIndex("end_datefa");
                int reminder_date = cursor.getColumnIndex("reminder_date");
                int reminder_time = cursor.getColumnIndex("reminder_time");
                int start_time = cursor.getColumnIndex("start_time");
                int end_time = cursor.getColumnIndex("end_time");
                int title = cursor.getColumnIndex("title");
                int description = cursor.getColumnIndex("description");

                while (cursor.moveToNext()) {
                    EventModel eventModel = new EventModel();
                    eventModel.setTitle(cursor.getString(title));
                    eventModel.setDescription(cursor.getString(description));
                    eventModel.setStartTime(cursor.getString(start_time));
                    eventModel.setStartDate(cursor.getString(start_datefa));
                    eventModel.setEndTime(cursor.getString(end_time));
                    eventModel.setEndDate(cursor.getString(end_datefa));
                    eventModel.setReminderTime(cursor.getString(reminder_time));
                    eventModel.setReminderDate(cursor.getString(reminder_date));
                    eventModel.setId(cursor.getString(event__id));

                    eventModels.add(eventModel);
                }
                } finally {
                    cursor.close();
                }

                // The callbacks change views, so both outcomes are handed to Util.postOnMainThread
                // instead of being called on the worker thread.
                Util.postOnMainThread(() -> callback.onSuccess(eventModels));
            } catch (Exception e) {
                Util.postOnMainThread(() -> {
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(
                            getApplicationContext(),
                            e,
                            "دریافت اطلاعات رویداد ها",
                            EventActivity_2.class
                    ));
                });
            }
        });
        executor.shutdown();
    }
}
