/*
 * Shows one Persian month as a seven-column grid of 42 day cells, offset from the current month by
 * mAddMount. Options arrive through getInstance, which stores them in fields and in the arguments
 * Bundle; onCreate reads them back, and onViewCreated fills the header, builds the cells with
 * getCellModels and hands them to the adapter. getCellModels also filters the event list down to
 * the displayed month and attaches matching events to each cell. Once the view exists,
 * notifyHasEvent, notifyHasNoEvent and notifyDataSetChanged update cells through the adapter.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gun0912.tedbottompicker.GridSpacingItemDecoration;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters.SmartCalendarRecyclerViewAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.EventModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.SmartCalendarCellModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import persiandatepicker.util.PersianCalendar;

public class SmartCalendarFragment extends Fragment {
    private TextView txtDate;
    private RecyclerView mCalendarRecyclerView;
    private List<SmartCalendarCellModel> mCellModels = new ArrayList<>();
    private int mCurrentMount = 0;
    /**
     * Month offset from today's Persian month: 0 shows the current month, 1 the next, -1 the
     * previous; it also decides which cell starts selected.
     */
    private int mAddMount = 0;
    private boolean mShowEvents = true;
    private boolean mShowEnglishDay = true;
    /**
     * Set only by getInstance and kept only in this field, not in the arguments Bundle.
     */
    private List<EventModel> mEventModels;
    /**
     * Rebuilt by setEventModels on every getCellModels call, holding only events whose month
     * matches the displayed month.
     */
    private List<EventModel> mCurrentMountEventModels;
    private SmartCalendarRecyclerViewAdapter.OnDateSelectListener mOnDateSelectListener;
    private SmartCalendarRecyclerViewAdapter adapter;
    private OnCreateListener mOnCreateListener;
    private String tag;

    private static final String ARG_ADD_MOUNT = "add_mount";
    private static final String ARG_SHOW_EVENTS = "show_events";
    private static final String ARG_SHOW_ENGLISH_DAY = "show_english_day";

    public static SmartCalendarFragment getInstance(int addMount, boolean showEvents, boolean showEnglishDay, List<EventModel> eventModels) {
        SmartCalendarFragment smartCalendarFragment = new SmartCalendarFragment();
        smartCalendarFragment.mAddMount = addMount;
        smartCalendarFragment.mShowEvents = showEvents;
        smartCalendarFragment.mShowEnglishDay = showEnglishDay;
        smartCalendarFragment.mEventModels = eventModels;

        Bundle args = new Bundle();
        args.putInt(ARG_ADD_MOUNT, addMount);
        args.putBoolean(ARG_SHOW_EVENTS, showEvents);
        args.putBoolean(ARG_SHOW_ENGLISH_DAY, showEnglishDay);
        smartCalendarFragment.setArguments(args);

        return smartCalendarFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each read falls back to the value already in the field when the key is absent.
            mAddMount = args.getInt(ARG_ADD_MOUNT, mAddMount);
            mShowEvents = args.getBoolean(ARG_SHOW_EVENTS, mShowEvents);
            mShowEnglishDay = args.getBoolean(ARG_SHOW_ENGLISH_DAY, mShowEnglishDay);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_calendar_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.addPersianDate(Calendar.MONTH, mAddMount);
        String currentMountName = persianCalendar.getPersianMonthName();

        // The header shows the offset month's name and year, formatted under the fa locale with
        // the year padded to at least two characters.
        txtDate.setText(String.format(new Locale("fa"), "%s %2d", currentMountName, persianCalendar.getPersianYear()));

        // Seven columns, one per weekday, so the 42 cells form six rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);

        mCalendarRecyclerView.setLayoutManager(layoutManager);

        // Called before the adapter is created below, so the adapter-backed methods of this
        // fragment cannot be used from inside this callback.
        if (mOnCreateListener != null) {
            mOnCreateListener.onCreated(getTag());
        }


        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space_1dp);
        mCalendarRecyclerView.addItemDecoration(new GridSpacingItemDecoration(7, spacingInPixels, false));
        mCellModels = getCellModels(mAddMount);


        adapter = new SmartCalendarRecyclerViewAdapter(getContext(), mCellModels, mShowEvents);
        adapter.setShowEnglishDay(mShowEnglishDay);
        // Only a listener set before this point reaches the adapter; a later
        // setOnDateSelectListener call just stores the field.
        adapter.setOnDateSelectListener(mOnDateSelectListener);
        mCalendarRecyclerView.setAdapter(adapter);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


    }

    public void setOnDateSelectListener(SmartCalendarRecyclerViewAdapter.OnDateSelectListener onDateSelectListener) {
        this.mOnDateSelectListener = onDateSelectListener;
    }

    public void notifyDataSetChanged() {

        // Rebuilds all 42 cells from mEventModels and gives them to the adapter; the adapter must
        // already exist, so this only works after onViewCreated.
        adapter.setCellModels(getCellModels(mAddMount));


    }

    public void notifyHasNoEvent(EventModel eventModel) {

        // Start dates are read as year/month/day split on "/", e.g. "1402/7/15" gives day 15,
        // month 7, year 1402; a non-numeric part or fewer than three parts throws.
        String[] parts = eventModel.getStartDate().split("/");
        int day = Integer.parseInt(parts[2]);
        int mounth = Integer.parseInt(parts[1]);
        int year = Integer.parseInt(parts[0]);

        int index = -1;
        // A match is looked for across the whole grid; 42 consecutive days hold no duplicate date,
        // so at most one cell matches, and none when the date lies outside the grid.
        for (int i = 0; i < mCellModels.size(); i++) {
            SmartCalendarCellModel smartCalendarCellModel = mCellModels.get(i);
            if (smartCalendarCellModel.getPersianDay() == day &&
                    smartCalendarCellModel.getCurrentMount() == mounth &&
                    smartCalendarCellModel.getCurrentYear() == year)
                index = i;
        }
        if (index != -1)
            adapter.notifyCellHasNoEvent(index);
    }

    public void notifyHasEvent(EventModel eventModel) {

        String[] parts = eventModel.getStartDate().split("/");
        int day = Integer.parseInt(parts[2]);
        int mounth = Integer.parseInt(parts[1]);
        int year = Integer.parseInt(parts[0]);

        int index = -1;
        for (int i = 0; i < mCellModels.size(); i++) {
            SmartCalendarCellModel smartCalendarCellModel = mCellModels.get(i);
            if (smartCalendarCellModel.getPersianDay() == day &&
                    smartCalendarCellModel.getCurrentMount() == mounth &&
                    smartCalendarCellModel.getCurrentYear() == year)
                index = i;
        }
        if (index != -1)
            adapter.notifyCellHasEvent(index);
    }

    private void findViews(View view) {
        mCalendarRecyclerView = view.findViewById(R.id.smart_calendar_recyclerView);
        txtDate = view.findViewById(R.id.smart_calendar_txtDate);
    }

    private void setEventModels(List<EventModel> eventModels, int mount) {

        List<EventModel> eventModelList = new ArrayList<>();
        // A null list gives an empty result. Only the month is compared here; the year is checked
        // per cell in getCellModels.
        if (eventModels != null) {
            for (EventModel eventModel : eventModels) {
                String[] parts = eventModel.getStartDate().split("/");
                int at_mount = Integer.parseInt(parts[1]);
                if (mount == at_mount)
                    eventModelList.add(eventModel);
            }
        }
        this.mCurrentMountEventModels = eventModelList;
    }


    public List<EventModel> getCurrentMountEventModels() {
        return mCurrentMountEventModels;
    }

    private List<SmartCalendarCellModel> getCellModels(int addOnMount) {

        List<SmartCalendarCellModel> modelList = new ArrayList<>();

        // Today's date, used to flag the current-day cell.
        PersianCalendar now = new PersianCalendar();
        int nowDay = now.getPersianDay();
        int nowMount = now.getPersianMonth();
        int nowYear = now.getPersianYear();

        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.addPersianDate(Calendar.MONTH, addOnMount);
        int currentMount = persianCalendar.getPersianMonth();

        // Events are filtered before the loop below, which iterates mCurrentMountEventModels.
        setEventModels(mEventModels, persianCalendar.getPersianMonth());

        PersianCalendar dayCalendar = new PersianCalendar();
        dayCalendar.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), 1);
        // The weekday value of the first of the month equals the number of leading cells taken
        // from the previous month (see the example below).
        int day = dayCalendar.get_Day_Of_Week();

        PersianCalendar mountBegin = new PersianCalendar();
        // Day 15, then one month back, lands the calendar in the preceding month, whose length
        // sets where the leading cells begin.
        mountBegin.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), 15);
        mountBegin.addPersianDate(Calendar.MONTH, -1);

        // first cell: the days of the previous month that fill the first week
        int x = getMaximumDAyOfMount(mountBegin.getPersianYear(), mountBegin.getPersianMonth());
        // Example: the previous month has 31 days and day is 3, so beginDay is 31 - 2 = 29; cells
        // 29, 30 and 31 come first and the displayed month's first day sits at index 3.
        x = x - (day - 1);
        int beginDay = x;
        PersianCalendar cellDate = new PersianCalendar();
        cellDate.setPersianDate(mountBegin.getPersianYear(), mountBegin.getPersianMonth(), beginDay);

        // A separate cursor is used because it is advanced one day per cell.
        PersianCalendar dayTmp = new PersianCalendar();

        dayTmp.setPersianDate(cellDate.getPersianYear(), cellDate.getPersianMonth(), cellDate.getPersianDay());

        // 42 cells make six full weeks of seven days.
        for (int i = 0; i < 42; i++) {
            SmartCalendarCellModel smartCalendarCellModel = new SmartCalendarCellModel();

            smartCalendarCellModel.setPersianDay(dayTmp.getPersianDay());
            smartCalendarCellModel.setEnglishDay(dayTmp.get(Calendar.DAY_OF_MONTH));
            smartCalendarCellModel.setDayOfWeek(dayTmp.get_Day_Of_Week());
            smartCalendarCellModel.setCurrentMount(dayTmp.getPersianMonth());
            smartCalendarCellModel.setCurrentYear(dayTmp.getPersianYear());
            smartCalendarCellModel.setCurrentMountName(dayTmp.getPersianMonthName());
            smartCalendarCellModel.setDayOfWeekName(dayTmp.getPersianWeekDayName());

            // Leading and trailing days from neighbouring months are marked inactive.
            if (dayTmp.getPersianMonth() != persianCalendar.getPersianMonth()) {
                smartCalendarCellModel.setInactivate(true);
            } else
                smartCalendarCellModel.setInactivate(false);

            if (dayTmp.getPersianDay() == nowDay &&
                    dayTmp.getPersianMonth() == nowMount &&
                    dayTmp.getPersianYear() == nowYear) {
                smartCalendarCellModel.setCurrentDay(true);
                // Today is selected only when it falls inside the displayed month, not in a filler
                // cell.
                if (dayTmp.getPersianMonth() == currentMount) {
                    smartCalendarCellModel.setSelected(true);
                }
            }

            // When another month is shown, its first day is selected instead.
            if (mAddMount != 0) {
                if (currentMount == dayTmp.getPersianMonth() && dayTmp.getPersianDay() == 1) {
                    smartCalendarCellModel.setSelected(true);
                }
            }

            List<EventModel> eventModels = new ArrayList<>();
            // Because this list holds only events of the displayed month, filler cells from
            // neighbouring months never receive events.
            for (EventModel eventModel : mCurrentMountEventModels
            ) {
                String[] parts = eventModel.getStartDate().split("/");
                int eventDay = Integer.parseInt(parts[2]);
                int eventMount = Integer.parseInt(parts[1]);
                int eventYear = Integer.parseInt(parts[0]);

                if (smartCalendarCellModel.getPersianDay() == eventDay) {
                    if (eventMount == smartCalendarCellModel.getCurrentMount()) {
                        if (eventYear == smartCalendarCellModel.getCurrentYear()) {
                            smartCalendarCellModel.setHasEvent(true);
                            eventModels.add(eventModel);
                        }
                    }
                }

            }
            // Each cell gets its own list, which is empty when no event falls on that date.
            smartCalendarCellModel.setEventModels(eventModels);
            modelList.add(smartCalendarCellModel);

            // The cursor steps one day, crossing month and year boundaries through the calendar.
            dayTmp.addPersianDate(Calendar.DATE, 1);
        }

        return modelList;
    }

    /**
     * Persian month lengths: months 1–6 have 31 days, 7–11 have 30, and month 12 has 30 in a leap
     * year or 29 otherwise. The calendar is set to the first of the given month so the leap check
     * applies to that year, e.g. month 12 of a non-leap year gives 29.
     */
    private int getMaximumDAyOfMount(int year, int mount) {
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(year, mount, 1);

        if (mount <= 6)
            return 31;

        if (mount < 12)
            return 30;

        if (persianCalendar.isPersianLeapYear())
            return 30;
        else
            return 29;
    }

    /**
     * Delegates to the adapter, so it is valid only after onViewCreated.
     */
    @Nullable
    public SmartCalendarCellModel getSelectedDate() {
        return adapter.getSelectedDate();
    }

    public void setSelectedDate(SmartCalendarCellModel date) {
        adapter.setSelectedDate(date);
    }

    public void setOnCreateListener(OnCreateListener listener) {
        this.mOnCreateListener = listener;
    }

    /**
     * Receives the fragment's tag when onViewCreated reaches the layout-manager step.
     */
    public interface OnCreateListener {
        void onCreated(String tag);
    }

}
