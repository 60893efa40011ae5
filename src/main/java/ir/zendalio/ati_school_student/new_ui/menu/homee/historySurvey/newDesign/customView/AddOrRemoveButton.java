/*
 * An image view that adds two custom drawable states, state_add and state_remove, to the states
 * its superclass reports, so a state-list drawable can pick an image for each. setAdd and
 * setRemove store a flag and call refreshDrawableState, which makes the framework call
 * onCreateDrawableState again and merge in the set for each flag that is true.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ir.zendalio.ati_school_student.R;

public class AddOrRemoveButton extends AppCompatImageView {

    private static int[] mRemoveStateSet = {R.attr.state_remove};
    private static int[] mAddStateSet = {R.attr.state_add};

    private boolean isAdd, isRemove;

    public AddOrRemoveButton(Context context) {
        super(context);
    }

    public AddOrRemoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddOrRemoveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved because both flags can be true at once, and
        // mergeDrawableStates writes each set into free slots of this array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isAdd) mergeDrawableStates(drawableState, mAddStateSet);
        if (isRemove) mergeDrawableStates(drawableState, mRemoveStateSet);
        return drawableState;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
        refreshDrawableState();
    }

    public void setAdd(boolean add) {
        isAdd = add;
        refreshDrawableState();
    }
}
