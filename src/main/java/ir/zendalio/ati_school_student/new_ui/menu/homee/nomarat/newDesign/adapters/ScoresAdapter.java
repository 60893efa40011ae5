/*
 * Displays ScoresModel rows in a RecyclerView and filters them by search text. Two list references
 * are kept: mScoresModelsCopy is the unfiltered source, and mScoresModels is what is shown and
 * bound. The filter searches the source, swaps the shown list either with an animated diff through
 * Util.manageFilterablePublishResult or with a full refresh, and then reports the count to the
 * search listener. setList replaces both references and re-applies a previous search key without
 * animation.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;

import java.util.ArrayList;
import java.util.List;

public class ScoresAdapter extends RecyclerView.Adapter<ScoresAdapter.ScoresViewHolder> implements Filterable {

    /**
     * The shown, possibly filtered list; getItemCount and onBindViewHolder read only this one.
     */
    private List<ScoresModel> mScoresModels;
    /**
     * The unfiltered source; each filter run searches this list, never the shown one.
     */
    private List<ScoresModel> mScoresModelsCopy;
    private int lastListSize;
    private OnSearchListener mOnSearchListener;
    /**
     * Picks the animated publish path over a plain notifyDataSetChanged.
     */
    private boolean animateFilter = true;

    /**
     * Both references point to the same list, so nothing is filtered until a search runs.
     */
    public ScoresAdapter(List<ScoresModel> scoresModels) {
        mScoresModels = scoresModels;
        mScoresModelsCopy = scoresModels;
        lastListSize = scoresModels.size();
    }

    @NonNull
    @Override
    public ScoresViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_scores_list_layout, parent, false);
        return new ScoresViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ScoresViewHolder holder, int position) {
        holder.bindView(mScoresModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mScoresModels.size();
    }

    /**
     * A null or empty key refreshes everything. Otherwise the old search is re-run on the new list
     * without animation, so a reload keeps the user's filter. animateFilter stays false afterward
     * until setAnimateFilter is called.
     */
    public void setList(List<ScoresModel> list, String oldKey) {
        mScoresModels = list;
        mScoresModelsCopy = list;
        lastListSize = list.size();

        if (TextUtils.isEmpty(oldKey)) {
            notifyDataSetChanged();
        } else {
            animateFilter = false;
            getFilter().filter(oldKey);
        }
    }

    @Override
    public Filter getFilter() {

        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, so the list swap and the notify calls happen on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                List<ScoresModel> filteredList = new ArrayList<>();

                // A row matches if its lesson name or exam type name contains the text
                // (case-sensitive String.contains) or Util.contains matches its date; e.g. "Math"
                // matches "Math 2" but not "math".
                if (charSequence.length() > 0) {

                    for (ScoresModel scoresModel : mScoresModelsCopy)
                        if (scoresModel.getLessonName().contains(charSequence) ||
                                Util.contains(scoresModel.getDate(), charSequence) ||
                                scoresModel.getExamTypeName().contains(charSequence))
                            filteredList.add(scoresModel);

                } else {
                    // An empty query returns the source list itself, not a copy, so the shown list
                    // and the source become the same object again.
                    filteredList = mScoresModelsCopy;
                }

                FilterResults results = new FilterResults();
                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The old list, the new list, a callback that swaps mScoresModels, and the adapter
                // are handed to the utility that publishes the change.
                if (animateFilter) {

                    List<ScoresModel> newList = (List<ScoresModel>) filterResults.values;

                    Util.manageFilterablePublishResult(mScoresModels, newList, () -> {
                        mScoresModels = newList;
                    }, ScoresAdapter.this);

                } else {

                    mScoresModels = (List<ScoresModel>) filterResults.values;
                    notifyDataSetChanged();

                }

                // Fires after the shown list is swapped; the activity uses the count to toggle its
                // empty-state view.
                if (null != mOnSearchListener)
                    mOnSearchListener.onSearch(filterResults.count);

            }
        };

    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public void setAnimateFilter(boolean animateFilter) {
        this.animateFilter = animateFilter;
    }

    static class ScoresViewHolder extends RecyclerView.ViewHolder {

        TextView txtLessonName;
        TextView txtDate;
        TextView txtScores;
        TextView txtExamType;
        TextView txtDescription;
        TextView txtScoreDescription;
        Group descriptionGroup;

        public ScoresViewHolder(@NonNull View itemView) {
            super(itemView);

            txtLessonName = itemView.findViewById(R.id.scores_list_item_txtLessonName);
            txtDate = itemView.findViewById(R.id.scores_list_item_txtDate);
            txtExamType = itemView.findViewById(R.id.scores_list_item_txtExamType);
            txtDescription = itemView.findViewById(R.id.scores_list_item_txtDescription);
            txtScores = itemView.findViewById(R.id.scores_list_item_txtScore);
            descriptionGroup = itemView.findViewById(R.id.scores_list_item_descriptionGroup);
            txtScoreDescription = itemView.findViewById(R.id.scores_list_item_txtScoreDescription);

        }

        /**
         * Fills one row; the description group is hidden when the explanation is null or empty.
         */
        public void bindView(ScoresModel scoresModel) {

            txtDate.setText(scoresModel.getDate());
            txtExamType.setText(scoresModel.getExamTypeName());
            txtLessonName.setText(scoresModel.getLessonName());

            if (TextUtils.isEmpty(scoresModel.getExplanation()))
                descriptionGroup.setVisibility(View.GONE);
            else {
                txtDescription.setText(scoresModel.getExplanation());
                descriptionGroup.setVisibility(View.VISIBLE);
            }

            // Numeric scores get a colored circle; anything else is shown as plain text.
            try {

                // Below 10 is red, 10 to 13 yellow, and 14 or more green, e.g. "12" yellow and
                // "18" green; "17.5" or null throws NumberFormatException and is shown as plain
                // text instead.
                int score = Integer.parseInt(scoresModel.getScore());

                // Both score views are set on every bind because recycled holders may carry the
                // other state.
                txtScoreDescription.setVisibility(View.GONE);
                txtScores.setVisibility(View.VISIBLE);

                if (score < 10) {
                    txtScores.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorMaterialRed));
                    txtScores.setBackgroundResource(R.drawable.circle_with_red_stroke);
                } else if (score < 14) {
                    txtScores.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.warning_color));
                    txtScores.setBackgroundResource(R.drawable.circle_with_yellow_stroke);
                } else {
                    txtScores.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.light_green));
                    txtScores.setBackgroundResource(R.drawable.circle_with_green_stroke);
                }

                txtScores.setText(scoresModel.getScore());

            } catch (NumberFormatException e) {
                txtScores.setVisibility(View.GONE);
                txtScoreDescription.setVisibility(View.VISIBLE);
                txtScoreDescription.setText(scoresModel.getScore());
            }

        }

    }

}
