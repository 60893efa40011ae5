/*
 * Handles the inline reply action posted by NotificationUtil. It reads the records stored for the
 * notification's group, then deletes the replied notification's row. If fewer than two records
 * were found, it cancels the whole group through its summary id; otherwise it cancels only the
 * replied notification. It then shows the typed reply text in a toast.
 */
package ir.zendalio.ati_school_student.Class.notification;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;

import java.util.ArrayList;

public class ReplayBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Missing extras fall back to 0 for the ids and null for the strings.
        final int notifyId = intent.getIntExtra("notifyId",0);
        final String replay_url = intent.getStringExtra("replay_url");
        final int groupNumber = intent.getIntExtra("group_number",0);
        final String groupKey = intent.getStringExtra("group_key");
        // the sender stores the database owner under "active_user__id"
        final String userId = intent.getStringExtra("active_user__id");
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.getNotificationWithGroupNumber(context, groupNumber, userId, new OnCompleteCallback<ArrayList<NotificationModel>>() {
            @Override
            public void onSuccess(ArrayList<NotificationModel> notificationModels) {
                //if we have just one child notification we should delete its group
                if (notificationModels.size() < 2){
                    if (manager != null) {
                        manager.cancel(groupKey,groupNumber);
                    }
                    NotificationUtil.deleteNotificationWithGroupNumberAndNotifyId(context,groupNumber,notifyId,userId);
                }else {
                    NotificationUtil.deleteNotificationWithGroupNumberAndNotifyId(context,groupNumber,notifyId,userId);
                    if (manager != null) {
                        manager.cancel(groupKey,notifyId);
                    }
                }
                // Uses the platform RemoteInput, which exists from API 20 (KITKAT_WATCH); the text
                // sits in the results bundle under KEY_TEXT_REPLY.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    Bundle bundle = RemoteInput.getResultsFromIntent(intent);
                    // Extract the data from the bundle.
                    if (bundle != null) {
                        CharSequence replayContent = bundle.getCharSequence(NotificationUtil.KEY_TEXT_REPLY);
                        Toast.makeText(context,replayContent,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
