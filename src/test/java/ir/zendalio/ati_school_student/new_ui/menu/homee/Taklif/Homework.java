package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Service.BoundServices;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;

/** The homework screens as a student reaches them: Home's homework card, then a tap on a homework. */
public final class Homework {

    private Homework() {
    }

    /** Logs in, taps Home's homework card and waits until the list has loaded. */
    public static Activity list(String user, String password) throws Exception {
        login(user, password);
        return list();
    }

    /** Logs in through the app, whose bound services then run. */
    public static void login(String user, String password) throws Exception {
        HomeCard.login(user, password);
        BoundServices.install();
    }

    /** Taps Home's homework card and waits until the list has loaded. */
    public static Activity list() throws Exception {
        Activity list = HomeCard.tap(R.id.fragment_home_homeworkRoot);
        View loading = list.findViewById(R.id.homework_activity_loading);
        AppHost.waitFor(() -> loading.getVisibility() != View.VISIBLE, 30);
        return list;
    }

    /** Opens the homework with that title from the list and waits until its question has loaded. */
    public static Activity open(String user, String password, String title) throws Exception {
        return open(list(user, password), title);
    }

    public static Activity open(Activity list, String title) throws Exception {
        click(list.findViewById(R.id.homework_activity_homework_recyclerView), title);
        Activity question = HomeCard.next(list).get();
        RecyclerView thread = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        AppHost.waitFor(() -> thread.getAdapter().getItemCount() > 1, 30);
        return question;
    }

    /** Clicks the row (the list's direct child) that holds the text, once the list shows it. */
    public static void click(ViewGroup list, String text) {
        AppHost.waitFor(() -> row(list, text) != null, 30);
        row(list, text).performClick();
    }

    /** The row that holds the text, scrolling a RecyclerView through its items to it; null if none does. */
    public static View row(ViewGroup list, String text) {
        View row = shown(list, text);
        for (int i = 0; row == null && list instanceof RecyclerView && i < ((RecyclerView) list).getAdapter().getItemCount(); i++) {
            ((RecyclerView) list).scrollToPosition(i);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            row = shown(list, text);
        }
        return row;
    }

    private static View shown(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeCard.shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The user lets the app read and write storage, use the camera and record. */
    public static void allowFilesAndMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** A picture 40 wide and 30 high in the device's storage. */
    public static File picture(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the writing section with the button and types the text into it. */
    public static void write(Activity question, int button, int section, String text) {
        question.findViewById(button).performClick();
        AppHost.waitFor(() -> question.findViewById(section) != null, 10);
        ((EditText) question.findViewById(R.id.activity_homework_answers_comment_edtComment)).append(text);
    }

    /** Holds the record button down for the seconds, as a finger does (see Microphone). */
    public static void record(Activity screen, int seconds) {
        View button = screen.findViewById(R.id.record_panel_btnRecordButton);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Picks the named files in the file browser's tab that the screen started, and hands its result back. */
    public static void pick(Activity screen, String tab, String... names) throws Exception {
        Intent request = HomeCard.started(screen);
        Activity browser = AppHost.start(request).get();
        List<View> views = new ArrayList<>();
        collect(browser.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(tab)) view.performClick();
        }
        ListView list = first(browser.getWindow().getDecorView(), ListView.class);
        AppHost.waitFor(() -> list.getCount() > 0, 30);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        if (!browser.isFinishing()) views.get(views.size() - 1).performClick();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T first(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) if (type.isInstance(view)) return type.cast(view);
        return null;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The dialog the activity shows under the tag, once it is on screen. */
    public static View dialog(Activity activity, String tag) {
        DialogFragment[] dialog = new DialogFragment[1];
        AppHost.waitFor(() -> (dialog[0] = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag)) != null && dialog[0].getDialog() != null, 10);
        return dialog[0].getDialog().getWindow().getDecorView();
    }
}
