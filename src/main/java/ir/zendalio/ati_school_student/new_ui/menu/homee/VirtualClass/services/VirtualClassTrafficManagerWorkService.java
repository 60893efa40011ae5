/*
 * WorkManager worker that reports a user entering or leaving a virtual class to the server. doWork
 * reads the command, class id and traffic status from its input data and, for the traffic command,
 * calls sendUserTraffic. That method posts the values synchronously and maps the server's reply to
 * a success or failure result. The active user id is read once in the constructor and passed along
 * with the request.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.services;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.myVolley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VirtualClassTrafficManagerWorkService extends Worker {

    public static final String COMMAND_TRAFFIC = "traffic";
    public static final String EXTRA_COMMAND = "command";

    public static final String EXTRA_TRAFFIC_STATUS = "traffic_status";
    /**
     * Values meant for traffic_status; doWork forwards whatever string it receives without
     * checking it against these.
     */
    public static final String TRAFFIC_STATUS_IN = "1";
    public static final String TRAFFIC_STATUS_OUT = "0";


    public static final String EXTRA_WP_ID = "wp_id";
    public static final String EXTRA_VIRTUAL_CLASS_ID = "virtual_class_id";

    private String mActiveUserId;

    private CountDownLatch mCountDownLatch = new CountDownLatch(1);
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();


    public VirtualClassTrafficManagerWorkService(Context context, WorkerParameters params) {
        super(context, params);

        this.mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());

    }

    /**
     * Blocks until the request returns, which suits doWork running off the main thread. Returns
     * success only when the parsed reply has result "ok"; any other result logs the server's
     * message. Any exception, such as a network error, unparsable JSON or a null result, is caught
     * and also yields failure, which WorkManager does not retry.
     */
    private Result sendUserTraffic(String virtualClassId, String trafficStatus) {
        Log.v("TTT", "trafficStatus =  " + trafficStatus);
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        stringStringMap.put("status", "traffic_virtualclass");

        stringStringMap.put("virtualclass__id", virtualClassId);
        stringStringMap.put("traffic_status", trafficStatus);

        myVolley myVolley = new myVolley();
        try {
            String response = myVolley.requestStringSync(getApplicationContext(), this.mActiveUserId, stringStringMap);
            Log.v("TTT", "onResponse ");
            Connection.response_structure r = new Gson().fromJson(response, Connection.response_structure.class);
            String result = r.result;
            Object data = r.data;
            if (result.equals("ok")) {
                Log.v("TTT", " exite_meeting onResponse ok");
                return Result.success();
            } else
                Log.e("TTT", " exite_meeting: error " + ((LinkedTreeMap) data).get("message").toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.failure();
    }


    @Override
    public Result doWork() {
        // Starts as success, so a missing or unrecognised command finishes successfully without
        // sending anything.
        Result result = Result.success();

        String command = getInputData().getString(EXTRA_COMMAND);

        if (command != null && COMMAND_TRAFFIC.equals(command)) {
            String virtual_class__id = getInputData().getString(EXTRA_VIRTUAL_CLASS_ID);
            String trafficStatus = getInputData().getString(EXTRA_TRAFFIC_STATUS);

            // Both values are required; if either is absent the work fails without making a
            // request.
            if (virtual_class__id != null &&
                            trafficStatus != null ) {
                result = sendUserTraffic(virtual_class__id, trafficStatus);
            } else {
                result = Result.failure();
                Log.v("TTT", "onStartCommand COMMAND_EXIT error: wp_id is null");
            }
        }


        return result;
    }
}
