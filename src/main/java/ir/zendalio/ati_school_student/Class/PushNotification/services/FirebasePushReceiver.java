/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the "type_message" field of a
 * JSON string carried under the "dataa" data key. A "get_message" push starts a fetch through
 * MyClass_Messaging_Volley. A "force_message" push stores its text through MCS and shows a
 * notification that broadcasts to CustomMessageReceiver when tapped. A "new_taklif" push is mapped
 * onto HomeworkNotificationHelper and notified only while its end time is still ahead.
 * onMessageReceived refreshes mUserId before dispatching, and the homework path reads that field.
 * New tokens are saved through MCS.
 */
package ir.zendalio.ati_school_student.Class.PushNotification.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Broadcast.CustomMessageReceiver;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Messaging_Volley;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.new_ui.wizard.newDesign.activities.SplashScreenActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class FirebasePushReceiver extends FirebaseMessagingService {
    /**
     * Reassigned at the start of every onMessageReceived, so sendHomeworkNotification only sees
     * the current active user when reached through that method.
     */
    private String mUserId;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        mUserId = MCS.getMYActiveUser__Id(getApplicationContext());
        try {

            Log.v("TTT", "FirebaseCompanion onMessageReceived ");
            Log.v("TTT", "message " + message.getData().toString());

            // Pushes without a data payload end here with nothing shown.
            if (message.getData().size() == 0)
                return;

            String dataa = message.getData().get("dataa");

            if (dataa == null)
                return;

            JSONObject js = new JSONObject(dataa);


            // A missing key makes get throw JSONException, which the outer catch only prints, so
            // such pushes are dropped. Types not listed in the switch do nothing.
            switch (js.get("type_message").toString()) {

                case "get_message":

                    new MyClass_Messaging_Volley(getApplicationContext()).get_message("FirebasePushReceiver");

                    break;

                case "force_message":

                    Log.v("TTT", "force_message received ");

                    String js_message = js.getString("message");

                    manageCustomMessage(js_message);

                    break;
                case "new_taklif": {
                    sendHomeworkNotification(js);
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendHomeworkNotification(JSONObject js) {

        // The JSONObject is turned back into text for Gson. Snake_case keys map through
        // SerializedName, title and description map by field name, and absent keys stay null.
        HomeworkNotificationHelper notificationHelper = new Gson().fromJson(js.toString(), HomeworkNotificationHelper.class);


        String endDateTime = notificationHelper.endDateTime;

        // Create a SimpleDateFormat object with the specified format
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Parse the string into a Date object
        Date targetDate = null;
        try {
            // A string that does not match the pattern leaves targetDate null, so no notification
            // is shown. The pattern has no zone, so the time is read in the device's default time
            // zone.
            targetDate = formatter.parse(endDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Get the current date
        Date currentDate = Calendar.getInstance().getTime();

        if (targetDate!=null) {
            // Notify only while the end date is still in the future
            if (currentDate.before(targetDate)) {
                // A value from 0 to 99 passed on as the notification's request code. The
                // PendingIntent below instead uses fixed code 0 with FLAG_UPDATE_CURRENT, so every
                // homework notification shares one PendingIntent.
                int otherRequestCode = new Random().nextInt(100);
                Intent otherActivityIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                // CLEAR_TOP finishes any activities above an existing splash instance in the task
                // instead of stacking a new copy.
                otherActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                otherActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(getApplicationContext(), 0, otherActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationUtil.createGroupNotification(getApplicationContext(),
                        notificationHelper.title,
                        notificationHelper.description, pendingIntent, pendingIntent, "taklif",
                        1005, notificationHelper.title, notificationHelper.description, otherRequestCode, true, R.mipmap.ic_launcher, intArray, mUserId);

                // The in-app "homework" counter for the same user grows only when a notification
                // was actually shown.
                InAppNotificationUtil.addNotificationCount(getApplicationContext(), mUserId, "homework");
            }
        }
    }

    /**
     * Color resources passed only to homework notifications. Custom messages pass null instead.
     */
    int[] intArray = {R.color.yellow, R.color.white, R.color.red};

    private void manageCustomMessage(String js_message) {

        String userId = MCS.getMYActiveUser__Id(getApplicationContext());

        // The message text is stored before the notification is built, and a later push overwrites
        // it.
        MCS.putCustomMessage(getApplicationContext(), js_message);

        // Unlike the homework path, nextInt() spans the full int range, negatives included.
        int otherRequestCode = new Random().nextInt();

        Intent otherActivityIntent = new Intent(getApplicationContext(), CustomMessageReceiver.class);
        // Fixed request code 36 with FLAG_UPDATE_CURRENT means every custom-message notification
        // reuses the same broadcast PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(getApplicationContext(), 36, otherActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtil.createGroupNotification(getApplicationContext(),
                getString(R.string.you_have_a_message), getString(R.string.click_to_view), pendingIntent,
                pendingIntent, "custom_message", 888, getString(R.string.you_have_a_message), getString(R.string.click_to_view), otherRequestCode, false, R.mipmap.ic_launcher, null, userId);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is stored before the superclass call, so it is saved for every token refresh.
        MCS.setFirebaseToken(getApplicationContext(), token);
        super.onNewToken(token);
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
    }

    /**
     * Gson target for "new_taklif" payloads. Only title, description and endDateTime are read
     * here.
     */
    public static class HomeworkNotificationHelper {

        public String title;
        public String description;
        @SerializedName("taklif__id")
        public String homeworkId;
        @SerializedName("type")
        public String homeWorkType;
        @SerializedName("start_date_time")
        public String startDateTime;

        @SerializedName("end_date_time")
        public String endDateTime;

    }
}
