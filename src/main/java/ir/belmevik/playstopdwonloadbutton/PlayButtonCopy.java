/*
 * A ConstraintLayout that inflates one image view over a circular progress bar and switches the
 * image among six states: play, stop, download, upload, a progress bar with a cancel icon, and an
 * animated loading icon. Taps on the image go through manageClicks, which reads the current state,
 * asks the optional OnButtonListener and then changes state. Play and stop change through animated
 * drawables whose end callbacks call showStopButton or showPlayButton. mCurrentImage holds the
 * state. mLastImage records whether download or upload was shown last, so that cancelling progress
 * or loading goes back to that button. setProgress moves to the progress state and reports
 * completion to the listener.
 */
package ir.belmevik.playstopdwonloadbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

class PlayButtonCopy extends ConstraintLayout {
    /**
     * State codes kept in mCurrentImage and compared with the int read from the SmartPB_firstImage
     * attribute; a value matching none of these makes manageFirstImage set no drawable.
     */
    private static final int IMAGE_DOWNLOAD = 1;
    private static final int IMAGE_PLAY = 2;
    private static final int IMAGE_STOP = 3;
    private static final int IMAGE_PROGRESS = 4;
    private static final int IMAGE_LOADING = 5 ;
    private static final int IMAGE_UPLOAD = 6 ;

    private ImageView imgPlay;
    private CircularProgressBar mProgressBar;
    /**
     * Only one of avdPlayToStop and avdStopToPlay is kept at a time: showPlayButton nulls
     * avdStopToPlay and showStopButton nulls avdPlayToStop, and playToStop and stopToPlay test for
     * exactly that.
     */
    private AnimatedVectorDrawableCompat avdPlayToStop, avdStopToPlay, avdProgressWithCancel;
    private VectorDrawableCompat vdDownload , vdCancelCircle , vdUpload ;
    private Animatable2Compat.AnimationCallback mPlayToStopCallback, mStopToPlayCallback , loadingCallback;
    private OnButtonListener mOnButtonListener;
    private int mCurrentImage = IMAGE_PLAY ;
    private boolean isLoadingAnimStop = true ;
    /**
     * Only showDownloadButton and showUploadButton write this, so a cancel made before either has
     * run falls to the upload branch in manageClicks.
     */
    private int mLastImage = IMAGE_PLAY ;

    public PlayButtonCopy(Context context) {
        super(context);
        init(context , null);
    }



