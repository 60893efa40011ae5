/*
 * A custom calendar cell container that turns four boolean flags into drawable states: selected,
 * current day, holiday and has-event. A state-list background or child drawable can then style the
 * cell from these flags alone. Each setter stores its flag and calls refreshDrawableState, which
 * makes the framework call onCreateDrawableState again, where each flag that is true is merged
 * into the state array.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.zendalio.ati_school_student.R;

public class SmartCalenderCellViewGroup extends ConstraintLayout {
    private boolean mSelected;
    private boolean mIsCurrent, mIsHoliday, mHasEvent;

    public SmartCalenderCellViewGroup(Context context) {
        super(context);
    }

    public SmartCalenderCellViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartCalenderCellViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartCalenderCellViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Single-entry state sets merged by onCreateDrawableState; the first is the platform's
     * selected state, the other three are app-defined attributes.
     */
    private static final int[] mSelectedStateSet = {android.R.attr.state_selected};
    private static final int[] mCurrentStateSet = {R.attr.state_current};
    private static final int[] mHolidayStateSet = {R.attr.state_holiday};
    private static final int[] mHasEventStateSet = {R.attr.state_has_event};

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Four extra slots are reserved, one per flag, because mergeDrawableStates copies into the
        // free tail of this array and would have no room for the added states otherwise.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);

        if (isSelected()) {
            mergeDrawableStates(drawableState, mSelectedStateSet);
        }
        if (isHoliday()) {
            mergeDrawableStates(drawableState, mHolidayStateSet);
        }

        if (isCurrent()) {
            mergeDrawableStates(drawableState, mCurrentStateSet);
        }

        if (hasEvent()) {
            mergeDrawableStates(drawableState, mHasEventStateSet);
        }

        return drawableState;
    }

    /**
     * Backed by mSelected rather than View's own selected flag, and setSelected does not call
     * super, so the selected drawable state comes only from the merge in onCreateDrawableState.
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        refreshDrawableState();
    }

    public boolean isCurrent() {
        return mIsCurrent;
    }

    public void setCurrent(boolean current) {
        mIsCurrent = current;
        refreshDrawableState();
    }

    public boolean isHoliday() {
        return mIsHoliday;
    }

    public void setHoliday(boolean holiday) {
        mIsHoliday = holiday;
        refreshDrawableState();
    }

    public boolean hasEvent() {
        return mHasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.mHasEvent = hasEvent;
        refreshDrawableState();
    }

}
