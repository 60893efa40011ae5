/*
 * A compound view that plays an audio file through a bound PlayService and mirrors playback on a
 * seek bar, an elapsed-time label, a duration label and a play/stop button. Callers set the file,
 * the file id and optionally a stored start position before play is pressed. The first play binds
 * the service and starts playback once the connection arrives; later plays reuse the bound
 * service. Service progress callbacks drive the seek bar, and every seek bar change is written
 * back to mPlayingPosition, which is where the next play starts. Detaching the view releases the
 * player and unbinds the service.
 */
package ir.zendalio.ati_school_student.customViews;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.PlayService;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;
import java.util.Objects;

/**
 * this player plays its file through PlayService internally, if you want to
 * use this player you must set file and fileId properties also
 * if you want to start from a position you have stored
 * call setPlayingProgress(int position) method
 * ** if you dont, this view starts playing from the beginning
 */
public class SmartPlayer2 extends ConstraintLayout implements PlayButton.OnButtonListener {
    public static final String VOICE_FOLDER_NAME = "voices";
    private PlayButton mPlayButton;
    private SeekBar mSeekBar;
    private String mFileId;
    /**
     * Set by the button listener methods and by service callbacks; the drag logic reads it to
     * decide whether to pause and resume.
     */
    private State mState = State.NOT_DOWNLOADED;
    private TextView txtVoiceSize;
    private Group mTimerGroup;
    private TimerTextView txtVoiceCurrentTime;
    private TimerTextView txtDuration;
    private Object mExtra;
    private PlayService.OnPlayCallback mOnPlayCallback;
    private OnPlayListener mOnPlayListener;
    private PlayService mPlayService;
    /**
     * Non-null from the first bind until releaseMedia. mPlayServiceBounded is true only between
     * onServiceConnected and a disconnect or release, and it guards every service call outside
     * onServiceConnected.
     */
    private ServiceConnection mPlayServiceConnection;
    private boolean mPlayServiceBounded;
    private File mFile;
    /**
     * Start position in milliseconds for the next playAudio call. It follows every seek bar
     * progress change and is reset to 0 when a different file id is set.
     */
    private int mPlayingPosition;


    public SmartPlayer2(Context context) {
        super(context);
        init(context, null);
    }


