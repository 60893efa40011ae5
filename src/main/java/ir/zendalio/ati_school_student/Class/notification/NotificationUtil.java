/*
 * Builds and posts the app's status-bar notifications and keeps a per-user SQLite record of which
 * notification id is shown under which group number. The notifications come in three kinds: plain
 * ones, ones with an inline reply, and ones with an image carousel. Each public create method
 * first reads the stored records on a background thread through getNotifications. Then, in the
 * main-thread callback, it updates or inserts the record and posts the child notification, adding
 * a group summary on Android N and above. createNotificationChannel saves the channel id and
 * priority to default shared preferences, and every builder reads them back, so it should run
 * before anything is posted. All database work shares the single cached thread pool held by
 * ExecutorUtil.
 */
package ir.zendalio.ati_school_student.Class.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationUtil {
    /**
     * Key of the RemoteInput result; ReplayBroadcastReceiver reads the typed text back out of the
     * results bundle with this same key.
     */
    public static final String KEY_TEXT_REPLY = "text_reply";
    /**
     * Holds the last priority mapped by createNotificationChannel; builders do not read this field
     * but the copy saved in preferences, through getPriority.
     */
    private static int priority;
    /**
     * A preference key, not a channel id: the caller's real id is stored under this key and read
     * back by getChannelId.
     */
    private static String CHANNEL_ID = "channel_id";
    /**
     * Preference key under which the NotificationCompat priority derived from the channel
     * importance is saved.
     */
    private static String PRIORITY = "priority";
    /**
     * Maps importance to the matching pre-channel priority so builders can set it on each
     * notification. For example, IMPORTANCE_HIGH maps to PRIORITY_HIGH, while any value outside
     * the five listed cases, such as IMPORTANCE_NONE, falls back to PRIORITY_DEFAULT. The channel
     * itself is only registered on API 26 and above.
     */
    public static void createNotificationChannel(Context context, String CHANNEL_ID,CharSequence name, int importance,String description) {
        // The parameter shadows the static field, so the qualified NotificationUtil.CHANNEL_ID is
        // the preference key and the bare CHANNEL_ID is the caller's id being saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(NotificationUtil.CHANNEL_ID,CHANNEL_ID).apply();
        switch (importance){
            case NotificationManagerCompat.IMPORTANCE_MIN:
                priority = NotificationCompat.PRIORITY_MIN;
                break;
            case NotificationManagerCompat.IMPORTANCE_LOW:
                priority = NotificationCompat.PRIORITY_LOW;
                break;
            case NotificationManagerCompat.IMPORTANCE_DEFAULT:
                priority = NotificationCompat.PRIORITY_DEFAULT;
                break;
            case NotificationManagerCompat.IMPORTANCE_HIGH:
                priority = NotificationCompat.PRIORITY_HIGH;
                break;
            case NotificationManagerCompat.IMPORTANCE_MAX:
                priority = NotificationCompat.PRIORITY_MAX;
                break;
            default:
                priority = NotificationCompat.PRIORITY_DEFAULT;
                break;
        }
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a getPriority call right after this already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PRIORITY,priority).apply();
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an id that already exists does not add a second channel; the system
            // keeps the existing one and only takes the new name and description.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (description != null) {
                channel.setDescription(description);
            }
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null, so registration is skipped rather than throwing.
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
    /**
     * Records the notification and posts it as a child of groupKey, all from inside the
     * getNotifications callback. Nothing is shown until the database read finishes, and a failed
     * read leaves nothing recorded or shown. groupNumber doubles as the summary's notification id
     * under the same tag. A child whose notifyId equals groupNumber would therefore be replaced by
     * the summary, so child ids must differ from it. Below N only the child is posted, without a
     * summary.
     */
    public static void createGroupNotification(final Context context, final String noti_title, final String noti_content, final PendingIntent noti_click_pi, final PendingIntent groupClickPi, final String groupKey, final int groupNumber, final String groupTitle, final String groupContent, final int notifyId, final boolean vibrate, final int icon, final int[] light, final String userId ) {
      NotificationModel notificationModel = new NotificationModel(notifyId);
        notificationModel.setGroupKey(groupKey);
        notificationModel.setGroupNumber(groupNumber);
        getNotifications(context, userId, new OnCompleteCallback<ArrayList<NotificationModel>>() {
            @Override
            public void onSuccess(ArrayList<NotificationModel> notificationModels) {

                // A stored record with both the same id and the same group number is updated
                // instead of inserted again. For example, id 7 already stored in group 3 gets
                // updated, while id 7 arriving for group 4 adds a new row.
                if (shuoldUpdateNotification(notificationModels,notifyId,groupNumber)){
                    updateNotification(context,notificationModel,userId);
                }else {
                    addNotificationToDb(context,notificationModel,userId);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showSingleNotification(context, noti_content, noti_title, noti_click_pi, groupKey, notifyId, vibrate, icon, light);
                    showSummaryNotification(context,groupTitle,groupContent,groupClickPi,groupKey,groupNumber,icon);
                } else  {
                    showSingleNotification(context, noti_content, noti_title, noti_click_pi, groupKey, notifyId, vibrate, icon, light);
                }
            }

            // Read errors are swallowed, so in that case the notification is neither stored nor
            // posted.
            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * Follows the same flow as createGroupNotification, but on N and above the child carries an
     * inline reply action whose intent holds url and userId for the receiver. Below N it falls
     * back to the plain child, with no reply action and no summary.
     */
    public static void createReplyNotification(final Context context, final String noti_title, final String noti_content, final PendingIntent noti_click_pi, final PendingIntent groupClickPi, final String groupKey, final int groupNumber, final String groupTitle, final String groupContent, final int notifyId, final boolean vibrate, final String url, final int icon, final int[] light, final String userId ) {
        NotificationModel notificationModel = new NotificationModel(notifyId);
        notificationModel.setGroupKey(groupKey);
        notificationModel.setGroupNumber(groupNumber);
        getNotifications(context, userId, new OnCompleteCallback<ArrayList<NotificationModel>>() {
            @Override
            public void onSuccess(ArrayList<NotificationModel> notificationModels) {
                if (shuoldUpdateNotification(notificationModels,notifyId,groupNumber)){
                    updateNotification(context,notificationModel,userId);
                }else {
                    addNotificationToDb(context,notificationModel,userId);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showSingleReplyNotification(context, noti_content, noti_title, noti_click_pi, groupKey, groupNumber, notifyId, vibrate, url, icon, light, userId);
                    showSummaryNotification(context,groupTitle,groupContent,groupClickPi,groupKey,groupNumber,icon);
                }  else {
                    showSingleNotification(context, noti_content, noti_title, noti_click_pi, groupKey, notifyId, vibrate, icon, light);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Builds a child notification that has a text-reply action and a delete intent, both keyed by
     * notifyId as the request code. The reply intent's extras let ReplayBroadcastReceiver find the
     * group, delete the right row in the right user's database and cancel the right notification.
     */
    private static void showSingleReplyNotification(Context context, String noti_content, String noti_title, PendingIntent noti_click_pi, String groupKey, int groupNumber, int notifyId, boolean vibrate, String url, int icon, int[] light, String userId) {
        //replay
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                .setLabel("Replay")
                .build();
        Intent replyIntent = new Intent(context, ReplayBroadcastReceiver.class);
        replyIntent.putExtra("notifyId",notifyId);
        replyIntent.putExtra("replay_url",url);
        replyIntent.putExtra("group_number",groupNumber);
        replyIntent.putExtra("group_key",groupKey);
        replyIntent.putExtra("active_user__id",userId);
        // Request code notifyId with FLAG_UPDATE_CURRENT gives each notification id its own
        // pending intent. Reposting the same id refreshes the extras of the existing pending
        // intent instead of keeping stale ones.
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, notifyId,replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //delete replay intent
        Intent deleteReplayIntent = new Intent(context,NotificationCanceledReceiver_Reply.class);
        deleteReplayIntent.putExtra("notifyId",notifyId);
        deleteReplayIntent.putExtra("group_number",groupNumber);
        deleteReplayIntent.putExtra("group_key",groupKey);
        // NotificationCanceledReceiver_Reply reads the database owner under "school_code"
        deleteReplayIntent.putExtra("school_code",userId);
        // FLAG_CANCEL_CURRENT discards any earlier delete intent for this id, so only the newest
        // notification's extras are delivered when it is dismissed.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,notifyId,deleteReplayIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_send, "Replay", replyPendingIntent)
                .addRemoteInput(remoteInput)
                .build();
        // Same lookup as getChannelId, falling back to "channelId" when no channel was ever saved.
        String channelId = PreferenceManager.getDefaultSharedPreferences(context).getString(NotificationUtil.CHANNEL_ID,"channelId");
        NotificationCompat.Builder myNotification = new NotificationCompat.Builder(context,channelId)
                .setSmallIcon(icon)
                .setContentTitle(noti_title)
                .setContentText(noti_content)
                .setDeleteIntent(deletePendingIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            myNotification.addAction(replyAction);
        }
        myNotification
                .setGroup(groupKey)
                .setContentIntent(noti_click_pi);
        // Sound is always on, and vibration is added only on request; on API 26 and above the
        // channel's own settings take precedence over these defaults.
        if (vibrate) {
            myNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            myNotification.setDefaults(Notification.DEFAULT_SOUND);
        }
        // getPriority returns 0, which equals PRIORITY_DEFAULT, when createNotificationChannel
        // never ran.
        myNotification.setPriority(getPriority(context));
        // light is read as color, on-milliseconds and off-milliseconds, so a non-null array needs
        // at least three entries or the index throws.
        if (light != null) {
            myNotification.setLights(light[0], light[1], light[2]);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag groupKey together with notifyId identifies this notification; cancel calls must
        // pass the same pair to remove it.
        notificationManager.notify(groupKey, notifyId, myNotification.build());
    }
    /**
     * Posts a plain grouped child notification with sound, optional vibration and optional LED,
     * tagged by groupKey.
     */
    private static void showSingleNotification(Context context, String noti_content, String noti_title, PendingIntent noti_click_pi, String groupKey, int notifyId, boolean vibrate ,int icon, int[] light ){
        String channelId = getChannelId(context);
        NotificationCompat.Builder myNotification = new NotificationCompat.Builder(context,channelId)
                .setSmallIcon(icon)
                .setContentTitle(noti_title)
                .setContentText(noti_content)
                .setGroup(groupKey)
                .setAutoCancel(true)
                .setContentIntent(noti_click_pi);
        if (vibrate) {
            myNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            myNotification.setDefaults(Notification.DEFAULT_SOUND);
        }
        myNotification.setPriority(getPriority(context));
        if (light != null) {
            myNotification.setLights(light[0], light[1], light[2]);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(groupKey, notifyId, myNotification.build());
    }
    /**
     * setGroupSummary makes the system collapse the children sharing groupKey under this entry.
     * summaryId is the group number, which is also the id that clearNotifications and the reply
     * receiver cancel to drop the whole group.
     */
    private static void showSummaryNotification(Context context, String title, String content, PendingIntent pendingIntent, String groupKey, int summaryId, int icon ){
        String channelId = getChannelId(context);
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context,channelId);
        summaryBuilder
                .setGroup(groupKey)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentText(content)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setGroupSummary(true)
                .setSmallIcon(icon);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(groupKey, summaryId, summaryBuilder.build());
    }
    /**
     * Posts a notification with custom collapsed and expanded layouts that show the image at
     * urls[0], with previous and next buttons handled by ChangeNotiImage. After the record is
     * stored, urls[0] is fetched into Picasso's cache and then loaded offline into a Target. The
     * notification is only posted once that bitmap arrives, so a failed download shows nothing.
     * urls must hold at least one entry.
     */
    public static void createCustomNotification(final Context context, final int icon, final String title, final String subTitle, final String groupKey, final int groupNumber, final String summary_title, final String summary_subtitle, final int notification_id, final PendingIntent clickPi, final PendingIntent summaryClickPi, final boolean vibrate,final int[] led, final String[] urls, final String userId) {
        NotificationModel notificationModel = new NotificationModel(notification_id);
        notificationModel.setGroupNumber(groupNumber);
        notificationModel.setGroupKey(groupKey);
        getNotifications(context, userId, new OnCompleteCallback<ArrayList<NotificationModel>>() {
            @Override
            public void onSuccess(ArrayList<NotificationModel> notificationModels) {

                if (shuoldUpdateNotification(notificationModels,notification_id,groupNumber)){
                    updateNotification(context,notificationModel,userId);
                }else {
                    addNotificationToDb(context,notificationModel,userId);
                }

                // Picasso delivers the decoded bitmap to this Target on the main thread, where
                // building and posting the notification happens.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        //remote view
                        RemoteViews smallView = new RemoteViews(context.getPackageName(),R.layout.custom_notification);
                        smallView.setTextViewText(R.id.notificationTitle,title);
                        smallView.setTextViewText(R.id.notification_content,subTitle);
                        smallView.setImageViewBitmap(R.id.notification_small_image,bitmap);
                        RemoteViews largeView = new RemoteViews(context.getPackageName(),R.layout.custom_notification);
                        largeView.setTextViewText(R.id.notificationTitle,title);
                        largeView.setTextViewText(R.id.notification_content,subTitle);
                        largeView.setImageViewBitmap(R.id.notification_big_image,bitmap);
                        largeView.setImageViewResource(R.id.noti_previuse,R.drawable.ic_left);
                        largeView.setImageViewResource(R.id.noti_next,R.drawable.ic_right);
                        // Carries everything ChangeNotiImage needs to rebuild the same
                        // notification with another url; the next and previous intents differ only
                        // in the "button" extra.
                        Intent nextIntent = new Intent(context, ChangeNotiImage.class);
                        nextIntent.putExtra("urls",urls);
                        nextIntent.putExtra("button","next");
                        nextIntent.putExtra("number",1);
                        nextIntent.putExtra("notifyId",notification_id);
                        nextIntent.putExtra("groupKey",groupKey);
                        nextIntent.putExtra("vibrate",vibrate);
                        nextIntent.putExtra("icon",icon);
                        nextIntent.putExtra("clickPi",clickPi);
                        nextIntent.putExtra("light",led);
                        nextIntent.putExtra("title",title);
                        nextIntent.putExtra("content",subTitle);
                        // Request codes notification_id*10+1 and notification_id*10-1 keep the two
                        // buttons' pending intents apart. Without them, both intents target the
                        // same class and would collapse into one under FLAG_UPDATE_CURRENT. For
                        // example, id 5 gives 51 and 49. Since n*10+1 can never equal m*10-1,
                        // codes from different ids never collide either.
                        PendingIntent nextPi = PendingIntent.getBroadcast(context, notification_id * 10 + 1,nextIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                        largeView.setOnClickPendingIntent(R.id.noti_next,nextPi);
                        Intent preIntent = new Intent(context, ChangeNotiImage.class);
                        preIntent.putExtra("urls",urls);
                        preIntent.putExtra("button","pre");
                        preIntent.putExtra("number",1);
                        preIntent.putExtra("notifyId",notification_id);
                        preIntent.putExtra("groupKey",groupKey);
                        preIntent.putExtra("vibrate",vibrate);
                        preIntent.putExtra("icon",icon);
                        preIntent.putExtra("clickPi",clickPi);
                        preIntent.putExtra("light",led);
                        preIntent.putExtra("title",title);
                        preIntent.putExtra("content",subTitle);
                        PendingIntent prePI = PendingIntent.getBroadcast(context, notification_id * 10 - 1,preIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                        largeView.setOnClickPendingIntent(R.id.noti_previuse,prePI);
                        //Notification
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,getChannelId(context));
                        // DecoratedCustomViewStyle keeps the system header and actions around the
                        // custom views instead of letting them fill the whole notification.
                        builder.setSmallIcon(icon)
                                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                .setContentTitle(title)
                                .setContentText(subTitle)
                                .setContentIntent(clickPi)
                                .setGroup(groupKey)
                                .setPriority(getPriority(context))
                                .setCustomContentView(smallView)
                                .setAutoCancel(true)
                                .setCustomBigContentView(largeView);
                        if (vibrate) {
                            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        } else {
                            builder.setDefaults(Notification.DEFAULT_SOUND);
                        }
                        if (led != null) {
                            builder.setLights(led[0], led[1], led[2]);
                        }
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(groupKey, notification_id, builder.build());
                        // Grouped summaries are only posted on N and above, matching the other
                        // create methods.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            showSummaryNotification(context,summary_title,summary_subtitle,summaryClickPi,groupKey,groupNumber,icon);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // fetch() only downloads into Picasso's cache. The OFFLINE load then reads that
                // cached copy into the Target, so the image is decoded only after the download has
                // succeeded. A fetch error is swallowed, and no notification appears.
                Picasso.get().load(urls[0]).fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.get().load(urls[0])
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(target);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
                // Index 1 onward skips the url already being fetched. These prefetches start right
                // away without callbacks, so the arrow buttons can later load the other images
                // from cache.
                for (int i = 1; i < urls.length; i++) {
                    Picasso.get().load(urls[i]).fetch();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Returns the id saved by createNotificationChannel, or "channelId" if none was saved.
     */
    private static String getChannelId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(NotificationUtil.CHANNEL_ID,"channelId");
    }
    /**
     * Deletes every stored record of the group and removes the posted notifications. On N and
     * above, cancelling the summary (id groupNumber) also dismisses its children. Below N, each
     * stored child id is cancelled one by one. Because the lookup runs first, the records are
     * still present when the loop reads them.
     */
    public static void clearNotifications(Context context, int groupNumber, String groupKey, String userId){
        //get notification id
        getNotificationWithGroupNumber(context, groupNumber, userId, new OnCompleteCallback<ArrayList<NotificationModel>>() {
            @Override
            public void onSuccess(ArrayList<NotificationModel> notificationModels) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    deleteNotificationWithGroupNumber(context,groupNumber,userId);
                    manager.cancel(groupKey,groupNumber);
                }else {
                    for (NotificationModel notificationModel : notificationModels){
                        deleteNotificationWithGroupNumber(context,groupNumber,userId);
                        manager.cancel(groupKey,notificationModel.getId());
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    /**
     * 0 equals PRIORITY_DEFAULT and is the fallback when no channel was ever created.
     */
    private static int getPriority(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(NotificationUtil.PRIORITY,0);
    }
    /**
     * Linear scan that is true only when one record matches both the id and the group number; an
     * empty list gives false.
     */
    private static boolean shuoldUpdateNotification(ArrayList<NotificationModel> notificationModels,int id,int groupNumber){
        for (NotificationModel notificationModel: notificationModels){
            if (notificationModel.getId() == id && notificationModel.getGroupNumber() == groupNumber){
                return true;
            }
        }
        return false;
    }
    /**
     * Reflects the user's app-wide switch, not the state of any single channel.
     */
    public static boolean areNotificationsEnabled(Context context){
       return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    /**
     * Picks the settings intent by version. N_MR1 is API 25, so the first branch covers 26 and
     * above, using the official package extra. Versions 21 to 25 get the "app_package" and
     * "app_uid" extras used by their Settings app. Older ones open the app's details page.
     */
    public static void openAppNotificationSetting(Context context){
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
      context.startActivity(intent);
    }
      /**
       * Holds one lazily created cached thread pool shared by every database helper below. A
       * cached pool runs tasks on new or idle threads in parallel, so the order in which queued
       * database tasks run is not guaranteed.
       */
      static public class ExecutorUtil {
        private static ExecutorUtil instance;
        ExecutorService mExecutorService;
        public ExecutorUtil(){
            mExecutorService = Executors.newCachedThreadPool();
        }
        public static ExecutorUtil getInstance(){
            if (instance == null){
                instance = new ExecutorUtil();
            }
            return instance;
        }
    }
   /**
    * Inserts the record on the pool thread and only prints errors. Because the call returns before
    * the insert runs, a getNotifications issued right after may not see the row yet.
    */
   public static void addNotificationToDb(final Context context, final NotificationModel notificationModel, final String userId) {
        ExecutorUtil.getInstance().mExecutorService.execute(() -> {
            try {
                // userId selects which user's database opens; each task opens its own helper and
                // closes it when done.
                SQLiteDatabase db = new MyClass_Database(context, userId).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(NotificationModel.KEY_ID,notificationModel.getId());
                values.put(NotificationModel.KEY_DATE,notificationModel.getDateCreated());
                values.put(NotificationModel.KEY_GROUP_KEY,notificationModel.getGroupKey());
                values.put(NotificationModel.KEY_GROUP_NUMBER,notificationModel.getGroupNumber());
                // SQLiteDatabase.insert returns -1 instead of throwing when the row violates a
                // constraint, so such a failure is silent.
                db.insert(NotificationModel.TABLE_NAME, null, values);
                //close database
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads every stored record, oldest first, and hands the list to the callback on the main
     * thread.
     */
    public static void getNotifications(final Context context, final String userId, final OnCompleteCallback<ArrayList<NotificationModel>> callBack) {
        ExecutorUtil.getInstance().mExecutorService.execute(() -> {
            try {
                SQLiteDatabase db = new MyClass_Database(context, userId).getWritableDatabase();
                Cursor cursor = db.query(NotificationModel.TABLE_NAME, null, null, null, null, null, NotificationModel.KEY_DATE+" ASC");
                final ArrayList<NotificationModel> notificationModels = new ArrayList<>();
                // moveToFirst is false on an empty table, so the callback then gets an empty list
                // rather than an error.
                if (cursor.moveToFirst()) {
                    do {
                        NotificationModel notificationModel = new NotificationModel(cursor.getInt(cursor.getColumnIndex(NotificationModel.KEY_ID)));
                        notificationModel.setDateCreated(cursor.getLong(cursor.getColumnIndex(NotificationModel.KEY_DATE)));
                        notificationModel.setGroupKey(cursor.getString(cursor.getColumnIndex(NotificationModel.KEY_GROUP_KEY)));
                        notificationModel.setGroupNumber(cursor.getInt(cursor.getColumnIndex(NotificationModel.KEY_GROUP_NUMBER)));
                        notificationModels.add(notificationModel);
                    }while (cursor.moveToNext());
                }
                cursor.close();
                //close database
                db.close();
                // The list is delivered only after the cursor and database are closed, so the
                // callback works on plain objects.
                Util.postOnMainThread(() -> callBack.onSuccess(notificationModels));
            } catch (Exception e) {
                // Unlike onSuccess, onError runs directly on the pool thread.
                callBack.onError(e.getMessage());
            }
        });

    }
    /**
     * Removes every row of the group, whatever its notification id.
     */
    public static void deleteNotificationWithGroupNumber(final Context context, final int groupNumber, final String userId){
        ExecutorUtil.getInstance().mExecutorService.execute(() -> {
            try {
                SQLiteDatabase db = new MyClass_Database(context, userId).getWritableDatabase();
                db.delete(NotificationModel.TABLE_NAME,NotificationModel.KEY_GROUP_NUMBER + "=?",new String[]{String.valueOf(groupNumber)});
                //close database
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * Removes only the row matching both the group number and the notification id, leaving the
     * group's other rows.
     */
    public static void deleteNotificationWithGroupNumberAndNotifyId(final Context context, final int groupNumber,final int notifyId, final String userId){
        ExecutorUtil.getInstance().mExecutorService.execute(() -> {
            try {
                SQLiteDatabase db = new MyClass_Database(context, userId).getWritableDatabase();
                db.delete(NotificationModel.TABLE_NAME,NotificationModel.KEY_GROUP_NUMBER + "=? AND " + NotificationModel.KEY_ID + "=?",new String[]{String.valueOf(groupNumber),String.valueOf(notifyId)});
                //close database
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    /**
     * Returns the records of one group in no particular order; onSuccess is posted to the main
     * thread and onError runs on the pool thread.
     */
    public static void getNotificationWithGroupNumber(final Context context, final int groupNumber, final String userId, final OnCompleteCallback<ArrayList<NotificationModel>> callback){
        ExecutorUtil.getInstance().mExecutorService.execute(() -> {
            try {
                SQLiteDatabase db = new MyClass_Database(context, userId).getWritableDatabase();
                ArrayList<NotificationModel> models = new ArrayList<>();
                Cursor cursor = db.query(NotificationModel.TABLE_NAME,null,NotificationModel.KEY_GROUP_NUMBER + "=?",new String[]{String.valueOf(groupNumber)},null,null,null);
                if (cursor.moveToFirst()){
                    do {
                        NotificationModel notificationModel = new NotificationModel(cursor.getInt(cursor.getColumnIndex(NotificationModel.KEY_ID)));
                        notificationModel.setGroupKey(cursor.getString(cursor.getColumnIndex(NotificationModel.KEY_GROUP_KEY)));
                        notificationModel.setGroupNumber(cursor.getInt(cursor.getColumnIndex(NotificationModel.KEY_GROUP_NUMBER)));
                        notificationModel.setDateCreated(cursor.getLong(cursor.getColumnIndex(NotificationModel.KEY_DATE)));
                        models.add(notificationModel);
                    }while (cursor.moveToNext());
                }
                cursor.close();
                //close database
                db.close();
                Util.postOnMainThread(() -> callback.onSuccess(models));
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }
    /**
     * The update is keyed by id alone. Every row with that id gets the new date, group key and
     * group number, whichever group it was in before.
     */
    public static void updateNotification(final Context context, final NotificationModel notificationModel, final String userId) {
        ExecutorUtil.getInstance().mExecutorService.execute(() -> {
            try {
                SQLiteDatabase db = new MyClass_Database(context, userId).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(NotificationModel.KEY_DATE,notificationModel.getDateCreated());
                values.put(NotificationModel.KEY_GROUP_KEY,notificationModel.getGroupKey());
                values.put(NotificationModel.KEY_GROUP_NUMBER,notificationModel.getGroupNumber());
                db.update(NotificationModel.TABLE_NAME, values,NotificationModel.KEY_ID+"=?",new String[]{String.valueOf(notificationModel.getId())});
                //close database
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
