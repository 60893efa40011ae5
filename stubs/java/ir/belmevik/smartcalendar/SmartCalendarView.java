/*
 * Small working replacement of the maker's smartcalendar helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartcalendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import persiandatepicker.util.PersianCalendar;

/**
 * A Persian (Jalali) month calendar: the month name between previous and next buttons, the week
 * day letters from Saturday to Friday, and a 7-column grid of six weeks of day cells that a
 * SmartCalendarCellAdapter draws. Events are listed on the cells of their start dates. One day of
 * the shown month is selected: the initial day, today, or else the 1st.
 */
public class SmartCalendarView extends FrameLayout {
    private static final String[] WEEK_DAY_LETTERS = {"ش", "ی", "د", "س", "چ", "پ", "ج"};
    private static final int CELL_COUNT = 42;
    private static final int FRIDAY_COLUMN = 6;

    private TextView mMonthNameTextView;
    private RecyclerView mRecyclerView;
    private SmartCalendarCellAdapterFactory mAdapterFactory;
    private OnDateSelectListener mOnDateSelectListener;
    private List<? extends SmartCalendarEventModel> mEventModels = new ArrayList<>();
    private int mActiveYear;
    private int mActiveMonth;
    private int mActiveDay;

    public interface OnDateSelectListener {
        void onDateSelected(SmartCalendarCellModel cellModel);
    }

    public SmartCalendarView(Context context) {
        super(context);
        init(context);
    }

    public SmartCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        PersianCalendar today = new PersianCalendar();
        mActiveYear = today.getPersianYear();
        mActiveMonth = today.getPersianMonth();
        mActiveDay = today.getPersianDay();
        setLayoutDirection(LAYOUT_DIRECTION_RTL);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // In a right-to-left calendar the earlier month lies to the right.
        header.addView(createArrow(context, "›", v -> moveMonth(-1)));
        mMonthNameTextView = new TextView(context);
        mMonthNameTextView.setGravity(Gravity.CENTER);
        mMonthNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMonthNameTextView.setTypeface(mMonthNameTextView.getTypeface(), Typeface.BOLD);
        header.addView(mMonthNameTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(createArrow(context, "‹", v -> moveMonth(1)));
        root.addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        for (String letter : WEEK_DAY_LETTERS) {
            TextView textView = new TextView(context);
            textView.setText(letter);
            textView.setGravity(Gravity.CENTER);
            weekDays.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekDays);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        mRecyclerView.setNestedScrollingEnabled(false);
        root.addView(mRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showMonthName();
    }

    private TextView createArrow(Context context, String text, OnClickListener onClickListener) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        arrow.setPadding(padding, 0, padding, 0);
        arrow.setOnClickListener(onClickListener);
        return arrow;
    }

    /**
     * Shows the month with cells from adapters of the factory. The owner is the screen that hosts
     * the calendar; the cells are built on the main thread, so nothing has to follow its
     * lifecycle.
     */
    public void setAdapter(SmartCalendarCellAdapterFactory adapterFactory, LifecycleOwner owner) {
        mAdapterFactory = adapterFactory;
        showMonth();
    }

    public void setEventModels(ArrayList<? extends SmartCalendarEventModel> eventModels) {
        mEventModels = eventModels == null ? new ArrayList<SmartCalendarEventModel>() : eventModels;
        showMonth();
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        mOnDateSelectListener = onDateSelectListener;
    }

    /**
     * Shows the month of the date with that day selected.
     */
    public void setInitialDate(int year, int month, int day) {
        mActiveYear = year;
        mActiveMonth = month;
        mActiveDay = day;
        showMonth();
    }

    /**
     * Shows the month, selecting today when it lies in it and the 1st otherwise.
     */
    public void setDate(int year, int month) {
        PersianCalendar today = new PersianCalendar();
        boolean currentMonth = today.getPersianYear() == year && today.getPersianMonth() == month;
        setInitialDate(year, month, currentMonth ? today.getPersianDay() : 1);
    }

