/*
 * Extends LinearLayoutManager with two scroll behaviours for a comment list. Whenever items are
 * inserted, it jumps to the last item. focusToPosition smoothly centres a chosen item and, once
 * scrolling settles, tells its CommentViewHolder. focusToPosition and onScrollStateChanged share
 * the RecyclerView captured on attach, the focus flag and the target position.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkCommentsAdapter;

public class HomeworkCommentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Set only in onAttachedToWindow, so focusToPosition must not be called before the manager is
     * attached.
     */
    private RecyclerView mRecyclerView;

    public HomeworkCommentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);

        // jump to the last item whenever new items arrive
        LinearSmoothScroller smoothScroller = new FastScroller(recyclerView.getContext());
        // Items were just added, so the count is at least one and this is a valid last index.
        smoothScroller.setTargetPosition(recyclerView.getAdapter().getItemCount() - 1);
        startSmoothScroll(smoothScroller);

    }

    /**
     * Set by focusToPosition and cleared at the next idle scroll state, so the focus callback
     * fires at most once per call.
     */
    private boolean focus = false;
    private int mFocusTarget;

    public void focusToPosition(int position){
        mFocusTarget = position;
        focus = true;
        LinearSmoothScroller smoothScroller = new Scroller(mRecyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onScrollStateChanged(int state) {

        if(state == RecyclerView.SCROLL_STATE_IDLE && focus){

            // If the target is not laid out when scrolling stops, holder is null and the flag is
            // still cleared, so no callback happens.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mFocusTarget);

            if(holder instanceof HomeworkCommentsAdapter.CommentViewHolder){
                ((HomeworkCommentsAdapter.CommentViewHolder)holder).commentFocused();
            }

            focus = false;
        }

    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    private class FastScroller extends LinearSmoothScroller {

        FastScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_END;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Returning 1 ms for any distance makes the jump effectively instant, and SNAP_TO_END
            // lines the last item up with the list's bottom edge.
            return 1;
        }
    }

    private class Scroller extends LinearSmoothScroller {

        Scroller(Context context) {
            super(context);
        }

        // center the target view inside the list
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: a box of 0..1000 and a view of 1200..1400 give 500 - 1300 = -800, which
            // moves the view up until its centre sits at 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

    }
}
