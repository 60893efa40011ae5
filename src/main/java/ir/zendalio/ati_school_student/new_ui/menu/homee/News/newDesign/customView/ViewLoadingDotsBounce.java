/*
 * Builds its dots and one animator per dot once, in init, and then ties the animators to the
 * window. onAttachedToWindow starts them all and onDetachedFromWindow cancels them, so nothing
 * runs while the view is off screen and a re-attached view starts the cycle over.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ir.zendalio.ati_school_student.R;

/**
 * A row of round dots that jump up and down one after another while the view is attached, the
 * "working" sign of the progress dialog.
 */
public class ViewLoadingDotsBounce extends LinearLayout {
    /**
     * Sizes both the animator array and the loop in init. Changing it also changes the stagger,
     * which divides one jump by this count.
     */
    private static final int DOT_COUNT = 3;
    private static final long BOUNCE_DURATION = 300;

    private final ObjectAnimator[] mAnimators = new ObjectAnimator[DOT_COUNT];

    public ViewLoadingDotsBounce(Context context) {
        super(context);
        init(context);
    }

    public ViewLoadingDotsBounce(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoadingDotsBounce(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 8 dp in pixels, for example 16 px at density 2; the cast truncates any fraction.
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        int color = ContextCompat.getColor(context, R.color.colorButtonBlue);
        for (int i = 0; i < DOT_COUNT; i++) {
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            // Room above the dots for the jump, and a gap between them.
            params.setMargins(dotSize / 2, dotSize, dotSize / 2, 0);
            addView(dot, params);

            // A jump is exactly one dot height, the same as the top margin set above, so the
            // raised dot stays inside the room that margin leaves.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dot, View.TRANSLATION_Y, 0, -dotSize);
            animator.setDuration(BOUNCE_DURATION);
            // With endless reverse repeats, each dot rises for 300 ms and then falls for 300 ms.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            // Each dot starts a third of a jump after the one before it.
            animator.setStartDelay(i * BOUNCE_DURATION / DOT_COUNT);
            mAnimators[i] = animator;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ObjectAnimator animator : mAnimators) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super stops the endless animators once the view has left the window.
        for (ObjectAnimator animator : mAnimators) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
