/*
 * Builds the "more" menu from an XML preference resource and gives each entry an action. Entries
 * can open activities, switch to a new student, exit, restore data, or swap
 * SettingPreferenceFragment into MoreFragment's host container. onCreatePreferences inflates the
 * entries, and onViewCreated then creates the database helper, finds the entries by
 * string-resource keys and attaches listeners, in that order. Exit is confirmed through a
 * WarningDialog whose buttons report back to this fragment's OnButtonsClickListener methods. A
 * restore shows a progress dialog and calls mdb.restore; on success it broadcasts
 * MoreFragment.ACTION_RESTORE so the header above refreshes.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_DB;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.activities.PatternLoginActivity;
import ir.zendalio.ati_school_student.new_ui.PatternLogin.newDesign.fragments.PatternLoginFragment;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.WarningDialog;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities.ActiveSessionActivity;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities.StorageManagerActivity;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.SupportActivity;

public class MorePreferenceFragment extends PreferenceFragmentCompat implements WarningDialog.OnButtonsClickListener {

    private Preference pfrManageStorage;
    private Preference pfrChangeStudent;
    private Preference pfrSettings;
    private Preference pfrActiveSessions;
    private Preference pfrRestoreData;
    private Preference pfrSupport;
    private Preference pfrExit;
    /**
     * Assigned in onViewCreated, before any listener that can call restoreData is attached.
     */
    private MyClass_DB mdb;

    public static MorePreferenceFragment getInstance() {
        return new MorePreferenceFragment();
    }


    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // This runs before onViewCreated, so the entries already exist when findPreferences looks
        // them up.
        setPreferencesFromResource(R.xml.more_preference_layout, rootKey);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mdb = new MyClass_DB(getContext());
        // findPreferences must come first, since initPreferences calls methods on the fields it
        // assigns.
        findPreferences();
        initPreferences();

    }

    private void initPreferences() {
        // Each listener returns true to mark the click as handled.
        pfrManageStorage.setOnPreferenceClickListener(preference -> {
            openManageStorageActivity();
            return true;
        });

        pfrChangeStudent.setOnPreferenceClickListener(preference -> {
            changeStudent();
            return true;
        });

        pfrExit.setOnPreferenceClickListener(preference -> {
            showWarningBeforeExit();
            return true;
        });

        pfrSupport.setOnPreferenceClickListener(preference -> {
            openSupportPage();
            return true;
        });

        // The version summary is set only while attached, because both the version lookup and
        // getString need a context.
        if (getContext() != null) {
            String version = MCS.getCurrent_Version(getContext());
            pfrSupport.setSummary(getString(R.string.app_version_S, version));
        }


        // Setting the target fragment and USED_IN_FRAGMENT pairs the dialog with the
        // onCancelClicked and onConfirmClicked overrides below.
        pfrSettings.setOnPreferenceClickListener(preference -> {
            navigateToSettingPage();
            return true;
        });

        pfrActiveSessions.setOnPreferenceClickListener(preference -> {
            openActiveSessionActivity();
            return true;
        });

        pfrRestoreData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                restoreData();
                return true;
            }
        });
    }

    private void showWarningBeforeExit() {
        WarningDialog dialog = new WarningDialog.Builder()
                .setMessage(getString(R.string.exit_app_warning_message))
                .setUsedIn(WarningDialog.USED_IN_FRAGMENT)
                .build();

        dialog.setTargetFragment(this, 3);
        dialog.showWarning(getParentFragmentManager(), "exit_app_warning");
    }

    @Override
    public void onCancelClicked(@NonNull WarningDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirmClicked(@NonNull WarningDialog dialog) {
        dialog.dismiss();
        // Confirming exit finishes the host activity.
        requireActivity().finish();
    }

    /**
     * Opens PatternLoginActivity in MODE_CHANGE_STUDENT and finishes the current activity, so Back
     * does not return to the previous student's menu.
     */
    private void changeStudent() {
        Intent intent = new Intent(getActivity(), PatternLoginActivity.class);
        intent.putExtra("mode", PatternLoginFragment.MODE_CHANGE_STUDENT);
        startActivity(intent);
        requireActivity().finish();
    }

    private void restoreData() {
        // start restoring data
        ProgressDialog progressDialog = ProgressDialog.getInstance(getString(R.string.restore_data), getString(R.string.restore_data_message));
        progressDialog.showProgressDialog(getParentFragmentManager(), "restoreData");

        // perform  restore
        String userId = MCS.getMYActiveUser__Id(getContext());
        // Read before the asynchronous call, because getString needs an attached fragment and the
        // callback can arrive after the fragment detaches.
        String successMessage = getString(R.string.data_update_successfully);
        mdb.restore(getContext(), userId, new OnVolleyResponseCallback<Void>() {
            @Override
            public void onSuccess(Void voidResponse) {
                progressDialog.setProgressDone(successMessage, new ProgressDialog.OnProgressCompleteListener() {
                    @Override
                    public void onProgressDone() {
                        // By the time the progress animation completes, the fragment may be
                        // detached; without a context the broadcast is skipped.
                        if (getContext() != null) {
                            // MoreFragment's receiver matches this action and re-runs its
                            // initViews.
                            Intent intent = new Intent(MoreFragment.ACTION_RESTORE);
                            LocalBroadcastManager.getInstance(getContext())
                                    .sendBroadcast(intent);
                        }
                    }
                });
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                // Server-message and timeout errors show only the message, unknown errors also
                // offer a button with the exception text, and no-network errors use their own
                // failure state.
                switch (errorHelper.getCode()) {

                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        progressDialog.setProgressFailed(errorHelper.getMessage(), null, true);
                        break;

                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        progressDialog.setProgressFailed(errorHelper.getMessage(), null, true);
                        progressDialog.showExceptionButton(errorHelper.getExceptionMessage());
                        break;

                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        progressDialog.setProgressFailedNoNetwork(errorHelper.getMessage(), true);
                        break;
                }
            }
        });
    }

    /**
     * These activity launches share one slide-fade enter animation paired with noting_anim.
     */
    private void openActiveSessionActivity() {
        Intent intent = new Intent(getContext(), ActiveSessionActivity.class);
        startActivity(intent);
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.fragment_slide_fade_enter_anim, R.anim.noting_anim);
    }

    private void navigateToSettingPage() {
        // The four animations are enter, exit, pop-enter and pop-exit. The transaction goes on the
        // back stack, so popping it brings this menu back into the host container.
        // SettingPreferenceFragment triggers that pop from its back callback.
        getParentFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_enter_anim, R.anim.fragment_slide_exit_anim, R.anim.fragment_slide_pop_enter_anim, R.anim.fragment_slide_fade_pop_exit_anim)
                .addToBackStack("asdsa")
                .replace(R.id.fragment_more_preferenceFragmentHost, SettingPreferenceFragment.getInstance(), "setting_preference_fragment")
                .commit();
    }

    private void openSupportPage() {
        Intent mainIntent = new Intent(getContext(), SupportActivity.class);
        startActivity(mainIntent);

        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.fragment_slide_fade_enter_anim, R.anim.noting_anim);
    }


    private void openManageStorageActivity() {
        Intent mainIntent = new Intent(getContext(), StorageManagerActivity.class);
        startActivity(mainIntent);

        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.fragment_slide_fade_enter_anim, R.anim.noting_anim);
    }

    private void findPreferences() {
        // Each key must match one in more_preference_layout; findPreference returns null for an
        // unknown key, and initPreferences would then fail on that field.
        pfrManageStorage = findPreference(getString(R.string.key_manage_storage));
        pfrChangeStudent = findPreference(getString(R.string.key_change_student));
        pfrSettings = findPreference(getString(R.string.key_settings));
        pfrActiveSessions = findPreference(getString(R.string.key_active_session));
        pfrRestoreData = findPreference(getString(R.string.key_restore_data));
        pfrSupport = findPreference(getString(R.string.key_support));
        pfrExit = findPreference(getString(R.string.key_exit));
    }


}
