/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views.TableView2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A content cell of a SmartTableView2. Its content position is row * columns + column, set
 * before each bind.
 */
public class SmartContentViewHolder extends RecyclerView.ViewHolder {
    private int mContentPosition = RecyclerView.NO_POSITION;

    public SmartContentViewHolder(View itemView) {
        super(itemView);
    }

    public int getContentPosition() {
        return mContentPosition;
    }

    void setContentPosition(int contentPosition) {
        mContentPosition = contentPosition;
    }
}
