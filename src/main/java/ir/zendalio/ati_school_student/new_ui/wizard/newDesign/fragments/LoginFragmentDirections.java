/*
 * Static factories for the two argument-free navigation actions out of the login screen, support
 * and reset password; LoginFragment passes the returned NavDirections to NavController.navigate.
 */
package ir.zendalio.ati_school_student.new_ui.wizard.newDesign.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ir.zendalio.ati_school_student.R;

public class LoginFragmentDirections {

    private LoginFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionLoginFragmentToSupportFragment() {
        return new ActionOnlyNavDirections(R.id.action_loginFragment_to_supportFragment);
    }
    @NonNull
    public static NavDirections actionLoginFragmentToResetPasswordFragment() {
        return new ActionOnlyNavDirections(R.id.action_loginFragment_to_resetPasswordFragment);
    }
}
