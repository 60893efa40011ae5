package ir.zendalio.ati_school_student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Does the host's part that Android does for the app and Robolectric does not: the manifest's
 * content providers (WorkManager's, Firebase's and Picasso's initialisers) and the network, which the run
 * setting points at the server stand-in.
 */
public final class AppHost {

    private static StubServer server;

    private AppHost() {
    }

    /** Starts the server stand-in once per JVM and points the app's fixed host names at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            StubServer.useAsProxy(server);
        }
        return server;
    }

    /** Initialises what the manifest's providers would (Firebase, Picasso, WorkManager), as in a new process. */
    public static Context prepare() {
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1")
                    .setApiKey("stand-in")
                    .setProjectId("stand-in")
                    .build());
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        forgetSharedFolders();
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notInitialised) {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        return context;
    }

    /**
     * The host's part for background work as a device does it: an online (validated) network, and
     * workers run off the main thread, where Volley delivers the answers their blocking requests
     * wait for. The test hands the host's WorkManager back with {@link #leaveBackgroundWork()}.
     */
    public static Context onlineWithBackgroundWork() {
        Context context = prepare();
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), new NetworkCapabilities.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());
        Trackers.setInstance(null);
        Configuration background = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, background, new WorkManagerTaskExecutor(background.getTaskExecutor()), true));
        return context;
    }

    public static void leaveBackgroundWork() {
        WorkManagerImpl.setDelegate(null);
    }

    /** Each test is a new app process, but FileProvider keeps the first test's folders in a static cache. */
    private static void forgetSharedFolders() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the manifest's launcher activity, as the Android launcher does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = prepare();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * Runs the main looper and lets the app's background requests reach the stand-in, until the
     * condition holds; fails after the timeout.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The first login job from the launcher: the login form is filled and sent to the stand-in;
     * returns the login screen once it has started SetPatternActivity.
     */
    public static Activity login(String schoolCode, String userName, String password) throws ClassNotFoundException {
        server();
        Activity splash = launch().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity login = start(shadowOf(splash).getNextStartedActivity()).get();
        ((TextView) login.findViewById(R.id.login_fragment_edtSchoolCode)).setText(schoolCode);
        ((TextView) login.findViewById(R.id.login_fragment_edtUserName)).setText(userName);
        ((TextView) login.findViewById(R.id.login_fragment_edtPassword)).setText(password);
        login.findViewById(R.id.login_fragment_btnLogin).performClick();
        return login;
    }

    /** Starts the activity an intent names, with that intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
