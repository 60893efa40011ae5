package ir.zendalio.ati_school_student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Does the host's part that Android does for the app and Robolectric does not: the manifest's
 * content providers (WorkManager's and Firebase's initialisers) and the network, which the run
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

    /** Initialises what the manifest's providers would: Firebase and WorkManager. */
    public static Context prepare() {
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1")
                    .setApiKey("stand-in")
                    .setProjectId("stand-in")
                    .build());
        }
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notInitialised) {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        return context;
    }

    /** Launches the manifest's launcher activity, as the Android launcher does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = prepare();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, with that intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
