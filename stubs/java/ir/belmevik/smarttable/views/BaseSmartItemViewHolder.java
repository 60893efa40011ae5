/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views;

import android.view.View;

/**
 * A cell of a SmartTableView: its view and its position, which SmartTableView sets before
 * binding (the column of a header, the row of a sidebar cell, row * columns + column of a content
 * cell).
 */
abstract class BaseSmartItemViewHolder {
    private final View mItemView;
    private int mAdapterPosition = -1;

    BaseSmartItemViewHolder(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    void setAdapterPosition(int adapterPosition) {
        mAdapterPosition = adapterPosition;
    }
}
