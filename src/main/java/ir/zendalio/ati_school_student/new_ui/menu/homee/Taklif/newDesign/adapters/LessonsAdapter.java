/*
 * Lists lesson names in a RecyclerView and narrows them by a substring search, passing the match
 * count and the tapped lesson to optional listeners. mLessonList is what is shown, while
 * mLessonListCopy keeps the full list that the filter always searches, so one query never narrows
 * the results of the previous one. Android's Filter builds the match list in performFiltering off
 * the main thread, and publishResults then swaps it in through Util.manageFilterablePublishResult.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.LessonModel;

import java.util.ArrayList;
import java.util.List;

public class LessonsAdapter extends RecyclerView.Adapter<LessonsAdapter.LessonViewHolder> implements Filterable {
    /**
     * Both fields start as the same list reference. Only mLessonList is replaced by filtering;
     * mLessonListCopy is never reassigned.
     */
    private List<LessonModel> mLessonList;
    private List<LessonModel> mLessonListCopy;
    private OnSearchListener mOnSearchListener;
    private OnLessonClickListener mOnLessonClickListener;
    private int lastListSize = 0;


    public LessonsAdapter(List<LessonModel> lessonList) {
        mLessonList = lessonList;
        mLessonListCopy = lessonList;
        lastListSize = lessonList.size();
    }

    @NonNull
    @Override
    public LessonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_layout, parent, false);
        return new LessonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LessonViewHolder holder, int position) {
        LessonModel lesson = mLessonList.get(position);
        holder.txtLessonName.setText(lesson.getName());
    }

    @Override
    public int getItemCount() {
        return mLessonList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<LessonModel> filteredList = new ArrayList<>();
                // Matching is a case-sensitive String.contains on the name. An empty query returns
                // the full list object itself rather than a copy.
                if (charSequence.length() > 0) {
                    for (int i = 0; i < mLessonListCopy.size(); i++) {
                        if (mLessonListCopy.get(i).getName().contains(charSequence))
                            filteredList.add(mLessonListCopy.get(i));
                    }
                } else
                    filteredList = mLessonListCopy;

                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                List<LessonModel> filteredList = (List<LessonModel>) filterResults.values;
                // The lambda passed to the helper is the only place mLessonList is replaced. The
                // search listener then receives the count, which is 0 when nothing matches.
                Util.manageFilterablePublishResult(mLessonList, filteredList, () -> mLessonList = filteredList, LessonsAdapter.this);
                if (mOnSearchListener != null)
                    mOnSearchListener.onSearch(filterResults.count);
            }
        };
    }

    class LessonViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout root;
        TextView txtLessonName;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);

            txtLessonName = itemView.findViewById(R.id.item_lesson_txtLesson_name);
            root = itemView.findViewById(R.id.lesson_dialog_item_root);
            // The listener is registered once per holder. The position and lesson are looked up at
            // tap time, so a recycled or filtered row reports the lesson it currently shows, and a
            // tap on a holder with NO_POSITION is ignored.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = LessonViewHolder.this.getAdapterPosition();
                    if (mOnLessonClickListener != null && position != RecyclerView.NO_POSITION)
                        mOnLessonClickListener.onLessonClicked(mLessonList.get(position));
                }
            });
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public void setOnLessonClickListener(OnLessonClickListener onLessonClickListener) {
        mOnLessonClickListener = onLessonClickListener;
    }

    public interface OnLessonClickListener {
        void onLessonClicked(LessonModel lesson);
    }
}
