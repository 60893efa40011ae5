/*
 * Adds vertical spacing in a RecyclerView around rows whose view type is 4, reading the two
 * spacing sizes from dimension resources once in the constructor.
 */
package ir.zendalio.ati_school_student.Class.customClasses;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;

public class HasDateInListItemDecoration extends RecyclerView.ItemDecoration {
    private int decorationSpace8;
    private int decorationSpace4;

    public HasDateInListItemDecoration(Context context) {
        decorationSpace8 = context.getResources().getDimensionPixelSize(R.dimen.margin8);
        decorationSpace4 = context.getResources().getDimensionPixelSize(R.dimen.margin_4dp);
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Can be RecyclerView.NO_POSITION (-1) for a view being removed, which then takes the
        // non-first branch below.
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int viewType = viewHolder.getItemViewType();
        // only title rows (view type 4) get extra spacing
        if (viewType == 4) {
            // The first row gets only the 8 spacing above it, while later title rows get 4 above
            // and 4 below; rows of other types keep the offsets they were given.
            if (itemPosition == 0)
                outRect.top = decorationSpace8;
            else{
                outRect.top = decorationSpace4;
                outRect.bottom = decorationSpace4;
            }

        }

    }
}
