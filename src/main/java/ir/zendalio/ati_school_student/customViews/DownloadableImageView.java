/*
 * Shows an image identified by a server file id; when no local copy is found in the image folders,
 * it overlays a download icon and a circular progress bar that the user taps to fetch the file.
 * setFileId looks the id up locally and either loads the file with Glide or shows the download
 * group. A tap on the overlay calls startDownload or cancelDownload, depending on the downloading
 * flag. startDownload gets a session through ServerUtil and passes it to FileDownloader, whose
 * callbacks drive setProgress, downLoadCompleted and downloadCanceled. mIsDownloaded mirrors
 * whether the download group is hidden, and outside click listeners go to the inner image rather
 * than to the layout.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.Glide;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;

import java.io.File;

public class DownloadableImageView extends ConstraintLayout {

    private static final int MODE_SQUARE = 0;
    private static final int MODE_CIRCLE = 1;

    private ImageView imgImage;
    private ImageView imgHover;
    private ImageView imgDownloadIcon;
    private CircularProgressBar mCircularProgressBar;
    private Group mDownloadGroup;

    private int mMode;
    private int mIconRes;

    private String mFileId;
    /**
     * Folders searched for an already saved file with a given id; filled once in init and reused
     * by setFileId and startDownload.
     */
    private File[] imageFolders;
    private boolean mIsDownloaded;
    private DownloadCallback mDownloadCallback;

    /**
     * True from startDownload until downLoadCompleted or downloadCanceled runs; the overlay tap
     * reads it to choose between starting and cancelling.
     */
    private boolean downloading = false;
    private FileDownloader mFileDownloader;

    public DownloadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DownloadableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DownloadableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The downloader is built before inflation and pointed at the archive download address, so
        // it exists before any tap can reach startDownload.
        String remoteAddress = ServerUtil.getArchiveDownloadAddress(context);
        mFileDownloader = new FileDownloader(context, remoteAddress);


        imageFolders = FileDownloader.getImageFolders(context);
        if (attrs != null) {
            TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.DownloadableImageView);
            // Index 0 of the DownloadableImageView styleable picks the layout; any value other
            // than MODE_CIRCLE, including a missing attribute, gives the square layout.
            mMode = typedAttrs.getInt(0, DownloadableImageView.MODE_SQUARE);
            View rootView;
            if (mMode == MODE_CIRCLE) {
                rootView = LayoutInflater.from(context).inflate(R.layout.downloadable_image_view_circle, this, true);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.downloadable_image_view_square, this, true);
            }
            // Both layouts must supply the same five view ids, because these lookups do not depend
            // on the mode.
            imgImage = rootView.findViewById(R.id.downloadable_image_view_imgBackImage);
            imgHover = rootView.findViewById(R.id.downloadable_image_view_imgCircle);
            imgDownloadIcon = rootView.findViewById(R.id.downloadable_image_view_imgDownloadIcon);
            mCircularProgressBar = rootView.findViewById(R.id.downloadable_image_view_circleProgressBar);
            mDownloadGroup = rootView.findViewById(R.id.downloadable_image_view_downloadGroup);
            typedAttrs.recycle();
        }
        initViews();
    }

    private void initViews() {
        imgDownloadIcon.setImageResource(R.drawable.ic_download_white);

        // The download toggle sits on the hover image, not on the picture itself, so listeners set
        // through setOnClickListener and the toggle stay on separate views.
        imgHover.setOnClickListener(view -> {
            if (downloading) {
                cancelDownload();
            } else {
                startDownload();
            }
        });
    }


    /**
     * Marks the view as downloaded and hides the overlay without any file id lookup, for callers
     * that already hold the file.
     */
    public void setImage(File file) {
        mDownloadGroup.setVisibility(GONE);
        mIsDownloaded = true;
        Glide.with(this).load(file).placeholder(R.drawable.placeholder).into(imgImage);
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
        File file = FileUtil.findFileByFileId(fileId, imageFolders);
        // A null result means no local copy, so the overlay is reset to its idle look: download
        // icon, zero progress, group visible.
        if (file == null) {
            imgDownloadIcon.setImageResource(R.drawable.ic_download_white);
            mCircularProgressBar.setProgress(0);
            mDownloadGroup.setVisibility(VISIBLE);
            mIsDownloaded = false;

        } else {
            mDownloadGroup.setVisibility(GONE);
            mIsDownloaded = true;
            Glide.with(this).load(file).placeholder(R.drawable.placeholder).into(imgImage);
        }
    }


    /**
     * Forces the bar visible on every update, then sets the percent reported by the downloader's
     * onProgress callback.
     */
    public void setProgress(int progress) {
        mCircularProgressBar.setVisibility(View.VISIBLE);
        mCircularProgressBar.setProgress(progress);
    }

    private void startDownload() {
        // The icon switches to a close mark at once, matching the next tap, which will cancel
        // because downloading is now true.
        imgDownloadIcon.setImageResource(R.drawable.ic_close_black);
        downloading = true;
        if (mDownloadCallback != null)
            mDownloadCallback.onStartDownload();
        // The local lookup is repeated here, so a file that is present at tap time is shown
        // without contacting the server.
        File file = FileUtil.findFileByFileId(mFileId, imageFolders);
        if (file != null) {
            downLoadCompleted();
            Glide.with(this).load(file).placeholder(R.drawable.placeholder).into(imgImage);
        } else {
            // Two async steps follow: first a session string, then the single-file download that
            // uses it. A session error, a download failure or a cancellation all end in
            // downloadCanceled, which restores the download icon.
            ServerUtil.getSession(getContext(), new OnCompleteCallback<String>() {
                @Override
                public void onSuccess(String session) {
                    mFileDownloader.downloadSingleFile(session, mFileId, new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(String fileID, int downloadPercent, long downloadedBytes, long totalBytes) {
                            setProgress(downloadPercent);
                        }

                        @Override
                        public void onSingleFileDownloadCompleted(File file, String fileName, String fileId) {
                            downLoadCompleted();
                            Glide.with(DownloadableImageView.this).load(file).placeholder(R.drawable.placeholder).into(imgImage);
                        }

                        @Override
                        public void onSingleFileDownloadFailed(String fileID, FileDownloader.DownloadException e) {
                            downloadCanceled();
                        }

                        @Override
                        public void onDownloadCanceled(String fileID) {
                            downloadCanceled();
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    downloadCanceled();
                }
            });
        }
    }

    public void setImageResource(int resId) {
        imgImage.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        imgImage.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imgImage.setImageBitmap(bitmap);
    }

    /**
     * Only asks the downloader to stop; downloading stays true and the overlay keeps its look
     * until downloadCanceled runs from the onDownloadCanceled or failure callback.
     */
    private void cancelDownload() {
        mFileDownloader.cancel(mFileId);
        mIsDownloaded = false;
    }

    public void downLoadCompleted() {
        downloading = false;
        mDownloadGroup.setVisibility(GONE);
        mIsDownloaded = true;
    }

    /**
     * Resets the overlay to its idle look and tells the outside callback; reached from a failed
     * session, a failed download or a cancelled one.
     */
    public void downloadCanceled() {
        downloading = false;
        imgDownloadIcon.setImageResource(R.drawable.ic_download_white);
        mCircularProgressBar.setProgress(0);
        mDownloadGroup.setVisibility(VISIBLE);
        if (mDownloadCallback != null)
            mDownloadCallback.onCancelDownload();
        mIsDownloaded = false;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    /**
     * Overridden so outside click and long-click listeners attach to the inner image, leaving the
     * hover image's download toggle in place.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        imgImage.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        imgImage.setOnLongClickListener(l);
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    /**
     * Told when a download starts and when it ends without the file; a successful download has no
     * callback here.
     */
    public interface DownloadCallback {
        void onStartDownload();

        void onCancelDownload();
    }
}
