package ir.zendalio.ati_school_student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does: the launcher activity of the manifest, with the network
 * pointed at the server stand-in, and prints each screen it reaches.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: 127.0.0.1:" + AppHost.server().port());
        Activity screen = AppHost.launch().get();
        System.out.println("screen: " + screen.getClass().getName());
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = AppHost.start(next).get();
            System.out.println("screen: " + screen.getClass().getName());
        }
    }
}
