/*
 * A play button that fetches its audio file by id before it can be played, then hands playback to
 * an OnPlayListener. Pressing download first looks for a stored copy in the audio folders. If
 * there is none, it gets a server session and downloads the file, showing the progress on the
 * button. Download callbacks reach the view through a weak reference and do nothing once the view
 * has been collected. Play and stop clicks only update mState and notify the listener with the
 * downloaded file.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * this PlayButton downloads its file internally, if you want to
 * use this play button you must set fileId property also
 */
public class SmartPlayerWithoutSeekBar extends PlayButton implements PlayButton.OnButtonListener {
    private SmartPlayer.State mState;
    private OnPlayListener mOnPlayListener;
    private FileDownloader mFileDownloader;
    private File mDownloadedFile;
    private Uri mDownloadedUri;
    private String mFileId;


    public SmartPlayerWithoutSeekBar(Context context) {
        super(context);
        init(context);
    }


    public SmartPlayerWithoutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartPlayerWithoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        setOnButtonListener(this);
        // One downloader per view, pointed at the archive download address. cancelDownload uses it
        // to stop the request by file id.
        mFileDownloader = new FileDownloader(getContext(), ServerUtil.getArchiveDownloadAddress(context));


    }


    public void download() {
        // Loading is shown first, so every early exit below has to switch the button to another
        // state.
        showLoading();

        File[] audioFolders = FileDownloader.getAudioFolders(getContext());
        // The user id is taken now, so a later session failure is charged to the user who started
        // the download.
        String activeUserId = MCS.getMYActiveUser__Id(getContext());
        // A null folder list means there is nowhere to store the file. The user is told, any
        // pending download for this id is cancelled, and the download button returns.
        if (audioFolders == null) {
            Toast.makeText(getContext(), R.string.no_space_to_save_files, Toast.LENGTH_LONG).show();
            cancelDownload();
            showDownloadButton();
            return;
        }
        // A copy already saved under this id skips the network and goes straight to the play
        // button.
        File file = FileUtil.findFileByFileId(mFileId, audioFolders);
        if (file != null) {
            setDownloadedVoiceFile(file);
            onProgressCompleted();
            return;
        }

        // The request may outlive the view, so the callbacks hold it weakly and check it before
        // each use.
        WeakReference<SmartPlayerWithoutSeekBar> wPlayButton = new WeakReference<>(this);

        ServerUtil.getSession(getContext(), new OnCompleteCallback<String>() {
            @Override
            public void onSuccess(String session) {
                // The download needs the session, so it starts only after the session request
                // succeeds.
                mFileDownloader.downloadSingleFile(session, mFileId, new FileDownloader.DownloadCallback() {

                    @Override
                    public void onProgress(String fileId, int progress, long downloadedSize, long totalSize) {
                        if (wPlayButton.get() != null)
                            wPlayButton.get().setProgress(progress);
                    }

                    @Override
                    public void onSingleFileDownloadCompleted(File downloadedFile, String fileName, String fileId) {
                        if (wPlayButton.get() != null) {
                            // Stores the file, then onProgressCompleted switches the view to the
                            // play button.
                            wPlayButton.get().setDownloadedFile(downloadedFile);
                            wPlayButton.get().onProgressCompleted();
                        }
                    }

                    @Override
                    public void onSingleFileDownloadFailed(String fileId, FileDownloader.DownloadException e) {
                        // A failure resets the button and shows a message; a cancellation below
                        // resets it without one.
                        setStateNotDownloaded(true);
                        // result code 4001 marks the session as invalid
                        if (e instanceof FileDownloader.ServerException
                                && FileDownloader.getExceptionResult((FileDownloader.ServerException) e).resultCode == 4001) {
                            ServerUtil.setSessionIsInvalid(activeUserId);
                        }
                    }

                    @Override
                    public void onDownloadCanceled(String fileId) {
                        setStateNotDownloaded(false);
                    }

                    @Override
                    public void onDownloadStarted(String fileId, long totalSize) {
                        if (wPlayButton.get() != null) {
                            wPlayButton.get().showProgressButton();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                setStateNotDownloaded(true);
            }

            // Shared reset to progress 0, the download button and NOT_DOWNLOADED. It returns
            // without changing mState if the view has already been collected.
            void setStateNotDownloaded(boolean showMessage) {
                if (wPlayButton.get() == null)
                    return;

                if (showMessage)
                    Toast.makeText(wPlayButton.get().getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();

                wPlayButton.get().setProgress(0);
                wPlayButton.get().showDownloadButton();
                mState = SmartPlayer.State.NOT_DOWNLOADED;
            }
        });
    }


    public void setDownloadedVoiceFile(File downloadedVoiceFile) {
        mDownloadedFile = downloadedVoiceFile;
        // The FileProvider authority is the package name with ".provider" appended. The URI is
        // only built when a context is available.
        if (getContext() != null)
            mDownloadedUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", downloadedVoiceFile);
    }


    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public File getDownloadedFile() {
        return mDownloadedFile;
    }

    public void setDownloadedFile(File downloadedFile) {
        mDownloadedFile = downloadedFile;
    }

    public Uri getDownloadedUri() {
        return mDownloadedUri;
    }

    public void setDownloadedUri(Uri downloadedUri) {
        mDownloadedUri = downloadedUri;
    }

    @Override
    public void onProgressCompleted() {
        mState = SmartPlayer.State.DOWNLOADED;
        showPlayButton();
    }

    @Override
    public boolean onPlayClicked() {
        // Only records the state and notifies the listener with the downloaded file; this button
        // plays nothing itself.
        mState = SmartPlayer.State.PLAYING;

        if (mOnPlayListener != null)
            mOnPlayListener.onPlay(mFileId, mDownloadedFile, this);

        return true;
    }


    @Override
    public boolean onStopButtonClicked() {
        mState = SmartPlayer.State.STOPPED;
        if (mOnPlayListener != null)
            mOnPlayListener.onStop(mFileId, mDownloadedFile, this);
        return true;
    }

    @Override
    public void onDownloadButtonClicked() {
        // The state is set to DOWNLOADING before download() runs, and download() shows loading
        // again itself.
        mState = SmartPlayer.State.DOWNLOADING;
        showLoading();
        download();
    }

    @Override
    public void onUploadButtonClicked() {
    }

    @Override
    public void onLoadingCancelClicked() {
        // Both cancel paths stop the download for this id and bring back the download button.
        mState = SmartPlayer.State.NOT_DOWNLOADED;
        cancelDownload();
        showDownloadButton();
    }

    @Override
    public void onProgressCancelClicked() {
        mState = SmartPlayer.State.NOT_DOWNLOADED;
        cancelDownload();
        showDownloadButton();
    }

    /**
     * Cancels only the request for the current file id.
     */
    private void cancelDownload() {
        mFileDownloader.cancel(mFileId);
    }


    public OnPlayListener getOnPlayListener() {
        return mOnPlayListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

}
