/*
 * Shows a dialog where the user types the current password and a new password twice, checks the
 * entries on the device, then sends a change request and stores the new password once the server
 * accepts it. A confirm tap runs performChangePassword, which calls canChangePassword for the
 * network, empty-field and match checks, then locks the form and calls changePassword.
 * changePassword builds the request parameters and a myVolley request. Its response handlers turn
 * the JSON reply or a network error into a call on OnVolleyResponseCallback. That callback,
 * defined in performChangePassword, hides the loading state on both outcomes, and either dismisses
 * the dialog or unlocks it for another try.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialog extends DialogFragment {


    private TextInputEditText edtCurrentPassword;
    private TextInputLayout edtCurrentPasswordLayout;
    private TextInputEditText edtNewPassword;
    private TextInputLayout edtNewPasswordLayout;
    private TextInputEditText edtNewPasswordAgain;
    private TextInputLayout edtNewPasswordAgainLayout;
    private RelativeLayout mProgressbarContainer;
    private Button btnConfirm;
    /**
     * Id of the active user, read once in onViewCreated. It keys the stored-password lookup in
     * canChangePassword and the update in onSuccess, and it is passed to myVolley.
     */
    private String mActiveUserId;

    public static ChangePasswordDialog getInstance() {
        return new ChangePasswordDialog();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is set before the dialog is built; STYLE_NO_FRAME drops
        // the default frame and leaves sizing to the given style.
        setStyle(STYLE_NO_FRAME, R.style.Dialog90PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_change_password_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the views are wired, so the id is already set when the first confirm tap can
        // reach canChangePassword.
        mActiveUserId = MCS.getMYActiveUser__Id(getContext());
        findViews(view);
        initViews();

    }

    private void findViews(View view) {

        mProgressbarContainer = view.findViewById(R.id.dialog_change_password_progressbarContainer);
        btnConfirm = view.findViewById(R.id.dialog_change_password_btnConfirm);
        edtNewPassword = view.findViewById(R.id.dialog_change_password_edtNewPassword);
        edtNewPasswordLayout = view.findViewById(R.id.dialog_change_password_edtNewPasswordLayout);
        edtNewPasswordAgain = view.findViewById(R.id.dialog_change_password_edtNewPasswordAgain);
        edtNewPasswordAgainLayout = view.findViewById(R.id.dialog_change_password_edtNewPasswordAgainLayout);
        edtCurrentPassword = view.findViewById(R.id.dialog_change_password_edtCurrentPassword);
        edtCurrentPasswordLayout = view.findViewById(R.id.dialog_change_password_edtCurrentPasswordLayout);
    }

    private void initViews() {

        btnConfirm.setOnClickListener(v -> performChangePassword());


        // Each field gets a watcher built for its own layout, the same layout that
        // canChangePassword writes its error text to.
        edtCurrentPassword.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtCurrentPasswordLayout));
        edtNewPassword.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtNewPasswordLayout));
        edtNewPasswordAgain.addTextChangedListener(Util.getErrorHandlerTextWatcher(edtNewPasswordAgainLayout));

    }

    private void performChangePassword() {
        Editable edtCurrentPasswordEditable = edtCurrentPassword.getText();
        Editable newPassword = edtNewPassword.getText();
        Editable newPasswordAgain = edtNewPasswordAgain.getText();
        // Any failed check has already shown its own field error or toast, so returning here needs
        // no extra feedback.
        boolean canChangePassword = canChangePassword(edtCurrentPasswordEditable, newPassword, newPasswordAgain);
        if (!canChangePassword)
            return;
        // The username comes from stored user data, not from the form.
        String username = MCS.getUserName(getContext());

        // These three steps lock the form while the request runs: the button is hidden so it can't
        // be tapped twice, the inputs are disabled, and back or outside taps can't close the
        // dialog.
        showLoading();
        enableAllWidgets(false);
        setCancelable(false);
        changePassword(username, newPassword.toString(), new OnVolleyResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                hideLoading();
                Toast.makeText(getContext(), R.string.password_changed_success, Toast.LENGTH_SHORT).show();
                // Saves the new password locally under the active user id, so the next
                // current-password check in canChangePassword compares against it. The Editable is
                // read here at callback time; the inputs stay disabled until then.
                MCS.setPassword(getContext(), newPassword.toString(), mActiveUserId);
                dismiss();
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideLoading();
                // Undoes the lock from performChangePassword so the user can edit the fields and
                // retry.
                enableAllWidgets(true);
                setCancelable(true);
                Toast.makeText(getContext(), errorHelper.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Toggles only the three input layouts; the confirm button is handled through visibility in
     * showLoading and hideLoading.
     */
    private void enableAllWidgets(boolean isEnable) {
        edtCurrentPasswordLayout.setEnabled(isEnable);
        edtNewPasswordLayout.setEnabled(isEnable);
        edtNewPasswordAgainLayout.setEnabled(isEnable);
    }

    /**
     * Checks run in order and the first failure stops the run, so only one error shows at a time.
     * Example: correct current password, new "abc", repeat "abd" passes the first four checks and
     * fails the last, with the error on the repeat field.
     */
    private boolean canChangePassword(Editable edtCurrentPasswordEditable, Editable newPassword, Editable newPasswordAgain) {
        if (!MCS.isOnline(getContext())) {
            Toast.makeText(getContext(), R.string.no_network_failed_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(edtCurrentPasswordEditable)) {

            edtCurrentPasswordLayout.setErrorEnabled(true);
            edtCurrentPasswordLayout.setError(getString(R.string.current_password_empty_error_text));
            return false;
        }
        // The entry is compared with the password stored on the device for the active user, not
        // checked by the server.
        if (!MCS.getPassword(getContext(), mActiveUserId).equals(edtCurrentPasswordEditable.toString())) {
            edtCurrentPasswordLayout.setErrorEnabled(true);
            edtCurrentPasswordLayout.setError(getString(R.string.current_password_do_not_match_error_text));
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            edtNewPasswordLayout.setErrorEnabled(true);
            edtNewPasswordLayout.setError(getString(R.string.new_password_empty_error_text));
            return false;
        }
        if (TextUtils.isEmpty(newPasswordAgain)) {
            edtNewPasswordAgainLayout.setErrorEnabled(true);
            edtNewPasswordAgainLayout.setError(getString(R.string.new_password_again_empty_error_text));
            return false;
        }
        if (!newPassword.toString().equals(newPasswordAgain.toString())) {
            edtNewPasswordAgainLayout.setErrorEnabled(true);
            edtNewPasswordAgainLayout.setError(getString(R.string.new_password_do_not_match_error_text));
            return false;
        }
        return true;
    }

    private void changePassword(String username, String newPassword, OnVolleyResponseCallback<Void> callback) {

        final WeakReference<Context> contextReference = new WeakReference<>(getContext());

        final Map<String, String> params = new HashMap<>();

        // The request is identified by the status "change_password" and type "student", plus the
        // active user session, the username and the new password.
        params.put("active_user", MCS.getActiveUserSession(getActivity()));
        params.put("status", "change_password");
        params.put("type", "student");
        params.put("username", username);
        params.put("password", newPassword);


        // The request object is created here and not kept; its two overridden handlers are the
        // only path back to the callback.
        new myVolley(contextReference.get(), mActiveUserId, params) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // If the dialog has lost its context or been detached, the callback is not called,
                // so a closed dialog's views are never touched.
                if (ChangePasswordDialog.this.getContext() == null || ChangePasswordDialog.this.isDetached())
                    return;

                try {

                    Connection.response_structure Res = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = Res.result;
                    Object data = Res.data;
                    // A result of "ok" counts as success and carries no data, since the callback
                    // type is Void.
                    if (result.equals("ok")) {
                        callback.onSuccess(null);
                    } else {
                        // On any other result, the message is read from the data map. If data is
                        // not a map or lacks "message", the exception lands in the catch below.
                        String message = ((LinkedTreeMap) data).get("message").toString();

                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message));
                    }

                } catch (Exception e) {
                    // Any parse or cast failure becomes an ErrorHelper built from the exception,
                    // the sent params and the raw response.
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(ChangePasswordDialog.this.getContext(), e, "  تغییر رمز عبور ", params, response, ChangePasswordDialog.class));
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (ChangePasswordDialog.this.getContext() == null || ChangePasswordDialog.this.isDetached())
                    return;

                // Network-level failures are turned into an ErrorHelper from the VolleyError
                // together with the sent params.
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(ChangePasswordDialog.this.getContext(), error, " تغییر رمز عبور", params, ChangePasswordDialog.class));
            }
        };


    }

    /**
     * showLoading and hideLoading swap the confirm button and the progress container; the button
     * is only made invisible, so its space in the layout stays reserved.
     */
    private void showLoading() {
        btnConfirm.setVisibility(View.INVISIBLE);
        mProgressbarContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        btnConfirm.setVisibility(View.VISIBLE);
        mProgressbarContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Applied in onStart because the dialog window exists by then; the drawable
                // replaces the window's default background.
                dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_help_bg);
            }
        }
    }

}
