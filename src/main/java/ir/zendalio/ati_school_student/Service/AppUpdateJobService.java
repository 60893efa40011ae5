/*
 * Asks the update server for the latest version in a WorkManager background job, sending the
 * installed version in a synchronous POST. The reply is read only when the app is in the
 * foreground. If the server says ok and its version is not older than the installed one, the
 * version and the feature notes are stored through MCS and the work succeeds. Every other outcome,
 * including any exception, ends as a failure.
 */
package ir.zendalio.ati_school_student.Service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Broadcast.AppUpdateReceiver;
import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.GeneralVolley;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AppUpdateJobService extends Worker {

    public static final String KEY_FEATURE_LIST = "feature_list";


    public AppUpdateJobService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Result fail = Result.failure();
        Result success = Result.success();
        String currentVersion = MCS.getCurrent_Version(getApplicationContext());
        // A query parameter is appended only when debug mode is enabled.
        String url = "http://updates.example/software/school/student_android/last_version.php" +
                (MCS.isDebugModeEnabled(getApplicationContext()) ?
                        "?XDEBUG_SESSION_START=19201" : "");
        Map<String, String> postparam = new HashMap<>();
        postparam.put("current_version", currentVersion);
        GeneralVolley volley = new GeneralVolley(url);
        try {
            // requestSync blocks, which works here because doWork runs on a WorkManager background
            // thread. Any exception from the request or from parsing lands in the catch below and
            // gives failure.
            String step2htmlString = volley.requestSync(getApplicationContext(), postparam);
            // With the app in the background the reply is dropped unread, so neither the version
            // nor the notes are stored.
            if (Util.isAppInForeground()) {
                ArrayList<String> updateList = getUpdateList(currentVersion, step2htmlString);

                if (updateList != null) {
                    HashSet<String> update_feature_list = new HashSet<>(updateList);

                    MCS.setNewAppFeature(getApplicationContext(), update_feature_list);

                    return success;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fail;
    }

    /**
     * Sends an explicit broadcast to AppUpdateReceiver carrying the notes as a string list extra
     * under KEY_FEATURE_LIST.
     */
    private void sendAppUpdateBroadcast(ArrayList<String> updateList) {
        Intent intent = new Intent(getApplicationContext(), AppUpdateReceiver.class);
        intent.putExtra(KEY_FEATURE_LIST, updateList);
        getApplicationContext().sendBroadcast(intent);
    }

    //    returns the update notes if the server version is not older than the current one, otherwise null.
    private ArrayList<String> getUpdateList(String currentVersion, String rawServerResponse) {
        Gson gson = new Gson();
        Connection.response_structure response_structure = gson.fromJson(rawServerResponse, Connection.response_structure.class);
        String resultCode = response_structure.result;
        // The cast expects data to have been read as a map. A missing result, or data that is not
        // an object, throws here, and doWork turns that into failure.
        LinkedTreeMap data_str = (LinkedTreeMap) response_structure.data;
        if (resultCode.equals("ok")) {
            String last_version = data_str.get("last_version").toString();
            // The server's version is stored before the comparison, so it is saved even when it is
            // older than the installed one.
            MCS.setNewAppVersion(getApplicationContext(), last_version);
            String[] last_version_array = last_version.split("\\.");
            String[] current_version_array = currentVersion.split("\\.");
            // Each of the first three dotted parts is left-padded to three digits and the parts
            // are joined. For example, 1.12.3 becomes 001012003, which parses as 1012003. A
            // version with fewer than three parts throws.
            String last_version_str = MCS.LeftPad(last_version_array[0], 3, '0') + MCS.LeftPad(last_version_array[1], 3, '0') + MCS.LeftPad(last_version_array[2], 3, '0');
            double last_version_number = Double.parseDouble(last_version_str);
            String current_version_str = MCS.LeftPad(current_version_array[0], 3, '0') + MCS.LeftPad(current_version_array[1], 3, '0') + MCS.LeftPad(current_version_array[2], 3, '0');
            double current_version_number = Double.parseDouble(current_version_str);

            // Equal versions also count, so the notes come back when the installed version is
            // already the latest.
            if (current_version_number <= last_version_number) {
                // The reply is parsed a second time as a tree to read data.description, which must
                // be a JSON array of strings.
                JsonObject jsonObject = new Gson().fromJson(rawServerResponse, JsonObject.class);
                JsonArray description = jsonObject.getAsJsonObject("data").getAsJsonArray("description");
                String s = description.toString();
                ArrayList<String> updateList = new Gson().fromJson(s, new TypeToken<ArrayList<String>>() {
                }.getType());
                return updateList;
            }
        }
        return null;
    }

}
