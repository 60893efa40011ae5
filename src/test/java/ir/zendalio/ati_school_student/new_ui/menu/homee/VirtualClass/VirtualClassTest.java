/*
 * Checks how the home screen's virtual class card joins a live class: in the app's own web page,
 * in a browser named by saved settings, or with a message when there is none. The page test also
 * checks that a camera request from the web content goes through a runtime permission screen, and
 * that leaving asks for confirmation. Media info for any source is provided before each test so
 * that media players can play sounds.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirtualClassActivity;

@RunWith(RobolectricTestRunner.class)
public class VirtualClassTest {

    @Before
    public void playsSounds() {
        // Robolectric's media player needs info for each data source it is given; a provider that
        // returns default info for any source lets playback go on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void joinsTheLiveClassInTheAppPage() throws Exception {
        // The test reads the intent the card started rather than a started screen, and checks the
        // class URL and id extras on it.
        Intent page = HomeCard.started(HomeCard.open(R.id.fragment_home_virtualClassRoot));

        assertEquals(VirtualClassActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://vc.example/room/601", page.getStringExtra("virtual_class_url"));
        assertEquals("601", page.getStringExtra("virtual_class_id"));
        // Joining also puts the class URL on the clipboard as the first item of the primary clip.
        ClipboardManager clipboard = (ClipboardManager) AppHost.prepare().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://vc.example/room/601", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void opensTheClassInTheBrowserTheSettingNames() throws Exception {
        HomeCard.login("0012345678", "1234");
        Context context = AppHost.prepare();
        // The saved browser choice, its package and its activity route the class to that browser,
        // so the intent's package and data URL must match them.
        MCS.setStringSharedPref(context, "v_browser", "chrome");
        MCS.setStringSharedPref(context, "selected_package", "com.android.chrome");
        MCS.setStringSharedPref(context, "selected_browser", "com.google.android.apps.chrome.Main");

        Intent tab = HomeCard.started(HomeCard.tap(R.id.fragment_home_virtualClassRoot));

        assertEquals("com.android.chrome", tab.getComponent().getPackageName());
        assertEquals("https://vc.example/room/601", tab.getDataString());
    }

    @Test
    public void noLiveClassSaysSo() throws Exception {
        HomeCard.login("0012345679", "5678");
        // With no live class for this student, the starter screen shows the no-class message once
        // loading ends.
        Activity starter = HomeCard.tap(R.id.fragment_home_virtualClassRoot);
        TextView message = starter.findViewById(R.id.activity_virtual_class_starter_txtMessage);
        String expected = starter.getString(R.string.you_dont_have_active_virtual_class);

        AppHost.waitFor(() -> expected.equals(message.getText().toString()), 30);
    }

    @Test
    public void classPageAsksForTheDevicesAndBeforeLeaving() throws Exception {
        // The class page is the activity that the card's screen started next, and its WebView must
        // have loaded the class URL.
        AppCompatActivity page = (AppCompatActivity) HomeCard.next(HomeCard.open(R.id.fragment_home_virtualClassRoot)).get();
        WebView web = page.findViewById(R.id.virtual_class_Activity_webView);
        assertEquals("https://vc.example/room/601", shadowOf(web).getLastLoadedUrl());

        boolean[] granted = new boolean[1];
        // Calls the page's WebChromeClient directly with a request for video capture; grant sets
        // the flag so the test can see whether the page granted it.
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = true; }
            public void deny() { }
        });
        Activity ask = HomeCard.next(page).get();
        // The request opens a permission screen that asks for storage, camera and microphone
        // together, in the order checked below.
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertEquals("[android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE, "
                + "android.permission.CAMERA, android.permission.RECORD_AUDIO]", Arrays.toString(asked));
        // The permissions are granted in the shadow first, and then the result is delivered with
        // request code 10 and all zeros, which is PERMISSION_GRANTED for each.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        ask.onRequestPermissionsResult(10, asked, new int[asked.length]);
        // The page grants the web request only after the permission result arrives.
        assertTrue(granted[0]);

        // Back must open the exit warning, so the test waits, with a limit of 5, for a fragment
        // with its tag.
        page.onBackPressed();
        AppHost.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("exit_from_virtual_class_warning") != null, 5);
        // Confirming the warning must finish the page.
        page.getSupportFragmentManager().findFragmentByTag("exit_from_virtual_class_warning").getView()
                .findViewById(R.id.dialog_warning_btn_confirm).performClick();
        assertTrue(page.isFinishing());
    }
}
