/*
 * Shows a list of score entries in a RecyclerView and picks one of three layouts for each item: an
 * image row for items whose exam type is TYPE_NONE, a descriptive-score row, or a normal score
 * row. setList replaces both the shown list and the unfiltered source list. getFilter searches
 * that source list by exam type name and lesson name, then rebuilds a list through
 * BaseScoreModel.generateScoresList. Published results go through
 * Util.manageFilterablePublishResult, which receives a setter for the shown list. The optional
 * OnSearchListener then gets the result count.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.BaseScoreModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoreMountImageModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;

import java.util.ArrayList;
import java.util.Locale;

import persiandatepicker.util.PersianCalendarConstants;

public class ScoresAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than image or descriptive falls through to the normal layout.
     */
    public static final int VIEW_TYPE_IMAGE = 1;
    public static final int VIEW_TYPE_NORMAL = 2;
    public static final int VIEW_TYPE_DESCRIPTIVE_SCORE = 3;

    /**
     * mScoreModels is what the adapter shows and counts; mScoreModelsCopy is the source every
     * filter pass searches, so a new query never narrows an earlier result.
     */
    private ArrayList<BaseScoreModel> mScoreModels = new ArrayList<>();
    private ArrayList<BaseScoreModel> mScoreModelsCopy = new ArrayList<>();
    private OnSearchListener mOnSearchListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Descriptive and normal rows share ScoresViewHolder and differ only in the inflated
        // layout, so both layouts must hold the view ids that holder looks up.
        if (viewType == VIEW_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_score_mount_image_layout, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == VIEW_TYPE_DESCRIPTIVE_SCORE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_class_score_descriptive_layout, parent, false);
            return new ScoresViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_class_score_normal_layout, parent, false);
            return new ScoresViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseScoreModel scoreModel = mScoreModels.get(position);
        // TYPE_NONE is tested first, so such an item gets the image row whatever its class, and
        // onBindViewHolder then casts it to ScoreMountImageModel.
        if (scoreModel.getExamType() == BaseScoreModel.ExamType.TYPE_NONE) {
            return VIEW_TYPE_IMAGE;
        } if (scoreModel instanceof ScoresModel && ((ScoresModel)scoreModel).getScoreType()==ScoresModel.SCORE_TYPE_DESCRIPTIVE){
            return VIEW_TYPE_DESCRIPTIVE_SCORE;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type; descriptive and normal holders both take the
        // ScoresModel branch.
        if (holder.getItemViewType() == VIEW_TYPE_IMAGE) {
            ((ImageViewHolder) holder).bindView((ScoreMountImageModel) mScoreModels.get(position));
        } else {
            ((ScoresViewHolder) holder).bindView((ScoresModel) mScoreModels.get(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a filter shifts items the same model reports a different
        // id.
        return position;
    }

    @Override
    public int getItemCount() {
        return mScoreModels.size();
    }

    /**
     * Stores the given list as both the shown list and the filter source, then redraws every row.
     */
    public void setList(ArrayList<BaseScoreModel> scoreModels) {
        mScoreModels = scoreModels;
        mScoreModelsCopy = scoreModels;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList<BaseScoreModel> filteringList;

                // A non-empty query keeps only ScoresModel items whose exam type name or lesson
                // name matches through Util.contains; other model types are dropped before the
                // list is rebuilt by generateScoresList.
                if (!TextUtils.isEmpty(charSequence)) {
                    ArrayList<ScoresModel> filteredList = new ArrayList<>();
                    for (BaseScoreModel model : mScoreModelsCopy) {
                        if (model instanceof  ScoresModel) {
                            ScoresModel scoresModel = (ScoresModel) model;
                            if (Util.contains(scoresModel.getExamTypeName(), charSequence) || Util.contains(scoresModel.getLessonName(), charSequence)) {
                                filteredList.add(scoresModel);
                            }
                        }
                    }

                    filteringList = BaseScoreModel.generateScoresList(filteredList);
                } else {
                    // An empty or null query restores the full source list.
                    filteringList = mScoreModelsCopy;
                }

                FilterResults results = new FilterResults();
                // count is the size of the rebuilt list, and that is the number the search
                // listener receives.
                results.count = filteringList.size();
                results.values = filteringList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                ArrayList<BaseScoreModel> scoreModels = (ArrayList<BaseScoreModel>) filterResults.values;

                // The lambda is the only place a filter result becomes the shown list; the helper
                // receives it along with the old list, the new list and the adapter itself.
                Util.manageFilterablePublishResult(
                        mScoreModels,
                        scoreModels,
                        () -> mScoreModels = scoreModels,
                        ScoresAdapter2.this
                );

                // Runs after the list update; with no listener set, the count is not reported.
                if (mOnSearchListener != null) mOnSearchListener.onSearch(filterResults.count);
            }
        };
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imgMountImage;
        TextView txtMountName;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imgMountImage = itemView.findViewById(R.id.item_score_mount_image_imgMount);
            txtMountName = itemView.findViewById(R.id.item_score_mount_image_txtMountName);
        }

        /**
         * Each branch sets the text color, so a recycled holder never keeps the color from an
         * earlier item.
         */
        void bindView(ScoreMountImageModel scoreMountImageModel) {
            Picasso.get().load(scoreMountImageModel.getImageSource()).noFade().into(imgMountImage);
            txtMountName.setText(scoreMountImageModel.getMountName());
            // A mount value of exactly 10 gets white text; every other value uses colorText from
            // resources.
            if (scoreMountImageModel.getMount() == 10) {
                txtMountName.setTextColor(Color.WHITE);
            } else {
                txtMountName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorText));
            }
        }
    }

    static class ScoresViewHolder extends RecyclerView.ViewHolder {

        TextView txtDayNumber;
        TextView txtDayOfWeekName;
        TextView txtLessonName;
        TextView txtScore;
        TextView txtDescription;
        Group grpScore;
        Group grpExplanation;
        View scoreDetailRoot;
        TextView txtDate;

        public ScoresViewHolder(View itemView) {
            super(itemView);
            txtDayNumber = itemView.findViewById(R.id.item_class_score_txtDayNumber);
            txtDayOfWeekName = itemView.findViewById(R.id.item_class_score_txtDayOfWeekName);
            txtLessonName = itemView.findViewById(R.id.item_class_score_txtLessonName);
            txtScore = itemView.findViewById(R.id.item_class_score_txtScore);
            txtDescription = itemView.findViewById(R.id.item_class_score_txtDescription);
            if (getItemViewType()==VIEW_TYPE_DESCRIPTIVE_SCORE)
                grpScore = itemView.findViewById(R.id.item_class_score_grpScore);
            grpExplanation = itemView.findViewById(R.id.item_class_score_grpExplanation);
            scoreDetailRoot = itemView.findViewById(R.id.item_class_score_scoreDetailRoot);
            txtDate = itemView.findViewById(R.id.item_class_score_txtDate);
        }

        /**
         * Each visibility and text is set on every bind because holders are recycled between
         * items.
         */
        void bindView(ScoresModel scoresModel) {
            txtLessonName.setText(scoresModel.getLessonName());
            txtScore.setText(scoresModel.getScore());

            // A null or empty explanation hides the whole explanation group instead of showing a
            // blank description.
            if (TextUtils.isEmpty(scoresModel.getExplanation())) {
                grpExplanation.setVisibility(View.GONE);
            } else {
                grpExplanation.setVisibility(View.VISIBLE);
                txtDescription.setText(scoresModel.getExplanation());
            }

            txtDayOfWeekName.setText(scoresModel.getDisplayingExamType());

            // Items whose exam type id is "classi" show no date line.
            if (scoresModel.getExamTypeId().equals("classi")) {
                txtDate.setVisibility(View.GONE);
            } else {
                txtDate.setVisibility(View.VISIBLE);
                // getMount() is a 1-based index into the Persian month names, and digits follow
                // the fa locale; for example, day 5 and mount 3 give a zero-padded 05 followed by
                // the third month name.
                String dateString = String.format(
                        new Locale("fa"),
                        "%02d %s",
                        scoresModel.getDay(),
                        PersianCalendarConstants.persianMonthNames[scoresModel.getMount()-1]);
                txtDate.setText(dateString);
            }

            // Classy items show their day number and background level 0; all others clear the day
            // number and use level 1, which picks another state of the same background drawable.
            if (scoresModel.getExamType() == BaseScoreModel.ExamType.TYPE_CLASSY) {
                txtDayNumber.setText(scoresModel.getDayToString());
                scoreDetailRoot.getBackground().setLevel(0);
            } else {
                txtDayNumber.setText("");
                scoreDetailRoot.getBackground().setLevel(1);
            }
        }
    }
}
