/*
 * Builds the navigation actions that leave the pattern-login screen. Two of them are plain actions
 * that carry only a destination id. The add-school action wraps an int login page mode. That
 * action keeps the mode in a map under the key "login_page_mode", copies it into a Bundle when
 * navigation calls getArguments, and uses the mode together with the action id for equality,
 * hashing and its string form.
 */
package ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import ir.zendalio.ati_school_student.R;

import java.util.HashMap;

public class PatternLoginFragmentDirections {
  private PatternLoginFragmentDirections() {
  }

  public static NavDirections actionPatternLoginFragmentToResetPatternFragment() {
    return new ActionOnlyNavDirections(R.id.action_patternLoginFragment_to_resetPatternFragment);
  }

  public static ActionPatternLoginFragmentToAddSchoolPage actionPatternLoginFragmentToAddSchoolPage(
      int loginPageMode) {
    return new ActionPatternLoginFragmentToAddSchoolPage(loginPageMode);
  }

  public static NavDirections actionPatternLoginFragmentToSupportFragment2() {
    return new ActionOnlyNavDirections(R.id.action_patternLoginFragment_to_supportFragment2);
  }

  /**
   * The mode lives in an untyped map. The constructor always puts the key and nothing removes it,
   * so getLoginPageMode can unbox the value without a null check.
   */
  public static class ActionPatternLoginFragmentToAddSchoolPage implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionPatternLoginFragmentToAddSchoolPage(int loginPageMode) {
        this.arguments.put("login_page_mode", loginPageMode);
    }

    @NonNull
    public ActionPatternLoginFragmentToAddSchoolPage setLoginPageMode(int loginPageMode) {
        this.arguments.put("login_page_mode", loginPageMode);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("login_page_mode")) {
        int loginPageMode = (int) arguments.get("login_page_mode");
        __result.putInt("login_page_mode", loginPageMode);
      }
      return __result;
    }

    public int getLoginPageMode() {
        return (int) arguments.get("login_page_mode");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPatternLoginFragmentToAddSchoolPage that = (ActionPatternLoginFragmentToAddSchoolPage) object;
      // Both objects always hold the key, so this check passes and the comparison comes down to
      // the mode and the action id.
      if (arguments.containsKey("login_page_mode") != that.arguments.containsKey("login_page_mode")) {
        return false;
      }
      if (getLoginPageMode() != that.getLoginPageMode()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With mode 2 and action id A, the first step gives 31*1+2 = 33 and the second gives 31*33 +
      // A = 1023 + A. Objects that are equal share both values, so they hash alike.
      result = 31 * result + getLoginPageMode();
      result = 31 * result + getActionId();
      return result;
    }

    @NonNull
    @Override
    public String toString() {
      return "ActionPatternLoginFragmentToAddSchoolPage(actionId=" + getActionId() + "){"
          + "loginPageMode=" + getLoginPageMode()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_patternLoginFragment_to_addSchoolPage;
    }
  }
}
