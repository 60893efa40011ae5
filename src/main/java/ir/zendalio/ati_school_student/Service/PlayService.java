/*
 * Plays one local audio file at a time for clients bound in the same process, which get the
 * service through PlayBinder and call its methods directly. A new file goes through playAudioFile,
 * which rebuilds the MediaPlayer, requests audio focus and prepares asynchronously; onPrepared
 * then calls playMedia to start from mCurrentPlayingPos. While playing, a Handler runnable polls
 * the position every mTimeInterval milliseconds and reports it through OnPlayCallback, alongside
 * start, stop and end events keyed by mFileId and mExtra. Focus changes pause, duck, restore or
 * release the player, and unbinding, completion or destruction release it.
 */
package ir.zendalio.ati_school_student.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class PlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener {

    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private File mAudioFile;
    private PlayBinder mPlayBinder;
    private int mResumePosition;
    /**
     * True only between onPrepared and the next stop or player rebuild; playMedia refuses to start
     * while it is false.
     */
    private boolean mPrepared;
    /**
     * Set after stop(), when the player must be prepared again; playMedia then issues prepareAsync
     * instead of starting.
     */
    private boolean mStopped;
    /**
     * Marks a pause caused by transient focus loss, so regaining focus restarts only that kind of
     * pause and not one asked for through pauseMedia or stopMedia, both of which clear it.
     */
    private boolean mPausedByFocusLoss;
    public static final int KEY_WHAT_CLIENT_MESSENGER = 1;

    private String mFileId;
    private Object mExtra;

    /**
     * Position in milliseconds that the next start seeks to; written by the progress poll, seekTo
     * and playAudioFile.
     */
    private int mCurrentPlayingPos;
    private OnPlayCallback mOnPlayCallback;
    private Runnable mTimeRunnable;
    private Handler mTimeHandler;
    /**
     * Progress poll period in milliseconds, so ten reports per second of playback.
     */
    private long mTimeInterval = 100;

    public PlayService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler with no looper argument binds to the thread running onCreate, the main thread
        // for a service, so progress reports arrive there.
        mTimeHandler = new Handler();
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends itself by not reposting once playback stops; playMedia starts it
                // again.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mCurrentPlayingPos = mMediaPlayer.getCurrentPosition();
                    if (mOnPlayCallback != null) {
                        mOnPlayCallback.onPlayProgress(mCurrentPlayingPos, mFileId, mExtra, mMediaPlayer.getDuration());
                    }
                    mTimeHandler.postDelayed(this, mTimeInterval);
                }
            }
        };
    }

    public void setOnPlayCallback(OnPlayCallback pOnPlayCallback) {
        mOnPlayCallback = pOnPlayCallback;
    }


    public class PlayBinder extends Binder {

        public PlayService getPlayService() {
            return PlayService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and returned to every binding client.
        if (mPlayBinder == null) {
            mPlayBinder = new PlayBinder();
        }
        return mPlayBinder;
    }

    /**
     * Any previous player is released and then replaced. The new one prepares asynchronously, so
     * playback begins from onPrepared, not here.
     */
    private void initMediaPlayer() {
        requestAudioFocus();
        // The old player is released before being replaced to free its native resources, and the
        // flags are reset because they described that player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mPrepared = false;
        mStopped = false;
        mPausedByFocusLoss = false;
        //Set up MediaPlayer event listeners
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        //Reset so that the MediaPlayer is not pointing to another data source
        mMediaPlayer.reset();

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // On an unreadable path the service asks to stop itself and keeps the new unprepared
        // player, so playMedia returns early on it.
        try {
            mMediaPlayer.setDataSource(mAudioFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        // Preparation finishes in onPrepared, which starts playback.
        mMediaPlayer.prepareAsync();
    }

    public void playMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        // After stopMedia the player must be prepared again; returning here lets onPrepared call
        // back into this method once ready, and that call starts at mCurrentPlayingPos.
        if (mStopped) {
            mStopped = false;
            mMediaPlayer.prepareAsync();
            return;
        }
        if (!mPrepared) {
            return;
        }
        // Seeking to mCurrentPlayingPos applies any position set by seekTo or playAudioFile while
        // not playing. Removing pending runnables before posting keeps a single progress loop
        // running.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(mCurrentPlayingPos);
            mMediaPlayer.start();
            if (mOnPlayCallback != null) {
                mOnPlayCallback.onAudioStarted(mFileId, mExtra);
            }
            mTimeHandler.removeCallbacks(mTimeRunnable);
            mTimeHandler.post(mTimeRunnable);
        }
    }

    public void stopMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        // An explicit stop cancels any resume that a later focus gain would otherwise perform.
        mPausedByFocusLoss = false;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mPrepared = false;
            mStopped = true;
        }
    }

    public void pauseMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        mPausedByFocusLoss = false;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mResumePosition = mMediaPlayer.getCurrentPosition();
        }
    }

    public void resumeMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        if (!mMediaPlayer.isPlaying()) {
            playMedia();
        }
    }


    /**
     * Ignored unless pFileId matches the current file; two nulls count as a match. The position is
     * stored even with no player, so the next playMedia starts there.
     */
    public void seekTo(int pMilliSecond, String pFileId) {

        if (!Objects.equals(pFileId, mFileId)) {
            return;
        }

        mCurrentPlayingPos = pMilliSecond;

        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pMilliSecond);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    public void playAudioFile(File pAudioFile, String pFileId, Object pExtra, int milliSecond) {
        // Stored first so both branches start at milliSecond: for the same id with a live player
        // that is not playing, resumeMedia calls playMedia, which seeks here, so 5000 restarts at
        // five seconds.
        mCurrentPlayingPos = milliSecond;

        if (Objects.equals(pFileId, mFileId) && mMediaPlayer != null) {
            resumeMedia();
            return;
        }

        // The previous file gets onAudioStopped only when both its id and extra were set.
        if (mFileId != null && mExtra != null && mOnPlayCallback != null) {
            mOnPlayCallback.onAudioStopped(mFileId, mExtra);
        }

        mAudioFile = pAudioFile;
        mFileId = pFileId;
        mExtra = pExtra;
        initMediaPlayer();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }


    /**
     * A non-null player implies initMediaPlayer ran, and with it requestAudioFocus, so
     * mAudioManager is set when removeAudioFocus uses it.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            removeAudioFocus();
            if (mOnPlayCallback != null) {
                mOnPlayCallback.onAudioEnd(mFileId, mExtra);
            }
            mMediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At completion the player is no longer playing, so stopMedia only clears the focus-loss
        // flag; stopSelf does not end the service while clients remain bound.
        if (mOnPlayCallback != null) {
            mOnPlayCallback.onAudioEnd(mFileId, mExtra);
        }
        stopMedia();
        //stop the service
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marked ready before calling playMedia, which otherwise returns early.
        mPrepared = true;
        playMedia();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // A null player here means focus was lost for good earlier, so it is rebuilt from
            // mAudioFile. The volume is then set back to full after any ducking to 0.1.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mMediaPlayer == null) {
                    initMediaPlayer();
                } else if (!mMediaPlayer.isPlaying() && mPausedByFocusLoss) {
                    mPausedByFocusLoss = false;
                    mMediaPlayer.start();
                }
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;
            // After this the player is null; playAudioFile rebuilds it even for the same id,
            // because its resume shortcut needs a live player.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
                removeAudioFocus();
                if (mOnPlayCallback != null) {
                    mOnPlayCallback.onAudioEnd(mFileId, mExtra);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPausedByFocusLoss = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mMediaPlayer.isPlaying()) mMediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }


    /**
     * Focus changes are delivered to onAudioFocusChange, and the manager is kept so focus can be
     * abandoned later.
     */
    private boolean requestAudioFocus() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.abandonAudioFocus(this);
    }

    /**
     * The system calls this once every client has unbound, so playback stops when the last client
     * leaves.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        releaseMediaPlayer();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        releaseMediaPlayer();
        super.onDestroy();
    }

    public interface OnPlayCallback {
        void onAudioStarted(String pFileId, Object pExtra);

        void onAudioEnd(String pFileId, Object pExtra);

        void onPlayProgress(int pCurrentPosition, String pFileId, Object pExtra, long pDuration);

        void onAudioStopped(String pFileId, Object pExtra);
    }
}
