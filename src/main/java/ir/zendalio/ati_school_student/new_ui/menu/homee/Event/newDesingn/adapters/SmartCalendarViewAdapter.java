/*
 * Supplies SmartCalendarFragment pages to a ViewPager2 with Integer.MAX_VALUE pages, giving each
 * page an offset from the middle position. Each fragment reports its tag through OnCreateListener,
 * and the adapter maps page position to that tag. The lookup methods use this map to find a live
 * page through the host's FragmentManager and forward selection and event-change calls to it. The
 * date listener, events list, English-day flag and show-events flag are handed to each fragment
 * when createFragment runs, so later changes reach only pages created afterwards.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.adapters;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.fragments.SmartCalendarFragment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.EventModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.SmartCalendarCellModel;

import java.util.List;

public class SmartCalendarViewAdapter extends FragmentStateAdapter {

    private List<EventModel> mEventModels;
    /**
     * Child fragment manager when hosted by a fragment, support fragment manager when hosted by an
     * activity; every lookup by tag goes through it.
     */
    private FragmentManager mFragmentManager;
    /**
     * Page position to fragment tag, filled through OnCreateListener. Entries are never removed
     * here, so a lookup for a position whose fragment is gone may find nothing.
     */
    private SparseArray<String> mTags = new SparseArray<>();
    private SmartCalendarRecyclerViewAdapter.OnDateSelectListener mOnDateSelectListener;
    private boolean mShowEnglishDay = true;
    private boolean mShowEvents;

    public SmartCalendarViewAdapter(@NonNull Fragment fragment, boolean showEvent) {
        super(fragment);
        mFragmentManager = fragment.getChildFragmentManager();
        mShowEvents = showEvent;
    }

    public SmartCalendarViewAdapter(@NonNull FragmentActivity fragmentActivity, boolean showEvent) {
        super(fragmentActivity);
        mFragmentManager = fragmentActivity.getSupportFragmentManager();
        mShowEvents = showEvent;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The offset is position minus Integer.MAX_VALUE / 2 (1073741823): position 1073741823
        // gets 0, 1073741824 gets 1, and 1073741822 gets -1.
        SmartCalendarFragment smartCalendarFragment = SmartCalendarFragment.getInstance(position - Integer.MAX_VALUE / 2, mShowEvents, mShowEnglishDay, mEventModels);
        smartCalendarFragment.setOnDateSelectListener(mOnDateSelectListener);
        smartCalendarFragment.setOnCreateListener(new SmartCalendarFragment.OnCreateListener() {
            @Override
            public void onCreated(String tag) {
                // A tag is recorded only once the fragment calls onCreated; until then the lookup
                // methods find nothing for this position.
                mTags.put(position, tag);
            }
        });
        return smartCalendarFragment;
    }

    public void notifyHasNoEvent(int position, EventModel eventModel) {
        // Does nothing when no live fragment is found for that position; notifyHasEvent below
        // behaves the same way.
        SmartCalendarFragment smartCalendarFragment = (SmartCalendarFragment) mFragmentManager.findFragmentByTag(mTags.get(position));
        if (smartCalendarFragment != null) {
            smartCalendarFragment.notifyHasNoEvent(eventModel);
        }
    }

    public void notifyHasEvent(int position, EventModel eventModel) {
        SmartCalendarFragment smartCalendarFragment = (SmartCalendarFragment) mFragmentManager.findFragmentByTag(mTags.get(position));
        if (smartCalendarFragment != null) {
            smartCalendarFragment.notifyHasEvent(eventModel);
        }
    }

    @Override
    public int getItemCount() {
        // With the middle-position offset above, this leaves about a billion pages on each side of
        // offset 0.
        return Integer.MAX_VALUE;
    }

    public void setOnDateSelectListener(SmartCalendarRecyclerViewAdapter.OnDateSelectListener onDateSelectListener) {
        mOnDateSelectListener = onDateSelectListener;
    }

    /**
     * Return selected date in current smart calendar fragment;
     * @param position position of current fragment;
     */
    public SmartCalendarCellModel getSelectedDate(int position) {
        // Returns null when no fragment is found for the position, so callers must handle a page
        // that has not been created yet.
        SmartCalendarFragment smartCalendarFragment = (SmartCalendarFragment) mFragmentManager.findFragmentByTag(mTags.get(position));
        if (smartCalendarFragment != null) {
            return smartCalendarFragment.getSelectedDate();
        }
        return null;
    }

    public void setSelectedDate(SmartCalendarCellModel smartCalendarCellModel, int position) {
        SmartCalendarFragment smartCalendarFragment = (SmartCalendarFragment) mFragmentManager.findFragmentByTag(mTags.get(position));
        if (smartCalendarFragment != null) {
            smartCalendarFragment.setSelectedDate(smartCalendarCellModel);
        }
    }

    public List<EventModel> getCurrentEventModel(int position) {
        // Same lookup as above; returns null when no fragment is found.
        SmartCalendarFragment smartCalendarFragment = (SmartCalendarFragment) mFragmentManager.findFragmentByTag(mTags.get(position));
        if (smartCalendarFragment != null) {
            return smartCalendarFragment.getCurrentMountEventModels();
        }

        return null;
    }

    public void setShowEnglishDay(boolean showEnglishDay) {
        mShowEnglishDay = showEnglishDay;
    }

    public void setEvents(List<EventModel> eventModels) {
        // Stored by reference and passed to fragments created later; fragments already created are
        // not updated here.
        mEventModels = eventModels;
    }
}
