/*
 * Small working replacement of the maker's photoslider helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.photoslider;

import android.content.Context;
import android.view.View;

import com.ortiz.touchview.TouchImageView;

/**
 * Slider adapter whose pages are the image views themselves, filled by the subclass.
 */
public abstract class SmartPhotoSliderPhotoAdapter extends BaseSmartPhotoSliderAdapter {

    public SmartPhotoSliderPhotoAdapter(Context context) {
        super(context);
    }

    /**
     * Fills the view with the image of the given position and returns the view to show.
     */
    public abstract TouchImageView getImage(TouchImageView view, int position);

    @Override
    protected View createPage(TouchImageView imageView, int position) {
        return getImage(imageView, position);
    }
}
