/*
 * Runs file uploads for bound clients as an Android service, queuing each request under an upload
 * id and sending queued files one at a time in chunks through ChunkFileUploader on the shared
 * executor. uploadSingleFile compresses the file and records its file, callback and uploader in
 * concurrent maps keyed by that id. The first caller to win startUploading drains those maps until
 * they are empty, while later callers only add entries. Each chunk response passes through
 * checkServerResponse, which refreshes the session when the server rejects it and records the
 * server file id on completion. Finished files are copied to a local folder before the client
 * callback gets them.
 */
package ir.zendalio.ati_school_student.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.customClasses.ChunkFileUploader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.ImageUtil;
import ir.zendalio.ati_school_student.Util.ServerUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients reach this instance through UploadBinder; the maps are created in onCreate, so the
 * upload methods depend on onCreate having run first.
 */
public class UploadService extends Service {
    /**
     * Marker stored in ResultResponse.code when no session can be obtained; onCancel checks it to
     * report a failure instead of a cancellation.
     */
    private static final int CODE_FAILED_UPLOAD = 403;
    /**
     * Uploads still to be sent, keyed by upload id and holding the file after compression; the
     * drain loop re-reads its keys on every pass and stops once it is empty.
     */
    Map<String, File> mSendingIdsWithFiles;
    /**
     * Server File_id per upload id, stored by checkServerResponse on a 200 response and read when
     * the file finishes.
     */
    Map<String, String> mFileUploadedIds;
    Map<String, ChunkFileUploader> mPendingUploadingFiles;
    Map<String,CommentUploadCallback> mPendingCallbacks;
    /**
     * Volatile so that a startUploading call on another executor thread sees the value last
     * written by the draining thread.
     */
    private volatile boolean isUploading = false;
    /**
     * Passed to checkServerResponse from mustContinueSendingFile; on a session error it lets
     * sending continue.
     */
    private static final int MODE_MUST_CONTINUE=1;
    /**
     * Passed from isPreviousChunkSuccessfullyUploaded; on a session error it marks the chunk as
     * failed.
     */
    private static final int MODE_MUST_CHUNK_SUCCESS=2;
    /**
     * Single field shared by all uploads, overwritten on each 200 response; onFileUploaded builds
     * the local file name from it.
     */
    AttachmentModel mAttachmentModel;
    private UploadBinder mUploadBinder;
    public UploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Concurrent maps, because the drain loop, the uploader callbacks and cancelUpload all
        // read and remove entries.
        mPendingCallbacks =new ConcurrentHashMap<>();
        mPendingUploadingFiles=new ConcurrentHashMap<>();
        mFileUploadedIds=new ConcurrentHashMap<>();
        mSendingIdsWithFiles=new ConcurrentHashMap<>();
    }

    /**
     * Synchronized test-and-set: only the caller that flips the flag from false to true gets true
     * and runs the drain loop.
     */
    private synchronized boolean startUploading(){
        if (isUploading) return false;
        isUploading=true;
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Built lazily once, so every bind returns the same binder.
        if (mUploadBinder==null){
            mUploadBinder=new UploadBinder();
        }
        return mUploadBinder;
    }

    /**
     * Runs fully on Util.EXECUTOR_SERVICE. It enqueues the upload and, if no drain loop is
     * running, starts one on this thread; otherwise it returns after enqueuing and the running
     * loop picks the id up on its next key snapshot.
     */
    public void uploadSingleFile(String uploadId,File file,CommentUploadCallback callback){
        Util.EXECUTOR_SERVICE.execute(()->{
            List<File> fileList = getCompressedFiles(Collections.singletonList(file));
            // A file that yields no output is reported as failed on the main thread and never
            // enters the maps.
            if (fileList==null || fileList.size()==0){
                Util.postOnMainThread(()->callback.onFileUploadFailed(uploadId,new ChunkFileUploader.MultiPartException("file is damaged")));
                return;
            }
            File uploadedFile=fileList.get(0);
            mPendingCallbacks.put(uploadId,callback);
            mSendingIdsWithFiles.put(uploadId,uploadedFile);
            // An uploader is built only once per id; a repeat call with the same id replaces the
            // file and callback but keeps the existing uploader and the file list it was built
            // with.
            if (!mPendingUploadingFiles.containsKey(uploadId)){
                ChunkFileUploader uploader=new ChunkFileUploader(ServerUtil.getArchiveUploadAddress(getApplicationContext()),uploadId, fileList.toArray(new File[0])){

                    @Override
                    protected ChunkFileUploader.ChunkResult isPreviousChunkSuccessfullyUploaded(String result,Object tag) {
                        return checkServerResponse(result,MODE_MUST_CHUNK_SUCCESS,uploadId);
                    }

                    @Override
                    public ChunkFileUploader.ChunkResult mustContinueSendingFile(String result, Object tag) {
                        return checkServerResponse(result,MODE_MUST_CONTINUE,uploadId);
                    }

                    @Override
                    public ChunkFileUploader.ChunkResult runBeforeStartingUpload(Object tag) {
                        // Runs before sending starts. Without a session it returns resultOk false
                        // with code CODE_FAILED_UPLOAD and a message chosen by whether the device
                        // is online; otherwise it attaches the session and extra detail to every
                        // request.
                        String getSession = getApiSession();
                        ChunkFileUploader.ChunkResult result=new ChunkFileUploader.ChunkResult();
                        ResultResponse res=new ResultResponse();
                        if (getSession==null){
                            result.resultOk=false;
                            if (!MCS.isOnline(getApplicationContext().getApplicationContext()))
                                res.message=getString(R.string.no_network_failed_message);
                            else
                                res.message=getString(R.string.can_not_get_session_message);
                            res.code=CODE_FAILED_UPLOAD;
                            result.resultData=res;
                            return result;
                        }
                        String extra_data = MCS.getExtraDetail(getApplicationContext());
                        Map<String,String> extraValues=new HashMap<>();
                        extraValues.put("Session_id", getSession);
                        extraValues.put("extra_data", extra_data);
                        setExtraRequestParams(extraValues);
                        result.resultOk=true;
                        res.message="ok";
                        result.resultData=res;
                        return result;
                    }
                };
                mPendingUploadingFiles.put(uploadId,uploader);
            }
            // Threads that lose this check leave their entries in the maps for the running loop.
            if (startUploading()) {
                int index =0;
                int retry=0;
                // each continue re-checks the loop condition without moving to the next index
                do {
                    // Empty queue ends the loop and clears the flag so the next uploadSingleFile
                    // call can start a new drain.
                    if (mSendingIdsWithFiles.size()<=0){
                        isUploading=false;
                        return;
                    }
                    isUploading=true;
                    // A fresh snapshot each pass, so ids added by other threads or removed by
                    // callbacks are taken into account.
                    List<String> listId = new ArrayList<>(mSendingIdsWithFiles.keySet());
                    String nextId = listId.get(index);
                    ChunkFileUploader chunkFileUploader = mPendingUploadingFiles.get(nextId);
                    CommentUploadCallback nextCallback = mPendingCallbacks.get(nextId);
                    // Ids without an uploader, such as one just removed by cancelUpload, are
                    // skipped by moving the index forward.
                    if (chunkFileUploader!=null){
                        ChunkFileUploader.FutureCallback futureCallback = new ChunkFileUploader.FutureCallback() {
                            @Override
                            public void onFileUploaded(File fileObject, Object tag) {
                                // Completion removes the id from all pending maps before the file
                                // is copied and the client is told.
                                mSendingIdsWithFiles.remove(nextId);
                                mPendingUploadingFiles.remove(nextId);
                                mPendingCallbacks.remove(nextId);
                                String fileUploadedId = mFileUploadedIds.get(nextId);
                                if (fileUploadedId==null)fileUploadedId="";
                                String finalFileUploadedId = fileUploadedId;
                                // Local name is the server file id plus extension, for example
                                // "57.jpg" when File_id is "57" and the source name ends in
                                // ".jpg".
                                copyUploadedFileToItsFolder(fileObject, mAttachmentModel.getFileId() + "." + mAttachmentModel.getExtension(), new OnCompleteCallback<File>() {
                                    @Override
                                    public void onSuccess(File o) {
                                        nextCallback.onFileUploaded(nextId,o, finalFileUploadedId);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        // When the copy fails the client still gets a success, but
                                        // with the uploaded file instead of a local copy.
                                        nextCallback.onFileUploaded(nextId, fileObject, finalFileUploadedId);
                                    }
                                });
                            }

                            @Override
                            public void onUploadError(ChunkFileUploader.MultiPartException e, Object tag) {
                                // Error removes the id from the queue and uploader maps before
                                // notifying, then drops the callback.
                                super.onUploadError(e, tag);
                                mSendingIdsWithFiles.remove(nextId);
                                mPendingUploadingFiles.remove(nextId);
                                nextCallback.onFileUploadFailed(nextId,e);
                                mPendingCallbacks.remove(nextId);
                            }

                            @Override
                            public void onProgress(File file, int percent, long uploads, long bytes, Object tag) {
                                nextCallback.onProgress(nextId,percent);
                            }

                            @Override
                            public void onStartUploading(File file, int index, Object tag) {
                                nextCallback.onUploadStarted(nextId,file);
                            }

                            @Override
                            public synchronized void onCancel(File file, ChunkFileUploader.ChunkResult result, Object tag) {
                                super.onCancel(file, result, tag);
                                if (result.resultData instanceof ResultResponse){
                                    if (((ResultResponse) result.resultData).code == CODE_FAILED_UPLOAD){
                                        nextCallback.onFileUploadFailed(nextId,new Exception(((ResultResponse) result.resultData).message));
                                    }else {
                                        nextCallback.onUploadCanceled(nextId, file);
                                    }
                                }else {
                                    nextCallback.onUploadCanceled(nextId, file);
                                }
                            }
                        };
                        // Blocks this executor thread until the uploader signals through
                        // futureCallback, so files are sent strictly one after another.
                        chunkFileUploader.sendFiles(futureCallback,0);
                        try {
                            futureCallback.get();
                            // Removal here repeats the callback's cleanup; continue keeps the
                            // index unchanged because the next snapshot no longer holds this id.
                            mPendingUploadingFiles.remove(nextId);
                            mSendingIdsWithFiles.remove(nextId);
                            mPendingCallbacks.remove(nextId);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted wait retries the same index up to three times; after
                            // that the index moves forward.
                            retry++;
                            if (retry<=3) continue;
                        }
                    }else if (index>=mPendingUploadingFiles.size()-1){
                        continue;
                    }
                    index++;
                } while (index!=mPendingUploadingFiles.size());
                isUploading=false;
            }
        });
    }
    /**
     * Linear scan returning the key of the first entry whose value equals the given one, null
     * included via Objects.equals, or null when none matches.
     */
    private <T, E> T findKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet())
            if (Objects.equals(value, entry.getValue()))
                return entry.getKey();
        return null;

    }

    /**
     * Copies on the executor. Success is posted to the main thread, while errors are delivered
     * directly on the worker thread.
     */
    final void copyUploadedFileToItsFolder(File uploadedFile, String fileName, OnCompleteCallback<File> callback){
        Util.EXECUTOR_SERVICE.execute(()->{
            File newCopiedFile = FileUtil.getLocalUploadedFile(getApplicationContext(), fileName);
            if (newCopiedFile==null){
                callback.onError("can not create new file in local folder");
                return;
            }
            try (BufferedSink output = Okio.buffer(Okio.sink(newCopiedFile));
                 Source input = Okio.source(uploadedFile)){
                output.writeAll(input);
                Util.postOnMainThread(()->callback.onSuccess(newCopiedFile));
                // Temp folder is cleared only after the copy succeeded and the success has been
                // posted.
                FileUtil.deleteDirectory(FileUtil.getTempFolder(getApplicationContext()));
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError("can not copy new file to local folder");
            }
        });
    }
    /**
     * Splits files into images to compress and other files, then returns the others first followed
     * by the compressed images, so order can differ from the input when both kinds are present.
     */
    private List<File> getCompressedFiles(List<File> files){
        WeakReference<Context> contextWeakReference=new WeakReference<>(getApplicationContext());
        List<File> imageList=new ArrayList<>();
        List<File> otherList=new ArrayList<>();
        for (File f:files){
            String mimeType = FileUtil.getMimeType(f.getPath());
            // GIFs are kept out of compression and sent as they are.
            if (Util.contains(mimeType,"image") && !Util.contains(mimeType,"gif")){
                imageList.add(f);
            }else {
                otherList.add(f);
            }
        }
        List<File> list = ImageUtil.compressedImageFiles(contextWeakReference.get(), imageList);
        otherList.addAll(list);
        return otherList;
    }


    /**
     * Turns one chunk response into a ChunkResult. The body must contain Result, ResultCode and
     * Data, since a missing key throws JSONException and ends in a failed result with code 33.
     */
    final ChunkFileUploader.ChunkResult checkServerResponse(String result,int mode,String uploadId){
        ChunkFileUploader.ChunkResult chunkResult=new ChunkFileUploader.ChunkResult();
        ResultResponse res=new ResultResponse();
        try {
            JSONObject object = new JSONObject(result);
            String REsult = object.getString("Result");
            int ResultCode = object.getInt("ResultCode");
            JSONObject jsonObject = object.getJSONObject("Data");
            // Result is compared case-insensitively, so "OK" and "ok" both count as success.
            if ("ok".equals(REsult.toLowerCase())) {
                switch (ResultCode) {
                    // 200 marks the finished file: the server id and attachment details are
                    // stored, and the size comes from the compressed file that was sent.
                    case 200:
                        String fileId = jsonObject.getString("File_id");
                        String sourceFileName = jsonObject.getString("source_file_name");
                        String extension = FileUtil.getFileExtension(sourceFileName);
                        mAttachmentModel = new AttachmentModel(sourceFileName,fileId,extension,"");
                        File uploadedFile = mSendingIdsWithFiles.get(uploadId);
                        mAttachmentModel.setOriginalFileName(uploadedFile.getName());
                        mFileUploadedIds.put(uploadId,fileId);
                        mAttachmentModel.setFileSize(uploadedFile.length());
                        chunkResult.resultOk = true;
                        res.code=200;
                        res.message="ok";
                        break;
                    // 201 accepts the chunk without recording anything; other success codes set no
                    // result flag here.
                    case 201:
                        res.code=201;
                        res.message="ok";
                        chunkResult.resultOk = true;
                        break;
                }
            } else {
                // Error responses must carry Data.Message, read before the code is examined.
                String Reason = jsonObject.getString("Message");
                switch (ResultCode) {
                    case 4001:
                    case 4002:
                        // Session rejected: mark it invalid, fetch a new one and push it into this
                        // id's uploader so later requests use it.
                        ServerUtil.setSessionIsInvalid(MCS.getMYActiveUser__Id(getApplicationContext()));
                        String getSession = getApiSession();
                        String extra_data = MCS.getExtraDetail(getApplicationContext());
                        Map<String,String> extraValues=new HashMap<>();
                        extraValues.put("Session_id", getSession);
                        extraValues.put("extra_data", extra_data);
                        ChunkFileUploader chunkFileUploader = mPendingUploadingFiles.get(uploadId);
                        if (chunkFileUploader!=null){
                            chunkFileUploader.setExtraRequestParams(extraValues);
                        }
                        if (mode==MODE_MUST_CHUNK_SUCCESS){
                            chunkResult.resultOk=false;
                        }else if (mode==MODE_MUST_CONTINUE){
                            chunkResult.resultOk=true;
                        }


                        // Counter check runs before the increment, so calls seeing 0 through 3
                        // keep the mode's result and the fifth and later session errors force a
                        // failure.
                        if (tryGetSessionCount>3){
                            chunkResult.resultOk = false;
                        }
                        tryGetSessionCount++;
                        break;
                    // Unsupported file types are only logged, then handled like every other error
                    // code.
                    case ChunkFileUploader.MultiPartException.CODE_FILE_TYPE_NOT_SUPPORT_EXCEPTION:
                        Log.v("TTT", "type not support");
                        // falls through to the common failure handling
                    default:
                        chunkResult.resultOk=false;
                        chunkResult.resultData=ResultCode;
                        break;
                }
                res.code=ResultCode;
                res.message=Reason;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            chunkResult.resultOk=false;
            chunkResult.resultData="unknown exception";
            res.code=33;
            res.message=e.getMessage();
        }
        // Always replaces any earlier resultData, so callers receive a ResultResponse even when
        // the default or JSON branches set something else.
        chunkResult.resultData=res;
        return chunkResult;
    }
    /**
     * Code and message carried in ChunkResult.resultData, read back by onCancel.
     */
    static class ResultResponse{
        int code;
        String message;
    }

    /**
     * Static, so session retries are counted across all uploads and service instances, and this
     * class only ever increments it.
     */
    private static int tryGetSessionCount=0;

    /**
     * Callers treat a null return as no session available.
     */
    final String getApiSession(){
        return ServerUtil.getSession(getApplicationContext());
    }

    /**
     * Runs on the caller's thread. It cancels any running uploader, tells the callback with the
     * queued file, then removes the id from every pending map so the drain loop skips it.
     */
    public void cancelUpload(String uploadId) {
        ChunkFileUploader chunkFileUploader = mPendingUploadingFiles.get(uploadId);
        if (chunkFileUploader!=null){
            chunkFileUploader.cancel();
        }
        CommentUploadCallback commentUploadCallback = mPendingCallbacks.get(uploadId);
        if (commentUploadCallback!=null){
            commentUploadCallback.onUploadCanceled(uploadId,mSendingIdsWithFiles.get(uploadId));
        }
        mPendingUploadingFiles.remove(uploadId);
        mSendingIdsWithFiles.remove(uploadId);
        mPendingCallbacks.remove(uploadId);
    }

    /**
     * The commentId passed to each method is the upload id given to uploadSingleFile.
     */
    public interface CommentUploadCallback {
        void onUploadStarted(String commentId, File uploadedFile);

        void onProgress(String commentId, int progress);

        void onFileUploaded(String commentId, File uploadedFile, String originalFileId);

        void onFileUploadFailed(String commentId, Exception message);

        void onUploadCanceled(String commentId, File uploadedFile);
    }

    /**
     * Hands bound clients the service instance itself so they can call uploadSingleFile and
     * cancelUpload directly.
     */
    public class UploadBinder extends Binder{
        public UploadService getUploadService(){
            return UploadService.this;
        }
    }
}
