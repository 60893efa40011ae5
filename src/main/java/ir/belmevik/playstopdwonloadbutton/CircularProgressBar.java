package ir.belmevik.playstopdwonloadbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Square ring-style progress view: a full background circle with a progress arc drawn over it,
 * both using the same stroke width.
 */
public class CircularProgressBar extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private int min = 0;
    private int max = 100;
    private int mProgress = 0;
    private float mStrokeWidth = 4f;
    /**
     * -90 degrees puts the start of the arc at the top of the circle; positive sweeps then run
     * clockwise.
     */
    private int startAngle = -90;
    private int mProgressbarBgColor = Color.DKGRAY;
    private int mProgressColor = Color.GREEN;
    private RectF mCircleRect;


    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.smart_pb_DefaultStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mCircleRect = new RectF();
        // Load attributes
        if (context != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.CircularProgressBar);

            // getDimension returns pixels, so a dp value in XML is already scaled for the screen
            // density.
            mStrokeWidth = a.getDimension(R.styleable.CircularProgressBar_SmartPB_progressBarThickness, mStrokeWidth);

            mProgress = a.getInt(R.styleable.CircularProgressBar_SmartPB_progress, 0);
            max = a.getInt(R.styleable.CircularProgressBar_SmartPB_max, 100);
            min = a.getInt(R.styleable.CircularProgressBar_SmartPB_min, 0);


            mProgressColor = a.getColor(R.styleable.CircularProgressBar_SmartPB_progressbarColor, mProgressColor);
            mProgressbarBgColor = a.getColor(R.styleable.CircularProgressBar_SmartPB_progressbarBackgroundColor, mProgressbarBgColor);

            a.recycle();
        }


        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int contentHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int contentWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Uses the smaller available side for both dimensions, so the circle always fits and the
        // view is square.
        int minSize = Math.min(contentHeight, contentWidth);
        setMeasuredDimension(minSize, minSize);
        // The inset is 5% of the side plus half the stroke, so the stroke is not clipped at the
        // edges. For example, side 200 and stroke 4 give 10 + 2 = 12, so the rect is 12..188.
        float space = getMeasuredWidth() * 0.05f;
        // This rect is only recalculated on a measure pass, so it uses the stroke width as of the
        // last layout.
        mCircleRect.set(
                mStrokeWidth / 2f + space,
                mStrokeWidth / 2f + space,
                minSize - mStrokeWidth / 2f - space,
                minSize - mStrokeWidth / 2f - space);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the background circle and the progress arc
        backgroundPaint.setColor(mProgressbarBgColor);
        backgroundPaint.setStrokeWidth(mStrokeWidth);
        progressPaint.setColor(mProgressColor);
        progressPaint.setStrokeWidth(mStrokeWidth);
        canvas.drawOval(mCircleRect, backgroundPaint);
        // This is integer arithmetic before the float conversion. Progress 50 of max 100 gives
        // 18000 / 100 = 180 degrees, and 1 of 7 gives 360 / 7 = 51, truncated.
        final float sweepAngle = (mProgress * 360 / max);
        canvas.drawArc(mCircleRect, startAngle, sweepAngle, false, progressPaint);
    }

    /**
     * Gets the progressbar Background Color.
     *
     * @return The progressbar Background Color.
     */
    public int getProgressbarBgColor() {
        return mProgressbarBgColor;
    }

    /**
     * Sets the progressbar Background Color.
     *
     * @param color The background color to use.
     */
    public void setProgressbarBgColor(int color) {
        mProgressbarBgColor = color;
        postInvalidate();
    }

    /**
     * Gets the progress Color.
     *
     * @return The progress Color.
     */
    public int getProgressColor() {
        return mProgressColor;
    }

    /**
     * Sets the progress Color.
     *
     * @param color The progress color to use.
     */
    public void setProgressColor(int color) {
        mProgressColor = color;
        postInvalidate();
    }

    /**
     * Gets the min value.
     *
     * @return The min value.
     */
    public int getMin() {
        return min;
    }

    /**
     * Sets the min value.
     *
     * @param minValue The min value to use.
     */
    public void setMin(int minValue) {
        min = minValue;
        postInvalidate();
    }

    /**
     * Gets the max value.
     *
     * @return The max value.
     */
    public int getMax() {
        return max;
    }

    /**
     * Sets the max value.
     *
     * @param maxValue The max value to use.
     */
    public void setMax(int maxValue) {
        max = maxValue;
        postInvalidate();
    }

    /**
     * Gets the progress value.
     *
     * @return The progress value.
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Sets the progress.
     *
     * @param progress The progress value to use.
     */
    public void setProgress(int progress) {
        // ObjectAnimator in PlayButton calls this setter, and getProgress, by the property name
        // "progress", so renaming either breaks that animation. invalidate() here needs the UI
        // thread, unlike the other setters, which use postInvalidate().
        mProgress = progress;
        invalidate();
    }


    /**
     * Gets the progressbar thickness value.
     *
     * @return The progressbar thickness value.
     */
    public float getProgressThickness() {
        return mStrokeWidth;
    }

    /**
     * Sets the progressbar thickness.
     *
     * @param thickness The progressbar thickness to use.
     */
    public void setProgressThickness(float thickness) {
        mStrokeWidth = thickness;
        postInvalidate();
    }

}
