/*
 * Small working replacement of the maker's smarttable helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.smarttable.views.TableView2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A table with its header row above a scrolling list of rows, each a sidebar cell and one content
 * cell per column. The whole table scrolls sideways. Every column takes the adapter's
 * getMaxColumnWidth, the sidebar the width of its widest cell, and the cells of a row the height
 * of its tallest one.
 */
public class SmartTableView2 extends FrameLayout {
    private View mCorner;
    private RecyclerView mHeaderRecyclerView;
    private RecyclerView mRowsRecyclerView;
    private SmartBaseTableAdapter<?, ?, ?> mAdapter;

    public SmartTableView2(Context context) {
        super(context);
        init(context);
    }

    public SmartTableView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartTableView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        LinearLayout headerStrip = new LinearLayout(context);
        mCorner = new View(context);
        headerStrip.addView(mCorner);
        mHeaderRecyclerView = new RecyclerView(context);
        mHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        headerStrip.addView(mHeaderRecyclerView);
        table.addView(headerStrip);
        mRowsRecyclerView = new RecyclerView(context);
        mRowsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        table.addView(mRowsRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.addView(table, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SmartBaseTableAdapter<?, ?, ?> adapter) {
        if (mAdapter != null)
            mAdapter.setOnDataSetChanged(null);
        mAdapter = adapter;
        adapter.setOnDataSetChanged(() -> fillTable(adapter));
        fillTable(adapter);
    }

    private <H extends SmartHeaderViewHolder, S extends SmartSidebarViewHolder, C extends SmartContentViewHolder>
    void fillTable(SmartBaseTableAdapter<H, S, C> adapter) {
        int[] columnWidths = new int[adapter.getColumnCount()];
        for (int column = 0; column < columnWidths.length; column++)
            columnWidths[column] = adapter.getMaxColumnWidth(column);
        int sidebarWidth = measureSidebarWidth(adapter);
        mCorner.setLayoutParams(new LinearLayout.LayoutParams(sidebarWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // New adapters drop the holders made for the old column count.
        mHeaderRecyclerView.setAdapter(new HeaderAdapter<>(adapter, columnWidths));
        mRowsRecyclerView.setAdapter(new RowAdapter<>(adapter, columnWidths, sidebarWidth));
    }

    private <S extends SmartSidebarViewHolder> int measureSidebarWidth(SmartBaseTableAdapter<?, S, ?> adapter) {
        int rows = adapter.getRowCount();
        if (rows == 0)
            return 0;
        S holder = adapter.onCreateSidebarViewHolder(new LinearLayout(getContext()), 0);
        int width = 0;
        for (int row = 0; row < rows; row++) {
            adapter.onBindSidebarViewHolder(holder, row);
            width = Math.max(width, SmartTableUtil.measureWidth(holder.itemView));
        }
        return width;
    }

    /**
     * Adds the cell to the row with the width and the row's full height, keeping its margins.
     */
    private static void addCell(LinearLayout row, View cell, int width) {
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        LinearLayout.LayoutParams cellParams = params instanceof MarginLayoutParams
                ? new LinearLayout.LayoutParams((MarginLayoutParams) params)
                : new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        cellParams.width = width;
        cellParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        row.addView(cell, cellParams);
    }

    private static class HeaderAdapter<H extends SmartHeaderViewHolder> extends RecyclerView.Adapter<H> {
        private final SmartBaseTableAdapter<H, ?, ?> mTableAdapter;
        private final int[] mColumnWidths;

        HeaderAdapter(SmartBaseTableAdapter<H, ?, ?> tableAdapter, int[] columnWidths) {
            mTableAdapter = tableAdapter;
            mColumnWidths = columnWidths;
        }

        @NonNull
        @Override
        public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return mTableAdapter.onCreateHeaderViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull H holder, int column) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = mColumnWidths[column];
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);
            mTableAdapter.onBindHeaderViewHolder(holder, column);
        }

        @Override
        public int getItemCount() {
            return mColumnWidths.length;
        }
    }

    private static class RowAdapter<S extends SmartSidebarViewHolder, C extends SmartContentViewHolder>
            extends RecyclerView.Adapter<RowHolder<S, C>> {
        private final SmartBaseTableAdapter<?, S, C> mTableAdapter;
        private final int[] mColumnWidths;
        private final int mSidebarWidth;
        private final int mRowCount;
        private final int mContentCount;

        RowAdapter(SmartBaseTableAdapter<?, S, C> tableAdapter, int[] columnWidths, int sidebarWidth) {
            mTableAdapter = tableAdapter;
            mColumnWidths = columnWidths;
            mSidebarWidth = sidebarWidth;
            mRowCount = tableAdapter.getRowCount();
            mContentCount = tableAdapter.getContentCount();
        }

        @NonNull
        @Override
        public RowHolder<S, C> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            S sidebar = mTableAdapter.onCreateSidebarViewHolder(row, viewType);
            addCell(row, sidebar.itemView, mSidebarWidth);
            List<C> cells = new ArrayList<>();
            for (int width : mColumnWidths) {
                C cell = mTableAdapter.onCreateContentViewHolder(row, viewType);
                addCell(row, cell.itemView, width);
                cells.add(cell);
            }
            return new RowHolder<>(row, sidebar, cells);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder<S, C> holder, int row) {
            mTableAdapter.onBindSidebarViewHolder(holder.mSidebar, row);
            for (int column = 0; column < mColumnWidths.length; column++) {
                C cell = holder.mCells.get(column);
                int position = row * mColumnWidths.length + column;
                // Cells past the content count stay empty.
                cell.itemView.setVisibility(position < mContentCount ? View.VISIBLE : View.INVISIBLE);
                if (position < mContentCount) {
                    cell.setContentPosition(position);
                    mTableAdapter.onBindContentViewHolder(cell, position, row, column);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mRowCount;
        }
    }

    private static class RowHolder<S extends SmartSidebarViewHolder, C extends SmartContentViewHolder> extends RecyclerView.ViewHolder {
        final S mSidebar;
        final List<C> mCells;

        RowHolder(View row, S sidebar, List<C> cells) {
            super(row);
            mSidebar = sidebar;
            mCells = cells;
        }
    }
}
