/*
 * Shows a weekly class timetable in a table that asks its adapter for each column's width. Day
 * models give the sidebar rows, zang models give the header columns and content models give the
 * cells, stored row by row. getMaxColumnWidth inflates and binds an offscreen header and the
 * content cell with the widest lesson name, measures both and returns the larger width. Content
 * cells show one or more lessons, and a lesson whose virtual class status is "1" is marked with a
 * green border, or with a separate background view when it is the cell's only lesson. Taps and
 * long presses go to optional listeners, and setList swaps all three lists and refreshes the
 * table.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters;

import android.content.Context;
import android.graphics.Paint;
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
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;
import ir.belmevik.smarttable.views.TableView2.SmartBaseTableAdapter;
import ir.belmevik.smarttable.views.TableView2.SmartContentViewHolder;
import ir.belmevik.smarttable.views.TableView2.SmartHeaderViewHolder;
import ir.belmevik.smarttable.views.TableView2.SmartSidebarViewHolder;
import ir.belmevik.smarttable.views.TableView2.SmartTableUtil;

import java.util.List;

public class ClassWeeklyProgramTableAdapter2 extends SmartBaseTableAdapter<ClassWeeklyProgramTableAdapter2.HeaderViewHolder, ClassWeeklyProgramTableAdapter2.SidebarViewHolder, ClassWeeklyProgramTableAdapter2.ContentViewHolder> {
    private List<ClassWeeklyProgramZangModel> mHeaderItems;
    private List<ClassWeeklyProgramDayModel> mSideBarItems;
    private List<ClassWeeklyProgramContentModel> mContentModels;
    private OnListItemLongClickListener<ClassWeeklyProgramContentModel> mOnContentLongClickListener;
    private OnListItemClickListener<ClassWeeklyProgramContentModel> mOnContentClickListener;
    /**
     * Used only to inflate the offscreen views that getMaxColumnWidth measures; view holders
     * created for display use the parent's context.
     */
    private Context mContext;

    public ClassWeeklyProgramTableAdapter2(Context context, List<ClassWeeklyProgramZangModel> headerItems, List<ClassWeeklyProgramDayModel> sideBarItems, List<ClassWeeklyProgramContentModel> contentModels) {
        this.mContext = context;
        mHeaderItems = headerItems;
        mSideBarItems = sideBarItems;
        mContentModels = contentModels;
    }

    @Override
    public int getRowCount() {
        return mSideBarItems.size();
    }

    @Override
    public int getColumnCount() {
        return mHeaderItems.size();
    }

    @Override
    public int getContentCount() {
        // Taken from the content list; getMaxColumnWidth reads index r * columns + column and so
        // expects at least rows times columns entries.
        return mContentModels.size();
    }

    /**
     * Picks one candidate cell per column and measures it instead of measuring every cell. For
     * example, with 3 columns and 3 rows, column 1 checks positions 1, 4 and 7.
     */
    @Override
    protected int getMaxColumnWidth(int column) {
        // A parent that is never attached, passed so that inflating with attachToRoot false still
        // gives the root view layout params for measuring.
        ViewGroup viewGroup = new LinearLayout(mContext);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View header = layoutInflater.inflate(R.layout.item_class_weekly_program_header_layout, viewGroup, false);
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(header);
        headerViewHolder.bindView(mHeaderItems.get(column));
        int headerWidth = SmartTableUtil.measureWidth(header);
        int totalRow = getRowCount();
        int totalCol = getColumnCount();
        // A Paint with default settings is used only to rank lesson names against each other. The
        // real width comes from measuring the bound cell.
        Paint paint = new Paint();
        float maxWidth = 0;
        int maxLessonPosition = -1;
        // content models are stored row by row, so find the cell of this column with the widest lesson name
        for (int r = 0; r < totalRow; r++) {
            int position = r * totalCol + column;
            List<WeeklyProgramContentModel.Lesson> lessons = mContentModels.get(position).getLessons();
            for (int i = 0; i < lessons.size(); i++) {
                String lessonName = lessons.get(i).getLessonName();
                float measureText = lessonName == null ? 0 : paint.measureText(lessonName);

                // Null names are skipped. Because the comparison is strict, a tie keeps the
                // earlier row, and the candidate is the whole cell holding the widest single name.
                if (lessonName != null && measureText > maxWidth) {
                    maxWidth = measureText;
                    maxLessonPosition = position;
                }
            }

        }
        int contentWidth = 0;
        // Still -1 when the column has no rows or no non-null lesson name; the header width alone
        // then decides.
        if (maxLessonPosition != -1) {
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_class_weekly_program_content_layout, viewGroup, false);
            ContentViewHolder contentViewHolder = new ContentViewHolder(content);
            // The candidate goes through the real bindView, so the measured width includes the
            // 15-character truncation applied to cells with several lessons.
            contentViewHolder.bindView(mContentModels.get(maxLessonPosition));
            contentWidth = SmartTableUtil.measureWidth(content);

        }
        // For example, a 120px header and a 90px widest cell give 120, so the column never clips
        // its header.
        return Math.max(headerWidth, contentWidth);
    }

    @Override
    public void onBindSidebarViewHolder(SidebarViewHolder sidebarViewHolder, int position) {
        sidebarViewHolder.bindView(mSideBarItems.get(position));
    }

    @Override
    public void onBindContentViewHolder(ContentViewHolder contentViewHolder, int position, int contentRow, int contentColumn) {
        // The flat position passed by the table selects the model; contentRow and contentColumn
        // are not used.
        contentViewHolder.bindView(mContentModels.get(position));
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_class_weekly_program_header_layout, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public SidebarViewHolder onCreateSidebarViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_class_weekly_program_sidebar_layout, parent, false);
        return new SidebarViewHolder(view);
    }

    @Override
    public ContentViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_class_weekly_program_content_layout, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int column) {
        headerViewHolder.bindView(mHeaderItems.get(column));
    }

    public void setOnContentLongClickListener(OnListItemLongClickListener<ClassWeeklyProgramContentModel> onContentLongClickListener) {
        this.mOnContentLongClickListener = onContentLongClickListener;
    }

    public void setOnContentClickListener(OnListItemClickListener<ClassWeeklyProgramContentModel> onContentClickListener) {
        this.mOnContentClickListener = onContentClickListener;
    }

    public void setList(List<ClassWeeklyProgramZangModel> headerItems, List<ClassWeeklyProgramDayModel> sideBarItems, List<ClassWeeklyProgramContentModel> contentModels) {
        mHeaderItems = headerItems;
        mSideBarItems = sideBarItems;
        mContentModels = contentModels;
        notifyDataSetChanged();
    }

    /**
     * Sidebar cell that shows the day name of one row.
     */
    class SidebarViewHolder extends SmartSidebarViewHolder {
        TextView mTextView;

        public SidebarViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.class_weekly_program_sidebar_textView);
        }

        public void bindView(ClassWeeklyProgramDayModel classWeeklyProgramDayModel) {
            mTextView.setText(classWeeklyProgramDayModel.getDayOfWeekName());
        }
    }

    /**
     * Header cell showing one zang's name; getMaxColumnWidth also builds one offscreen to measure
     * it.
     */
    class HeaderViewHolder extends SmartHeaderViewHolder {
        TextView mTextView;

        public HeaderViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.class_weekly_program_header_textView);
        }

        public void bindView(ClassWeeklyProgramZangModel classWeeklyProgramZangModel) {
            mTextView.setText(classWeeklyProgramZangModel.getName());
        }
    }

    /**
     * One timetable cell. singleLessonBg marks a single virtual lesson, while cells with several
     * lessons mark each virtual lesson with its own border.
     */
    class ContentViewHolder extends SmartContentViewHolder {
        TextView lessonName1;
        LinearLayout lessonNameContainer;
        ConstraintLayout root;
        Typeface typeface;
        View singleLessonBg;

        public ContentViewHolder(View itemView) {
            super(itemView);
            lessonName1 = itemView.findViewById(R.id.class_weekly_program_content_lessonName1);
            lessonNameContainer = itemView.findViewById(R.id.class_weekly_program_content_lessonNameContainer);
            root = itemView.findViewById(R.id.class_weekly_program_content_root);
            singleLessonBg = itemView.findViewById(R.id.class_weekly_program_content_activeOnLessonBg);
            // Consumes the long press only when a listener is set. The position comes from
            // getContentPosition and is used directly as the list index.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnContentLongClickListener != null) {
                        mOnContentLongClickListener.onItemLongClick(getContentPosition(), mContentModels.get(getContentPosition()));
                        return true;
                    }
                    return false;
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnContentClickListener != null) {
                        mOnContentClickListener.onItemClicked(getContentPosition(), mContentModels.get(getContentPosition()));
                    }
                }
            });
            // Loaded once per holder and applied to the TextViews that bindView creates in code.
            typeface = ResourcesCompat.getFont(itemView.getContext(), R.font.iransans_regular);
        }

        public void bindView(ClassWeeklyProgramContentModel classWeeklyProgramContentModel) {

            // Cells with more than one lesson hide the single-lesson background and mark each
            // virtual lesson, meaning status "1", with a green border on its own line.
            if (classWeeklyProgramContentModel.getLessons().size() > 1) {
                singleLessonBg.setVisibility(View.GONE);
                // keep only the first lesson text view, extra ones are recreated below
                lessonNameContainer.removeViews(1, lessonNameContainer.getChildCount() - 1);
                for (int i = 0; i < classWeeklyProgramContentModel.getLessons().size(); i++) {
                    String lessonName = classWeeklyProgramContentModel.getLessons().get(i).getLessonName();
                    lessonName=lessonName.length()> 15 ? lessonName.substring(0, 15) +"..." :lessonName;
                    if (i == 0) {
                        lessonName1.setText(lessonName);
                        if ("1".equals(classWeeklyProgramContentModel.getLessons().get(i).getVirtualClassStatus())){
                            lessonName1.setBackgroundResource(R.drawable.rectangle_bg_border_green);
                        }else {
                            // Cleared explicitly because a reused holder may still carry the
                            // border from its previous model.
                            lessonName1.setBackground(null);
                        }

                    } else {
                        TextView textView = new TextView(itemView.getContext());
                        textView.setTextColor(lessonName1.getTextColors());
                        textView.setGravity(lessonName1.getGravity());
                        textView.setLayoutParams(lessonName1.getLayoutParams());
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setMaxLines(1);
                        textView.setText(lessonName);
                        textView.setTypeface(typeface);
                        // Padding is copied as well, so the border drawable surrounds the text the
                        // same way it does on lessonName1.
                        textView.setPadding(lessonName1.getPaddingLeft(),lessonName1.getPaddingTop(),lessonName1.getPaddingRight(),lessonName1.getPaddingBottom());
                        if ("1".equals(classWeeklyProgramContentModel.getLessons().get(i).getVirtualClassStatus())){
                            textView.setBackgroundResource(R.drawable.rectangle_bg_border_green);
                        }else {
                            textView.setBackground(null);
                        }
                        lessonNameContainer.addView(textView);
                    }
                }

            } else if (classWeeklyProgramContentModel.getLessons().size() ==1){
                lessonNameContainer.removeViews(1, lessonNameContainer.getChildCount() - 1);
                // Clears any border left from an earlier multi-lesson bind of this holder.
                lessonName1.setBackground(null);
                lessonName1.setText(classWeeklyProgramContentModel.getLessons().get(0).getLessonName());
                if ("1".equals(classWeeklyProgramContentModel.getLessons().get(0).getVirtualClassStatus())){
                    singleLessonBg.setVisibility(View.VISIBLE);
                }else {
                    singleLessonBg.setVisibility(View.GONE);
                }
            }else {
                // No lessons: extra views, border and background are all cleared and "--" is
                // shown. removeViewsInLayout removes the children without requesting a new layout
                // pass.
                lessonNameContainer.removeViewsInLayout(1, lessonNameContainer.getChildCount() - 1);
                lessonName1.setText("--");
                lessonName1.setBackground(null);
                singleLessonBg.setVisibility(View.GONE);

            }
        }
    }

}
