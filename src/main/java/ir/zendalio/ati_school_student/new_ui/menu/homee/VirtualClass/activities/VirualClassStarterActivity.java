/*
 * Finds the student's online virtual class, fetches its entry URL, and hands the URL either to the
 * in-app VirtualClassActivity or to a chosen external browser through Custom Tabs. onCreate reads
 * a weekly program id or lesson from the intent and calls fetchVirtualClassListAndUpdateUi. Its
 * result goes to manageOpenOnlineClassesDialog, which picks a class directly or through a lesson
 * picker answered in onSelect, and getUrlAndOpenVirtualClass then requests the URL. Both requests
 * report through OnVolleyResponseCallback, and failures are sorted by ErrorHelper code into a
 * dialog, an error animation or a retry. While waiting, a rotating message, a Lottie animation, an
 * elapsed-time label and a try-again countdown run on two Handlers. mSelectedClassModel and the
 * cancel flags are the shared state that callbacks check before touching the screen.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.DialogSelectCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.customViews.TypeWriter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.adapters.LogAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.dialogs.SelectLessonBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models.LogModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models.OnlineVirtualClassModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.services.VirtualClassTrafficManagerWorkService;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs.CustomActionViewBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.dialogs.CustomMessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements onSelect for lesson choices and onSelectOtherBrowser, the callback type nested in
 * CustomActionViewBottomSheet, for browser choices.
 */
