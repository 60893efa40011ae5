/*
 * Shows a file attachment in one of two forms: a plain icon when the file is on the device, or a
 * round icon with a download button and circular progress when it is not. setFileId looks the id
 * up in the app's video, audio, PDF and general file folders to pick the form. A tap on the circle
 * starts or cancels a download depending on the downloading flag. startDownload reuses a local
 * copy if one exists; otherwise it gets a session from ServerUtil and hands it with the id to
 * FileDownloader, whose callbacks drive progress, completion and reset.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.belmevik.playstopdwonloadbutton.CircularProgressBar;

import java.io.File;

@SuppressWarnings("unused")
public class DownloadableFileView extends ConstraintLayout {

    private CircularProgressBar mCircularProgressBar;
    private ImageView imgCircle;
    private CircleImageView imgIconRound;
    private ImageView imgIcon;
    private TextView txtExtension;
    private ImageView imgDownloadIcon;
    private Group mDownloadGroup;
    private File[] fileFolders;
    private FileDownloader mFileDownloader;
    /**
     * True between startDownload and either completion or downloadCanceled. It decides whether a
     * tap on the circle starts or cancels.
     */
    private boolean downloading = false;
    private DownloadCallback mDownloadCallback;
    private int mIconRes;
    private boolean mIsDownloaded;
    private String mFileId;

    public DownloadableFileView(Context context) {
        super(context);
        init(context,null);
    }

    public DownloadableFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public DownloadableFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public DownloadableFileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mFileDownloader = new FileDownloader(context,
                ServerUtil.getArchiveDownloadAddress(context));
        // The flags are OR-ed so one lookup covers all four folders used by setFileId and
        // startDownload.
        fileFolders = FileDownloader.getFolders(context, FileDownloader.FLAG_DIRECTORY_VIDEOS | FileDownloader.FLAG_DIRECTORY_AUDIOS | FileDownloader.FLAG_DIRECTORY_PDF | FileDownloader.FLAG_DIRECTORY_FILES);
        View rootView = LayoutInflater.from(context).inflate(R.layout.downloadable_file_view,
                this,true);
        imgCircle = rootView.findViewById(R.id.downloadable_image_view_imgCircle);
        imgIconRound = rootView.findViewById(R.id.downloadable_image_view_imgIconRound);
        imgIcon = rootView.findViewById(R.id.downloadable_image_view_imgIcon);
        txtExtension = rootView.findViewById(R.id.downloadable_image_view_txtExtension);
        imgDownloadIcon = rootView.findViewById(R.id.downloadable_image_view_imgDownloadIcon);
        mCircularProgressBar = rootView.findViewById(R.id.downloadable_image_view_circleProgressBar);
        mDownloadGroup = rootView.findViewById(R.id.downloadable_image_view_downloadGroup);
        initViews();
    }

    private void initViews() {
        imgDownloadIcon.setImageResource(R.drawable.ic_download_white);
        imgCircle.setOnClickListener(v -> {
            if (downloading){
                cancelDownload();
            }else {
                startDownload();
            }
        });
    }

    /**
     * Always shows the downloaded state and sets no file id, so the download circle stays hidden.
     * A null file leaves the extension text unchanged.
     */
    public void setFile(File file,int icon){
        setIcon(icon,true);
        if (file != null){
            setExtension(FileUtil.getFileExtension(file.getPath()));
        }
    }

    /**
     * Needed before a tap on the download circle, because startDownload and cancelDownload use
     * mFileId.
     */
    public void setFileId(String id,int icon){
        mFileId = id;
        File file = FileUtil.findFileByFileId(id,fileFolders);
        setIcon(icon,file!=null);
        if (file != null){
            setExtension(FileUtil.getFileExtension(file.getPath()));
        }
    }

    /**
     * The not-downloaded state puts the icon in the round image inside the download group. The
     * downloaded state shows the plain icon and hides the group.
     */
    private void setIcon(int icon,boolean isDownloaded){
        mIconRes = icon;
        if (!isDownloaded){
            imgIcon.setVisibility(GONE);
            mDownloadGroup.setVisibility(VISIBLE);
            imgIconRound.setImageResource(mIconRes);
        }else {
            imgIcon.setVisibility(VISIBLE);
            mDownloadGroup.setVisibility(GONE);
            imgIcon.setImageResource(mIconRes);
        }
        mIsDownloaded= isDownloaded;
    }

    public void setExtension(String extension){
        txtExtension.setText(extension);
    }

    public void setProgress(int value){
        mCircularProgressBar.setProgress(value);
    }

    /**
     * onStartDownload fires before the local lookup, so when the file is already present the owner
     * sees a start followed at once by completion.
     */
    private void startDownload(){
        downloading = true;
        imgDownloadIcon.setImageResource(R.drawable.ic_close_black);
        if (mDownloadCallback!=null){
            mDownloadCallback.onStartDownload();
        }
        File file = FileUtil.findFileByFileId(mFileId,fileFolders);
        if (file != null){
            downLoadCompleted(file);
            return;
        }
        // A session is fetched before downloading. If fetching it fails, the view resets to the
        // download button.
        ServerUtil.getSession(getContext(), new OnCompleteCallback<String>() {
            @Override
            public void onSuccess(String session) {
                mFileDownloader.downloadSingleFile(session, mFileId, new FileDownloader.DownloadCallback() {

                    @Override
                    public void onProgress(String id, int progress, long downloadedBytes, long totalBytes) {
                        setProgress(progress);
                    }

                    @Override
                    public void onSingleFileDownloadCompleted(File file, String fileName, String fileId) {
                        downLoadCompleted(file);
                    }

                    @Override
                    public void onSingleFileDownloadFailed(String id, FileDownloader.DownloadException exception) {
                        downloadCanceled();
                    }
                     @Override
                    public void onDownloadCanceled(String id) {
                        downloadCanceled();
                    }
                });
            }

            @Override
            public void onError(String msg) {
                downloadCanceled();
            }
        });
    }

    /**
     * Resets the view and notifies the owner before asking the downloader to stop the transfer for
     * this id.
     */
    private void cancelDownload() {
        downloadCanceled();
        if (mDownloadCallback!=null){
            mDownloadCallback.onCancelDownload();
        }
        mFileDownloader.cancel(mFileId);
    }

    /**
     * Public, so an owner can also mark the file done. A null file still switches to the
     * downloaded icon, but it keeps the old extension text and passes null to onDownloadCompleted.
     */
    public void downLoadCompleted(File file){
        downloading = false;
        imgIcon.setVisibility(VISIBLE);
        imgIcon.setImageResource(mIconRes);
        mDownloadGroup.setVisibility(GONE);
        mIsDownloaded=true;
        if (file != null){
            setExtension(FileUtil.getFileExtension(file.getPath()));
        }
        if (mDownloadCallback != null){
            mDownloadCallback.onDownloadCompleted(file);
        }
    }

    /**
     * Restores the download arrow and zero progress. It leaves the visibility of the icon and the
     * download group as they were.
     */
    public void downloadCanceled(){
        downloading = false;
        imgDownloadIcon.setImageResource(R.drawable.ic_download_white);
        mCircularProgressBar.setProgress(0);
        mIsDownloaded=false;
    }

    public boolean isDownloaded(){
        return mIsDownloaded;
    }

    /**
     * Click and long-click listeners go to the plain icon, which is shown once the file is
     * downloaded. They therefore don't replace the download circle's own click handler.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        imgIcon.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        imgIcon.setOnLongClickListener(l);
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.mDownloadCallback = downloadCallback;
    }

    public interface DownloadCallback {

        void onStartDownload();

        void onDownloadCompleted(File file);

        void onCancelDownload();
    }
}
