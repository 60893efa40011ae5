/*
 * A LinearSmoothScroller that brings its target to the middle of the list and uses a fixed scroll
 * time.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class ListSmoothScroller extends LinearSmoothScroller {

    public ListSmoothScroller(Context context) {
        super(context);
    }

    // center the target view inside the list
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example: a box of 0..800 and a view of 900..1000 give 400 - 950 = -550.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return super.calculateSpeedPerPixel(displayMetrics);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // The same 100 ms is returned for any dx, so short and long hops take equal time.
        return 100;
    }
}
