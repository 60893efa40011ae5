/*
 * Displays homework questions in a RecyclerView, one row each, with the question text, the
 * student's answer and its date, attachment counts, and an expandable panel holding a grid of the
 * question's attachments. onCreateViewHolder inflates a row and onBindViewHolder hands the model
 * to the holder's bindView, which fills the views, wires the arrow toggle and registers a
 * StateHolder callback in a SparseArray keyed by adapter position. notifyAnswerChanged finds the
 * model's position and calls that callback, so a visible row shows new answer text without a full
 * rebind. The attachment click, "more" click and play listeners are copied into each row's inner
 * attachment adapter at bind time, so only rows bound after a setter call use the new listener.
 * expand and collapse animate the panel height, arrow rotation, divider width and count badge over
 * 150 ms.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.HomeworkQuestionModel;

import java.util.List;

public class HomeworkQuestionAdapter extends RecyclerView.Adapter<HomeworkQuestionAdapter.HomeworkQuestionViewHolder> {


    /**
     * Read only inside bindView and passed to the per-row HorizontalAttachmentListAdapter, so
     * changing it does not reach rows that are already bound.
     */
    private HorizontalAttachmentListAdapter.OnItemClickListener mOnAttachmentItemClickListener;
    private HorizontalAttachmentListAdapter.OnMoreItemClickListener mOnAttachmentMoreItemClickListener;
    /**
     * Read when the edit icon is clicked rather than at bind time, so it can be set or replaced at
     * any moment and every row uses the current value.
     */
    private OnListItemClickListener<HomeworkQuestionModel> mOnEditButtonClickListener;
    private OnPlayListener mOnPlayListener;
    /**
     * Maps an adapter position to the answer callback of the holder that most recently bound that
     * position; positions that were never bound have no entry.
     */
    private SparseArray<StateHolder> mStateHolderSparseArray = new SparseArray<>();

    /**
     * Held by reference, not copied; notifyAnswerChanged finds items in it with indexOf, which
     * compares with equals.
     */
    private List<HomeworkQuestionModel> mQuestionModels;

    public HomeworkQuestionAdapter(List<HomeworkQuestionModel> list) {
        mQuestionModels = list;
    }

    /**
     * One-method callback that lets the adapter push new answer text into whichever holder
     * currently shows a position.
     */
    private interface StateHolder {
        void onTextChange(String answerText);
    }

    @NonNull
    @Override
    public HomeworkQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_questions_layout, parent, false);

        return new HomeworkQuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeworkQuestionViewHolder holder, int position) {
        // All view filling happens in the holder, which also reads mQuestionModels for the
        // single-item case.
        holder.bindView(mQuestionModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mQuestionModels.size();
    }

    /**
     * Replaces the list reference and rebinds every row; the SparseArray is not cleared, and its
     * entries are overwritten or removed as rows bind again.
     */
    public void setList(List<HomeworkQuestionModel> questionModels) {
        mQuestionModels = questionModels;
        notifyDataSetChanged();
    }

    public void setOnEditButtonClickListener(OnListItemClickListener<HomeworkQuestionModel> onTaklifQuestionsListFragmentEditButtonClickListener) {
        this.mOnEditButtonClickListener = onTaklifQuestionsListFragmentEditButtonClickListener;
    }

    /**
     * must be called when user send answer, then
     * adapter will show new answer.
     *
     * @param e item that answer changed on it
     */
    public void notifyAnswerChanged(HomeworkQuestionModel questionModel) {
        // indexOf gives -1 when the model is not in the list. If no holder is registered for the
        // position, for example because the row has scrolled away, nothing happens here and the
        // row picks up the new answer from the model on its next bind. getAnswer() is dereferenced
        // and must not be null.
        int position = mQuestionModels.indexOf(questionModel);
        if (mStateHolderSparseArray.get(position) != null) {
            // Routes to the holder's setAnswerText, which applies the same empty-text fallback as
            // bindView.
            mStateHolderSparseArray.get(position).onTextChange(questionModel.getAnswer().getAnswerText());
        }

    }

    public void setOnAttachmentItemClickListener(HorizontalAttachmentListAdapter.OnItemClickListener onAttachmentItemClickListener) {
        this.mOnAttachmentItemClickListener = onAttachmentItemClickListener;
    }

    public void setOnAttachmentMoreItemClickListener(HorizontalAttachmentListAdapter.OnMoreItemClickListener onAttachmentMoreItemClickListener) {
        this.mOnAttachmentMoreItemClickListener = onAttachmentMoreItemClickListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
    }

    /**
     * Inner class so it can read the adapter's listeners, list and state map directly; views are
     * looked up once here and reused on every bind.
     */
    public class HomeworkQuestionViewHolder extends RecyclerView.ViewHolder {

        TextView txtQuestionText, txtAnswer, txtAnswerDate, txtAttachmentCount, txtAnswerAttachmentCount;
        LinearLayout mAttachmentCountContainer, mAttachmentContainer, mAnswerAttachmentCountContainer, mAnswerDetailContainer;
        RecyclerView mFileAttachmentRecyclerView;
        RelativeLayout mContentContainer;
        ImageView imgArrowDown, imgTopDivider, imgAnswerDivider, imgEditAnswer;
        /**
         * Read once per holder from an integer resource and used as the column count of the
         * attachment grid.
         */
        int spanCount;
        /**
         * The callback this holder registered on its last bind, kept so the next bind can find and
         * remove the stale map entry.
         */
        StateHolder mStateHolder;

        public HomeworkQuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            txtQuestionText = itemView.findViewById(R.id.homework_questions_item_txtQuestion);
            txtAnswer = itemView.findViewById(R.id.homework_questions_list_item_txtAnswer);
            txtAnswerDate = itemView.findViewById(R.id.homework_questions_list_item_txtAnswerDate);
            txtAnswerDate = itemView.findViewById(R.id.homework_questions_list_item_txtAnswerDate);
            txtAttachmentCount = itemView.findViewById(R.id.homework_questions_list_item_txtAttachmentCount);
            mFileAttachmentRecyclerView = itemView.findViewById(R.id.homework_questions_list_item_attachments_file_listView);
            imgArrowDown = itemView.findViewById(R.id.homework_questions_list_item_imgArrowDown);
            imgEditAnswer = itemView.findViewById(R.id.homework_questions_list_item_imgEditAnswer);

            mAttachmentCountContainer = itemView.findViewById(R.id.homework_questions_list_item_attachmentCountContainer);
            mAnswerAttachmentCountContainer = itemView.findViewById(R.id.homework_questions_list_item_answerAttachmentCountContainer);
            mAttachmentContainer = itemView.findViewById(R.id.homework_questions_item_attachmentContainer);
            mContentContainer = itemView.findViewById(R.id.homework_questions_item_expandableRoot);

            imgTopDivider = itemView.findViewById(R.id.homework_questions_list_item_header_divider);
            imgAnswerDivider = itemView.findViewById(R.id.homework_questions_list_item_answerDivider);

            txtAnswerAttachmentCount = itemView.findViewById(R.id.homework_questions_list_item_txtQuestionAttachmentCount);

            mAnswerDetailContainer = itemView.findViewById(R.id.homework_questions_list_item_answerDetailContainer);

            // Set once per holder and uses getAdapterPosition at click time, so the position and
            // model passed to the listener follow the row even after it has been rebound to
            // another item.
            imgEditAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnEditButtonClickListener != null) {
                        mOnEditButtonClickListener.onItemClicked(getAdapterPosition(), mQuestionModels.get(getAdapterPosition()));
                    }
                }
            });

            spanCount = itemView.getResources().getInteger(R.integer.attachment_span_count);

        }

        /**
         * Each view's state is written on every bind, in both branches, because recycled holders
         * keep whatever the previous item left in them.
         */
        public void bindView(HomeworkQuestionModel homeworkModel) {


            // An empty or null question text shows "--".
            if (TextUtils.isEmpty(homeworkModel.getQuestionText())) {
                txtQuestionText.setText("--");
            } else {
                txtQuestionText.setText(homeworkModel.getQuestionText());
            }

            // getAnswer() is dereferenced unchecked here and below, so every model needs a
            // non-null answer object.
            if (TextUtils.isEmpty(homeworkModel.getAnswer().getAnswerText())) {
                txtAnswer.setText(R.string.no_answer);
            }else {
                txtAnswer.setText(homeworkModel.getAnswer().getAnswerText());
            }

            // The answer date alone controls whether the whole answer-detail block is shown.
            if (TextUtils.isEmpty(homeworkModel.getAnswer().getAnswerDate())) {
                mAnswerDetailContainer.setVisibility(View.GONE);
            } else {
                mAnswerDetailContainer.setVisibility(View.VISIBLE);
                txtAnswerDate.setText(homeworkModel.getAnswer().getAnswerDate());
            }


            // With exactly one question the model is forced into the expanded state and the arrow
            // is hidden, so the panel cannot be collapsed.
            if (mQuestionModels.size() == 1) {
                homeworkModel.setExpanded(true);
                imgArrowDown.setVisibility(View.GONE);
            } else {
                imgArrowDown.setVisibility(View.VISIBLE);
            }

            if (homeworkModel.hasAttachment()) {
                mAttachmentCountContainer.setVisibility(View.VISIBLE);
                mAttachmentContainer.setVisibility(View.VISIBLE);
                txtAttachmentCount.setText(homeworkModel.getAttachmentCountToString());
            } else {
                mAttachmentCountContainer.setVisibility(View.GONE);
                mAttachmentContainer.setVisibility(View.GONE);
            }

            if (homeworkModel.getAnswer().hasAttachment()) {
                mAnswerAttachmentCountContainer.setVisibility(View.VISIBLE);
                txtAnswerAttachmentCount.setText(homeworkModel.getAnswer().getAttachmentCountToString());
            } else {
                mAnswerAttachmentCountContainer.setVisibility(View.GONE);
            }

            // The grid is rebuilt on each bind, with a new GridLayoutManager and a new adapter, so
            // the current listener fields are copied into it.
            if (homeworkModel.hasAttachment()) {
                mFileAttachmentRecyclerView.setVisibility(View.VISIBLE);
                mFileAttachmentRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spanCount));

                HorizontalAttachmentListAdapter mAttachmentListAdapter = new HorizontalAttachmentListAdapter(homeworkModel.getAttachments(), itemView.getContext());

                mAttachmentListAdapter.setOnItemClickListener(mOnAttachmentItemClickListener);
                mAttachmentListAdapter.setOnMoreItemClickListener(mOnAttachmentMoreItemClickListener);
                mAttachmentListAdapter.setOnPlayListener(mOnPlayListener);

                mFileAttachmentRecyclerView.setAdapter(mAttachmentListAdapter);
            }

            // This runs after the attachment block, and its visibility of the count container
            // replaces the one set earlier: an expanded row hides the badge, and a collapsed row
            // shows it only when attachments exist.
            if (homeworkModel.isExpanded()) {
                imgArrowDown.setRotation(180f);
                mContentContainer.setVisibility(View.VISIBLE);
                mAttachmentCountContainer.setVisibility(View.GONE);
            } else {
                imgArrowDown.setRotation(0f);
                mContentContainer.setVisibility(View.GONE);
                mAttachmentCountContainer.setVisibility(homeworkModel.hasAttachment() ? View.VISIBLE : View.GONE);
            }

            // The toggle checks the container's current visibility instead of the model's flag;
            // expand and collapse do not change isExpanded, so a later rebind restores the state
            // from the model.
            imgArrowDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContentContainer.getVisibility() == View.GONE) {
                        showAttachmentPanel(homeworkModel);
                    } else {
                        hideAttachmentPanel(homeworkModel);
                    }
                }
            });

            // A fresh callback is made for each bind, so identity comparison in indexOfValue can
            // tell this bind's entry from an earlier one.
            StateHolder stateHolder = new StateHolder() {
                @Override
                public void onTextChange(String answerText) {
                    setAnswerText(answerText);// set new answer text
                }
            };

            // Drops this holder's entry for the position it showed before, then overwrites any
            // earlier entry for this position, so the callback reaches the holder that bound the
            // position most recently.
            int oldIndex = mStateHolderSparseArray.indexOfValue(mStateHolder);
            if (oldIndex >= 0) {
                mStateHolderSparseArray.removeAt(oldIndex);
            }
            mStateHolder = stateHolder;
            mStateHolderSparseArray.put(getAdapterPosition(), stateHolder);

        }

        /**
         * Same fallback as bindView: null or empty text shows the no-answer string.
         */
        public void setAnswerText(String answerText) {
            if (TextUtils.isEmpty(answerText))
                txtAnswer.setText(R.string.no_answer);
            else
                txtAnswer.setText(answerText);
        }

        /**
         * Always animates the arrow ripple; the badge animates only when the question has
         * attachments.
         */
        private void hideAttachmentPanel(HomeworkQuestionModel homeworkModel) {
            collapse(mContentContainer, imgArrowDown, true, homeworkModel.hasAttachment());
        }

        private void showAttachmentPanel(HomeworkQuestionModel homeworkModel) {
            expand(mContentContainer, imgArrowDown, true, homeworkModel.hasAttachment());
        }

        /**
         * Measures the view at its natural height, with width at most the screen width and height
         * unconstrained, because a GONE view has no usable measured size. For a measured height of
         * 300 px the animation sets heights of 0, then 150 at value 0.5, then WRAP_CONTENT at
         * value 1, so the final height follows later content changes.
         */
        public void expand(final View expandingView, final View openingArrow, boolean animateArrow, boolean animateAttachment) {

            //set Visible
            expandingView.measure(View.MeasureSpec.makeMeasureSpec(expandingView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targtetHeight = expandingView.getMeasuredHeight();

            // Height is set to 0 before the view becomes visible so it does not appear at full
            // height for one frame before the animation starts.
            expandingView.getLayoutParams().height = 0;
            expandingView.setVisibility(View.VISIBLE);

            // On API 21+ with a RippleDrawable background, the arrow briefly shows the pressed
            // state and is reset after 200 ms; other backgrounds and older APIs skip this.
            if (openingArrow != null && animateArrow) {
                final Drawable background = openingArrow.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
                    background.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            background.setState(new int[]{});
                        }
                    }, 200);
                }
            }

            final ValueAnimator animator =
                    ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    float value =
                            (float) animation.getAnimatedValue();
                    // Once fully open, the question text loses its line limit and ellipsis so the
                    // whole question is shown.
                    if (value == 1) {
                        txtQuestionText.setMaxLines(Integer.MAX_VALUE);
                        txtQuestionText.setEllipsize(null);
                    }
                    expandingView.getLayoutParams().height = value == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * value);
                    // Only in the second half does the badge shrink, with scale 1 - value; for
                    // example value 0.75 gives scale 0.25, ending at 0. At value 1 it is also set
                    // to GONE.
                    if (value > 0.5 && animateAttachment) {
                        float alpha = 1 - value;
                        mAttachmentCountContainer.setScaleX(alpha);
                        mAttachmentCountContainer.setScaleY(alpha);
                    }
                    if (value == 1) {
                        mAttachmentCountContainer.setVisibility(View.GONE);
                    }
                    // The dividers grow from zero to full width in step with the panel.
                    imgTopDivider.setScaleX(value);
                    imgAnswerDivider.setScaleX(value);
                    if (openingArrow != null) {
                        // The arrow turns from 0 to 180 degrees, matching the 180 rotation
                        // bindView sets for expanded rows.
                        float rotation = 180 * value;
                        openingArrow.setRotation(rotation);
                    }
                    expandingView.requestLayout();
                }
            });
            // Accelerating over 150 ms, so most of the movement comes at the end.
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(150);
            animator.start();

        }

        /**
         * Starts from the panel's current measured height and scales it down linearly: from 300 px
         * it becomes 150 at value 0.5 and 0 at the end.
         */
        public void collapse(final View collapsingView, final View openingArrow, boolean animateArrow, boolean animateAttachment) {
            final int initialHeight = collapsingView.getMeasuredHeight();

            final ValueAnimator animator =
                    ValueAnimator.ofFloat(1f, 0f);

            if (openingArrow != null && animateArrow) {
                final Drawable background = openingArrow.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
                    background.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            background.setState(new int[]{});
                        }
                    }, 200);
                }
            }

            // Ellipsis is set before the line limit starts shrinking, so truncated text ends with
            // an ellipsis during the animation.
            txtQuestionText.setEllipsize(TextUtils.TruncateAt.END);
            if (animateAttachment) {
                // The badge becomes visible at once but keeps the scale left by the last expand (0
                // after a full expand) until the value drops below 0.5. It then grows with scale 1
                // - value, from about 0.5 up to 1.
                mAttachmentCountContainer.setVisibility(View.VISIBLE);
            }

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    float value =
                            (float) animation.getAnimatedValue();
                    // The line limit follows the animation as floor(10 * value) + 1: value 1 gives
                    // 11 lines, 0.55 gives 6, and values just above 0 give 1. At exactly 0 it is
                    // reset to 2, the collapsed preview.
                    int lines = (int) (10 * value);
                    txtQuestionText.setMaxLines(lines + 1);
                    if (value == 0) {
                        txtQuestionText.setMaxLines(2);
                    }
                    collapsingView.getLayoutParams().height = (int) (initialHeight * value);
                    imgAnswerDivider.setScaleX(value);
                    imgTopDivider.setScaleX(value);
                    if (value < 0.5 && animateAttachment) {
                        float alpha = 1 - value;
                        mAttachmentCountContainer.setScaleX(alpha);
                        mAttachmentCountContainer.setScaleY(alpha);
                    }
                    if (openingArrow != null) {
                        float rotation = 180 * value;
                        openingArrow.setRotation(rotation);
                    }
                    collapsingView.requestLayout();
                    // At the end the panel becomes GONE so it takes no layout space; its layout
                    // height stays 0, which expand overwrites when it runs.
                    if (value == 0f) {
                        collapsingView.setVisibility(View.GONE);
                    }
                }
            });
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(150);
            animator.start();

        }

    }

}
