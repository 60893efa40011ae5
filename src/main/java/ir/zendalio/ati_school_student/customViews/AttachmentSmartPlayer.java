/*
 * A PlayButton for a voice attachment that registers itself as its own button listener. It
 * forwards play and stop taps, along with the file id, the downloaded file and this button, to an
 * OnPlayListener, and leaves the other callbacks empty. Callers set the file id and, once the file
 * exists, pass it to setDownloadedVoiceFile, which switches the button to its play look.
 */
package ir.zendalio.ati_school_student.customViews;

import android.content.Context;
import android.util.AttributeSet;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;

public class AttachmentSmartPlayer extends PlayButton implements PlayButton.OnButtonListener {
    private File mDownloadedFile;
    private OnPlayListener mOnPlayListener;
    private String mFileId;

    public AttachmentSmartPlayer(Context context) {
        super(context);
        init(context);
    }

    public AttachmentSmartPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachmentSmartPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Self-registration routes every PlayButton event into the overrides below.
        setOnButtonListener(this);
    }

    /**
     * showPlayButton comes from PlayButton and changes the button to its play look.
     */
    public void setDownloadedVoiceFile(File file) {
        mDownloadedFile = file;
        showPlayButton();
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

    @Override
    public void onDownloadButtonClicked() {

    }

    /**
     * Returns true even when no listener is set. mDownloadedFile may still be null if play is
     * tapped before setDownloadedVoiceFile.
     */
    @Override
    public boolean onPlayClicked() {
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay(mFileId, mDownloadedFile, AttachmentSmartPlayer.this);
        }
        return true;
    }

    @Override
    public void onUploadButtonClicked() {

    }

    /**
     * Same contract as onPlayClicked, forwarding the stop tap with the same id, file and button.
     */
    @Override
    public boolean onStopButtonClicked() {
        if (mOnPlayListener != null) {
            mOnPlayListener.onStop(mFileId, mDownloadedFile, AttachmentSmartPlayer.this);
        }
        return true;
    }

    @Override
    public void onProgressCompleted() {

    }

    @Override
    public void onLoadingCancelClicked() {

    }

    @Override
    public void onProgressCancelClicked() {

    }

    public OnPlayListener getOnPlayListener() {
        return mOnPlayListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }
}
