/*
 * Small working replacement of the maker's smartroundviewgroup helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartroundviewgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background, children and foreground are clipped to rounded corners.
 */
public class SmartRoundClippingLayout extends FrameLayout {
    private final RoundClipper mClipper = new RoundClipper();

    public SmartRoundClippingLayout(Context context) {
        super(context);
    }

    public SmartRoundClippingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRoundClippingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mClipper.setRadius(topLeft, topRight, bottomRight, bottomLeft);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        mClipper.drawClipped(canvas, getWidth(), getHeight(), () -> super.draw(canvas));
    }

    /**
     * Also clips here, because a layout that draws nothing itself skips draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        mClipper.drawClipped(canvas, getWidth(), getHeight(), () -> super.dispatchDraw(canvas));
    }
}
