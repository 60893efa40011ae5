/*
 * Drives the student home screen: a collapsing profile header whose photo, name and panel resize
 * and move as the app bar scrolls, a grid of tiles that open feature screens, and count badges
 * updated by local broadcasts. onViewCreated finds the views, measures sizes, wires listeners and
 * badges, then runs checkVersion, which may refresh the local database behind a progress dialog
 * before resuming. Only when the stored server version passes the check does it fetch online
 * virtual classes, whose presence starts a blinking tile background, and show a pending custom
 * message. The scroll listener keeps its own one-shot flags and writes the shared mState, which
 * animateHeight reads to yield while the user drags. The notification receiver is registered once
 * per view and removed in onDestroyView.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.GeneralVolley;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_DB;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.CircleNotification;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities.EventActivity_2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities.ChannelsListActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.WarningDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.HomeworkActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirualClassStarterActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models.OnlineVirtualClassModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.activities.ClassWeeklyProgramActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.activities.ExamProgramActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.activities.TurnoverActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.activities.AttendanceActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.activities.SurveyActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.dialogs.CustomMessageDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.activities.LibraryActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities.ScoresActivity2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.Servic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for all thirteen tiles and as the button listener of the exit
 * warning dialog.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, WarningDialog.OnButtonsClickListener {

    private static final String TAG = "TTT";
    private NestedScrollView mNestedScrollView;
    private AppBarLayout mAppBarLayout;
    private Toolbar mProfilePanelToolbar;
    private ConstraintLayout mPanelRoot;
    /**
     * Pixel sizes and layout positions for the header animation. The position fields are filled by
     * runnables posted in initViewsSize and stay 0 until the first layout pass has run them.
     */
    private int profileImageSize,profileRightPosition,profileTopPosition,smallProfilePhotoSize,mProfilePanelSize,userNameHelperBottomPosition,userNameHelperRightPosition,userNameRightPosition,userNameBottomPosition,schoolNameBottomPosition,profileSmallRightPosition,profileSmallTopPosition,smallPanelSize;
    /**
     * 56 dp in pixels. The first this many pixels of app bar scroll leave the photo untouched,
     * because onOffsetChanged works with d, the scroll minus this value.
     */
    private int actionBarSize;
    private int toolbarSize;
    private SmartProfileImageView imgProfile;
    private int bottomViewsTopPosition;
    private TextView txtBottomLeft,txtBottomRight,txtSchoolName,txtUserName,txtUserNameHelper;
    private MaterialCardView mProfileDetailCard;
    private LinearLayout mBottomRightContainer, mBottomLeftContainer;
    private ImageView imgWave1 ,imgWave2;
    private LinearLayout btnDiscipline,btnAttendance,btnScores,btnExamProgram,btnWeeklyProgram,btnHomework,btnVirtualClass,
            btnSurvey,btnEvents,btnLibrary,btnService,btnNews,btnTurnover;
    private String mActiveUserId;
    /**
     * Badges already inflated from their ViewStubs, keyed by notification key and filled lazily by
     * manageInAppNotification.
     */
    private HashMap<String,CircleNotification> mCircleNotificationHashMap = new HashMap<>();
    /**
     * Maps each notification key to its ViewStub id. The keys are matched against broadcast extras
     * and InAppNotificationUtil, so a key missing here never gets a badge.
     */
    private HashMap<String,Integer> mCircleNotificationViewStubIdsHashMap = new HashMap<>();
    private SmartProfileImageView imgProfileSmall;
    /**
     * Single progress dialog, created on the first showProgressDialog call and updated by both the
     * success and error paths of checkVersion.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Recreated by initNotificationReceiver on each view creation. Registration and unregistration
     * both use whatever receiver this field holds at that moment.
     */
    private BroadcastReceiver mNotificationBroadcastReceiver;
    private List<OnlineVirtualClassModel> mOnlineVirtualClassModels;
    private ImageView imgActiveVirtualClassRoom;
    /**
     * The stop flag ends the blink loop in animateDrawableTransition; the reverse flag picks the
     * direction of the next blink step.
     */
    private boolean stopVirtualClassDrawableAnimation = false, virtualClassDrawabaleAnimationReversFlag = false;
    /**
     * Milliseconds taken by each blink step, also used as the delay between steps.
     */
    private int transitionDuration = 600;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Plain factory that puts no arguments in a Bundle; the fragment reads all its data through
     * MCS when its view is created.
     */
    public static HomeFragment getInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before any helper runs, since the version check, the profile image lookup and the
        // notification clearing below all use this id.
        mActiveUserId = MCS.getMYActiveUser__Id(getContext());

        // Order matters here. findViews must fill the view fields before initViewsSize posts to
        // them and initViews wires them. The stub-id map must exist before initInAppNotification
        // walks its keys, and the receiver must be built before it is registered at the end of
        // this method.
        findViews(view);
        initViewsSize();
        initViews();
        initCircleNotificationsViewStubMap();
        initNotificationReceiver();
        initInAppNotification();

        // This callback runs after any database refresh, whatever its outcome. checkResult is not
        // read, so a failed refresh still continues into the steps below.
        checkVersion(new OnCompleteCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean checkResult) {

                // A stored server version below the fixed one stops here, so neither the virtual
                // class lookup nor the custom message runs.
                if (isServerVersionBelowNewVersion()) {
                    return;
                }

                // The request is asynchronous, so the custom message check below runs right after
                // the request is sent, not after its reply.
                fetchOnlineVirtualClasses(new OnVolleyResponseCallback<List<OnlineVirtualClassModel>>() {
                    @Override
                    public void onSuccess(List<OnlineVirtualClassModel> response) {
                        // The reply can arrive after the view is gone; returning here keeps the
                        // code from touching a missing view or context.
                        if (getContext() == null || isDetached()) {
                            return;
                        }

                        mOnlineVirtualClassModels = response;
                        // If any class is currently online, the tile gets the active background
                        // and starts blinking. An empty list leaves the tile unchanged.
                        if (mOnlineVirtualClassModels.size() > 0) {
                            imgActiveVirtualClassRoom.setBackgroundResource(R.drawable.virtualclass_active_bg_2);
                            animateDrawableTransition(imgActiveVirtualClassRoom);
                        }
                    }

                    // Lookup failures are ignored and the tile keeps its normal look.
                    @Override
                    public void onError(ErrorHelper errorHelper) {
                    }
                });

                // showCustomMessageDialog refuses a second copy by fragment tag, so repeated view
                // creations do not stack dialogs.
                if (MCS.hasCustomMessage(getContext())) {
                    showCustomMessageDialog();
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });

        /**
         * dismiss virtual class notifications
         */
        NotificationUtil.clearNotifications(getContext(), 2006, "virtual_class", mActiveUserId);

        // Registered on LocalBroadcastManager, so only broadcasts sent inside this app through it
        // arrive. onDestroyView removes the receiver, giving one registration per view.
        IntentFilter intentFilter = new IntentFilter("ir.zendalio.ati_school_student.action_in_app_notification");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mNotificationBroadcastReceiver,intentFilter);
    }


    /**
     * Shows a dialog saying the school's server version does not match. Its close button ends the
     * whole task with finishAffinity, or kills the process when there is no activity, but only
     * while the stored version is still below the fixed one. The 100 ms delay lets the dialog
     * appear before it is switched to its failed state with the same message.
     */
    private void showServerVersionEarning(){
        String schoolName = MCS.getSchoolName(getContext());
        ProgressDialog progressDialog = ProgressDialog.getInstance(
                getString(R.string.server_version_title),
                getString(R.string.server_version_is_not_match_message,schoolName)
        );

        progressDialog.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isServerVersionBelowNewVersion()) {
                    if (getActivity() != null)
                    getActivity().finishAffinity();
                    else android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        progressDialog.showProgressDialog(getParentFragmentManager(),"server_dialog");

        new Handler().postDelayed(() -> {
            progressDialog.setProgressFailed(getString(R.string.server_version_is_not_match_message,schoolName),null,true);
        },100);
    }

    /**
     * True when Util.compareVersionNames places the server version stored for the active user
     * before the fixed version. The stored value falls back to "0" when none is saved.
     */
    private boolean isServerVersionBelowNewVersion(){
        String serverVersion = MCS.readStringFromMySharedPreference(getContext(),mActiveUserId,"server_version","0");
        return Util.compareVersionNames(serverVersion,"17.5.3") < 0;
    }

    /**
     * Resumes the caller only through callback.onSuccess. It passes true right away when nothing
     * needs refreshing or the device is offline, true after a refresh finishes, and false when the
     * user closes the dialog after a failed refresh. callback.onError is not called from here.
     */
    private void checkVersion(OnCompleteCallback<Boolean> callback){
        Context context = getContext();

        SHP_General shp = new SHP_General(context);

        // After an app version change, every saved student is flagged for a refresh, not only the
        // active one.
        if (!shp.get_beforVersion().equals(MCS.getCurrent_Version(context))) {
            InterFace.arr_info_students list = shp.List_students();
            for (int i = 0; i < list.arr_stu.size(); i++) {
                MCS.setShouldUpdate(context,list.arr_stu.get(i).Active_User__Id,true);
            }
        }

        // Only the active user's flag is read. When offline, the refresh is skipped and the flag
        // stays set.
        boolean shouldUpdate = MCS.shouldUpdate(context);
        boolean isOnline = MCS.isOnline(getContext());
        if (isOnline && shouldUpdate){
            /**
             * updating app database
             */
            showProgressDialog(getString(R.string.update_title), getString(R.string.update_progress_message));
            String activeUserId = MCS.getMYActiveUser__Id(context);
            // Rebuilds the active user's local data. The progress dialog stays open until one of
            // the two branches below updates it.
            new MyClass_DB(context).initializeDatabase(context, activeUserId, new OnVolleyResponseCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    // The caller is only resumed after the dialog has finished its "done" state.
                    // The context taken at the start stays usable when the user has left meanwhile.
                    mProgressDialog.setProgressDone(context.getString(R.string.data_update_successfully), new ProgressDialog.OnProgressCompleteListener() {
                        @Override
                        public void onProgressDone() {
                            callback.onSuccess(true);
                        }
                    });
                    // Cleared only on success, so a failed or skipped refresh is attempted again
                    // on a later run.
                    MCS.setShouldUpdate(context,activeUserId,false);
                }

                @Override
                public void onError(ErrorHelper errorHelper) {
                    // When the view is gone, the dialog is not updated and the caller is not
                    // resumed.
                    if (getContext() == null || isDetached()) return;

                    // Set before the failure text is shown, so closing the failed dialog resumes
                    // the caller with false.
                    mProgressDialog.setOnCloseButtonClickListener(view -> {
                        callback.onSuccess(false);
                    });
                    // Code 3 shows a generic message plus a button that exposes the exception
                    // text. Code 2 shows the no-network state, and any other code shows the
                    // helper's own message.
                    if (errorHelper.getCode() == 3){
                        progressFailed(getString(R.string.unknown_error_message));
                        mProgressDialog.showExceptionButton(errorHelper.getExceptionMessage());
                    }else if (errorHelper.getCode() == 2){
                        mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
                    }else progressFailed(errorHelper.getMessage());
                }
            });
        }else {
            // With nothing to refresh, or when offline, the caller resumes immediately with true.
            callback.onSuccess(true);
        }
    }

    /**
     * A new dialog object is built on each call, but it is shown only when no fragment tagged
     * custom_message is already in the parent manager.
     */
    private void showCustomMessageDialog(){
        CustomMessageDialog messageDialog = CustomMessageDialog.getInstance();
        if (getParentFragmentManager().findFragmentByTag("custom_message") == null) {
            messageDialog.show(getParentFragmentManager(), "custom_message");
        }
    }

    /**
     * In this startup pass the existence check is on, so only keys that currently have
     * notifications inflate a badge. Keys without notifications keep their stub uninflated.
     */
    private void initInAppNotification(){
        for (String notificationKey : mCircleNotificationViewStubIdsHashMap.keySet()) {
            manageInAppNotification(notificationKey,true);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onViewCreated; without it, broadcasts would
        // keep reaching a receiver that works on a destroyed view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNotificationBroadcastReceiver);
        super.onDestroyView();
    }

    private void initNotificationReceiver() {
        mNotificationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action is ignored. The key extra names the badge to refresh, and an
                // unknown or missing key returns early in manageInAppNotification.
                if (!"ir.zendalio.ati_school_student.action_in_app_notification".equals(intent.getAction())) return;
                String notificationKey = intent.getStringExtra("key_notification");
                manageInAppNotification(notificationKey,false);
            }
        };
    }

    /**
     * Broadcast calls pass false, so a badge whose count has dropped is still reached and hidden;
     * the startup pass passes true. A count string of "0" hides the badge, and any other string
     * becomes its text, so "3" makes the badge visible showing 3.
     */
    private void manageInAppNotification(String notificationKey, boolean checkNotificationExistence){
        if (checkNotificationExistence && !InAppNotificationUtil.hasNotification(getContext(),notificationKey)) return;

        Integer inflatedViewId = mCircleNotificationViewStubIdsHashMap.get(notificationKey);
        if (inflatedViewId == null){
            return;
        }
        // Badges live in the fragment's view, so nothing happens without one.
        if (getView() == null) return;
        ViewStub viewStub = getView().findViewById(inflatedViewId);

        CircleNotification circleNotification = mCircleNotificationHashMap.get(notificationKey);

        // A ViewStub can only be inflated once. The inflated badge is cached, so later calls reuse
        // it; a stub still present belongs to a new view, whose badge replaces the cached one.
        if (viewStub != null){
            circleNotification =  (CircleNotification) viewStub.inflate();
            mCircleNotificationHashMap.put(notificationKey,circleNotification);
        }

        // With no stub and nothing cached, there is no badge view to update.
        if (circleNotification == null) return;

        String notificationCountToString = InAppNotificationUtil.getNotificationCountToString(getContext(), notificationKey);

        if ("0".equals(notificationCountToString)){
            circleNotification.setVisibility(View.GONE);
        }else {
            circleNotification.setVisibility(View.VISIBLE);
            circleNotification.setText(notificationCountToString);
        }
    }

    /**
     * Thirteen tiles with one key each; every id points at a ViewStub inside a tile of
     * fragment_home.
     */
    private void initCircleNotificationsViewStubMap(){
        mCircleNotificationViewStubIdsHashMap.put("discipline",R.id.fragment_home_card_disciplineNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("attendance",R.id.fragment_home_card_attendanceNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("scores",R.id.fragment_home_card_scoresNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("exam_program",R.id.fragment_home_card_examProgramNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("weekly_program",R.id.fragment_home_card_weeklyProgramNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("homework",R.id.fragment_home_card_homeworkNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("virtual_class",R.id.fragment_home_card_virtualClassNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("survey",R.id.fragment_home_card_surveyNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("events",R.id.fragment_home_card_eventsNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("library",R.id.fragment_home_card_libraryNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("school_service",R.id.fragment_home_card_serviceNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("news",R.id.fragment_home_card_newsNotificationViewStub);
        mCircleNotificationViewStubIdsHashMap.put("turnover",R.id.fragment_home_card_turnoverNotificationViewStub);
    }

    /**
     * Fixed sizes convert dp to pixels using the display density: at density 2, 56 dp becomes 112
     * px and 190 dp becomes 380 px. Positions exist only after layout, so they are read in
     * runnables posted to each view.
     */
    private void initViewsSize() {
        smallProfilePhotoSize = getResources().getDimensionPixelSize(R.dimen.profilePhotoSizeSmall);
        profileImageSize = getResources().getDimensionPixelSize(R.dimen.profilePhotoSizeBig);
        actionBarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        mProfilePanelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
        smallPanelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());

        // The small photo's spot is the collapsed target; animatePhotoToRight moves the big photo
        // by the gap between this spot and the big photo's own right edge and top.
        imgProfileSmall.post(() -> {
            profileSmallRightPosition = imgProfileSmall.getRight();
            profileSmallTopPosition = imgProfileSmall.getTop();
        });
        imgProfile.post(() -> {
            profileRightPosition = imgProfile.getRight();
            profileTopPosition = imgProfile.getTop();
        });
        // The user name's collapsed target: the helper's right edge sets the horizontal shift and
        // its bottom sets the vertical shift.
        txtUserNameHelper.post(() -> {
            userNameHelperRightPosition = txtUserNameHelper.getRight();
            userNameHelperBottomPosition = txtUserNameHelper.getBottom();
        });
        // The school name's bottom is the panel height below which the school name is scaled away.
        txtSchoolName.post(() -> {
            schoolNameBottomPosition = txtSchoolName.getBottom();
        });
        // The user name's bottom is the panel height below which the name starts sliding up and
        // the photo moves right.
        txtUserName.post(() -> {
            userNameBottomPosition = txtUserName.getBottom();
            userNameRightPosition = txtUserName.getRight();
        });
    }

    private void initViews() {
        initProfilePanelAnimation();
        btnDiscipline.setOnClickListener(this);
        btnAttendance.setOnClickListener(this);
        btnScores.setOnClickListener(this);
        btnExamProgram.setOnClickListener(this);
        btnWeeklyProgram.setOnClickListener(this);
        btnHomework.setOnClickListener(this);
        btnVirtualClass.setOnClickListener(this);
        btnSurvey.setOnClickListener(this);
        btnEvents.setOnClickListener(this);
        btnLibrary.setOnClickListener(this);
        btnService.setOnClickListener(this);
        btnNews.setOnClickListener(this);
        btnTurnover.setOnClickListener(this);

        // Header texts come from MCS for the active user. The national code and class name fill
        // the two bottom slots that are hidden on collapse.
        String nameFamily = MCS.getActiveUserNameFam(getContext());
        String schoolName = MCS.getSchoolName(getContext());
        String nationalCode = MCS.getActiveNationalCode(getContext());
        String className = MCS.getActiveClassName(getContext());

        txtUserName.setText(nameFamily);
        txtSchoolName.setText(schoolName);
        txtBottomRight.setText(nationalCode);
        txtBottomLeft.setText(className);

        String profileImageId = MCS.getProfileImageId(getContext(), mActiveUserId);
        imgProfile.setImageId(profileImageId);
        // Bound to the view lifecycle owner, so the callback is removed with the view. While it is
        // present, back shows the exit warning instead of the default back action.
        if (getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    showExitWarningDialog();
                }
            });
        }
    }

    private void showExitWarningDialog(){
        WarningDialog quitWarningDialog = new WarningDialog.Builder()
                .setMessage(getString(R.string.exit_app_warning_message))
                .setUsedIn(WarningDialog.USED_IN_FRAGMENT)
                .build();
        // This fragment is set as the target and implements the dialog's button listener, whose
        // two methods follow.
        quitWarningDialog.setTargetFragment(this,2);
        quitWarningDialog.showWarning(getParentFragmentManager(),"exit_warning_dialog");
    }

    @Override
    public void onCancelClicked(WarningDialog warningDialog) {
        warningDialog.dismiss();
    }

    @Override
    public void onConfirmClicked(WarningDialog warningDialog) {
        warningDialog.dismiss();
        // Confirming finishes the host activity; cancelling only dismisses the dialog.
        if (getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * Shared app bar state, written at the start of every onOffsetChanged call and read by
     * animateHeight to yield while the user drags.
     */
    enum State {
        STATE_COLLAPSED,
        STATE_EXPANDED,
        STATE_DRAGGING
    }

    private State mState;

    /**
     * All header motion runs in one offset listener whose fields keep state between calls. Each
     * one-shot flag lets an animation start once per threshold crossing rather than on every
     * scroll event, and moving in the opposite direction clears the flag.
     */
    private void initProfilePanelAnimation() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean profileImageIsCollapsed = false, profileImageIsExpanded = false;
            int lastOffset = -1, translateY;
            boolean hidingBottomViews = false, goingUp, hidingSchoolName = false;
            int lastD = -1;
            boolean setZeroTranslation = true, photoIsInRight = false, userNameIsRight = false, isCornersRound = true, isExpanded = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // AppBarLayout reports offset 0 when fully expanded and negative values as the bar
                // scrolls up. offset2 is therefore the scrolled distance and scrollRange the
                // distance remaining, where 0 means collapsed and the full range means expanded.
                int scrollRange = appBarLayout.getTotalScrollRange() - Math.abs(offset);
                int offset2 = Math.abs(offset);
                goingUp = offset2 > Math.abs(lastOffset);

                if (scrollRange == 0) {
                    mState = State.STATE_COLLAPSED;

                } else if (scrollRange == appBarLayout.getTotalScrollRange()) {
                    mState = State.STATE_EXPANDED;

                } else {
                    mState = State.STATE_DRAGGING;
                }

                // d is the scroll beyond the first action bar height; negative d means the header
                // is still in its untouched zone. For example, a 112 px action bar with 150 px
                // scrolled gives d = 38.
                int d = offset2 - actionBarSize;

                // Direction comes from comparing against the previous distance. Equal distances
                // run neither branch and only refresh mState.
                if (offset2 > Math.abs(lastOffset)) {
                    /**
                     * going up
                     */
                    if (d >= 0 && d <= (profileImageSize - smallProfilePhotoSize)) {
                        imgProfile.getLayoutParams().height = Math.abs(profileImageSize - d);
                        imgProfile.requestLayout();
                        profileImageIsExpanded = profileImageIsCollapsed = false;
                    } else if (d > (profileImageSize - smallProfilePhotoSize) && !profileImageIsCollapsed) {
                        imgProfile.getLayoutParams().height = Math.abs(smallProfilePhotoSize);
                        imgProfile.requestLayout();
                        profileImageIsCollapsed = true;
                        profileImageIsExpanded = false;
                    }
                    // The panel tracks the scroll at full size minus d while it is at least the
                    // small panel height. Once the bar is collapsed, the rest of the way to the
                    // small height is animated.
                    if (d >= 0 && (mPanelRoot.getHeight()) >= smallPanelSize) {
                        mPanelRoot.getLayoutParams().height = mProfilePanelSize - d;
                        mPanelRoot.requestLayout();

                    }
                    if (d >= 0) {
                        if (mState == State.STATE_COLLAPSED) {
                            animateHeight(mPanelRoot, smallPanelSize);
                        }
                    }
                    // Both thresholds are panel heights. The bottom texts and waves go when the
                    // panel is shorter than full size minus a small photo, and the school name
                    // goes when the panel drops below the school name's bottom.
                    if (d >= 0 && mPanelRoot.getHeight() < (mProfilePanelSize - smallProfilePhotoSize) && !hidingBottomViews) {
                        hideBottomViews();
                        hidingBottomViews = true;
                    }
                    if (mPanelRoot.getHeight() < (schoolNameBottomPosition) && !hidingSchoolName) {
                        hideSchoolName();
                        hidingSchoolName = true;
                    }

                    // Below the user name's bottom, the photo moves right once and the name slides
                    // up by the accumulated change in d, capped at distance. For example, lastD
                    // 100 and d 110 add 10, giving a translation of -10.
                    if (mPanelRoot.getHeight() < userNameBottomPosition) {
                        if (setZeroTranslation) {
                            translateY = 0;
                            setZeroTranslation = false;
                        }

                        if (!photoIsInRight) {
                            animatePhotoToRight();
                            photoIsInRight = true;
                        }

                        int distance = Math.abs(txtUserName.getBottom() - userNameHelperBottomPosition);
                        // lastD starts at -1, so the first step only records d.
                        if (lastD != -1) {
                            translateY = translateY + Math.abs(d - lastD);
                        }

                        if (translateY >= 0 && translateY <= distance) {
                            txtUserName.setTranslationY(-(translateY));
                        } else if (translateY > distance && !(txtUserName.getTranslationY() == -distance) || mState == State.STATE_COLLAPSED) {
                            txtUserName.setTranslationY(-distance);
                        }

                        lastD = d;

                    } else {
                        // Leaving the slide zone arms a reset, so the next entry into the zone
                        // starts from 0.
                        setZeroTranslation = true;
                    }

                    // Fully collapsed: the header finishes with the name beside the small photo
                    // and the card corners reduced.
                    if (mState == State.STATE_COLLAPSED) {
                        if (!userNameIsRight) {
                            animateUserNameToRight();
                            userNameIsRight = true;
                        }
                        if (!photoIsInRight) {
                            animatePhotoToRight();
                            photoIsInRight = true;
                        }
                        if (isCornersRound) {
                            animateCardCornersToLessCurve();
                            isCornersRound = false;
                        }
                    }


                } else if (offset2 < Math.abs(lastOffset)) {

                    // Going down mirrors going up. Inside the shrink range the photo and panel
                    // both grow back with d, and once d turns negative the photo is set back to
                    // full size a single time.
                    if (d >= 0 && d <= (profileImageSize - smallProfilePhotoSize)) {
                        imgProfile.getLayoutParams().height = Math.abs(profileImageSize - d);
                        imgProfile.requestLayout();
                        mPanelRoot.getLayoutParams().height = mProfilePanelSize - d;
                        mPanelRoot.requestLayout();
                        profileImageIsExpanded = profileImageIsCollapsed = false;
                    } else if (d < 0 && !profileImageIsExpanded) {
                        imgProfile.getLayoutParams().height = Math.abs(profileImageSize);
                        imgProfile.requestLayout();
                        profileImageIsCollapsed = false;
                        profileImageIsExpanded = true;
                        mProfileDetailCard.requestLayout();

                    }
                    if (d >= 0 && mPanelRoot.getHeight() <= mProfilePanelSize) {
                        mPanelRoot.getLayoutParams().height = mProfilePanelSize - d;
                        mPanelRoot.requestLayout();
                    }

                    // The panel snaps to full size instead of animating, so a jump from d ≥ 0
                    // straight to d < 0 in one event still ends at full height.
                    if (d < 0) {
                        if (mPanelRoot.getHeight() != mProfilePanelSize) {
                            changeHeight(mPanelRoot, mProfilePanelSize);
                        }
                    }

                    // Items hidden on the way up reappear once the panel passes the same
                    // thresholds.
                    if ((mPanelRoot.getHeight()) > (mProfilePanelSize - smallProfilePhotoSize)) {
                        if (hidingBottomViews) {
                            showBottomViews();
                            hidingBottomViews = false;
                        }
                    }
                    if ((mPanelRoot.getHeight()) > (schoolNameBottomPosition)) {
                        if (hidingSchoolName) {
                            showSchoolName();
                            hidingSchoolName = false;
                        }
                    }

                    // Between the small height and the name's bottom, translateY shrinks by the
                    // change in d and the name follows; once translateY falls below 0, the name is
                    // set back to 0.
                    if (mPanelRoot.getHeight() > smallPanelSize && mPanelRoot.getHeight() < userNameBottomPosition) {

                        if (setZeroTranslation) {
                            translateY = 0;
                            setZeroTranslation = false;
                        }

                        int distance = Math.abs((userNameBottomPosition) - userNameHelperBottomPosition);

                        if (lastD != -1) {
                            translateY = translateY - Math.abs(d - lastD);
                        }

                        if (translateY >= 0 && translateY <= distance) {
                            txtUserName.setTranslationY(-translateY);
                        } else if (translateY < 0 && !(txtUserName.getTranslationY() == 0)) {
                            txtUserName.setTranslationY(0);
                        }

                        lastD = d;
                    } else if (mPanelRoot.getHeight() > userNameBottomPosition) {
                        setZeroTranslation = true;
                        if (!(txtUserName.getTranslationY() == 0)) {
                            txtUserName.setTranslationY(0);
                        }
                    }

                    // Any state other than collapsed undoes the collapsed-only changes: the name
                    // returns left and the card gets its default corners.
                    if (mState != State.STATE_COLLAPSED) {
                        if (userNameIsRight) {
                            animateUserNameToLeft();
                            userNameIsRight = false;
                        }
                        if (!isCornersRound) {
                            animateCardCornersToDefault();
                            isCornersRound = true;
                        }
                        if (!isExpanded) isExpanded = true;
                    }

                    // The photo returns left once the panel is taller than the name's bottom.
                    if (mPanelRoot.getHeight() > txtUserName.getBottom() && photoIsInRight) {
                        animatePhotoToLeft();
                        photoIsInRight = false;
                    }
                }
                // Stored as a distance. The initial -1 makes the first call, at offset 0, take the
                // going-down branch and set the full sizes.
                lastOffset = offset2;
            }

            // Animates the card's radius property to 4 dp over 300 ms; the default counterpart
            // restores the card_corner_medium dimension.
            private void animateCardCornersToLessCurve() {
                float toRadius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4,
                        getResources().getDisplayMetrics()
                );

                ObjectAnimator animator = ObjectAnimator.ofFloat(mProfileDetailCard, "radius", toRadius);
                animator.setDuration(300);
                animator.start();
            }

            private void animateCardCornersToDefault() {

                float toRadius = getResources().getDimension(R.dimen.card_corner_medium);

                ObjectAnimator animator = ObjectAnimator.ofFloat(mProfileDetailCard, "radius", toRadius);
                animator.setDuration(300);
                animator.start();
            }

            private void animateUserNameToRight() {

                // The name moves up by the gap between its current bottom and the helper's bottom,
                // and right by the gap between their right edges.
                int translateY = Math.abs(txtUserName.getBottom() - userNameHelperBottomPosition);

                int translateX = Math.abs(userNameHelperRightPosition - userNameRightPosition);

                // If the name is not already lifted, it is lifted in 100 ms and then slid right
                // after a 100 ms delay. That delay stays on the view's shared animator afterwards.
                if (!(txtUserName.getTranslationY() == -translateY)) {
                    txtUserName.animate().translationY(-translateY).setDuration(100).start();
                    txtUserName.animate().setStartDelay(100).setDuration(150).translationX(translateX).start();
                } else {
                    txtUserName.animate().setDuration(150).translationX(translateX).start();
                }
            }

            private void animateUserNameToLeft() {
                // setStartDelay(0) clears the 100 ms delay that animateUserNameToRight may have
                // left on this view's animator.
                txtUserName.animate().setDuration(150).setStartDelay(0).translationX(0).start();
            }

            private void animatePhotoToLeft() {
                imgProfile.animate().setDuration(150).translationX(0).translationY(0).start();
            }

            // Moves the big photo onto the small photo's spot. For example, a small right edge at
            // 1000 and a big one at 600 give a 400 px shift.
            private void animatePhotoToRight() {
                int translateX = profileSmallRightPosition - profileRightPosition;
                int translateY = profileSmallTopPosition - profileTopPosition;

                imgProfile.animate().setDuration(150).translationX(translateX).translationY(translateY).start();
            }

            private void animateTranslateY(View view, float toValue) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", toValue);
                animator.setDuration(150);
                animator.start();
            }

            private void hideSchoolName() {
                int durationInMillis = 150;
                scaleDown(txtSchoolName, durationInMillis);
            }

            private void showSchoolName() {
                int durationInMillis = 150;
                scaleUp(txtSchoolName, durationInMillis);

            }

            // Scales the bottom containers to zero and fades out the waves, setting each view GONE
            // when its animation ends. showBottomViews reverses this and sets VISIBLE at the start
            // so the animation can be seen.
            private void hideBottomViews() {
                int durationInMillis = 150;
                scaleDown(mBottomRightContainer, durationInMillis);
                scaleDown(mBottomLeftContainer, durationInMillis);
                imgWave1.animate().setDuration(durationInMillis).alpha(0).withEndAction(() -> {
                    imgWave1.setVisibility(View.GONE);
                }).start();
                imgWave2.animate().setDuration(durationInMillis).alpha(0).withEndAction(() -> {
                    imgWave2.setVisibility(View.GONE);
                }).start();
            }

            private void showBottomViews() {
                int durationInMillis = 150;
                scaleUp(mBottomRightContainer, durationInMillis);
                scaleUp(mBottomLeftContainer, durationInMillis);
                imgWave1.animate().setDuration(durationInMillis).alpha(1).withStartAction(() -> {
                    imgWave1.setVisibility(View.VISIBLE);
                }).start();
                imgWave2.animate().setDuration(durationInMillis).alpha(1).withStartAction(() -> {
                    imgWave2.setVisibility(View.VISIBLE);
                }).start();
            }

            // The view is set GONE only at the end so the shrink stays visible; scaleUp sets
            // VISIBLE at the start for the same reason.
            private void scaleDown(View view, int durationInMillis) {
                view.animate().setDuration(durationInMillis).scaleY(0).scaleX(0).withEndAction(() -> {
                    view.setVisibility(View.GONE);
                }).start();
            }

            private void scaleUp(View view, int durationInMillis) {
                view.animate().setDuration(durationInMillis).scaleY(1).scaleX(1).withStartAction(() -> {
                    view.setVisibility(View.VISIBLE);
                }).start();
            }
        });
    }

    /**
     * Sets the height at once, with no animation.
     */
    private void changeHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    private void animateHeight(View view, int toHeight) {
        animateHeight(view, toHeight, 150);
    }

    /**
     * Animates from the view's current height. Frames are dropped while mState is dragging, so the
     * scroll-driven sizing in onOffsetChanged wins.
     */
    private void animateHeight(View view, int toHeight, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), toHeight).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mState == State.STATE_DRAGGING) return;
                int value = (int) valueAnimator.getAnimatedValue();
                view.getLayoutParams().height = value;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Must run before any other setup, because every other method reads these fields.
     */
    private void findViews(View view) {

        mNestedScrollView = view.findViewById(R.id.fragment_home_scrollView);

        mProfileDetailCard = view.findViewById(R.id.fragment_home_userDetailContainerCardView);

        mAppBarLayout = view.findViewById(R.id.fragment_home_appbar);
        imgProfile = view.findViewById(R.id.fragment_home_imgProfilePhoto);
        mProfilePanelToolbar = view.findViewById(R.id.fragment_home_profilePanelToolbar);
        mPanelRoot = view.findViewById(R.id.fragment_home_profilePanelRoot);
        imgProfileSmall = view.findViewById(R.id.fragment_home_imgProfilePhotoSmall);
        txtBottomLeft = view.findViewById(R.id.fragment_home_profileDetailPanel_txtLeft);
        txtBottomRight = view.findViewById(R.id.fragment_home_profileDetailPanel_txtRight);
        txtSchoolName = view.findViewById(R.id.fragment_home_txtSchoolName);
        txtUserName = view.findViewById(R.id.fragment_home_txtStudentName);
        txtUserNameHelper = view.findViewById(R.id.fragment_home_txtStudentNameHelper);
        mBottomLeftContainer = view.findViewById(R.id.fragment_home_bottomLeftContainer);
        mBottomRightContainer = view.findViewById(R.id.fragment_home_bottomRightContainer);
        imgWave1 = view.findViewById(R.id.fragment_home_imgWave1);
        imgWave2 = view.findViewById(R.id.fragment_home_imgWave2);

        btnDiscipline = view.findViewById(R.id.fragment_home_disciplineRoot);
        btnAttendance = view.findViewById(R.id.fragment_home_attendanceRoot);
        btnScores = view.findViewById(R.id.fragment_home_scoresRoot);
        btnExamProgram = view.findViewById(R.id.fragment_home_examProgramRoot);
        btnWeeklyProgram = view.findViewById(R.id.fragment_home_weeklyProgramRoot);
        btnHomework = view.findViewById(R.id.fragment_home_homeworkRoot);
        btnVirtualClass = view.findViewById(R.id.fragment_home_virtualClassRoot);
        btnSurvey = view.findViewById(R.id.fragment_home_surveyRoot);
        btnEvents = view.findViewById(R.id.fragment_home_eventsRoot);
        btnLibrary = view.findViewById(R.id.fragment_home_libraryRoot);
        btnService = view.findViewById(R.id.fragment_home_serviceRoot);
        btnNews = view.findViewById(R.id.fragment_home_newsRoot);
        btnTurnover = view.findViewById(R.id.fragment_home_turnoverRoot);
        imgActiveVirtualClassRoom = view.findViewById(R.id.fragment_home_imgActiveVirtualClass);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all tiles, dispatched by view id.
        int viewId = v.getId();
        if (viewId == R.id.fragment_home_disciplineRoot) {
            // Discipline and attendance share AttendanceActivity; the serialized type extra tells
            // it which list to show.
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", DisciplineModel.Type.TYPE_DISCIPLINE);
            startMyActivity(AttendanceActivity.class, bundle);

        } else if (viewId == R.id.fragment_home_attendanceRoot) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", DisciplineModel.Type.TYPE_ATTENDANCE);
            startMyActivity(AttendanceActivity.class, bundle);

        } else if (viewId == R.id.fragment_home_scoresRoot) {
            startMyActivity(ScoresActivity2.class);

        } else if (viewId == R.id.fragment_home_examProgramRoot) {
            startMyActivity(ExamProgramActivity.class);

        } else if (viewId == R.id.fragment_home_weeklyProgramRoot) {
            startMyActivity(ClassWeeklyProgramActivity.class);

        } else if (viewId == R.id.fragment_home_homeworkRoot) {
            startMyActivity(HomeworkActivity.class);

        } else if (viewId == R.id.fragment_home_virtualClassRoot) {
            // Stops the blink and clears the tile background before leaving the screen.
            stopVirtualClassBlindingAnimation();
            startMyActivity(VirualClassStarterActivity.class);

        } else if (viewId == R.id.fragment_home_surveyRoot) {
            startMyActivity(SurveyActivity.class);

        } else if (viewId == R.id.fragment_home_eventsRoot) {
            startMyActivity(EventActivity_2.class);

        } else if (viewId == R.id.fragment_home_libraryRoot) {
            startMyActivity(LibraryActivity.class);

        } else if (viewId == R.id.fragment_home_serviceRoot) {
            // Connectivity is checked asynchronously. The service screen opens only with a
            // connection; otherwise a snackbar anchored on the toolbar reports no network.
            MCS.isInternet(new MCS.NetworkAvailableListener() {
                @Override
                public void isOnline(boolean isOnline) {
                    if (isOnline) {
                        startMyActivity(Servic.class);

                    } else {
                        new MySnackbar().Danger(mProfilePanelToolbar, getString(R.string.no_network_failed_message));
                    }
                }
            });

        } else if (viewId == R.id.fragment_home_newsRoot) {
            startMyActivity(ChannelsListActivity.class);

        } else if (viewId == R.id.fragment_home_turnoverRoot) {
            startMyActivity(TurnoverActivity.class);
        }
    }

    private void showProgressDialog(String title, String message) {
        // The dialog is created only once and reused afterwards, so its title and message come
        // from the first call.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.getInstance(title, message);
        }
        mProgressDialog.showProgressDialog(getParentFragmentManager(), "progress_dialog");
    }

    private void progressFailed(String failedMessage){
        // Needs an earlier showProgressDialog call, because the field is used without a null
        // check.
        mProgressDialog.setProgressFailed(failedMessage, null, true);
    }

    /////////////////////////////////////////////// Online Virtual Class ///////////////////////////////////////
    private void fetchOnlineVirtualClasses(OnVolleyResponseCallback<List<OnlineVirtualClassModel>> callback) {
        // Sends the active session, with a status naming the online class check, to the active
        // user's API address. The reply or error reaches the callback only while the fragment is
        // still attached.
        if (getContext() == null || isDetached()) return;

        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getContext()));
        params.put("status", "check_online_class_student");
        String activeUserId = MCS.getMYActiveUser__Id(getContext());
        String url = MCS.getAPIServerAddress(getContext(), activeUserId);
        new GeneralVolley(url).requestAsync(getContext(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null || isDetached()) return;
                List<OnlineVirtualClassModel> arrayList;
                try {
                    // The reply is parsed twice: first into response_structure to read result and
                    // the data map, then, when result is ok, as a JsonObject to pull
                    // data.info_class as a list.
                    Connection.response_structure responseStructure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = responseStructure.result;
                    LinkedTreeMap<String, Object> m = (LinkedTreeMap<String, Object>) responseStructure.data;
                    if (result.equals("ok")) {
                        JsonObject resp = new Gson().fromJson(response, JsonObject.class);
                        JsonObject data = resp.get("data").getAsJsonObject();
                        String infoClassJson = data.get("info_class").toString();

                        arrayList = new Gson().fromJson(infoClassJson, new TypeToken<List<OnlineVirtualClassModel>>() {
                        }.getType());

                        callback.onSuccess(arrayList);
                    } else {
                        // Any other result turns the data map's message into a server-message
                        // error.
                        String message = m.get("message").toString();
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message));
                    }
                } catch (Exception e) {
                    // Any parse or cast failure, including a missing result or key, ends here and
                    // becomes an error helper built from the exception, the request params and the
                    // raw response.
                    e.printStackTrace();
                    if (getContext() == null || isDetached()) return;
                    callback.onError(
                            ErrorHandlerUtil.generateErrorHelperFromException(
                                    getContext(),
                                    e,
                                    "دریافت لیست کلاس های مجازی",
                                    params,
                                    response,
                                    HomeFragment.class
                            )
                    );
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is reported through ErrorHandlerUtil in the same way,
                // without a response body.
                if (getContext() == null || isDetached()) return;

                callback.onError(
                        ErrorHandlerUtil.generateErrorHelperFromVolleyError(
                                getContext(),
                                error,
                                "دریافت لیست کلاس های مجازی",
                                params,
                                HomeFragment.class
                        )
                );
            }
        });
    }

    /**
     * Blinks only if the background is a TransitionDrawable. The direction alternates every
     * transitionDuration, so one full forward-and-back cycle takes 1200 ms at 600. The loop ends
     * at the next step after the stop flag is set, the fragment detaches or the image leaves the
     * window with its destroyed view; a new view starts its own loop.
     */
    private void animateDrawableTransition(ImageView imageView) {
        if (stopVirtualClassDrawableAnimation || isDetached() || !imageView.isAttachedToWindow()) return;
        Drawable activeDrawable = imageView.getBackground();
        // Cross-fade makes the first layer fade out while the second fades in, instead of the
        // second being drawn over an opaque first layer.
        if (activeDrawable instanceof TransitionDrawable) {
            ((TransitionDrawable) activeDrawable).setCrossFadeEnabled(true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag starts false, so the first step calls reverseTransition, and later
                    // steps alternate.
                    if (virtualClassDrawabaleAnimationReversFlag) {
                        ((TransitionDrawable) activeDrawable).startTransition(transitionDuration);
                        virtualClassDrawabaleAnimationReversFlag = false;
                    } else {
                        ((TransitionDrawable) activeDrawable).reverseTransition(transitionDuration);
                        virtualClassDrawabaleAnimationReversFlag = true;
                    }

                    // Re-enters through the checks at the top, so a stop ends the loop on the next
                    // step.
                    animateDrawableTransition(imageView);
                }
            }, transitionDuration);
        }
    }

    private void stopVirtualClassBlindingAnimation() {
        // Setting the flag ends the blink loop, and clearing the background removes the drawable
        // at once.
        stopVirtualClassDrawableAnimation = true;
        imgActiveVirtualClassRoom.setBackground(null);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void startMyActivity(Class<?> c) {
        startActivity(new Intent(getContext(), c));
    }

    private void startMyActivity(Class<?> c, Bundle bundle) {
        Intent intent = new Intent(getContext(), c);
        // Copies the given extras onto the intent before starting the activity.
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
