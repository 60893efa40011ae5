/*
 * Image button that reports press-and-hold gestures as recording start and stop, through a touch
 * listener rather than clicks. A press calls onRecordStarted, and a release or cancel after a
 * counted press calls onRecordStopped, then blocks new presses for 150 ms.
 */
package ir.zendalio.ati_school_student.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class RecordButton extends AppCompatImageButton {

    private boolean mPressed;
    private OnRecordListener mOnRecordListener;
    private boolean canTouch = true;

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // While the lockout is on, the press is consumed and mPressed stays false, so
                    // its later release produces no stop either.
                    if (!canTouch)
                        return true;
                    mPressed = true;
                    if (mOnRecordListener != null)
                        mOnRecordListener.onRecordStarted();
                }
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mPressed) {
                    canTouch = false;
                    mPressed = false;
                    if (mOnRecordListener != null)
                        mOnRecordListener.onRecordStopped();
                    // Lifts the lockout 150 ms later: a press 100 ms after a release is swallowed,
                    // while one at 200 ms starts a new recording.
                    new Handler().postDelayed(() -> canTouch = true, 150);
                }
                // Returning false lets the button's normal touch and click handling still run.
                return false;
            }
        });

    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    public boolean isInPressed() {
        return mPressed;
    }

    public interface OnRecordListener {
        void onRecordStarted();

        void onRecordStopped();
    }
}
