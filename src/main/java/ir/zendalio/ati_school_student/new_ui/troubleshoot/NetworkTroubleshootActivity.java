/*
 * Hosts the network troubleshooting screen. It places the main diagnostics fragment in the
 * container. When the toolbar send action is tapped, it adds the user's school and account details
 * to a view model shared with its fragments and sends everything collected there to the support
 * team. The fragments append their findings to that same view model. A progress dialog tracks the
 * upload, and the activity closes only after the server answers exactly "ok".
 */
package ir.zendalio.ati_school_student.new_ui.troubleshoot;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.fragments.NetworkTroubleshootMainFragment;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.fragments.TraceRouteFragment;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.viewModel.TroubleShootViewModel;

public class NetworkTroubleshootActivity extends AppCompatActivity {

    /**
     * Scoped to this activity, so fragments that pass the activity to ViewModelProvider get this
     * same instance, and the lines they append end up in the sent report.
     */
    private TroubleShootViewModel mTroubleShootViewModel;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_troubleshoot);
        mTroubleShootViewModel = new ViewModelProvider(this).get(TroubleShootViewModel.class);
        // replace leaves only the main fragment in the container; the trace route screen is later
        // added on top of it under its own tag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_troubleshoot_fragmentContainer, NetworkTroubleshootMainFragment.class,
                        null, "NetworkTroubleshootMainFragment")
                .commit();

        Toolbar toolbar = findViewById(R.id.activity_troubleshoot_toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_send) {
                    sendDataToSupportTeam();
                    return true;
                }
                return false;
            }
        });
    }

    private void sendDataToSupportTeam() {
        // This tag must match the one used when the main fragment adds the trace route screen;
        // otherwise the lookup returns null and the guard below never stops a send.
        final TraceRouteFragment traceRouteFragment = (TraceRouteFragment) getSupportFragmentManager()
                .findFragmentByTag("trace_rout_fragment");

        // While a trace is running the send action does nothing; with no trace fragment present it
        // goes ahead.
        if (traceRouteFragment != null && traceRouteFragment.isStarted()) {
            return;
        }

        String userID = MCS.getMYActiveUser__Id(getApplicationContext());
        // An empty or null id means nobody is signed in, so only a placeholder line goes into the
        // report instead of the account details.
        if (!TextUtils.isEmpty(userID)) {
            String message =
                    "school id =" + MCS.getSchoolCode(getApplicationContext()) + System.lineSeparator() +
                            "School code= " + MCS.getSchoolCode2(getApplicationContext(), userID) + System.lineSeparator() +
                            "Active user id= " + userID + System.lineSeparator() +
                            "User full name =" + MCS.getActiveUserNameFam(getApplicationContext()) + System.lineSeparator() +
                            "User server address =" + MCS.getBaseServerAddress(getApplicationContext(), userID);

            mTroubleShootViewModel.insert(message);
        } else {
            mTroubleShootViewModel.insert("No User Logged in");
        }

        // Kept in a field so the callbacks below can move the same dialog to its done or failed
        // state.
        mProgressDialog = ProgressDialog.getInstance(getString(R.string.sending_data_to_support_team), getString(R.string.please_wait));
        mProgressDialog.showProgressDialog(getSupportFragmentManager(), "sending data");
        ErrorHandlerUtil.sendExceptionMessageToSupportTeam(this, mTroubleShootViewModel.getData(), new OnVolleyResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Only the exact reply "ok" counts as success, and the activity finishes from the
                // dialog's completion listener rather than at once.
                if ("ok".equals(response)) {
                    mProgressDialog.setProgressDone(getString(R.string.data_sent_to_supoort_success), new ProgressDialog.OnProgressCompleteListener() {
                        @Override
                        public void onProgressDone() {
                            finish();
                        }
                    });
                } else {
                    // Any other reply is placed into the failure message and the activity stays
                    // open.
                    mProgressDialog.setProgressFailed(getString(R.string.sent_to_supoort_failed, response), null, true);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                // Request errors go to the shared helper, which updates this same dialog.
                ErrorHandlerUtil.handleProgressDialogError(mProgressDialog, errorHelper);
            }
        });

    }
}
