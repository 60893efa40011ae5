/*
 * Talks to the archive server. It uploads attachment lists through myVolley and copies the
 * server's ids back onto the models. It fetches and caches an archive session per active user, and
 * builds the upload and download URLs. The session cache is two static maps keyed by user id: the
 * session text, and a separate validity flag, so setSessionIsInvalid forces the next getSession to
 * fetch again. The asynchronous variants run on Util.EXECUTOR_SERVICE and post their results to
 * the main thread.
 */
package ir.zendalio.ati_school_student.Util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerUtil {

    public static final String SERVER_VERSION = "17.5.3";

    public static final String KEY_NETWORK_ERROR = "network_error";
    public static final String FILE_TYPE_ERROR = "file_type_unknown";

    private static final String BASE_ARCHIVE_URL = "https://storage.example/Api/";
    private static final String UPLOAD_API_SUBFOLDER = "Upload/index.php";
    private static final String DOWNLOAD_API_SUBFOLDER = "GetFile/index.php";
    private static final String DOWNLOAD_API_SESSION = "GetSession/index.php";

    /**
     * Cached session per active user id. The entry is set to null after a failed fetch.
     */
    private static final Map<String, String> mSessions = new HashMap<>();
    /**
     * Validity flag per active user id. A missing entry is treated like false.
     */
    private static final Map<String, Boolean> mSessionsValidMap = new HashMap<>();

    /**
     * No reference to the request object is kept; the outcome arrives only through the overridden
     * onResponse and onErrorResponse. The whole list is sent as JSON in big_data.
     */
    public static void uploadAttachmentsToArchiveServer(Context context, final List<AttachmentModel> uploadableFiles, String active_user, String uploadGroup, final OnVolleyResponseCallback<List<AttachmentModel>> callback) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        String url = "https://storage.example/upload_android.php";

        Context localContext = contextWeakReference.get();
        String files = new Gson().toJson(uploadableFiles);
        final Map<String, String> params = new HashMap<>();
        // The request's active_user field carries the stored session value, while the caller's
        // active_user argument is sent as markaz_code.
        params.put("active_user", MCS.getActiveUserSession(localContext));
        params.put("big_data", files);
        params.put("markaz_code", active_user);
        params.put("upload_group", uploadGroup);
        new myVolley(localContext, url, active_user, params) {
            @Override
            public void onResponse(String is) {
                super.onResponse(is);
                try {
                    Connection.response_structure r = new Gson().fromJson(is, Connection.response_structure.class);
                    String result = r.result;
                    Object data = r.data;
                    // The message is read before result is checked, so even a successful answer
                    // must carry a data map with a message key. Otherwise the exception branch
                    // reports an error.
                    String message = ((LinkedTreeMap) data).get("message").toString();
                    if (result.equals("ok")) {
                        String filename = ((LinkedTreeMap) data).get("filename").toString();
                        // The filename field is a JSON array string whose entries are themselves
                        // JSON object strings. Entry i is matched to model i purely by position,
                        // so the server must answer in upload order. More entries than models
                        // throws and ends in the error branch.
                        JSONArray filenameJsonArray = new JSONArray(filename);
                        for (int i = 0; i < filenameJsonArray.length(); i++) {
                            JSONObject uploadedFileJson = new JSONObject(filenameJsonArray.getString(i));
                            String serverName = uploadedFileJson.get("server_name").toString();
                            String clientName = uploadedFileJson.get("path").toString();
                            String extera__id = uploadedFileJson.get("extera__id").toString();
                            AttachmentModel model = uploadableFiles.get(i);
                            model.setExtraId(extera__id);
                        }
                        // The models are updated in place, and the same list object is handed
                        // back.
                        callback.onSuccess(uploadableFiles);
                    } else {
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null context suppresses the callback entirely, so the caller hears
                    // nothing.
                    if (localContext == null) {
                        return;
                    }
                    String errorMessage = "خطا هنگام ارسال اطلاعات به سرور آرشیو اتفاق افتاده است";
                    // The serialized file list is dropped from the parameters before they are
                    // attached to the error report.
                    params.remove("big_data");
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(context, e, errorMessage, params, is, ServerUtil.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (localContext == null) {
                    return;
                }
                String errorMessage = "خطا هنگام ارسال اطلاعات به سرور آرشیو اتفاق افتاده است";
                params.remove("big_data");
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(context, error, errorMessage, params, ServerUtil.class));
            }

            @Override
            public int getTimeOut() {
                return 25000;
            }
        };
    }


    /**
     * Builds the models on Util.EXECUTOR_SERVICE and always reports through onSuccess on the main
     * thread.
     */
    public static void getUploadableFileModels(List<AttachedModel> filePaths, String attachmentGroup, Resources resources, final OnCompleteCallback<List<AttachmentModel>> callback
    ) {
        Util.EXECUTOR_SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final List<AttachmentModel> fileModels = getUploadableFileModels(filePaths, attachmentGroup, resources);
                if (fileModels == null) {
                    for (AttachedModel filePath : filePaths) {
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(fileModels);
                    }
                });
            }
        });
    }

    private static List<AttachmentModel> getUploadableFileModels(List<AttachedModel> filePaths,
                                                                 String attachmentGroup,
                                                                 Resources resources) {
        List<AttachmentModel> uploadableFileList = new ArrayList<>();
        for (AttachedModel file : filePaths) {
        }
        return uploadableFileList;
    }

    /**
     * Performs the blocking lookup off the main thread. A null session becomes onError with a
     * fixed message, and either outcome is posted to the main thread.
     */
    public static void getSession(Context context, OnCompleteCallback<String> callback) {
        Util.EXECUTOR_SERVICE.execute(() -> {
            String session = getSession(context);
            if (session != null) {
                Util.postOnMainThread(() -> callback.onSuccess(session));
            } else {
                Util.postOnMainThread(() -> callback.onError("can not get session"));
            }
        });
    }

    /**
     * Returns the cached session when it is flagged valid and non-empty; otherwise it fetches a
     * new one with a synchronous request made while holding the class lock, so concurrent callers
     * wait and only one fetch runs at a time. Example: the first call for user u finds no flag and
     * fetches. On ok, it stores the session and marks it valid, and later calls return it without
     * a request. After setSessionIsInvalid(u), the next call fetches again.
     */
    public static String getSession(Context context) {
        synchronized (ServerUtil.class) {
            String activeUser = MCS.getMYActiveUser__Id(context);
            String sessionValue = mSessions.get(activeUser);
            Boolean valid = mSessionsValidMap.get(activeUser);
            if (valid == null || !valid || TextUtils.isEmpty(sessionValue)) {
                // The same monitor is already held and Java locks are reentrant, so this block
                // adds no extra exclusion; it only repeats the lookup.
                synchronized (ServerUtil.class) {
                    activeUser = MCS.getMYActiveUser__Id(context);
                    sessionValue = mSessions.get(activeUser);
                    valid = mSessionsValidMap.get(activeUser);
                    if (valid == null || !valid || TextUtils.isEmpty(sessionValue)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("active_user", MCS.getActiveUserSession(context));
                        params.put("status", "get_session_archive");

                        myVolley myVolley = new myVolley();

                        String responseString = myVolley.getResponseString(context.getApplicationContext(), MCS.getMYActiveUser__Id(context), params);
                        // A null response counts as failure: the flag is set false and the cached
                        // value is cleared.
                        if (responseString == null) { //error
                            setSessionIsInvalid(activeUser);
                            mSessions.put(activeUser, null);
                            return null;
                        }
                        // An answer that is not the JSON envelope, or an ok answer without a
                        // session, also returns null.
                        try {
                        Connection.response_structure r = new Gson().fromJson(responseString, Connection.response_structure.class);
                        String result = r.result;
                        LinkedTreeMap data = (LinkedTreeMap) r.data;
                        if ("ok".equals(result)) {
                            String session = data.get("session").toString();
                            mSessions.put(activeUser, session);
                            setSessionIsValid(activeUser);
                            sessionValue = session;
                        } else {
                            setSessionIsInvalid(activeUser);
                            mSessions.put(activeUser, null);
                            return null;
                        }
                        } catch (RuntimeException e) {
                            return null;
                        }
                    }
                }

            }
            return sessionValue;
        }


    }

    /**
     * Public, so callers can force a new fetch, for example after the server rejects a session.
     */
    public static void setSessionIsInvalid(String activeUser) {
        mSessionsValidMap.put(activeUser, false);
    }

    public static void setSessionIsValid(String activeUser) {
        mSessionsValidMap.put(activeUser, true);
    }

    /**
     * In debug mode an Xdebug session query is appended, so the server starts a PHP debugging
     * session for the request. Otherwise the result is the base address followed by the upload
     * path.
     */
    public static String getArchiveUploadAddress(Context context) {
        return BASE_ARCHIVE_URL + UPLOAD_API_SUBFOLDER + (MCS.isDebugModeEnabled(context) ? "?XDEBUG_SESSION_START=14961" : "");

    }

    /**
     * Built the same way as the upload address, but with the GetFile path.
     */
    public static String getArchiveDownloadAddress(Context context) {
        return BASE_ARCHIVE_URL + DOWNLOAD_API_SUBFOLDER + (MCS.isDebugModeEnabled(context) ? "?XDEBUG_SESSION_START=14961" : "");

    }
}
