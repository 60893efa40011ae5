/*
 * Adds vertical gaps to a score list based on each item's view type. Month image items get a gap
 * the size of margin16 below them, and above them too unless they are the first item. Of all other
 * items, only the last one in the adapter gets a gap, below it, so the list ends with padding.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.customClasses;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters.ScoresAdapter2;

public class ScoreListDivider extends RecyclerView.ItemDecoration {

    private int size;

    public ScoreListDivider(Context context) {
        size = context.getResources().getDimensionPixelSize(R.dimen.margin16);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int index = parent.getChildAdapterPosition(view);
        // view type 1 is the month header item
        if (holder.getItemViewType() == ScoresAdapter2.VIEW_TYPE_IMAGE) {
            outRect.bottom = size;
            // The first image item gets no top gap, so the list starts flush with its top edge.
            if (index > 0) {
                outRect.top = size;
            }
        } else {
            if (parent.getAdapter() != null) {
                // A bottom gap goes only on the adapter's last item; other non-image items sit
                // directly against their neighbours.
                if (index == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = size;
                }
            }

        }
    }
}
