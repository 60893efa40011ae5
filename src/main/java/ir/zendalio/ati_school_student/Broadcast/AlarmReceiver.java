/*
 * Handles the broadcasts that Alarm_Manager schedules for ati_event rows, and also plain message
 * broadcasts that carry no event id. For an event, it reads the row from the database of the
 * intent's user id and picks a title prefix from event_type and accept. It then advances accept
 * and, when a reminder is delivered, arms the event's start alarm. Only events of type 1 then get
 * a grouped notification that opens EventViewActivity with the event's model. Any exception is
 * shown as a Toast.
 */
package ir.zendalio.ati_school_student.Broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.Toast;

import ir.zendalio.ati_school_student.Alarm_Manager;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities.EventViewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.models.EventModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    String ttime = "0000-00-00 00:00:00";

    Context my_context;
    /**
     * The active user read from shared preferences and passed to the notification; the database is
     * instead created from the intent's User__id extra.
     */
    String userId;
    /**
     * Color resource ids handed to createGroupNotification.
     */
    int [] intArray = {R.color.yellow, R.color.white, R.color.red};

    @Override
    public void onReceive(Context pContext, Intent intent) {

        try {

            my_context = pContext;

            SharedPreferences sharedPreferences = MCS.mySharedPreferences(pContext);

            userId = sharedPreferences.getString("active_user__id", "");


            // An intent without Event__id is treated as a plain message: its Titel and Description
            // extras become a notification that opens HomeActivity.
            if (intent.getExtras().getString("Event__id") == null) {

                String Title_ERJA = intent.getExtras().getString("Titel");
                String Desc_ERJA = intent.getExtras().getString("Description");
                MCS.sendNotification(pContext, HomeActivity.class, 0, Title_ERJA, Desc_ERJA);
                return;
            }

            String Event__id = intent.getExtras().getString("Event__id");

            // Stays empty when the extra is absent, and the database is then created with an empty
            // user id.
            String User__id = "";
            if (intent.getExtras().getString("User__id") != null) {
                User__id = intent.getExtras().getString("User__id");
            }

            MyClass_Database database = new MyClass_Database(my_context,User__id);

            String SQL = "SELECT ati_event.event__id,ati_event.title,ati_event.description,ati_event.start,ati_event.start_datefa,ati_event.start_time,ati_event.end_datefa,ati_event.end_time,ati_event.reminder_date,ati_event.reminder_date_en,ati_event.reminder_time,ati_event.color,ati_event.accept,ati_event.event_type FROM ati_event WHERE ati_event.event__id =" + DatabaseUtils.sqlEscapeString(Event__id);
            Cursor Curser = database.RUN_Query(SQL);
            try {
            if (Curser.getCount() > 0) {

                int Col_Event__id = Curser.getColumnIndex("event__id");
                int Col_Start_DateFa = Curser.getColumnIndex("start_datefa");
                int Col_End_DateFa = Curser.getColumnIndex("end_datefa");
                int Col_Reminder_DateFa = Curser.getColumnIndex("reminder_date");
                int Col_Reminder_Time = Curser.getColumnIndex("reminder_time");
                int Col_Start_Time = Curser.getColumnIndex("start_time");
                int Col_End_Time = Curser.getColumnIndex("end_time");
                int Col_Title = Curser.getColumnIndex("title");
                int Col_Description = Curser.getColumnIndex("description");

                Curser.moveToFirst();

                int accept = Curser.getInt(Curser.getColumnIndex("accept"));

                String desc = Curser.getString(Col_Description);

                int typeInt = Curser.getInt(Curser.getColumnIndex("event_type"));

                // show event
                EventModel eventModel = null;
                String typeStr = "";
                int switchKey = 0;
                // Type 0 sets key 76, which later skips the notification. Type 1 sets key 73 and
                // builds the model shown on tap. Any other type leaves key 0 and an empty prefix,
                // so accept is still advanced below but nothing is posted.
                switch (typeInt) {

                    case 0:
                        switchKey = 76;

                        typeStr += "تکلیف :  ";
                        break;

                    case 1:

                        switchKey = 73;
                        // The prefix is chosen from accept before the update below. So the prefix
                        // for 0 marks the reminder delivery and the prefix for 1 marks the start
                        // delivery.
                        if (accept == 0) {
                            typeStr += "یادآوری :  ";
                        }
                        if (accept == 1) {
                            typeStr += "شروع :  ";
                        }

                        eventModel = new EventModel();

                        eventModel.setTitle(Curser.getString(Col_Title));
                        eventModel.setDescription(desc);
                        eventModel.setStartTime(Curser.getString(Col_Start_Time));
                        eventModel.setStartDate(Curser.getString(Col_Start_DateFa));
                        eventModel.setEndTime(Curser.getString(Col_End_Time));
                        eventModel.setEndDate(Curser.getString(Col_End_DateFa));
                        eventModel.setReminderTime(Curser.getString(Col_Reminder_Time));
                        eventModel.setReminderDate(Curser.getString(Col_Reminder_DateFa));
                        eventModel.setId(Curser.getString(Col_Event__id));

                        break;

                }

                String Title = typeStr +Curser.getString(Curser.getColumnIndex("title"));

                // accept update
                switch (accept) {
                    // accept advances 0 to 1 to 2 once per delivery. These are the values
                    // Alarm_Manager queries on: = 0 for scheduling, < 1 and = 1 for the next
                    // alarm. Values of 2 or more are left unchanged.
                    case 0:
                        database.execSQL("UPDATE ati_event SET accept = 1 WHERE (ati_event.event__id = " + DatabaseUtils.sqlEscapeString(Event__id) + ")");
                        // the reminder is delivered: arm the event's start with its start request code
                        Alarm_Manager alarm_manager = new Alarm_Manager(my_context, User__id);
                        // start is parsed as yyyy-MM-dd HH:mm. If parsing fails, control reaches
                        // the outer catch after accept has already been set to 1, and no start
                        // alarm is armed.
                        Date dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Curser.getString(Curser.getColumnIndex("start")));
                        // When the start alarm fires it carries the same Event__id, finds accept 1
                        // and advances it to 2. If the start time has already passed, AlarmManager
                        // delivers the alarm at once.
                        alarm_manager.setAlarm(dateStart.getTime(), Event__id, alarm_manager.getPending__Ids(Event__id)[1]);
                        break;
                    case 1:
                        database.execSQL("UPDATE ati_event SET accept = 2 WHERE (ati_event.event__id = " + DatabaseUtils.sqlEscapeString(Event__id) + ")");
                        break;
                }

                // assignments get no notification
                if (switchKey == 76) {
                    return;
                }

                // show notification
                switch (switchKey) {

                    case 73:

                        final Random random = new Random();
                        // Notification ids are derived from the event id.
                        int id = Event__id.hashCode();

                        Intent intent_event = new Intent(my_context, EventViewActivity.class);
                        intent_event.putExtra("event_model", eventModel);
                        // The request code is the notification id, so each event keeps its own
                        // PendingIntent and FLAG_UPDATE_CURRENT refreshes only that event's model.
                        PendingIntent pendingIntent2 = PendingIntent.getActivity(my_context, id, intent_event, PendingIntent.FLAG_UPDATE_CURRENT);



                        NotificationUtil.createGroupNotification(my_context,Title, desc,pendingIntent2,pendingIntent2,"events",2000,Title,desc,id,true, R.mipmap.ic_launcher,intArray,userId);

                        break;

                }
            }
            } finally {
                Curser.close();
            }
        } catch (Exception ex) {
            // Failures are shown as a Toast and the broadcast is not retried; this covers a
            // missing extras bundle and an unparsable start. The inner finally has already closed
            // the cursor.
            Toast.makeText(pContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
