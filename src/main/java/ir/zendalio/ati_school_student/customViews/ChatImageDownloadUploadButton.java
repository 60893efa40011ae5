/*
 * Shows an image message's upload or download control: a layout with an icon button, a circular
 * progress bar and an animated loading image. The control switches between three states: idle,
 * loading and progress. One click listener on the whole view picks one of four Listener callbacks
 * from the current mode and the mInProgress flag. showLoading and setProgress set that flag.
 * showDownloadIcon and showUploadIcon, which setMode calls, clear it and reset the progress to
 * zero.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;
import ir.belmevik.smartprogressimageview.SmartProgressImageView;

public class ChatImageDownloadUploadButton extends ConstraintLayout {

    /**
     * Mode values compared with mMode. The default of 0 matches neither, so clicks do nothing
     * until setMode is called with 1 or 2.
     */
    public static int MODE_UPLOAD = 1;
    public static int MODE_DOWNLOAD = 2;

    private SmartProgressImageView mProgressImageView;
    private CircularProgressBar mProgressBar;
    private AppCompatImageView mDownloadButton;

    private String mFile;
    private Listener mListener;
    /**
     * True from showLoading or setProgress until an icon method resets it. While it is true, a
     * click means cancel rather than start.
     */
    private boolean mInProgress;
    private int mMode;


    public ChatImageDownloadUploadButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ChatImageDownloadUploadButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatImageDownloadUploadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ChatImageDownloadUploadButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        // Inflated with attachToRoot true, so the child views are added to this layout and found
        // through the returned root.
        View rootView = LayoutInflater.from(context).inflate(R.layout.image_upload_download_button, this, true);
        mDownloadButton = rootView.findViewById(R.id.item_downloadable_image_download);
        mProgressBar = rootView.findViewById(R.id.item_downloadable_image_progressBar);
        mProgressImageView = rootView.findViewById(R.id.item_downloadable_image_loadingView);
        // The listener is on the view itself, so a tap anywhere on it counts. With no Listener
        // set, the tap is dropped.
        setOnClickListener(v -> {
            if (mMode == MODE_DOWNLOAD) {
                if (mInProgress) {
                    if (mListener != null) {
                        mListener.onDownloadCancelClicked();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onDownloadClicked();
                    }
                }
            } else if (mMode == MODE_UPLOAD) {
                if (mInProgress) {
                    if (mListener != null) {
                        mListener.onUploadCancelClicked();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onUploadClicked();
                    }
                }
            }

        });
    }

    public void showCancelView() {
        mDownloadButton.setImageResource(R.drawable.ic_clear_24_white);
    }

    /**
     * Clears the icon entirely rather than restoring the download or upload arrow.
     */
    public void hideCancelView() {
        mDownloadButton.setImageDrawable(null);
    }

    public void showLoading() {
        mInProgress = true;
        mProgressImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressImageView.startLoading();
    }

    /**
     * Called on every setProgress. The first update switches from the loading animation to the
     * bar, and later updates re-apply the same visibility and the cancel icon.
     */
    private void showProgress() {
        mInProgress = true;
        mProgressImageView.setVisibility(View.GONE);
        mProgressImageView.stopAnimation();
        mProgressBar.setVisibility(View.VISIBLE);
        showCancelView();
    }

    public void setProgress(int progress) {
        showProgress();
        mProgressBar.setProgress(progress);
    }

    public void showDownloadIcon() {
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        mProgressImageView.stopAnimation();
        mProgressImageView.setVisibility(View.GONE);
        mDownloadButton.setImageResource(R.drawable.ic_arrow_downward_18);
        mInProgress = false;
    }

    public void showUploadIcon() {
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        mProgressImageView.stopAnimation();
        mProgressImageView.setVisibility(View.GONE);
        mDownloadButton.setImageResource(R.drawable.ic_round_arrow_upward_18);
        mInProgress = false;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Any value other than MODE_DOWNLOAD shows the upload arrow, including values the click
     * handler ignores.
     */
    public void setMode(int mode) {
        this.mMode = mode;
        if (mode == MODE_DOWNLOAD) {
            showDownloadIcon();
        } else {
            showUploadIcon();
        }
    }

    /**
     * Abstract with empty bodies, so a caller overrides only the callbacks it needs.
     */
    public static abstract class Listener {

        public void onUploadClicked() {

        }

        public void onUploadCancelClicked() {

        }

        public void onDownloadClicked() {

        }

        public void onDownloadCancelClicked() {

        }
    }

}
