/*
 * Small working replacement of the maker's smartroundviewgroup helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartroundviewgroup;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FrameLayout clipped to rounded corners, the same as SmartRoundClippingLayout.
 */
public class SmartRoundFrameLayout extends SmartRoundClippingLayout {

    public SmartRoundFrameLayout(Context context) {
        super(context);
    }

    public SmartRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
