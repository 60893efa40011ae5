/*
 * Settings sub-screen shown in MoreFragment's host container. It offers a password dialog, a
 * pattern change with a result toast, and a log-out confirmation leading to PatternLoginActivity
 * in log-out mode. It also has an edit-information screen, a debug switch mirrored into shared
 * preferences, and a hidden list opened by quick repeated taps on the last-message-number entry.
 * onViewCreated registers a back callback that pops the parent back stack, then finds the entries
 * and attaches listeners, in that order. tapCount and schedulerStarted are shared between the tap
 * handler and its delayed reset.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.SetPatternActivity;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments.PatternLoginFragment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.WarningDialog;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities.EditInformationActivity;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities.HiddenStudentListActivity;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.dialogs.ChangePasswordDialog;

public class SettingPreferenceFragment extends PreferenceFragmentCompat implements WarningDialog.OnButtonsClickListener {

    /**
     * Matches the SetPatternActivity result in onActivityResult.
     */
    private static final int REQ_CODE_CHANGE_PATTERN = 32;
    private Preference pfrLogOut;
    private Preference pfrChangePassword;
    private Preference pfrChangePattern;
    private Preference pfrLastMessageNumber;
    private SwitchPreferenceCompat mShowDebugging;
    private Preference pfrEditInfo;
    /**
     * Taps counted within the current two-second window; the delayed reset sets it back to 0.
     */
    private int tapCount = 0;
    /**
     * True while a reset is pending, so each window has only one timer.
     */
    private boolean schedulerStarted = false;

    public static SettingPreferenceFragment getInstance() {
        return new SettingPreferenceFragment();
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.setting_preference_layout, rootKey);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The callback is bound to getViewLifecycleOwner, so it is removed with the view. Pressing
        // Back pops the entry MorePreferenceFragment pushed and shows the menu again, instead of
        // leaving the activity.
        super.onViewCreated(view, savedInstanceState);

        // register back press callback
        if (getActivity() != null)
            getActivity().getOnBackPressedDispatcher()
                    .addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            getParentFragmentManager().popBackStack();
                        }
                    });


        findPreferences();
        initPreferences();

    }

    private void initPreferences() {
        pfrChangePassword.setOnPreferenceClickListener(preference -> {
            openChangePasswordDialog();
            return true;
        });

        pfrChangePattern.setOnPreferenceClickListener(preference -> {
            openChangePatternActivity();
            return true;
        });

        pfrLogOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                showWarningDialogBeforeLogOut();

                return true;
            }
        });

        // set last message number
        String lastMessageNumber = MCS.getLastMessageNumber(getContext());
        // The summary shows the value read once, when the view is created.
        pfrLastMessageNumber.setSummary(lastMessageNumber);
        pfrLastMessageNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                performOpenHiddenActivity();
                return true;
            }
        });

        // set debug mode
        mShowDebugging.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // For a switch, newValue is a Boolean. It is copied into the general shared
                // preferences under "debug_mode", and returning true lets the switch also store
                // its own state.
                boolean isDebugMode = (boolean) newValue;
                MCS.GeneralSharedPreferences(getContext()).edit()
                        .putBoolean("debug_mode", isDebugMode)
                        .apply();
                return true;
            }
        });

        pfrEditInfo.setOnPreferenceClickListener(preference -> {
            openEditInfoActivity();
            return true;
        });

    }

    /**
     * The first tap starts a 2000 ms timer, and every tap until it fires adds to the same count.
     * For example, taps at 0, 0.3, 0.6, 0.9 and 1.2 s reach 5 and open the list. The same five
     * taps spread over 2.5 s are split by the reset at 2 s and never reach 5.
     */
    private void performOpenHiddenActivity() {
        if (!schedulerStarted) {
            // reset tap count in 2 seconds
            new Handler().postDelayed(() -> {
                tapCount = 0;
                schedulerStarted = false;
            }, 2000);
            schedulerStarted = true;
        }

        tapCount++;

        // if tap clicked 5 times open activity
        if (tapCount == 5) {
            startActivity(new Intent(getContext(), HiddenStudentListActivity.class));
        }
    }

    private void findPreferences() {
        pfrChangePassword = findPreference(getString(R.string.key_change_password));
        pfrChangePattern = findPreference(getString(R.string.key_change_pattern));
        pfrLastMessageNumber = findPreference(getString(R.string.key_last_message_number));
        pfrLogOut = findPreference(getString(R.string.key_logout_account));
        mShowDebugging = findPreference(getString(R.string.key_debugging));
        pfrEditInfo = findPreference(getString(R.string.key_edit_info));
    }


    private void openChangePasswordDialog() {
        ChangePasswordDialog dialogFragment = ChangePasswordDialog.getInstance();

        // The tag lookup stops a second copy from being shown if the entry is tapped while the
        // dialog is already open.
        if (getParentFragmentManager().findFragmentByTag("change_password_dialog") == null)
            dialogFragment.show(getParentFragmentManager(), "change_password_dialog");
    }


    private void openChangePatternActivity() {
        Intent intent = new Intent(getContext(), SetPatternActivity.class);
        // The outcome is handled in onActivityResult under REQ_CODE_CHANGE_PATTERN.
        startActivityForResult(intent, REQ_CODE_CHANGE_PATTERN);
    }

    private void openEditInfoActivity() {
        Intent intent = new Intent(getContext(), EditInformationActivity.class);
        startActivity(intent);
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.fragment_slide_fade_enter_anim, R.anim.noting_anim);
    }

    private void showWarningDialogBeforeLogOut() {
        WarningDialog dialog = new WarningDialog.Builder()
                .setTitle(getString(R.string.logout_warning_title))
                .setMessage(getString(R.string.logout_warning_message))
                .setUsedIn(WarningDialog.USED_IN_FRAGMENT)
                .build();

        // show message
        dialog.setTargetFragment(this, 4);
        dialog.showWarning(getParentFragmentManager(), "log_out_warning");
    }

    @Override
    public void onCancelClicked(@NonNull WarningDialog dialog) {
        // cancel clicked
        dialog.dismiss();
    }

    @Override
    public void onConfirmClicked(@NonNull WarningDialog dialog) {
        // go to pattern login in logout mode
        goPatternLoginWithLogoutMode();
        // The log-out screen is launched before the dialog is dismissed.
        dialog.dismiss();
    }

    private void goPatternLoginWithLogoutMode() {
        Intent intent = new Intent(getContext(), PatternLoginActivity.class);
        // Passes MODE_LOG_OUT and the active user's id under "student", then finishes this
        // activity so the settings cannot be reached with Back.
        intent.putExtra("mode", PatternLoginFragment.MODE_LOG_OUT);
        intent.putExtra("student", MCS.getMYActiveUser__Id(getContext()));
        startActivity(intent);
        requireActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears only for this request code with RESULT_OK; a cancelled pattern change
        // shows nothing.
        if (requestCode == REQ_CODE_CHANGE_PATTERN) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), R.string.pattern_changed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
