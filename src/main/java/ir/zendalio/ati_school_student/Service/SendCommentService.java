/*
 * Sends chat comments to the server, uploading an attached file first when the item carries one.
 * Each send is tracked by its sending id, with its send callback in mPendingCallbacks and its
 * upload listener in mUploadCallbacks. Callbacks are looked up again at every event, so a caller
 * can replace them by calling sendComment again with the same id while the send is in flight. File
 * uploads go through a lazily bound UploadService, and on success the uploaded file's URL becomes
 * the comment's only attachment before the comment request is built. Entries are removed only when
 * the server answers ok, so failed sends stay pending until resent.
 */
package ir.zendalio.ati_school_student.Service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendCommentService extends Service {
    /**
     * Caller's upload listener per sending id, read at each upload event rather than captured, so
     * it can be swapped mid-upload.
     */
    private Map<String, UploadService.CommentUploadCallback> mUploadCallbacks;
    /**
     * Send callback per sending id; a key here means the comment is in flight or has failed and is
     * not yet confirmed, which is what hasPendingComment reports.
     */
    private Map<String, SendCallback> mPendingCallbacks;
    private SendCommentBinder mSendCommentBinder;
    private boolean mUploadServiceBounded;
    private ServiceConnection mUploadServiceConnection;
    private UploadService mUploadService;
    /**
     * Upload tasks waiting for UploadService to connect.
     */
    private final List<Runnable> mPendingUploads = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();

        mPendingCallbacks = new HashMap<>();
        mUploadCallbacks = new HashMap<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mSendCommentBinder == null) {
            mSendCommentBinder = new SendCommentBinder();
        }
        return mSendCommentBinder;
    }

    /**
     * Does nothing until UploadService has connected, so an upload still queued is not cancelled
     * by this call.
     */
    public void cancelUpload(String pSendingId) {
        if (mUploadService != null) {
            mUploadService.cancelUpload(pSendingId);
        }
    }

    public void resendComment(ChatItemModel item, SendCallback callback, UploadService.CommentUploadCallback uploadCallback) {
        // Dropping the entry first is required: sendComment treats an existing id as a live send
        // and would only swap the callbacks without sending again.
        mPendingCallbacks.remove(item.getSendingId());

        sendComment(item, callback, uploadCallback);
    }

    public void sendComment(ChatItemModel chatItemModel, SendCallback callback, UploadService.CommentUploadCallback uploadCallback) {

        // Duplicate id, such as a screen reattaching to a send already under way: only the
        // callbacks are replaced, and no second upload or request is made.
        if (mPendingCallbacks.containsKey(chatItemModel.getSendingId())) {
            mPendingCallbacks.put(chatItemModel.getSendingId(), callback);
            mUploadCallbacks.put(chatItemModel.getSendingId(), uploadCallback);
            return;
        }
        mPendingCallbacks.put(chatItemModel.getSendingId(), callback);

        if (chatItemModel.getUploadingFile() != null) {
            // The file name is kept so it can be set as the original name on the attachment built
            // after upload.
            chatItemModel.setSourceFileName(chatItemModel.getUploadingFile().getName());
            mUploadCallbacks.put(chatItemModel.getSendingId(), uploadCallback);

            UploadService.CommentUploadCallback fileUploaderCallback = new UploadService.CommentUploadCallback() {
                @Override
                public void onFileUploaded(String pSendingId, File pFile, String pUrl) {

                    // Fetched at event time so a replacement listener gets the event; each result
                    // is forwarded on the main thread.
                    UploadService.CommentUploadCallback currentCallback = mUploadCallbacks.get(chatItemModel.getSendingId());
                    if (currentCallback != null) {
                        Util.postOnMainThread(() -> currentCallback.onFileUploaded(pSendingId, pFile, pUrl));
                    }
                    // The uploaded file becomes the only attachment: its name, the returned URL,
                    // the extension taken from the path and an empty fourth field, plus its size
                    // and original name.
                    List<AttachmentModel> attachmentModels = new ArrayList<>();
                    AttachmentModel model = new AttachmentModel(
                            chatItemModel.getUploadingFile().getName(),
                            pUrl,
                            FileUtil.getFileExtension(pFile.getPath()),
                            ""
                    );
                    model.setFileSize(chatItemModel.getUploadingFile().length());
                    model.setOriginalFileName(chatItemModel.getSourceFileName());
                    attachmentModels.add(model);

                    sendCommentToServer(attachmentModels, chatItemModel);
                }

                @Override
                public void onFileUploadFailed(String pSendingId, Exception pEx) {

                    UploadService.CommentUploadCallback currentCallback = mUploadCallbacks.get(chatItemModel.getSendingId());
                    if (currentCallback != null) {
                        Util.postOnMainThread(() -> currentCallback.onFileUploadFailed(pSendingId, pEx));
                    }
                }

                @Override
                public void onProgress(String pSendingId, int pProgress) {

                    UploadService.CommentUploadCallback currentCallback = mUploadCallbacks.get(chatItemModel.getSendingId());
                    if (currentCallback != null) {
                        Util.postOnMainThread(() -> currentCallback.onProgress(pSendingId, pProgress));
                    }
                }

                @Override
                public void onUploadStarted(String pSendingId, File pFile) {

                    UploadService.CommentUploadCallback currentCallback = mUploadCallbacks.get(chatItemModel.getSendingId());
                    if (currentCallback != null) {
                        Util.postOnMainThread(() -> currentCallback.onUploadStarted(pSendingId, pFile));
                    }
                }

                @Override
                public void onUploadCanceled(String pSendingId, File pFile) {

                    UploadService.CommentUploadCallback currentCallback = mUploadCallbacks.get(chatItemModel.getSendingId());
                    if (currentCallback != null) {
                        Util.postOnMainThread(() -> currentCallback.onUploadCanceled(pSendingId, pFile));
                    }
                }
            };

            // The first upload binds UploadService once. Uploads made before the connection
            // arrives are queued and started from onServiceConnected. Later uploads call the bound
            // service directly.
            Runnable upload = () -> mUploadService.uploadSingleFile(chatItemModel.getSendingId(), chatItemModel.getUploadingFile(), fileUploaderCallback);
            if (!mUploadServiceBounded) {
                mPendingUploads.add(upload);
                // The connection is created once, so only one bind is requested even if several
                // uploads queue before it connects.
                if (mUploadServiceConnection == null) {
                    mUploadServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            mUploadServiceBounded = true;
                            mUploadService = ((UploadService.UploadBinder) service).getUploadService();
                            // Copying and clearing before running means the loop works on a
                            // snapshot and the queue is already empty when the uploads start.
                            List<Runnable> uploads = new ArrayList<>(mPendingUploads);
                            mPendingUploads.clear();
                            for (Runnable pending : uploads) {
                                pending.run();
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // Later uploads queue again; with BIND_AUTO_CREATE the system
                            // reconnects this same connection when the service comes back, and
                            // onServiceConnected drains them.
                            mUploadServiceBounded = false;
                        }
                    };
                    bindService(new Intent(getApplicationContext(), UploadService.class), mUploadServiceConnection, BIND_AUTO_CREATE);
                }
            } else {
                upload.run();
            }

        } else {
            // With no file to upload, the item's existing attachments are sent as they are.
            sendCommentToServer(chatItemModel.getAttachmentModels(), chatItemModel);
        }
    }


    private void sendCommentToServer(List<AttachmentModel> listAttachment, ChatItemModel chatItemModel) {
        // The sending notice is made before the request is built and is called directly, not
        // posted to the main thread.
        SendCallback callback = mPendingCallbacks.get(chatItemModel.getSendingId());
        if (callback != null) {
            callback.onSendingComment(chatItemModel.getSendingId());
        }

        // A copy, so a null list becomes an empty one before JSON encoding.
        List<AttachmentModel> attachmentModels = new ArrayList<>();
        if (listAttachment != null) {
            attachmentModels.addAll(listAttachment);
        }

        String list_archive = AttachmentModel.getAttachmentsListJson(attachmentModels);
        // Null or empty text and reply id are both sent as empty strings.
        String text = TextUtils.isEmpty(chatItemModel.getCommentText()) ? "" : chatItemModel.getCommentText();
        String reply_to = TextUtils.isEmpty(chatItemModel.getReplyId()) ? "" : chatItemModel.getReplyId();
        Map<String, String> args = new HashMap<>();
        // The request carries the active session and user id, a fixed action name, and the
        // conversation id as extra_id.
        args.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        args.put("status", "insert_comment_reply");
        args.put("text", text);
        args.put("reply_to", reply_to);
        args.put("extra_id", chatItemModel.getConversationId());
        args.put("list_archive", list_archive);
        String activeUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        new myVolley(getApplicationContext(), activeUserId, args) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                SendCallback currentCallback = mPendingCallbacks.get(chatItemModel.getSendingId());
                // A null callback means this id was already confirmed and removed, so a late
                // response is dropped.
                if (currentCallback == null) {
                    return;
                }

                try {
                    Connection.response_structure response_structure = new Gson().fromJson(response, Connection.response_structure.class);
                    String result = response_structure.result;
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) response_structure.data;
                    // Only an ok result reads comment_reply__id and extra_id; a missing key or
                    // null data throws and is reported as a failure by the catch.
                    if (result.equals("ok")) {
                        String commentId = data.get("comment_reply__id").toString();
                        String extraId = data.get("extra_id").toString();

                        // Called directly on success, then both map entries are removed, which
                        // ends tracking for this id.
                        currentCallback.onCommentSend(chatItemModel.getSendingId(), commentId, extraId);

                        mPendingCallbacks.remove(chatItemModel.getSendingId());
                        mUploadCallbacks.remove(chatItemModel.getSendingId());
                    } else {
                        // Any other result passes the server's message as the failure; the entries
                        // stay, so a retry must go through resendComment.
                        Util.postOnMainThread(() -> currentCallback.onCommentSendFailed(chatItemModel.getSendingId(), new Exception(data.get("message").toString())));
                    }

                } catch (Exception e) {
                    // Any parse or cast failure lands here, including a null result, which throws
                    // on equals.
                    Util.postOnMainThread(() -> currentCallback.onCommentSendFailed(chatItemModel.getSendingId(), e));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                SendCallback currentCallback = mPendingCallbacks.get(chatItemModel.getSendingId());
                if (currentCallback == null) {
                    return;
                }

                // Network and HTTP errors take the same route and leave the send pending.
                Util.postOnMainThread(() -> currentCallback.onCommentSendFailed(chatItemModel.getSendingId(), error));
            }
        };
    }

    public boolean hasPendingComment() {
        // Failed sends count too, since only a confirmed send removes its entry.
        return mPendingCallbacks.size() != 0;
    }

    @Override
    public void onDestroy() {
        // Unbinds whenever a binding has been requested.
        if (mUploadServiceConnection != null) {
            unbindService(mUploadServiceConnection);
        }
        super.onDestroy();
    }

    public interface SendCallback {
        void onSendingComment(String sendingId);

        void onCommentSend(String sendingId, String commentId, String extraId);

        void onCommentSendFailed(String sendingId, Exception e);
    }


    public class SendCommentBinder extends Binder {
        public SendCommentService getSendCommentService() {
            return SendCommentService.this;
        }

    }
}
