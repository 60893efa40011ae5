/*
 * Lets a user set a new unlock pattern after proving who they are with a school code, user name
 * and password, which are checked against the students stored on the device. onViewCreated looks
 * up the views and then wires the toolbar back button, the forgot-password link and the confirm
 * button. Confirming runs resetPattern: it validates the fields, searches the stored students and,
 * on a match, starts SetPatternActivity for a result. A RESULT_OK for that request opens
 * HomeActivity and finishes the host activity.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.Student;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.SetPatternActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;

import java.util.List;

public class ResetPatternFragment extends Fragment {


    /**
     * Request code that onActivityResult matches to recognise the return from SetPatternActivity.
     */
    private final static int REQ_CODE_SET_PATTERN = 102;

    /**
     * Slide animations used when navigating to password recovery; they are rebuilt each time the
     * view is created.
     */
    private NavOptions mNavOptionsWithSlideAnimationPopToLogin;
    private Toolbar mToolbar;
    private TextView txtForgetPassword;
    private TextInputEditText edtSchoolCode, edtPassword, edtUserName;
    private TextInputLayout edtSchoolCodeLayout, edtPasswordLayout, edtUserNameLayout;
    private Button btnOk;
    private ProgressDialog mProgressDialog;
    private TextView txtVersion;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window when the soft keyboard opens, so the layout shrinks instead of being
        // covered.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_pattern, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavOptionsWithSlideAnimationPopToLogin = new NavOptions.Builder()
                .setEnterAnim(R.anim.fragment_slide_enter_anim)
                .setExitAnim(R.anim.fragment_slide_exit_anim)
                .setPopEnterAnim(R.anim.fragment_slide_pop_enter_anim)
                .setPopExitAnim(R.anim.fragment_slide_pop_exit_anim).build();




        // findViews must run first, because initViews dereferences the fields it fills.
        findViews(view);
        initViews();
    }

    private void initViews() {
        // The layout must give the toolbar a navigation icon, since DrawableCompat.setTint needs a
        // non-null drawable to tint white.
        DrawableCompat.setTint(mToolbar.getNavigationIcon(), Color.WHITE);

        /************************* Set Listener ***********************************/

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops this destination off the nav back stack instead of finishing
                // the activity.
                Navigation.findNavController(view).popBackStack();
            }
        });

        txtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToForgetPasswordPage(view);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPattern();
            }
        });


        // Each field gets a watcher built around its own TextInputLayout, which is the same layout
        // canLogin puts errors on.
        edtPassword.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtPasswordLayout));
        edtSchoolCode.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtSchoolCodeLayout));
        edtUserName.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtUserNameLayout));
        txtVersion.setText(MCS.getCurrent_Version(getContext()));
    }

    private void navigateToForgetPasswordPage(View view) {
        NavDirections directions = ResetPatternFragmentDirections.actionResetPatternFragmentToPasswordRecoveryFragment3();
        Navigation.findNavController(view).navigate(directions, mNavOptionsWithSlideAnimationPopToLogin);
    }

    private void findViews(View view) {
        mToolbar = view.findViewById(R.id.reset_pattern_fragment_toolbar);
        txtForgetPassword = view.findViewById(R.id.reset_pattern_fragment_bottom_txtForgetPassword);
        edtSchoolCode = view.findViewById(R.id.reset_pattern_fragment_edtSchoolCode);
        edtSchoolCodeLayout = view.findViewById(R.id.reset_pattern_fragment_edtSchoolCodeLayout);
        edtPassword = view.findViewById(R.id.reset_pattern_fragment_edtPassword);
        edtPasswordLayout = view.findViewById(R.id.reset_pattern_fragment_edtPasswordLayout);
        edtUserName = view.findViewById(R.id.reset_pattern_fragment_edtUserName);
        edtUserNameLayout = view.findViewById(R.id.reset_pattern_fragment_edtUserNameLayout);
        btnOk = view.findViewById(R.id.reset_pattern_fragment_btnLogin);
        mToolbar = view.findViewById(R.id.reset_pattern_fragment_toolbar);
        txtVersion = view.findViewById(R.id.reset_pattern_fragment_version);

    }

    private void showProgress(String title, String message) {
        mProgressDialog = ProgressDialog.getInstance(title, message);
        // The dialog is shown only when no fragment tagged login_progress_dialog is already in the
        // parent manager, so repeated calls do not stack dialogs. mProgressDialog is still
        // replaced with the new instance each time.
        if(getParentFragmentManager().findFragmentByTag("login_progress_dialog")==null){
            mProgressDialog.show(getParentFragmentManager(), "login_progress_dialog");
        }
    }


    private void progressFailed(String message) {
        // A null or empty message falls back to the generic failure string. mProgressDialog must
        // already have been set by showProgress.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.failed_message);
        }
        mProgressDialog.setProgressFailed(message, null, true);
    }

    private void progressFailedNoNetwork() {
        mProgressDialog.setProgressFailedNoNetwork(
                getString(R.string.no_network_failed_message),
                true);
    }

    private void resetPattern() {
        CharSequence schoolCode = edtSchoolCode.getText();
        CharSequence userName = edtUserName.getText();
        CharSequence password = edtPassword.getText();

        boolean canLogin = canLogin(schoolCode,
                userName,
                password);


        // Stops here when a field is empty; canLogin has already shown that field's error.
        if (!canLogin) {
            return;
        }

        // Credentials are checked only against students stored on this device. All three values
        // must match a stored record exactly, using case-sensitive String.equals, and the first
        // match ends the search. An empty list never matches, so the snackbar is shown.
        List<Student> students = Student.getAllStudent(getContext());
        boolean userNameAndSchoolCodeIsOK = false;
        for (Student student : students) {
            if (student.getSchoolCode().equals(schoolCode.toString())
                    && student.getUserName().equals(userName.toString())
                    && student.getPassword().equals(password.toString())) {
                userNameAndSchoolCodeIsOK = true;
                break;
            }
        }

        if (!userNameAndSchoolCodeIsOK) {
            new MySnackbar().simpleSnackbar(btnOk, getString(R.string.can_not_change_pattern_message));
            return;
        }
        openSetPatternActivity();
    }

    /**
     * Checks the fields in the order school code, user name, password, and flags only the first
     * empty one by setting its layout error and moving focus to it. For example, school code "12"
     * with an empty user name and password marks only the user name; the password is checked once
     * the user name is filled. Returns true only when all three fields are non-empty.
     */
    private boolean canLogin(CharSequence schoolCode, CharSequence userName, CharSequence password) {
        boolean ok = true;

        if (TextUtils.isEmpty(schoolCode)) {
            edtSchoolCodeLayout.setErrorEnabled(true);
            edtSchoolCodeLayout.setError(getString(R.string.school_code_empty_error_text));
            edtSchoolCode.requestFocus();
            ok = false;
        } else if (TextUtils.isEmpty(userName)) {
            edtUserNameLayout.setErrorEnabled(true);
            edtUserNameLayout.setError(getString(R.string.user_name_empty_error_text));
            edtUserName.requestFocus();
            ok = false;
        } else if (TextUtils.isEmpty(password)) {
            edtPasswordLayout.setErrorEnabled(true);
            edtPasswordLayout.setError(getString(R.string.password_empty_error_text));
            edtPassword.requestFocus();
            ok = false;
        }

        return ok;
    }

    private void openSetPatternActivity() {
        Intent intent = new Intent(getContext(), SetPatternActivity.class);
        // Started for a result so that onActivityResult learns whether SetPatternActivity ended
        // with RESULT_OK; request code 102 identifies the reply.
        startActivityForResult(intent, REQ_CODE_SET_PATTERN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or any result other than RESULT_OK, leaves the user on this
        // screen.
        if (requestCode == REQ_CODE_SET_PATTERN && resultCode == Activity.RESULT_OK) {
            openHomeActivity();
        }
    }

    private void openHomeActivity() {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        startActivity(intent);
        // Finishing the host activity after starting HomeActivity means Back from home does not
        // return to the pattern screens.
        requireActivity().finish();
    }


}
