package ir.zendalio.ati_school_student.new_ui.menu.homee.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import ir.zendalio.ati_school_student.AppHost;

/** Moves through the shop's screens the way the app does, after a student's first login. */
final class ShopRun {

    private ShopRun() {
    }

    /** The first login from the launcher; the shop then reads this student's session and ids. */
    static void login(String user, String password) throws Exception {
        Activity login = AppHost.login("1234", user, password);
        AppHost.waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 30);
    }

    /** Starts the shop screen an intent names, as its caller's startActivity would. */
    static Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        return AppHost.start(intent.setClassName("ir.zendalio.ati_school_student", screen.getName())).get();
    }

    /** Waits for the screen that {@code from} starts next, and starts it. */
    static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 30);
        return AppHost.start(next[0]).get();
    }

    /** Waits until the screen shows the text, e.g. in a snackbar. */
    static void waitShown(Activity screen, String text) {
        AppHost.waitFor(() -> shows(screen.getWindow().getDecorView(), text), 30);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A finger's tap on the middle of a list's item, which the list's touch listener handles. */
    static void tap(View item) {
        ViewGroup list = (ViewGroup) item.getParent();
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
