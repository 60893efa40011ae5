/*
 * Voice message row that combines a play/download/upload button, a seek bar, and either a size
 * label or a running time label. It plays nothing itself. Play and stop taps set the State and go
 * to an OnPlayListener. Download, upload and cancel taps go to an outside
 * PlayButton.OnButtonListener. The owner then drives the row back through showLoading,
 * setProgress, setAudioFile, updatePlayingProgress and similar calls. The seek bar works in
 * milliseconds, with its range set by setMaxDuration, while the time label shows whole seconds.
 * showFileSize and showTimes each hide the other's view when switching.
 */
package ir.zendalio.ati_school_student.customViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;

public class SmartChatPlayer extends ConstraintLayout implements PlayButton.OnButtonListener {

    public enum State {DOWNLOADING, PLAYING, STOPPED, NOT_DOWNLOADED, DOWNLOADED, UPLOADING}

    //Const
    public static final String VOICE_FOLDER_NAME = "voices";

    //View Components
    private PlayButton mPlayButton;
    private SeekBar mSeekBar;
    private TextView txtVoiceSize;


    /**
     * Tracks where the row is in its life. Nothing in this class reads it except getState, and
     * setState changes it without updating the button.
     */
    private State mState = State.NOT_DOWNLOADED;

    //if download from server
    private String mFileId;
    private Uri mDownloadedVoiceUri;
    private File mDownloadedVoiceFile;

    private PlayButton.OnButtonListener mOnButtonListener;
    private OnPlayListener mOnPlayListener;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    //MediaPlayer
    private long mMediaPlayerCheckTime = 100;
    private Group mTimerGroup;
    private TimerTextView txtVoiceCurrentTime;


    public SmartChatPlayer(Context context) {
        super(context);
        init(context, null);
    }

