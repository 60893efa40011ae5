package ir.zendalio.ati_school_student.new_ui.menu.homee.News;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.BoundServices;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities.ChannelsListActivity;

/** Reaches the channel screens the way the app does, once the student has logged in. */
final class Channels {

    private Channels() {
    }

    /**
     * The first login through the app, in a new app process; the student is then the active user.
     */
    static Activity login(String user, String password) throws Exception {
        Activity login = AppHost.login("1234", user, password);
        BoundServices.install();
        AppHost.waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 30);
        return login;
    }

    /** The channel list, started with the intent of the Home news card, once it has loaded. */
    static Activity list(Activity from) throws Exception {
        Activity list = AppHost.start(new Intent(from, ChannelsListActivity.class)).get();
        RecyclerView rows = list.findViewById(R.id.activity_channelList_recyclerView);
        View noItem = list.findViewById(R.id.no_item_container);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() > 0 || noItem.getVisibility() == View.VISIBLE, 20);
        return list;
    }

    /** Taps the row at this position and opens the screen it starts. */
    static Activity tap(Activity from, RecyclerView list, int position) throws Exception {
        row(list, position).performClick();
        return AppHost.start(shadowOf(from).getNextStartedActivity()).get();
    }

    /** The view of the dialog or sheet the activity shows under this tag, once it is shown. */
    static View dialog(Activity activity, String tag) {
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        AppHost.waitFor(() -> fragments.findFragmentByTag(tag) != null && ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog() != null, 10);
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
    }

    /** A small image file in the device's storage, as the file picker would return it. */
    static File picture(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for the condition, then lets the main looper run what the app posted meanwhile. */
    static void settle(BooleanSupplier condition) {
        AppHost.waitFor(condition, 20);
        long end = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end, 5);
    }

    /** Picks the item with this id in the popup menu the activity shows. */
    static void pickMenuItem(Activity activity, int itemId) {
        ShadowLooper.idleMainLooper();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /** The text of the snackbar shown in this window. */
    static String snackbar(View window) {
        AppHost.waitFor(() -> window.findViewById(com.google.android.material.R.id.snackbar_text) != null, 5);
        return ((TextView) window.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** The view of the list's row at this position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
