/*
 * Checks DownloadService against the archive server. One download must finish after the app gets
 * past a session the server rejects, reporting progress up to 100. Another, canceled from its own
 * progress callback, must end in onDownloadCanceled and leave no file.
 * loginWithAnExpiredArchiveSession, also used by UploadServiceTest, logs in and then plants a
 * stale session in ServerUtil's static maps by reflection. The service comes from BoundServices,
 * the same instance that bindService hands to the app.
 */
package ir.zendalio.ati_school_student.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.Homework;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadsWithProgressAfterRenewingAnExpiredSessionAndCancelLeavesNoFile() throws Exception {
        Context app = loginWithAnExpiredArchiveSession();
        DownloadService service = BoundServices.get(DownloadService.class);

        List<Integer> progress = new ArrayList<>();
        File[] done = new File[1];
        // Only onProgress and onSingleFileDownloadCompleted are overridden; the other callbacks
        // keep the interface's own behaviour.
        service.startDownload("9009", FileDownloader.getPDFFolders(app), new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(String fileId, int percent, long bytesTransferred, long totalBytes) {
                progress.add(percent);
            }

            @Override
            public void onSingleFileDownloadCompleted(File file, String filename, String fileId) {
                done[0] = file;
            }
        });
        // The download ends after startDownload returns, so the finished file is polled for up to
        // 30 seconds.
        AppHost.waitFor(() -> done[0] != null, 30);
        assertEquals("9009.pdf", done[0].getName());
        // The last reported progress must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        File[] folders = FileDownloader.getAudioFolders(app);
        boolean[] canceled = new boolean[1];
        service.startDownload("9012", folders, new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(String fileId, int percent, long bytesTransferred, long totalBytes) {
                // Canceling from the first progress callback puts the cancel in the middle of the
                // download, neither before it starts nor after it ends.
                service.cancelDownload("9012");
            }

            @Override
            public void onDownloadCanceled(String fileId) {
                canceled[0] = true;
            }
        });
        // This loop idles the main looper itself for up to 30 seconds of wall time, so callbacks
        // posted to the main thread can be delivered.
        long end = System.currentTimeMillis() + 30_000;
        while (!canceled[0] && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
        assertTrue(canceled[0]);
        // After the cancel, no file for id 9012 may remain in the audio folders.
        assertNull(FileUtil.findFileByFileId("9012", folders));
    }

    /** Logs in; the archive server then no longer knows the archive session the app keeps for the student. */
    @SuppressWarnings("unchecked")
    static Context loginWithAnExpiredArchiveSession() throws Exception {
        Homework.login("0012345678", "1234");
        Context app = RuntimeEnvironment.getApplication();
        String user = MCS.getMYActiveUser__Id(app);
        // ServerUtil's two static maps are reached by reflection and keyed by the active user's
        // id: mSessions gets the string expired-session and mSessionsValidMap gets Boolean.TRUE.
        for (String name : new String[]{"mSessions", "mSessionsValidMap"}) {
            Field field = ServerUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<String, Object>) field.get(null)).put(user, name.equals("mSessions") ? "expired-session" : Boolean.TRUE);
        }
        return app;
    }
}
