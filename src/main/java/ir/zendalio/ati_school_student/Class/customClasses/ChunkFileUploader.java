/*
 * Uploads one or more files to a single URL by cutting each into fixed-size slices and posting
 * every slice as its own multipart form request through OkHttp, all on one background thread.
 * sendFiles queues a task that asks runBeforeStartingUpload whether to proceed, walks the files in
 * order and sends one slice at a time via sendRequestByPart, letting the subclass hooks
 * isPreviousChunkSuccessfullyUploaded and mustContinueSendingFile judge each server reply.
 * Progress, replies, errors, cancellation and completion reach the main thread through Callback.
 * Per-file progress lives in UploadingFile objects that outlast a run, so retry() resumes at the
 * slice where the last run stopped, while cancel() sets a flag checked between slices and aborts
 * the request in flight.
 */
package ir.zendalio.ati_school_student.Class.customClasses;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.system.ErrnoException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import ir.zendalio.ati_school_student.Util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public abstract  class ChunkFileUploader {

    private static final String TAG = "TTT";
    private final Object mExtra;
    /**
     * One thread, so runs queued by sendFiles and retry execute one after another, never side by
     * side.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private OkHttpClient mDefaultOkHttpClient;
    private Call mCurrentCall;
    /**
     * Read only when the OkHttp client is built on the first sendFiles call; later changes do not
     * reach that client.
     */
    private int mTimeOutSecond = 120; //second
    private UploadingFile mCurrentUploadingFile;
    private Callback mCallback;
    private final String mServerUrl;
    private final UploadingFile[] mUploadingFiles;
    /**
     * Set by sendFiles; retry refuses to run until it is true.
     */
    private boolean mSendingFileStarted = false;
    /**
     * Set by cancel() or when mustContinueSendingFile refuses; checked before each slice and after
     * each reply, and cleared only by retry.
     */
    private boolean mCanceled = false;
    /**
     * Latest verdict from a hook; cancel() rewrites it in place, so the onCancel that follows
     * receives "Canceled by user" as resultData.
     */
    private ChunkResult mChunkResult;
    private Map<String, String> mExtraHeaders;
    private Map<String, String> mExtraRequestParams;
    /**
     * Static and shared by every uploader; read when each UploadingFile counts its parts, and
     * again at send time for read offsets, progress and the chunk_size field.
     */
    private static int MAX_BYTE_LENGTH = 256 * 1024; // chunk size

    /**
     * Unchecked error handed to onUploadError; code stays 0 unless one of the code-taking
     * constructors is used.
     */
    public static class MultiPartException extends RuntimeException {

        public static final int CODE_JSON_PARSE_EXCEPTION = 4025;

        public static final int CODE_SESSION_INVALID_EXCEPTION = 4002;

        public static final int CODE_SESSION_EXPIRE_EXCEPTION = 4001;

        public static final int CODE_FILE_TYPE_NOT_SUPPORT_EXCEPTION = 4013;

        public static final int CODE_FILE_IS_EMPTY_EXCEPTION = 4012;

        public int code;

        public MultiPartException(){}

        public MultiPartException(String message) {
            super(message);
        }

        public MultiPartException(String message, Throwable cause) {
            super(message, cause);
        }

        public MultiPartException(String message, int code) {
            super(message);
            this.code = code;
        }

        public MultiPartException(String message, Throwable cause, int code) {
            super(message, cause);
            this.code = code;
        }
    }

    /**
     * Thrown by sendRequestByPart for network failures; TimeOutException and NoInternetException
     * narrow it, so a handler can test for the subtype or catch the base.
     */
    public static class ConnectionException extends MultiPartException{
        public ConnectionException(String message, Throwable cause) {
            super(message, cause);
        }

        public ConnectionException() {
        }
    }

    public static class TimeOutException extends ConnectionException{}

    public static class NoInternetException extends ConnectionException{}

    /**
     * Verdict returned by the hooks: resultOk decides whether the slice loop advances, stops or
     * cancels, and resultData travels to onCancel.
     */
    public static class ChunkResult{
        public boolean resultOk;
        public Object resultData;
    }

    private interface ChunkUploadProgressListener{
        void onChunkProgress(long sentBytes, long contentLength, long bytesLeft, Object extra);
    }

    /**
     * Each private post helper runs the matching public method on the main looper, so overrides
     * run on the UI thread in the order the worker posted them.
     */
    public static abstract class Callback{

        private Handler mHandler;

        private void postPreStartingChunkUpload(File file, int chunkIndex, Object extra){
            postOnUiThread(()-> onPreStartingChunkUpload(file, chunkIndex, extra));
        }
        public void onPreStartingChunkUpload(File file, int chunkIndex, Object extra) {

        }

        public void postOnStartUploading(File file, int fileIndex, Object extra){
            postOnUiThread(()-> onStartUploading(file,fileIndex, extra));
        }
        public void onStartUploading(File file, int fileIndex, Object extra){}

        public abstract void onFileUploaded(File file, Object extra);

        private void postOnFileUploaded(File file, Object extra){
            postOnUiThread(()-> onFileUploaded(file, extra));
        }

        private void postError(MultiPartException e, Object extra){
            postOnUiThread(()-> onUploadError(e, extra));
        }
        public abstract void onUploadError(MultiPartException e, Object extra);

        public void onProgress(File file, int progressPercent, long sentBytes, long bytesLeft, Object extra) {

        }
        private void postOnProgress(File file, int progressPercent, long sentBytes, long bytesLeft, Object extra){
            postOnUiThread(()-> onProgress(file, progressPercent, sentBytes, bytesLeft, extra));
        }

        public void onFinished(File[] files, Object extra) {

        }

        private void postOnFinished(File[] files, Object extra){
            postOnUiThread(()->onFinished(files, extra));
        }
        public void onChunkResponse(String serverResponse, Object extra) {

        }

        private void postChunkResponse(String serverResponse, Object extra){
            postOnUiThread(()-> onChunkResponse(serverResponse, extra));
        }
        public void onChunkError(String serverResponse, Object extra) {

        }

        private void postChunkError(String serverResponse, Object extra){
            postOnUiThread(()-> onChunkError(serverResponse, extra));
        }

        private void postOnUiThread(Runnable runnable){
            // Created lazily on first use; binding it to the main looper lets the worker thread
            // create it.
            if (mHandler==null) mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(runnable);
        }

        private void postCancel(File file, ChunkResult chunkResult, Object extra) {
            postOnUiThread(()-> onCancel(file, chunkResult, extra));
        }

        public void onCancel(File file, ChunkResult chunkResult, Object extra) {}
    }

    /**
     * Lets a caller block in get() until onFinished, onCancel or onUploadError runs. Those run on
     * the main thread, so get() must be called off it, and an override of them that skips super
     * never releases the wait.
     */
    public static abstract class FutureCallback extends Callback{


        private final CountDownLatch mCountDownLatch = new CountDownLatch(1);

        public FutureCallback() {
        }

        @Override
        public synchronized void onFinished(File[] files, Object extra) {

            mCountDownLatch.countDown();
        }

        @Override
        public synchronized void onCancel(File file, ChunkResult chunkResult, Object extra) {
            mCountDownLatch.countDown();
        }


        @Override
        public void onUploadError(MultiPartException e, Object extra) {
            mCountDownLatch.countDown();
        }

        public void get() throws InterruptedException {
            mCountDownLatch.await();
        }
    }

    /**
     * Mutable state for one file: currentPart is the zero-based index of the next slice to send
     * and survives between runs, which is what lets retry resume.
     */
    private static class UploadingFile{
        File file;
        String mimeType;
        String fileName;
        long currentSendingBytesLength;
        boolean uploaded = false;
        int partCount;
        int currentPart;
        long fileSize;
        long sentBytes;
        long availableBytes;
        boolean skipUploading;

        public UploadingFile(File file) {
            this.file = file;
            mimeType = getMimeType(file);
            fileName = file.getName();
            // Fixed here, so a later setMaxByteLength does not change this file's part count.
            partCount = calculatePartCount(file);
            fileSize = file.length();
        }

        private String getMimeType(File file){
            // When the extension is unknown to MimeTypeMap this yields null, and the slice is
            // later sent with no content type.
            String encodedPath = Uri.encode( file.getAbsolutePath() );
            String extension = FileUtil.getFileExtension(encodedPath);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        /**
         * calculate this file can send partially by part
         */
        private int calculatePartCount(File file){
            long length = file.length();
            // Ceiling division: a 614400-byte file with 262144-byte slices gives 2 whole parts
            // plus a 90112-byte remainder, so 3 parts; an empty file gives 0.
            int resultInt = (int) (length / MAX_BYTE_LENGTH);
            if (length % MAX_BYTE_LENGTH > 0) resultInt++;
            return resultInt;
        }
    }

    /**
     * Sends a slice held in memory, copying it 2 KB at a time and emitting after each copy, so the
     * progress listener fires once per copy rather than once per slice.
     */
    public static class UploadRequestBody extends RequestBody {

        private static final int MAX_BYTE = 2048; // 2kb
        private MediaType mMediaType;
        private byte[] mContentBytes;
        private ChunkUploadProgressListener mChunkUploadProgressListener;
        private Object mExtra;

        public UploadRequestBody(MediaType mediaType, byte[] bytes, Object extra) {
            mMediaType = mediaType;
            mContentBytes = bytes;
            mExtra = extra;
        }

        @Override
        public MediaType contentType() {
            return mMediaType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long fileLength = mContentBytes.length;
            try (BufferedSource source = Okio.buffer(Okio.source(new ByteArrayInputStream(mContentBytes)))) {
                Buffer outputSink = sink.buffer();
                // A 262144-byte slice takes 128 reads of 2048 bytes; each reports the running
                // total and bytes left, ending with 262144 sent and 0 left. An empty slice reads
                // -1 at once and reports nothing.
                for (long readCount =0 , totalRead = 0; (readCount = source.read(outputSink.buffer(), MAX_BYTE)) != -1; ){
                    totalRead += readCount;
                    sink.emit();
                    if (mChunkUploadProgressListener!=null) mChunkUploadProgressListener.onChunkProgress(totalRead, fileLength, fileLength - totalRead, mExtra);
                }
                outputSink.flush();
            }
        }

        public void setChunkUploadProgressListener(ChunkUploadProgressListener chunkUploadProgressListener) {
            mChunkUploadProgressListener = chunkUploadProgressListener;
        }
    }

    /**
     * Builds the file states at once, so each file's length, name, type and part count are read
     * here, before any upload starts.
     */
    public ChunkFileUploader(String url, Object extra, File... files) {
        mServerUrl = url;
        mUploadingFiles = generateUploadingFiles(files);
        mExtra = extra;

        mChunkResult = new ChunkResult();
    }

    private UploadingFile[] generateUploadingFiles(File[] files) {
        UploadingFile[] uploadingFiles = new UploadingFile[files.length];
        for (int i = 0; i < uploadingFiles.length; i++) {
            uploadingFiles[i] = new UploadingFile(files[i]);
        }
        return uploadingFiles;
    }

    public void sendFiles(Callback callback) {
        sendFiles(callback,0);
    }

    /**
     * The Future yields the uploaded files, or null when the run was vetoed, cancelled or failed;
     * the client is built only once and then reused by every later run.
     */
    public Future<File[]> sendFiles(Callback callback, int requestCode) {
        if (mDefaultOkHttpClient==null) {
            mDefaultOkHttpClient = new OkHttpClient.Builder()
                    .callTimeout(mTimeOutSecond, TimeUnit.SECONDS)
                    .writeTimeout(mTimeOutSecond, TimeUnit.SECONDS)
                    .readTimeout(mTimeOutSecond, TimeUnit.SECONDS)
                    .build();
        }

        // The callback is stored for sendRequestByPart and for retry, which reuses it.
        mSendingFileStarted = true;
        mCallback = callback;

        return executorService.submit(() -> {

            // The hook can veto the whole run before any request; the cancel callback then gets a
            // null file.
            mChunkResult = runBeforeStartingUpload(mExtra);

            if (!mChunkResult.resultOk){
                callback.postCancel(null, mChunkResult, mExtra);
                return null;
            }

            MultiPartException uploadError = null;

            for (int fileIndex = 0 ; fileIndex < mUploadingFiles.length ; fileIndex++) {
                UploadingFile uploadingFile = mUploadingFiles[fileIndex];
                mCurrentUploadingFile = uploadingFile;

                // Files finished or skipped in an earlier run are passed over, so a rerun sends
                // only what is left.
                if (uploadingFile.uploaded || uploadingFile.skipUploading) {
                    Log.d(TAG, "sendFiles: "+uploadingFile.fileName + " has been uploaded, skipping");
                    continue;
                }

                // The index reported here is one-based.
                callback.postOnStartUploading(uploadingFile.file, fileIndex + 1, mExtra);

                // One pass per slice; a refused slice that the hook lets continue is sent again
                // with the same currentPart unless the hook changed the file's state.
                while (!uploadingFile.uploaded && !uploadingFile.skipUploading) {
                    if (mCanceled) {
                        callback.postCancel(uploadingFile.file, mChunkResult, mExtra);
                        return null;
                    }
                    try {

                        String serverResponse = sendRequestByPart(uploadingFile, new ChunkUploadProgressListener() {
                            @Override
                            public void onChunkProgress(long sentBytes, long contentLength, long bytesLeft, Object extra) {
                                // Maps slice progress onto the whole file: with 262144-byte
                                // slices, currentPart 2 and 1024 bytes of this slice sent,
                                // sentBytes is 1024 + 524288 = 525312, and for a 600000-byte file
                                // progress is 525312 * 100 / 600000 = 87.
                                uploadingFile.sentBytes = sentBytes + (long) MAX_BYTE_LENGTH * uploadingFile.currentPart;
                                uploadingFile.availableBytes = (uploadingFile.fileSize - uploadingFile.sentBytes);

                                int progress = (int) ((sentBytes+(long) MAX_BYTE_LENGTH*uploadingFile.currentPart) *100/uploadingFile.fileSize);
                                callback.postOnProgress(uploadingFile.file, progress, uploadingFile.sentBytes, uploadingFile.availableBytes, mExtra);
                            }
                        });

                        // The reply may be null when the response had no body or when a cancel
                        // surfaced as a SocketException.
                        mChunkResult = isPreviousChunkSuccessfullyUploaded(serverResponse, mExtra);

                        if (mChunkResult.resultOk){
                            // Advance to the next slice; a 3-part file is marked uploaded once
                            // parts 0, 1 and 2 succeed and currentPart reaches 3.
                            uploadingFile.currentPart++;
                            if (uploadingFile.currentPart >= uploadingFile.partCount) {
                                uploadingFile.uploaded = true;
                            }
                        }

                        else {
                            // On a refused reply this hook chooses: ok resends, possibly after it
                            // called resetUploadingChunk or skipCurrentFileUploading, while not ok
                            // cancels the run.
                            mChunkResult = mustContinueSendingFile(serverResponse, mExtra);
                            if (!mChunkResult.resultOk) mCanceled = true;
                            else continue;
                        }

                        // Also catches a cancel() made from another thread while the request was
                        // running.
                        if (mCanceled) {
                            callback.postCancel(uploadingFile.file, mChunkResult, mExtra);
                            return null;
                        }

                    } catch (MultiPartException e) {
                        // Leave the slice loop with the error; currentPart is kept, so a retry
                        // resends the failed slice.
                        uploadError = e;
                        break;
                    } catch (Exception e) {
                        uploadError = new MultiPartException(e.getMessage(), e);
                        break;
                    }
                }
                
                // Covers a cancel seen as the slice loop ends.
                if (mCanceled){
                    callback.postCancel(uploadingFile.file, mChunkResult, mExtra);
                    return null;
                }

                if (uploadError != null) {
                    callback.postError(uploadError, mExtra);
                    return null;
                } else {
                    // Also reached when skipCurrentFileUploading ended the slice loop, so a
                    // skipped file gets this callback too.
                    callback.postOnFileUploaded(uploadingFile.file, mExtra);
                }
            }

            // Only files marked uploaded are listed, so skipped files are left out of the result.
            ArrayList<File> uploadedFiles = new ArrayList<>();
            for (UploadingFile uploadingFile : mUploadingFiles) {
                if (uploadingFile.uploaded) uploadedFiles.add(uploadingFile.file);
            }
            File[] uploadedFilesArray = uploadedFiles.toArray(new File[0]);

            callback.postOnFinished(uploadedFilesArray, mExtra);
            return uploadedFilesArray;
        });
    }

    /**
     * Default pre-run hook that always allows the upload; a subclass can override it to veto the
     * run.
     */
    public ChunkResult runBeforeStartingUpload(Object extra) {
        ChunkResult chunkResult = new ChunkResult();
        chunkResult.resultOk = true;
        chunkResult.resultData ="ok";
        return chunkResult;
    }

    /***
     * you can retry file uploading
     * you must call {@link #sendFiles(ChunkFileUploader.Callback)} first of all, then you can call this method.
     * @throws RuntimeException if you did not call {@link #sendFiles(ChunkFileUploader.Callback)} first of all
     */
    public void retry(){
        // Clears the cancel flag and queues a new run with the stored callback; the kept file
        // state makes it resume instead of starting over.
        if (!mSendingFileStarted) throw new RuntimeException("You must call sendFile() before retry()");
        mCanceled = false;
        sendFiles(mCallback);
    }


    /**
     * Blocks until the server answers, so it must run on the worker thread. Form fields go out in
     * this order: the slice, extra params, then chunk, chunks and chunk_size.
     */
    private synchronized String sendRequestByPart(UploadingFile uploadingFile, ChunkUploadProgressListener chunkUploadProgressListener) {

        // If reading fails, this throws a MultiPartException, which sendFiles reports through
        // onUploadError.
        byte[] currentPartBytes = getCurrentPartByteOfFile(uploadingFile.file, uploadingFile.currentPart);

        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();

        // A null media type means the slice part carries no content type.
        UploadRequestBody uploadRequestBody = new UploadRequestBody(uploadingFile.mimeType != null ? MediaType.parse(uploadingFile.mimeType) : null, currentPartBytes, mExtra);
        uploadRequestBody.setChunkUploadProgressListener(chunkUploadProgressListener);

        multiBuilder
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", Uri.encode(uploadingFile.fileName), uploadRequestBody);

        Map<String, String> extraRequestParams = getExtraRequestParams();
        if (extraRequestParams!=null){
            Set<String> keys = extraRequestParams.keySet();
            for (String key : keys) {
                String value = extraRequestParams.get(key);
                // A null value throws, and the sendFiles loop wraps that in a MultiPartException
                // reported through onUploadError.
                if (value!=null) multiBuilder.addFormDataPart(key, extraRequestParams.get(key));
                else throw new NullPointerException("value of "+key+" key in request params is null");
            }
        }

        // chunk is zero-based and chunks is the total; chunk_size is always the full slice size,
        // even for a shorter last slice.
        multiBuilder
                .addFormDataPart("chunk", String.valueOf( uploadingFile.currentPart))
                .addFormDataPart("chunks", String.valueOf( uploadingFile.partCount))
                .addFormDataPart("chunk_size", String.valueOf( MAX_BYTE_LENGTH) );

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder
                .url(mServerUrl)
                .post(multiBuilder.build());

        if (mExtraHeaders!=null && mExtraHeaders.size() > 0) {
            requestBuilder.headers(Headers.of(mExtraHeaders));
        }

        String serverResponse = null;

        // Posted before the request runs, with the zero-based slice index.
        mCallback.postPreStartingChunkUpload(uploadingFile.file, uploadingFile.currentPart, mExtra);

        Request request = requestBuilder.build();
        // Kept in a field so cancel() on another thread can abort this request.
        mCurrentCall = mDefaultOkHttpClient.newCall(request);
        try {
            Response response = mCurrentCall.execute();
            // A non-2xx status does not throw: the body is still returned so the hooks can judge
            // it.
            if (response.isSuccessful()){
                if (response.body() != null)
                    serverResponse = response.body().string();
                mCallback.postChunkResponse(serverResponse, mExtra);
            }
            else {
                if (response.body() != null)
                    serverResponse = response.body().string();
                mCallback.postChunkError(serverResponse, mExtra);
            }
        } catch (IOException e) {

            if (e instanceof ConnectException){

                // On API 21 and lower, every connect failure becomes a plain ConnectionException
                // without checking its cause.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) throw new ConnectionException(e.getMessage(), e);

                // Follows the cause chain at most five steps past the direct cause, looking for an
                // ErrnoException.
                Throwable cause = e.getCause();
                int count = 0;
                while (cause != null && !(cause instanceof ErrnoException) && count <= 4){
                    cause = cause.getCause();
                    count++;
                }

                if (cause instanceof ErrnoException){
                    int errno = ((ErrnoException) cause).errno;

                    // errno 101 maps to NoInternetException; every other errno becomes a plain
                    // ConnectionException.
                    switch (errno){
                        case 101:
                            throw new NoInternetException();
                        case 111://Connection refused
                            throw new ConnectionException(e.getMessage(), e);
                        default:
                            throw new ConnectionException(e.getMessage(), e);
                    }
                }else throw new ConnectionException(e.getMessage(), e);
            }

            else if (e instanceof SocketTimeoutException) throw new TimeOutException();
            else if (e instanceof SocketException){

                //canceled by client
                if (!mCanceled) throw new ConnectionException(e.getMessage(), e);

            }
            else if (e instanceof UnknownHostException) throw new NoInternetException();
            else throw new MultiPartException(e.getMessage(), e);

            // Reached only for a SocketException after cancel(). The method then returns null.
            e.printStackTrace();
        }

        return serverResponse;
    }

    /**
     * Final, so sendRequestByPart always reads the map stored by the setter.
     */
    public final Map<String, String> getExtraRequestParams() {
        return mExtraRequestParams;
    }

    public void setExtraRequestParams(Map<String, String> extraRequestParams) {

        // These names are rejected because sendRequestByPart adds them to every request itself;
        // passing a null map throws at containsKey.
        if (extraRequestParams.containsKey("chunk") || extraRequestParams.containsKey("chunks") || extraRequestParams.containsKey("chunk_size") ){
            throw new IllegalArgumentException("Can not pass 'chunk' , 'chunks' or 'chunk_size' in request params");
        }

        mExtraRequestParams = extraRequestParams;
    }

    /**
     * when status code is 200 but isPreviousChunkSuccessfullyUploaded return false, use this function
     * to understand that must be reset current uploading chunk configuration
     */
    public void resetUploadingChunk(){
        // Works on the file sendFiles is sending; the next pass of the slice loop then starts
        // again from slice 0. availableBytes keeps its old value until the next progress report.
        mCurrentUploadingFile.uploaded = false;
        mCurrentUploadingFile.currentPart = 0;
        mCurrentUploadingFile.sentBytes = 0;
    }

    /**
     * when status code is 200 but isPreviousChunkSuccessfullyUploaded return false, use this function
     * to understand that skip current file uploading
     *
     */
    public void skipCurrentFileUploading(){
        // The slice loop checks this flag after the hook returns, so the file is left before
        // another slice is sent.
        mCurrentUploadingFile.skipUploading = true;
    }

    /**
     * cancel all uploading
     */

    public void cancel(){
        // Rewriting mChunkResult makes the pending onCancel report "Canceled by user"; if aborting
        // the call surfaces as a SocketException, sendRequestByPart returns null instead of
        // throwing.
        mCanceled = true;
        mChunkResult.resultOk= false;
        mChunkResult.resultData = "Canceled by user";
        if (mCurrentCall!=null && !mCurrentCall.isCanceled())
            mCurrentCall.cancel();
    }

    /***
     * every custom result WITHOUT status code 200 must result false => chunkResult.resultOk  = false;
     * every custom result WITH status code 200 must result true => chunkResult.resultOk  = true;
     */
    protected abstract ChunkResult isPreviousChunkSuccessfullyUploaded(String serverResponse, Object extra);

    private Map<String, String> getExtraHeaders() {
        return mExtraHeaders;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        mExtraHeaders = extraHeaders;
    }
    /***
     * every custom result WITHOUT status code 200 must result true => chunkResult.resultOk  = true;
     */
    public abstract ChunkResult mustContinueSendingFile(String errorResponse, Object extra);


    /**
     * Reads slice currentPart starting at offset currentPart * MAX_BYTE_LENGTH, using the file's
     * current length: for a 600000-byte file with 262144-byte slices, part 2 reads 600000 - 524288
     * = 75712 bytes from offset 524288.
     */
    private byte[] getCurrentPartByteOfFile(File file, int currentPart) {

        byte[] bytes = new byte[0];

        try (RandomAccessFile fileAccess = new RandomAccessFile(file, "r")){
            long length = fileAccess.length();
            int thisPartLength = (int) Math.min(length - (currentPart * (long) MAX_BYTE_LENGTH), MAX_BYTE_LENGTH);
            bytes = new byte[thisPartLength];
            fileAccess.seek((long) MAX_BYTE_LENGTH * currentPart);
            fileAccess.read(bytes, 0, thisPartLength);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "getCurrentPartByteOfFile : error");
            throw new MultiPartException(e.getMessage(), e);
        }

        return bytes;
    }

    public int getTimeOutSecond() {
        return mTimeOutSecond;
    }

    /**
     * Only takes effect if set before the first sendFiles, which builds the client.
     */
    public void setTimeOutSecond(int timeOutSecond) {
        mTimeOutSecond = timeOutSecond;
    }

    /**
     * Static, so it changes the slice size for every uploader, including ones already built.
     */
    public static void setMaxByteLength(int maxByteLength) {
        ChunkFileUploader.MAX_BYTE_LENGTH = maxByteLength;
    }
}
