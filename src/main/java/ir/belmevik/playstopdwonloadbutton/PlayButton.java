/*
 * Shows a single image button with a circular progress ring, moving through six states (download,
 * play, stop, progress, loading, upload) held in mCurrentImage. init inflates the layout, reads
 * the XML attributes into the progress bar and shows the first state. Taps on the image go to
 * manageClicks, which acts on the current state, tells the optional OnButtonListener, and moves to
 * the next state through the show and transition methods. mLastImage records whether download or
 * upload was shown last, so cancelling progress or loading returns to that one. setProgress
 * switches to the progress state, animates the ring and reports completion when progress reaches
 * max.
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

public class PlayButton extends ConstraintLayout {
    private ImageView imgPlay;
    private CircularProgressBar mProgressBar;
    /**
     * State codes shared by mCurrentImage, mLastImage and the SmartPB_firstImage attribute. A
     * value outside 1 to 6 matches no case in manageFirstImage or manageClicks, so no image is set
     * and taps do nothing.
     */
    private static final int IMAGE_DOWNLOAD = 1;
    private static final int IMAGE_PLAY = 2;
    private static final int IMAGE_STOP = 3;
    private static final int IMAGE_PROGRESS = 4;
    private static final int IMAGE_LOADING = 5;
    private static final int IMAGE_UPLOAD = 6;

    /**
     * Drawables built lazily by the matching show methods and reused after that.
     * avdProgressWithCancel is set to null by stopLoadingAnim, so the next showLoading builds a
     * new one.
     */
    private VectorDrawableCompat vdDownload;
    private VectorDrawableCompat vdUpload;
    private VectorDrawableCompat vdCancelCircle;
    private AnimatedVectorDrawableCompat avdProgressWithCancel;

    /**
     * mLastImage is changed only by showDownloadButton and showUploadButton; for any other value,
     * the cancel branches in manageClicks fall through to the upload button.
     */
    private int mCurrentImage = IMAGE_PLAY;
    private boolean isLoadingAnimStop = true;
    private int mLastImage = IMAGE_PLAY;

    private OnButtonListener mOnButtonListener;

    private Animatable2Compat.AnimationCallback mStopToPlayCallback;
    private Animatable2Compat.AnimationCallback mPlayToStopCallback;
    private Animatable2Compat.AnimationCallback loadingCallback;


    public PlayButton(Context context) {
        super(context);
        init(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The layout is inflated into this view and the children are looked up first, because the
     * attribute code below calls setters on mProgressBar.
     */
    private void init(Context context,AttributeSet attrs) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mRootView = mInflater.inflate(R.layout.smart_pb_smart_play_button_layout, this);
        imgPlay = mRootView.findViewById(R.id.smart_pb_imgPlayStop);
        mProgressBar = mRootView.findViewById(R.id.smart_pb_progressbar);
        initCallbacks();
        imgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              manageClicks();
            }
        });
        // Without attributes the progress bar keeps its own defaults and mCurrentImage stays
        // IMAGE_PLAY.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.PlayButton);
            mCurrentImage = a.getInt(R.styleable.PlayButton_SmartPB_firstImage, IMAGE_PLAY);
            // Falls back to the library dimension resource when the attribute is absent.
            float progressThickness = a.getDimension(R.styleable.PlayButton_SmartPB_progressBarThickness,
                    getResources().getDimension(R.dimen.smart_pb_progressbar_thickness));
            mProgressBar.setProgressThickness(progressThickness);

            // Default progress colors come from the current theme.
            TypedValue normalColor = new TypedValue();
            // resolveAttribute with resolveRefs true follows references, so data holds the theme's
            // final colorSecondary value. It is used only when SmartPB_progressbarColor is not
            // set.
            context.getTheme().resolveAttribute(R.attr.colorSecondary, normalColor, true);
            int defaultNormalColor= normalColor.data;
            int progressColor=a.getColor(R.styleable.PlayButton_SmartPB_progressbarColor,defaultNormalColor);
            mProgressBar.setProgressColor(progressColor);
            TypedValue colorPrimarySurface = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimarySurface, colorPrimarySurface, true);
            int progressBgColor = colorPrimarySurface.data;
            progressBgColor=a.getColor(R.styleable.PlayButton_SmartPB_progressbarBackgroundColor,progressBgColor);
            mProgressBar.setProgressbarBgColor(progressBgColor);

            int progress = a.getInt(R.styleable.PlayButton_SmartPB_progress, 0);
            int max = a.getInt(R.styleable.PlayButton_SmartPB_max, 100);
            int min = a.getInt(R.styleable.PlayButton_SmartPB_min, 0);
            // The order of these setters does not matter, because the ring reads progress and max
            // only when it draws.
            mProgressBar.setProgress(progress);
            mProgressBar.setMax(max);
            mProgressBar.setMin(min);
            a.recycle();
        }
        // Runs for every constructor, so the view always starts in the state from the attribute or
        // in IMAGE_PLAY.
        manageFirstImage(mCurrentImage);

    }

    /**
     * Decides the tap's action from mCurrentImage. Download and upload start the loading animation
     * and then notify the listener. Play and stop ask the listener first and toggle only if it
     * returns true; with no listener they always toggle. Progress and loading act as cancel: they
     * restore the last download or upload button, stop the loading animation and notify the
     * listener.
     */
    private void manageClicks(){
        switch (mCurrentImage){
            case IMAGE_DOWNLOAD:
                //start download
                startLoadingAnim();
                if(mOnButtonListener!=null){
                    mOnButtonListener.onDownloadButtonClicked();
                }
                break;
            case IMAGE_PLAY:
                if(mOnButtonListener!=null) {
                    // A false return leaves the button on play and the state unchanged.
                    if (mOnButtonListener.onPlayClicked())
                        playToStop();
                }else{
                    playToStop();
                }
                break;
            case IMAGE_STOP:
                if(mOnButtonListener!=null) {
                    if (mOnButtonListener.onStopButtonClicked())
                        stopToPlay();
                }else{
                    stopToPlay();
                }
                break;
            case IMAGE_PROGRESS:
                // Cancel returns to whichever of download or upload was shown most recently.
                if(mLastImage==IMAGE_DOWNLOAD)
                showDownloadButton();
                else
                    showUploadButton();
                // This runs after the image has been replaced. The loading drawable is no longer
                // shown but is still running, so it must be stopped and dropped here.
                stopLoadingAnim();
                if(mOnButtonListener!=null){
                    mOnButtonListener.onProgressCancelClicked();
                }

                break;
            case IMAGE_LOADING:
                if(mLastImage==IMAGE_DOWNLOAD)
                    showDownloadButton();
                else
                    showUploadButton();
                stopLoadingAnim();
                if(mOnButtonListener!=null){
                    mOnButtonListener.onLoadingCancelClicked();
                }
                break;
            case IMAGE_UPLOAD:
                //start upload
                startLoadingAnim();
                if(mOnButtonListener!=null){
                    mOnButtonListener.onUploadButtonClicked();
                }
        }
    }

    private void initCallbacks() {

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

    private void manageFirstImage(int firstImage) {
        switch (firstImage){
            case IMAGE_DOWNLOAD:
                showDownloadButton();
                break;
            case IMAGE_PLAY:
                showPlayButton();
                break;
            case IMAGE_STOP:
                showStopButton();
                break;
            case IMAGE_PROGRESS:
                showProgressButton();
                break;
            case IMAGE_LOADING:
                showLoading();
                break;
            case IMAGE_UPLOAD:
                showUploadButton();
                break;
        }
    }

    /**
     * The visibility checks skip setVisibility when the ring is already in the wanted state.
     * Hiding uses GONE.
     */
    private void showProgress(){
        if(mProgressBar.getVisibility()!=View.VISIBLE){
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress(){
        if(mProgressBar.getVisibility()==View.VISIBLE){
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the play-to-stop animation without starting it, so it rests on its first frame, the
     * play icon. playToStop starts the same resource from that point.
     */
    public void showPlayButton(){
        AnimatedVectorDrawableCompat avd=AnimatedVectorDrawableCompat.create(getContext(),R.drawable.smart_pb_avd_anim_play_to_stop_circlar);
        imgPlay.setImageDrawable(avd);
        hideProgress();
        mCurrentImage=IMAGE_PLAY;
    }

    /**
     * Animates only when starting from play. From any other state it jumps straight to the static
     * stop image. The state changes to IMAGE_STOP at once, before the animation ends, so a second
     * call returns early.
     */
    public void playToStop(){
        if(mCurrentImage==IMAGE_STOP)
            return;
        if(mCurrentImage==IMAGE_PLAY) {
            AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.smart_pb_avd_anim_play_to_stop_circlar);
            imgPlay.setImageDrawable(avd);
            avd.start();
        }else{
            showStopButton();
        }
        mCurrentImage=IMAGE_STOP;

    }

    /**
     * Mirror of playToStop: only stop animates to play, other states jump to the static play
     * image, and the state changes right away.
     */
    public void stopToPlay(){
        if(mCurrentImage == IMAGE_PLAY)
            return;
        if(mCurrentImage==IMAGE_STOP) {
            AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.smart_pb_avd_anim_stop_to_play_circlar);
            imgPlay.setImageDrawable(avd);
            avd.start();
        }else{
            showPlayButton();
        }

        mCurrentImage=IMAGE_PLAY;
    }

    /**
     * Shows the stop-to-play animation unstarted, which rests on the stop icon.
     */
    public void showStopButton(){
        AnimatedVectorDrawableCompat avd=AnimatedVectorDrawableCompat.create(getContext(),R.drawable.smart_pb_avd_anim_stop_to_play_circlar);
        imgPlay.setImageDrawable(avd);
        hideProgress();
        mCurrentImage=IMAGE_STOP;
    }

    /**
     * The download drawable is created once and reused. Recording it in mLastImage lets a later
     * cancel come back here.
     */
    public void showDownloadButton(){
        if(vdDownload==null)
           vdDownload=VectorDrawableCompat.create(getResources(),R.drawable.smart_pb_ic_download_circle,getContext().getTheme());
        imgPlay.setImageDrawable(vdDownload);
        hideProgress();
        mCurrentImage=IMAGE_DOWNLOAD;
        mLastImage=IMAGE_DOWNLOAD;
    }

    public void showUploadButton(){
        if(vdUpload==null){
            vdUpload=VectorDrawableCompat.create(getResources(),R.drawable.smart_pb_ic_upload,getContext().getTheme());
        }
        imgPlay.setImageDrawable(vdUpload);
        hideProgress();
        mCurrentImage=IMAGE_UPLOAD;
        mLastImage=IMAGE_UPLOAD;
    }

    /**
     * Only the progress state makes the ring visible. Every other show method hides it.
     */
    public void showProgressButton(){
        if(vdCancelCircle==null)
            vdCancelCircle=VectorDrawableCompat.create(getResources(),R.drawable.smart_pb_ic_cancel_circle,getContext().getTheme());
        imgPlay.setImageDrawable(vdCancelCircle);
        showProgress();
        mCurrentImage=IMAGE_PROGRESS;
    }

    /**
     * Creates the loading drawable only if stopLoadingAnim or nothing before it has cleared it.
     * The ring stays hidden while loading.
     */
    public void showLoading(){
        if(avdProgressWithCancel==null)
            avdProgressWithCancel= AnimatedVectorDrawableCompat.create(getContext(),R.drawable.smart_pb_avd_anim_cancel_with_progress);
        imgPlay.setImageDrawable(avdProgressWithCancel);
        hideProgress();
        mCurrentImage=IMAGE_LOADING;
    }


    /**
     * showLoading runs first when needed, so avdProgressWithCancel is not null by the time start
     * is called.
     */
    public void startLoadingAnim(){
        if(mCurrentImage!=IMAGE_LOADING)
            showLoading();
        isLoadingAnimStop=true;

        avdProgressWithCancel.start();
    }

    /**
     * Acts only on a running animation. A drawable that was created but never started is kept for
     * reuse.
     */
    private void stopLoadingAnim(){
        if(avdProgressWithCancel!=null&&avdProgressWithCancel.isRunning()){
            isLoadingAnimStop=false;
            avdProgressWithCancel.stop();
            avdProgressWithCancel=null;
        }

    }


    /**
     * Animates by default.
     */
    public void setProgress(int progress){
        setProgress(progress,true);
    }

    /**
     * If the last run ended at max, the ring is reset to 0 first so the new value grows from
     * empty. For example, with max 100 and progress 100, setProgress(30) resets to 0 and then
     * animates from 0 to 30.
     */
    public void setProgress(int progress,boolean animate){
        if(mCurrentImage!=IMAGE_PROGRESS)
            showProgressButton();
        if(mProgressBar.getMax()==mProgressBar.getProgress())
            mProgressBar.setProgress(0);
        if(animate){
            // ObjectAnimator drives the ring through its setProgress and getProgress by the
            // property name "progress", starting from the current value over 200 ms. Completion is
            // checked only when the animation ends, once the final value has been applied.
            ObjectAnimator progressAnimator=ObjectAnimator.ofInt(mProgressBar,"progress",progress);
            progressAnimator.setDuration(200);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(mOnButtonListener!=null) {
                        if(mProgressBar.getProgress()==mProgressBar.getMax())
                            mOnButtonListener.onProgressCompleted();
                    }
                }
            });

            progressAnimator.start();
        }else{
            // Without animation the completion check runs at once, after the value is set.
            mProgressBar.setProgress(progress);
            if(mOnButtonListener!=null) {
                if(mProgressBar.getProgress()==mProgressBar.getMax())
                    mOnButtonListener.onProgressCompleted();
            }
        }

    }


    /**
     * The inner image owns the click listener, so long-click listeners are attached to it instead
     * of to this container.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        imgPlay.setOnLongClickListener(l);
    }

    /**
     * May be null. Every callback site checks for null before calling.
     */
    public void setOnButtonListener(OnButtonListener listener){
        mOnButtonListener=listener;
    }



    /**
     * onPlayClicked and onStopButtonClicked return whether the button should switch to the other
     * icon. The other methods only report events.
     */
    public interface OnButtonListener {
        void onDownloadButtonClicked();
        boolean onPlayClicked();
        boolean onStopButtonClicked();
        void onProgressCompleted();
        void onProgressCancelClicked();
        void onLoadingCancelClicked();
        void onUploadButtonClicked();
    }

    /**
     * Default for callers who need only a few events: every method does nothing, and the play and
     * stop methods return true so the button always toggles.
     */
    public static abstract class OnButtonSimpleListener implements OnButtonListener{
        public void onDownloadButtonClicked(){}
        public boolean onPlayClicked(){return true; }
        public boolean onStopButtonClicked(){return true;}
        public void onProgressCompleted(){}
        public void onProgressCancelClicked(){}
        public void onLoadingCancelClicked(){}
        public void onUploadButtonClicked(){}
    }


}
