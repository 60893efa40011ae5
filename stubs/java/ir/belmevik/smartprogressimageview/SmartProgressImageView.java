/*
 * Small working replacement of the maker's smartprogressimageview helper library, which no
 * registry serves; written from the app's callers.
 */
package ir.belmevik.smartprogressimageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that can draw, in place of its image, a spinning arc while loading, a check mark
 * or a cross when loading ends, and a blinking no-network sign. Setting an image or
 * stopAnimation shows the image again.
 */
public class SmartProgressImageView extends AppCompatImageView {
    private static final int MODE_IMAGE = 0;
    private static final int MODE_LOADING = 1;
    private static final int MODE_DONE = 2;
    private static final int MODE_FAILED = 3;
    private static final int MODE_NO_WIFI = 4;
    private static final int COLOR_DONE = Color.parseColor("#43A047");
    private static final int COLOR_FAILED = Color.parseColor("#E53935");
    private static final int COLOR_NO_WIFI = Color.parseColor("#757575");

    private Paint mPaint;
    private int mLoadingColor;
    private final RectF mOval = new RectF();
    private final RectF mArc = new RectF();
    private final Path mPath = new Path();
    private final Path mSegment = new Path();
    private ValueAnimator mAnimator;
    private int mMode = MODE_IMAGE;
    private float mFraction;
    private OnEndAnimationCompleteListener mOnEndAnimationCompleteListener;

    public enum EndAnimType {
        TYPE_DONE, TYPE_FAILED
    }

    public interface OnEndAnimationCompleteListener {
        void onAnimationEnd(EndAnimType endType);
    }

    public SmartProgressImageView(Context context) {
        super(context);
        init(context);
    }

    public SmartProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        TypedValue value = new TypedValue();
        mLoadingColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : Color.parseColor("#1976D2");
    }

    public void setOnEndAnimationCompleteListener(OnEndAnimationCompleteListener onEndAnimationCompleteListener) {
        mOnEndAnimationCompleteListener = onEndAnimationCompleteListener;
    }

    /**
     * Spins an arc until another animation starts or stopAnimation is called.
     */
    public void startLoading() {
        start(MODE_LOADING, 1000, ValueAnimator.INFINITE, ValueAnimator.RESTART, null);
    }

    /**
     * Draws a check mark (done) or a cross (failed), then tells the end listener.
     */
    public void loadingDone(final EndAnimType endType) {
        start(endType == EndAnimType.TYPE_DONE ? MODE_DONE : MODE_FAILED, 400, 0, ValueAnimator.RESTART, new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && mOnEndAnimationCompleteListener != null)
                    mOnEndAnimationCompleteListener.onAnimationEnd(endType);
            }
        });
    }

    public void startFailedAnimation() {
        start(MODE_FAILED, 400, 0, ValueAnimator.RESTART, null);
    }

    /**
     * Blinks a crossed-out network sign until another animation starts or stopAnimation is called.
     */
    public void startNoWifiAnimation() {
        start(MODE_NO_WIFI, 700, ValueAnimator.INFINITE, ValueAnimator.REVERSE, null);
    }

    public void stopAnimation() {
        cancelAnimator();
        mMode = MODE_IMAGE;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Also reached while the super constructor runs, before init.
        if (mPaint != null)
            stopAnimation();
        super.setImageDrawable(drawable);
    }

    private void start(int mode, long duration, int repeatCount, int repeatMode, Animator.AnimatorListener listener) {
        cancelAnimator();
        mMode = mode;
        mFraction = 0;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(repeatCount);
        mAnimator.setRepeatMode(repeatMode);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        if (listener != null)
            mAnimator.addListener(listener);
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimator != null && mAnimator.getRepeatCount() == ValueAnimator.INFINITE && !mAnimator.isStarted())
            mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animation pauses while the view is off screen and goes on when it is back.
        if (mAnimator != null && mAnimator.getRepeatCount() == ValueAnimator.INFINITE)
            mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMode == MODE_IMAGE) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0)
            return;
        float stroke = size / 10f;
        float left = getPaddingLeft() + (width - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (height - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStrokeWidth(stroke);
        mPaint.setAlpha(255);
        switch (mMode) {
            case MODE_LOADING:
                mPaint.setColor(mLoadingColor);
                canvas.drawArc(mOval, 360 * mFraction - 90, 100, false, mPaint);
                break;
            case MODE_DONE:
                mPaint.setColor(COLOR_DONE);
                canvas.drawOval(mOval, mPaint);
                mPath.reset();
                mPath.moveTo(x(0.28f), y(0.52f));
                mPath.lineTo(x(0.44f), y(0.68f));
                mPath.lineTo(x(0.72f), y(0.36f));
                drawPart(canvas, mPath, mFraction);
                break;
            case MODE_FAILED:
                mPaint.setColor(COLOR_FAILED);
                canvas.drawOval(mOval, mPaint);
                mPath.reset();
                mPath.moveTo(x(0.35f), y(0.35f));
                mPath.lineTo(x(0.65f), y(0.65f));
                drawPart(canvas, mPath, Math.min(1f, mFraction * 2));
                mPath.reset();
                mPath.moveTo(x(0.65f), y(0.35f));
                mPath.lineTo(x(0.35f), y(0.65f));
                drawPart(canvas, mPath, Math.max(0f, mFraction * 2 - 1));
                break;
            case MODE_NO_WIFI:
                mPaint.setColor(COLOR_NO_WIFI);
                mPaint.setAlpha((int) (80 + 175 * mFraction));
                for (int i = 1; i <= 3; i++) {
                    float inset = mOval.width() * (0.5f - i / 6.5f);
                    mArc.set(mOval.left + inset, mOval.top + inset + mOval.height() * 0.25f,
                            mOval.right - inset, mOval.bottom - inset + mOval.height() * 0.25f);
                    canvas.drawArc(mArc, 225, 90, false, mPaint);
                }
                canvas.drawLine(x(0.2f), y(0.2f), x(0.8f), y(0.8f), mPaint);
                break;
            default:
                break;
        }
    }

    private float x(float fraction) {
        return mOval.left + mOval.width() * fraction;
    }

    private float y(float fraction) {
        return mOval.top + mOval.height() * fraction;
    }

    private void drawPart(Canvas canvas, Path path, float fraction) {
        if (fraction <= 0)
            return;
        PathMeasure measure = new PathMeasure(path, false);
        mSegment.reset();
        measure.getSegment(0, measure.getLength() * fraction, mSegment, true);
        canvas.drawPath(mSegment, mPaint);
    }
}
