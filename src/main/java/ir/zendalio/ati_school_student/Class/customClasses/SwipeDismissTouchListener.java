/*
 * Turns one view's touch events into a sideways drag-to-dismiss gesture, all handled in onTouch.
 * An accepted ACTION_DOWN obtains the velocity tracker. ACTION_MOVE latches mSwiping once the drag
 * is clearly sideways, then moves and fades the view. ACTION_UP or ACTION_CANCEL chooses between
 * sliding out, sliding back or doing nothing, and then calls reset. A non-null mVelocityTracker is
 * the only sign that a gesture is in progress, so every event after DOWN checks it first.
 */
package ir.zendalio.ati_school_student.Class.customClasses;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Lets the user swipe a view sideways off the screen. The view follows the finger and fades; past
 * half its width, or on a fast enough fling, it slides out and the callbacks' onDismiss runs.
 * Otherwise it slides back. Callers reset the translation and alpha when they show the view again.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private final View mView;
    /**
     * Handed back unchanged to both canDismiss and onDismiss.
     */
    private final Object mToken;
    private final DismissCallbacks mCallbacks;

    private final int mSlop;
    /**
     * Sixteen times the system's minimum fling speed in pixels per second, so only a brisk flick
     * dismisses. A system minimum of 50 would give 800.
     */
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    /**
     * Set at most once per gesture and kept until reset, so a drag that later drifts vertically
     * still follows the finger.
     */
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        mSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A refused gesture obtains no tracker, so the null checks below skip the rest of
                // it.
                if (!mCallbacks.canDismiss(mToken)) {
                    return false;
                }
                // Raw coordinates, because the view itself moves under the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                return true;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // The swipe starts only when the sideways distance passes the slop and the
                // vertical distance is under half of it. With a slop of 16 and deltaX 30, deltaY
                // 10 starts the swipe while deltaY 20 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    ViewParent parent = mView.getParent();
                    if (parent != null) {
                        // Keeps a scrolling parent from intercepting the rest of the gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls linearly to 0 at half the width. On a 400 px view a 100 px drag
                    // gives 1 - 200/400 = 0.5, and any drag of 200 px or more is clamped to 0.
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / getWidth())));
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                // Velocities are now in pixels per second, the unit of the fling thresholds.
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                // Distance is tested before speed. On a 400 px view, a 250 px drag passes 200 and
                // dismisses however slowly it ends.
                if (Math.abs(deltaX) > getWidth() / 2f && mSwiping) {
                    dismiss = true;
                } else if (mSwiping && absVelocityX >= mMinFlingVelocity && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                    // A fling counts only in the direction the view was already dragged.
                    dismiss = true;
                    // The test above has already made the velocity's sign match the drag's.
                    toRight = velocityX > 0;
                }
                if (dismiss) {
                    // onDismiss runs only when the slide-out ends. setListener(null) drops any
                    // listener an earlier animation left on the view's shared animator.
                    mView.animate()
                            .translationX(toRight ? getWidth() : -getWidth())
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(null)
                            .withEndAction(() -> mCallbacks.onDismiss(mView, mToken))
                            .start();
                } else if (mSwiping) {
                    slideBack();
                }
                // Runs at once, not when the animation ends, so a new gesture can start during the
                // slide.
                reset();
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as one a parent takes over, never dismisses.
                if (mVelocityTracker == null) {
                    return false;
                }
                if (mSwiping) {
                    slideBack();
                }
                reset();
                return true;
        }
        return false;
    }

    private void slideBack() {
        mView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null)
                .start();
    }

    private void reset() {
        // A recycled tracker must not be used again, so the field is cleared along with it.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mSwiping = false;
    }

    /**
     * At least 1, so a view that is not laid out yet never divides by zero.
     */
    private int getWidth() {
        return Math.max(mView.getWidth(), 1);
    }
}
