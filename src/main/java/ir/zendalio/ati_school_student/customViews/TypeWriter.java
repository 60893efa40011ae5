/*
 * Reveals text one character at a time. animateText stores the text, clears the view and posts
 * characterAdder. Each run shows a prefix one character longer and reposts itself every mDelay ms
 * until the whole text is shown. stopAnimateText sets a flag that the next run checks, leaving the
 * partial text in place.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriter extends AppCompatTextView {

    private long mDelay = 100;
    private CharSequence mText;
    private int mIndex;
    private boolean stop = false;

    /**
     * Created without a Looper, so the ticks run on the thread that constructs the view.
     */
    private Handler mHandler = new Handler();
    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            if(stop)
                return;

            // The first tick shows an empty prefix, so n characters take n+1 ticks. Example: "abc"
            // at 100 ms shows "", "a", "ab" and "abc" at about 100, 200, 300 and 400 ms after
            // animateText.
            setText(mText.subSequence(0, mIndex ++));
            if(mIndex <= mText.length()) {
                if(stop) return;
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeWriter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateText(CharSequence text) {
        stop = false;
        mText = text;
        mIndex = 0;

        setText("");
        // Removing any pending tick keeps a new call from running two chains at once.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    /**
     * The new delay applies from the next posted tick, including during a running animation.
     */
    public void setDelay(long newDelay) {
        mDelay = newDelay;
    }

    public void stopAnimateText()
    {
        // A pending tick stays queued but returns at once when it runs; calling animateText again
        // restarts from the beginning.
        stop = true;
    }
}
