/*
 * Draws a ring chart in which each value becomes a stroked arc whose sweep is its share of the
 * total, laid end to end clockwise from the top. setValues replaces values, colours and paints and
 * recomputes the total. It then either redraws at once or runs a one-second animation that scales
 * every value from zero up to its target. onDraw reads the shared mValues, mTotal and mChartsPaint
 * on each frame. Without data the ring is a single blue segment of 100, and a zero total draws a
 * plain gray circle.
 */
package ir.zendalio.ati_school_student.customViews;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import ir.zendalio.ati_school_student.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class CircularChart extends View {

   
    private float[] mValues; // values of charts
    private int[] mChartsColor; // colors of charts
    private RectF mCircleRect; // rect of chart
    private float mStrokeWidth; // stroke width of chart
    private Paint mNoValuePaint; // paint for no value item
    /**
     * Sum of the target values. It stays fixed while an animation runs, so the scaled values draw
     * arcs smaller than their final share.
     */
    private float mTotal;
    private List<Paint> mChartsPaint; // paints for all charts
    private ValueAnimator mAnimator; // running value animation, if any

    public CircularChart(Context context) {
        super(context);
        init(context,null);
    }

    public CircularChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public CircularChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public CircularChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mCircleRect = new RectF();
        mChartsColor = new int[1];
        mChartsColor[0] = Color.BLUE;
        mValues = new float[1];
        mValues[0] = 100f;
        mChartsPaint = new ArrayList<>();
        mNoValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNoValuePaint.setColor(Color.GRAY);
        mNoValuePaint.setStyle(Paint.Style.STROKE);
        // Default stroke of 8dp converted to pixels. It is replaced by the first attribute of the
        // CircularChart styleable when that is set in XML.
        mStrokeWidth =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8f,getResources().getDisplayMetrics());
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularChart);
            mStrokeWidth = typedArray.getDimension(0,mStrokeWidth);
            typedArray.recycle();
        }
        mNoValuePaint.setStrokeWidth(mStrokeWidth);
        mChartsPaint.add(createPaint(mChartsColor[0]));
        setValues(mValues,mChartsColor,false);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * charColors must hold at least one entry per value, since each index i reads charColors[i].
     * The values array is copied, while the colour array is kept by reference.
     */
    public void setValues(float[]values,int []charColors,boolean animate){
        // Cancelling the previous animation stops its update listener from writing its old values
        // into the new mValues array, which may differ in length.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mTotal = 0;
        mValues = Arrays.copyOf(values,values.length);
        mChartsColor = charColors;
        mChartsPaint.clear();
        for(int i=0;i<values.length;i++){
            mChartsPaint.add(createPaint(charColors[i]));
            mTotal +=values[i];
        }
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
        if (!animate){
            invalidate();
        }else {
            ValueAnimator animator = ValueAnimator.ofFloat(0f,1f);
            mAnimator = animator;
            animator.setDuration(1000);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();
                    // Reads the caller's original values and scales them. At factor 0.5, values
                    // {30, 70} are drawn as 15 and 35 against a total of 100, so half the ring
                    // shows.
                    for (int i=0;i<values.length;i++){
                        mValues[i] = values[i]*factor;
                    }
                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lastValue =0f;
        float sum =0f; // running total of the values drawn so far
        // Insets the arc bounds by half the stroke width so the stroke, centred on the path, stays
        // inside the view.
        mCircleRect.set(0+mStrokeWidth/2,0+mStrokeWidth/2,getMeasuredWidth()-mStrokeWidth/2,getMeasuredHeight()-mStrokeWidth/2);
        if (mTotal == 0){
            canvas.drawArc(mCircleRect,-90f,360f,false,mNoValuePaint);
        }else {
            for (int i =0;i<mValues.length;i++){
                // Worked example: values {30, 70} give a sweep of 108 degrees starting at -90 (the
                // top). lastValue then becomes 108, so the second arc starts at 18 and sweeps 252,
                // closing the ring.
                float angle = mValues[i]*360f/mTotal;
                canvas.drawArc(mCircleRect,lastValue-90f,angle,false,mChartsPaint.get(i));
                sum+=mValues[i];
                lastValue=360f*sum/mTotal;
            }
        }
    }

    private float getTotal(float[] values) {
        float total = 0;
        for (float value:values){
            total+=value;
        }
        return total;
    }
}
