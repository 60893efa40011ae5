/*
 * Tests notification actions under Robolectric. The first test covers inline reply and swipe-away
 * on chat notifications, each of which should remove its row from the notification table. The
 * second covers the buttons of an image notification, which step through three images and wrap
 * around. Notifications are built directly through NotificationUtil after signing in. Results are
 * read from the NotificationManager shadow, the stored rows and the ChangeNotiImage
 * PendingIntents.
 */
package ir.zendalio.ati_school_student.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.SyncTest;
import ir.zendalio.ati_school_student.Class.notification.ChangeNotiImage;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.home.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    private static Set<String> stored(Context app, int group) {
        // group is the group number given at creation, 3000 for the chat notifications below.
        return SyncTest.ids(app, "5012", "select _id from notification_table_name where group_number = " + group);
    }

    private static PendingIntent open(Context app) {
        // FLAG_IMMUTABLE is required for PendingIntents on current API levels. The same target is
        // used for both intents each notification takes.
        return PendingIntent.getActivity(app, 0, new Intent(app, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void inlineReplyAndDismissDropTheStoredNotification() throws Exception {
        Context app = SyncTest.signIn("0012345678", "1234");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int id : new int[]{7, 8}) {
            // Two notifications under tag "chat" in group 3000, with ids 7 and 8. Both should get
            // a stored row.
            NotificationUtil.createReplyNotification(app, "پیام معلم", "فردا امتحان داریم", open(app), open(app), "chat", 3000,
                    "گفتگو", "", id, false, "", R.mipmap.ic_launcher, null, "5012");
        }
        // Id 8 is created last, so its presence together with two rows means both creations have
        // finished.
        AppHost.waitFor(() -> stored(app, 3000).size() == 2 && shadowOf(manager).getNotification("chat", 8) != null, 10);

        Notification.Action reply = shadowOf(manager).getNotification("chat", 7).actions[0];
        Intent typed = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence(NotificationUtil.KEY_TEXT_REPLY, "چشم");
        // addResultsToIntent puts the text where RemoteInput.getResultsFromIntent looks for it, as
        // the system does for a typed reply.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        // send with an intent fills that intent into the action's own intent, so the receiver sees
        // the typed text.
        reply.actionIntent.send(app, 0, typed);
        // Replying to 7 removes its row and its notification and toasts the reply text, while 8 is
        // untouched.
        AppHost.waitFor(() -> stored(app, 3000).equals(Set.of("8")), 10);
        assertNull(shadowOf(manager).getNotification("chat", 7));
        assertEquals("چشم", ShadowToast.getTextOfLatestToast());

        // deleteIntent is what the system fires when the user swipes a notification away.
        shadowOf(manager).getNotification("chat", 8).deleteIntent.send();
        AppHost.waitFor(() -> stored(app, 3000).isEmpty(), 10);
    }

    private static int shownImage(Context app) {
        // Reads the "number" extra of the PendingIntent with request code 91. FLAG_NO_CREATE
        // returns null while no such intent exists, which reads as 0.
        PendingIntent next = PendingIntent.getBroadcast(app, 91, new Intent(app, ChangeNotiImage.class), PendingIntent.FLAG_NO_CREATE);
        return next == null ? 0 : shadowOf(next).getSavedIntent().getIntExtra("number", 0);
    }

    @Test
    public void imageNotificationButtonsStepThroughItsImagesAndWrapAround() throws Exception {
        Context app = SyncTest.signIn("0012345678", "1234");
        // android.resource URIs let Picasso load the three drawables from the app itself, with no
        // network.
        String res = "android.resource://" + app.getPackageName() + "/";
        String[] urls = {res + R.drawable.placeholder, res + R.drawable.slider, res + R.drawable.profile_square};
        NotificationUtil.createCustomNotification(app, R.mipmap.ic_launcher, "گالری اردو", "سه عکس", "gallery", 4000, "گالری", "",
                9, open(app), open(app), false, null, urls, "5012");
        // Allows 20 seconds because the first image has to be loaded before the notification
        // shows.
        AppHost.waitFor(() -> shownImage(app) == 1, 20);

        // the image is no longer in memory, as after the app's process has restarted, and a
        // collection runs while it loads
        Picasso.get().invalidate(urls[2]);
        // Request code 89 steps back: from image 1 it wraps round to 3, whose image has just been
        // evicted.
        PendingIntent.getBroadcast(app, 89, new Intent(app, ChangeNotiImage.class), PendingIntent.FLAG_NO_CREATE).send();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3; i++) System.gc();
        AppHost.waitFor(() -> shownImage(app) == 3, 10);
        // Request code 91 steps forward: 3 wraps round to 1, and the next send moves 1 to 2.
        PendingIntent.getBroadcast(app, 91, new Intent(app, ChangeNotiImage.class), PendingIntent.FLAG_NO_CREATE).send();
        AppHost.waitFor(() -> shownImage(app) == 1, 10);
        PendingIntent.getBroadcast(app, 91, new Intent(app, ChangeNotiImage.class), PendingIntent.FLAG_NO_CREATE).send();
        AppHost.waitFor(() -> shownImage(app) == 2, 10);
    }
}
