/*
 * A broadcast receiver that steps a custom notification back and forth through a list of image
 * URLs. onReceive copies the notification's state from the intent extras into instance fields and
 * picks the next or previous 1-based image index, wrapping at either end. updateNotification then
 * loads that image through Picasso, first from cache only and then once more with the default
 * policy. When an image arrives, updateNoti rebuilds both layouts and reposts the notification
 * under the same tag and id. Each rebuilt notification carries fresh next and previous broadcasts
 * holding the same extras, so every tap comes back to onReceive.
 */
package ir.zendalio.ati_school_student.Class.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ir.zendalio.ati_school_student.R;

import java.util.HashSet;
import java.util.Set;

public class ChangeNotiImage extends BroadcastReceiver {

    /**
     * This is the preference key read by getChannelId, not a channel id; the default channel id
     * there is "channelId".
     */
    private String CHANNEL_ID = "channel_id";
    // Picasso holds a target only weakly, so each one is kept here until its load has ended.
    private static final Set<Target> LOADING_TARGETS = new HashSet<>();
    /**
     * The fields are filled by onReceive and read later by updateNoti, so they must be set before
     * any image load finishes.
     */
    String[] urls;
    int number;
    int notifyId;
    PendingIntent clickPi;
    boolean vibrate;
    int icon;
    String groupKey;
    int light[];
    String title;
    String content;

    public ChangeNotiImage() {
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        urls = intent.getStringArrayExtra("urls");
        // This is the 1-based index of the image shown now; it defaults to 1 when the extra is
        // absent.
        number = intent.getIntExtra("number", 1);
        notifyId = intent.getIntExtra("notifyId", 0);
        clickPi = intent.getParcelableExtra("clickPi");
        vibrate = intent.getBooleanExtra("vibrate", false);
        icon = intent.getIntExtra("icon", R.drawable.ic_launcher_background);
        groupKey = intent.getStringExtra("groupKey");
        light = intent.getIntArrayExtra("light");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        String button = intent.getStringExtra("button");

        // Only "next" and "pre" do anything; a missing or other button value leaves the
        // notification unchanged.
        if ("next".equals(button)) {
            // The index wraps to the first image: with 3 URLs, 3 becomes 1 and 2 becomes 3.
            int imageToUse = number == urls.length ? 1 : number + 1;
            updateNotification(ctx, imageToUse, groupKey, notifyId);
        }

        if ("pre".equals(button)) {
            // The index wraps to the last image: with 3 URLs, 1 becomes 3 and 3 becomes 2.
            int imageToUse = number == 1 ? urls.length : number - 1;
            updateNotification(ctx, imageToUse, groupKey, notifyId);
        }
    }

    private void updateNotification(final Context ctx, final int number, final String groupKey, final int notifyId) {
        // Keeps the broadcast alive until the image has loaded or failed.
        final PendingResult pendingResult = goAsync();
        Target target = new Target() {
            // This counts failed loads so that only one retry is made before giving up.
            int errorNumber=0;
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                updateNoti(ctx, bitmap, number, notifyId, groupKey, title, content);
                LOADING_TARGETS.remove(this);
                pendingResult.finish();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A cache-only load fails when the image is not stored, so the first failure
                // retries with the default network policy. A second failure ends the broadcast and
                // leaves the old notification in place.
                if (errorNumber < 1){
                    Picasso.get().load(urls[number - 1]).into(this);
                    errorNumber++;
                } else {
                    LOADING_TARGETS.remove(this);
                    pendingResult.finish();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        // The target is held here before the load starts, because Picasso keeps only a weak
        // reference to it.
        LOADING_TARGETS.add(target);
        // This converts the 1-based index to an array position, e.g. image 1 reads urls[0].
        Picasso.get().load(urls[number - 1])
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(target);
    }

    private void updateNoti(Context ctx, Bitmap bitmap, int number, int notifyId, String groupKey, String title, String content){

        RemoteViews noti = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification);
        noti.setTextViewText(R.id.notificationTitle, title);
        noti.setTextViewText(R.id.notification_content,content);
        noti.setImageViewBitmap(R.id.notification_small_image, bitmap);

        RemoteViews notiBig = new RemoteViews(ctx.getPackageName(), R.layout.custom_notification_expanded);
        notiBig.setTextViewText(R.id.notificationTitle, title);
        notiBig.setTextViewText(R.id.notification_content,content);
        notiBig.setImageViewBitmap(R.id.notification_big_image, bitmap);
        notiBig.setImageViewResource(R.id.noti_previuse, R.drawable.ic_left);
        notiBig.setImageViewResource(R.id.noti_next, R.drawable.ic_right);

        // The intent carries the index now shown, and onReceive adds one to it.
        Intent intent = new Intent(ctx, ChangeNotiImage.class);
        intent.putExtra("urls", urls);
        intent.putExtra("button", "next");
        intent.putExtra("number", number);
        intent.putExtra("notifyId", notifyId);
        intent.putExtra("vibrate", vibrate);
        intent.putExtra("icon", icon);
        intent.putExtra("clickPi", clickPi);
        intent.putExtra("light", light);
        intent.putExtra("groupKey", groupKey);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // Request codes sit one above and one below notifyId times 10, e.g. 51 and 49 for id 5.
        // This keeps the two buttons and different notifications from sharing a PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, (notifyId * 10) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notiBig.setOnClickPendingIntent(R.id.noti_next, pendingIntent);

        Intent intent2 = new Intent(ctx, ChangeNotiImage.class);
        intent2.putExtra("urls", urls);
        intent2.putExtra("button", "pre");
        intent2.putExtra("number", number);
        intent2.putExtra("notifyId", notifyId);
        intent2.putExtra("vibrate", vibrate);
        intent2.putExtra("icon", icon);
        intent2.putExtra("clickPi", clickPi);
        intent2.putExtra("light", light);
        intent2.putExtra("groupKey", groupKey);
        intent2.putExtra("title", title);
        intent2.putExtra("content", content);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(ctx, (notifyId * 10) - 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        notiBig.setOnClickPendingIntent(R.id.noti_previuse, pendingIntent2);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, getChannelId(ctx));
        builder
                .setSmallIcon(icon)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(clickPi)
                .setContentTitle(title)
                .setContentText(content)
                .setGroup(groupKey)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCustomContentView(noti)
                .setCustomBigContentView(notiBig);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Reusing groupKey as the tag together with notifyId replaces the shown notification
            // instead of posting a new one.
            notificationManager.notify(groupKey, notifyId, builder.build());
        }
    }

    private String getChannelId(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPreferences.getString(CHANNEL_ID, "channelId");
    }
}
