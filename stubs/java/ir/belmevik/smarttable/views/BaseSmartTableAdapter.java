/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * Gives a SmartTableView its cells: a header cell per column, a sidebar cell per row (a null
 * sidebar holder means the table has no sidebar) and content cells numbered row by row, as many as
 * getContentItemCount says.
 */
public abstract class BaseSmartTableAdapter<S extends BaseSmartSidebarItemViewHolder, H extends BaseSmartHeaderItemViewHolder, C extends BaseSmartContentItemViewHolder> {
    private Runnable mOnDataSetChanged;

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getContentItemCount();

    protected abstract S onCreateSidebarViewHolder(ViewGroup parent);

    protected abstract H onCreateHeaderViewHolder(ViewGroup parent);

    protected abstract C onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindSidebarViewHolder(S holder, int row);

    public abstract void onBindHeaderViewHolder(H holder, int column);

    public abstract void onBindContentViewHolder(C holder, int row, int column);

    /**
     * The background of a table row, behind its cells, or null for none.
     */
    public Drawable getContentRowBackground(int row) {
        return null;
    }

    /**
     * Rebuilds the table that shows this adapter.
     */
    public void notifyDataSetChanged() {
        if (mOnDataSetChanged != null)
            mOnDataSetChanged.run();
    }

    void setOnDataSetChanged(Runnable onDataSetChanged) {
        mOnDataSetChanged = onDataSetChanged;
    }
}
