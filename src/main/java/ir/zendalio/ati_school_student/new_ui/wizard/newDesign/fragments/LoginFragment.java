/*
 * Runs the login screen: it checks that school code, user name and password are filled in, shows a
 * progress dialog, and sends the trimmed and converted fields through Login.loginAsync. On success
 * it stores the returned student through SHP_General, then initializes MyClass_DB for the active
 * user id. What follows depends on mMode, read from the fragment arguments: first login opens
 * SetPatternActivity and, on RESULT_OK, starts HomeActivity and finishes the host; add mode pops
 * back to the previous destination. mProgressDialog is set by showProgress before any request and
 * is used by every callback and failure helper.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.Login;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_DB;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.SetPatternActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.dialogs.HelpDialog;

public class LoginFragment extends Fragment {

    /**
     * Only MODE_FIRST_LOGIN is compared against; every other mode value, such as MODE_ADD, takes
     * the add path, which shows the toolbar and pops the back stack on success.
     */
    public static final int MODE_FIRST_LOGIN = 0;
    public static final int MODE_ADD = 1;

    /**
     * This is the only request code that onActivityResult reacts to; it pairs with the
     * startActivityForResult call in openSetPatternActivity.
     */
    private static final int REQ_CODE_SET_PATTERN = 102;
    private static final int REQ_CODE_FIRST_LOGIN_PATTERN = 203;
    private static final int REQ_CODE_ADD_STUDENT = 204;

    private TextView txtForgetPassword;
    private TextView txtCallToSupport;
    private TextInputEditText edtSchoolCode;
    private TextInputLayout edtSchoolCodeLayout;
    private TextInputEditText edtPassword;
    private TextInputLayout edtPasswordLayout;
    private TextInputEditText edtUserName;
    private TextInputLayout edtUserNameLayout;
    private Button btnLogin;
    private Toolbar mToolbar;

    private TextView txtVersion;

    /**
     * Stays MODE_FIRST_LOGIN unless initViews finds a mode in the fragment arguments.
     */
    private int mMode = MODE_FIRST_LOGIN;

    /**
     * Built in onViewCreated and shared by both navigation methods, so it is null until the view
     * exists.
     */
    private NavOptions mNavOptionsWithSlideAnimationPopToLogin;

    /**
     * Assigned only by showProgress; progressFailed, progressFailedNoNetwork and the login
     * callbacks all dereference it, so they must run after showProgress.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set on the host activity's window, so the window resizes for the keyboard
        // and the fields and login button stay reachable; the setting remains on that window after
        // this fragment is gone.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNavOptionsWithSlideAnimationPopToLogin = new NavOptions.Builder()
                .setEnterAnim(R.anim.fragment_slide_enter_anim)
                .setExitAnim(R.anim.fragment_slide_exit_anim)
                .setPopEnterAnim(R.anim.fragment_slide_pop_enter_anim)
                .setPopExitAnim(R.anim.fragment_slide_pop_exit_anim)
                .build();

        // findViews must run before initViews, which dereferences every view field it assigns.
        findViews(view);

        initViews();


    }

    private void findViews(@NonNull View view) {
        txtForgetPassword = view.findViewById(R.id.login_fragment_bottom_txtForgetPassword);
        txtCallToSupport = view.findViewById(R.id.login_fragment_bottom_txtSupport);

        edtSchoolCode = view.findViewById(R.id.login_fragment_edtSchoolCode);
        edtSchoolCodeLayout = view.findViewById(R.id.login_fragment_edtSchoolCodeLayout);

        edtPassword = view.findViewById(R.id.login_fragment_edtPassword);
        edtPasswordLayout = view.findViewById(R.id.login_fragment_edtPasswordLayout);

        edtUserName = view.findViewById(R.id.login_fragment_edtUserName);
        edtUserNameLayout = view.findViewById(R.id.login_fragment_edtUserNameLayout);

        btnLogin = view.findViewById(R.id.login_fragment_btnLogin);

        mToolbar = view.findViewById(R.id.login_fragment_toolbar);

        txtVersion = view.findViewById(R.id.login_fragment_version);
    }

    private void initViews() {
        // All three clickable views share onClick, which dispatches on the view id.
        txtForgetPassword.setOnClickListener(this::onClick);
        txtCallToSupport.setOnClickListener(this::onClick);

        btnLogin.setOnClickListener(this::onClick);

        edtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // canLogin turns the error on; the first edit afterwards turns it off, and the
                // check skips the call while no error is shown.
                if (edtUserNameLayout.isErrorEnabled()) {
                    edtUserNameLayout.setErrorEnabled(false);
                }
            }
        });
        edtSchoolCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtSchoolCodeLayout.isErrorEnabled()) {
                    edtSchoolCodeLayout.setErrorEnabled(false);
                }
            }
        });
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPasswordLayout.isErrorEnabled()) {
                    edtPasswordLayout.setErrorEnabled(false);
                }
            }
        });

        // Tapping the end icon opens the matching help dialog instead of the layout's default icon
        // action.
        edtSchoolCodeLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSchoolCodeHelp();
            }
        });
        edtUserNameLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserNameHelp();
            }
        });

        // Arguments may be absent, in which case mode stays first login; callers must use the same
        // string resource as the key for the mode to be picked up.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMode = bundle.getInt(getString(R.string.login_page_mode), MODE_FIRST_LOGIN);
        }
        // First login has no toolbar and so no back arrow; add mode shows it, and its navigation
        // icon pops the back stack.
        if (mMode == MODE_FIRST_LOGIN) {
            mToolbar.setVisibility(View.GONE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigation.findNavController(v).popBackStack();
                }
            });

            // Relies on the toolbar layout providing a navigation icon, which is tinted white
            // here.
            DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);
        }

        txtVersion.setText(MCS.getCurrent_Version(getContext()));

    }

    private void showProgress(String title, String message) {
        // The tag check stops repeated taps from stacking a second progress dialog; the one
        // already shown is reused.
        Fragment existing = getParentFragmentManager().findFragmentByTag("login_progress_dialog");
        // A reused dialog keeps its own title and message; the arguments of this call are then
        // ignored.
        if (existing instanceof ProgressDialog) {
            mProgressDialog = (ProgressDialog) existing;
        } else {
            mProgressDialog = ProgressDialog.getInstance(title, message);
            mProgressDialog.show(getParentFragmentManager(), "login_progress_dialog");
        }
    }

    private void progressFailed(String message) {
        // A null or empty message falls back to the generic failed text, e.g. an error with
        // message "" shows R.string.failed_message.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.failed_message);
        }
        mProgressDialog.setProgressFailed(message, null, true);
    }

    private void progressFailedNoNetwork() {
        mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
    }

    private void showUserNameHelp() {

        // A new HelpDialog is built on every tap, but it is shown only when nothing is tagged
        // "help_dialog"; both help methods share that tag, so while one help dialog is open the
        // other icon does nothing.
        HelpDialog helpDialog = HelpDialog.getInstance(getString(R.string.user_name_help_title), getString(R.string.user_name_help_content));
        if (getParentFragmentManager().findFragmentByTag("help_dialog") == null) {
            helpDialog.show(getParentFragmentManager(), "help_dialog");
        }
    }

    private void showSchoolCodeHelp() {
        HelpDialog helpDialog = HelpDialog.getInstance(getString(R.string.school_code_help_title), getString(R.string.school_code_help_content));
        if (getParentFragmentManager().findFragmentByTag("help_dialog") == null) {
            helpDialog.show(getParentFragmentManager(), "help_dialog");
        }
    }


    private void onClick(View v) {

        int id = v.getId();

        // Ids other than these three are ignored.
        if (id == R.id.login_fragment_bottom_txtForgetPassword) {
            navigateToForgetPasswordPage(v);
        } else if (id == R.id.login_fragment_bottom_txtSupport) {
            navigateToSupportPage(v);
        } else if (id == R.id.login_fragment_btnLogin) {
            login();
        }
    }

    private void login() {
        CharSequence schoolCode = edtSchoolCode.getText();
        CharSequence userName = edtUserName.getText();
        CharSequence password = edtPassword.getText();

        // Validation stops at the first empty field, so only one error is shown per tap.
        boolean canLogin = canLogin(schoolCode, userName, password);

        if (!canLogin) return;

        if (mMode == MODE_FIRST_LOGIN) {
            showProgress(getString(R.string.login_progress_title), getString(R.string.login_progress_message));
        } else {
            showProgress(getString(R.string.add_school_progress_title), getString(R.string.add_school_progress_message));
        }

        // Each field is trimmed and passed through MCS.ConverPersian2English before sending; the
        // progress dialog is already showing so every callback can update it.
        Login.loginAsync(getContext(), MCS.ConverPersian2English(schoolCode.toString().trim()), MCS.ConverPersian2English(userName.toString().trim()), MCS.ConverPersian2English(password.toString().trim()), new OnVolleyResponseCallback<InterFace.retLogin_Sync>() {
            @Override
            public void onSuccess(InterFace.retLogin_Sync result) {

                // The student is stored before the database is initialized, and the active user id
                // is read afterwards through MCS.getMYActiveUser__Id.
                LoginFragment.this.addStudentToSharedPreferences(result);
                MyClass_DB myClass_db = new MyClass_DB(LoginFragment.this.getContext());

                String userId = MCS.getMYActiveUser__Id(getContext());
                if(mMode == MODE_FIRST_LOGIN) {
                    // The fragment may have left its host while the request ran; returning here
                    // skips database setup, but the student has already been stored by then.
                    if(getContext() == null || isDetached()) return;
                    myClass_db.initializeDatabase(getContext(), userId, new OnVolleyResponseCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // initializeDatabase also reports asynchronously, so the fragment is
                            // checked again before touching the dialog.
                            if(LoginFragment.this.getContext() == null || isDetached()) return;
                            // Once the done animation completes, first login moves on to pattern
                            // setup.
                            mProgressDialog.setProgressDone(getString(R.string.login_success), new ProgressDialog.OnProgressCompleteListener() {
                                @Override
                                public void onProgressDone() {
                                    openSetPatternActivity();
                                }
                            });
                        }

                        @Override
                        public void onError(ErrorHelper error) {
                            if(LoginFragment.this.getContext() == null || isDetached()) return;
                            // Three cases: an unknown error shows a generic message plus a button
                            // exposing the exception message, a network error shows the no-network
                            // text, and anything else shows the error's own message or the failed
                            // text when that message is empty.
                            if (error.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {

                                progressFailed(getString(R.string.unknown_error_message));
                                mProgressDialog.showExceptionButton(error.getExceptionMessage());

                            } else if (error.getCode() == ErrorHelper.ErrorCode.CODE_NO_NETWORK) {
                                progressFailedNoNetwork();
                            } else {
                                progressFailed(error.getMessage());
                            }
                        }
                    });
                }else {
                    // Add mode runs the same database initialization but, on success, returns to
                    // the previous screen rather than setting a pattern.
                    if(getContext() == null || isDetached()) return;
                myClass_db.initializeDatabase(getContext(), userId, new OnVolleyResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if(LoginFragment.this.getContext() == null || isDetached()) return;
                        mProgressDialog.setProgressDone(getString(R.string.school_added_success), new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                backToPatternLoginPage();
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorHelper error) {
                        if(LoginFragment.this.getContext() == null || isDetached()) return;
                        if (error.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN) {

                            progressFailed(getString(R.string.unknown_error_message));
                            mProgressDialog.showExceptionButton(error.getExceptionMessage());

                        }else if(error.getCode() == ErrorHelper.ErrorCode.CODE_NO_NETWORK) {
                            progressFailedNoNetwork();
                        } else {
                            progressFailed(error.getMessage());
                        }
                    }
                });
            }
            }

            @Override
            public void onError(ErrorHelper error) {
                // A failed login stores nothing; ErrorHandlerUtil decides how the dialog shows the
                // error.
                if(LoginFragment.this.getContext() == null || isDetached()) return;
                ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, error);
            }
        });
    }

    private void backToPatternLoginPage() {
        // Any view inside this fragment can locate the NavController; the toolbar is used because
        // no clicked view is at hand in this callback.
        Navigation.findNavController(mToolbar).popBackStack();
    }

    private boolean canLogin(CharSequence schoolCode, CharSequence userName, CharSequence password) {
        // Checks run in order school code, user name, password; e.g. with school code filled and
        // both others empty, only the user name gets an error and the focus.
        if (TextUtils.isEmpty(schoolCode)) {
            edtSchoolCodeLayout.setErrorEnabled(true);
            edtSchoolCodeLayout.setError(getString(R.string.school_code_empty_error_text));
            edtSchoolCode.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(userName)) {
            edtUserNameLayout.setErrorEnabled(true);
            edtUserNameLayout.setError(getString(R.string.user_name_empty_error_text));
            edtUserName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            edtPasswordLayout.setErrorEnabled(true);
            edtPasswordLayout.setError(getString(R.string.password_empty_error_text));
            edtPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void navigateToSupportPage(View v) {

        // Opens the support screen with the shared slide animations.
        NavDirections navDirections = LoginFragmentDirections.actionLoginFragmentToSupportFragment();
        Navigation.findNavController(v).navigate(navDirections, mNavOptionsWithSlideAnimationPopToLogin);

    }

    private void navigateToForgetPasswordPage(View v) {

        // Opens the reset-password screen with the same slide animations.
        NavDirections navDirections = LoginFragmentDirections.actionLoginFragmentToResetPasswordFragment();
        Navigation.findNavController(v).navigate(navDirections, mNavOptionsWithSlideAnimationPopToLogin);

    }

    private void openSetPatternActivity() {
        Intent intent = new Intent(getContext(), SetPatternActivity.class);
        // The result comes back to this fragment's onActivityResult under REQ_CODE_SET_PATTERN.
        startActivityForResult(intent, REQ_CODE_SET_PATTERN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the user on this
        // screen.
        if (requestCode == REQ_CODE_SET_PATTERN && resultCode == Activity.RESULT_OK) {
            openHomeActivity();
        }
    }

    private void addStudentToSharedPreferences(InterFace.retLogin_Sync result) {
        SHP_General shp_general = new SHP_General(getContext());
        // Arguments are positional, so their order must match add_Student's parameter list field
        // for field.
        shp_general.add_Student(result.School_Name, result.School_Code, result.School_Code2, result.Server_Address, result.Login_UserName, result.Login_Password, result.Active_User_address, result.Active_User_Name, result.Active_User_Family, result.Active_User_mobile, result.Active_User_Session, result.Active_User__Id, result.Pattern, result.User_Type, result.className, result.nationalCode, result.profileImageId, result.branchName, result.fatherName);
    }

    private void openHomeActivity() {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        startActivity(intent);
        // Finishing the host removes the login screens from the back stack, so Back from Home does
        // not return here.
        requireActivity().finish();
    }

}