    public SmartChatPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartChatPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartChatPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.smart_chat_player_layout, this);
        mPlayButton = rootView.findViewById(R.id.item_player_btnPlay);
        mSeekBar = rootView.findViewById(R.id.item_player_seekBar);
        txtVoiceSize = rootView.findViewById(R.id.item_player_txtVoiceSize);
        txtVoiceCurrentTime = rootView.findViewById(R.id.item_player_txtVoiceSecond);
        mTimerGroup = rootView.findViewById(R.id.item_player_timeGroup);
        initListeners();
        initViews();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartPlayer);
            // Index 0 is the background tint and index 1 the main tint; a color of 0 counts as not
            // set, so a fully transparent tint cannot be applied through attributes.
            int backTint = typedArray.getColor(0, 0);
            int mainTint = typedArray.getColor(1, 0);
            if (mainTint != 0) {
                DrawableCompat.setTint(mSeekBar.getProgressDrawable(), mainTint);
            }
            if (backTint != 0) {
                // The progress background tint list needs API 21; on older versions only the main
                // tint is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mSeekBar.setProgressBackgroundTintList(ColorStateList.valueOf(backTint));
                }
            }
            typedArray.recycle();
        }
    }

    private void initViews() {
        mPlayButton.setOnButtonListener(this);
        // Max is 0 until setMaxDuration gives the length, so any progress set before then is
        // clamped to 0.
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            State lastState;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here; programmatic moves set it in
                // updatePlayingProgress. For example, progress 65432 shows second 65.
                if (fromUser) {
                    txtVoiceCurrentTime.setTime(progress / 1000);
                }
                // Every seek bar event is forwarded to the outside listener, if one is set, so the
                // owner sees drags and their end.
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    private void initListeners() {
    }

    public int getSeekPosition() {
        return mSeekBar.getProgress();
    }

    public String getFileId() {
        return mFileId;
    }

    /**
     * Switches the button from its stop look to its play look and marks the row STOPPED without
     * calling the play listener.
     */
    public void stopToPlay() {
        mPlayButton.stopToPlay();
        mState = State.STOPPED;
    }

    /**
     * Called by the button on a play tap: marks PLAYING and hands the file id, the local file
     * (null until setAudioFile) and the button to the listener.
     */
    @Override
    public boolean onPlayClicked() {
        mState = State.PLAYING;
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay(mFileId, mDownloadedVoiceFile, mPlayButton);
        }
        return true;
    }

    public void showPlayIcon() {
        mPlayButton.showPlayButton();
    }

    public void showStopIcon() {
        mPlayButton.showStopButton();
    }

    public void showFileSize(long fileSizeBytes) {
        // The first call after the time group was shown swaps it for the size label; later calls
        // only change the text.
        if (txtVoiceSize.getVisibility() != View.VISIBLE) {
            txtVoiceSize.setVisibility(View.VISIBLE);
            if (mTimerGroup.getVisibility() == View.VISIBLE)
                mTimerGroup.setVisibility(View.GONE);
        }
        txtVoiceSize.setText(FileUtil.getStringSizeLengthFile(getContext(), fileSizeBytes));
    }


    public void updatePlayingProgress(int seekPosition, boolean animate) {
        showTimes();
        // With animate, the bar slides linearly from its current value to seekPosition over
        // mMediaPlayerCheckTime, 100 ms, while the label jumps at once; for example, 5999 ms shows
        // 5 s.
        if (animate) {
            final ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mSeekBar, "progress", seekPosition);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(mMediaPlayerCheckTime);
            progressAnimator.start();
        } else {
            mSeekBar.setProgress(seekPosition);
        }
        txtVoiceCurrentTime.setTime(seekPosition / 1000);
    }

    /**
     * Slides the bar back to 0 over 200 ms and clears the time label at once.
     */
    public void resetPlayingProgress() {
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mSeekBar, "progress", 0);
        progressAnimator.setDuration(200);
        progressAnimator.start();
        txtVoiceCurrentTime.setTime(0);
    }

    public void setTime(int second) {
        txtVoiceCurrentTime.setTime(second);
    }

    public void showTimes() {
        if (mTimerGroup.getVisibility() != View.VISIBLE) {
            mTimerGroup.setVisibility(View.VISIBLE);
            if (txtVoiceSize.getVisibility() == View.VISIBLE)
                txtVoiceSize.setVisibility(GONE);
        }
    }

    public void setPlayingProgress(int position) {
        if (mSeekBar != null)
            mSeekBar.setProgress(position);
    }


    private void cancelDownload(String fileId) {
        mState = State.NOT_DOWNLOADED;
        mPlayButton.setProgress(0);
    }

    public void uploadCanceled() {
        mState = State.NOT_DOWNLOADED;
        mPlayButton.showUploadButton();
    }

    /**
     * Mirror of onPlayClicked for the stop tap: marks STOPPED and calls onStop with the same three
     * values.
     */
    @Override
    public boolean onStopButtonClicked() {
        mState = State.STOPPED;
        if (mOnPlayListener != null) {
            mOnPlayListener.onStop(mFileId, mDownloadedVoiceFile, mPlayButton);
        }
        return true;
    }

    /**
     * Download, upload and cancel taps are only passed on; the state changes come from the owner
     * calling showLoading, downloadFailed or uploadCanceled.
     */
    @Override
    public void onDownloadButtonClicked() {
        if (mOnButtonListener != null)
            mOnButtonListener.onDownloadButtonClicked();
    }

    @Override
    public void onLoadingCancelClicked() {
        if (mOnButtonListener != null)
            mOnButtonListener.onLoadingCancelClicked();
    }

    @Override
    public void onProgressCancelClicked() {
        if (mOnButtonListener != null)
            mOnButtonListener.onProgressCancelClicked();
    }

    @Override
    public void onProgressCompleted() {

    }

    @Override
    public void onUploadButtonClicked() {
        if (mOnButtonListener != null)
            mOnButtonListener.onUploadButtonClicked();
    }

    public void seekTo(int position) {
        seekTo(position, false);
    }

    public void seekTo(int seekPosition, boolean animated) {
        if (animated) {
            final ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mSeekBar, "progress", seekPosition);
            progressAnimator.setDuration(150);
            progressAnimator.start();
        } else {
            mSeekBar.setProgress(seekPosition);
        }
    }

    /**
     * Switches the button to its progress look before each percent value, so download progress can
     * appear from whatever look the button had.
     */
    public void setProgress(int percent) {
        mPlayButton.showProgressButton();
        mPlayButton.setProgress(percent);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public Uri getDownloadedVoiceUri() {
        return mDownloadedVoiceUri;
    }

    public void setDownloadedVoiceUri(Uri downloadedVoiceUri) {
        mDownloadedVoiceUri = downloadedVoiceUri;
    }

    public File getDownloadedVoiceFile() {
        return mDownloadedVoiceFile;
    }

    /**
     * Stores the local audio, switches the label to the time group, marks DOWNLOADED, shows the
     * play button and lets the user seek.
     */
    public void setAudioFile(File downloadedVoiceFile) {
        mDownloadedVoiceFile = downloadedVoiceFile;

        showTimes();

        mState = State.DOWNLOADED;
        mPlayButton.showPlayButton();
        enableSeekBar();
    }

    public OnPlayListener getOnPlayListener() {
        return mOnPlayListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public void showLoading() {
        mState = State.DOWNLOADING;
        mPlayButton.showLoading();
    }

    public void downloadFailed() {
        mState = State.NOT_DOWNLOADED;
        mPlayButton.showDownloadButton();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    /**
     * Opposite of stopToPlay: shows the stop look and marks PLAYING without calling the play
     * listener.
     */
    public void playToStop() {
        mPlayButton.playToStop();
        mState = State.PLAYING;
    }

    /**
     * Milliseconds, narrowed to the seek bar's int range by a cast.
     */
    public void setMaxDuration(long maxDuration) {
        mSeekBar.setMax((int) maxDuration);
    }

    public PlayButton getPlayButton() {
        return mPlayButton;
    }

    public void showDownloadIcon() {
        mPlayButton.showDownloadButton();
    }

    public void setOnButtonListener(PlayButton.OnButtonListener onButtonListener) {
        mOnButtonListener = onButtonListener;
    }

    /**
     * Resets the bar to 0 before disabling it, so a row without audio shows no leftover position.
     */
    public void disableSeekBar() {
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
            mSeekBar.setEnabled(false);
        }
    }

    public void enableSeekBar() {
        if (mSeekBar != null)
            mSeekBar.setEnabled(true);
    }
}
