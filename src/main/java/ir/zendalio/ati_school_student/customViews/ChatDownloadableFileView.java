/*
 * A chat attachment button used for both download and upload. Its icon, a circular progress bar
 * and an indeterminate SmartProgressImageView together show whether the file is present, idle,
 * loading or in progress. The state lives in mFile, mInProgress and mMode, and each show or set
 * method updates them along with the views. The button's click handler reads that state to pick a
 * Listener callback or the plain click listener stored by setOnClickListener. setMode should run
 * before setFile(null), which chooses between the upload and download icons by mode.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.R;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;
import ir.belmevik.smartprogressimageview.SmartProgressImageView;

import java.io.File;

public class ChatDownloadableFileView extends ConstraintLayout {
    /**
     * Modes are compared by value. mMode starts at 0, which matches neither mode, so taps then
     * fall through to the plain click listener.
     */
    public static int MODE_UPLOAD = 1;
    public static int MODE_DOWNLOAD = 2;
    private CircularProgressBar mCircularProgressBar;
    private AppCompatImageView mDownloadButton;
    private SmartProgressImageView mProgressImageView;
    private File mFile;
    private int mDownloadTintColor = Color.WHITE;
    private boolean mInProgress;
    private View.OnClickListener mOnClickListener;
    private int mMode;
    private Listener mListener;

    public ChatDownloadableFileView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ChatDownloadableFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatDownloadableFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ChatDownloadableFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_downloadable_file_view_layout, this, true);
        this.mDownloadButton = view.findViewById(R.id.item_downloadableFile_downloadButton);
        this.mCircularProgressBar = view.findViewById(R.id.downloadable_image_view_circleProgressBar);
        this.mProgressImageView = view.findViewById(R.id.downloadable_image_view_progressView);
        // A present file always sends the tap to the plain click listener. Otherwise mode and
        // mInProgress choose the callback: for example, MODE_UPLOAD with mInProgress true calls
        // onUploadCancelClicked.
        mDownloadButton.setOnClickListener(v -> {
            if (mFile != null) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            } else {
                if(mMode==MODE_DOWNLOAD){
                    if (mInProgress) {
                        if (mListener != null) {
                            mListener.onDownloadCancelClicked();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onDownloadClicked();
                        }
                    }
                }else if(mMode==MODE_UPLOAD){
                    if (mInProgress) {
                        if (mListener != null) {
                            mListener.onUploadCancelClicked();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onUploadClicked();
                        }
                    }
                }else {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }

            }
        });
    }

    /**
     * The tint is applied only to the drawable the button holds now, and icons set later by the
     * show methods replace that drawable. mutate() stops the tint from reaching other users of the
     * same drawable resource.
     */
    public void setDownloadButtonTint(int tintColor) {
        mDownloadTintColor = tintColor;
        Drawable drawable = mDownloadButton.getDrawable();
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), mDownloadTintColor);
        }
    }

    public void setDownloadButtonBackgroundTint(int tintColor) {
        Drawable drawable = mDownloadButton.getBackground();
        DrawableCompat.setTint(drawable.mutate(), tintColor);
    }


    public void setProgressBarColor(int color) {
        mCircularProgressBar.setProgressColor(color);
    }

    public void setProgressBarBackgroundColor(int color) {
        mCircularProgressBar.setProgressbarBgColor(color);
    }

    /**
     * Leaves the button with only its background and no icon.
     */
    public void hideCancelView(){
        mDownloadButton.setImageDrawable(null);
    }

    public void showCancelView(){
        mDownloadButton.setImageResource(R.drawable.ic_round_cancel);
    }

    public void showDownloadIcon() {
        mFile = null;
        mInProgress = false;
        mCircularProgressBar.setVisibility(GONE);
        mProgressImageView.setVisibility(GONE);
        mDownloadButton.setImageResource(R.drawable.ic_arrow_downward_18);
    }

    /**
     * Switches from the indeterminate loader to the determinate bar. Setting mInProgress makes the
     * next tap a cancel request.
     */
    public void setProgress(int progress) {
        mInProgress = true;
        mProgressImageView.stopAnimation();
        mProgressImageView.setVisibility(GONE);
        mCircularProgressBar.setVisibility(VISIBLE);
        mCircularProgressBar.setProgress(progress);
        showCancelView();
    }

    /**
     * Leaves the button icon as it is, but sets mInProgress so a tap already counts as a cancel.
     */
    public void showLoading() {
        mInProgress = true;
        mProgressImageView.setVisibility(VISIBLE);
        mCircularProgressBar.setVisibility(GONE);
        mProgressImageView.startLoading();
    }

    public void showUploadIcon() {
        mFile = null;
        mInProgress = false;
        mProgressImageView.setVisibility(GONE);
        mCircularProgressBar.setVisibility(GONE);
        mDownloadButton.setImageResource(R.drawable.ic_upload);
    }

    /**
     * A null file falls back to the idle icon for the current mode. mMode 0 counts as download
     * here, because only MODE_UPLOAD selects the upload icon.
     */
    public void setFile(File file) {
        mInProgress = false;
        mFile = file;
        mCircularProgressBar.setVisibility(GONE);
        mProgressImageView.setVisibility(GONE);
        if (file != null) {
            mDownloadButton.setImageResource(R.drawable.ic_chat_downloaded_file);
        } else {
            if(mMode==MODE_UPLOAD){
                showUploadIcon();
            }else {
                showDownloadIcon();
            }
        }
    }

    /**
     * Stored instead of being passed to the superclass, so this listener is called only from the
     * button's click handler.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        mOnClickListener = l;
    }

    public File getFile() {
        return mFile;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Also clears mFile and mInProgress through the show methods. Any mode other than
     * MODE_DOWNLOAD, including 0, shows the upload icon.
     */
    public void setMode(int mode) {
        mMode = mode;
        if(mMode==MODE_DOWNLOAD){
            showDownloadIcon();
        }else {
            showUploadIcon();
        }
    }

    /**
     * Becomes true after setProgress or showLoading, and false again after showDownloadIcon,
     * showUploadIcon or setFile.
     */
    public boolean isInProgress(){
        return mInProgress;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void onDownloadClicked();

        void onDownloadCancelClicked();

        void onUploadClicked();

        void onUploadCancelClicked();
    }
}
