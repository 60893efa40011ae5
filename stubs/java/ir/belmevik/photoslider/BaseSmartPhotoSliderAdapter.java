/*
 * Small working replacement of the maker's photoslider helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.photoslider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ortiz.touchview.TouchImageView;

/**
 * Pager adapter of a SmartPhotoSliderView. Every page holds one TouchImageView, which subclasses
 * fill and wrap into the page. Taps and long presses on the image go to the item listeners.
 */
public abstract class BaseSmartPhotoSliderAdapter extends PagerAdapter {
    protected final Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private boolean mZoomEnabled = true;

    public interface OnItemClickListener {
        void onItemClicked(int position, TouchImageView view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(int position, TouchImageView view);
    }

    public BaseSmartPhotoSliderAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
    }

    /**
     * Returns the page of the given position, built around its image view.
     */
    protected abstract View createPage(TouchImageView imageView, int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listenToGestures(imageView, position);
        View page = createPage(imageView, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void listenToGestures(final TouchImageView imageView, final int position) {
        final GestureDetector detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClicked(position, imageView);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnItemLongClickListener != null)
                    mOnItemLongClickListener.onItemLongClicked(position, imageView);
            }
        });
        imageView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            // With zoom off the image never sees the gesture, so it neither zooms nor pans.
            if (mZoomEnabled)
                v.onTouchEvent(event);
            return true;
        });
    }
}
