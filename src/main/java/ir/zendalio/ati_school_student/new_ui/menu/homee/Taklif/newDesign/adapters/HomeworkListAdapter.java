/*
 * Turns a flat list of header and homework models into rows. getItemViewType reads each model's
 * item type, onCreateViewHolder picks the layout from it, and onBindViewHolder binds according to
 * the holder's class. The adapter keeps the list it is given rather than a copy, so
 * updateCommentCount edits a model that the caller's list also holds. setHomeworkModels swaps in a
 * new list and redraws every row.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkModel;

import java.util.List;
import java.util.Locale;

/**
 * The homework list as HomeworkModel.HomeworkGenerator builds it: date header rows (item type
 * TYPE_DATE, the date in the title) between the homework rows of each day. A homework row shows its
 * title, lesson, time, deadline, score and the number of new comments.
 */
public class HomeworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomeworkModel> mHomeworkModels;
    private Context mContext;
    private OnListItemClickListener<HomeworkModel> mOnItemClickListener;

    public HomeworkListAdapter(List<HomeworkModel> homeworkModels, Context context) {
        mHomeworkModels = homeworkModels;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than TYPE_DATE gets a homework row.
        if (viewType == HomeworkModel.ItemType.TYPE_DATE)
            return new DateViewHolder(inflater.inflate(R.layout.item_date_layout, parent, false));
        return new HomeworkViewHolder(inflater.inflate(R.layout.item_homework_list_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeworkModel model = mHomeworkModels.get(position);
        // A header row shows only the title, which for headers holds the date.
        if (holder instanceof DateViewHolder)
            ((DateViewHolder) holder).txtDate.setText(model.getTitle());
        else
            ((HomeworkViewHolder) holder).bindView(model);
    }

    @Override
    public int getItemViewType(int position) {
        return mHomeworkModels.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mHomeworkModels.size();
    }

    public void setHomeworkModels(List<HomeworkModel> homeworkModels) {
        mHomeworkModels = homeworkModels;
        // Every row is redrawn because no diff is computed between the old and new lists.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener<HomeworkModel> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void updateCommentCount(HomeworkModel homeworkModel, int commentCount) {
        // Found by HomeworkModel.equals. A model that is not in the current list, such as one from
        // before setHomeworkModels, is ignored.
        int index = mHomeworkModels.indexOf(homeworkModel);
        if (index == -1) return;
        mHomeworkModels.get(index).setCommentCount(commentCount);
        // Rebinds only this row instead of the whole list.
        notifyItemChanged(index);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;

        DateViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.news_list_item_txtDate);
        }
    }

    class HomeworkViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtLessonName, txtTime, txtExpireDate, txtScore, txtCommentCount;

        HomeworkViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.item_homework_list_txtTitle);
            txtLessonName = itemView.findViewById(R.id.item_homework_list_txtLessonName);
            txtTime = itemView.findViewById(R.id.item_homework_list_txtTime);
            txtExpireDate = itemView.findViewById(R.id.item_homework_list_txtExpireDate);
            txtScore = itemView.findViewById(R.id.item_homework_list_txtScore);
            txtCommentCount = itemView.findViewById(R.id.item_homework_list_txtCommentCount);
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClicked(getAdapterPosition(), mHomeworkModels.get(getAdapterPosition()));
            });
        }

        void bindView(HomeworkModel model) {
            txtTitle.setText(model.getTitle());
            txtLessonName.setText(model.getLessonName());
            txtTime.setText(model.getRealTime());
            // The deadline is the date and the time joined by a single space, filled into the
            // string resource's placeholder.
            txtExpireDate.setText(mContext.getString(R.string.homework_list_expire_S,
                    model.getExpireDate() + " " + model.getExpireTime()));
            // Visibility is set in both branches because a recycled row keeps the state of the
            // homework it showed last. An empty or null score hides the line.
            if (TextUtils.isEmpty(model.getScore())) {
                txtScore.setVisibility(View.GONE);
            } else {
                txtScore.setVisibility(View.VISIBLE);
                txtScore.setText(mContext.getString(R.string.homework_list_score_S, model.getScore()));
            }
            // A count of 0 or below hides the badge.
            if (model.getCommentCount() > 0) {
                txtCommentCount.setVisibility(View.VISIBLE);
                // Formatting with the fa locale writes the count in that locale's digits rather
                // than ASCII ones.
                txtCommentCount.setText(String.format(new Locale("fa"), "%d", model.getCommentCount()));
            } else {
                txtCommentCount.setVisibility(View.GONE);
            }
        }
    }
}
