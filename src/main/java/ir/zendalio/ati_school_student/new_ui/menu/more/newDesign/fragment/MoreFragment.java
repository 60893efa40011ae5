/*
 * Shows the active student's name, school name, profile image and school code above a nested
 * preference menu, and refreshes those fields when a restore broadcast arrives. onViewCreated
 * binds the views, fills them, registers a local receiver for ACTION_RESTORE, and then puts
 * MorePreferenceFragment into the host container. After a successful restore,
 * MorePreferenceFragment sends that action, and the receiver re-runs initViews. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, so both calls are tied to the
 * view's lifetime.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;

public class MoreFragment extends Fragment {

    /**
     * MorePreferenceFragment sends this action through LocalBroadcastManager once a restore
     * finishes, and the receiver below listens for it.
     */
    public static final String ACTION_RESTORE = "ir.zendalio.ati_school_student.action_restore";
    private TextView txtStudentName;
    private TextView txtSchoolName;
    private SmartProfileImageView imgProfile;
    private TextView txtSchoolCode;
    /**
     * Created anew for each view in initReceivers and released in onDestroyView.
     */
    private BroadcastReceiver mRestoreReceiver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initViews, because initViews writes into the fields that
        // findViews assigns.
        findViews(view);
        initViews();
        initReceivers();

        // replace, not add, so any fragment already in the host container is swapped out instead
        // of having a second menu stacked over it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_more_preferenceFragmentHost, MorePreferenceFragment.getInstance())
                .commit();

    }

    private void initReceivers() {
        mRestoreReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This repeats the filter's condition, so only restore intents cause the header to
                // re-read the stored user data.
                if (ACTION_RESTORE.equals(intent.getAction())) {
                     // refresh UI
                     initViews();
                }
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_RESTORE);
        // The receiver is registered only while a context exists.
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRestoreReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView means no broadcast can reach initViews while
        // the views are being torn down.
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRestoreReceiver);
        super.onDestroyView();
    }

    /**
     * Every value is re-read through MCS on each call, so the same method serves both the first
     * fill and the refresh after a restore.
     */
    private void initViews() {

        // set user name
        String userName = MCS.getActiveUserNameFam(getContext());
        String schoolName = MCS.getSchoolName(getContext());
        txtSchoolName.setText(schoolName);
        txtStudentName.setText(userName);

        // set profile image
        String currentUser__Id = MCS.getMYActiveUser__Id(getContext());
        // The active user id read above keys both this image lookup and the school code lookup
        // below.
        String profileImageId = MCS.getProfileImageId(getContext(), currentUser__Id);
        imgProfile.setRound(false);
        imgProfile.setImageId(profileImageId);

        // set School Code
        String schoolCode2 = MCS.getSchoolCode2(getContext(), currentUser__Id);
        // schoolCode2 is passed into the placeholder of the format string resource.
        txtSchoolCode.setText(getString(R.string.more_page_school_code_text, schoolCode2));

    }

    private void findViews(@NonNull View view) {
        txtStudentName = view.findViewById(R.id.fragment_more_txtUserName);
        txtSchoolName = view.findViewById(R.id.fragment_more_txtSchoolName);
        imgProfile = view.findViewById(R.id.fragment_more_imgProfile);
        txtSchoolCode = view.findViewById(R.id.fragment_more_txtSchoolCode);
    }
}
