/*
 * Small working replacement of the maker's photoslider helper library, which no registry serves;
 * written from the app's callers.
 */
package ir.belmevik.photoslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Slider adapter for images that may have to be downloaded first. A page shows the downloaded
 * file when getDownloadedImage finds one. Otherwise it starts the download by itself (auto
 * download) or shows a download button; a failed download shows a retry button. The subclass does
 * the download and reports it with downloadCompleted or downloadFailed.
 */
public abstract class SmartPhotoSliderDownloadablePhotoAdapter extends BaseSmartPhotoSliderAdapter {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "photo-slider-decoder");
        thread.setDaemon(true);
        return thread;
    });

    private final int mCount;
    private final int[] mStates;
    private final SparseArray<Page> mPages = new SparseArray<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoDownloadEnabled;

    public SmartPhotoSliderDownloadablePhotoAdapter(Context context, int count) {
        super(context);
        mCount = count;
        mStates = new int[count];
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setAutoDownloadEnabled(boolean autoDownloadEnabled) {
        mAutoDownloadEnabled = autoDownloadEnabled;
    }

    /**
     * Marks the position as downloading. Subclasses call this first and then fetch the image.
     */
    protected void startDownload(Context context, TouchImageView view, int position) {
        mStates[position] = STATE_DOWNLOADING;
        showState(position);
    }

    /**
     * Called when the page of a running download is dropped. Subclasses call this first and then
     * stop the transfer.
     */
    protected void cancelDownload(Context context, int position) {
        mStates[position] = STATE_IDLE;
        showState(position);
    }

    /**
     * Returns the local file of the image, or null when it has not been downloaded.
     */
    protected abstract File getDownloadedImage(Context context, int position);

    public void downloadCompleted(final int position, final File file) {
        mMainHandler.post(() -> {
            mStates[position] = STATE_IDLE;
            Page page = mPages.get(position);
            if (page != null)
                showImage(page, position, file);
        });
    }

    public void downloadFailed(final int position) {
        mMainHandler.post(() -> {
            // A late failure of a cancelled download leaves the page as it is.
            if (mStates[position] != STATE_DOWNLOADING)
                return;
            mStates[position] = STATE_FAILED;
            showState(position);
        });
    }

    @Override
    protected View createPage(final TouchImageView imageView, final int position) {
        Context context = imageView.getContext();
        FrameLayout root = new FrameLayout(context);
        root.addView(imageView);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageButton button = new ImageButton(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(140, 0, 0, 0));
        button.setBackground(circle);
        button.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> startDownload(mContext, imageView, position));
        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Page page = new Page(imageView, progressBar, button);
        mPages.put(position, page);
        File file = getDownloadedImage(mContext, position);
        if (file != null && file.isFile()) {
            showImage(page, position, file);
        } else if (mAutoDownloadEnabled && mStates[position] == STATE_IDLE) {
            startDownload(mContext, imageView, position);
        } else {
            showState(position);
        }
        return root;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        mPages.remove(position);
        if (mStates[position] == STATE_DOWNLOADING)
            cancelDownload(mContext, position);
    }

    private void showState(int position) {
        Page page = mPages.get(position);
        if (page == null)
            return;
        int state = mStates[position];
        page.progressBar.setVisibility(state == STATE_DOWNLOADING ? View.VISIBLE : View.GONE);
        page.button.setVisibility(state == STATE_DOWNLOADING ? View.GONE : View.VISIBLE);
        page.button.setImageResource(state == STATE_FAILED ? android.R.drawable.ic_menu_rotate : android.R.drawable.stat_sys_download);
    }

    /**
     * Decodes the file off the main thread, scaled down to the screen size, and shows it if the
     * page is still there.
     */
    private void showImage(final Page page, final int position, final File file) {
        page.progressBar.setVisibility(View.VISIBLE);
        page.button.setVisibility(View.GONE);
        final int maxSize = Math.max(mContext.getResources().getDisplayMetrics().widthPixels,
                mContext.getResources().getDisplayMetrics().heightPixels);
        DECODER.execute(() -> {
            final Bitmap bitmap = decode(file, maxSize);
            mMainHandler.post(() -> {
                if (mPages.get(position) != page)
                    return;
                page.progressBar.setVisibility(View.GONE);
                if (bitmap == null) {
                    mStates[position] = STATE_FAILED;
                    showState(position);
                } else {
                    page.imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(File file, int maxSize) {
        if (file == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static class Page {
        final TouchImageView imageView;
        final ProgressBar progressBar;
        final ImageButton button;

        Page(TouchImageView imageView, ProgressBar progressBar, ImageButton button) {
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.button = button;
        }
    }
}
