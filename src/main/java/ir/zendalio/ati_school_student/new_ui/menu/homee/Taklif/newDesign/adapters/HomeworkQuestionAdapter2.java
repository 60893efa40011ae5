/*
 * Shows a single flat list in which homework questions and their answers are interleaved.
 * getItemViewType picks a row type from the runtime class of each element, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the element back to that class.
 * Question and answer rows that have attachments each build a fresh
 * HorizontalAttachmentListAdapter on every bind and hand it the three attachment listeners held
 * here. Those listeners are copied into the child adapter at bind time, so setters called later
 * only reach rows bound after the call. Button listeners are read at click time instead.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.Answer;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.AnswerableModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkQuestionModel;

import java.util.List;

public class HomeworkQuestionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two values tie getItemViewType to onCreateViewHolder; any type other than TYPE_QUESTION
     * is inflated as an answer row.
     */
    private static final int TYPE_QUESTION = 1;
    private static final int TYPE_ANSWER = 2;

    /**
     * Held by reference and indexed directly by position, so its order is the on-screen order;
     * setList swaps it wholesale.
     */
    private List<AnswerableModel> mModelList;


    private OnListItemClickListener<HomeworkQuestionModel> mOnQuestionAnswerClickListener;
    /**
     * These three are not used by this adapter itself but passed into each child attachment
     * adapter when a row with attachments is bound.
     */
    private HorizontalAttachmentListAdapter.OnMoreItemClickListener mOnAttachmentMoreItemClickListener;
    private HorizontalAttachmentListAdapter.OnItemClickListener mOnAttachmentItemClickListener;
    private OnPlayListener mOnPlayListener;
    private OnListItemClickListener<Answer> mOnAnswerEditClickListener;

    public HomeworkQuestionAdapter2(List<AnswerableModel> modelList){
        mModelList = modelList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only TYPE_QUESTION is tested; every other view type falls through to the answer layout.
        if(viewType == TYPE_QUESTION){

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_question_list_question_layout, parent, false);

            return new QuestionViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_question_list_answer_layout, parent, false);

            return new AnswerViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class, and the cast of the element is valid only because
        // getItemViewType gave this position the same type, e.g. [question, answer, answer] gives
        // types 1, 2, 2 and holders Question, Answer, Answer.
        if(holder instanceof QuestionViewHolder){

            QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
            questionViewHolder.bindView((HomeworkQuestionModel) mModelList.get(position));
        }
        else if(holder instanceof AnswerViewHolder){

            AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
            answerViewHolder.bindView((Answer) mModelList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The element's class decides the type, so a question and its answers can sit in any order
        // in the list.
        if(mModelList.get(position) instanceof HomeworkQuestionModel){
            return TYPE_QUESTION;
        }else if(mModelList.get(position) instanceof Answer){
            return TYPE_ANSWER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mModelList.size();
    }

    public void setOnQuestionAnswerClickListener(OnListItemClickListener<HomeworkQuestionModel> onListItemClickListener) {
        mOnQuestionAnswerClickListener = onListItemClickListener;
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView txtQuestionText, btnAnswer;
        Group mAttachmentGroup;
        RecyclerView mAttachmentRecyclerView;
        int spanCount;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);

            txtQuestionText = itemView.findViewById(R.id.item_question_list_question_txtQuestionText);
            btnAnswer = itemView.findViewById(R.id.item_question_list_question_txtAnswer);
            mAttachmentRecyclerView = itemView.findViewById(R.id.item_question_list_question_attachmentRecyclerView);
            mAttachmentGroup = itemView.findViewById(R.id.item_question_list_question_attachmentGroup);

            // The position is read when the click happens rather than at bind time, so the
            // listener gets the row's current index and element; the cast assumes that position
            // still holds a question.
            btnAnswer.setOnClickListener(v -> {
                if(mOnQuestionAnswerClickListener != null) mOnQuestionAnswerClickListener.onItemClicked(getAdapterPosition(), (HomeworkQuestionModel) mModelList.get(getAdapterPosition()));
            });

            // Read from the same resource that HorizontalAttachmentListAdapter uses as its maximum
            // item count, so the grid has exactly one column per visible tile, e.g. a value of 4
            // gives four columns and at most four tiles.
            spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);
        }

        void bindView(HomeworkQuestionModel model){

            // TextUtils.isEmpty covers both null and "", and either shows the "--" placeholder.
            if(!TextUtils.isEmpty(model.getQuestionText())){
                txtQuestionText.setText(model.getQuestionText());
            }
            else{
                txtQuestionText.setText("--");
            }

            if(model.hasAttachment()){

                mAttachmentGroup.setVisibility(View.VISIBLE);

                // A new layout manager and adapter are set on every bind, replacing whatever a
                // recycled holder showed for a previous question.
                mAttachmentRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
                HorizontalAttachmentListAdapter mAttachmentAdapter = new HorizontalAttachmentListAdapter(model.getAttachments(), itemView.getContext());
                mAttachmentAdapter.setOnItemClickListener(mOnAttachmentItemClickListener);
                mAttachmentAdapter.setOnMoreItemClickListener(mOnAttachmentMoreItemClickListener);
                mAttachmentAdapter.setOnPlayListener(mOnPlayListener);
                mAttachmentRecyclerView.setAdapter(mAttachmentAdapter);
            }else{
                // Needed because holders are recycled; without it a row could keep the visible
                // state left by an earlier item that had attachments.
                mAttachmentGroup.setVisibility(View.GONE);
            }
        }
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {

        TextView txtAnswerText, txtDate;
        ImageButton bntEdit;
        Group mAttachmentGroup;
        RecyclerView mAttachmentRecyclerView;
        int spanCount;

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);

            txtAnswerText = itemView.findViewById(R.id.item_question_list_answer_txtAnswerText);
            txtDate = itemView.findViewById(R.id.item_question_list_answer_txtAnswerDate);
            bntEdit = itemView.findViewById(R.id.item_question_list_answer_btnEdit);

            bntEdit = itemView.findViewById(R.id.item_question_list_answer_btnEdit);
            mAttachmentRecyclerView = itemView.findViewById(R.id.item_question_list_answer_attachmentRecyclerView);
            mAttachmentGroup = itemView.findViewById(R.id.item_question_list_answer_attachmentGroup);

            // Same click-time lookup as the question button; the cast assumes the element at that
            // position is an Answer.
            bntEdit.setOnClickListener(v -> {
                if(mOnAnswerEditClickListener != null) mOnAnswerEditClickListener.onItemClicked(getAdapterPosition(), (Answer) mModelList.get(getAdapterPosition()));
            });

            spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);
        }

        public void bindView(Answer answer) {
            // Unlike question text, answer text and date are set as given, with no placeholder for
            // empty values.
            txtAnswerText.setText(answer.getAnswerText());
            txtDate.setText(answer.getAnswerDate());

            if(answer.hasAttachment()){

                mAttachmentGroup.setVisibility(View.VISIBLE);

                mAttachmentRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));
                HorizontalAttachmentListAdapter mAttachmentAdapter = new HorizontalAttachmentListAdapter(answer.getAttachments(), itemView.getContext());
                mAttachmentAdapter.setOnItemClickListener(mOnAttachmentItemClickListener);
                mAttachmentAdapter.setOnMoreItemClickListener(mOnAttachmentMoreItemClickListener);
                mAttachmentAdapter.setOnPlayListener(mOnPlayListener);
                mAttachmentRecyclerView.setAdapter(mAttachmentAdapter);
            }else{
                mAttachmentGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * notifyDataSetChanged redraws every row, since no per-item diff is computed against the old
     * list.
     */
    public void setList(List<AnswerableModel> list){
        mModelList = list;
        notifyDataSetChanged();
    }

    public void setOnAttachmentMoreItemClickListener(HorizontalAttachmentListAdapter.OnMoreItemClickListener onItemClickListener) {
        mOnAttachmentMoreItemClickListener = onItemClickListener;
    }

    public void setOnAttachmentItemClickListener(HorizontalAttachmentListAdapter.OnItemClickListener onItemClickListener) {
        mOnAttachmentItemClickListener = onItemClickListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public void setOnAnswerEditClickListener(OnListItemClickListener<Answer> onListItemClickListener) {
        mOnAnswerEditClickListener = onListItemClickListener;
    }
}
