/*
 * A lock screen for a stored student: it unlocks when the drawn pattern matches the one saved
 * through SHP_General, or when a biometric prompt succeeds, and either path starts HomeActivity
 * and finishes the host activity. On first view creation, the mode argument can trigger one extra
 * action: opening the student picker, logging the student of a given school in again behind a
 * progress dialog, or deleting a given student. The picker's listeners are built once in
 * iniListeners and handed to ChangeSchoolBottomSheet, so they must exist before the sheet opens. A
 * ripple around the fingerprint icon loops from onStart until onStop, driven by one shared stop
 * flag.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.Login;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Messaging_Volley;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.Class.Student;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.dialogs.ChangeSchoolBottomSheet;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.models.SchoolModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.LoginActivity;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.DeleteBottomSheetDialog;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.UpdateDialog;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.fragments.LoginFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Implements UpdateDialog.OnButtonClickListener so that an update dialog targeting this fragment
 * can report which of its buttons the user pressed.
 */
public class PatternLoginFragment extends Fragment implements UpdateDialog.OnButtonClickListener {


    /**
     * Modes read from the KEY_MODE argument; MODE_LOGIN is the default and only shows the lock,
     * while the other three each start one action in onViewCreated.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_CHANGE_STUDENT = 1;
    public static final int MODE_LOGIN_AGAIN = 2;
    public static final int MODE_LOG_OUT = 3;
    /**
     * Argument keys: KEY_SCHOOL_ID is read only by performReLogin, and KEY_STUDENT_ID is read both
     * for re-login and for log-out deletion.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_SCHOOL_ID = "school_id";
    public static final String KEY_STUDENT_ID = "student";
    private PatternLockView mPatternLockView;
    /**
     * mCorrectPattern holds the saved pattern string that onComplete compares the drawn pattern
     * against; mStudentId is the student to delete in MODE_LOG_OUT.
     */
    private String mCorrectPattern, mStudentId;
    private TextView txtForgetPattern;
    private ImageView imgFingerPrint;
    private TextView txtSchoolName, txtUserName, txtVersion;
    private ChangeSchoolBottomSheet.OnCreateClassClickListener mOnCreateClassClickListener;
    private OnListItemClickListener<SchoolModel> mOnSchoolChangeListener, mOnDeleteClickListener;
    private Executor mExecutor;
    private BiometricPrompt mBiometricPrompt;
    private BiometricPrompt.PromptInfo mPromptInfo;
    private Group mFingerprintGroup;
    private ImageView imgSupport;
    private NavOptions mNavOptionsWithSlideAnimationPopToLogin;
    private RelativeLayout mFingerPrintRipple;
    /**
     * Shared by onStart, onStop and the animator's end listener: while it is false, each finished
     * ripple restarts itself.
     */
    private boolean stopRippleAnimation = false;
    private ValueAnimator mRippleAnimator;
    private int mMode = MODE_LOGIN;
    /**
     * Lives on the fragment instance, not the view, so when the same instance rebuilds its view
     * (for example on return from the back stack) the mode action is not run again.
     */
    private boolean mFirstStart = true;
    /**
     * True while the user is drawing, so the delayed clear after a wrong attempt does not wipe a
     * new pattern already in progress.
     */
    private boolean patternIsInProgress = false;
    /**
     * Set only by showProgress; the re-login callbacks and the progressFailed helpers use it, so
     * showProgress must run first.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode makes the window shrink above the soft keyboard instead of being covered by
        // it.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pattern_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the fragment stays in MODE_LOGIN and mStudentId stays null.
            mMode = args.getInt(KEY_MODE, MODE_LOGIN);
            mStudentId = args.getString(KEY_STUDENT_ID);
        }
        // Re-read on every view creation, so a pattern changed while the view was gone is picked
        // up.
        mCorrectPattern = new SHP_General(getContext()).getPattern();
        findViews(view);
        initBiometric();
        // Must run before the mode handling below, because openSelectStudentBottomSheet passes the
        // listener fields created here to the sheet.
        iniListeners(view);
        initViews();
        // Pops everything up to and including loginFragment, so back from the destination does not
        // land on the login screen; used by openSupportPage.
        mNavOptionsWithSlideAnimationPopToLogin = new NavOptions.Builder()
                .setEnterAnim(R.anim.fragment_slide_enter_anim)
                .setExitAnim(R.anim.fragment_slide_exit_anim)
                .setPopEnterAnim(R.anim.fragment_slide_pop_enter_anim)
                .setPopExitAnim(R.anim.fragment_slide_pop_exit_anim)
                .setPopUpTo(R.id.loginFragment, true)
                .build();
        // Only missing or unavailable hardware hides the fingerprint group; other results, such as
        // no enrolled fingerprint, keep the icon, and the prompt's error callback then shows a
        // toast.
        if (BiometricManager.from(getContext()).canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ||
                BiometricManager.from(getContext()).canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            mFingerprintGroup.setVisibility(View.GONE);
            stopRippleAnimation = true;
        }
        if (mMode == MODE_CHANGE_STUDENT && mFirstStart) {
            openSelectStudentBottomSheet();
            mFirstStart = false;
        }
        if (mMode == MODE_LOGIN_AGAIN && mFirstStart) {
            performReLogin();
            mFirstStart = false;
        }
        // A log-out without a student id deletes nothing but still clears mFirstStart.
        if (mMode == MODE_LOG_OUT && mFirstStart) {
            if (mStudentId != null)
                deleteStudent(mStudentId);
            mFirstStart = false;
        }
    }

    /**
     * Finds the first stored student whose school id matches the argument, logs in again with that
     * student's saved credentials, and saves the new session on success. For example, with three
     * students where only the second has school id "12", the second student's username, password
     * and school code are sent. With no match, empty strings are sent.
     */
    private void performReLogin() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        showProgress(getString(R.string.try_to_login_again_title), getString(R.string.try_to_login_again_message));
        String schoolId = args.getString(KEY_SCHOOL_ID);
        final String studentId = args.getString(KEY_STUDENT_ID);
        List<Student> studentList = Student.getAllStudent(getContext());
        String username = "", password = "", schoolCode = "", schoolName = "";
        final SHP_General shpGeneral = new SHP_General(getContext());
        for (Student student : studentList) {
            if (!student.getSchoolId().equals(schoolId)) {
                continue;
            }
            username = student.getUserName();
            password = student.getPassword();
            schoolCode = student.getSchoolCode();
            schoolName = student.getSchoolName();
            break;
        }
        // Resolved before the request is sent, so the callback only needs these strings and does
        // not have to look them up itself.
        final String progressDone = getString(R.string.session_expired_message);
        final String progressError = getString(R.string.re_login_error, schoolName);
        final WeakReference<Context> contextRef = new WeakReference<>(getContext());
        Login.loginAsync(contextRef.get(), schoolCode, username, password, new OnVolleyResponseCallback<InterFace.retLogin_Sync>() {
            @Override
            public void onSuccess(InterFace.retLogin_Sync response) {
                // The response may arrive after the fragment is destroyed or detached; the guards
                // return early because getString and the dialog calls need an attached fragment.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    return;
                if (isDetached() || getContext() == null)
                    return;
                // Saves the new session and profile fields so the active student's data reflects
                // the fresh login.
                shpGeneral.update_user(response.Active_User_Session, response.Active_User_Name, response.Active_User_Family,
                        response.Active_User__Id, response.fatherName, response.branchName, response.className,
                        response.nationalCode, response.profileImageId, response.Server_Address);
                mProgressDialog.setProgressDone(progressDone, null, true);
            }

            @Override
            public void onError(@NonNull ErrorHelper helper) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    return;
                if (isDetached() || getContext() == null)
                    return;
                // Each case sets what the dialog's close button does: code 6 opens the update
                // dialog, invalid credentials or inactive status delete the student, code 10 exits
                // the app, and unknown, server-message and other codes only report the failure.
                switch (helper.getCode()) {
                    case 6: {
                        mProgressDialog.setOnCloseButtonClickListener(view -> openUpdateDialog());
                        mProgressDialog.setProgressFailed(helper.getMessage(), null, true);
                        break;
                    }
                    // Both codes fall through to one branch: closing the dialog removes this
                    // student, which may send the user back to LoginActivity if none remain.
                    case ErrorHelper.ErrorCode.CODE_INVALID_USER_PASS:
                    case ErrorHelper.ErrorCode.CODE_NOT_ACTIVE_STATUS:
                        mProgressDialog.setOnCloseButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteStudent(studentId);
                            }
                        });
                        mProgressDialog.setProgressFailed(getString(R.string.session_expired_error_prefix,
                                helper.getMessage()), null, true);
                        break;
                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        // The close listener is cleared here and in the server-message case, so a
                        // listener set by an earlier branch cannot fire.
                        mProgressDialog.setOnCloseButtonClickListener(null);
                        mProgressDialog.setProgressFailed(progressError, null, true);
                        // The unknown case also exposes the underlying exception text through an
                        // extra button on the dialog.
                        mProgressDialog.showExceptionButton(helper.getExceptionMessage());
                        break;
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        mProgressDialog.setOnCloseButtonClickListener(null);
                        mProgressDialog.setProgressFailed(getString(R.string.session_expired_error_prefix,
                                helper.getMessage()), null, true);
                        break;
                    case 10:
                        // finishAffinity closes this activity and the ones below it in the task;
                        // if the fragment has lost its activity, the whole process is killed
                        // instead.
                        mProgressDialog.setOnCloseButtonClickListener(view -> {
                            if (getActivity() != null)
                                getActivity().finishAffinity();
                            else
                                android.os.Process.killProcess(android.os.Process.myPid());
                        });
                        mProgressDialog.setProgressFailed(helper.getMessage(), null, true);
                        break;
                    default:
                        // Any other code is passed to the shared handler, which updates the dialog
                        // itself.
                        ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, helper);
                        break;
                }
            }
        });
    }

    /**
     * After removing the student, an empty list restarts at LoginActivity; otherwise only the
     * labels are refreshed from MCS for whichever student is now active.
     */
    private void deleteStudent(String studentId) {
        SHP_General general = new SHP_General(getContext());
        general.delete_student(studentId);
        if (general.List_students().arr_stu.size() == 0) {
            openLoginPage();
        } else {
            setDefaultStudent(general);
        }
    }

    private void openUpdateDialog() {
        UpdateDialog dialog = UpdateDialog.getInstance(new ArrayList<>(MCS.getNewAppFeature(getContext())), 2);
        // Registers this fragment as the dialog's target with request code 1, which lets the
        // dialog find this listener.
        dialog.setTargetFragment(this, 1);
        // The tag lookup keeps a second copy from stacking on a dialog that is already shown.
        if (getParentFragmentManager().findFragmentByTag("update_dialog") == null)
            dialog.show(getParentFragmentManager(), "update_dialog");
    }

    @Override
    public void onUpdateDialogUpdateButtonClicked(UpdateDialog dialog) {
        openBazaar();
    }

    @Override
    public void onUpdateDialogCancelButtonClicked(UpdateDialog dialog) {
        // Cancelling the update closes the host activity.
        requireActivity().finish();
    }

    /**
     * Opens this app's details page through a deep link limited to one store package. If nothing
     * on the device can handle that intent, or starting it throws, a "not installed" toast is
     * shown instead.
     */
    private void openBazaar() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + MCS.getPackageName(getContext())));
            intent.setPackage("com.farsitel.bazaar");

            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), R.string.bazaar_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.bazaar_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private void initBiometric() {
        // The main executor delivers the prompt callbacks on the UI thread, so they can show
        // toasts and start activities directly.
        mExecutor = ContextCompat.getMainExecutor(getActivity());
        mBiometricPrompt = new BiometricPrompt(getActivity(), mExecutor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only missing enrolment and unavailable hardware get a message; other errors,
                // such as the user cancelling, are silent.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_NO_BIOMETRICS:
                        Toast.makeText(getContext(), R.string.set_fingerprint_in_setting, Toast.LENGTH_LONG).show();
                        break;
                    case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                        Toast.makeText(getContext(), R.string.device_not_support_fingerprint, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // A biometric success leads to the same place as a correct pattern.
                openHomeScreen();
            }
        });
        // A negative button text is required by the prompt builder when device-credential fallback
        // is not enabled.
        mPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.enter_with_finger_print))
                .setDescription(getString(R.string.enter_with_finger_print_subtitle))
                .setNegativeButtonText(getString(R.string.cancel_))
                .build();
    }

    private void iniListeners(View view) {
        // A weak reference keeps the stored listener from holding on to the view after it is
        // destroyed; if the view is gone, the add-school click does nothing.
        final WeakReference<View> viewWeakReference = new WeakReference<>(view);
        mOnCreateClassClickListener = new ChangeSchoolBottomSheet.OnCreateClassClickListener() {
            @Override
            public void onCreateClicked() {
                if (viewWeakReference.get() != null) {
                    openAddSchoolPage(viewWeakReference.get());
                }
            }
        };
        mOnSchoolChangeListener = new OnListItemClickListener<SchoolModel>() {
            @Override
            public void onItemClicked(int position, SchoolModel item) {
                // Ignores the clicked item and re-reads the active student's school and name from
                // MCS to refresh the labels.
                txtSchoolName.setText(MCS.getSchoolName(getContext()));
                txtUserName.setText(MCS.getActiveUserNameFam(getContext()));
            }
        };
        mOnDeleteClickListener = new OnListItemClickListener<SchoolModel>() {
            @Override
            public void onItemClicked(int position, SchoolModel item) {
                openDeleteSchoolDialog(item);
            }
        };
    }

    private void openDeleteSchoolDialog(SchoolModel item) {
        DeleteBottomSheetDialog dialog = DeleteBottomSheetDialog.getInstance(new DeleteBottomSheetDialog.OnResultListener() {
            @Override
            public void onDelete() {
                SHP_General general = new SHP_General(getContext());
                general.delete_student(item.getId());
                if (general.List_students().arr_stu.size() == 0) {
                    openLoginPage();
                } else {
                    setDefaultStudent(general);
                }
            }

            @Override
            public void onCancel() {
                openSelectStudentBottomSheet();
            }
        });
        dialog.showDeleteDialog(getParentFragmentManager(), "delete_school");
    }

    /**
     * Refreshes both labels from MCS; the passed general object is not read.
     */
    private void setDefaultStudent(SHP_General general) {
        txtUserName.setText(MCS.getActiveUserNameFam(getContext()));
        txtSchoolName.setText(MCS.getSchoolName(getContext()));
    }

    private void openLoginPage() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK discards the current task, so back from the login screen cannot
        // return to this lock.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void findViews(View view) {
        txtForgetPattern = view.findViewById(R.id.pattern_login_fragment_txtForgetPattern);
        txtSchoolName = view.findViewById(R.id.pattern_login_fragment_txtSchoolName);
        txtUserName = view.findViewById(R.id.pattern_login_fragment_txtPersonName);
        mPatternLockView = view.findViewById(R.id.pattern_login_patternLockView);
        imgFingerPrint = view.findViewById(R.id.pattern_login_fragment_imgFingerPrint);
        mFingerprintGroup = view.findViewById(R.id.pattern_login_fragment_fingerprintGroup);
        imgSupport = view.findViewById(R.id.pattern_login_fragment_imgSupport);
        mFingerPrintRipple = view.findViewById(R.id.pattern_login_fragment_imgFingerPrintRipple);
        txtVersion = view.findViewById(R.id.pattern_login_fragment_version);

    }

    /**
     * Wires the tap targets, fills the labels and version text, and attaches the pattern listener;
     * all views must already be found.
     */
    private void initViews() {
        txtForgetPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToForgetPatternPage(v);
            }
        });

        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectStudentBottomSheet();
            }
        });
        txtSchoolName.setText(MCS.getSchoolName(getContext()));
        txtUserName.setText(MCS.getActiveUserNameFam(getContext()));
        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
                // Called on each dot added, marking a drawing as active until onComplete.
                patternIsInProgress = true;
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                patternIsInProgress = false;
                // The drawn dots become a string and are compared with the saved one; if no
                // pattern is saved, equals with null is false and every attempt counts as wrong.
                boolean correct = PatternLockUtils.patternToString(mPatternLockView, pattern).equals(mCorrectPattern);
                if (correct) {
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    // Starts a message fetch tagged with this screen's name before leaving for the
                    // home screen.
                    MyClass_Messaging_Volley _Msg = new MyClass_Messaging_Volley(getContext());
                    _Msg.get_message("PatternLoginFragment");
                    openHomeScreen();
                } else {
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    // The wrong pattern stays red for one second and is then cleared, unless the
                    // user has already begun a new one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!patternIsInProgress)
                                mPatternLockView.clearPattern();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCleared() {

            }
        });
        imgFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the system biometric dialog; its result arrives in the callback built in
                // initBiometric.
                mBiometricPrompt.authenticate(mPromptInfo);
            }
        });

        imgSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportPage(v);
            }
        });
        // Shows the current app version from MCS at the bottom of the lock.
        txtVersion.setText(MCS.getCurrent_Version(getContext()));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts a fresh ripple chain each time the fragment becomes visible, unless the
        // fingerprint group is hidden.
        stopRippleAnimation = mFingerprintGroup.getVisibility() == View.GONE;
        if (!stopRippleAnimation)
            startFingerPrintAnimation();
        Log.v("TTT", "onstart");
    }

    /**
     * Each cycle grows the ripple from scale 0 to 1 while fading it from alpha 1 to 0; at value
     * 0.25 the scale is 0.25 and the alpha 0.75. The 1700 ms start delay applies to every restart,
     * so a 1200 ms ring appears about every 2.9 seconds.
     */
    private void startFingerPrintAnimation() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Kept in a field so onStop can cancel the chain that is running.
        mRippleAnimator = valueAnimator;

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mFingerPrintRipple.setScaleX(value);
                mFingerPrintRipple.setScaleY(value);
                mFingerPrintRipple.setAlpha(1 - value);
            }
        });
        // Accelerating interpolation makes the ring grow slowly at first and then quickly.
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(1200);
        valueAnimator.setStartDelay(1500 + 200);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts itself at each end until stopRippleAnimation is set.
                if (!stopRippleAnimation)
                    valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The running ripple chain stops immediately.
        stopRippleAnimation = true;
        // The flag is set before cancel because cancelling also calls onAnimationEnd, which would
        // otherwise start the chain again.
        if (mRippleAnimator != null)
            mRippleAnimator.cancel();
        Log.v("TTT", "onStop");
    }

    private void openSupportPage(View view) {
        // Uses the options built in onViewCreated, so loginFragment is popped on the way to the
        // support page.
        NavDirections directions = PatternLoginFragmentDirections.actionPatternLoginFragmentToSupportFragment2();
        Navigation.findNavController(view).navigate(directions, mNavOptionsWithSlideAnimationPopToLogin);
    }

    private void openHomeScreen() {
        startActivity(new Intent(getContext(), HomeActivity.class));
        // Finishing the host activity keeps back from the home screen from returning to the lock.
        requireActivity().finish();
    }

    private void openSelectStudentBottomSheet() {
        List<SchoolModel> schoolModelList = new ArrayList<>();
        // The active student's id marks which entry is shown as selected.
        String activeStudentId = new SHP_General(getContext()).get_Active_User__id();
        List<Student> studentList = Student.getAllStudent(getContext());
        for (Student student : studentList) {
            // Each entry reads "Full Name (School Name)", and the student's id is stored on the
            // item so delete can find the student.
            SchoolModel item = new SchoolModel(String.format("%s (%s)", student.getFullName(), student.getSchoolName()));
            item.setId(student.getId());
            item.setSelected(student.getId().equals(activeStudentId));
            schoolModelList.add(item);
        }
        ChangeSchoolBottomSheet dialog = ChangeSchoolBottomSheet.getInstance(schoolModelList, mOnCreateClassClickListener, mOnSchoolChangeListener, mOnDeleteClickListener);
        // Skips showing the sheet when one with this tag is already present, for example when the
        // mode action and a tap on the name both try to open it.
        if (getParentFragmentManager().findFragmentByTag("change_school_dialog") == null)
            dialog.show(getParentFragmentManager(), "change_school_dialog");
    }

    private void openAddSchoolPage(View view) {
        // Opens the add page in LoginFragment.MODE_ADD with no pop-up, so back returns to this
        // lock.
        PatternLoginFragmentDirections.ActionPatternLoginFragmentToAddSchoolPage args = PatternLoginFragmentDirections.actionPatternLoginFragmentToAddSchoolPage(LoginFragment.MODE_ADD);
        NavOptions navOptions = new NavOptions.Builder()
                .setExitAnim(R.anim.fragment_slide_exit_anim)
                .setEnterAnim(R.anim.fragment_slide_enter_anim)
                .setPopEnterAnim(R.anim.fragment_slide_pop_enter_anim)
                .setPopExitAnim(R.anim.fragment_slide_pop_exit_anim)
                .build();
        Navigation.findNavController(view).navigate(args, navOptions);
    }


    private void navigateToForgetPatternPage(View view) {
        NavOptions navOptions = new NavOptions.Builder()
                .setEnterAnim(R.anim.fragment_slide_enter_anim)
                .setExitAnim(R.anim.fragment_slide_exit_anim)
                .setPopEnterAnim(R.anim.fragment_slide_pop_enter_anim)
                .setPopExitAnim(R.anim.fragment_slide_pop_exit_anim)
                .setPopUpTo(R.id.loginFragment, true)
                .build();
        // Like support, this uses the pop-to-loginFragment options, so back from the reset page
        // skips the login screen.
        NavDirections args = PatternLoginFragmentDirections.actionPatternLoginFragmentToResetPatternFragment();
        Navigation.findNavController(view).navigate(args, navOptions);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the drawn or coloured pattern whenever the screen is left, so it is blank on
        // return.
        mPatternLockView.clearPattern();
    }

    private void showProgress(String title, String message) {
        // A new dialog instance is created on every call and stored in mProgressDialog, but it is
        // shown only if no dialog with this tag is already present.
        mProgressDialog = ProgressDialog.getInstance(title, message);
        if (getParentFragmentManager().findFragmentByTag("re_login_progress_dialog") == null) {
            mProgressDialog.show(getParentFragmentManager(), "re_login_progress_dialog");
        }
    }

    private void progressFailed(String message) {
        String title;
        // Empty or null messages fall back to the generic failure string.
        if (!TextUtils.isEmpty(message)) {
            title = message;
        } else {
            title = getString(R.string.failed_message);
        }
        mProgressDialog.setProgressFailed(title, null, true);
    }

    private void progressFailedNoNetwork() {
        // Switches the progress dialog to its no-network failure state with the matching message.
        mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
    }

}
