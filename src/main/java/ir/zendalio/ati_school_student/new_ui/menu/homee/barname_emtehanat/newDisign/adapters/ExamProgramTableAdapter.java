/*
 * Feeds a two-dimensional exam-program table from two flat lists: header models give the columns,
 * and content models fill the cells. The row count is derived from the sizes of those lists,
 * header holders are bound by column index, and content holders are bound from the content list by
 * adapter position. setList swaps both lists together, and rows get alternating background
 * colours. No sidebar holder is created or bound.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models.ExamProgramTableContentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.models.ExamProgramTableHeaderModel;
import ir.belmevik.smarttable.views.BaseSmartContentItemViewHolder;
import ir.belmevik.smarttable.views.BaseSmartHeaderItemViewHolder;
import ir.belmevik.smarttable.views.BaseSmartSidebarItemViewHolder;
import ir.belmevik.smarttable.views.BaseSmartTableAdapter;

import java.util.List;

public class ExamProgramTableAdapter extends BaseSmartTableAdapter<BaseSmartSidebarItemViewHolder , ExamProgramTableAdapter.HeaderViewHolder , ExamProgramTableAdapter.ContentViewHolder>{

    /**
     * Column titles, one per column; its size is the column count and the divisor for the row
     * count.
     */
    private List<ExamProgramTableHeaderModel>mHeaderModels;
    /**
     * Cell texts for every cell, kept as a single flat list rather than a list per row.
     */
    private List<ExamProgramTableContentModel>mContentModels;
    private Context mContext;

    public ExamProgramTableAdapter(Context context,
                                   List<ExamProgramTableHeaderModel> headerModels ,
                                   List<ExamProgramTableContentModel> contentModels){
        this.mContext = context;
        this.mHeaderModels = headerModels;
        this.mContentModels = contentModels;

    }

    @Override
    public int getRowCount() {
        // Without headers there are no columns, so this returns zero rather than dividing by zero.
        if (mHeaderModels.size() == 0){
            return 0;
        }
        // Integer division drops a partial last row: 12 contents over 4 headers give 3 rows, but
        // 10 over 4 give 2, so the last 2 cells are not counted in any row.
        return mContentModels.size() / mHeaderModels.size();
    }


    @Override
    public int getColumnCount() {
        return mHeaderModels.size();
    }

    @Override
    public int getContentItemCount() {
        return mContentModels.size();
    }

    @Override
    protected ExamProgramTableAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_program_header_layout , parent , false);
        return new HeaderViewHolder(view);
    }


    @Override
    protected ContentViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_program_content_layout , parent , false);
        return new ContentViewHolder(view);
    }
    @Override
    protected BaseSmartSidebarItemViewHolder onCreateSidebarViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int column) {
        viewHolder.bindView(mHeaderModels.get(column));
    }

    @Override
    public void onBindSidebarViewHolder(BaseSmartSidebarItemViewHolder holder, int row) {

    }


    @Override
    public void onBindContentViewHolder(ContentViewHolder viewHolder, int row, int column) {
        // The content list is indexed by the holder's adapter position, and the row and column
        // arguments are not used, so cell order depends entirely on the flat list order.
        viewHolder.bindView(mContentModels.get(viewHolder.getAdapterPosition()));
    }


    public void setList(List<ExamProgramTableHeaderModel> headerModels ,
                        List<ExamProgramTableContentModel> contentModels){
        // Both lists are replaced before the notification, so any count read after it uses the new
        // header and content pair together.
        mContentModels = contentModels;
        mHeaderModels = headerModels;
        notifyDataSetChanged();
    }

    @Override
    public Drawable getContentRowBackground(int row) {
        // Even rows, starting with row 0, get the even colour, and odd rows get the odd colour; a
        // new ColorDrawable is built on every call.
        if (row % 2 == 0){
            return new ColorDrawable(ContextCompat.getColor(mContext,R.color.smart_table_defaultContentEvenRowColor));
        }else {
            return new ColorDrawable(ContextCompat.getColor(mContext,R.color.smart_table_defaultContentOddRowColor));
        }
    }


    class HeaderViewHolder extends BaseSmartHeaderItemViewHolder {
        TextView txtHeaderText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            txtHeaderText = itemView.findViewById(R.id.exam_program_header_item_txtHeaderText);
        }

        void bindView(ExamProgramTableHeaderModel headerModel){
            txtHeaderText.setText(headerModel.getName());
        }
    }

    class ContentViewHolder extends BaseSmartContentItemViewHolder {
        TextView txtContentText;
        public ContentViewHolder(View itemView) {
            super(itemView);
            txtContentText = itemView.findViewById(R.id.exam_program_content_item_txtContentText);
        }

        void bindView(ExamProgramTableContentModel contentModel){
            txtContentText.setText(contentModel.getName());
        }
    }






}
