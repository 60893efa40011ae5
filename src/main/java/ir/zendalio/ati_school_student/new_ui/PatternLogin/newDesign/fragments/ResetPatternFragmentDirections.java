/*
 * Supplies the single navigation action from the reset-pattern screen, an argument-free action to
 * the password recovery destination.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ir.zendalio.ati_school_student.R;

public class ResetPatternFragmentDirections {
  private ResetPatternFragmentDirections() {
  }

  public static NavDirections actionResetPatternFragmentToPasswordRecoveryFragment3() {
    return new ActionOnlyNavDirections(R.id.action_resetPatternFragment_to_passwordRecoveryFragment3);
  }
}
