/*
 * Schedules and cancels exact alarms for rows of the ati_event table in one user's database. Each
 * alarm is a broadcast to AlarmReceiver carrying the event id and user id. getPending__Ids derives
 * two request codes per event: one from the reminder date and time, and one from the start date
 * and time. setAlarm, CancelAlarm and their callers address every alarm through these codes.
 * setALLEventsAlarm arms only reminder alarms; AlarmReceiver arms the start alarm after the
 * reminder fires. Next_Event_Alarm reads the same table to report the nearest upcoming reminder or
 * start.
 */
package ir.zendalio.ati_school_student;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import ir.zendalio.ati_school_student.Broadcast.AlarmReceiver;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Alarm_Manager {

    /**
     * Created with the same user id that setAlarm puts into each alarm intent, so the receiver can
     * open the matching database.
     */
    private MyClass_Database Database;

    private Context Context;
    private String User__id;

    public Alarm_Manager(Context _context, String _user__id) {
        this.Context =  _context;
        this.Database = new MyClass_Database(_context,_user__id);

        this.User__id = _user__id;
    }

    /**
     * Arms one RTC_WAKEUP alarm at time, given in wall-clock epoch milliseconds. The request code
     * Pending__Id keeps alarms apart: setting an alarm again with the same code and intent
     * replaces the earlier alarm instead of adding a second one. AlarmReceiver reads the Event__id
     * and User__id extras. Always returns true.
     */
    public boolean setAlarm(long time, String Event__id, int Pending__Id) {

        AlarmManager am = (AlarmManager) Context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(Context, AlarmReceiver.class);
        i.putExtra("Event__id", Event__id);
        i.putExtra("User__id", User__id);
        PendingIntent pi = PendingIntent.getBroadcast(Context, Pending__Id, i, 0);

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19,
        // plain set is inexact, so setExact is used. Before API 19, set is already exact.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
        return true;
    }

    /**
     * Cancels both the reminder and the start alarm of every event whose reminder_date_en is not
     * earlier than now. The dates are compared as text, which orders them by time because both
     * sides begin with the yyyy-MM-dd HH:mm layout.
     */
    public boolean Cancel_All_Alarm() {
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String SQL = "SELECT  event__id FROM ati_event where ati_event.reminder_date_en >='"+ MCS.ConverPersian2English(df.format(now))+"'";
        Cursor Curser = Database.RUN_Query(SQL);
        if (Curser.getCount() > 0) {
            Curser.moveToFirst();
            do {
                int[] Pending__Ids = getPending__Ids( Curser.getString(Curser.getColumnIndex("event__id")));
                CancelAlarm(Pending__Ids[0]);
                CancelAlarm(Pending__Ids[1]);
            } while (Curser.moveToNext());
        }
        Curser.close();
        return true;
    }
    public boolean CancelAlarm_Pending__Id(int Pending__Id){

        CancelAlarm(Pending__Id);
        return true;
    }
    /**
     * Cancels only the event's reminder alarm; the start alarm under code getPending__Ids(...)[1]
     * is left armed. When no row matches, nothing is cancelled.
     */
    public boolean CancelAlarm_Event__Id(String Event__id) throws ParseException {

        String SQL = "SELECT  ati_event.event__id,ati_event.reminder_date_en,ati_event.start FROM ati_event WHERE ati_event.event__id = " + DatabaseUtils.sqlEscapeString(Event__id);
        Cursor Curser = Database.RUN_Query(SQL);
        if(Curser.getCount() > 0) {
            Curser.moveToFirst();

            String reminder_date_en  =Curser.getString(Curser.getColumnIndex("reminder_date_en"));
            // Here the request code is the reminder id from getPending__Ids, the same one
            // setALLEventsAlarm schedules with.
            int reminder_Pending__Id =  getPending__Ids(Event__id)[0];
            CancelAlarm(reminder_Pending__Id);
        }
        Curser.close();

        return true;
    }

    /**
     * The cancel runs at once, so alarms set after this returns are kept. The PendingIntent is
     * cancelled too, so setAlarm builds a new one with its extras instead of reusing this one.
     */
    private boolean CancelAlarm(int Pending__Id) {

        AlarmManager am = (AlarmManager) Context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(Context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(Context, Pending__Id, i, 0);
        am.cancel(pi);
        pi.cancel();

        return true;
    }

    /**
     * Arms the reminder alarm of each event with accept 0 whose reminder time is still ahead; past
     * reminders are skipped. Dates are parsed as yyyy-MM-dd HH:mm in the default time zone. A row
     * that fails to parse throws ParseException, which leaves the loop, so later rows are not
     * scheduled; the finally still closes the cursor.
     */
    public boolean setALLEventsAlarm() throws ParseException {
        Date now = new Date();

        String SQL = "SELECT  ati_event.event__id,ati_event.start,ati_event.reminder_date_en,ati_event.accept FROM ati_event WHERE ati_event.accept = 0";

        Cursor Curser = Database.RUN_Query(SQL);
        try {
        if (Curser.getCount() > 0) {
            Curser.moveToFirst();
            do {
                Integer accept = Curser.getInt(Curser.getColumnIndex("accept"));
                String event__id = Curser.getString(Curser.getColumnIndex("event__id"));
                String start = Curser.getString(Curser.getColumnIndex("start"));
                String reminder_date_en = Curser.getString(Curser.getColumnIndex("reminder_date_en"));
                Date dateRemind = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .parse(reminder_date_en);
                Date dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .parse(start);
                int[] pending__Ids = getPending__Ids(event__id);
                if (dateRemind.after(now)) {
                    setAlarm(dateRemind.getTime(), event__id, pending__Ids[0]);
                }

            } while (Curser.moveToNext());
        }
        } finally {
            Curser.close();
        }
        return true;
    }

    /**
     * Returns the earliest pending event, ordered by its Date. Date is the reminder
     * time when accept is 0 and the start time when it is 1. With no matching row, both fields
     * stay null.
     */
    public Ret_Next_Event_Alarm Next_Event_Alarm () throws Exception {
        Ret_Next_Event_Alarm Ret_Next_Event_Alarm = new Ret_Next_Event_Alarm();
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Now = MCS.ConverPersian2English(df.format(now));

        String SQL = "SELECT  ati_event.event__id,ati_event.start,ati_event.reminder_date_en,ati_event.accept FROM ati_event "+
                "WHERE ((ati_event.reminder_date_en >='"+Now+"')  AND (ati_event.accept < 1))  OR"+

                "((ati_event.start >='"+Now+"')  AND (ati_event.accept = 1)" +
                ") ORDER BY CASE WHEN ati_event.accept < 1 THEN ati_event.reminder_date_en ELSE ati_event.start END";

        Cursor Curser = Database.RUN_Query(SQL);
        try {
        if (Curser.getCount() > 0) {
            Curser.moveToFirst();
            Integer accept = Curser.getInt(Curser.getColumnIndex("accept"));
            String event__id = Curser.getString(Curser.getColumnIndex("event__id"));
            String start = Curser.getString(Curser.getColumnIndex("start"));
            String reminder_date_en = Curser.getString(Curser.getColumnIndex("reminder_date_en"));

            Date dateRemind = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .parse(reminder_date_en);
            Date dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .parse(start);

            Ret_Next_Event_Alarm.Event__id = event__id;
            // A row with accept below 0 passes the accept < 1 filter but matches neither
            // assignment, so Date stays null while Event__id is set.
            if (accept == 0) Ret_Next_Event_Alarm.Date = dateRemind.getTime();
            if (accept == 1) Ret_Next_Event_Alarm.Date = dateStart.getTime();
        }
        } finally {
            Curser.close();
        }
        return Ret_Next_Event_Alarm;
    }

    /**
     * Strips slashes from the date and colons from the time, then joins characters 3 to 7 of the
     * date with the first four of the time. For example, reminder_date 1402/07/15 becomes
     * 14020715, giving 20715; reminder_time 08:30 becomes 0830; so index 0 is 207150830. Index 1
     * is built the same way from start_datefa and start_time. Returns null when the event is
     * absent.
     */
    public int[] getPending__Ids( String event__id ) {
        String SQL = "SELECT  ati_event.event__id,ati_event.start_datefa,ati_event.start_time,ati_event.reminder_date,ati_event.reminder_time FROM ati_event where ati_event.event__id = "+ DatabaseUtils.sqlEscapeString(event__id);
        Cursor Curser = Database.RUN_Query(SQL);
        try {
        if (Curser.getCount() > 0) {

            Curser.moveToFirst();

            String Remind_Date = Curser.getString(Curser.getColumnIndex("reminder_date")).replace("/","");
            String Date_Event = Curser.getString(Curser.getColumnIndex("start_datefa")).replace("/","");
            String Remind_Time = Curser.getString(Curser.getColumnIndex("reminder_time")).replace(":","");
            String Time_Event = Curser.getString(Curser.getColumnIndex("start_time")).replace(":","");

            int[] Pending__Ids = new int[2];
            // At most nine digits (99999 followed by 2359), so the value fits in an int.
            Pending__Ids[0] = Integer.parseInt(Remind_Date.substring(3,8) + Remind_Time.substring(0,4) );
            Pending__Ids[1] = Integer.parseInt(Date_Event.substring(3,8) + Time_Event.substring(0,4) );
            return Pending__Ids;
        }
        } finally {
            Curser.close();
        }
        return  null;
    }
}
