/*
 * Robolectric tests that drive the Home screen through the Home and AppHost helpers and check what
 * it shows and where its taps lead. Each test opens or starts Home for one of two logins. It then
 * reads views from the activity's window, raises notification counts through
 * InAppNotificationUtil, switches tabs, or seeds shared preferences before the activity starts.
 * Results that arrive asynchronously (profile photo, badges, refresh, blinking) are polled with
 * AppHost.waitFor and a timeout in seconds. Work queued by back presses is drained with
 * ShadowLooper. The private newsBadge helper scans the news card for its CircleNotification badge.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.home;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.fragments;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.next;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.home.Home.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.SHP_General;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.customViews.CircleNotification;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Event.newDesingn.activities.EventActivity_2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.activities.ChannelsListActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.HomeworkActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.activities.VirualClassStarterActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.activities.ClassWeeklyProgramActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barname_emtehanat.newDisign.activities.ExamProgramActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.activities.TurnoverActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.gheybat.newDesign.activities.AttendanceActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.activities.SurveyActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.activities.LibraryActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities.ScoresActivity2;
import ir.zendalio.ati_school_student.new_ui.menu.homee.servic.Servic;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void dashboardShowsTheStudentBadgesAndEachCardOpensItsSection() throws Exception {
        // The header checks that follow read the name, school, code and class texts at once, with
        // no wait, right after Home.open returns.
        AppCompatActivity home = Home.open("0012345678", "1234");
        View root = home.getWindow().getDecorView();
        assertEquals("علی رضایی", text(root, R.id.fragment_home_txtStudentName));
        assertEquals("دبیرستان نمونه", text(root, R.id.fragment_home_txtSchoolName));
        assertEquals("0012345678", text(root, R.id.fragment_home_profileDetailPanel_txtRight));
        assertEquals("هفتم الف", text(root, R.id.fragment_home_profileDetailPanel_txtLeft));
        // Polls up to 10 seconds for file id 9001 to exist in the profile photo folder, so the
        // check covers the download of the picture and not just its view.
        AppHost.waitFor(() -> FileUtil.findFileByFileId("9001", SmartProfileImageView.getProfilePhotoFolder(home)) != null, 10);

        // The stub's parent and index are taken before any count is added, so the check below
        // finds whatever sits at that same position once a count arrives.
        View stub = home.findViewById(R.id.fragment_home_card_newsNotificationViewStub);
        ViewGroup newsCard = (ViewGroup) stub.getParent();
        int at = newsCard.indexOfChild(stub);
        // The same key 5012 gets two news counts; the badge must read 2, so counts add up rather
        // than replace each other.
        InAppNotificationUtil.addNotificationCount(home, "5012", InAppNotificationUtil.NOTIFICATION_NEWS);
        InAppNotificationUtil.addNotificationCount(home, "5012", InAppNotificationUtil.NOTIFICATION_NEWS);
        AppHost.waitFor(() -> newsCard.getChildAt(at) instanceof CircleNotification, 5);
        assertEquals("2", ((TextView) newsCard.getChildAt(at)).getText().toString());
        // Each row pairs a card's root id with the activity its click must start and the value
        // expected under the intent's type extra. Only the discipline and attendance cards share
        // AttendanceActivity, and that extra tells them apart; every other row expects null.
        Object[][] cards = {
                {R.id.fragment_home_disciplineRoot, AttendanceActivity.class, DisciplineModel.Type.TYPE_DISCIPLINE},
                {R.id.fragment_home_attendanceRoot, AttendanceActivity.class, DisciplineModel.Type.TYPE_ATTENDANCE},
                {R.id.fragment_home_scoresRoot, ScoresActivity2.class, null},
                {R.id.fragment_home_examProgramRoot, ExamProgramActivity.class, null},
                {R.id.fragment_home_weeklyProgramRoot, ClassWeeklyProgramActivity.class, null},
                {R.id.fragment_home_homeworkRoot, HomeworkActivity.class, null},
                {R.id.fragment_home_virtualClassRoot, VirualClassStarterActivity.class, null},
                {R.id.fragment_home_surveyRoot, SurveyActivity.class, null},
                {R.id.fragment_home_eventsRoot, EventActivity_2.class, null},
                {R.id.fragment_home_libraryRoot, LibraryActivity.class, null},
                {R.id.fragment_home_serviceRoot, Servic.class, null},
                {R.id.fragment_home_newsRoot, ChannelsListActivity.class, null},
                {R.id.fragment_home_turnoverRoot, TurnoverActivity.class, null}};
        for (Object[] card : cards) {
            // Each card is clicked in turn, and Home.next supplies the intent started by that
            // click for both checks.
            home.findViewById((Integer) card[0]).performClick();
            Intent started = next(home);
            assertEquals(((Class<?>) card[1]).getName(), started.getComponent().getClassName());
            // getSerializableExtra gives null when no type extra was put, which is what the null
            // rows expect.
            assertEquals(card[2], started.getSerializableExtra("type"));
        }
    }

    /** Back on Home from the More tab, a section's new count shows as a badge on Home's new view. */
    @Test
    public void backFromTheMoreTabHomeShowsTheBadgesOnItsNewView() throws Exception {
        // The first count is added and awaited before leaving, so a badge already exists on the
        // original Home view.
        AppCompatActivity home = Home.open("0012345678", "1234");
        InAppNotificationUtil.addNotificationCount(home, "5012", InAppNotificationUtil.NOTIFICATION_NEWS);
        AppHost.waitFor(() -> newsBadge(home) != null, 5);
        // Back from the More tab is dispatched and the main looper idled so the navigation
        // completes before the second count is added.
        Home.tab(home, R.id.moreFragment);
        home.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();

        InAppNotificationUtil.addNotificationCount(home, "5012", InAppNotificationUtil.NOTIFICATION_NEWS);
        // newsBadge looks the card up again on each poll, so it checks the view now shown; 2 means
        // the count from before the tab switch was kept and the new one added to it.
        AppHost.waitFor(() -> newsBadge(home) != null && newsBadge(home).isShown() && "2".equals(newsBadge(home).getText().toString()), 5);
    }

    @Test
    public void anAppUpdateRefreshesTheDataOnceWhenOnline() throws Exception {
        // The login intent is built first but started only after the stored previous version is
        // set to 9.4.9, so Home sees an older recorded version on launch.
        Intent intent = Home.login("0012345679", "5678");
        MCS.GeneralSharedPreferences(AppHost.prepare()).edit().putString("befor_version", "9.4.9").apply();
        AppCompatActivity home = (AppCompatActivity) AppHost.start(intent).get();
        // Waits for the dialog tagged progress_dialog to show the data_update_successfully text.
        Home.waitForProgress(fragments(home), "progress_dialog", R.string.data_update_successfully);

        // After the refresh the update flag is clear and the stored previous version equals the
        // current one, which is what prevents a second refresh.
        assertFalse(MCS.shouldUpdate(home));
        assertEquals(MCS.getCurrent_Version(home), new SHP_General(home).get_beforVersion());
    }

    /** Home left while the refresh runs: the refresh still ends, and clears its flag. */
    @Test
    public void aRefreshEndingAfterHomeWasLeftStillClearsItsFlag() throws Exception {
        Intent intent = Home.login("0012345679", "5678");
        Context app = AppHost.prepare();
        MCS.GeneralSharedPreferences(app).edit().putString("befor_version", "9.4.9").apply();
        // The activity is paused, stopped and destroyed right after start, while the refresh set
        // off by the 9.4.9 version can still be running.
        AppHost.start(intent).pause().stop().destroy();

        // With no activity left, the flag is polled on the application context for up to 30
        // seconds.
        AppHost.waitFor(() -> !MCS.shouldUpdate(app), 30);
    }

    @Test
    public void anOnlineClassMakesTheVirtualClassCardBlink() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        // A non-null background on the marker means blinking has started; up to 10 seconds are
        // allowed for the class status to load.
        View marker = home.findViewById(R.id.fragment_home_imgActiveVirtualClass);
        AppHost.waitFor(() -> marker.getBackground() != null, 10);

        // The background must be gone immediately after the click, without waiting, so tapping the
        // card stops the blink at once.
        home.findViewById(R.id.fragment_home_virtualClassRoot).performClick();
        assertNull(marker.getBackground());
    }

    /** The marker stops blinking with Home's view when the More tab shows; Home's new view blinks again. */
    @Test
    public void theVirtualClassMarkerStopsBlinkingWithItsView() throws Exception {
        AppCompatActivity home = Home.open("0012345678", "1234");
        View marker = home.findViewById(R.id.fragment_home_imgActiveVirtualClass);
        AppHost.waitFor(() -> marker.getBackground() != null, 10);
        // marker still refers to the view from before the tab switch.
        Home.tab(home, R.id.moreFragment);
        int[] steps = new int[1];
        // A TransitionDrawable whose start and reverse calls only count is put on the old marker,
        // so any blink step still driven on that view shows up in steps.
        marker.setBackground(new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)}) {
            @Override
            public void startTransition(int durationMillis) {
                steps[0]++;
            }

            @Override
            public void reverseTransition(int duration) {
                steps[0]++;
            }
        });
        // Three seconds of main-looper time pass without a single counted step.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, steps[0]);

        home.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        // The marker is looked up again because back gives Home a new view, and that view's own
        // blink must install a TransitionDrawable.
        AppHost.waitFor(() -> home.findViewById(R.id.fragment_home_imgActiveVirtualClass).getBackground() instanceof TransitionDrawable, 10);
    }

    @Test
    public void thePushedMessageShowsOnceAndOkClearsIt() throws Exception {
        Intent intent = Home.login("0012345679", "5678");
        // The message is stored before the activity starts, so Home finds it on launch and shows
        // the dialog tagged custom_message.
        MCS.putCustomMessage(AppHost.prepare(), "جلسه اولیا پنجشنبه ساعت ۱۰");
        AppCompatActivity home = (AppCompatActivity) AppHost.start(intent).get();
        View message = Home.shown(fragments(home), "custom_message");
        assertEquals("جلسه اولیا پنجشنبه ساعت ۱۰", text(message, R.id.dialog_custom_message_txtMessage));
        message.findViewById(R.id.dialog_custom_message_btnOk).performClick();
        // Pressing OK must remove the stored message as well as close the dialog.
        assertFalse(MCS.hasCustomMessage(home));
    }

    @Test
    public void anOlderServerVersionStopsHomeLoadingMore() throws Exception {
        Intent intent = Home.login("0012345678", "1234");
        // Stores server_version 17.5.2 under key 5012, plus a pending custom message, before Home
        // starts.
        MCS.writeStringInMySharedPreferences(AppHost.prepare(), "5012", "server_version", "17.5.2");
        MCS.putCustomMessage(AppHost.prepare(), "پیام");
        AppCompatActivity home = (AppCompatActivity) AppHost.start(intent).get();
        // No condition is polled here; two seconds of wall clock are let pass, and then neither
        // the message dialog nor the virtual class blink may have appeared.
        long later = System.currentTimeMillis() + 2000;
        AppHost.waitFor(() -> System.currentTimeMillis() > later, 5);

        assertNull(fragments(home).findFragmentByTag("custom_message"));
        assertNull(home.findViewById(R.id.fragment_home_imgActiveVirtualClass).getBackground());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        AppCompatActivity home = Home.open("0012345679", "5678");
        // The first back press must not finish Home but show the dialog tagged
        // exit_warning_dialog; only its confirm button finishes the activity.
        home.getOnBackPressedDispatcher().onBackPressed();
        View warning = Home.shown(fragments(home), "exit_warning_dialog");
        assertEquals(home.getString(R.string.exit_app_warning_message), text(warning, R.id.dialog_warning_txtMessage));
        warning.findViewById(R.id.dialog_warning_btn_confirm).performClick();
        assertTrue(home.isFinishing());
    }

    /** The badge the news card of the shown Home view holds, if any. */
    private static CircleNotification newsBadge(AppCompatActivity home) {
        // Only the direct children of the news root are searched; null is returned until a badge
        // has been added there.
        ViewGroup newsCard = home.findViewById(R.id.fragment_home_newsRoot);
        for (int i = 0; i < newsCard.getChildCount(); i++) {
            if (newsCard.getChildAt(i) instanceof CircleNotification) return (CircleNotification) newsCard.getChildAt(i);
        }
        return null;
    }
}
