/*
 * Shows each weekly-program lesson as a row with its lesson name and reports which one the user
 * taps. The list given to the constructor is read by position both when binding a row and when
 * handling a click. The click goes to the listener set through setOnSelectLessonListener; until
 * that is set, taps are ignored.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;

import java.util.List;

public class SelectWeeklyProgramLessonAdapter extends RecyclerView.Adapter<SelectWeeklyProgramLessonAdapter.SelectLessonViewHolder> {

    /**
     * This list is not copied. Changes made to it elsewhere show up here only after the adapter is
     * notified.
     */
    private List<WeeklyProgramContentModel.Lesson> mLessons;

    private OnListItemClickListener<WeeklyProgramContentModel.Lesson> mOnSelectLessonListener;

    public SelectWeeklyProgramLessonAdapter(List<WeeklyProgramContentModel.Lesson> lessons) {
        mLessons = lessons;
    }


    @NonNull
    @Override
    public SelectLessonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_select_weekly_program_lesson_layout, viewGroup, false);
        return new SelectLessonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectLessonViewHolder selectLessonViewHolder, int i) {
        WeeklyProgramContentModel.Lesson lesson = mLessons.get(i);
        selectLessonViewHolder.bindView(lesson);
    }


    @Override
    public int getItemCount() {
        return mLessons.size();
    }

    class SelectLessonViewHolder extends RecyclerView.ViewHolder {

        TextView lessonName;
        LinearLayout root;

        public SelectLessonViewHolder(@NonNull View itemView) {
            super(itemView);

            lessonName = itemView.findViewById(R.id.select_lesson_bottom_sheet_txtLessonName);
            root = itemView.findViewById(R.id.select_lesson_bottom_sheet_root);

            // One listener per holder. It looks up the lesson by its adapter position when
            // clicked, so recycled holders report the row they currently show.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectLessonListener != null) {
                        mOnSelectLessonListener.onItemClicked(getAdapterPosition(), mLessons.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bindView(WeeklyProgramContentModel.Lesson lesson) {
            // A row displays only the lesson name; no other field of the lesson is bound.
            lessonName.setText(lesson.getLessonName());
        }
    }


    public void setOnSelectLessonListener(OnListItemClickListener<WeeklyProgramContentModel.Lesson> onSelectLessonListener) {
        mOnSelectLessonListener = onSelectLessonListener;
    }
}
