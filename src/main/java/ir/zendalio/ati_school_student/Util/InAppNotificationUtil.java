package ir.zendalio.ati_school_student.Util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ir.zendalio.ati_school_student.Class.MCS;

/**
 * Unread counters per notification type, stored through MCS per user id. Each change is announced
 * by a local broadcast with ACTION.
 */
public class InAppNotificationUtil {

    public static final String KEY_NOTIFICATION = "key_notification";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String NOTIFICATION_NEWS = "news";
    public static final String NOTIFICATION_EVENTS = "events";
    public static final String NOTIFICATION_WEEKLY_PROGRAM = "weekly_program";
    public static final String NOTIFICATION_SCHOOL_SERVICE = "school_service";
    public static final String NOTIFICATION_HOMEWORK = "homework";
    public static final String NOTIFICATION_LIBRARY = "library";
    public static final String NOTIFICATION_ATTENDANCE = "attendance";

    public static final String NOTIFICATION_SURVEY = "survey";
    public static final String NOTIFICATION_TURNOVER = "turnover";
    public static final String NOTIFICATION_DISCIPLINE = "discipline";
    public static final String NOTIFICATION_SCORES = "scores";
    public static final String NOTIFICATION_EXAM_PROGRAM = "exam_program";
    public static final String NOTIFICATION_VIRTUAL_CLASS = "virtual_class";

    public static final String ACTION = "ir.zendalio.ati_school_student.action_in_app_notification";

    /**
     * Sets the counter to 0 and broadcasts right away on the caller's thread.
     */
    public static void clearInAppNotification(Context context, String userId, String notification) {
        MCS.writeIntInMySharedPreferences(context, userId, notification, 0);
        sendUpdateBroadcast(context, userId, notification);

    }

    /**
     * Adds one to the stored value, where a missing value counts as 0. The broadcast is posted to
     * the main thread, so callers may run on any thread.
     */
    public static void addNotificationCount(Context context, String userId, String notification) {
        MCS.writeIntInMySharedPreferences(context, userId, notification, MCS.readIntFromMySharedPreference(context, userId, notification, 0) + 1);
        Util.postOnMainThread(() -> sendUpdateBroadcast(context, userId, notification));

    }

    /**
     * Reads through MCS.mySharedPreferences(context), which takes no user id, unlike the writers
     * above. A missing key reads as "0".
     */
    public static String getNotificationCountToString(Context context, String notification) {
        return String.valueOf(MCS.mySharedPreferences(context).getInt(notification, 0));
    }

    /**
     * Receivers registered for ACTION get the notification type and user id as extras.
     */
    private static void sendUpdateBroadcast(Context context, String userId, String notification) {
        Intent intent = new Intent();
        intent.putExtra(KEY_NOTIFICATION, notification);
        intent.putExtra(KEY_USER_ID, userId);
        intent.setAction(ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean hasNotification(Context context, String notification) {
        return MCS.mySharedPreferences(context).getInt(notification, 0) > 0;
    }
}
