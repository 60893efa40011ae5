package ir.zendalio.ati_school_student.customViews;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A filled rectangle with its own radius on each corner and an optional drop shadow. The shadow
 * fields are written directly by SmartRoundLinearLayout; the offsets inset the shape from the
 * bounds so the shadow has room to show.
 */
public class RoundDrawable extends Drawable {
    float mShadowBottomOffset;
    float mShadowLeftOffset;
    float mShadowTopOffset;
    float mShadowRightOffset;
    float mShadowRadius;
    float mShadowDx;
    float mShadowDy;
    int mShadowColor;
    boolean mShowShadow;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * x and y radius of each corner, clockwise from the top-left one, as Path.addRoundRect takes
     * them.
     */
    private final float[] mRadii = new float[8];

    public RoundDrawable() {
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mRadii[0] = topLeft;
        mRadii[1] = topLeft;
        mRadii[2] = topRight;
        mRadii[3] = topRight;
        mRadii[4] = bottomRight;
        mRadii[5] = bottomRight;
        mRadii[6] = bottomLeft;
        mRadii[7] = bottomLeft;
        invalidateSelf();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mRect.set(bounds.left + mShadowLeftOffset,
                bounds.top + mShadowTopOffset,
                bounds.right - mShadowRightOffset,
                bounds.bottom - mShadowBottomOffset);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        if (mShowShadow) {
            mPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        } else {
            mPaint.clearShadowLayer();
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
