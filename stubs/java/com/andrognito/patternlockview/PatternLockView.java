/*
 * Small working replacement for PatternLockView (com.andrognito.patternlockview), which no
 * registry serves: a 3x3 grid of dots that the user joins with one finger stroke. Dots are
 * numbered 0 to 8, row by row from the top left; a stroke passing straight over a dot between
 * two joined ones takes it too. Listeners hear the start, every added dot and the finished
 * pattern.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /**
     * The grid is fixed at 3x3 and layout attributes are ignored in this stub, unlike the library,
     * which reads its dot count and colours from attributes.
     */
    private static final int SIZE = 3;
    private static final int DOT_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);
    private static final int CORRECT_COLOR = Color.rgb(0x19, 0x76, 0xD2);
    private static final int WRONG_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private final List<Dot> mPattern = new ArrayList<>();
    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewMode = PatternViewMode.CORRECT;
    private boolean mDrawing;
    private float mTouchX, mTouchY;

    public PatternLockView(Context context) {
        super(context);
        init();
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    /** The dots joined so far, in order. */
    public List<Dot> getPattern() {
        return new ArrayList<>(mPattern);
    }

    /** Colours the drawn pattern as PatternViewMode.CORRECT or WRONG. */
    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        mDrawing = false;
        mViewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener listener : mListeners)
            listener.onCleared();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(Dot dot) {
        return getPaddingLeft() + cellWidth() * (dot.getColumn() + 0.5f);
    }

    private float centerY(Dot dot) {
        return getPaddingTop() + cellHeight() * (dot.getRow() + 0.5f);
    }

    /** The dot whose centre is within a third of a cell of the point, or null. */
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int id = 0; id < SIZE * SIZE; id++) {
            Dot dot = new Dot(id);
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= radius * radius)
                return dot;
        }
        return null;
    }

    private boolean isInPattern(Dot dot) {
        for (Dot joined : mPattern) {
            if (joined.getId() == dot.getId())
                return true;
        }
        return false;
    }

    private void join(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || isInPattern(dot))
            return;
        if (!mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            int rowStep = dot.getRow() - last.getRow();
            int columnStep = dot.getColumn() - last.getColumn();
            // A straight stroke over a middle dot (e.g. 0 to 2 over 1) takes that dot first.
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Dot middle = new Dot((last.getRow() + rowStep / 2) * SIZE + last.getColumn() + columnStep / 2);
                if (!isInPattern(middle))
                    mPattern.add(middle);
            }
        }
        mPattern.add(dot);
        List<Dot> progress = getPattern();
        for (PatternLockViewListener listener : mListeners)
            listener.onProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                mPattern.clear();
                mViewMode = PatternViewMode.CORRECT;
                mDrawing = true;
                for (PatternLockViewListener listener : mListeners)
                    listener.onStarted();
                join(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    join(event.getHistoricalX(i), event.getHistoricalY(i));
                join(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                if (mPattern.isEmpty()) {
                    clearPattern();
                } else {
                    List<Dot> pattern = getPattern();
                    for (PatternLockViewListener listener : mListeners)
                        listener.onComplete(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) / 10;
        int patternColor = mViewMode == PatternViewMode.WRONG ? WRONG_COLOR : CORRECT_COLOR;
        mPathPaint.setColor(patternColor);
        mPathPaint.setStrokeWidth(radius / 2);
        for (int i = 1; i < mPattern.size(); i++) {
            Dot from = mPattern.get(i - 1);
            Dot to = mPattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mPathPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPathPaint);
        }
        for (int id = 0; id < SIZE * SIZE; id++) {
            Dot dot = new Dot(id);
            boolean joined = isInPattern(dot);
            mDotPaint.setColor(joined ? patternColor : DOT_COLOR);
            canvas.drawCircle(centerX(dot), centerY(dot), joined ? radius * 1.5f : radius, mDotPaint);
        }
    }

    /** One dot of the grid; its id is row * 3 + column. */
    public static class Dot {
        private final int mId;

        Dot(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public int getRow() {
            return mId / SIZE;
        }

        public int getColumn() {
            return mId % SIZE;
        }
    }

    /** How the drawn pattern is coloured. */
    public interface PatternViewMode {
        int CORRECT = 0;
        /**
         * WRONG is 1 in this stub, with no AUTO_DRAW mode; in the library CORRECT is 0, AUTO_DRAW
         * is 1 and WRONG is 2.
         */
        int WRONG = 1;
    }
}
