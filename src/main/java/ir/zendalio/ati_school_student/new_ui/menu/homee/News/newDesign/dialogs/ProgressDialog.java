/*
 * A non-cancelable progress dialog that shows a title, content text and bouncing dots until the
 * caller reports a result. setProgressDone or setProgressFailed then replaces the dots with an
 * animated done or failed icon and can replace the content text. In auto-dismiss mode a runnable
 * closes the dialog after 1200 ms; if the dialog is not resumed then, it sets mDismissPending and
 * onResume finishes the dismissal. In closable mode a close button fades in instead. The result
 * methods touch views found in onViewCreated, so they must be called after the dialog's view
 * exists. The close-button listener is kept in the arguments bundle through a Binder holder.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.activities.ExceptionActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.ViewLoadingDotsBounce;

public class ProgressDialog extends DialogFragment {
    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private ViewLoadingDotsBounce mViewLoadingDotsBounce;
    private TextView txtTitle, txtContent;
    private ImageView imgDone, imgFailed;
    private RelativeLayout imgDoneContainer, imgFailedContainer;
    private Button btnClose, btnShowException;
    /**
     * Set by a delayed auto-dismiss that could not dismiss at that moment, and cleared and acted
     * on in onResume.
     */
    private boolean mDismissPending;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window title; the style sets the dialog width.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog90PercentWidth);
    }

    /**
     * Title and content go into the arguments for initView. setCancelable(false) blocks back-press
     * and outside taps, so only the buttons or an auto-dismiss close it.
     */
    public static ProgressDialog getInstance(String title, String content) {
        ProgressDialog progressDialog = new ProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        progressDialog.setArguments(bundle);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * Skips show() when a fragment with this tag is already registered. For example, a second call
     * with the same tag adds no second dialog.
     */
    public void showProgressDialog(FragmentManager fragmentManager, String dialogTag) {
        if (null == fragmentManager.findFragmentByTag(dialogTag)) {
            this.show(fragmentManager, dialogTag);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initView();
    }

    /**
     * Short overloads pass a null drawable and zero colors, so the default animated done icon and
     * the layout tints are used.
     */
    public void setProgressDone(String text, OnProgressCompleteListener listener) {
        setProgressDone(text, null, 0, 0, listener, false);
    }

    public void setProgressDone(String text, OnProgressCompleteListener listener, boolean isClosableDialog) {
        setProgressDone(text, null, 0, 0, listener, isClosableDialog);
    }

    public void setProgressDone(String text, Drawable drawable, int colorBackground, int colorDrawable,
                                OnProgressCompleteListener listener, boolean isClosableDialog) {
        // A detached or contextless fragment ignores the call. The view fields must already be set
        // by onViewCreated.
        if (getContext() == null || isDetached())
            return;

        if (null == drawable) {
            AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(),
                    R.drawable.avd_done);
            imgDone.setImageDrawable(avd);
        } else {
            imgDone.setImageDrawable(drawable);
        }

        // Zero means keep the current tint, so fully transparent (0) cannot be set as a tint here.
        if (colorBackground != 0)
            DrawableCompat.setTint(imgDone.getBackground(), colorBackground);
        if (colorDrawable != 0)
            DrawableCompat.setTint(imgDone.getDrawable(), colorDrawable);


        mViewLoadingDotsBounce.setVisibility(View.GONE);
        imgDoneContainer.setVisibility(View.VISIBLE);

        // The default icon is a compat drawable, while a caller's drawable may be a framework
        // AnimatedVectorDrawable; whichever type it is gets started, and static drawables are left
        // alone.
        Drawable doneDrawable = imgDone.getDrawable();
        if (doneDrawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) doneDrawable).start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                doneDrawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) doneDrawable).start();
        }
        // Null or empty text keeps the content passed to getInstance.
        if (!TextUtils.isEmpty(text))
            txtContent.setText(text);

        if (!isClosableDialog) {
            // Dismiss automatically shortly after the result icon is shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onProgressDone();
                    // Dismissal happens only while the dialog is showing and resumed. If the host
                    // pauses within the 1200 ms, the listener still fires and the dismiss is
                    // deferred until onResume. An IllegalStateException from dismissing after
                    // state is saved is caught.
                    if (getDialog() != null && getDialog().isShowing()
                            && isResumed()) {
                        try {
                            dismiss();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mDismissPending = true;
                    }
                }
            }, 1200);
        } else {
            // Closable mode: no timer. The listener fires at once and the close button fades in.
            showCloseButton();
            if (listener != null)
                listener.onProgressDone();
        }
    }

    private void findViews(View view) {
        txtContent = view.findViewById(R.id.progress_dialog_content);
        txtTitle = view.findViewById(R.id.progress_dialog_title);
        mViewLoadingDotsBounce = view.findViewById(R.id.progress_dialog_dot);
        imgDone = view.findViewById(R.id.progress_dialog_img_done);
        imgFailed = view.findViewById(R.id.progress_dialog_img_failed);
        imgDoneContainer = view.findViewById(R.id.progress_dialog_done_container);
        imgFailedContainer = view.findViewById(R.id.progress_dialog_failed_container);
        btnClose = view.findViewById(R.id.progress_dialog_btnClose);
        btnShowException = view.findViewById(R.id.progress_dialog_btnShowException);
    }

    private void initView() {
        // Assumes arguments from getInstance; other instances would throw here.
        txtTitle.setText(getArguments().getString(TITLE));
        txtContent.setText(getArguments().getString(CONTENT));
        // The stored close listener runs before the dialog dismisses itself.
        btnClose.setOnClickListener(v -> {
            View.OnClickListener listener = getOnCloseButtonClickListener();
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        // Starts fully transparent so showCloseButton can fade it in from zero.
        btnClose.setAlpha(0);
        btnClose.setVisibility(View.GONE);


        // ExceptionActivity is opened before dismissing. It is meant to show the log that
        // showExceptionButton writes.
        btnShowException.setOnClickListener(v -> {
            openExceptionActivity();
            dismiss();
        });
    }

    private void openExceptionActivity() {
        Intent intent = new Intent(getContext(), ExceptionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes an auto-dismiss that fired while the dialog was paused; the flag is cleared
        // first so it runs once.
        if (mDismissPending) {
            mDismissPending = false;
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the layout's own shape visible.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Failure with the no-Wi-Fi icon and default tints; no completion listener is passed.
     */
    public void setProgressFailedNoNetwork(String message, boolean isClosableDialog) {
        if (isDetached() || getContext() == null)
            return;

        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(),
                R.drawable.avd_no_wifi);


        setProgressFailed(message, avd, 0, 0, null, isClosableDialog);
    }

    public void setProgressFailed(String message, OnProgressCompleteListener listener, boolean isClosableDialog) {
        setProgressFailed(message, null, 0, 0, listener, isClosableDialog);
    }

    /**
     * Mirrors setProgressDone but uses the failed image and container. The default icon is the
     * animated failed drawable.
     */
    public void setProgressFailed(String text, Drawable drawable, int colorBackground, int colorDrawable,
                                  OnProgressCompleteListener listener, boolean isClosableDialog) {
        if (isDetached() || getContext() == null)
            return;

        if (null == drawable) {
            AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(getContext(),
                    R.drawable.avd_failed);
            imgFailed.setImageDrawable(avd);
        } else {
            imgFailed.setImageDrawable(drawable);
        }

        if (colorBackground != 0)
            DrawableCompat.setTint(imgFailed.getBackground(), colorBackground);
        if (colorDrawable != 0)
            DrawableCompat.setTint(imgFailed.getDrawable(), colorDrawable);


        mViewLoadingDotsBounce.setVisibility(View.GONE);
        imgFailedContainer.setVisibility(View.VISIBLE);


        if (!TextUtils.isEmpty(text))
            txtContent.setText(text);


        Drawable failedDrawable = imgFailed.getDrawable();
        if (failedDrawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) failedDrawable).start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                failedDrawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) failedDrawable).start();
        }

        if (!isClosableDialog) {
            // Dismiss automatically shortly after the result icon is shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener fires before the dismissal check, so it runs even when the
                    // dismissal is deferred.
                    if (listener != null)
                        listener.onProgressDone();
                    if (getDialog() != null && getDialog().isShowing()
                            && isResumed()) {
                        try {
                            dismiss();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mDismissPending = true;
                    }
                }
            }, 1200);
        } else {
            showCloseButton();
            if (listener != null)
                listener.onProgressDone();
        }
    }

    /**
     * Fades from 0 to full opacity over 800 ms with an accelerating curve.
     */
    private void showCloseButton() {
        btnClose.setAlpha(0);
        btnClose.setVisibility(View.VISIBLE);

        ViewPropertyAnimator animator = btnClose.animate();
        animator.alpha(1)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(800)
                .start();
    }

    /**
     * The log is written to a file before the button appears, so the exception screen has
     * something to show.
     */
    public void showExceptionButton(String errorLog) {
        FileUtil.writeLogToFile(getContext(), errorLog);

        btnShowException.setAlpha(0);
        btnShowException.setVisibility(View.VISIBLE);

        ViewPropertyAnimator animator = btnShowException.animate();
        animator.alpha(1)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(800)
                .start();
    }

    /**
     * Called once per reported result: after the 1200 ms delay in auto-dismiss mode, or at once in
     * closable mode.
     */
    public interface OnProgressCompleteListener {
        void onProgressDone();
    }

    // Lets the close listener be stored in the arguments bundle
    private static class ListenerHolder extends Binder {
        /**
         * Kept as a plain in-process reference; the Binder wrapper only lets Bundle.putBinder
         * accept it.
         */
        private View.OnClickListener mOnClickListener;

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }
    }

    /**
     * Stores a new holder under "listener_holder", replacing any earlier one. Does nothing when
     * the fragment has no arguments, so it should follow getInstance.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            ListenerHolder holder = new ListenerHolder();
            holder.setOnClickListener(onClickListener);
            arguments.putBinder("listener_holder", holder);
        }
    }

    /**
     * Returns null when there are no arguments or no holder under the key.
     */
    private View.OnClickListener getOnCloseButtonClickListener() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }

        // Only a holder that setOnCloseButtonClickListener stored in this process is used.
        ListenerHolder holder = arguments.getBinder("listener_holder") instanceof ListenerHolder ? (ListenerHolder) arguments.getBinder("listener_holder") : null;
        return holder != null ? holder.getOnClickListener() : null;
    }

    /**
     * Measures btnClose with unconstrained width and at most 600 px of height, then returns the
     * measured height.
     */
    private int getBtnHeight() {
        int viewHeight = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST);
        int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        btnClose.measure(viewWidth, viewHeight);
        int height = btnClose.getMeasuredHeight();//now retrieve view height
        return height;
    }
}
