/*
 * A broadcast receiver for notification dismissal that forwards the notifyId, group_number and
 * school_code extras to NotificationUtil for deletion; missing integers default to 0.
 */
package ir.zendalio.ati_school_student.Class.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationCanceledReceiver_Reply extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyId = intent.getIntExtra("notifyId", 0);
        int group_number = intent.getIntExtra("group_number", 0);
        // The school_code extra is passed as the user id.
        String userId = intent.getStringExtra("school_code");

        NotificationUtil.deleteNotificationWithGroupNumberAndNotifyId(context, group_number, notifyId, userId);

    }
}
