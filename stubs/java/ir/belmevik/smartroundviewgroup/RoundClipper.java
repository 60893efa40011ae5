/*
 * Small working replacement of the maker's smartroundviewgroup helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartroundviewgroup;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Clips a view's drawing to a rectangle with four corner radii, given like
 * SmartRoundLinearLayout.setRadius: top-left, top-right, bottom-right, bottom-left.
 */
final class RoundClipper {
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private boolean mRounded;

    void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        mRounded = false;
        for (int i = 0; i < corners.length; i++) {
            mRadii[2 * i] = corners[i];
            mRadii[2 * i + 1] = corners[i];
            mRounded |= corners[i] > 0;
        }
    }

    /**
     * Runs the drawing on the canvas clipped to the rounded rectangle of the size; without
     * rounded corners it draws unclipped.
     */
    void drawClipped(Canvas canvas, int width, int height, Runnable drawing) {
        if (!mRounded) {
            drawing.run();
            return;
        }
        int saveCount = canvas.save();
        mRect.set(0, 0, width, height);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        canvas.clipPath(mPath);
        drawing.run();
        canvas.restoreToCount(saveCount);
    }
}
