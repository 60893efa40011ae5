/*
 * Robolectric tests of the network troubleshooter, reached by signing in and going from home to
 * support to its troubleshooting button through the shared open() helper. One test checks the
 * diagnostics the screen shows, one runs a trace route over the stored school servers, and one
 * sends the diagnostics to support. send() taps the toolbar's send action and drains the main
 * looper, so anything the tap posts has run before the test looks at fragments or text.
 */
package ir.zendalio.ati_school_student.new_ui.troubleshoot;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home;
import ir.zendalio.ati_school_student.new_ui.troubleshoot.fragments.TraceRouteFragment;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootTest {

    @Test
    public void diagnosticsShowTheNetworkAsThisMachineSeesIt() throws Exception {
        AppCompatActivity screen = open();
        View main = screen.findViewById(R.id.activity_troubleshoot_fragmentContainer);
        // The IP is filled in after the screen opens, so the test waits for it rather than
        // asserting at once; this value is what the test machine reports for itself.
        AppHost.waitFor(() -> "127.0.0.1".equals(text(main, R.id.fragment_troubleshoot_txtIp)), 10);
        AppHost.waitFor(() -> screen.getString(R.string.network_available).equals(text(main, R.id.fragment_troubleshoot_txtConnectionStatus)), 10);
        // The connection way and version are read plainly because both waits above have already
        // passed.
        assertEquals(screen.getString(R.string.GPRS), text(main, R.id.fragment_troubleshoot_txtNetworkConnectionWay));
        assertEquals("9.4.10", text(main, R.id.fragment_troubleshoot_txtAppVersion));
        // No fragment tagged "progress" means the loading dialog has closed once the diagnostics
        // were shown.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void traceRouteListsEachStoredSchoolServerAndEndsWhenTheHostCantBeFound() throws Exception {
        AppCompatActivity screen = open();
        screen.findViewById(R.id.fragment_troubleshoot_btnTraceNetwork).performClick();
        // The click only queues the fragment transaction; idling the main looper commits it so
        // findFragmentByTag below finds the trace fragment.
        ShadowLooper.idleMainLooper();
        TraceRouteFragment trace = (TraceRouteFragment) screen.getSupportFragmentManager().findFragmentByTag("trace_rout_fragment");
        View view = trace.requireView();
        Spinner servers = view.findViewById(R.id.fragment_trace_rout_spnChooseServerSpinner);
        // Two entries in the spinner stand for the two school servers stored at sign-in.
        assertEquals(2, servers.getCount());
        servers.setSelection(1);
        // The selection is handed on through the looper, so it is drained before the chosen
        // server's label is read.
        ShadowLooper.idleMainLooper();
        assertEquals("علی رضایی", text(view, R.id.fragment_trace_rout_spnChooseServer));

        view.findViewById(R.id.fragment_trace_rout_btnStart).performClick();
        // The button text changes to the routing label as soon as Start is clicked, before any
        // route result exists.
        assertEquals(screen.getString(R.string.routing__), text(view, R.id.fragment_trace_rout_txtStartButtonText));
        send(screen);
        // Sending while a trace runs leaves no "sending data" fragment showing.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("sending data"));
        // The trace stops by itself when the host can't be found; isStarted turning false is the
        // signal, and the button text goes back to the start label.
        AppHost.waitFor(() -> !trace.isStarted(), 10);
        assertEquals(screen.getString(R.string.start), text(view, R.id.fragment_trace_rout_txtStartButtonText));
    }

    @Test
    public void theDiagnosticsAreSentToSupport() throws Exception {
        AppCompatActivity screen = open();
        // Waits for the first diagnostics pass to close its progress fragment, so the send below
        // does not overlap it.
        AppHost.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("progress") == null, 10);
        send(screen);
        Home.waitForProgress(screen.getSupportFragmentManager(), "sending data", R.string.data_sent_to_supoort_success);
        // After a successful send the troubleshooting activity finishes itself.
        AppHost.waitFor(screen::isFinishing, 5);
    }

    /** Home, More, Support, then the support page's troubleshooting button. */
    private static AppCompatActivity open() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        Home.tapPreference(home, R.string.key_support);
        Activity support = AppHost.start(Home.next(home)).get();
        support.findViewById(R.id.support_fragment_btnTroubleshoot).performClick();
        // Cast so callers can reach getSupportFragmentManager, which plain Activity lacks.
        return (AppCompatActivity) AppHost.start(Home.next(support)).get();
    }

    private static void send(AppCompatActivity screen) {
        ((Toolbar) screen.findViewById(R.id.activity_troubleshoot_toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        ShadowLooper.idleMainLooper();
    }
}
