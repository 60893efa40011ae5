/*
 * After the device boots, re-arms the pending reminder alarms of every student stored by
 * SHP_General, using one Alarm_Manager per student. Intents with any other action return at once.
 * Errors are shown as Toasts, both per student inside the loop and for the whole run outside it.
 * sendNotification posts a fixed high-priority notice and reads the Context field that onReceive
 * sets.
 */
package ir.zendalio.ati_school_student.Broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import ir.zendalio.ati_school_student.Alarm_Manager;
import ir.zendalio.ati_school_student.Class.InterfaceProject.InterFace;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;

import java.util.Random;

public class Broadcast_Reboot extends BroadcastReceiver {

    public Broadcast_Reboot() {

    }

    /**
     * Set only in onReceive; sendNotification reads it, so sendNotification must run after
     * onReceive.
     */
    Context Context;
    @Override
    public void onReceive(android.content.Context context, Intent intent) {

        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        try {

            Context = context;

            // re-register the event alarms of every stored student after a reboot
            InterFace.arr_info_students arr_info_students = new SHP_General(context).List_students();
            // A null list means no students are stored, and nothing is scheduled.
            if (arr_info_students != null) {
                for (int i = 0; i < arr_info_students.arr_stu.size(); i++) {
                    try {
                        // Only reminder alarms are re-armed here; each start alarm is armed later
                        // by AlarmReceiver when its reminder fires.
                        Alarm_Manager Alarm_Manager = new Alarm_Manager(Context, arr_info_students.arr_stu.get(i).Active_User__Id);
                        // An exception here affects only this student; the students after it
                        // are still rescheduled.
                        Alarm_Manager.setALLEventsAlarm();
                    } catch (Exception ex) {
                        Toast.makeText(context, ex.getMessage() + "\n Broadcast_Reboot", Toast.LENGTH_LONG).show();
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage() + "\n Broadcast_Reboot", Toast.LENGTH_LONG).show();
        }
    }

    private void sendNotification() {

        String CHANNEL_ID = "channelid";// Can be any arbitrary value
        NotificationCompat.Builder notific = new NotificationCompat.Builder(Context,CHANNEL_ID);
        notific.setSmallIcon(R.mipmap.ic_launcher);
        notific.setDefaults(Notification.DEFAULT_ALL);
        notific.setPriority(NotificationCompat.PRIORITY_HIGH);
        notific.setContentTitle("توجه");
        notific.setContentText("Restart Phone");

        NotificationManager notificationManager = (NotificationManager) Context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Random random  = new Random();
        // nextInt(100) gives 0 to 99, so a later call can draw an id already in use and replace
        // that notification.
        int id = random.nextInt(100);

        notificationManager.notify(id, notific.build());

    }
}
