/*
 * Lays out list items in a line just as LinearLayoutManager does, but always asks for a fixed
 * amount of extra layout space.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.customClasses;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreloadLinearLayoutManager extends LinearLayoutManager {

    public PreloadLinearLayoutManager(Context context) {
        super(context);
    }

    public PreloadLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PreloadLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // This fixed value ignores the state; RecyclerView lays out items this far beyond the
        // visible area before they scroll into view.
        return 6000;
    }
}