    public SmartPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartPlayer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartPlayer2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.smart_player_layout, this);
        mPlayButton = root.findViewById(R.id.item_player_btnPlay);
        mSeekBar = root.findViewById(R.id.item_player_seekBar);
        txtVoiceSize = root.findViewById(R.id.item_player_txtVoiceSize);
        txtVoiceCurrentTime = root.findViewById(R.id.item_player_txtVoiceSecond);
        txtDuration = root.findViewById(R.id.item_player_txtVoiceLength);
        mTimerGroup = root.findViewById(R.id.item_player_timeGroup);
        initListeners();
        initViews();
        // Styleable index 0 is the track background colour and index 1 the progress colour. A
        // value of 0 counts as not set, so a fully transparent colour is never applied.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SmartPlayer);
            int backgroundColor = array.getColor(0, 0);
            int progressColor = array.getColor(1, 0);
            if (progressColor != 0) {
                DrawableCompat.setTint(mSeekBar.getProgressDrawable(), progressColor);
            }
            // Progress background tint lists need API 21, so older devices keep the default track
            // colour.
            if (backgroundColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mSeekBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));

            array.recycle();
        }
    }

    public File getFile() {
        return mFile;
    }

    /**
     * set file that this player must play
     */
    public void setFile(File file) {
        mFile = file;
    }

    public void setMaxSeek(int max) {
        mSeekBar.setMax(max);
    }

    /**
     * Moves the bar and the elapsed label together. The label takes whole seconds, so 65500 ms
     * shows 65. Setting the progress also updates mPlayingPosition through the seek bar listener.
     */
    public void seekTo(int millis) {
        mSeekBar.setProgress(millis);
        txtVoiceCurrentTime.setTime(millis / 1000);
    }

    private void initViews() {
        // Max stays 0 until the first progress callback supplies the duration, or until setMaxSeek
        // raises it. Until then any progress that is set is clamped to 0.
        mSeekBar.setMax(0);
        mPlayButton.setOnButtonListener(this);
        showTimes();
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            State lastState;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded to the service. Progress set from service
                // callbacks or from animations also arrives here, with fromUser false, and is not
                // sent back as a seek.
                if (fromUser && mPlayServiceBounded)
                    mPlayService.seekTo(progress, mFileId);

                // Every change, whatever its source, becomes the next start position. This is how
                // setPlayingProgress restores a stored position.
                mPlayingPosition = progress;
                txtVoiceCurrentTime.setTime(progress / 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Playback is paused for the whole drag. lastState records whether playback has to
                // resume when the drag ends.
                if (mState == State.PLAYING && mPlayServiceBounded)
                    mPlayService.pauseMedia();

                lastState = mState;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resumes only if playback was running when the drag began, so dragging a stopped
                // player leaves it stopped.
                if (lastState == State.PLAYING && mPlayServiceBounded)
                    mPlayService.resumeMedia();
            }
        });
    }

    /**
     * Sends the long-click listener to the inner play button instead of to this container.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mPlayButton.setOnLongClickListener(l);
    }

    public void playAudio() {
        if (mFile == null || mFileId == null)
            return;

        // A live binding is reused. The button switches to its stop look unless the service
        // reports it is already playing, and then the service plays this file from
        // mPlayingPosition.
        if (mPlayServiceBounded) {
            if (!mPlayService.isPlaying())
                playToStop();
            mPlayService.playAudioFile(mFile, mFileId, mExtra, mPlayingPosition);
            return;
        }

        // Handed to the service when the connection arrives. This callback is how playback
        // progress and the end of a track reach this view.
        PlayService.OnPlayCallback onPlayCallback = new PlayService.OnPlayCallback() {
            @Override
            public void onPlayProgress(int progress, String id, Object extra, long duration) {
                // Max is refreshed on every tick from the reported duration, which is in the same
                // units as progress.
                mSeekBar.setMax((int) duration);


                // The duration label is rewritten only when its text differs from the whole-second
                // duration. The cast happens before the division, so 125300 becomes 125.
                if (!Objects.equals(txtDuration.getText().toString(), String.valueOf(duration / 1000))) {
                    txtDuration.setTime((int) duration / 1000);
                }

                // This re-enters onProgressChanged with fromUser false, which updates the elapsed
                // label and mPlayingPosition.
                mSeekBar.setProgress(progress);

            }

            @Override
            public void onAudioEnd(String id, Object extra) {
                mState = State.STOPPED;
                // The reset animation drives the bar back to 0, and mPlayingPosition with it
                // through the listener, so the next play starts from the beginning.
                resetPlayingProgress();
                mPlayButton.stopToPlay();
                if (mOnPlayListener != null)
                    mOnPlayListener.onStop(id, mFile, mPlayButton, extra);
            }

            @Override
            public void onAudioStarted(String id, Object extra) {
                mState = State.PLAYING;
                if (mOnPlayListener != null)
                    mOnPlayListener.onPlay(id, mFile, mPlayButton, extra);
            }

            @Override
            public void onAudioStopped(String id, Object extra) {
                mState = State.STOPPED;
                if (mOnPlayListener != null)
                    mOnPlayListener.onStop(id, mFile, mPlayButton, extra);
            }
        };
        // For the first play, playback starts only here, once the binding is established.
        // bindService returns before this method runs.
        mPlayServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mPlayServiceBounded = true;
                mPlayService = ((PlayService.PlayBinder) service).getPlayService();
                mPlayService.setOnPlayCallback(onPlayCallback);
                mPlayService.playAudioFile(mFile, mFileId, mExtra, mPlayingPosition);
                playToStop();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mPlayServiceBounded = false;
            }
        };
        // BIND_AUTO_CREATE creates the service if needed. The binding lasts until releaseMedia
        // unbinds it.
        final Intent i = new Intent(getContext(), PlayService.class);
        getContext().bindService(i, mPlayServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        if (!Objects.equals(mFileId, fileId)) {
            mPlayingPosition = 0;
        }
        mFileId = fileId;
    }

    public void stopToPlay() {
        mPlayButton.stopToPlay();
    }

    public void playToStop() {
        mPlayButton.playToStop();
    }

    /**
     * Only pauses the service; mPlayingPosition still holds the point to resume from.
     */
    public void pauseMedia() {
        if (mPlayServiceBounded) {
            mPlayService.pauseMedia();
        }
    }

    public void releaseMedia() {

        // Releases the player and unbinds once, then clears the references so that a later
        // playAudio binds again. The null check on the connection keeps a second call from
        // unbinding twice.
        if (mPlayServiceBounded) {
            mPlayService.releaseMediaPlayer();
        }
        if (mPlayServiceConnection != null) {
            getContext().unbindService(mPlayServiceConnection);
            mPlayServiceConnection = null;

            mPlayService = null;
            mPlayServiceBounded = false;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        releaseMedia();
        super.onDetachedFromWindow();
    }

    /**
     * The file size and the timers share one spot, so showing either one hides the other.
     */
    public void showFileSize(long size) {
        if (txtVoiceSize.getVisibility() != VISIBLE) {
            txtVoiceSize.setVisibility(VISIBLE);
            if (mTimerGroup.getVisibility() == VISIBLE)
                mTimerGroup.setVisibility(GONE);
        }
        txtVoiceSize.setText(FileUtil.getStringSizeLengthFile(getContext(), size));
    }

    private void initListeners() {
    }

    public void resetPlayingProgress() {
        // Animates the bar's progress property to 0 over 200 ms, while the elapsed label jumps to
        // 0 at once.
        ObjectAnimator animation = ObjectAnimator.ofInt(mSeekBar, "progress", 0);
        animation.setDuration(200);
        animation.start();
        txtVoiceCurrentTime.setTime(0);
    }

    public void showTimes() {
        if (mTimerGroup.getVisibility() != VISIBLE) {
            mTimerGroup.setVisibility(VISIBLE);

            if (txtVoiceSize.getVisibility() == VISIBLE)
                txtVoiceSize.setVisibility(GONE);
        }
    }

    /**
     * Restores a stored position in milliseconds. The seek bar listener copies it into
     * mPlayingPosition, and the current max clamps it.
     */
    public void setPlayingProgress(int position) {
        if (mSeekBar != null)
            mSeekBar.setProgress(position);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    /**
     * Download-related button events only record the new state. Play and stop clicks also drive
     * the service and notify mOnPlayListener.
     */
    @Override
    public void onProgressCompleted() {
        mState = State.DOWNLOADED;
    }

    @Override
    public boolean onPlayClicked() {
        // State becomes PLAYING before playAudio runs, even when a missing file or id makes it
        // return early.
        mState = State.PLAYING;
        playAudio();
        if (mOnPlayListener != null)
            mOnPlayListener.onPlay(mFileId, mFile, mPlayButton, mExtra);

        return true;
    }


    @Override
    public boolean onStopButtonClicked() {
        mState = State.STOPPED;
        pauseMedia();
        if (mOnPlayListener != null)
            mOnPlayListener.onStop(mFileId, mFile, mPlayButton, mExtra);
        return true;
    }

    @Override
    public void onDownloadButtonClicked() {
        mState = State.DOWNLOADING;
    }

    @Override
    public void onUploadButtonClicked() {
        mState = State.NOT_DOWNLOADED;
    }

    @Override
    public void onLoadingCancelClicked() {
        mState = State.NOT_DOWNLOADED;

    }

    @Override
    public void onProgressCancelClicked() {
        mState = State.NOT_DOWNLOADED;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public void setOnPlayCallback(PlayService.OnPlayCallback onPlayCallback) {
        mOnPlayCallback = onPlayCallback;
    }

    /**
     * Sets the bar to 0, and with it the next start position, before disabling the bar.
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

    /**
     * Download and playback stages of the player, as recorded in mState.
     */
    public enum State {
        DOWNLOADING, PLAYING, STOPPED, NOT_DOWNLOADED, DOWNLOADED
    }
}
