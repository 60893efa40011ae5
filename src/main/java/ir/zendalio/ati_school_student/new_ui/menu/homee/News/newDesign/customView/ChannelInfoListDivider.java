/*
 * Adds spacing around two kinds of ChannelInfoAdapter rows by checking the class of each child's
 * view holder. Description rows get margin16 below them, and delete-channel rows get margin16
 * above and margin8 below.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.ChannelInfoAdapter;

public class ChannelInfoListDivider extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);

        // Read from resources on each call, so the pixel value follows the current screen density.
        int defaultMargin = view.getResources().getDimensionPixelSize(R.dimen.margin16);
        if (viewHolder instanceof ChannelInfoAdapter.DescriptionViewHolder) {
            outRect.bottom = defaultMargin;
        }
        if (viewHolder instanceof ChannelInfoAdapter.DeleteChannelViewHolder) {
            outRect.top = defaultMargin;
            outRect.bottom = view.getResources().getDimensionPixelSize(R.dimen.margin8);
        }
    }
}
