/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views.TableView2;

import android.view.ViewGroup;

/**
 * Gives a SmartTableView2 its cells: a header cell per column, a sidebar cell per row and content
 * cells numbered row by row (row * columns + column), as many as getContentCount says. Each
 * column is as wide as getMaxColumnWidth tells.
 */
public abstract class SmartBaseTableAdapter<H extends SmartHeaderViewHolder, S extends SmartSidebarViewHolder, C extends SmartContentViewHolder> {
    private Runnable mOnDataSetChanged;

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getContentCount();

    /**
     * The width in pixels of the column's cells, header included.
     */
    protected abstract int getMaxColumnWidth(int column);

    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract S onCreateSidebarViewHolder(ViewGroup parent, int viewType);

    public abstract C onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(H holder, int column);

    public abstract void onBindSidebarViewHolder(S holder, int row);

    public abstract void onBindContentViewHolder(C holder, int position, int row, int column);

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
