/*
 * Downloads files by POSTing a session id, a file id and extra device detail to one URL, then
 * streams each response body into an app-specific external folder chosen from the file's MIME
 * type. downloadSingleFile and downloadMultiFiles queue work on the shared executor, and each
 * calls downloadFile, which runs the OkHttp call synchronously on that worker thread. Results go
 * through DownloadCallback, whose post methods forward every event to the main thread. Cancelling
 * works by polling: cancel and cancelAll add ids to a synchronized set that downloadFile checks
 * between 4 KB chunks, while a second set records ids from request until downloadFile finishes.
 * Static helpers list the per-type storage folders, and a successful HTML or JSON reply comes back
 * as ServerException, which getExceptionResult parses with Gson.
 */
package ir.zendalio.ati_school_student.Class.customClasses;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.StorageUtil;
import ir.zendalio.ati_school_student.Util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileDownloader {
    /**
     * Bit flags for getFolders; the values 1, 2, 4, 8 and 16 can be OR-ed together, so PDF plus
     * pictures is 9.
     */
    public static final int FLAG_DIRECTORY_PICTURES = 1 << 0;
    public static final int FLAG_DIRECTORY_VIDEOS = 1 << 1;
    public static final int FLAG_DIRECTORY_AUDIOS = 1 << 2;
    public static final int FLAG_DIRECTORY_PDF = 1 << 3;
    public static final int FLAG_DIRECTORY_FILES = 1 << 4;
    /**
     * Subdirectory names handed to getExternalFilesDirs; the same names are used when saving a
     * download and by the static folder listings, so both point at the same places.
     */
    public static final String DIRECTORY_PICTURES = "Pictures";
    public static final String DIRECTORY_VIDEOS = "Videos";
    public static final String DIRECTORY_AUDIOS = "Audios";
    public static final String DIRECTORY_PDF = "PDF";
    public static final String DIRECTORY_FILES = "Files";
    private static final ExecutorService mExecutorService = Util.EXECUTOR_SERVICE;
    /**
     * Upper bound on bytes requested per read in downloadFile's copy loop, which also sets how
     * often the cancel mark is checked.
     */
    private static final int MAX_BYTE_SIZE = 4096; // 4kb
    private final String mUrl;
    private final Context mContext;
    private final long mTimeOut;
    /**
     * Ids marked by cancel or cancelAll; downloadFile clears an id's mark when it starts and polls
     * it while copying. It is synchronized because marks come from the caller's thread while
     * downloads run on executor threads.
     */
    private Set<String> mCanceledFileIds;
    /**
     * Ids from the moment a download is requested until downloadFile's finally block removes them;
     * cancelAll copies this set into the cancel marks.
     */
    private Set<String> mAllPendingFiles;
    private Call mCurrentCall;
    /**
     * Created once and shared by every FileDownloader instance.
     */
    private static OkHttpClient mDefaultOkHttpClient;

    public FileDownloader(Context context, String url) {
        mTimeOut = 30L;
        mContext = new WeakReference<>(context).get();
        mUrl = url;
        mCanceledFileIds = Collections.synchronizedSet(new HashSet<>());
        mAllPendingFiles = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * callTimeout is 0, so the whole call, including reading the body, has no overall limit;
     * connect and read allow 90 seconds.
     */
    private synchronized void initDefaultOkHttpClient() {
        // Double-checked creation: the class lock is what guards this static field across
        // instances, since the method's own synchronized only locks the current instance.
        if (mDefaultOkHttpClient == null) {
            synchronized (FileDownloader.class) {
                if (mDefaultOkHttpClient == null) {
                    mDefaultOkHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(90L, TimeUnit.SECONDS)
                            .callTimeout(0L, TimeUnit.SECONDS)
                            .readTimeout(90L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    /**
     * Downloads the ids one after another inside a single executor task, so they never run in
     * parallel with each other; files[i] holds the result for fileIds[i]. All ids are registered
     * as pending before the task starts, so cancelAll also reaches ids whose turn has not come
     * yet.
     */
    public void downloadMultiFiles(String Session_id, String[] fileIds, boolean loadFileContinueAfterFind, DownloadCallback callback) {
        mAllPendingFiles.addAll(Arrays.asList(fileIds));
        File[] files = new File[fileIds.length];
        mExecutorService.execute(() -> {
            /* When true, a failed file does not stop downloading the remaining files */
            if (loadFileContinueAfterFind) {
                // Each file has its own try here, so a DownloadException is reported for that id
                // and the loop moves on; entries for failed or pre-canceled ids stay null in the
                // array sent to postOnAllFilesDownloaded.
                for (int i = 0; i < fileIds.length; i++) {
                    String fileId = fileIds[i];
                    /* Check if file is canceled before or not */
                    if (mCanceledFileIds.contains(fileId)) {
                        callback.postOnDownloadCanceled(fileId);
                        mCanceledFileIds.remove(fileId);
                    } else {
                        try {
                            File file = downloadFile(Session_id, fileIds[i], new OnProgressListener() {
                                @Override
                                void onProgress(String fileName, int percent, long byteTransferred, long totalByte) {
                                    /* Send notify to callback for progress */
                                    callback.postOnProgress(fileName, percent, byteTransferred, totalByte);
                                }
                            }, callback);
                            // downloadFile returns null after seeing the cancel mark mid-copy; the
                            // return then ends the whole batch, so later ids are not fetched and
                            // postOnAllFilesDownloaded is not sent.
                            if (file == null && mCanceledFileIds.contains(fileId)) {
                                /* Send notify to callback for canceled */
                                callback.postOnDownloadCanceled(fileId);
                                mCanceledFileIds.remove(fileId);
                                return;
                            } else
                                /* Send notify to callback for completion of file */
                                callback.postOnSingleFileDownloadCompleted(file, file.getName(), fileId);
                            files[i] = file;

                        } catch (DownloadException e) {
                            /* Send notify of single file failure */
                            callback.postOnSingleFileDownloadFailed(fileId, e);
                        }
                    }
                }
                /* Send all files to callback for complete */
                callback.postOnAllFilesDownloaded(files, fileIds);
            } else {
                // One try surrounds the whole loop here, so the first DownloadException is
                // reported against currentFileId and skips both the remaining ids and
                // postOnAllFilesDownloaded.
                String currentFileId = "";
                try {
                    for (int i = 0; i < fileIds.length; i++) {
                        currentFileId = fileIds[i];
                        /* Check if file is canceled before or not */
                        if (mCanceledFileIds.contains(currentFileId)) {
                            callback.postOnDownloadCanceled(currentFileId);
                            mCanceledFileIds.remove(currentFileId);
                        } else {
                            File file = downloadFile(Session_id, fileIds[i], new OnProgressListener() {
                                @Override
                                void onProgress(String fileName, int percent, long byteTransferred, long totalByte) {
                                    /* Send notify to callback for progress */
                                    callback.postOnProgress(fileName, percent, byteTransferred, totalByte);
                                }
                            }, callback);
                            if (file == null && mCanceledFileIds.contains(currentFileId)) {
                                /* Send notify to callback for canceled */
                                callback.postOnDownloadCanceled(currentFileId);
                                mCanceledFileIds.remove(currentFileId);
                                return;
                            } else
                                /* Send notify to callback for completion of file */
                                callback.postOnSingleFileDownloadCompleted(file, file.getName(), currentFileId);
                            files[i] = file;
                        }
                    }
                    /* Send all files to callback for complete */
                    callback.postOnAllFilesDownloaded(files, fileIds);
                } catch (DownloadException e) {
                    /* Send notify of single file failure */
                    callback.postOnSingleFileDownloadFailed(currentFileId, e);
                }
            }
        });
    }

    /**
     * Runs one download on the executor; a null result from downloadFile means the copy stopped on
     * a cancel mark and is reported as a cancel.
     */
    public void downloadSingleFile(String Session_id, String fileId, DownloadCallback callback) {
        mAllPendingFiles.add(fileId);
        mExecutorService.execute(() -> {
            try {
                File file = downloadFile(Session_id, fileId, new OnProgressListener() {
                    @Override
                    void onProgress(String fileName, int percent, long byteTransferred, long totalByte) {
                        /* Send notify to callback for progress */
                        callback.postOnProgress(fileName, percent, byteTransferred, totalByte);
                    }
                }, callback);
                if (file != null)
                    /* Send notify to callback for completion of file */
                    callback.postOnSingleFileDownloadCompleted(file, file.getName(), fileId);
                else
                    /* Send notify to callback for canceled */
                    callback.postOnDownloadCanceled(fileId);

            } catch (DownloadException e) {
                /* Send notify of single file failure */
                callback.postOnSingleFileDownloadFailed(fileId, e);
            }
        });
    }

    /**
     * Blocks the calling thread for the whole request and copy, which is why callers run it on the
     * executor. Returns the written file, or null when the id is canceled mid-copy. Failures
     * surface as DownloadException: non-2xx replies carry the status code, HTML or JSON bodies
     * become ServerException, and an IOException is wrapped after the partial file is deleted.
     */
    private File downloadFile(String Session_id, String fileId, OnProgressListener onProgressListener, DownloadCallback callback) {
        FormBody mFormBody;
        File outputFile = null;
        BufferedSink bufferedSink = null;
        BufferedSource bufferedSource = null;
        initDefaultOkHttpClient();
        // Clears any earlier mark so that only a cancel issued after this point stops the copy;
        // downloadMultiFiles checks for earlier cancels before calling.
        mCanceledFileIds.remove(fileId);
        if (fileId == null)
            fileId = "";
        String extraData = MCS.getExtraDetail(mContext);
        mFormBody = new FormBody.Builder()
                .add("Session_id", Session_id)
                .add("File_id", fileId)
                .add("extra_data", extraData)
                .build();

        Request mRequest = new Request.Builder()
                .url(mUrl)
                .post(mFormBody)
                .build();
        mCurrentCall = mDefaultOkHttpClient.newCall(mRequest);
        try {
            Response response = mCurrentCall.execute();
            Headers headers;
            // Prefers the headers the server actually sent; the response's own headers are used
            // when there was no network response, as when OkHttp serves from cache.
            if (response.networkResponse() == null)
                headers = response.headers();
            else
                headers = response.networkResponse().headers();
            String contentDisposition = headers.get("Content-Disposition");
            String contentTypeOriginal = headers.get("Content-Type");
            String contentType = "";
            // Drops parameters, e.g. "text/html; charset=utf-8" becomes "text/html", so the
            // equality checks below compare the bare type.
            if (!TextUtils.isEmpty(contentTypeOriginal))
                contentType = contentTypeOriginal.split(";")[0];
            String fileName;
            if (!TextUtils.isEmpty(contentDisposition))
                fileName = getFileNameFromContentDisposition(contentDisposition);
            else {
                // Without Content-Disposition the name is built from the id and the extension for
                // the MIME type, e.g. id 42 with image/png gives 42.png.
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                fileName = fileId + "." + extension;
            }

            // Content-Length of the decoded response is tried first, then Content-Size. When both are missing,
            // parseLong(null) throws NumberFormatException and size stays 0.
            long size = 0L;
            try {
                String contentLength = response.headers().get("Content-Length");
                if (contentLength == null)
                    contentLength = headers.get("Content-Size");
                size = Long.parseLong(contentLength);
            } catch (NumberFormatException e) {
                /* Missing or invalid length header: size is taken from the body below */
                size = 0L;
            }
            if (response.isSuccessful() && response.body() != null) {
                // A successful reply typed as HTML or JSON is treated as a server error rather
                // than file content; its body is read into ServerException for getExceptionResult
                // to parse.
                if ("text/html".equals(contentType) || "application/json".equals(contentType)) {
                    throw new ServerException(response.body().string());
                }
                // Can be null when the folder cannot be prepared or the name resolves outside it;
                // that case is rejected with its own DownloadException after the size step.
                outputFile = getDownloadingFile(fileName);
            } else {
                // Non-2xx reply: the response is closed before throwing because nothing will read
                // its body.
                DownloadException downloadException = new DownloadException(response.message());
                downloadException.setCode(response.code());
                response.close();
                throw downloadException;
            }

            // Falls back to the body's own length; an unknown length (-1) becomes 0, which makes
            // every progress report 0 percent.
            if (size == 0 || size < 0) {
                size = response.body().contentLength();
                if (size < 0)
                    size = 0L;
            }

            if (outputFile != null) {
                // Reads go straight into the sink's buffer and emit() writes them to the file, so
                // no separate byte array is needed.
                bufferedSink = Okio.buffer(Okio.sink(outputFile));
                bufferedSource = response.body().source();
                Buffer buffer = bufferedSink.buffer();
                long totalReadBytes = 0;
                for (long readBytes; (readBytes = bufferedSource.read(buffer, MAX_BYTE_SIZE)) != -1; ) {
                    /* Canceled: the finally block removes the partial file */
                    if (mCanceledFileIds.contains(fileId))
                        return null;
                    bufferedSink.emit();
                    totalReadBytes += readBytes;
                    // Percent is cumulative, e.g. 8192 bytes read of 20000 gives 819200 / 20000 =
                    // 40; multiplying in long keeps large files from overflowing.
                    int percent;
                    if (size == 0)
                        percent = 0;
                    else
                        percent = (int) ((totalReadBytes * 100) / size);

                    // Passes this chunk's byte count, not the running total, together with the
                    // cumulative percent.
                    onProgressListener.onProgress(fileName, percent, readBytes, size);
                }
                bufferedSink.flush();

            } else {
                response.close();
                throw new DownloadException("Can not save file in your device");
            }

        } catch (IOException e) {
            // Network or file-write failure: the partial file is deleted before the error is
            // wrapped.
            if (outputFile != null && outputFile.exists())
                outputFile.delete();
            e.printStackTrace();
            throw new DownloadException(e.getMessage(), e);
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedSource != null) {
                try {
                    bufferedSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Handles the cancel return inside the loop; the partial file is deleted only after
            // the sink above has been closed.
            if (mCanceledFileIds.contains(fileId) && outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            // Every exit path, including errors and cancels, drops the id from the pending set.
            mAllPendingFiles.remove(fileId);
        }

        return outputFile;
    }

    /**
     * Only marks the id. An active copy stops at its next chunk, and downloadMultiFiles skips an
     * id that has not started yet.
     */
    public void cancel(String fileId) {
        mCanceledFileIds.add(fileId);
    }

    public void cancelAll() {
        // Holding the set's own lock is required while addAll iterates a
        // Collections.synchronizedSet; otherwise removals by download threads could disturb the
        // iteration.
        synchronized (mAllPendingFiles) {
            mCanceledFileIds.addAll(mAllPendingFiles);
        }

    }

    /**
     * Case-insensitively keeps the text after filename= without surrounding quotes, e.g.
     * attachment; filename="report.pdf" gives report.pdf; a header with no filename= matches
     * nothing and is returned unchanged.
     */
    private String getFileNameFromContentDisposition(String contentDisposition) {
        return contentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
    }

    /**
     * Picks the folder from the MIME type of the name's extension, testing image, video, audio and
     * pdf in that order, with Files for anything else. Returns null if the folder or its .nomedia
     * marker cannot be created, or if the name resolves outside the folder.
     */
    public File getDownloadingFile(String fileName) {
        String mimeType = getMimeType(fileName);
        File folder;
        if (Util.contains(mimeType, "image"))
            folder = getExternalFolder(DIRECTORY_PICTURES);
        else if (Util.contains(mimeType, "video"))
            folder = getExternalFolder(DIRECTORY_VIDEOS);
        else if (Util.contains(mimeType, "audio"))
            folder = getExternalFolder(DIRECTORY_AUDIOS);
        else if (Util.contains(mimeType, "pdf"))
            folder = getExternalFolder(DIRECTORY_PDF);
        else
            folder = getExternalFolder(DIRECTORY_FILES);
        try {
            folder.mkdirs();

            // A .nomedia file tells Android's media scanner not to index the folder's contents.
            File file = new File(folder, ".nomedia");
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        File outputFile = new File(folder, fileName);
        try {
            // Canonical paths catch names such as ../x that would land outside the folder; the
            // trailing separator stops a sibling such as Files2 from passing the prefix test.
            String folderPath = folder.getCanonicalPath() + File.separator;
            if (!outputFile.getCanonicalPath().startsWith(folderPath))
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return outputFile;
    }

    private File getExternalFolder(String flag) {
        // getExternalFilesDirs lists primary storage first; when StorageUtil reports an SD card
        // and a second entry exists, that entry is used instead.
        File[] dirs = mContext.getExternalFilesDirs(flag);
        if (hasSDCard(mContext) && dirs.length > 1)
            return dirs[1];
        else
            return dirs[0];
    }

    /**
     * Each of these listings returns every external files directory for one type, primary first,
     * covering both places getExternalFolder may have saved to.
     */
    public static File[] getAudioFolders(Context context) {
        return context.getExternalFilesDirs(DIRECTORY_AUDIOS);
    }

    public static File[] getPDFFolders(Context context) {
        return context.getExternalFilesDirs(DIRECTORY_PDF);
    }

    public static File[] getImageFolders(Context context) {
        return context.getExternalFilesDirs(DIRECTORY_PICTURES);
    }

    public static File[] getFileFolders(Context context) {
        return context.getExternalFilesDirs(DIRECTORY_FILES);
    }

    public static File[] getVideoFolders(Context context) {
        return context.getExternalFilesDirs(DIRECTORY_VIDEOS);
    }

    /**
     * Maps the extension through FileUtil's type codes; any type without a case here falls back to
     * the Files folders.
     */
    public static File[] getFolderByExtension(Context context, String extension) {
        int type = FileUtil.getFileModelTypeFromExtension(extension);
        File[] result;

        switch (type) {
            case FileUtil.FileType.TYPE_PDF:
                result = getPDFFolders(context);
                break;
            case FileUtil.FileType.TYPE_IMAGE:
                result = getImageFolders(context);
                break;
            case FileUtil.FileType.TYPE_VOICE:
                result = getAudioFolders(context);
                break;
            case FileUtil.FileType.TYPE_VIDEO:
                result = getVideoFolders(context);
                break;
            default:
                result = getFileFolders(context);
        }

        return result;
    }

    /**
     * Collects folders for each set bit in the fixed order files, audios, PDF, pictures, videos;
     * e.g. flag 9 returns PDF folders then picture folders, and flag 0 returns an empty array.
     */
    public static File[] getFolders(Context context, int flag) {
        List<File> directories = new ArrayList<>();
        if ((flag & FLAG_DIRECTORY_FILES) == FLAG_DIRECTORY_FILES)
            directories.addAll(Arrays.asList(getFileFolders(context)));
        if ((flag & FLAG_DIRECTORY_AUDIOS) == FLAG_DIRECTORY_AUDIOS)
            directories.addAll(Arrays.asList(getAudioFolders(context)));
        if ((flag & FLAG_DIRECTORY_PDF) == FLAG_DIRECTORY_PDF)
            directories.addAll(Arrays.asList(getPDFFolders(context)));
        if ((flag & FLAG_DIRECTORY_PICTURES) == FLAG_DIRECTORY_PICTURES)
            directories.addAll(Arrays.asList(getImageFolders(context)));
        if ((flag & FLAG_DIRECTORY_VIDEOS) == FLAG_DIRECTORY_VIDEOS)
            directories.addAll(Arrays.asList(getVideoFolders(context)));
        return directories.toArray(new File[0]);
    }

    private String getExtension(String fileName) {
        // The name is percent-encoded with Uri.encode before FileUtil extracts the extension.
        return FileUtil.getFileExtension(Uri.encode(fileName));
    }

    private String getMimeType(String fileName) {
        String ext = getExtension(fileName);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public boolean hasSDCard(Context context) {
        return StorageUtil.hasSDCard(context);
    }

    /**
     * Unchecked, so it can leave the executor lambdas without throws clauses; code holds the HTTP
     * status for non-2xx replies and stays 0 otherwise.
     */
    public static class DownloadException extends RuntimeException {
        private int code;

        public DownloadException() {
            super();
        }

        public DownloadException(String message) {
            super(message);
        }

        public DownloadException(String message, Throwable cause) {
            super(message, cause);
        }

        public DownloadException(Throwable cause) {
            super(cause);
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Carries the raw HTML or JSON body of a reply whose status was successful; getMessage() is
     * null, and the body is kept in serverResponse instead.
     */
    public static class ServerException extends DownloadException {

        private String serverResponse;

        public ServerException(String serverResponse) {
            this.serverResponse = serverResponse;
        }

        public String getServerResponse() {
            return serverResponse;
        }

        public void setServerResponse(String serverResponse) {
            this.serverResponse = serverResponse;
        }
    }

    /**
     * Gson mapping for the server's error JSON with Result, ResultCode and Data fields; it has the
     * same shape as ExceptionResult.
     */
    public static class ErrorJsonHelper {

        @SerializedName("Result")
        public String result;

        @SerializedName("ResultCode")
        public int resultCode;

        @SerializedName("Data")
        public Data data;

        public static class Data {

            @SerializedName("Exception")
            public String exception;

            @SerializedName("Message")
            public String message;

            @SerializedName("MessageLine")
            public String messageLine;

        }
    }

    /**
     * Inner listener that downloadFile calls once per chunk on the worker thread; the instances
     * created in this class forward to DownloadCallback.postOnProgress.
     */
    abstract class OnProgressListener {
        /**
         * @param byteDownloaded bytes read in the latest chunk
         * @param totalByte      total byte of file
         * @param percent        percent of {@code totalByte}
         * @param fileName       file name
         */
        abstract void onProgress(String fileName, int percent, long byteDownloaded, long totalByte);
    }

    /**
     * Subclasses override only the on* hooks they need. The package-private post* methods, called
     * from the worker thread, wrap each hook in a Runnable for the main looper, so every hook runs
     * on the UI thread in the order it was posted.
     */
    public abstract static class DownloadCallback {
        private Handler mHandler;

        /**
         * {@code onProgress(...)} will run on UI thread
         */
        void postOnProgress(String fileName, int percent, long bytesTransferred, long totalBytes) {
            postOnUiThread(() -> onProgress(fileName, percent, bytesTransferred, totalBytes));

        }


        /**
         * {@code onDownloadCanceled(...)} called when download is canceled ,
         * this method will run on UI thread.
         */
        void postOnDownloadCanceled(String fileId) {
            postOnUiThread(() -> onDownloadCanceled(fileId));
        }

        /**
         * {@code onDownloadStarted(...)} will run on UI thread
         */
        void postOnDownloadStarted(String fileName, long totalBytes) {
            postOnUiThread(() -> onDownloadStarted(fileName, totalBytes));
        }

        /**
         * {@code onSingleFileDownloadCompleted(...)} call when single file Download completed
         */
        void postOnSingleFileDownloadCompleted(File file, String filename, String filePath) {
            // Callers pass the file id as the third argument.
            postOnUiThread(() -> onSingleFileDownloadCompleted(file, filename, filePath));
        }

        /**
         * {@code onSingleFileDownloadFailed(...)} call when single file Download not completed caused by an Error happened on it
         */
        void postOnSingleFileDownloadFailed(String fileId, DownloadException downloadException) {
            postOnUiThread(() -> onSingleFileDownloadFailed(fileId, downloadException));

        }

        /**
         * {@code onAllFilesDownloaded(...)} called when all files are is downloaded in {@code fileIds} order that you pass it
         */
        void postOnAllFilesDownloaded(File[] files, String[] fileIds) {
            postOnUiThread(() -> onAllFilesDownloaded(files, fileIds));
        }

        /**
         * {@code onProgress(...)} will run on UI thread
         */
        public void onProgress(String fileId, int percent, long bytesTransferred, long totalBytes) {

        }

        /**
         * {@code onDownloadCanceled(...)} will run on UI thread
         */
        public void onDownloadCanceled(String fileId) {

        }

        /**
         * {@code onDownloadStarted(...)} will run on UI thread
         */
        public void onDownloadStarted(String fileId, long totalBytes) {

        }

        /**
         * {@code onSingleFileDownloadCompleted(...)} call when single file Download completed
         */
        public void onSingleFileDownloadCompleted(File file, String filename, String filePath) {

        }

        /**
         * {@code onSingleFileDownloadFailed(...)} call when single file Download not completed caused by an Error happened on it
         */
        public void onSingleFileDownloadFailed(String fileId, DownloadException downloadException) {

        }

        /**
         * {@code onAllFilesDownloaded(...)} called when all files are is downloaded in {@code fileIds} order that you pass it
         */
        public void onAllFilesDownloaded(File[] files, String[] fileIds) {

        }


        /**
         * The Handler is created on the first post and reused for later ones.
         */
        void postOnUiThread(Runnable runnable) {
            if (mHandler == null)
                mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(runnable);
        }
    }

    /**
     * Parses the body kept by a ServerException into ExceptionResult; Gson throws
     * JsonSyntaxException when the body is not valid JSON.
     */
    public static ExceptionResult getExceptionResult(ServerException exception) {
        String exceptionStr = exception.getServerResponse();
        Gson gson = new Gson();
        return gson.fromJson(exceptionStr, ExceptionResult.class);
    }

    public static class ExceptionResult {
        @SerializedName("Result")
        public String result;

        @SerializedName("ResultCode")
        public int resultCode;

        /**
         * The Data object is bound to the field named date.
         */
        @SerializedName("Data")
        public ExceptionData date;
    }

    public static class ExceptionData {
        @SerializedName("Exception")
        public String exception;

        @SerializedName("Message")
        public String message;

        @SerializedName("MessageLine")
        public String messageLine;
    }
}
