/*
 * Small working replacement of the maker's smartroundviewgroup helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartroundviewgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout whose background, children and foreground are clipped to rounded corners.
 */
public class SmartRoundConstraintLayout extends ConstraintLayout {
    private final RoundClipper mClipper = new RoundClipper();

    public SmartRoundConstraintLayout(Context context) {
        super(context);
    }

    public SmartRoundConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRoundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