public class VirualClassStarterActivity extends AppCompatActivity
        implements DialogSelectCallback<WeeklyProgramContentModel.Lesson>, CustomActionViewBottomSheet.BrowserSelectCallback {
    private TypeWriter txtMessage;
    private MaterialTextView txtSelectedLessonName;
    private LottieAnimationView mAnimationView;
    private TextSwitcher mCounterTextSwitcher;
    private TextView txtSpending;
    private CountDownTimer mCountDownTimer;
    /**
     * Starts empty and holds the last URL returned by getVirtualClassUrl, so onSelectOtherBrowser
     * can relaunch with it after the browser picker.
     */
    private String mVirtualClassUrl;
    private Button btnCancel;
    private boolean mCancelCountDown;
    private ConstraintLayout btnTryAgain;
    /**
     * Length in seconds of the try-again countdown; it starts at 30 in onCreate and grows by 10
     * after each expiry until it reaches 180.
     */
    private int mTryAgainSecond;
    /**
     * Non-empty when the caller asked for one specific class; it decides whether a class is opened
     * directly, searched for, or picked from a list. onSelect overwrites it with the picked
     * class's id.
     */
    private String mWeeklyProgramId;
    private WeeklyProgramContentModel.Lesson mLesson;
    private List<OnlineVirtualClassModel> mOnlineVirtualClassModels;
    /**
     * Class whose URL is being fetched; URL callbacks compare their own id with it and drop
     * replies that belong to an earlier choice.
     */
    private OnlineVirtualClassModel mSelectedClassModel;
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String KEY_WEEKLY_PROGRAM_ID = "wp_id";
    public static final String KEY_LESSON_MODEL = "lesson_model";
    public static final String KEY_LESSON_NAME = "lesson_name";
    // use for try message with animation replacing
    private Runnable messageChangerRunnable;
    /**
     * String resources shown in turn while waiting for the URL.
     */
    private int[] tryingMessageResList;
    private static final int REQ_CODE_VIRTUAL_CLASS = 234;
    private int noInternetRes;
    private int doneRes;
    private int dotAnimRes;
    private int unknownRes, clockRes, warningRes, tryingRes;
    /**
     * Last Lottie resource applied, so changeAnimationViewPic can skip reloading the same one.
     */
    private int mCurrentAnimRes;
    /**
     * Created on the main thread in onCreate, so it runs the delayed retries and the per-second
     * spending-time ticks there.
     */
    private Handler mHandler;
    private Runnable spendingTimeChangerRunnable;
    /**
     * message.what codes that MyHandler dispatches to the message chain and the spending label.
     */
    private static final int ACTION_CHANGE_MESSAGE_WITH_ANIM = 55;
    private static final int ACTION_CHANGE_SPENDING_TIMER = 66;
    private Runnable spendingTimerTask;
    private MyHandler mMyHandler;
    private boolean isChangeMessageCanceled = false;
    private long messageChangeDelay = 1000 * 30L; // every 30s change message
    /**
     * Next slot of tryingMessageResList; it wraps to 0 after the last one.
     */
    private int messageIndex = 0;
    private boolean isChangingMessageStarted = false;
    /**
     * Seconds shown by the spending-time label; MyHandler increments it before formatting each
     * tick.
     */
    private int spendingSecond = 0;
    private boolean isSpendingTimeCanceled = false;
    private MediaPlayer mediaPlayer;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mLogRecyclerView;
    private LogAdapter mLogAdapter;
    private ImageButton btnOpenLogPanel;
    private boolean spendingTimerStarted;
    /**
     * Id from the last successful URL reply, passed on to VirtualClassActivity.
     */
    private String mVirtualClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows vector drawables referenced inside other drawable resources on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_virtual_class_starter_main_layout);
        mHandler = new Handler();
        mVirtualClassUrl = "";
        // The first try-again countdown is 30 s; startCountDownTimer's onFinish lengthens later
        // ones.
        mTryAgainSecond = 30;
        tryingMessageResList = new int[]{
                R.string.trying_to_enter_virtual_class,
                R.string.trying_to_enter_virtual_class2,
                R.string.trying_to_enter_virtual_class3,
                R.string.trying_to_enter_virtual_class4,
        };
        // findview
        findViews();
        // initialize views
        initViews();
        // initialize message changer and spending timer runnables
        initRunnable();

        // The runnables built above read mMyHandler only when they run, so it must exist before
        // the first startChangingMessage or spending tick, which it does from here on.
        mMyHandler = new MyHandler(VirualClassStarterActivity.this);

        // get extra
        mWeeklyProgramId = getIntent().getStringExtra(KEY_WEEKLY_PROGRAM_ID);

        // A lesson passed in the intent takes priority. When only a weekly program id came in, a
        // placeholder Lesson is built from it and the optional lesson name (empty if absent), so
        // messages can still name the lesson.
        mLesson = (WeeklyProgramContentModel.Lesson) getIntent().getSerializableExtra(KEY_LESSON_MODEL);
        if (!TextUtils.isEmpty(mWeeklyProgramId)) {
            if (mLesson == null) {
                mLesson = new WeeklyProgramContentModel.Lesson();
                mLesson.setWeeklyProgramId(mWeeklyProgramId);

                String lessonName = getIntent().getStringExtra(KEY_LESSON_NAME);
                if (lessonName != null)
                    mLesson.setLessonName(lessonName);
                else
                    mLesson.setLessonName("");
            }
        }

        // Lottie raw resources for each screen state; changeAnimationViewPic switches among them.
        dotAnimRes = R.raw.loading_dot_bounce;
        clockRes = R.raw.loading_clock;
        noInternetRes = R.raw.no_internet_connection;
        tryingRes = R.raw.trying_2;
        unknownRes = R.raw.unknown;
        doneRes = R.raw.done;
        warningRes = R.raw.warning_animation;

        // White dividers between rows of the log drawer, which handleLog fills.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(Color.WHITE));
        mLogRecyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mLogRecyclerView.setLayoutManager(linearLayoutManager);

        mLogAdapter = new LogAdapter();
        mLogRecyclerView.setAdapter(mLogAdapter);

        // First fetch; every later one comes from the try-again button, the countdown expiry or an
        // error retry.
        fetchVirtualClassListAndUpdateUi();
    }


    private void initRunnable() {
        // The message runnable holds the TypeWriter through a weak reference rather than a strong
        // capture.
        WeakReference<TypeWriter> messageWeekReference = new WeakReference<>(txtMessage);
        messageChangerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run shows the current message and advances the index; with four messages it
                // goes 0, 1, 2, 3 and back to 0. While not cancelled it queues the next run
                // through MyHandler after messageChangeDelay (30 s), so the chain keeps going
                // until stopChangingMessage.
                if (!isChangeMessageCanceled) {
                    messageWeekReference.get().animateText(getString(tryingMessageResList[messageIndex++]));

                    if (messageIndex > tryingMessageResList.length - 1)
                        messageIndex = 0;

                    if (!isChangeMessageCanceled)
                        mMyHandler.sendEmptyMessageDelayed(ACTION_CHANGE_MESSAGE_WITH_ANIM, messageChangeDelay);
                    else
                        messageWeekReference.get().stopAnimateText();
                } else {
                    messageWeekReference.get().stopAnimateText();
                }
            }
        };

        // Only sends a tick message; MyHandler does the increment and formatting, and
        // scheduleSpendingTimer repeats this once per second.
        spendingTimerTask = new Runnable() {
            @Override
            public void run() {
                if (!isSpendingTimeCanceled)
                    mMyHandler.sendEmptyMessage(ACTION_CHANGE_SPENDING_TIMER);
            }
        };
    }

    /**
     * Switches only when the resource differs, so repeated calls for the same state keep the
     * running animation instead of restarting it; speed and repeat are then not reapplied. A
     * repeat of -1 loops forever and 0 plays once, which getUrlAndOpenVirtualClass relies on to
     * get a single end event.
     */
    private void changeAnimationViewPic(int animationRes, int repeat, float speed) {
        if (mCurrentAnimRes != animationRes) {
            mCurrentAnimRes = animationRes;
            mAnimationView.setAnimation(animationRes);
            mAnimationView.setSpeed(speed);
            mAnimationView.setRepeatCount(repeat);
            mAnimationView.playAnimation();
        }
    }

    private void startChangingMessage() {
        // The started flag keeps a second call from starting a parallel chain; the first message
        // is sent at once and the later ones every 30 s.
        if (!isChangingMessageStarted) {
            isChangeMessageCanceled = false;
            isChangingMessageStarted = true;
            mMyHandler.sendEmptyMessage(ACTION_CHANGE_MESSAGE_WITH_ANIM);
        }
    }

    /**
     * Resets the index so the next start begins again from the first message. A delayed message
     * still pending is removed from the queue, so a later start runs only one chain.
     */
    private void stopChangingMessage() {
        mMyHandler.removeMessages(ACTION_CHANGE_MESSAGE_WITH_ANIM);
        isChangeMessageCanceled = true;
        isChangingMessageStarted = false;
        txtMessage.stopAnimateText();
        messageIndex = 0;
    }

    private void initViews() {
        btnCancel.setOnClickListener(view -> { // when cancel
            mAnimationView.cancelAnimation(); // cancel animation to remove listener
            mCancelCountDown = true;
            finish();
        });
        // The log drawer opens on demand to show the lines added by handleLog.
        btnOpenLogPanel.setOnClickListener(v -> mDrawerLayout.open());
    }

    private void findViews() {
        txtMessage = findViewById(R.id.activity_virtual_class_starter_txtMessage);
        txtSelectedLessonName = findViewById(R.id.activity_virtual_class_starter_txtSelectedLessonName);
        mAnimationView = findViewById(R.id.activity_virtual_class_starter_imgAnimationView);
        btnCancel = findViewById(R.id.activity_virtual_class_starter_btnCancel);
        btnTryAgain = findViewById(R.id.activity_virtual_class_starter_btnTryAgain);
        mCounterTextSwitcher = findViewById(R.id.activity_virtual_class_starter_textSwitcher);
        txtSpending = findViewById(R.id.activity_virtual_class_starter_txtSpendingTime);
        mLogRecyclerView = findViewById(R.id.activity_virtual_class_main_logRecyclerView);
        mDrawerLayout = findViewById(R.id.activity_virtual_class_main_logDrawerLayout);
        btnOpenLogPanel = findViewById(R.id.activity_virtual_class_starter_btnOpenLogPanel);
    }


    /**
     * Resets the screen to the loading state, hides try-again (which also cancels the countdown)
     * and asks for the online classes. Each reply is ignored once the activity is destroyed.
     */
    private void fetchVirtualClassListAndUpdateUi() {
        changeAnimationViewPic(dotAnimRes, -1, 1);
        hideTryAgainButton();
        txtMessage.setText(R.string.getting_online_classes_message);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        handleLog(getString(R.string.try_getting_virtual_class_list));
        fetchOnlineVirtualClasses(new OnVolleyResponseCallback<List<OnlineVirtualClassModel>>() {
            @Override
            public void onSuccess(List<OnlineVirtualClassModel> response) {
                // Both the lifecycle state and isDestroyed are checked before touching views,
                // since the reply can arrive after the screen has closed.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                if (isDestroyed()) return;

                mOnlineVirtualClassModels = response;
                // For a null or empty list the message names the lesson when one was requested,
                // and the try-again countdown starts with a slow clock animation.
                if (mOnlineVirtualClassModels == null || mOnlineVirtualClassModels.size() == 0) {
                    if (!TextUtils.isEmpty(mWeeklyProgramId)) {
                        if (mLesson != null) {
                            txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_this_lesson, mLesson.getLessonName()));
                        } else {
                            String lessonName = getIntent().getStringExtra(KEY_LESSON_NAME);
                            if (lessonName != null) {
                                txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_this_lesson, lessonName));
                            } else {
                                txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_selected_lesson));
                            }
                        }

                    } else {
                        txtMessage.setText(R.string.you_dont_have_active_virtual_class);
                    }

                    showTryAgainButton();
                    changeAnimationViewPic(clockRes, -1, 0.5f);
                } else {
                    manageOpenOnlineClassesDialog(response);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                if (isDestroyed()) return;
                handleLog(errorHelper.getMessage());
                // Called for every error code before the switch, so even the retry cases start a
                // countdown; the retry's own fetch then hides the button and cancels it.
                showTryAgainButton();
                // if has error try again
                switch (errorHelper.getCode()) {
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE: // server message
                        showServerMessageDialog(errorHelper.getMessage(), false);
                        changeAnimationViewPic(warningRes, -1, 1);
                        break;
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK: // no network
                        changeAnimationViewPic(noInternetRes, -1, 1);
                        cancelSpendingTimer();
                        stopChangingMessage();
                        txtMessage.setText(R.string.no_network_failed_message);
                        break;
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN: // unknown error
                        changeAnimationViewPic(unknownRes, -1, 1);
                        cancelSpendingTimer();
                        stopChangingMessage();
                        txtMessage.setText(R.string.unknown_error_message);
                        MySnackbar.showExceptionMessage(mAnimationView, errorHelper.getExceptionMessage());
                        break;
                    case ErrorHelper.ErrorCode.TRY_AGAIN: // retry after a delay
                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            // Retries after 5 s. The lifecycle is checked again when the delayed
                            // runnable fires, because the activity can close during the wait.
                            mHandler.postDelayed(() -> {
                                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED)
                                    fetchVirtualClassListAndUpdateUi();
                            }, 1000 * 5);
                        }
                        break;
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT: // retry immediately
                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            // A timeout starts a new fetch at once, with no delay.
                            fetchVirtualClassListAndUpdateUi();
                        }
                        break;
                }

            }
        });
    }

    /**
     * Appends a log line. canScrollVertically(1) is false when the list is already at its bottom,
     * and then it follows the new line; a reader who has scrolled up is not moved.
     */
    private void handleLog(String message) {
        mLogAdapter.addLog(new LogModel(message));

        if (!mLogRecyclerView.canScrollVertically(1))
            mLogRecyclerView.smoothScrollToPosition(mLogAdapter.getItemCount());
    }

    /**
     * Shows the server text inside a dialog whose OK button finishes the activity, and also puts
     * the raw text in the message line. The tag lookup keeps a second error from stacking another
     * copy while one is showing.
     */
    private void showServerMessageDialog(String serverMessage, boolean finish) {
        String message = getString(R.string.virtual_class_dialog_exception_message, serverMessage);
        CustomMessageDialog instance = CustomMessageDialog.getInstance(
                new CustomMessageDialog.OnOkButtonClickListener() {
                    @Override
                    public void onClicked() {
                        finish();
                    }
                },
                message,
                R.drawable.ic_warning2
        );
        if (getSupportFragmentManager().findFragmentByTag("server_message_dialog") == null)
            instance.show(getSupportFragmentManager(), "server_message_dialog");

        txtMessage.setText(serverMessage);
    }

    /**
     * Formats seconds as two-digit minutes and seconds in the digits of the fa locale; for example
     * 125 gives 02:05.
     */
    private String getTimeFormat(int second) {
        return String.format(new Locale("fa"), "%02d:%02d", second / 60, second % 60);
    }

    /**
     * Stops the countdown, the Lottie animation, the message chain and the spending ticks.
     */
    private void cancelAllAnimation() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        mAnimationView.cancelAnimation();
        stopChangingMessage();
        cancelSpendingTimer();
    }

    @Override
    protected void onDestroy() {
        // Cancels the running timers and animations while the views still exist.
        cancelAllAnimation();
        super.onDestroy();
    }


    /**
     * Fades and scales the button in only when it is hidden, attaching a click listener that
     * restarts the fetch. The countdown is restarted on every call, so its expiry fetches again
     * without a tap.
     */
    private void showTryAgainButton() {

        if (btnTryAgain.getVisibility() != View.VISIBLE) {
            btnTryAgain.setAlpha(0f);
            btnTryAgain.setScaleX(0);
            btnTryAgain.setScaleY(0);
            btnTryAgain.setVisibility(View.VISIBLE);
            btnTryAgain.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            showCancelButton();

            btnTryAgain.setOnClickListener(v -> {
                // The startCountDownTimer call at the end of this method has already set
                // mCountDownTimer before the button can be tapped; cancelling it here prevents a
                // second fetch when it would expire.
                mCountDownTimer.cancel();
                mCounterTextSwitcher.setText("0");
                changeAnimationViewPic(dotAnimRes, -1, 1);
                fetchVirtualClassListAndUpdateUi();
            });
        }

        startCountDownTimer(mTryAgainSecond);
    }

    private void showCancelButton() {
        // Returns early when already visible, so the pop-in animation does not replay.
        if (btnCancel.getVisibility() == View.VISIBLE) return;
        btnCancel.setAlpha(0f);
        btnCancel.setScaleX(0);
        btnCancel.setScaleY(0);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.animate()
                .alpha(1f)
                .setDuration(150)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    private void startCountDownTimer(int sec) {
        // Ticks once per second for sec seconds and shows the remaining whole seconds; toSeconds
        // truncates, so 29,600 ms shows 29.
        mCountDownTimer = new CountDownTimer(sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int second = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                mCounterTextSwitcher.setText(String.valueOf(second));
            }

            @Override
            public void onFinish() {
                // On expiry it fetches again and lengthens the next countdown by 10 s while below
                // 180: 30, 40, and so on up to 170, then 180, where it stays.
                fetchVirtualClassListAndUpdateUi();
                if (mTryAgainSecond < 60 * 3)
                    mTryAgainSecond = mTryAgainSecond + 10;
            }

        };
        mCountDownTimer.start();

    }

    /**
     * Chooses which class to open. With a requested weekly program id, only the class with that id
     * is opened, otherwise the no-class message and try-again are shown; without one, a single
     * class opens at once and several open the lesson picker. For example, three classes with the
     * requested id on the second one open that second class.
     */
    private void manageOpenOnlineClassesDialog(List<OnlineVirtualClassModel> onlineVirtualClassModels) {

        txtMessage.setText("");

        if (onlineVirtualClassModels.size() == 1) {
            if (!TextUtils.isEmpty(mWeeklyProgramId)) {
                mSelectedClassModel = onlineVirtualClassModels.get(0);
                // setSelectedClass gets count 1 here, so the name label gets no picker icon or
                // click.
                if (mSelectedClassModel.getWeeklyProgramId().equals(mWeeklyProgramId)) {
                    setSelectedClass(mSelectedClassModel, 1);
                    getUrlAndOpenVirtualClass(mSelectedClassModel.getWeeklyProgramId());
                } else {
                    if (mLesson != null) {
                        txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_this_lesson, mLesson.getLessonName()));
                    } else {
                        txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_selected_lesson));
                    }
                    showTryAgainButton();
                    changeAnimationViewPic(clockRes, -1, 0.5f);
                }
            } else {
                mSelectedClassModel = onlineVirtualClassModels.get(0);
                setSelectedClass(mSelectedClassModel, 1);
                getUrlAndOpenVirtualClass(mSelectedClassModel.getWeeklyProgramId());
            }
        } else {
            if (!TextUtils.isEmpty(mWeeklyProgramId)) {
                // Returns on the first class whose id matches; reaching the end of the loop means
                // the requested class is not online.
                for (OnlineVirtualClassModel model : onlineVirtualClassModels) {
                    if (model.getWeeklyProgramId().equals(mWeeklyProgramId)) {
                        mSelectedClassModel = model;
                        setSelectedClass(mSelectedClassModel, 1);
                        getUrlAndOpenVirtualClass(mSelectedClassModel.getWeeklyProgramId());
                        return;
                    }
                }
                if (mLesson != null) {
                    txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_this_lesson, mLesson.getLessonName()));
                } else {
                    txtMessage.setText(getString(R.string.you_dont_have_active_virtual_class_for_selected_lesson));
                }
                showTryAgainButton();
                changeAnimationViewPic(clockRes, -1, 0.5f);
            } else {
                openSelectVirtualClassLessonBottomSheet();
            }
        }
    }

    /**
     * Puts the screen in the waiting state, then requests the entry URL for weeklyProgramId.
     * Retries after errors call this method again with the same id.
     */
    private void getUrlAndOpenVirtualClass(String weeklyProgramId) {
        changeAnimationViewPic(tryingRes, -1, 1);
        startChangingMessage();
        showSpendingTimer();
        showCancelButton();
        hideTryAgainButton();

        handleLog(getString(R.string.try_getting_virtual_class_url));
        getVirtualClassUrl(weeklyProgramId, new OnVolleyResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A reply for an id other than the current selection belongs to an earlier
                // request, for example after the user picked another lesson, and is dropped.
                if (!weeklyProgramId.equals(mSelectedClassModel.getWeeklyProgramId()))
                    return;
                if (isDestroyed()) return;
                stopChangingMessage();
                cancelSpendingTimer();
                mVirtualClassUrl = response;
                // The URL also goes to the clipboard before the launch.
                copyTextToClipBoard(mVirtualClassUrl);
                // The saved browser choice is read once here and used when the done animation
                // ends.
                String virtualBrowser = MCS.getVirtualBrowser(getApplicationContext());

                // Plays once (repeat 0), so onAnimationEnd fires and triggers the launch.
                changeAnimationViewPic(doneRes, 0, 1);
                // The done sound releases its player when playback completes and clears the field.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.done_sound);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                });
                mediaPlayer.start();
                txtMessage.setText(R.string.entering_virtual_class);
                // The launch waits for the done animation to end. With the default choice the
                // in-app activity opens and this screen finishes. Otherwise the external browser
                // path runs, and it either finishes the screen itself or leaves it open behind the
                // browser picker.
                mAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (virtualBrowser.equals("default")) {
                            openVirtualClassActivityWithDefaultBrowser(weeklyProgramId, mVirtualClassId, response);
                            finish();
                        } else {
                            openVirtualClassActivityWithOtherBrowser(response);
                            cancelAllAnimation();
                        }

                    }
                });
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if (!weeklyProgramId.equals(mSelectedClassModel.getWeeklyProgramId()))
                    return;
                if (isDestroyed()) return;
                handleLog(errorHelper.getMessage());
                // Mirrors the list-fetch handling, but the delayed retry waits 10 s and a server
                // message shows the dialog whose OK closes the screen.
                switch (errorHelper.getCode()) {
                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK: // no network
                        changeAnimationViewPic(noInternetRes, -1, 1);
                        showTryAgainButton();
                        cancelSpendingTimer();
                        stopChangingMessage();
                        txtMessage.setText(R.string.no_network_failed_message);
                        break;
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN: // unknown error
                        changeAnimationViewPic(unknownRes, -1, 1);
                        showTryAgainButton();
                        cancelSpendingTimer();
                        stopChangingMessage();
                        txtMessage.setText(R.string.unknown_error_message);
                        MySnackbar.showExceptionMessage(mAnimationView, errorHelper.getExceptionMessage());
                        break;
                    case ErrorHelper.ErrorCode.TRY_AGAIN: // retry after a delay
                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            // Retries with the same id after 10 s, checking the lifecycle again
                            // when it fires.
                            mHandler.postDelayed(() -> {
                                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED)
                                    getUrlAndOpenVirtualClass(weeklyProgramId);
                            }, 1000 * 10);
                        }
                        break;
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT: // retry immediately
                        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED)
                            getUrlAndOpenVirtualClass(weeklyProgramId);
                        break;
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE: // server message
                        changeAnimationViewPic(warningRes, -1, 1);
                        stopChangingMessage();
                        showServerMessageDialog(errorHelper.getMessage(), true);
                        break;
                }
            }
        });
    }

    /**
     * Shrinks the button and hides it when that animation ends, and cancels any running countdown
     * so an expiry cannot trigger another fetch.
     */
    private void hideTryAgainButton() {
        mCancelCountDown = true;
        if (btnTryAgain.getVisibility() == View.VISIBLE) {
            btnTryAgain.animate()
                    .setDuration(150)
                    .scaleY(0)
                    .scaleX(0)
                    .withEndAction(() -> {
                        btnTryAgain.setVisibility(View.GONE);
                    })
                    .start();
        }
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    /**
     * Starts once per wait. After 10 s, and only if not cancelled by then, the elapsed-time label
     * fades in and its per-second ticks begin.
     */
    private void showSpendingTimer() {
        if (!isSpendingTimeCanceled && !spendingTimerStarted) {
            spendingTimerStarted = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This delayed post is on a separate Handler that cancelSpendingTimer does not
                    // clear, so the flag is checked when it fires.
                    if (isSpendingTimeCanceled) return;
                    txtSpending.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .withStartAction(() -> {
                                txtSpending.setAlpha(0);
                                txtSpending.setVisibility(View.VISIBLE);
                            })
                            .withEndAction(() -> {
                                scheduleSpendingTimer(spendingTimerTask);
                            })
                            .start();
                }
            }, 1000 * 10);
        }
    }

    /**
     * Removing spendingTimerTask covers a directly posted task, while the flag stops the reposting
     * wrappers from scheduleSpendingTimer, which are different Runnable objects.
     */
    private void cancelSpendingTimer() {
        mHandler.removeCallbacks(spendingTimerTask);
        isSpendingTimeCanceled = true;
        spendingTimerStarted = false;
        txtSpending.setVisibility(View.GONE);
    }

    /**
     * Posts a wrapper that runs r and reposts itself one second later, forming a 1 s loop that
     * ends once isSpendingTimeCanceled is set.
     */
    private void scheduleSpendingTimer(Runnable r) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSpendingTimeCanceled) {
                    r.run();
                    scheduleSpendingTimer(r);
                }
            }
        }, 1000);
    }

    /**
     * Turns each online class into a Lesson carrying name, teacher and weekly program id, and
     * shows them in the picker; the id is what onSelect matches on.
     */
    private void openSelectVirtualClassLessonBottomSheet() {
        List<WeeklyProgramContentModel.Lesson> lessonList = new ArrayList<>();
        for (OnlineVirtualClassModel model : mOnlineVirtualClassModels) {
            WeeklyProgramContentModel.Lesson lesson = new WeeklyProgramContentModel.Lesson();
            lesson.setLessonName(model.getLessonName());
            lesson.setTeacherName(model.getTeacherName());
            lesson.setWeeklyProgramId(model.getWeeklyProgramId());
            lessonList.add(lesson);
        }
        SelectLessonBottomSheet instance = SelectLessonBottomSheet.getInstance(lessonList);
        instance.showDialog(getSupportFragmentManager(), "select_lesson_dialog");
    }


    @Override
    public void onSelect(WeeklyProgramContentModel.Lesson selectedModel) {
        for (OnlineVirtualClassModel model : mOnlineVirtualClassModels) {
            if (selectedModel.getWeeklyProgramId().equals(model.getWeeklyProgramId())) {
                mSelectedClassModel = model;
                mWeeklyProgramId = model.getWeeklyProgramId();
                break;
            }
        }
        mLesson = selectedModel;
        // Passing the full list size lets setSelectedClass offer re-picking when there is more
        // than one class.
        setSelectedClass(mSelectedClassModel, mOnlineVirtualClassModels.size());
        getUrlAndOpenVirtualClass(mSelectedClassModel.getWeeklyProgramId());
    }

    /**
     * The click and icon are set only on the call that first makes the label visible; later calls
     * change only the text. With a count above 1, tapping the label reopens the picker and a white
     * change icon is shown.
     */
    private void setSelectedClass(OnlineVirtualClassModel model, int count) {
        if (txtSelectedLessonName.getVisibility() != View.VISIBLE) {
            txtSelectedLessonName.setVisibility(View.VISIBLE);
            if (count > 1) {
                txtSelectedLessonName.setOnClickListener(v -> openSelectVirtualClassLessonBottomSheet());
                VectorDrawableCompat svg = VectorDrawableCompat.create(getResources(), R.drawable.ic_change, null);
                DrawableCompat.setTint(svg, Color.WHITE);
                txtSelectedLessonName.setCompoundDrawablesWithIntrinsicBounds(svg, null, null, null);
            } else {
                txtSelectedLessonName.setOnClickListener(null);
                txtSelectedLessonName.setCompoundDrawables(null, null, null, null);
            }
        }
        txtSelectedLessonName.setText(model.getLessonName());
    }

    /**
     * Hands the weekly program id, the URL and the class id from the last URL reply to
     * VirtualClassActivity.
     */
    private void openVirtualClassActivityWithDefaultBrowser(String weeklyProgramId, String virtualClassId, String url) {
        Intent intent = new Intent(this, VirtualClassActivity.class);
        intent.putExtra("wp_id", weeklyProgramId);
        intent.putExtra("virtual_class_url", url);
        intent.putExtra("virtual_class_id", virtualClassId);
        startActivity(intent);
    }

    /**
     * Opens the URL as a Custom Tab aimed at the saved browser component. A missing class or
     * package name is turned into ActivityNotFoundException, so it shares the fallback used when
     * the browser is not installed: show the browser picker, or toast and finish when no browser
     * can handle it.
     */
    private void openVirtualClassActivityWithOtherBrowser(String url) {
        try {
            String className = MCS.getMyString(this, "selected_browser", "");
            String packageName = MCS.getMyString(this, "selected_package", "");
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(packageName))
                throw new ActivityNotFoundException();
            ComponentName componentName = new ComponentName(packageName, className);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            builder.setToolbarColor(ContextCompat.getColor(this, R.color.toolbar_newUI));
            builder.setShowTitle(false);
            builder.enableUrlBarHiding();

            CustomTabsIntent customTabsIntent = builder.build();
            Intent intent = customTabsIntent.intent;

            // The explicit component skips intent resolution, and FLAG_ACTIVITY_NEW_TASK starts
            // the browser in its own task.
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(componentName);

            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            if (!openSelectBrowserBottomSheet()) {
                Toast.makeText(this, getString(R.string.not_found_suported_browser), Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    private boolean openSelectBrowserBottomSheet() {

        // Lists activities that can open an http URL through a Custom Tabs intent; the URL serves
        // only the query. On API levels above 23 MATCH_ALL includes every matching app, not just
        // the default. Returns false when none exist, and true once the picker is shown or already
        // showing.
        PackageManager packageManager = getPackageManager();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent intent = builder.build();
        Intent activityIntent = intent.intent;
        activityIntent.setData(Uri.parse("http://google.com"));
        List<ResolveInfo> activities = Build.VERSION.SDK_INT > 23 ?
                packageManager.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL) :
                packageManager.queryIntentActivities(activityIntent, 0);
        if (activities.isEmpty()) {
            Toast.makeText(this, R.string.not_found_suported_browser, Toast.LENGTH_SHORT).show();
            return false;
        }
        CustomActionViewBottomSheet instance = CustomActionViewBottomSheet.getInstance((ArrayList<ResolveInfo>) activities);
        if (getSupportFragmentManager().findFragmentByTag("custom_action_view") == null) {
            // Shown non-cancelable, so a back press or an outside tap does not dismiss it.
            instance.setCancelable(false);
            instance.show(getSupportFragmentManager(), "custom_action_view");
        }
        return true;
    }

    @Override
    public void onSelectOtherBrowser(ResolveInfo selectedBrowser) {
        MCS.setStringSharedPref(this, "selected_browser", selectedBrowser.activityInfo.name);
        MCS.setStringSharedPref(this, "selected_package", selectedBrowser.activityInfo.packageName);
        MCS.setStringSharedPref(getApplicationContext(), "v_browser", "chrome");
        openVirtualClassActivityWithOtherBrowser(mVirtualClassUrl);
    }

    /**
     * Builds a myVolley request carrying the session and the check_online_class_student status,
     * with a 90 s timeout. An "ok" reply has its data.info_class array parsed into the list; any
     * other result goes through handleServerMessage. A parse or shape error and a Volley error
     * each become an ErrorHelper from ErrorHandlerUtil, built with a fixed label and the request
     * map.
     */
    private void fetchOnlineVirtualClasses(OnVolleyResponseCallback<List<OnlineVirtualClassModel>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        map.put("status", "check_online_class_student");
        String activeUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        myVolley volly = new myVolley(getApplicationContext(), activeUserId, map) {
            @Override
            public int getTimeOut() {
                return 90000;
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure r = new Gson().fromJson(response, Connection.response_structure.class);

                    String result = r.result;
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) r.data;

                    if (result.equals("ok")) {
                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        // The body is parsed a second time as a JsonObject, so info_class can be
                        // taken out as JSON text for the TypeToken list parse.
                        String infoClassJson = jsonObject.get("data").getAsJsonObject().get("info_class").toString();
                        List<OnlineVirtualClassModel> onlineVirtualClassModels = new Gson().fromJson(infoClassJson, new TypeToken<List<OnlineVirtualClassModel>>() {
                        }.getType());
                        callback.onSuccess(onlineVirtualClassModels);
                    } else {
                        callback.onError(handleServerMessage(data));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u06a9\u0644\u0627\u0633 \u0647\u0627 \u0645\u062c\u0627\u0632\u06cc", map, response, VirualClassStarterActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0633\u062a \u06a9\u0644\u0627\u0633 \u0647\u0627 \u0645\u062c\u0627\u0632\u06cc", map, VirualClassStarterActivity.class));
            }
        };
    }

    /**
     * Turns a non-"ok" server reply into an ErrorHelper. Exception codes 4000 to 4500 inclusive
     * become code 1, which shows the message dialog. Every other case becomes code 11, which is a
     * delayed retry: a code outside the range, a missing "exception_code" key (read as "0"), or a code
     * that cannot be parsed.
     */
    private ErrorHelper handleServerMessage(LinkedTreeMap<String, Object> data) {
        // A reply without a message key throws here, and the caller's catch turns that into an
        // exception-based ErrorHelper.
        String serverMessage = data.get("message").toString();
        String exceptionCodeString = data.containsKey("exception_code") ? data.get("exception_code").toString() : "0";
        try {
            // Parsed as a double because Gson reads JSON numbers inside a LinkedTreeMap as Double,
            // whose text looks like 4200.0; parseDouble accepts both that and 4200.
            double exceptionCode = Double.parseDouble(exceptionCodeString);
            if (exceptionCode >= 4000 && exceptionCode <= 4500)
                return new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, serverMessage);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return new ErrorHelper(ErrorHelper.ErrorCode.TRY_AGAIN, serverMessage);
    }

    /**
     * Same request shape as the list fetch plus wp_id. On "ok" it reads data.info_class.urlclass
     * as the URL and stores virtualclass__id in mVirtualClassId before calling onSuccess, so the
     * success path can pass that id on.
     */
    private void getVirtualClassUrl(String weeklyProgramId, OnVolleyResponseCallback<String> callback) {

        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        map.put("status", "enter_virtual_class_student");
        map.put("wp_id", weeklyProgramId);

        String activeUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        myVolley volly = new myVolley(getApplicationContext(), activeUserId, map) {
            @Override
            public int getTimeOut() {
                return 90000;
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    Connection.response_structure r = new Gson().fromJson(response, Connection.response_structure.class);

                    String result = r.result;
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) r.data;

                    if (result.equals("ok")) {
                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        JsonObject infoClass = jsonObject.get("data").getAsJsonObject().get("info_class").getAsJsonObject();
                        String urlClass = infoClass.get("urlclass").getAsString();
                        mVirtualClassId = infoClass.get("virtualclass__id").getAsString();
                        callback.onSuccess(urlClass);
                    } else {
                        callback.onError(handleServerMessage(data));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0646\u06a9 \u06a9\u0644\u0627\u0633 \u0645\u062c\u0627\u0632\u06cc", map, response, VirualClassStarterActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(getApplicationContext(), error, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0644\u06cc\u0646\u06a9 \u06a9\u0644\u0627\u0633 \u0645\u062c\u0627\u0632\u06cc", map, VirualClassStarterActivity.class));
            }
        };
    }

    private void copyTextToClipBoard(String url) {
        // Any clipboard failure is swallowed, so the launch goes on without the copy.
        try {
            String clipBoardTitle = "virtual class url";
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(clipBoardTitle, url);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {

        }
    }

    /**
     * Static nested Handler with a weak activity reference, so queued delayed messages do not keep
     * a finished activity in memory; once the reference is cleared, messages are dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<VirualClassStarterActivity> mVirtualClassStarterActivityWeakReference;

        public MyHandler(VirualClassStarterActivity activity) {
            mVirtualClassStarterActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VirualClassStarterActivity activity = mVirtualClassStarterActivityWeakReference.get();
            if (activity == null) return;

            switch (msg.what) {
                case ACTION_CHANGE_MESSAGE_WITH_ANIM:
                    activity.messageChangerRunnable.run();
                    break;
                case ACTION_CHANGE_SPENDING_TIMER:
                    // Increments spendingSecond first, then shows it as minutes and seconds.
                    activity.txtSpending.setText(activity.getTimeFormat(++activity.spendingSecond));
            }
        }
    }

    private void performStudentOut() {
        Log.v("TTT", "student oust from activity");
        Data inputData = new Data.Builder()
                .putString("command", "traffic")
                .putString("traffic_status", "0")
                .putString("virtual_class_id", mVirtualClassId)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(VirtualClassTrafficManagerWorkService.class)
                .setInputData(inputData)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

}
