/*
 * Small working replacement of the maker's photoslider helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.photoslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Swipeable photo pages from a BaseSmartPhotoSliderAdapter, with an optional SmartIndicator that
 * follows the current page.
 */
public class SmartPhotoSliderView extends FrameLayout {
    private ViewPager mViewPager;
    private SmartIndicator mIndicator;
    private BaseSmartPhotoSliderAdapter mAdapter;
    private boolean mZoomEnabled = true;
    private int mStartPosition;

    public SmartPhotoSliderView(Context context) {
        super(context);
        init(context);
    }

    public SmartPhotoSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartPhotoSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null)
                    mIndicator.setSelection(position);
            }
        });
    }

    /**
     * Shows the adapter's pages, starting at the position given to setCurrentPosition.
     */
    public void setAdapter(BaseSmartPhotoSliderAdapter adapter) {
        mAdapter = adapter;
        adapter.setZoomEnabled(mZoomEnabled);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mStartPosition, false);
        updateIndicator();
    }

    public void setIndicator(SmartIndicator indicator) {
        mIndicator = indicator;
        updateIndicator();
    }

    public void setZoomEnable(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
        if (mAdapter != null)
            mAdapter.setZoomEnabled(zoomEnabled);
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        mStartPosition = position;
        if (mAdapter != null) {
            mViewPager.setCurrentItem(position, false);
            updateIndicator();
        }
    }

    private void updateIndicator() {
        if (mIndicator == null)
            return;
        mIndicator.setCount(mAdapter == null ? 0 : mAdapter.getCount());
        mIndicator.setSelection(mViewPager.getCurrentItem());
    }
}
