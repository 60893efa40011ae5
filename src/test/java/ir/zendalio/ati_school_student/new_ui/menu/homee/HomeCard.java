package ir.zendalio.ati_school_student.new_ui.menu.homee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;

/** The way to a section: log in through the app, open Home, tap the section's card. */
public final class HomeCard {

    private HomeCard() {
    }

    /** The first-login job for a user of the stand-in's school 1234, up to the pattern screen. */
    public static void login(String userName, String password) throws Exception {
        Activity login = AppHost.login("1234", userName, password);
        AppHost.waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 30);
    }

    /** Logs in as the sample student 5012, opens Home and taps the card; returns the screen it opens. */
    public static Activity open(int cardId) throws Exception {
        login("0012345678", "1234");
        return tap(cardId);
    }

    /** Opens Home as the logged-in user and taps the card; returns the screen it opens. */
    public static Activity tap(int cardId) throws Exception {
        return screen(cardId).get();
    }

    /** As {@link #tap}, but returns the controller of the screen, which can then be recreated. */
    public static ActivityController<? extends Activity> screen(int cardId) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(cardId).performClick();
        return next(home);
    }

    /** Waits for the activity to start another one and starts that, as Android does. */
    public static ActivityController<? extends Activity> next(Activity from) throws Exception {
        return AppHost.start(started(from));
    }

    /** Waits for the intent that the activity starts next. */
    public static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 30);
        return next[0];
    }

    /** Taps the search's microphone and answers the recognizer it starts with the phrase. */
    public static void speak(Activity screen, String phrase) {
        screen.findViewById(R.id.search_view_btnMic).performClick();
        Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(phrase))));
    }

    /** Waits until the view's texts, each followed by "|" in the order of the view tree, hold the text. */
    public static void waitShown(View view, String text) {
        try {
            AppHost.waitFor(() -> texts(view, new StringBuilder()).indexOf(text) >= 0, 30);
        } catch (AssertionError notShown) {
            throw new AssertionError("\"" + text + "\" not in " + shown(view), notShown);
        }
    }

    /** The view's texts, each followed by "|" in the order of the view tree. */
    public static String shown(View view) {
        return texts(view, new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
