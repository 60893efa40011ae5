/*
 * Adds vertical spacing above comment rows in a RecyclerView, using two gaps read from dimension
 * resources once at construction. For each child, getItemOffsets checks the view holder type and
 * the ChatItemModel bound to it to choose a top offset. It never sets the left, right or bottom
 * offsets.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.HomeworkCommentsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;

public class HomeWorkCommentItemDecoration extends RecyclerView.ItemDecoration {

    private final int  firstItemTop;
    private final int  middleItemTop;

    public HomeWorkCommentItemDecoration(Context context) {
        super();
        firstItemTop = context.getResources().getDimensionPixelSize(R.dimen.margin16);
        middleItemTop = context.getResources().getDimensionPixelSize(R.dimen.margin8);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

        // Holders of any other type get no offset from this decoration.
        if(holder instanceof HomeworkCommentsAdapter.CommentViewHolder){

            HomeworkCommentsAdapter.CommentViewHolder commentHolder = (HomeworkCommentsAdapter.CommentViewHolder) holder;

            // The comment row at adapter position 2 always gets the larger gap, whatever its model
            // says. A position of NO_POSITION (-1) falls through to the group check instead.
            if(commentHolder.getAdapterPosition() == 2){
                outRect.top = firstItemTop;
            }
            else {

                ChatItemModel model = commentHolder.getChatItemModel();

                // Rows that continue a group, or have no model yet, keep the zero top offset that
                // RecyclerView passes in.
                if(model != null && model.isFirstInGroup()){
                    outRect.top = middleItemTop;
                }
            }


        }
    }
}
