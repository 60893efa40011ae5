/*
 * Small working replacement of the maker's photoslider helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.photoslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per slider page, with the current page's dot larger and darker. It draws
 * nothing for fewer than two pages.
 */
public class SmartIndicator extends View {
    private static final int COLOR_SELECTED = Color.parseColor("#1976D2");
    private static final int COLOR_NORMAL = Color.parseColor("#BDBDBD");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDotRadius;
    private float mDotGap;
    private int mCount;
    private int mSelection;

    public SmartIndicator(Context context) {
        super(context);
        init(context);
    }

    public SmartIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mDotRadius = 4 * density;
        mDotGap = 6 * density;
    }

    void setCount(int count) {
        mCount = count;
        if (mSelection >= count)
            mSelection = 0;
        requestLayout();
        invalidate();
    }

    void setSelection(int position) {
        mSelection = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(mCount * 2 * mDotRadius + Math.max(0, mCount - 1) * mDotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount < 2)
            return;
        float rowWidth = mCount * 2 * mDotRadius + (mCount - 1) * mDotGap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mDotRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            boolean selected = i == mSelection;
            mPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, selected ? mDotRadius : mDotRadius * 0.75f, mPaint);
            x += 2 * mDotRadius + mDotGap;
        }
    }
}