    public PlayButtonCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context , attrs);
    }

    public PlayButtonCopy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context , attrs);
    }

    /**
     * initCallbacks must run before manageFirstImage, because the show methods register these
     * callback objects when they first create an animated drawable.
     */
    private void init(Context context , AttributeSet attrs){
        View v = LayoutInflater.from(context)
                .inflate(R.layout.smart_pb_smart_play_button_layout, this);
        imgPlay = v.findViewById(R.id.smart_pb_imgPlayStop);
        mProgressBar = v.findViewById(R.id.smart_pb_progressbar);

        initCallbacks();
        imgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                manageClicks();
            }
        });
        // With no attributes, mCurrentImage stays IMAGE_PLAY and the progress bar keeps its own
        // defaults.
        if (null != attrs) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs, R.styleable.PlayButton);

            mCurrentImage = typedArray.getInt(R.styleable.PlayButton_SmartPB_firstImage , IMAGE_PLAY);
            float progressThikness = typedArray.getDimension(
                    R.styleable.PlayButton_SmartPB_progressBarThickness,
                    getResources().getDimension(R.dimen.smart_pb_progressbar_thickness));
            mProgressBar.setProgressThickness(progressThikness);

            // Theme colours are the fallbacks for the two colour attributes; the same TypedValue
            // is reused for the second lookup, after its data has already been read.
            TypedValue tv = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorSecondary, tv, true);
            int colorSecondary = tv.data;
            int progressColor = typedArray.getColor(
                    R.styleable.PlayButton_SmartPB_progressbarColor, colorSecondary);
            mProgressBar.setProgressColor(progressColor);
            context.getTheme().resolveAttribute(R.attr.colorPrimarySurface, tv, true);
            int colorPrimarySurface = tv.data;
            int progressbarBgColor = typedArray.getColor(R.styleable.PlayButton_SmartPB_progressbarBackgroundColor, colorPrimarySurface);
            mProgressBar.setProgressbarBgColor(progressbarBgColor);

            int progress = typedArray.getInt(R.styleable.PlayButton_SmartPB_progress, 0);
            int max = typedArray.getInt(R.styleable.PlayButton_SmartPB_max, 100);
            int min = typedArray.getInt(R.styleable.PlayButton_SmartPB_min, 0);
            mProgressBar.setProgress(progress);
            mProgressBar.setMax(max);
            mProgressBar.setMin(min);
            // The TypedArray is recycled only after every attribute has been read, because reading
            // after recycle is not allowed.
            typedArray.recycle();
        }
        manageFirstImage(mCurrentImage);

    }

    /**
     * Play and stop taps only start an animation, and the state changes in the animation-end
     * callback. A listener returning false vetoes it; with no listener it always runs. Download
     * and upload taps show the loading icon before the listener hears of the tap.
     */
    private void manageClicks() {
        switch (mCurrentImage) {
            case IMAGE_PLAY:
                if(mOnButtonListener != null){
                    if(mOnButtonListener.onPlayClicked()){
                        avdPlayToStop.start();
                    }
                }else{
                    avdPlayToStop.start();
                }
                break;
            case IMAGE_STOP:
                if(mOnButtonListener != null){
                    if(mOnButtonListener.onStopButtonClicked()){
                        avdStopToPlay.start();
                    }
                }else{
                    avdStopToPlay.start();
                }
                break;
            case IMAGE_DOWNLOAD:
                startLoadingAnim();
                if(mOnButtonListener != null) {
                    mOnButtonListener.onDownloadButtonClicked();
                }
                break;
            case IMAGE_PROGRESS:
                // Cancelling returns to the upload button unless download was the last of the two
                // shown.
                if(mLastImage == IMAGE_DOWNLOAD){
                    showDownloadButton();
                }else{
                    showUploadButton();
                }
                // Called after the button is restored; it drops the loading drawable only if it is
                // running, so the next showLoading builds a fresh one.
                stopLoadingAnim();
                if(mOnButtonListener != null){
                    mOnButtonListener.onProgressCancelClicked();
                }
                break;
            case IMAGE_LOADING:
                if(mLastImage == IMAGE_DOWNLOAD){
                    showDownloadButton();
                }else{
                    showUploadButton();
                }
                stopLoadingAnim();
                if(mOnButtonListener != null){
                    mOnButtonListener.onLoadingCancelClicked();
                }
                break;
            case IMAGE_UPLOAD:
                startLoadingAnim();
                if(mOnButtonListener != null) {
                    mOnButtonListener.onUploadButtonClicked();
                }
                break;
        }
    }

    private void initCallbacks() {

        // Reaching the end of the play-to-stop animation is what puts the view into the stop
        // state.
        mPlayToStopCallback = new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                showStopButton();
            }

        };
        mStopToPlayCallback = new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                showPlayButton();
            }

        };
    }

    /**
     * Shows the starting image; it is called once from init with the attribute value or the
     * IMAGE_PLAY default.
     */
    private void manageFirstImage(int firstImage) {
        switch (firstImage) {
            case IMAGE_PLAY:
                showPlayButton();
                break;
            case IMAGE_DOWNLOAD:
                showDownloadButton();
                break;
            case IMAGE_STOP :
                showStopButton();
                break;
            case IMAGE_PROGRESS :
                showProgressButton();
                break;
            case IMAGE_LOADING :
                showLoading();
                break;
            case IMAGE_UPLOAD :
                showUploadButton();
                break;
        }
    }

    private void showProgress() {
        // Visibility is changed only when it differs, so repeated calls do not reset it.
        if (mProgressBar.getVisibility() != VISIBLE)
            mProgressBar.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        if (mProgressBar.getVisibility() == VISIBLE)
            mProgressBar.setVisibility(GONE);
    }

    /**
     * The drawable is created and the callback registered once per drawable. Because
     * showStopButton nulled this field, returning to play builds a new drawable that starts from
     * its first frame.
     */
    public void showPlayButton() {
        if (avdPlayToStop == null) {
            avdPlayToStop = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.smart_pb_avd_anim_play_to_stop_circlar);
            if (avdPlayToStop != null)
                avdPlayToStop.registerAnimationCallback(mPlayToStopCallback);
        }
        imgPlay.setImageDrawable(avdPlayToStop);
        hideProgress();
        mCurrentImage = IMAGE_PLAY;
        avdStopToPlay = null;
    }

    /**
     * In the play state avdPlayToStop exists, so the animation runs and its callback switches to
     * stop. Otherwise the code jumps straight to the stop button without animating.
     */
    public void playToStop() {
        if(avdPlayToStop != null) {
            if(avdStopToPlay != null){
                avdStopToPlay.stop();
            }
            avdPlayToStop.start();
        }else{
            showStopButton();
        }
    }
    /**
     * Mirror of playToStop: it animates only from the stop state and otherwise shows the play
     * button directly.
     */
    public void stopToPlay() {
        if(avdStopToPlay != null) {
            if(avdPlayToStop != null){
                avdPlayToStop.stop();
            }
            avdStopToPlay.start();
        }else{
            showPlayButton();
        }
    }
    public void showStopButton() {
        if (avdStopToPlay == null) {
            avdStopToPlay =
                    AnimatedVectorDrawableCompat.create(getContext(), R.drawable.smart_pb_avd_anim_stop_to_play_circlar);
            if (avdStopToPlay != null)
                avdStopToPlay.registerAnimationCallback(mStopToPlayCallback);
        }
        imgPlay.setImageDrawable(avdStopToPlay);
        hideProgress();
        mCurrentImage = IMAGE_STOP;
        avdPlayToStop = null;

    }

    /**
     * The static vector is cached for reuse, unlike the play and stop drawables, which are
     * discarded on each switch.
     */
    public void showDownloadButton() {
        if (vdDownload == null) {
            vdDownload = VectorDrawableCompat.create(getResources(),
                    R.drawable.smart_pb_ic_download_circle, getContext().getTheme());
        }
        imgPlay.setImageDrawable(vdDownload);
        hideProgress();
        mCurrentImage = IMAGE_DOWNLOAD;
        mLastImage = IMAGE_DOWNLOAD ;
    }
    public void showUploadButton() {
        if (vdUpload == null) {
            vdUpload = VectorDrawableCompat.create(getResources(),
                    R.drawable.smart_pb_ic_upload, getContext().getTheme());
        }
        imgPlay.setImageDrawable(vdUpload);
        hideProgress();
        mCurrentImage = IMAGE_UPLOAD;
        mLastImage = IMAGE_UPLOAD ;
    }

    /**
     * This is the only state that shows the circular progress bar; every other show method hides
     * it.
     */
    public void showProgressButton() {
        if (vdCancelCircle == null) {
            vdCancelCircle = VectorDrawableCompat.create(getResources(),
                    R.drawable.smart_pb_ic_cancel_circle, getContext().getTheme());
        }
        imgPlay.setImageDrawable(vdCancelCircle);
        showProgress();
        mCurrentImage = IMAGE_PROGRESS ;
    }
    /**
     * No callback is registered here, so the loading animation ending does not change state; only
     * a tap or another show call does.
     */
    public void showLoading(){
        if(avdProgressWithCancel == null) {
            avdProgressWithCancel = AnimatedVectorDrawableCompat.create(getContext(),
                    R.drawable.smart_pb_avd_anim_cancel_with_progress);
        }
        imgPlay.setImageDrawable(avdProgressWithCancel);
        hideProgress();
        mCurrentImage = IMAGE_LOADING ;
    }

    /**
     * showLoading is called only when needed, so calling this while already loading restarts the
     * existing drawable instead of replacing it.
     */
    public void startLoadingAnim() {
        if(mCurrentImage != IMAGE_LOADING){
            showLoading();
        }
        isLoadingAnimStop = true ;
        avdProgressWithCancel.start();
    }

    private void stopLoadingAnim(){
        // A loading drawable that is not running is kept and reused by the next showLoading.
        if(avdProgressWithCancel != null && avdProgressWithCancel.isRunning()) {
            isLoadingAnimStop = false ;
            avdProgressWithCancel.stop();
            avdProgressWithCancel = null ;
        }
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * Entering this switches to the progress state if needed. If the bar is full it first resets
     * to zero: with max 100 and progress 100, setProgress(40) shows 0 and then goes to 40.
     */
    public void setProgress(int progress, boolean isSmooth) {
        if (mCurrentImage != IMAGE_PROGRESS) {
            showProgressButton();
        }
        if(mProgressBar.getMax() == mProgressBar.getProgress()){
            mProgressBar.setProgress(0); // a finished bar starts again from zero
        }
        if (isSmooth) {
            // Animates through the bar's "progress" property over 200 ms, so completion can only
            // be checked once the animation ends.
            ObjectAnimator progressAnim = ObjectAnimator.ofInt(mProgressBar, "progress", progress);
            progressAnim.setDuration(200);
            progressAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(mOnButtonListener != null && mProgressBar.getProgress() == mProgressBar.getMax()){
                        mOnButtonListener.onProgressCompleted();
                    }
                }
            });
            progressAnim.start();
        } else {
            mProgressBar.setProgress(progress);
            // Without smoothing, completion is checked right after the value is set; for example,
            // setProgress(100, false) with max 100 fires onProgressCompleted at once.
            if(mOnButtonListener != null && mProgressBar.getProgress() == mProgressBar.getMax()){
                mOnButtonListener.onProgressCompleted();
            }
        }
    }


    /**
     * The inner image view takes the taps, so long clicks are forwarded to it rather than set on
     * this layout.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        imgPlay.setOnLongClickListener(l);
    }

    public void setOnButtonListener(OnButtonListener onButtonListener){
        this.mOnButtonListener = onButtonListener ;
    }

    /**
     * The two boolean methods decide whether the play or stop animation runs. The others are
     * notifications sent after the view has already changed state, or before it in the download
     * and upload cases.
     */
    public interface OnButtonListener {
        boolean onPlayClicked();
        boolean onStopButtonClicked();
        void onDownloadButtonClicked();
        void onProgressCancelClicked();
        void onLoadingCancelClicked();
        void onProgressCompleted();
        void onUploadButtonClicked();
    }

    /**
     * Default adapter: the play and stop methods return true so the animations always run, and the
     * rest do nothing.
     */
    public static abstract class OnButtonSimpleListener implements OnButtonListener{

        @Override
        public boolean onPlayClicked() {
            return true;
        }

        @Override
        public boolean onStopButtonClicked() {
            return true;
        }

        @Override
        public void onDownloadButtonClicked() {

        }

        @Override
        public void onProgressCancelClicked() {

        }

        @Override
        public void onLoadingCancelClicked() {

        }

        @Override
        public void onProgressCompleted() {

        }

        @Override
        public void onUploadButtonClicked() {

        }
    }

}
