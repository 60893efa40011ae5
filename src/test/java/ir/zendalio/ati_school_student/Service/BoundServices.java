package ir.zendalio.ati_school_student.Service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part for the app's bound services, which Robolectric doesn't create itself:
 * each service of the manifest is created, and its binder is what bindService hands the client.
 */
public final class BoundServices {

    private static final Map<Class<?>, Service> RUNNING = new HashMap<>();

    private BoundServices() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(DownloadService.class, UploadService.class,
                SendCommentService.class, PlayService.class)) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.setupService(type);
            RUNNING.put(type, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** The service that bindService hands out for that type. */
    public static <T extends Service> T get(Class<T> type) {
        return type.cast(RUNNING.get(type));
    }
}
