package ir.zendalio.ati_school_student.new_ui.menu.homee.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.fragment.MoreFragment;

/** The way to Home: log in through the app, draw a pattern when it asks, and follow it to Home. */
public final class Home {

    /** The school server's address, as the school directory hands it out. */
    public static final String SCHOOL = "http://school.example/ati";

    private Home() {
    }

    /** Logs in, sets a pattern and returns the intent the login screen then starts: HomeActivity. */
    public static Intent login(String user, String password) throws Exception {
        Activity login = AppHost.login("1234", user, password);
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 30);
        Activity setPattern = AppHost.start(next[0]).get();
        View grid = setPattern.findViewById(R.id.set_pattern_activity_patternLockView);
        grid.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 50 : 250, 50, 0));
        }
        setPattern.findViewById(R.id.set_pattern_activity_btnConfirm).performClick();
        shadowOf(login).receiveResult(next[0], shadowOf(setPattern).getResultCode(), null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    public static AppCompatActivity open(String user, String password) throws Exception {
        return (AppCompatActivity) AppHost.start(login(user, password)).get();
    }

    /** Selects a bottom-navigation tab and returns the fragment it shows. */
    public static Fragment tab(AppCompatActivity home, int itemId) {
        ((BottomNavigationView) home.findViewById(R.id.activity_home_bottomNavigation)).setSelectedItemId(itemId);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return current(home);
    }

    public static Fragment current(AppCompatActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_home_main_navHost)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The next activity the screen starts, waiting for answers from the stand-in. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10);
        return next[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The fragment manager where the shown tab's dialogs show: the More tab holds its own. */
    public static FragmentManager fragments(AppCompatActivity home) {
        Fragment page = current(home);
        return page instanceof MoreFragment ? page.getChildFragmentManager() : page.getParentFragmentManager();
    }

    /** Waits for the dialog with this tag to show; returns its view. */
    public static View shown(FragmentManager fragments, String tag) {
        AppHost.waitFor(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null, 10);
        return fragments.findFragmentByTag(tag).requireView();
    }

    /** Waits for the progress dialog with this tag to show, and then to say the given message. */
    public static void waitForProgress(FragmentManager fragments, String tag, int message) {
        View progress = shown(fragments, tag);
        AppHost.waitFor(() -> progress.getContext().getString(message).equals(text(progress, R.id.progress_dialog_content)), 30);
    }

    /** Taps a preference, by its key, in the list the More tab shows (opening the tab first). */
    public static void tapPreference(AppCompatActivity home, int key) {
        if (!(current(home) instanceof MoreFragment)) tab(home, R.id.moreFragment);
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) fragments(home).findFragmentById(R.id.fragment_more_preferenceFragmentHost);
        list.findPreference(home.getString(key)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Posts a form to one of the servers the app calls (the stand-in, through the run's proxy). */
    public static String post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
