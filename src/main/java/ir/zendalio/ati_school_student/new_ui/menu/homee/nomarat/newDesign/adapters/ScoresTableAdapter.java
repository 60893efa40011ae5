/*
 * Feeds a SmartBaseTableAdapter grid of score strings: the header list gives one cell per column,
 * the sidebar list one date cell per row, and the content list holds all cells row by row. Row and
 * column counts come from the header and sidebar sizes, so the content list must hold at least
 * rows times columns entries for width measurement to index it. getMaxColumnWidth inflates
 * throwaway header and content views and measures them to size a column. Only the first header
 * cell shows the filter icon, which is wired to the listener set through setOnFilterClickListener.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.smarttable.views.TableView2.SmartBaseTableAdapter;
import ir.belmevik.smarttable.views.TableView2.SmartContentViewHolder;
import ir.belmevik.smarttable.views.TableView2.SmartHeaderViewHolder;
import ir.belmevik.smarttable.views.TableView2.SmartSidebarViewHolder;
import ir.belmevik.smarttable.views.TableView2.SmartTableUtil;

import java.util.List;

public class ScoresTableAdapter extends SmartBaseTableAdapter<ScoresTableAdapter.HeaderViewHolder, ScoresTableAdapter.SidebarViewHolder, ScoresTableAdapter.ContentViewHolder> {

    /**
     * Used to inflate the throwaway cells measured in getMaxColumnWidth.
     */
    private Context mContext;
    private List<String> mHeaderModels;
    private List<String> mSidebarModel;
    /**
     * Flat row-major cell list; onBindContentViewHolder indexes it with the table's
     * contentPosition.
     */
    private List<String> mContentModels;
    /**
     * Read each time a header binds, so setting it after headers are bound does not reach them
     * until they bind again.
     */
    private View.OnClickListener mOnFilterClickListener;

    public ScoresTableAdapter(Context context, List<String> headerModels, List<String> sidebarModel, List<String> conteModels) {
        mContext = context;
        mHeaderModels = headerModels;
        mSidebarModel = sidebarModel;
        this.mContentModels = conteModels;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_table_scores_header_layout, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public SidebarViewHolder onCreateSidebarViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_table_scores_sidebar_layout, parent, false);
        return new SidebarViewHolder(view);
    }

    @Override
    public ContentViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_table_scores_content_layout, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int columnPosition) {
        holder.bindView(mHeaderModels.get(columnPosition));
    }

    @Override
    public void onBindSidebarViewHolder(SidebarViewHolder holder, int rowPosition) {
        holder.bindView(mSidebarModel.get(rowPosition));
    }

    @Override
    public void onBindContentViewHolder(ContentViewHolder holder, int contentPosition, int row, int column) {
        holder.bindView(mContentModels.get(contentPosition));
    }

    @Override
    public int getRowCount() {
        // Rows follow the sidebar list and columns follow the header list, not the content list
        // size.
        return mSidebarModel.size();
    }

    @Override
    public int getColumnCount() {
        return mHeaderModels.size();
    }

    @Override
    public int getContentCount() {
        return mContentModels.size();
    }

    @Override
    protected int getMaxColumnWidth(int columnIndex) {
        //Widest cell will be selected from the header and all of the content cells
        //of this column.

        //measure width of header cell
        LinearLayout tempRootLayout = new LinearLayout(mContext);
        tempRootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_table_scores_header_layout, tempRootLayout, false);
        HeaderViewHolder headerHolder = new HeaderViewHolder(headerView);
        headerHolder.bindView(mHeaderModels.get(columnIndex));
        // bindView shows the icon only when getAdapterPosition() is 0, which a detached throwaway
        // holder need not report, so column 0 is made visible here to include the icon's width.
        if (columnIndex == 0) {
            headerHolder.imgFilter.setVisibility(View.VISIBLE);
        }
        int maxWidth = SmartTableUtil.measureWidth(headerView);

        //measure widest content cell of this column
        int rows = getRowCount();
        int maxContentByIndex = -1;
        float maxContentWidth = 0;
        // A default Paint only ranks strings by text width at its own size; the chosen string is
        // then measured again in a real content cell.
        Paint paint = new Paint();
        int columnCount = getColumnCount();
        for (int i = 0; i < rows; i++) {
            // Row-major index: with 3 columns, row 2 of column 1 is content entry 2*3+1 = 7.
            int contentIndex = (i * columnCount) + columnIndex;
            String scoreModel = mContentModels.get(contentIndex);
            float scoreTxtWidth = 0;
            // Null cells are skipped, so a column that is all null, or a table with no rows,
            // leaves the index at -1.
            if (scoreModel != null) {
                scoreTxtWidth = paint.measureText(scoreModel);
            }
            if (scoreModel != null && scoreTxtWidth > maxContentWidth) {
                maxContentByIndex = contentIndex;
                maxContentWidth = scoreTxtWidth;
            }
        }

        //no measurable content cell in this column
        if (maxContentByIndex == -1) {
            return maxWidth;
        }

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_table_scores_content_layout, tempRootLayout, false);
        new ContentViewHolder(contentView).bindView(mContentModels.get(maxContentByIndex));
        int contentWidth = SmartTableUtil.measureWidth(contentView);
        // The column takes the wider of the header cell and the widest content cell.
        return Math.max(maxWidth, contentWidth);
    }

    public void setOnFilterClickListener(View.OnClickListener onFilterClickListener) {
        mOnFilterClickListener = onFilterClickListener;
    }

    /**
     * Inner rather than static so bindView can read the adapter's filter listener.
     */
    class HeaderViewHolder extends SmartHeaderViewHolder {

        TextView txtValue;
        ImageView imgFilter;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imgFilter = itemView.findViewById(R.id.item_table_scores_header_imgFilter);
            txtValue = itemView.findViewById(R.id.item_table_scores_header_txtValue);
        }

        void bindView(String value) {
            // Both branches set visibility and listener, so a recycled header never keeps the icon
            // or click handler of column 0.
            if (getAdapterPosition() != 0) {
                imgFilter.setVisibility(View.GONE);
                imgFilter.setOnClickListener(null);
            } else {
                imgFilter.setVisibility(View.VISIBLE);
                imgFilter.setOnClickListener(mOnFilterClickListener);
            }

            txtValue.setText(value);
        }
    }

    class SidebarViewHolder extends SmartSidebarViewHolder {

        TextView txtDate;

        public SidebarViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.item_table_scores_sidebar_txtDate);
        }

        void bindView(String value) {
            txtDate.setText(value);
        }
    }

    class ContentViewHolder extends SmartContentViewHolder {

        TextView txtValue;

        public ContentViewHolder(View itemView) {
            super(itemView);
            txtValue = itemView.findViewById(R.id.item_table_scores_content_txtValue);
        }

        void bindView(String value) {
            txtValue.setText(value);
        }
    }
}
