/*
 * Wraps a RecordButton with a timer and a blinking dot, and paints a growing translucent circle
 * behind the button while recording. When the button reports a start, showDim expands the circle
 * over 300 ms. Only then does it show the timer, start the dot blinking and call onStartRecording.
 * When the button reports a stop, hideDim reports the elapsed seconds, resets the timer and
 * shrinks the circle to zero. mCircleRadius is the shared state that the animators write and
 * onDraw reads.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.customs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.customViews.RecordButton;
import ir.zendalio.ati_school_student.customViews.TimerTextView;

public class RecordPanel extends ConstraintLayout {

    /**
     * Current radius of the backdrop circle in pixels. It starts at 0, which draws neither circle.
     */
    private float mCircleRadius;
    private Paint mCirclePaint;
    /**
     * Holds whichever grow or shrink animation ran last. Each new one cancels it first, so two
     * never write the radius at once.
     */
    private ValueAnimator mValueAnimator;
    private RecordButton mRecordButton;
    private Paint mRecordButtonPaint;
    private TimerTextView mTimerTextView;
    private ImageView imgRecordingDot;
    private ObjectAnimator mRecordingDotAnimator;
    /**
     * May stay null, and every call to it is guarded.
     */
    private OnRecordListener mOnRecordListener;

    public RecordPanel(Context context) {
        super(context);

        init(context, null);
    }

    public RecordPanel(Context context,
                       @Nullable
                               AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RecordPanel(Context context,
                       @Nullable
                               AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public RecordPanel(Context context,
                       AttributeSet attrs,
                       int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    private void init(Context context,
                      @Nullable
                              AttributeSet attrs) {


        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Softens the circle edge with a 2-pixel normal blur.
        mCirclePaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

        int circleColor = Color.parseColor("#8CFFFFFF");
        int centerRecordButtonColor = Color.parseColor("#03811C");

        mRecordButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views directly to the panel. They must
        // exist before the tint and text-colour setters below use them.
        View childView = inflater.inflate(R.layout.record_panel_view, this);

        imgRecordingDot = childView.findViewById(R.id.record_panel_imgTimeRecord);
        mTimerTextView = childView.findViewById(R.id.record_panel_txtTimeRecorded);
        mRecordButton = childView.findViewById(R.id.record_panel_btnRecordButton);

        // ViewGroups skip onDraw by default, so without this the circles would never be painted.
        setWillNotDraw(false);

        hideRecordingTimer();

        // The button's own events drive the panel: its start runs showDim and its stop runs
        // hideDim.
        mRecordButton.setOnRecordListener(new RecordButton.OnRecordListener() {
            @Override
            public void onRecordStarted() {
                showDim();
            }

            @Override
            public void onRecordStopped() {
                hideDim();
            }
        });

        // With no attributes, or with an attribute missing, the hard-coded defaults above are
        // kept. The chosen colours are copied into the paints after this block.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RecordPanel);
            setRecordIconTint(arr.getColor(R.styleable.RecordPanel_recordPanelRecordIconTint, Color.WHITE));
            circleColor = arr.getColor(R.styleable.RecordPanel_recordPanelCircleColor, Color.parseColor("#8CFFFFFF"));
            centerRecordButtonColor = arr.getColor(R.styleable.RecordPanel_recordPanelRecordButtonColor, Color.parseColor("#03811C"));
            setRecordingTimerTextColor(arr.getColor(R.styleable.RecordPanel_recordPanelTimerTextColor, ContextCompat.getColor(context, R.color.colorText)));
            arr.recycle();
        }

        mCirclePaint.setColor(circleColor);
        mRecordButtonPaint.setColor(centerRecordButtonColor);
    }

    private void setRecordingTimerTextColor(int color) {
        mTimerTextView.setTextColor(color);
    }


    public void setRecordIconTint(int color) {
        DrawableCompat.setTint(mRecordButton.getDrawable(), color);
    }

    public void showDim() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        // Animating from the current radius lets a grow that interrupts a shrink continue from
        // where it is. The end value is the panel's measured width.
        mValueAnimator = ValueAnimator.ofFloat(mCircleRadius, getMeasuredWidth());
        mValueAnimator.setDuration(300);

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                mCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        // Recording is announced only after the circle has finished growing, not when the button
        // is pressed.
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showRecordingTimer();
                startAnimateRecordingDot();

                if (mOnRecordListener != null) {
                    mOnRecordListener.onStartRecording();
                }
            }
        });

        mValueAnimator.start();
    }

    private void showRecordingTimer() {
        mTimerTextView.setVisibility(VISIBLE);
        imgRecordingDot.setVisibility(VISIBLE);
        mTimerTextView.startTimer();
    }

    private void hideRecordingTimer() {
        mTimerTextView.setVisibility(GONE);
        imgRecordingDot.setVisibility(GONE);
    }

    public void hideDim() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        if (mRecordingDotAnimator != null) {
            mRecordingDotAnimator.cancel();
        }

        // The seconds are read here, before stopAndResetTimer runs below.
        if (mOnRecordListener != null) {
            mOnRecordListener.onStopRecording(mTimerTextView.getSecond());
        }

        hideRecordingTimer();
        if (mTimerTextView != null) {
            mTimerTextView.stopAndResetTimer();
        }

        // Shrinks from the current radius to 0 with no end listener, so nothing more is triggered
        // when it finishes.
        mValueAnimator = ValueAnimator.ofFloat(mCircleRadius, 0);
        mValueAnimator.setDuration(300);

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                mCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        mValueAnimator.start();
    }

    /**
     * Fades the dot from alpha 1 to 0 over 500 ms and back again, repeating until hideDim cancels
     * it.
     */
    private void startAnimateRecordingDot() {
        mRecordingDotAnimator = ObjectAnimator.ofFloat(imgRecordingDot, "alpha", 1f, 0f);
        mRecordingDotAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mRecordingDotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRecordingDotAnimator.setDuration(500);
        mRecordingDotAnimator.start();
    }

    /**
     * Ends recording from code. hideDim runs first, then a synthetic ACTION_UP is sent to the
     * button, so it receives the same release event as a lifted finger.
     */
    public void stopRecording() {
        hideDim();

        MotionEvent motionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_UP,
                0.0f,
                0.0f,
                0
        );

        mRecordButton.dispatchTouchEvent(motionEvent);
    }

    /**
     * Both circles are centred on the button, using its position within the panel plus half its
     * measured size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float x = mRecordButton.getX() + (float) mRecordButton.getMeasuredWidth() / 2;
        float y = mRecordButton.getY() + (float) mRecordButton.getMeasuredHeight() / 2;

        canvas.drawCircle(x, y, mCircleRadius, mCirclePaint);

        // The filled circle grows with the radius until the radius reaches the button width, then
        // drops to half that width. With a 120 px button, radius 90 draws 90 and radius 120 draws
        // 60.
        if (mCircleRadius >= mRecordButton.getMeasuredWidth()) {
            canvas.drawCircle(x, y, (float) mRecordButton.getMeasuredWidth() / 2, mRecordButtonPaint);
        } else {
            canvas.drawCircle(x, y, mCircleRadius, mRecordButtonPaint);
        }
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }

    public void setOnTimeChangeListener(TimerTextView.OnTimeChangeListener listener) {
        mTimerTextView.setOnTimeChangeListener(listener);
    }

    public boolean isInPressed() {
        return mRecordButton.isInPressed();
    }

    /**
     * onStopRecording receives the timer's seconds as read just before the timer is reset.
     */
    public interface OnRecordListener {
        void onStartRecording();
        void onStopRecording(int second);
    }
}
