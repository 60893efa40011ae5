/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A table that scrolls both ways: a header row, then one row per table row with its sidebar cell
 * and content cells. Each column is as wide as its widest cell and the cells of a row are as tall
 * as its tallest one; narrow tables are stretched to the view's width.
 */
public class SmartTableView extends FrameLayout {
    private TableLayout mTableLayout;
    private BaseSmartTableAdapter<?, ?, ?> mAdapter;

    public SmartTableView(Context context) {
        super(context);
        init(context);
    }

    public SmartTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ScrollView verticalScroll = new ScrollView(context);
        verticalScroll.setFillViewport(true);
        HorizontalScrollView horizontalScroll = new HorizontalScrollView(context);
        horizontalScroll.setFillViewport(true);
        mTableLayout = new TableLayout(context);
        mTableLayout.setStretchAllColumns(true);
        horizontalScroll.addView(mTableLayout);
        verticalScroll.addView(horizontalScroll);
        addView(verticalScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseSmartTableAdapter<?, ?, ?> adapter) {
        if (mAdapter != null)
            mAdapter.setOnDataSetChanged(null);
        mAdapter = adapter;
        adapter.setOnDataSetChanged(() -> fillTable(adapter));
        fillTable(adapter);
    }

    private <S extends BaseSmartSidebarItemViewHolder, H extends BaseSmartHeaderItemViewHolder, C extends BaseSmartContentItemViewHolder>
    void fillTable(BaseSmartTableAdapter<S, H, C> adapter) {
        mTableLayout.removeAllViews();
        Context context = getContext();
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        int contentCount = adapter.getContentItemCount();
        // A table without columns has no cells to show (and rows without cells can't be measured).
        if (columns == 0)
            return;
        boolean hasSidebar = false;
        for (int row = 0; row < rows; row++) {
            TableRow tableRow = new TableRow(context);
            tableRow.setBackground(adapter.getContentRowBackground(row));
            S sidebarHolder = adapter.onCreateSidebarViewHolder(tableRow);
            if (sidebarHolder != null) {
                hasSidebar = true;
                sidebarHolder.setAdapterPosition(row);
                adapter.onBindSidebarViewHolder(sidebarHolder, row);
                addCell(tableRow, sidebarHolder.getItemView());
            }
            for (int column = 0; column < columns; column++) {
                C contentHolder = adapter.onCreateContentViewHolder(tableRow);
                int position = row * columns + column;
                if (position < contentCount) {
                    contentHolder.setAdapterPosition(position);
                    adapter.onBindContentViewHolder(contentHolder, row, column);
                }
                addCell(tableRow, contentHolder.getItemView());
            }
            mTableLayout.addView(tableRow);
        }

        TableRow headerRow = new TableRow(context);
        // The corner above the sidebar column stays empty; a Space takes no more height than the row.
        if (hasSidebar)
            addCell(headerRow, new Space(context));
        for (int column = 0; column < columns; column++) {
            H headerHolder = adapter.onCreateHeaderViewHolder(headerRow);
            headerHolder.setAdapterPosition(column);
            adapter.onBindHeaderViewHolder(headerHolder, column);
            addCell(headerRow, headerHolder.getItemView());
        }
        mTableLayout.addView(headerRow, 0);
    }

    /**
     * Adds the cell with its own width and margins and the row's full height.
     */
    private static void addCell(TableRow row, View cell) {
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        TableRow.LayoutParams cellParams = params instanceof MarginLayoutParams
                ? new TableRow.LayoutParams((MarginLayoutParams) params)
                : new TableRow.LayoutParams();
        // Copying margins leaves span and column unset: each cell takes one column, in order.
        cellParams.span = 1;
        cellParams.column = -1;
        cellParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        row.addView(cell, cellParams);
    }
}
