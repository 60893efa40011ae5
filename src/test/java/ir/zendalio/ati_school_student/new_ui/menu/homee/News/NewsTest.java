/*
 * Tests the news screens under Robolectric: a push message that must yield a news notification
 * opening NewsActivity2, the date headers in the news list, and the full-screen picture slider's
 * save and share. The first test follows one path end to end, from the push through
 * FirebasePushReceiver to the notification, the list, the detail dialog, the slider and an
 * attached file. Two static helpers support it: find searches a view tree depth first, and tap
 * fakes a finger tap with raw touch events. Each test logs in with Channels.login before any
 * screen is touched.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ortiz.touchview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.SyncTest;
import ir.zendalio.ati_school_student.Class.PushNotification.services.FirebasePushReceiver;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.FullScreenSliderActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.NewsActivity2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The first view of this class inside the view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // The root itself is tested first, so a view that matches is returned even when it is a
        // leaf.
        if (type.isInstance(view)) return type.cast(view);
        // The ViewGroup check sits in the loop condition, so a leaf that does not match skips the
        // loop and yields null; children are searched in order and the first hit wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A single tap on the view, as the finger gives it. */
    static void tap(View view) {
        // Both events share one down time, and the up comes 50 ms later, well inside the long
        // press timeout, so the view sees a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void theNewsNotificationOpensTheSchoolNewsWhichAreMarkedSeenAndShowTheirPicturesAndFiles() throws Exception {
        Activity login = Channels.login("0012345678", "1234");
        NotificationManager notifications = login.getSystemService(NotificationManager.class);
        // The receiver is built by Robolectric and called directly, with the message's JSON
        // carried under the "dataa" data key.
        Robolectric.setupService(FirebasePushReceiver.class).onMessageReceived(new RemoteMessage.Builder("school@fcm.googleapis.com")
                .addData("dataa", "{\"type_message\":\"get_message\"}").build());
        // A one-element array lets the lambda keep the notification it found; id 1000 is skipped
        // because the wait below expects that one to go away.
        StatusBarNotification[] news = new StatusBarNotification[1];
        AppHost.waitFor(() -> (news[0] = Arrays.stream(notifications.getActiveNotifications()).filter(n -> "news".equals(n.getTag())
                && n.getId() != 1000).findFirst().orElse(null)) != null, 60);
        // The shadow gives back the intent saved in the notification's PendingIntent, so the test
        // can check and start it itself.
        Intent intent = shadowOf(news[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(NewsActivity2.class.getName(), intent.getComponent().getClassName());

        Activity newsList = AppHost.start(intent).get();
        // Opening the list must clear notification 1000 and set the "news" preference of store
        // "5012" to 0; the default of -1 keeps a missing key from passing.
        AppHost.waitFor(() -> Arrays.stream(notifications.getActiveNotifications()).noneMatch(n -> n.getId() == 1000)
                && MCS.SharedPreferences(login, "5012").getInt("news", -1) == 0, 10);
        RecyclerView list = newsList.findViewById(R.id.news_activity_news_recyclerView);
        // At least two items must load before the row at position 1 is read.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= 2, 20);
        View item = Channels.row(list, 1);
        assertEquals("نتایج مسابقات ریاضی", ((TextView) item.findViewById(R.id.news_list_item_txt_title)).getText().toString());
        // The cursor is requeried on each poll so the wait sees fresh rows; try-with-resources
        // closes it afterwards.
        try (Cursor seen = login.openOrCreateDatabase("ati_student_5012", 0, null).rawQuery("select seen, sync from ati_event where event__id = '504'", null)) {
            // The test expects seen to reach 2 and sync to reach 1 for event 504.
            AppHost.waitFor(() -> seen.requery() && seen.moveToFirst() && seen.getInt(0) == 2 && seen.getInt(1) == 1, 10);
        }
        item.performClick();
        View detail = Channels.dialog(newsList, "news_detail_dialog");
        // The slider's TouchImageView gets raw touch events, not performClick, so the tap goes
        // through its touch handling.
        tap(find(detail.findViewById(R.id.news_detail_photo_slider_view), TouchImageView.class));
        Intent[] slider = new Intent[1];
        // The tap must start FullScreenSliderActivity.
        AppHost.waitFor(() -> (slider[0] = shadowOf(newsList).getNextStartedActivity()) != null, 5);
        assertEquals(FullScreenSliderActivity.class.getName(), slider[0].getComponent().getClassName());

        // Tapping the circle starts the file's download; the icon becomes visible once it is done,
        // and tapping it must then give the no_app_found_to_open_file snackbar.
        detail.findViewById(R.id.downloadable_image_view_imgCircle).performClick();
        AppHost.waitFor(() -> detail.findViewById(R.id.downloadable_image_view_imgIcon).getVisibility() == View.VISIBLE, 20);
        detail.findViewById(R.id.downloadable_image_view_imgIcon).performClick();
        assertEquals(newsList.getString(R.string.no_app_found_to_open_file), Channels.snackbar(detail));
    }

    @Test
    public void eachDayOfNewsHasItsOwnDateHeader() throws Exception {
        // Sara's news are of 1403/08/30, 1403/08/03 and 1403/07/21: the last is of an earlier
        // month but a later day of the month than the one before it.
        Activity login = Channels.login("0012345679", "5678");
        // The pushed sync must bring three rows with event_type '2' into store "5013" before the
        // list is opened.
        SyncTest.push(SyncTest.GET_MESSAGE);
        AppHost.waitFor(() -> SyncTest.ids(login, "5013", "select event__id from ati_event where event_type = '2'").size() == 3, 60);
        RecyclerView list = AppHost.start(new Intent(login, NewsActivity2.class)).get().findViewById(R.id.news_activity_news_recyclerView);
        // The wait needs only five items, but the assertion below expects six: a date header
        // before each of the three news.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= 5, 20);
        StringBuilder types = new StringBuilder();
        // Each position is mapped to "date|" or "news|" by its view type, so the whole layout is
        // compared as one string.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.append(list.getAdapter().getItemViewType(i) == NewsItem.ItemType.TYPE_DATE ? "date|" : "news|");
        assertEquals("date|news|date|news|date|news|", types.toString());
    }

    @Test
    public void aFullScreenPictureIsSavedToTheGalleryAndShared() throws Exception {
        Activity login = Channels.login("0012345678", "1234");
        // The slider is given one picture by file id, passed as the JSON made by
        // generateSliderModelJason.
        DownloadablePhotoSlider.SliderModel picture = new DownloadablePhotoSlider.SliderModel();
        picture.setFileId("9004");
        Activity slider = AppHost.start(new Intent(login, FullScreenSliderActivity.class).putExtra("disable_screenshot", true)
                .putExtra("slider_model_json", FullScreenSliderActivity.generateSliderModelJason(Arrays.asList(picture)))).get();
        // With disable_screenshot set to true, the window must carry FLAG_SECURE.
        assertTrue((slider.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Channels.settle waits for the downloaded 9004.png in the first image folder, then lets
        // the looper run about one more second of posted work.
        Channels.settle(new File(FileDownloader.getImageFolders(slider)[0], "9004.png")::exists);

        shadowOf(slider.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(slider).clickMenuItem(R.id.save_to_gallery);
        // Saving is checked through the latest toast, which must show the saved_in_gallery string.
        AppHost.waitFor(() -> slider.getString(R.string.saved_in_gallery).equals(ShadowToast.getTextOfLatestToast()), 10);
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Exactly one PNG must then be in the public pictures folder.
        assertEquals(1, gallery.list((folder, name) -> name.endsWith(".png")).length);

        shadowOf(slider).clickMenuItem(R.id.action_share);
        Intent[] chooser = new Intent[1];
        AppHost.waitFor(() -> (chooser[0] = shadowOf(slider).getNextStartedActivity()) != null, 5);
        // The started activity is a chooser, and the ACTION_SEND intent it wraps sits in
        // EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream's URI must end with the downloaded file's name.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("9004.png"));
    }
}
