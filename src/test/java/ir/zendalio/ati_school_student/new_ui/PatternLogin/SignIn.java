package ir.zendalio.ati_school_student.new_ui.PatternLogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;

/** The login and unlock steps that the tests of these screens go through on the way to their job. */
public final class SignIn {

    /** The pattern the tests set: the top row, then down the right column. */
    public static final int[] PATTERN = {0, 1, 2, 5};

    private SignIn() {
    }

    /** The first login from the launcher, up to the pattern screen it opens. */
    public static Activity toSetPattern(String schoolCode, String user, String password) throws Exception {
        Activity login = AppHost.login(schoolCode, user, password);
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 30);
        return AppHost.start(next[0]).get();
    }

    /** The first login with PATTERN set as the unlock pattern. */
    public static void withPattern(String schoolCode, String user, String password) throws Exception {
        Activity setPattern = toSetPattern(schoolCode, user, password);
        draw(setPattern.findViewById(R.id.set_pattern_activity_patternLockView), PATTERN);
        setPattern.findViewById(R.id.set_pattern_activity_btnConfirm).performClick();
    }

    /** Starts the app from the launcher and returns the screen the splash opens. */
    public static Activity launchToNextScreen() throws Exception {
        Activity splash = AppHost.launch().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return start(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Starts an activity with frames drawn only as the clock advances: the unlock screen's
     * fingerprint ripple repeats for as long as the screen shows.
     */
    public static Activity start(Intent intent) throws Exception {
        ShadowChoreographer.setPaused(true);
        Activity activity = AppHost.start(intent).get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Draws the dots (0-8, row by row) on a pattern view with one finger stroke. */
    public static void draw(View grid, int... dots) {
        if (grid.getWidth() == 0) {
            grid.layout(0, 0, 300, 300);
        }
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                    grid.getWidth() * (dot % 3 * 2 + 1) / 6f, grid.getHeight() * (dot / 3 * 2 + 1) / 6f, 0));
        }
    }

    /**
     * Adds an account from the unlock screen (user name, then "add school" in the sheet, then the
     * login form) and waits for the unlock screen to come back.
     */
    public static void addSchool(Activity lock, String schoolCode, String user, String password) {
        tap(lock, R.id.pattern_login_fragment_txtPersonName);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_change_school_addSchoolContainer));
        fill(lock, new int[]{R.id.login_fragment_edtSchoolCode, R.id.login_fragment_edtUserName, R.id.login_fragment_edtPassword},
                schoolCode, user, password);
        tap(lock, R.id.login_fragment_btnLogin);
        AppHost.waitFor(() -> shown(lock) != null && shown(lock).findViewById(R.id.pattern_login_fragment_txtPersonName) != null, 30);
    }

    /** The view of the page the unlock screen's navigation shows now (a page leaving may still be drawn). */
    public static View shown(Activity lock) {
        Fragment host = ((FragmentActivity) lock).getSupportFragmentManager().findFragmentById(R.id.pattern_login_nav_host);
        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return page == null ? null : page.getView();
    }

    /** Clicks the view with this id and lets the screen answer. */
    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Clicks the view and lets the screen answer, including a window it opens. */
    public static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The text of a view in the dialog on top, "" while none shows. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Types the texts, in order, into the views with the first of these ids. */
    public static void fill(Activity activity, int[] ids, String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(texts[i]);
        }
    }
}
