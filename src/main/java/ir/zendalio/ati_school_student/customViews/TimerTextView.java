/*
 * A text view that counts elapsed seconds upward and shows them as minutes:seconds in the "fa"
 * locale. A Runnable on a Handler bound to the constructing thread reposts itself every second
 * while not stopped. Each run increments mSecond, updates the text and notifies the listener.
 * startTimer and stopTimer start and stop this chain. Detaching from the window pauses it, and
 * reattaching resumes it if the timer is still marked running.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.android.material.textview.MaterialTextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TimerTextView extends MaterialTextView {
    /**
     * Elapsed time
     * */
    private int mSecond = 0;
    private Runnable mTimerTask;
    private Handler mHandler;
    private boolean mStop;
    private boolean mRunning;
    private OnTimeChangeListener mOnTimeChangeListener;

    public TimerTextView(Context context) {
        super(context);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTime(0);

        WeakReference<TimerTextView> weakReference = new WeakReference<>(this);

        mHandler = new Handler();
        mTimerTask = new Runnable() {
            @Override
            public void run() {
                TimerTextView timerTextView = weakReference.get();
                if(mStop) return;

                if(timerTextView == null) return;

                // The prefix increment makes the first tick show 1 rather than 0.
                timerTextView.setTime(++ mSecond);
                if(timerTextView.mOnTimeChangeListener != null)
                    timerTextView.mOnTimeChangeListener.onTimeChanged(mSecond);

                // The next tick is posted after this tick's work, so each interval is 1000 ms plus
                // the run time, and the count can fall behind wall-clock time over long runs.
                mHandler.postDelayed(this, 1000);
            }
        };
    }

    public void setTime(int seconds) {
        // Example: 125 seconds gives 2 minutes and 5 seconds, formatted as " 2:05"; %2d pads
        // minutes to two characters with a space, and more than 99 minutes simply widens the text.
        int minutes = seconds / 60;
        int second = seconds % 60;

        String time = String.format(new Locale("fa"), "%2d:%02d", minutes, second);
        setText(time);
    }

    public void startTimer() {
        mStop = false;
        mRunning = true;
        // The first tick comes one second after this call. A call replaces any pending tick chain.
        mHandler.removeCallbacks(mTimerTask);
        mHandler.postDelayed(mTimerTask, 1000);
    }

    public void stopTimer() {
        mStop = true;
        mRunning = false;
        mHandler.removeCallbacks(mTimerTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes from the current mSecond; the time spent detached is not counted.
        if (mRunning && !mStop) {
            mHandler.removeCallbacks(mTimerTask);
            mHandler.postDelayed(mTimerTask, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves mRunning set, so reattachment can restart the ticks.
        mHandler.removeCallbacks(mTimerTask);
        super.onDetachedFromWindow();
    }

    /**
     * Does not stop a running timer; its next tick shows 1. Clearing mStop does not restart a
     * stopped timer, because no tick is posted here.
     */
    public void resetTimer() {
        mStop = false;
        mSecond = 0;
        setTime(0);
    }

    public int getSecond() {
        return mSecond;
    }

    public void stopAndResetTimer() {
        // Stops first, so no pending tick can land between the stop and the reset.
        stopTimer();
        resetTimer();
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        mOnTimeChangeListener = onTimeChangeListener;
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(int time);
    }
}
