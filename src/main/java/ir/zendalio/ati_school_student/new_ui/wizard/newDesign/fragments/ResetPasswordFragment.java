/*
 * Collects a school code, national code and mobile number, and asks for a password reset only when
 * none of them is empty. The reset runs in two network steps: MCS.getServerName first resolves a
 * server from the school code, then performResetPassword posts the form to that server through
 * myVolley. One ProgressDialog, made in showProgress, is shared by both steps' callbacks and shows
 * progress, failure or success. On success, finishing the dialog pops the navigation back stack.
 * Every callback returns early when the fragment has no context or is detached, so a late reply
 * does not touch the views.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import androidx.navigation.Navigation;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordFragment extends Fragment {
    private TextView txtVersion;
    private Button btnResetPassword;
    private TextInputEditText edtNationalCode, edtPhoneNumber, edtSchoolCode;
    private TextInputLayout edtNationalCodeLayout, edtPhoneNumberLayout, edtSchoolCodeLayout;
    /**
     * Replaced by each showProgress call and read by the network callbacks, so it must exist
     * before any request starts; resetPassword ensures this by showing progress before it sends
     * anything.
     */
    private ProgressDialog mProgressDialog;
    private Toolbar mToolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower fields and the
        // button stay reachable; it is set on the host activity's window, not just on this
        // fragment.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reset_passwordy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // initViews uses the fields that findViews assigns, so this order is required.
        initViews();
    }

    private void findViews(View view) {
        edtNationalCode = view.findViewById(R.id.reset_password_fragment_edtNationalCode);
        edtNationalCodeLayout = view.findViewById(R.id.reset_password_fragment_edtNationalCodeLayout);
        edtPhoneNumber = view.findViewById(R.id.reset_password_fragment_edtPhoneNumber);
        edtPhoneNumberLayout = view.findViewById(R.id.reset_password_fragment_edtPhoneNumberLayout);
        edtSchoolCode = view.findViewById(R.id.reset_password_fragment_edtSchoolCode);
        edtSchoolCodeLayout = view.findViewById(R.id.reset_password_fragment_edtSchoolCodeLayout);
        btnResetPassword = view.findViewById(R.id.reset_password_fragment_btnReset);
        mToolbar = view.findViewById(R.id.reset_password_fragment_toolbar);
        txtVersion = view.findViewById(R.id.reset_password_fragment_version);
    }

    private void initViews() {
        btnResetPassword.setOnClickListener(view -> resetPassword());
        Drawable navIcon = mToolbar.getNavigationIcon();
        // Tints the toolbar's back icon white; this assumes the layout gives the toolbar a
        // navigation icon.
        DrawableCompat.setTint(navIcon, Color.WHITE);
        mToolbar.setNavigationOnClickListener(view -> Navigation.findNavController(view).popBackStack());

        // Each field gets a watcher from Util bound to its own layout, the same layout that
        // canResetPassword writes its empty-field error to.
        edtNationalCode.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtNationalCodeLayout));
        edtPhoneNumber.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtPhoneNumberLayout));
        edtSchoolCode.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtSchoolCodeLayout));
    }

    private void resetPassword() {
        // Validation fails before any dialog is shown or request is sent.
        if (!canResetPassword()) {
            return;
        }
        showProgress(getString(R.string.reset_password_title), getString(R.string.reset_password_message));
        // Only the school code picks the server. The other two fields are read later, in
        // performResetPassword, so edits made while the server lookup runs are what gets sent.
        final String schoolCode = edtSchoolCode.getText().toString();

        MCS.getServerName(getContext(), schoolCode, new OnVolleyResponseCallback<InterFace.retServerName>() {
            @Override
            public void onSuccess(InterFace.retServerName serverName) {
                // Drops the result if the user left the screen while the lookup was running.
                if (getContext() == null || isDetached()) return;
                performResetPassword(serverName);
            }

            @Override
            public void onError(ErrorHelper error) {
                if (getContext() == null || isDetached()) return;
                // Three outcomes: an unknown error shows a generic message plus a button with the
                // exception text, no network uses the dialog's dedicated state, and any other
                // error shows its own message, or the fallback from progressFailed if that message
                // is empty.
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
        // Runs as soon as the lookup is started, not when it completes.
        txtVersion.setText(MCS.getCurrent_Version(getContext()));
    }

    /**
     * Second step, run only after a successful server lookup. It builds the form and creates an
     * anonymous myVolley whose overrides handle the reply; the instance itself is not kept.
     */
    private void performResetPassword(InterFace.retServerName serverName) {
        String nationalCode = edtNationalCode.getText().toString();
        String mobile = edtPhoneNumber.getText().toString();

        Map<String, String> map = new HashMap<>();
        map.put("active_user", MCS.getActiveUserSession(getContext()));
        // Fixed values in status and type mark this as a forget-password request for a student
        // account.
        map.put("status", "forget_password");
        map.put("type", "student");
        // Both numbers pass through the same MCS conversion before they are sent.
        map.put("mellicode", MCS.ConverPersian2English(nationalCode));
        map.put("mobile", MCS.ConverPersian2English(mobile));

        // In debug mode a query parameter that starts a debugger session on the server is
        // appended; otherwise the URL is the bare endpoint.
        String url = serverName.Server_Address + "/db_notactiveuser.php"
                + (MCS.isDebugModeEnabled(getContext()) ? "?XDEBUG_SESSION_START=14961" : "");
        new myVolley(getContext(), url, MCS.getMYActiveUser__Id(getContext()), map) {
            @Override
            public void onResponse(String response) {
                // super runs first, so the base handling happens even when the fragment is already
                // gone.
                super.onResponse(response);
                if (ResetPasswordFragment.this.getContext() == null || ResetPasswordFragment.this.isDetached()) return;
                try {
                    // Expects JSON with result and data, where data parses into a map that holds
                    // message. A null result, non-map data or a missing message throws, and the
                    // catch below handles it.
                    Connection.response_structure db_rs = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = db_rs.result;
                    String content = ((LinkedTreeMap) db_rs.data).get("message").toString();

                    // Only the exact string "ok" counts as success; the server's message is shown
                    // in both cases.
                    if (result.equals("ok")) {
                        // The listener fires once the dialog has finished its success state, and
                        // only then is the screen popped.
                        mProgressDialog.setProgressDone(content, new ProgressDialog.OnProgressCompleteListener() {
                            @Override
                            public void onProgressDone() {
                                navigateToLoginPage();
                            }
                        });
                    } else {
                        progressFailed(content);
                    }
                } catch (Exception e) {
                    // The error record bundles the exception, a fixed Persian label, the sent form
                    // and the raw response for the shared handler.
                    ErrorHelper error = ErrorHandlerUtil.generateErrorHelperFromException(
                            ResetPasswordFragment.this.getContext(),
                            e,
                            "بازیابی رمز عبور",
                            map,
                            response,
                            ResetPasswordFragment.class);
                    ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The same detached guard as onResponse, applied after the base error handling.
                if (ResetPasswordFragment.this.getContext() == null || ResetPasswordFragment.this.isDetached()) return;
                ErrorHandlerUtil.handleProgressDialogError(
                        mProgressDialog,
                        error,
                        ResetPasswordFragment.class, map,
                        "بازیابی رمز عبور");
            }
        };
    }

    private void navigateToLoginPage() {
        // Finds the NavController through the toolbar, so the view must still be attached; it pops
        // back to whichever screen opened this one.
        Navigation.findNavController(mToolbar).popBackStack();
    }

    private boolean canResetPassword() {
        // Checks run in the order school code, national code, phone. The first empty field gets
        // its error and stops the check, so only one error shows at a time.
        if (Util.checkEmptyTextInputEditText(edtSchoolCode, edtSchoolCodeLayout, R.string.school_code_empty_error_text)) {
            return false;
        }
        if (Util.checkEmptyTextInputEditText(edtNationalCode, edtNationalCodeLayout, R.string.national_code_empty_error_text)) {
            return false;
        }
        if (Util.checkEmptyTextInputEditText(edtPhoneNumber, edtPhoneNumberLayout, R.string.phone_number_empty_error_text)) {
            return false;
        }
        return true;
    }

    private void showProgress(String title, String message) {
        mProgressDialog = ProgressDialog.getInstance(title, message);
        // The tag lookup keeps a second dialog from being shown while one with this tag is already
        // in the fragment manager.
        if (getParentFragmentManager().findFragmentByTag("reset_password_progress_dialog") == null) {
            mProgressDialog.show(getParentFragmentManager(), "reset_password_progress_dialog");
        }
    }

    private void progressFailed(String message) {
        // TextUtils.isEmpty also covers null, so a null or empty message falls back to the generic
        // failure text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.failed_message);
        }
        mProgressDialog.setProgressFailed(message, null, true);
    }

    private void progressFailedNoNetwork() {
        // A separate dialog state from progressFailed, with its own no-network message.
        mProgressDialog.setProgressFailedNoNetwork(getString(R.string.no_network_failed_message), true);
    }
}
