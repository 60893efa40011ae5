/*
 * Smooth scroller that aligns the target item with the start edge when scrolling horizontally, and
 * gives every scroll step a fixed 500 ms whatever its distance.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.customClasses;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class ScoreScroller extends LinearSmoothScroller {

    public ScoreScroller(Context context) {
        super(context);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        return 500;
    }
}
