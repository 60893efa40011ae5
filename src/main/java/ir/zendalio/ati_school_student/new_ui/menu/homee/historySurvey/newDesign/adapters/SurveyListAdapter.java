/*
 * Shows a scrollable list of surveys, with date header rows mixed in, and supports text search
 * over it. Each entry's getItemType decides whether it is drawn with the survey layout or the date
 * layout. Search runs through getFilter, which always starts from the full list in
 * mSurveyModelsCopy and replaces only mSurveyModels, the list that is displayed. Taps on a row,
 * long presses and taps on the answer count go to optional listeners. When no listener is set, the
 * event is ignored.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.AnimationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models.SurveyModel_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SurveyListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Both fields point to the same list object after the constructor or setSurveyModels runs. A
     * search later replaces only mSurveyModels, so every new query is matched against the
     * unfiltered list rather than the previous results.
     */
    private List<SurveyModel_2> mSurveyModels, mSurveyModelsCopy;
    private int mLastListSize = 0;
    private Context mContext;
    // External Listeners
    private OnListItemClickListener<SurveyModel_2> mOnItemClickListener;
    private OnListItemLongClickListener<SurveyModel_2> mOnItemLongClickListener;
    private OnSearchListener mOnSearchListener;
    private OnAnswerCountClickListener mOnAnswerCountClickListener;

    public SurveyListAdapter(Context pContext, List<SurveyModel_2> pSurveyModels){
        mContext  = pContext;
        mSurveyModels = pSurveyModels;
        mSurveyModelsCopy = pSurveyModels;
        mLastListSize = pSurveyModels.size();
    }

    /**
     * A TYPE_DATE row gets the date layout, and TYPE_NORMAL or any other type gets the survey
     * layout. The second if is not chained with else, but the first branch returns, so the
     * branches never overlap.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 = survey item, 4 = date header
        if(viewType == SurveyModel_2.ItemType.TYPE_NORMAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_list_layout, parent, false);
            return new SurveyViewHolder(v);
        } if (viewType == SurveyModel_2.ItemType.TYPE_DATE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_layout, parent, false);
            return new DateViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_list_layout, parent, false);
            return new SurveyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on getItemViewType reporting the same type that onCreateViewHolder used
        // to pick the holder class.
        if (holder.getItemViewType() == SurveyModel_2.ItemType.TYPE_NORMAL)
            ((SurveyViewHolder) holder).bindView(mSurveyModels.get(position));

        if (holder.getItemViewType() == SurveyModel_2.ItemType.TYPE_DATE)
            ((DateViewHolder) holder).bindView(mSurveyModels.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the model, so headers and surveys can be mixed freely
        // in one list.
        return mSurveyModels.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mSurveyModels.size();
    }

    class SurveyViewHolder extends RecyclerView.ViewHolder {

        TextView txtQuestion, txtExpireDate, txtNote, txtAnswersCount, txtTime;
        LinearLayout mAnswerCountContainer;
        ImageView imgExpireDateHelp;
        RelativeLayout mHelpBobble, mRoot;

        public SurveyViewHolder(View itemView) {
            super(itemView);

            txtQuestion = itemView.findViewById(R.id.survey_list_item_txtQuestion);
            txtExpireDate = itemView.findViewById(R.id.survey_list_item_txtExpireDate);
            txtNote = itemView.findViewById(R.id.survey_list_item_txtNote);
            txtAnswersCount = itemView.findViewById(R.id.survey_list_item_txtAnswerCount);
            txtTime = itemView.findViewById(R.id.survey_list_item_txtTime);
            mAnswerCountContainer = itemView.findViewById(R.id.survey_list_item_bottom_bar_answers_container);
            imgExpireDateHelp = itemView.findViewById(R.id.survey_list_item_imgExpireDateHelp);
            mHelpBobble = itemView.findViewById(R.id.survey_list_item_expire_date_helpBobble);
            mRoot = itemView.findViewById(R.id.survey_list_item_root_relativeLayout);
        }

        void bindView(SurveyModel_2 pSurveyModel){
            txtQuestion.setText(pSurveyModel.getQuestion());
            txtExpireDate.setText(pSurveyModel.getExpireDate());
            txtNote.setText(pSurveyModel.getNote());
            // %2d pads each number to width two with spaces, and the Persian locale localizes the
            // digits. For example, 3 answers from 12 receivers gives " 3/12" in Persian digits.
            txtAnswersCount.setText(String.format(new Locale("fa"), "%2d/%2d", pSurveyModel.getAnswerCount(), pSurveyModel.getReceiversCount()));
            // The day is zero-padded to two digits, so day 5 of a month appears as "05" followed
            // by the month name.
            txtTime.setText(String.format(new Locale("fa"), "%02d %s", pSurveyModel.getDay(), pSurveyModel.getMountName()));
            // Holders are recycled, so the help bubble is hidden again on every bind. Otherwise a
            // bubble opened on an earlier row would reappear on a different survey.
            mHelpBobble.setVisibility(View.INVISIBLE);

            mAnswerCountContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is looked up by getAdapterPosition when the tap happens, not when
                    // the row is bound, so the callback gets whatever entry currently sits at that
                    // position in mSurveyModels.
                    if(mOnAnswerCountClickListener != null) {
                        mOnAnswerCountClickListener.onAnswerCountClicked(mSurveyModels.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            imgExpireDateHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleHelpBobble();
                }
            });

            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClicked(getAdapterPosition(), mSurveyModels.get(getAdapterPosition()));
                    }
                }
            });

            mRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        // Unlike the tap handlers, the long press passes the model captured at
                        // bind time. Returning true consumes the press only when a listener
                        // exists, and false lets the event continue to other handlers.
                        mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), pSurveyModel);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        private void toggleHelpBobble() {
            // The bubble is shown or hidden by AnimationUtil using the adapter's context, so each
            // tap on the help icon flips its current state.
            AnimationUtil.toggleBubble(mContext, mHelpBobble);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder{
        TextView txtDate;

        DateViewHolder(View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.news_list_item_txtDate);
        }

        void bindView(SurveyModel_2 pSurveyModel) {
            // A date header stores its display text in the question field, so that field is what
            // the header shows.
            txtDate.setText(pSurveyModel.getQuestion());
        }
    }

    public void setSurveyModels(List<SurveyModel_2> pSurveyModels) {
        mSurveyModels = pSurveyModels;
        mSurveyModelsCopy = pSurveyModels;
        mLastListSize = pSurveyModels.size();
        // The whole new list is announced as inserted starting at position 0.
        notifyItemRangeInserted(0, pSurveyModels.size());
    }

    public void setOnItemClickListener(OnListItemClickListener<SurveyModel_2> pOnItemClickListener) {
        mOnItemClickListener = pOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnListItemLongClickListener<SurveyModel_2> pOnItemLongClickListener) {
        mOnItemLongClickListener = pOnItemLongClickListener;
    }

    public void setOnSearchListener(OnSearchListener pOnSearchListener) {
        mOnSearchListener = pOnSearchListener;
    }

    public void setOnAnswerCountClickListener(OnAnswerCountClickListener pOnAnswerCountClickListener) {
        mOnAnswerCountClickListener = pOnAnswerCountClickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<SurveyModel_2> result = new ArrayList<>();

                // A non-empty query keeps only survey rows whose question or note contains the
                // query text. The match is case-sensitive and uses String.contains. Date headers
                // are dropped. An empty query keeps every entry, headers included.
                for(SurveyModel_2 surveyModel : mSurveyModelsCopy){
                    if(constraint.length() > 0) {
                        // Date headers are skipped while searching
                        if(surveyModel.getItemType() != SurveyModel_2.ItemType.TYPE_DATE) {
                            if (surveyModel.getQuestion().contains(constraint) || surveyModel.getNote().contains(constraint)) {
                                result.add(surveyModel);
                            }
                        }
                    } else {
                        result.add(surveyModel);
                    }
                }
                filterResults.count = result.size();
                // The list is passed on as is only when nothing was removed. For example, a copy
                // with 2 headers and 5 surveys under an empty query yields 7 of 7. A query
                // matching 3 surveys yields 3, so those 3 go through SurveyModel_2.SurveyGenerator
                // first.
                if(result.size() == mSurveyModelsCopy.size()){
                    filterResults.values = result;
                }else{
                    filterResults.values = new SurveyModel_2.SurveyGenerator(result).generate();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                final List<SurveyModel_2> list = (List<SurveyModel_2>) results.values;
                // The helper receives the old list, the new list, and a callback that swaps the
                // displayed list, plus the adapter so it can issue notifications.
                Util.manageFilterablePublishResult(mSurveyModels, list, () -> mSurveyModels = list, SurveyListAdapter.this);

                if (mOnSearchListener != null)
                    mOnSearchListener.onSearch(results.count);
            }
        };
    }

    /**
     * Called when the answer-count area of a survey row is tapped. It receives the entry at the
     * row's current adapter position and that position.
     */
    public interface OnAnswerCountClickListener{
        void onAnswerCountClicked(SurveyModel_2 pSUrveyModel, int pPosition);
    }
}
