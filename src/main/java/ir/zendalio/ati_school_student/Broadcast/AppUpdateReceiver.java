/*
 * Shows the update dialog, TransparentActivity with dialog_type 4, only while the app is in the
 * foreground; otherwise the broadcast is ignored.
 */
package ir.zendalio.ati_school_student.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.TransparentActivity;

public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isAppOnForeground = Util.isAppInForeground();

        if (isAppOnForeground) {

            // app is in foreground & show message
            Intent intent2 = new Intent(context, TransparentActivity.class);
            // Required to start an activity from a receiver's non-Activity Context.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("dialog_type",4);
            context.startActivity(intent2);
        }
    }
}
