/*
 * A bound service that downloads files by id and reports progress and results to one callback per
 * id. Clients bind, get the service through DownloadBinder and call startDownload. The first
 * request for an id starts work on Util.EXECUTOR_SERVICE, and later requests for that id only swap
 * the callback. The worker returns a file already present among the given ones; otherwise it needs
 * a session and hands the download to FileDownloader, whose events go to whichever callback the id
 * has at that moment. Session errors trigger up to three fresh attempts.
 */
package ir.zendalio.ati_school_student.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

    /**
     * Counts retries after session errors across all file ids, not per id, and is reset to zero
     * only once it reaches three.
     */
    int retryCount;

    private FileDownloader mFileDownloader;
    private DownloadBinder mDownloadBinder;

    /**
     * download callbacks container. key of the hashmap is fileId
     */
    Map<String, FileDownloader.DownloadCallback> mPendingCallbacks;


    @Override
    public void onCreate() {
        super.onCreate();

        // Single calls lock the map itself, the same lock startDownload takes for its
        // check-then-put.
        mPendingCallbacks = Collections.synchronizedMap(new HashMap<>());
        mFileDownloader = new FileDownloader(getApplicationContext(),
                ServerUtil.getArchiveDownloadAddress(getApplicationContext()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused for every later one.
        if (mDownloadBinder == null)
            mDownloadBinder = new DownloadBinder();
        return mDownloadBinder;
    }

    public class DownloadBinder extends Binder {

        public DownloadService getDownloadService() {
            return DownloadService.this;
        }
    }

    public void startDownload(String fileId,
                              File[] files,
                              FileDownloader.DownloadCallback callback) {

        // Holding the lock, only the first request for an id goes on to start work. A request made
        // while the id is pending just replaces its callback, so the new callback receives the
        // remaining events.
        synchronized (mPendingCallbacks) {
        if (mPendingCallbacks.containsKey(fileId)) {
            // get() is read at once, so the map ends up holding the callback itself by a strong
            // reference.
            WeakReference<FileDownloader.DownloadCallback> callbackWeakReference =
                    new WeakReference<>(callback);
            mPendingCallbacks.put(fileId, callbackWeakReference.get());
            return;
        } else {
            WeakReference<FileDownloader.DownloadCallback> callbackWeakReference =
                    new WeakReference<>(callback);
            mPendingCallbacks.put(fileId, callbackWeakReference.get());
        }
        }


        Util.EXECUTOR_SERVICE.execute(() -> {


            // A file already present among the given ones completes on the main thread without any
            // network request. If the file is present but the id's entry is gone, the else branch
            // downloads it anyway.
            File file = FileUtil.findFileByFileId(fileId, files);
            FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(fileId);

            if (file != null && fileCallback != null) {
                mPendingCallbacks.remove(fileId);
                Util.postOnMainThread(() -> {
                    fileCallback.onSingleFileDownloadCompleted(file, file.getName(), fileId);
                });
                return;
            } else {
                String session = ServerUtil.getSession(getApplicationContext());

                // Without a session the request fails on the main thread with a DownloadException,
                // and its entry is cleared.
                if (TextUtils.isEmpty(session)) {
                    if (fileCallback != null) {
                        mPendingCallbacks.remove(fileId);
                        Util.postOnMainThread(() -> {
                            fileCallback.onSingleFileDownloadFailed(fileId, new FileDownloader.DownloadException("can not get session"));
                        });
                    }
                    return;
                }

                // Every handler looks up the callback for the id when the event arrives rather
                // than capturing one, so a callback swapped in by a later startDownload takes
                // effect mid-download.
                mFileDownloader.downloadSingleFile(session, fileId, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onProgress(String downloadedFileId, int progress, long downloadedSize, long totalSize) {
                        FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(fileId);
                        if (fileCallback != null) {
                            fileCallback.onProgress(downloadedFileId, progress, downloadedSize, totalSize);
                        }
                    }

                    @Override
                    public void onSingleFileDownloadCompleted(File downloadedFile, String fileName, String downloadFileId) {
                        FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(fileId);
                        if (fileCallback != null) {
                            fileCallback.onSingleFileDownloadCompleted(downloadedFile, fileName, downloadFileId);
                        }
                        mPendingCallbacks.remove(fileId);
                    }

                    @Override
                    public void onSingleFileDownloadFailed(String downloadFileId, FileDownloader.DownloadException e) {

                        // A server error body that is not valid JSON, or that parses to null,
                        // gives result code 0 and is handled as an ordinary failure.
                        if (e instanceof FileDownloader.ServerException) {
                            String serverResponse = ((FileDownloader.ServerException) e).getServerResponse();
                            Gson gson = new Gson();
                            FileDownloader.ErrorJsonHelper errorJsonHelper = null;
                            try {
                                errorJsonHelper = gson.fromJson(serverResponse, FileDownloader.ErrorJsonHelper.class);
                            } catch (JsonParseException ignored) {
                            }
                            int resultCode = errorJsonHelper != null ? errorJsonHelper.resultCode : 0;
                            // For these two codes the active user's session is marked invalid and
                            // the whole download is started again, up to three times.
                            if (resultCode == 4001 || resultCode == 4002) {
                                ServerUtil.setSessionIsInvalid(MCS.getMYActiveUser__Id(getApplicationContext()));

                                if (retryCount < 3) {
                                    // The entry must go first, or startDownload would find the id
                                    // pending and return without a new attempt. The original
                                    // callback argument is passed again, not the one currently
                                    // registered.
                                    mPendingCallbacks.remove(fileId);
                                    retryCount++;
                                    startDownload(fileId, files, callback);
                                    return;
                                }
                                // Example: with retryCount at 0, 1 or 2 the download is retried;
                                // at 3 the count goes back to 0 and the failure reaches the
                                // callback.
                                retryCount = 0;
                            }
                        }

                        FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(fileId);

                        if (fileCallback != null) {
                            fileCallback.onSingleFileDownloadFailed(downloadFileId, e);
                        }
                        mPendingCallbacks.remove(fileId);
                    }

                    @Override
                    public void onAllFilesDownloaded(File[] files, String[] fileIds) {
                        // Unlike the completion and failure handlers, this one leaves the entry in
                        // place.
                        FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(fileId);
                        if (fileCallback != null) {
                            fileCallback.onAllFilesDownloaded(files, fileIds);
                        }
                    }

                    @Override
                    public void onDownloadCanceled(String downloadFileId) {
                        // This handler and onDownloadStarted look up the id the downloader reports
                        // rather than the captured fileId.
                        FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(downloadFileId);
                        if (fileCallback != null) {
                            fileCallback.onDownloadCanceled(downloadFileId);
                        }
                        mPendingCallbacks.remove(downloadFileId);
                    }

                    @Override
                    public void onDownloadStarted(String downloadFileId, long totalSize) {
                        FileDownloader.DownloadCallback fileCallback = mPendingCallbacks.get(downloadFileId);
                        if (fileCallback != null) {
                            fileCallback.onDownloadStarted(downloadFileId, totalSize);
                        }
                    }
                });
            }


        });

    }


    /**
     * Only forwards to FileDownloader; the pending entry is cleared when the downloader reports
     * onDownloadCanceled.
     */
    public void cancelDownload(String fileId){
        mFileDownloader.cancel(fileId);
    }

}
