/*
 * Slider adapter that shows images from either a URL list or an array of drawable resource ids,
 * depending on which constructor was used. Each image is loaded into the slide view with Picasso,
 * showing a placeholder until it loads. getCount uses the same source, checking URLs first.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters;

import android.content.Context;

import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Picasso;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.photoslider.SmartPhotoSliderPhotoAdapter;

import java.util.List;

public class PhotoSliderAdapter extends SmartPhotoSliderPhotoAdapter {
    private int[] mResourceIds;
    private List<String> urls;

    public PhotoSliderAdapter(Context context, List<String> urls) {
        super(context);
        this.urls = urls;
    }

    public PhotoSliderAdapter(Context context, int[] resourceIds) {
        super(context);
        this.mResourceIds = resourceIds;
    }

    @Override
    public TouchImageView getImage(TouchImageView view, int position) {
        // The URL list takes precedence over resource ids. If neither was given, the view is
        // returned without loading anything.
        if (urls != null) {
            Picasso.get().load(urls.get(position)).placeholder(R.drawable.placeholder).into(view);
        } else if (mResourceIds != null) {
            Picasso.get().load(mResourceIds[position]).placeholder(R.drawable.placeholder).into(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        // Reports the size of whichever source was set, or 0 when neither was.
        if (urls != null) return urls.size();
        else if (mResourceIds != null) return mResourceIds.length;
        else return 0;
    }
}
