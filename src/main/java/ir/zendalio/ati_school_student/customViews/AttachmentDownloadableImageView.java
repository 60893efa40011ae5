/*
 * Shows an image attachment with a download overlay. When not downloaded, a hover view shows a
 * download arrow. While downloading, it shows a circular progress bar and a clear icon. Once
 * downloaded, Glide loads the file into imgPic and the overlay is hidden. Callers drive it through
 * setProgress, showDownloadIcon and setImageFile, and each of these sets mDownloadState. Taps on
 * the hover view go to the Listener according to that state, while taps on the image reach
 * onClicked whatever the state.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;

import java.io.File;

public class AttachmentDownloadableImageView extends ConstraintLayout {
    private static final int STATE_DOWNLOADED = 1;
    private static final int STATE_NOT_DOWNLOADED = 2;
    private static final int STATE_DOWNLOADING = 3;
    private Listener mListener;
    private ImageView imgPic;
    private AppCompatImageView imgDownloadIcon;
    private CircularProgressBar mCircularProgressBar;
    /**
     * Stays 0 until one of the state methods runs, and 0 matches no case, so hover taps do nothing
     * before then.
     */
    private int mDownloadState;
    private View mHoverView;

    public AttachmentDownloadableImageView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public AttachmentDownloadableImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AttachmentDownloadableImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AttachmentDownloadableImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.attachment_downloadable_image_view, this, true);
        imgPic = view.findViewById(R.id.attachment_image_view_imgPic);
        imgDownloadIcon = view.findViewById(R.id.attachment_image_view_imgDownloadIcon);
        mCircularProgressBar = view.findViewById(R.id.attachment_image_view_progressBar);
        mHoverView = view.findViewById(R.id.attachment_image_view_hoverView);
        // In STATE_DOWNLOADED the hover view is GONE, so only the two remaining states can reach
        // this handler.
        mHoverView.setOnClickListener(v -> {
            if (mDownloadState == STATE_DOWNLOADING) {
                if (mListener != null) {
                    mListener.onCancelClicked();
                }
            } else if (mDownloadState == STATE_NOT_DOWNLOADED) {
                if (mListener != null) {
                    mListener.onDownloadClicked();
                }
            }
        });
        // Fires in every state, so the listener has to check whether the image has been loaded.
        imgPic.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClicked();
            }
        });
    }

    /**
     * Long clicks are attached to the image, not to this container.
     */
    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        imgPic.setOnLongClickListener(l);
    }

    /**
     * Does not clear imgPic, so an image loaded earlier stays under the overlay.
     */
    public void setProgress(int progress) {
        mDownloadState = STATE_DOWNLOADING;
        mCircularProgressBar.setVisibility(VISIBLE);
        mCircularProgressBar.setProgress(progress);
        imgDownloadIcon.setVisibility(VISIBLE);
        mHoverView.setVisibility(VISIBLE);
        imgDownloadIcon.setImageResource(R.drawable.ic_clear_24_white);
    }

    public void showDownloadIcon() {
        mDownloadState = STATE_NOT_DOWNLOADED;
        mCircularProgressBar.setVisibility(GONE);
        mCircularProgressBar.setProgress(0);
        imgDownloadIcon.setVisibility(VISIBLE);
        mHoverView.setVisibility(VISIBLE);
        imgDownloadIcon.setImageResource(R.drawable.ic_download_white);
    }

    public void setImageFile(File file) {
        mDownloadState = STATE_DOWNLOADED;
        mCircularProgressBar.setVisibility(GONE);
        mCircularProgressBar.setProgress(0);
        imgDownloadIcon.setVisibility(GONE);
        mHoverView.setVisibility(GONE);
        // Glide shows the placeholder until the file is decoded. The request is tied to this
        // view's Context.
        Glide.with(getContext())
                .load(file)
                .placeholder(R.drawable.placeholder)
                .into(imgPic);
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void onCancelClicked();

        void onClicked();

        void onDownloadClicked();
    }
}
