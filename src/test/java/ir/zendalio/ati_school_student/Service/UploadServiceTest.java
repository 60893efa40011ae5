/*
 * Uploads a 600 KiB random file through UploadService under the stale archive session set up by
 * DownloadServiceTest. It then downloads the file back by its new id through DownloadService and
 * compares the bytes. The callbacks record progress, the uploaded id and the path of the kept
 * copy, and they fail the test on an upload failure or a cancel.
 */
package ir.zendalio.ati_school_student.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void uploadsAFileInChunksUnderARenewedSessionAndTheArchiveServesItBack() throws Exception {
        Context app = DownloadServiceTest.loginWithAnExpiredArchiveSession();
        // 600 * 1024 is 614400 bytes, and seed 7 makes the content the same on every run.
        byte[] bytes = new byte[600 * 1024];
        new Random(7).nextBytes(bytes);
        File file = new File(app.getExternalFilesDir(null), "gozaresh.zip");
        Files.write(file.toPath(), bytes);

        List<Integer> progress = new ArrayList<>();
        String[] uploaded = new String[2];
        BoundServices.get(UploadService.class).uploadSingleFile("u1", file, new UploadService.CommentUploadCallback() {
            public void onUploadStarted(String id, File f) {
            }

            public void onProgress(String id, int percent) {
                progress.add(percent);
            }

            public void onFileUploaded(String id, File copy, String fileId) {
                // fileId and the kept copy's path are recorded together; the path checks the
                // copy's name and the id drives the download back.
                uploaded[0] = fileId;
                uploaded[1] = copy.getPath();
            }

            public void onFileUploadFailed(String id, Exception e) {
                throw new AssertionError(e);
            }

            public void onUploadCanceled(String id, File f) {
                throw new AssertionError("canceled");
            }
        });
        AppHost.waitFor(() -> uploaded[0] != null, 60);
        // At least one value strictly between 0 and 100 must appear, so progress has to be
        // reported while the upload is still under way.
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        // The copy's name must be the file id plus the original extension, so id 123 gives
        // 123.zip.
        assertEquals(uploaded[0] + ".zip", new File(uploaded[1]).getName());

        // Deleting the local copy means the file that comes back must come through the download.
        assertTrue(new File(uploaded[1]).delete());
        File[] back = new File[1];
        BoundServices.get(DownloadService.class).startDownload(uploaded[0], FileDownloader.getFolders(app, 31),
                new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSingleFileDownloadCompleted(File f, String name, String fileId) {
                        back[0] = f;
                    }
                });
        AppHost.waitFor(() -> back[0] != null, 30);
        // Equal bytes show that the server kept the whole file, with its chunks in order.
        assertArrayEquals(bytes, Files.readAllBytes(back[0].toPath()));
    }
}
