/*
 * A voice-message player view that fetches an audio file by id, then plays it with a MediaPlayer
 * while a seek bar and two timers track the position. It moves through the State values:
 * NOT_DOWNLOADED, then DOWNLOADING while the FileDownloader works, then DOWNLOADED once
 * setDownloadedVoiceFile reaches onProgressCompleted, and then PLAYING or STOPPED. The PlayButton
 * reports taps through the OnButtonListener callbacks, and a Handler polls the player every 100 ms
 * to move the seek bar while PLAYING. A shared PlayerUtil instance remembers which SmartPlayer is
 * playing, so starting one pauses the previous one. CacheInterceptor is a separate OkHttp
 * interceptor that rewrites Cache-Control headers.
 */
package ir.zendalio.ati_school_student.customViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnPlayListener;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.PlayerUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SmartPlayer extends ConstraintLayout implements PlayButton.OnButtonListener {
    public static final String VOICE_FOLDER_NAME = "voices";
    private Handler mHandler;
    private Runnable mSeekBarChangerRunnable;
    private FileDownloader mFileDownloader;

    private MediaPlayer mMediaPlayer;

    private PlayButton mPlayButton;
    private SeekBar mSeekBar;
    private TextView txtVoiceSize;
    private TimerTextView txtVoiceLength, txtVoiceCurrentTime;
    private Group mTimerGroup;

    /**
     * Starts as NOT_DOWNLOADED. The seek bar listener will not create a player while in this state
     * or in DOWNLOADING.
     */
    private State mState = State.NOT_DOWNLOADED;

    private String mFileId;

    private File mDownloadedVoiceFile;
    private Uri mDownloadedVoiceUri;

    private OnDownloadListener mOnDownloadListener;
    private OnPlayListener mOnPlayListener;

    /**
     * Polling interval in ms for the seek bar runnable. It is also the progress animation
     * duration, so each animated step ends about when the next poll arrives.
     */
    private long mMediaPlayerCheckTime = 100;

    public SmartPlayer(Context context) {
        super(context);
        init(context, null);
    }

    public SmartPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.smart_player_layout, this);
        mPlayButton = view.findViewById(R.id.item_player_btnPlay);
        mSeekBar = view.findViewById(R.id.item_player_seekBar);
        txtVoiceSize = view.findViewById(R.id.item_player_txtVoiceSize);
        txtVoiceLength = view.findViewById(R.id.item_player_txtVoiceLength);
        txtVoiceCurrentTime = view.findViewById(R.id.item_player_txtVoiceSecond);
        mTimerGroup = view.findViewById(R.id.item_player_timeGroup);

        // The Handler is bound to the looper of the thread that constructs the view, and the
        // polling runnable is posted to it.
        mHandler = new Handler();

        initListeners();
        initViews();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartPlayer);
            // A color of 0 is read as "not set", so that tint is skipped; an explicitly
            // transparent color is skipped as well.
            int progressBackgroundColor = typedArray.getColor(0, 0);
            int progressColor = typedArray.getColor(1, 0);

            if (progressColor != 0) {
                DrawableCompat.setTint(mSeekBar.getProgressDrawable(), progressColor);
            }
            if (progressBackgroundColor != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //noinspection RestrictedApi
                    mSeekBar.setProgressBackgroundTintList(ColorStateList.valueOf(progressBackgroundColor));
                }
            }
            typedArray.recycle();
        }

        // The downloader is bound to the archive download address resolved once, at construction.
        mFileDownloader = new FileDownloader(context, ServerUtil.getArchiveDownloadAddress(context));

    }

    private void initViews() {
        mPlayButton.setOnButtonListener(this);
        // The max stays 0 until a MediaPlayer is created and its duration in ms becomes the max,
        // so progress values are milliseconds.
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // State captured when a drag starts, used to decide whether to resume when it ends.
            State lastState;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Dragging on a voice that is downloaded but not yet opened creates the player
                    // lazily, so the seek applies before play is pressed.
                    if (mMediaPlayer == null && mState != State.NOT_DOWNLOADED && mState != State.DOWNLOADING)
                        initMediaPlayer();

                    if (mMediaPlayer != null)
                        mMediaPlayer.seekTo(progress);
                    // Progress is in ms and the timer in whole seconds; for example, 65400 ms
                    // shows 65.
                    txtVoiceCurrentTime.setTime(progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastState = mState;
                // Pausing sets the state to STOPPED, which makes the polling runnable stop
                // rescheduling during the drag.
                if (mState == State.PLAYING)
                    pauseMedia(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resumes only if playback was running when the drag began. resumeMedia already
                // starts the player, and the extra start covers a player that still reports not
                // playing.
                if (lastState == State.PLAYING) {
                    resumeMedia(false);
                    if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
                        mMediaPlayer.start();
                }
            }
        });
    }

    private void initListeners() {
        mSeekBarChangerRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself only while PLAYING, so any state change ends the loop without
                // explicit removal; a pending post then runs once and exits.
                if (mMediaPlayer != null && mState == State.PLAYING) {
                    int mCurrentPosition = mMediaPlayer.getCurrentPosition();
                    mHandler.postDelayed(this, mMediaPlayerCheckTime);
                    updatePlayingProgress(mCurrentPosition, true);
                }
            }
        };
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId, boolean showDownloadButton) {
        this.mFileId = fileId;
        // With false, only the id changes, and the button and seek bar are left as they are.
        if (showDownloadButton) {
            mPlayButton.showDownloadButton();
            disableSeekBar();
        }
    }

    public void stopToPlay() {
        mPlayButton.stopToPlay();
    }

    @Override
    public void onProgressCompleted() {
        // Marks the voice DOWNLOADED, shows the play button and notifies the download listener
        // with the file and its URI. It then opens the player so the duration and seek range are
        // ready before play.
        mState = State.DOWNLOADED;
        mPlayButton.showPlayButton();
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onDownloadCompleted(mFileId, mDownloadedVoiceFile, mDownloadedVoiceUri);
        }
        enableSeekBar();
        initMediaPlayer();
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    private void initMediaPlayer() {
        // Does nothing when a player already exists. This lets onPlayClicked resume a paused
        // player at its position instead of recreating it.
        if (mMediaPlayer == null) {
            if (mDownloadedVoiceFile != null) {
                // MediaPlayer.create returns null when the URI cannot be prepared; in that case
                // the seek range and length are zeroed.
                mMediaPlayer = MediaPlayer.create(getContext(), mDownloadedVoiceUri);
                if (mMediaPlayer != null) {
                    mSeekBar.setMax(mMediaPlayer.getDuration());
                    txtVoiceLength.setTime(mMediaPlayer.getDuration() / 1000);
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On natural end the player is released and the bar animates back to
                            // 0, so the next play creates a fresh player from the start.
                            mState = State.STOPPED;
                            resetMediaPlayer();
                            resetPlayingProgress();
                        }
                    });
                } else {
                    mSeekBar.setMax(0);
                    txtVoiceLength.setTime(0);
                }
            } else {
                Toast.makeText(getContext(), R.string.can_not_play_this_voice, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * For calls from code rather than taps. needCallToClick switches the button to its stop look,
     * which a real tap would do itself.
     */
    public void playMedia(boolean needCallToClick) {
        onPlayClicked();
        if (needCallToClick)
            mPlayButton.playToStop();
    }

    @Override
    public boolean onPlayClicked() {
        initMediaPlayer();

        if (mMediaPlayer == null) {
            Toast.makeText(getContext(), R.string.can_not_play_this_voice, Toast.LENGTH_SHORT).show();
            return false;
        }

        mState = State.PLAYING;
        // When already playing, the state and listener are still updated, but the runnable is not
        // posted again, so no second polling loop starts.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mSeekBarChangerRunnable != null)
                mHandler.postDelayed(mSeekBarChangerRunnable, mMediaPlayerCheckTime);
            // Another view registered as current is paused and its button reset before this one
            // takes its place.
            if (PlayerUtil.getInstance().getCurrentMediaPlayer() != null
                    && PlayerUtil.getInstance().getCurrentMediaPlayer() != this) {
                PlayerUtil.getInstance().getCurrentMediaPlayer().pauseMedia(false);
                PlayerUtil.getInstance().getCurrentMediaPlayer().stopToPlay();
            }
            PlayerUtil.getInstance().setCurrentMediaPlayer(this);
        }


        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay(mFileId, mDownloadedVoiceFile, mPlayButton);
        }
        return true;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        // Long clicks go to the play button rather than to this container.
        mPlayButton.setOnLongClickListener(listener);
    }

    public void pauseMedia(boolean needCallToClick) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            // STOPPED here means paused: the player keeps its position and is not released.
            mState = State.STOPPED;
            if (needCallToClick)
                mPlayButton.stopToPlay();
        }
    }

    public void resumeMedia(boolean needCallToClick) {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mState = State.PLAYING;
            if (needCallToClick)
                mPlayButton.playToStop();
            // Restarts the polling loop, which ended when the state left PLAYING.
            if (mSeekBarChangerRunnable != null)
                mHandler.postDelayed(mSeekBarChangerRunnable, mMediaPlayerCheckTime);
        }
    }

    public void resetMediaPlayer() {
        // Clears the shared current player only if it is this one, so resetting an idle view does
        // not unregister another view that is playing.
        if (PlayerUtil.getInstance().getCurrentMediaPlayer() != null
            && PlayerUtil.getInstance().getCurrentMediaPlayer() == this) {
            PlayerUtil.getInstance().setCurrentMediaPlayer(null);
        }
        if (mMediaPlayer != null) {
            // The player is stopped, released and dropped, so the next play goes through
            // initMediaPlayer again.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        updatePlayingProgress(0, true);
        mPlayButton.stopToPlay();
        mState = State.STOPPED;

        if (mOnPlayListener != null) {
            mOnPlayListener.onStop(mFileId, mDownloadedVoiceFile, mPlayButton);
        }
    }

    @Override
    public boolean onStopButtonClicked() {
        mState = State.STOPPED;
        // Pauses rather than releasing, so the next play tap resumes from the same position.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();

        if (mOnPlayListener != null) {
            mOnPlayListener.onStop(mFileId, mDownloadedVoiceFile, mPlayButton);
        }
        return true;
    }

    @Override
    public void onDownloadButtonClicked() {
        mState = State.DOWNLOADING;
        startDownload(mFileId);
    }

    private void startDownload(String fileId) {
        // The active user id is read before the asynchronous work, so a 4001 result later
        // invalidates the session of the user who started this download.
        final String activeUserId = MCS.getMYActiveUser__Id(getContext());
        // Callbacks reach the button and the player through weak references and skip UI updates
        // once a reference is cleared.
        final WeakReference<PlayButton> wPlayButton = new WeakReference<>(mPlayButton);
        final WeakReference<SmartPlayer> wSmartPlayer = new WeakReference<>(this);
        mPlayButton.showLoading();
        final File[] folders = FileDownloader.getAudioFolders(getContext());
        // A null folder list means there is nowhere to store the file, so the download is
        // cancelled and the download button shown again.
        if (folders == null) {
            Toast.makeText(getContext(), R.string.no_space_to_save_files, Toast.LENGTH_LONG).show();
            cancelDownload(fileId);
            mPlayButton.showDownloadButton();
            return;
        }
        final File localVoice = FileUtil.findFileByFileId(fileId, folders);
        // A file already stored for this id is used directly, skipping the session request and the
        // download.
        if (localVoice != null) {
            setDownloadedVoiceFile(localVoice);
            return;
        }
        // A session is fetched first and passed to the downloader. Failing to get one is handled
        // like a failed download, with the error toast.
        ServerUtil.getSession(getContext().getApplicationContext(), new OnCompleteCallback<String>() {
            @Override
            public void onSuccess(String session) {
                mFileDownloader.downloadSingleFile(session, fileId, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onDownloadStarted(String fileId, long fileLengthByte) {
                        if (wPlayButton.get() != null) {
                            //noinspection ConstantConditions
                            wPlayButton.get().showProgressButton();
                            wSmartPlayer.get().showFileSize(fileLengthByte);
                        }
                    }

                    @Override
                    public void onProgress(String id, int percent, long downloadedLength, long totalLength) {
                        if (wPlayButton.get() != null) {
                            //noinspection ConstantConditions
                            wPlayButton.get().setProgress(percent);
                        }
                        if (wSmartPlayer.get() != null && wSmartPlayer.get().mOnDownloadListener != null) {
                            //noinspection ConstantConditions
                            wSmartPlayer.get().mOnDownloadListener.onDownloadProgress(fileId, percent);
                        }
                    }

                    @Override
                    public void onSingleFileDownloadCompleted(File file, String fileName, String id) {
                        if (wSmartPlayer.get() != null) {
                            //noinspection ConstantConditions
                            wSmartPlayer.get().setDownloadedVoiceFile(file);
                        }
                    }

                    @Override
                    public void onSingleFileDownloadFailed(String id, FileDownloader.DownloadException exception) {
                        setStateNotDownloaded(true);
                        if (exception instanceof FileDownloader.ServerException) {
                            FileDownloader.ServerException serverException = (FileDownloader.ServerException) exception;
                            // A server result code of 4001 marks the captured user's session
                            // invalid. Every failure, whatever its code, resets the button and
                            // shows the failure toast.
                            if (FileDownloader.getExceptionResult(serverException).resultCode == 4001) {
                                ServerUtil.setSessionIsInvalid(activeUserId);
                            }
                        }
                    }

                    @Override
                    public void onDownloadCanceled(String id) {
                        // Cancellation resets the button without a toast.
                        setStateNotDownloaded(false);
                    }
                });
            }

            @Override
            public void onError(String error) {
                setStateNotDownloaded(true);
            }

            void setStateNotDownloaded(final boolean showError) {
                // Posted to the main thread because it touches views and shows a toast. It returns
                // early if the button has been collected.
                Util.postOnMainThread(() -> {
                    if (wPlayButton.get() == null) return;
                    if (showError) {
                        Toast.makeText(wPlayButton.get().getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    wPlayButton.get().setProgress(0);
                    wPlayButton.get().showDownloadButton();
                    mState = State.NOT_DOWNLOADED;
                });
            }
        });
    }

    private File getCacheFile() {
        //noinspection ConstantConditions
        File cacheFolder = new File(getContext().getApplicationContext().getExternalCacheDir(), VOICE_FOLDER_NAME);
        if (!cacheFolder.exists())
            //noinspection ResultOfMethodCallIgnored
            cacheFolder.mkdirs();
        return cacheFolder;
    }

    public void showFileSize(long fileSizeByte) {
        // The size text and the timer group share a spot: showing one hides the other, and
        // showTimes does the reverse.
        if (txtVoiceSize.getVisibility() != View.VISIBLE) {
            txtVoiceSize.setVisibility(View.VISIBLE);
            if (mTimerGroup.getVisibility() == View.VISIBLE)
                mTimerGroup.setVisibility(View.GONE);
        }
        txtVoiceSize.setText(FileUtil.getStringSizeLengthFile(getContext(), fileSizeByte));
    }

    public void updatePlayingProgress(int currentLength, boolean withAnimation) {
        showTimes();
        if (withAnimation) {
            // Animates from the current progress to the new position over the polling interval, so
            // the bar moves smoothly between polls.
            ObjectAnimator animation = ObjectAnimator.ofInt(mSeekBar, "progress", currentLength);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(mMediaPlayerCheckTime);
            animation.start();
        } else {
            mSeekBar.setProgress(currentLength);
        }
        txtVoiceCurrentTime.setTime(currentLength / 1000);
    }

    public void resetPlayingProgress() {
        // Animates back to 0 over 200 ms and shows 0 seconds at once.
        ObjectAnimator animation = ObjectAnimator.ofInt(mSeekBar, "progress", 0);
        animation.setDuration(200);
        animation.start();
        txtVoiceCurrentTime.setTime(0);
    }

    public void showTimes() {
        if (mTimerGroup.getVisibility() != View.VISIBLE) {
            mTimerGroup.setVisibility(View.VISIBLE);
            if (txtVoiceSize.getVisibility() == View.VISIBLE)
                txtVoiceSize.setVisibility(View.GONE);
        }
    }

    /**
     * Sets progress directly, with no animation and no timer update.
     */
    public void setPlayingProgress(int currentLength) {
        if (mSeekBar != null)
            mSeekBar.setProgress(currentLength);
    }

    private void cancelDownload(String fileId) {
        // Cancels any transfer for this id and returns to NOT_DOWNLOADED with progress 0. Callers
        // show the download button themselves.
        mFileDownloader.cancel(fileId);
        mState = State.NOT_DOWNLOADED;
        mPlayButton.setProgress(0);
    }

    @Override
    public void onLoadingCancelClicked() {
        cancelDownload(mFileId);
        mPlayButton.showDownloadButton();
    }

    @Override
    public void onProgressCancelClicked() {
        cancelDownload(mFileId);
        mPlayButton.showDownloadButton();
    }


    //GETTERS - SETTERS

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public Uri getDownloadedVoiceUri() {
        return mDownloadedVoiceUri;
    }

    public void setDownloadedVoiceUri(Uri downloadedVoiceUri) {
        this.mDownloadedVoiceUri = downloadedVoiceUri;
    }

    public File getDownloadedVoiceFile() {
        return mDownloadedVoiceFile;
    }

    public void setDownloadedVoiceFile(File downloadedVoiceFile) {
        this.mDownloadedVoiceFile = downloadedVoiceFile;
        // The URI comes from the FileProvider registered under the package name plus ".provider";
        // it is what MediaPlayer.create opens.
        if (getContext() != null)
            mDownloadedVoiceUri = FileProvider.getUriForFile(getContext(),
                getContext().getPackageName() + ".provider", mDownloadedVoiceFile);
        showTimes();
        // Ends by running the completion path, so assigning a file also notifies the download
        // listener and opens the player.
        onProgressCompleted();
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.mOnDownloadListener = onDownloadListener;
    }

    public OnPlayListener getOnPlayListener() {
        return mOnPlayListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.mOnPlayListener = onPlayListener;
    }

    public void disableSeekBar() {
        if (mSeekBar != null) {
            // Progress is zeroed as well as input disabled, so a voice that is not downloaded
            // shows an empty bar.
            mSeekBar.setProgress(0);
            mSeekBar.setEnabled(false);
        }
    }

    public void enableSeekBar() {
        if (mSeekBar != null)
            mSeekBar.setEnabled(true);
    }




    //INNER CLASSES

    public interface OnDownloadListener {
        void onDownloadCompleted(String fileId, File downloadedFile, Uri downloadedVoiceUri);

        void onDownloadProgress(String fileId, int percent);
    }

    public enum State {
        DOWNLOADING,
        PLAYING,
        STOPPED,
        NOT_DOWNLOADED,
        DOWNLOADED,
    }

    public static class CacheInterceptor implements Interceptor {
        private Context mContext;

        public CacheInterceptor(Context context) {
            // Keeps the application context rather than the context passed in; responses pass
            // through unchanged whenever this field is null.
            mContext = new WeakReference<>(context.getApplicationContext()).get();
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());
            if (mContext == null) return originalResponse;

            String cacheControl = originalResponse.header("Cache-Control");

            // When online and the header is missing or contains any of the listed directives, the
            // response is rebuilt with a public cache header. Offline, or with other directives,
            // it is passed through unchanged.
            if (MCS.isOnline(mContext) &&
                    (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("must-revalidate")
                            || cacheControl.contains("no-cache") || cacheControl.contains("max-age=0"))) {
                Log.v("TTT", "Returning fresh response");
                //When online and the server forbids caching, let the response be cached for a year
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=31536000")
                        .build();
            } else {
                Log.v("TTT", "Returning old response");
                return originalResponse;
            }
        }
    }

    @Override
    public void onUploadButtonClicked() {

    }
}
