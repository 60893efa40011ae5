/*
 * Moves the answer view and the activity's txtToolbarAskQuestion together while a ValueAnimator
 * runs, giving both the same vertical translation on each frame.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities;

import android.animation.ValueAnimator;
import android.view.View;

class HomeworkAnswersCommentActivity$21 implements ValueAnimator.AnimatorUpdateListener {
    final HomeworkAnswersCommentActivity this$0;
    final View val$answerView;

    HomeworkAnswersCommentActivity$21(HomeworkAnswersCommentActivity homeworkAnswersCommentActivity, View view) {
        this.this$0 = homeworkAnswersCommentActivity;
        this.val$answerView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values. Each frame's value, in pixels, becomes the
        // translationY of both views, so they stay aligned throughout.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.val$answerView.setTranslationY(floatValue);
        this.this$0.txtToolbarAskQuestion.setTranslationY(floatValue);
    }
}
