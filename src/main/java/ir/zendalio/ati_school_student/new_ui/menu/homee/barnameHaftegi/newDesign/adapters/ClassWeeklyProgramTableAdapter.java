/*
 * Shows a weekly class timetable in a smart table built from three lists: day models as sidebar
 * rows, zang models as header columns and content models as cells. The row count comes from the
 * day list and the column count from the zang list. Cells are bound by their adapter position, not
 * by row and column, so the content list must follow the order in which the table numbers its
 * cells. Taps and long presses on a cell go to optional listeners along with that position and its
 * model. setList replaces all three lists at once and refreshes the table.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.ClassWeeklyProgramContentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.ClassWeeklyProgramDayModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.ClassWeeklyProgramZangModel;
import ir.belmevik.smarttable.views.BaseSmartContentItemViewHolder;
import ir.belmevik.smarttable.views.BaseSmartHeaderItemViewHolder;
import ir.belmevik.smarttable.views.BaseSmartSidebarItemViewHolder;
import ir.belmevik.smarttable.views.BaseSmartTableAdapter;

import java.util.List;

public class ClassWeeklyProgramTableAdapter extends BaseSmartTableAdapter<ClassWeeklyProgramTableAdapter.SidebarViewHolder, ClassWeeklyProgramTableAdapter.HeaderViewHolder, ClassWeeklyProgramTableAdapter.ContentViewHolder> {
    private List<ClassWeeklyProgramZangModel> mHeaderItems;
    private List<ClassWeeklyProgramDayModel> mSideBarItems;
    /**
     * Indexed by adapter position when binding and on clicks; its size is reported as the content
     * count with no check against rows times columns.
     */
    private List<ClassWeeklyProgramContentModel> mContentModels;
    /**
     * Stays null until set; while null, long presses are not consumed.
     */
    private OnListItemLongClickListener<ClassWeeklyProgramContentModel> mOnContentLongClickListener;
    /**
     * Stays null until set; while null, taps are ignored.
     */
    private OnListItemClickListener<ClassWeeklyProgramContentModel> mOnContentClickListener;

    public ClassWeeklyProgramTableAdapter(List<ClassWeeklyProgramZangModel> headerItems, List<ClassWeeklyProgramDayModel> sideBarItems, List<ClassWeeklyProgramContentModel> contentModels) {
        mHeaderItems = headerItems;
        mSideBarItems = sideBarItems;
        mContentModels = contentModels;
    }

    @Override
    public int getRowCount() {
        // One row per day model, so an empty day list gives a table with no rows.
        return mSideBarItems.size();
    }

    @Override
    public int getColumnCount() {
        return mHeaderItems.size();
    }

    @Override
    public int getContentItemCount() {
        // Taken from the content list itself, so a list shorter than rows times columns leaves the
        // table asking for more cells than there are models.
        return mContentModels.size();
    }

    @Override
    protected SidebarViewHolder onCreateSidebarViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_class_weekly_program_sidebar_layout, parent, false);
        return new SidebarViewHolder(view);
    }

    @Override
    protected HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_class_weekly_program_header_layout, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected ContentViewHolder onCreateContentViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_class_weekly_program_content_layout, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindSidebarViewHolder(SidebarViewHolder sidebarViewHolder, int row) {
sidebarViewHolder.bindView(mSideBarItems.get(row));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int column) {
        headerViewHolder.bindView(mHeaderItems.get(column));
    }

    @Override
    public void onBindContentViewHolder(ContentViewHolder contentViewHolder, int row, int column) {
        // The row and column arguments are ignored, and the model is picked by the holder's
        // adapter position.
        contentViewHolder.bindView(mContentModels.get(contentViewHolder.getAdapterPosition()));
    }

    public void setOnContentLongClickListener(OnListItemLongClickListener<ClassWeeklyProgramContentModel> onContentLongClickListener) {
        this.mOnContentLongClickListener = onContentLongClickListener;
    }

    public void setOnContentClickListener(OnListItemClickListener<ClassWeeklyProgramContentModel> onContentClickListener) {
        this.mOnContentClickListener = onContentClickListener;
    }

    /**
     * Keeps the caller's list references as given, so later changes the caller makes to those
     * lists are read on the next bind.
     */
    public void setList(List<ClassWeeklyProgramZangModel> headerItems, List<ClassWeeklyProgramDayModel> sideBarItems, List<ClassWeeklyProgramContentModel> contentModels) {
        mHeaderItems = headerItems;
        mSideBarItems = sideBarItems;
        mContentModels = contentModels;
        // Without this notify call the table would keep drawing from the old counts and positions.
        notifyDataSetChanged();
    }

    /**
     * Sidebar cell that shows the day name of one row.
     */
    class SidebarViewHolder extends BaseSmartSidebarItemViewHolder {
        TextView mTextView;


        public SidebarViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.class_weekly_program_sidebar_textView);
        }

        public void bindView(ClassWeeklyProgramDayModel classWeeklyProgramDayModel) {
mTextView.setText(classWeeklyProgramDayModel.getDayOfWeekName());
        }
    }

    /**
     * Header cell that shows the name of one zang column.
     */
    class HeaderViewHolder extends BaseSmartHeaderItemViewHolder {
        TextView mTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.class_weekly_program_header_textView);
        }

        public void bindView(ClassWeeklyProgramZangModel classWeeklyProgramZangModel) {
            mTextView.setText(classWeeklyProgramZangModel.getName());
        }
    }


    /**
     * One timetable cell: it fills the first lesson into lessonName1 and adds one generated
     * TextView per further lesson to lessonNameContainer.
     */
    class ContentViewHolder extends BaseSmartContentItemViewHolder {
        TextView lessonName1;
        LinearLayout lessonNameContainer;
        ConstraintLayout root;
        Typeface typeface;

        public ContentViewHolder(View itemView) {
            super(itemView);
            lessonName1 = itemView.findViewById(R.id.class_weekly_program_content_lessonName1);
            lessonNameContainer = itemView.findViewById(R.id.class_weekly_program_content_lessonNameContainer);
            root = itemView.findViewById(R.id.class_weekly_program_content_root);
            // Once a listener is set, the press is always consumed, even when no position is
            // available and no callback runs. Returning false with no listener lets other handling
            // continue.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnContentLongClickListener != null) {
                        int position = getAdapterPosition();
                        // A negative adapter position is skipped here, so mContentModels.get is
                        // never called with it.
                        if (position < 0) {
                            return true;
                        }
                        mOnContentLongClickListener.onItemLongClick(position, mContentModels.get(position));
                        return true;
                    }
                    return false;
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The position check keeps a negative index out of mContentModels.get.
                    if (mOnContentClickListener != null && position >= 0) {
                        mOnContentClickListener.onItemClicked(position, mContentModels.get(position));
                    }
                }
            });
            // Loaded once per holder and applied to the TextViews that bindView creates, because
            // those views are built in code and do not get the layout's font.
            typeface = ResourcesCompat.getFont(getItemView().getContext(), R.font.iransans_regular);
        }

        /**
         * Holders are reused between cells, so every bind first clears the extra lesson views left
         * over from the previous model before adding new ones.
         */
        public void bindView(ClassWeeklyProgramContentModel classWeeklyProgramContentModel) {

            if (classWeeklyProgramContentModel.getLessons().size() > 0) {
                // keep only the first lesson text view, extra ones are recreated below
                lessonNameContainer.removeViews(1, lessonNameContainer.getChildCount() - 1);
                for (int i = 0; i < classWeeklyProgramContentModel.getLessons().size(); i++) {
                    String lessonName = classWeeklyProgramContentModel.getLessons().get(i).getLessonName();
                    // Names over 15 characters are cut to 15 and then "..." is added. A
                    // 20-character name becomes 18 characters, while a 15-character name stays
                    // unchanged.
                    lessonName=lessonName.length()> 15 ? lessonName.substring(0, 15) +"..." :lessonName;
                    if (i == 0) {
                        lessonName1.setText(lessonName);
                    } else {
                        // Extra lesson views copy lessonName1's text colour, gravity and layout
                        // params so that all lines in the cell look alike. Each one is limited to
                        // a single ellipsized line.
                        TextView textView = new TextView(getItemView().getContext());
                        textView.setTextColor(lessonName1.getTextColors());
                        textView.setGravity(lessonName1.getGravity());
                        textView.setLayoutParams(lessonName1.getLayoutParams());
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setMaxLines(1);
                        textView.setText(lessonName);
                        textView.setTypeface(typeface);
                        lessonNameContainer.addView(textView);
                    }
                }

            } else {
                // With no lessons, only the first child is kept and shows "--".
                // removeViewsInLayout removes the children without requesting a new layout pass.
                lessonNameContainer.removeViewsInLayout(1, lessonNameContainer.getChildCount() - 1);
                lessonName1.setText("--");
            }
        }
    }

}
