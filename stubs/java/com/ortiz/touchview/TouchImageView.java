/*
 * Small working replacement for TouchImageView (com.ortiz.touchview), which no registry serves:
 * an ImageView that zooms with a two-finger pinch (up to 4x) and pans with one finger while
 * zoomed. Taps still reach its click listener.
 */
package com.ortiz.touchview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    /** The layout's scale type while zoomed (the view then draws through mMatrix), else null. */
    private ScaleType mFitScaleType;
    private float mZoom = 1f;
    private float mLastX, mLastY;
    private boolean mPanning;
    private boolean mGestureScaled;

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mGestureScaled = true;
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Shows the image at the address, unzoomed; a file's image is read with BitmapFactory. */
    @Override
    public void setImageURI(Uri uri) {
        resetZoom();
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        else
            super.setImageURI(uri);
    }

    /** Shows the whole image again, as the layout's scale type draws it. */
    public void resetZoom() {
        if (mFitScaleType != null) {
            setScaleType(mFitScaleType);
            mFitScaleType = null;
        }
        mZoom = 1f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        if (zoom == mZoom || getDrawable() == null)
            return;
        if (mFitScaleType == null) {
            // Zooming starts from the matrix the layout's scale type draws the image with.
            mMatrix.set(getImageMatrix());
            mFitScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        if (mZoom == 1f) {
            resetZoom();
        } else {
            keepImageInView();
            setImageMatrix(mMatrix);
        }
    }

    /** An image wider (taller) than the view may not leave a gap at its sides; a smaller one is centred. */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(image);
        mMatrix.postTranslate(offset(image.left, image.right, getWidth()), offset(image.top, image.bottom, getHeight()));
    }

    private static float offset(float start, float end, int viewSize) {
        if (end - start <= viewSize)
            return (viewSize - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < viewSize)
            return viewSize - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mGestureScaled = false;
                mPanning = true;
                // While zoomed, drags move the image instead of a pager around it.
                if (parent != null && mFitScaleType != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                mPanning = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen becomes the one that pans, from its next move on.
                mPanning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPanning && mFitScaleType != null && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepImageInView();
                    setImageMatrix(mMatrix);
                }
                mPanning = true;
                break;
            default:
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        if (mGestureScaled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A pinch is no click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }
}