    public void goToToday() {
        PersianCalendar today = new PersianCalendar();
        setInitialDate(today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
    }

    public int getActiveYear() {
        return mActiveYear;
    }

    public int getActiveMount() {
        return mActiveMonth;
    }

    public int getActiveDay() {
        return mActiveDay;
    }

    public TextView getMountNameTextView() {
        return mMonthNameTextView;
    }

    private void moveMonth(int amount) {
        int months = mActiveYear * 12 + (mActiveMonth - 1) + amount;
        setDate(months / 12, months % 12 + 1);
    }

    private void showMonthName() {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(mActiveYear, mActiveMonth, 1);
        mMonthNameTextView.setText(String.format(new Locale("fa"), "%s %d", calendar.getPersianMonthName(), mActiveYear));
    }

    /**
     * Builds the shown month's cells into a new adapter and reports the selected day.
     */
    private void showMonth() {
        showMonthName();
        if (mAdapterFactory == null)
            return;
        SmartCalendarCellAdapter<? extends RecyclerView.ViewHolder> adapter = mAdapterFactory.getInstance(getContext());
        adapter.setOnCellSelectListener(this::onCellSelected);
        adapter.setCellModels(createCellModels());
        mRecyclerView.setAdapter(adapter);
        SmartCalendarCellModel selected = adapter.getSelectedDate();
        if (selected != null && mOnDateSelectListener != null)
            mOnDateSelectListener.onDateSelected(selected);
    }

    private void onCellSelected(SmartCalendarCellModel cellModel) {
        if (cellModel.getPersianYear() == mActiveYear && cellModel.getPersianMonth() == mActiveMonth)
            mActiveDay = cellModel.getPersianDay();
        if (mOnDateSelectListener != null)
            mOnDateSelectListener.onDateSelected(cellModel);
    }

    /**
     * Six weeks from Saturday to Friday around the shown month: the last days of the previous
     * month, the month, then the first days of the next month.
     */
    private List<SmartCalendarCellModel> createCellModels() {
        PersianCalendar calendar = new PersianCalendar();
        int todayKey = dateKey(calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());
        calendar.setPersianDate(mActiveYear, mActiveMonth, 1);
        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so this gives Saturday 0 ... Friday 6.
        int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) % 7;
        int monthLength = getMonthLength(mActiveYear, mActiveMonth);
        mActiveDay = Math.max(1, Math.min(mActiveDay, monthLength));
        int previousMonths = mActiveYear * 12 + mActiveMonth - 2;
        int previousYear = previousMonths / 12;
        int previousMonth = previousMonths % 12 + 1;
        int previousLength = getMonthLength(previousYear, previousMonth);
        int nextMonths = previousMonths + 2;

        SparseArray<List<SmartCalendarEventModel>> eventsByDay = groupEventsByDay();
        List<SmartCalendarCellModel> cellModels = new ArrayList<>();
        for (int i = 0; i < CELL_COUNT; i++) {
            int year = mActiveYear;
            int month = mActiveMonth;
            int day = i - firstColumn + 1;
            if (day < 1) {
                year = previousYear;
                month = previousMonth;
                day += previousLength;
            } else if (day > monthLength) {
                year = nextMonths / 12;
                month = nextMonths % 12 + 1;
                day -= monthLength;
            }
            int key = dateKey(year, month, day);
            boolean inactivate = month != mActiveMonth;
            List<SmartCalendarEventModel> events = eventsByDay.get(key, new ArrayList<SmartCalendarEventModel>());
            SmartCalendarCellModel cellModel = new SmartCalendarCellModel(year, month, day, key == todayKey,
                    i % 7 == FRIDAY_COLUMN, inactivate, events);
            cellModel.setSelected(!inactivate && day == mActiveDay);
            cellModels.add(cellModel);
        }
        return cellModels;
    }

    private SparseArray<List<SmartCalendarEventModel>> groupEventsByDay() {
        SparseArray<List<SmartCalendarEventModel>> eventsByDay = new SparseArray<>();
        for (SmartCalendarEventModel eventModel : mEventModels) {
            int key = parseDateKey(eventModel.getStartDate());
            if (key == -1)
                continue;
            List<SmartCalendarEventModel> events = eventsByDay.get(key);
            if (events == null) {
                events = new ArrayList<>();
                eventsByDay.put(key, events);
            }
            events.add(eventModel);
        }
        return eventsByDay;
    }

    /**
     * Months 1 to 6 have 31 days, 7 to 11 have 30, and the 12th has 30 in a leap year, else 29.
     */
    private static int getMonthLength(int year, int month) {
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(year, 12, 1);
        return calendar.isPersianLeapYear() ? 30 : 29;
    }

    private static int dateKey(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    /**
     * Reads "year/month/day" (or with '-'), ignoring a time after the day; -1 when it is no date.
     */
    private static int parseDateKey(String date) {
        if (date == null)
            return -1;
        String[] parts = date.trim().split("[/\\-\\s]");
        if (parts.length < 3)
            return -1;
        try {
            return dateKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
