/*
 * Opens the surveys screen from its home card and checks the rows, then answers surveys through
 * the detail dialog tagged survey_detail_dialog. Picking past a survey's limit shows a toast,
 * saved answers show again when reopened, and an expired survey refuses an answer. A save still
 * pending when the dialog closes still reports saved, and the dialog is not restored after
 * recreate. The open and saveFirstOption helpers find the row by question text and work through
 * the dialog's options list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.shown;
import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SurveyTest {

    @Test
    public void listsTheSurveysOfTheClass() throws Exception {
        AppCompatActivity surveys = (AppCompatActivity) HomeCard.open(R.id.fragment_home_surveyRoot);
        RecyclerView list = surveys.findViewById(R.id.survey_activity_recyclerView);

        // The first row shows creation date, question, limit note, deadline and its explanation,
        // then the short date.
        waitShown(list, "2 آبان 1403|کدام کلاس‌های فوق‌برنامه را ترجیح می‌دهید؟|حداکثر دو مورد|1420/12/29|مهلت پاسخ به این نظرسنجی تا این تاریخ است|۰۲ آبان|");
        waitShown(list, "آیا با برگزاری اردوی علمی موافقید؟|");
        waitShown(list, "از کیفیت غذای بوفه راضی هستید؟|");
    }

    @Test
    public void answersASurveyWithinItsLimitAndTheRowKeepsTheAnswer() throws Exception {
        AppCompatActivity surveys = (AppCompatActivity) HomeCard.open(R.id.fragment_home_surveyRoot);
        RecyclerView list = surveys.findViewById(R.id.survey_activity_recyclerView);
        waitShown(list, "کدام کلاس‌های فوق‌برنامه");

        RecyclerView options = open(surveys, list, "کدام کلاس‌های فوق‌برنامه");
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        // The limit is two, so after options 0 and 2 the third tap only shows the limit toast and
        // leaves option 3 unchecked.
        options.getChildAt(3).performClick();
        assertEquals(surveys.getString(R.string.you_can_select_just_x_number, 2), ShadowToast.getTextOfLatestToast());
        save(surveys);
        // Saving goes to the server, so the test polls the latest toast for the saved message.
        AppHost.waitFor(() -> surveys.getString(R.string.survey_comment_saved).equals(ShadowToast.getTextOfLatestToast()), 30);
        ShadowLooper.idleMainLooper();

        options = open(surveys, list, "کدام کلاس‌های فوق‌برنامه");
        // Reopening must show exactly options 0 and 2 checked, proving the row kept the saved
        // answer.
        assertEquals("true|false|true|false", checked(options));
    }

    @Test
    public void anExpiredSurveyTakesNoAnswer() throws Exception {
        AppCompatActivity surveys = saveFirstOption("از کیفیت غذای بوفه");
        // This survey's deadline has passed, so saving it yields the expired toast instead of the
        // saved one.
        AppHost.waitFor(() -> "مهلت این نظرسنجی تمام شده است".equals(ShadowToast.getTextOfLatestToast()), 30);
    }

    /** A save still pending when the dialog is closed, as back does, is said to be saved. */
    @Test
    public void aSaveStillPendingWhenTheDialogClosesIsSaidToBeSaved() throws Exception {
        AppCompatActivity surveys = saveFirstOption("آیا با برگزاری اردوی علمی موافقید؟");
        dialog(surveys).dismiss();
        // Dismissal is forced through the fragment manager at once, so the dialog is gone before
        // the save's answer arrives.
        surveys.getSupportFragmentManager().executePendingTransactions();

        AppHost.waitFor(() -> surveys.getString(R.string.survey_comment_saved).equals(ShadowToast.getTextOfLatestToast()), 30);
    }

    /** A survey's dialog open while the screen is recreated (a rotation) closes instead of crashing it. */
    @Test
    public void theSurveyDialogClosesWhenTheScreenIsRecreated() throws Exception {
        HomeCard.login("0012345678", "1234");
        // The controller is kept so the recreated instance can be read after recreate().
        ActivityController<? extends Activity> screen = HomeCard.screen(R.id.fragment_home_surveyRoot);
        AppCompatActivity surveys = (AppCompatActivity) screen.get();
        RecyclerView list = surveys.findViewById(R.id.survey_activity_recyclerView);
        waitShown(list, "کدام کلاس‌های فوق‌برنامه");
        open(surveys, list, "کدام کلاس‌های فوق‌برنامه");

        surveys.recreate();
        ShadowLooper.idleMainLooper();
        AppCompatActivity recreated = (AppCompatActivity) screen.get();
        // A null result means the dialog was not restored into the new instance.
        assertNull(dialog(recreated));
        waitShown(recreated.findViewById(R.id.survey_activity_recyclerView), "کدام کلاس‌های فوق‌برنامه");
    }

    /** Taps the survey's row; returns the options list of the dialog it opens. */
    private static RecyclerView open(AppCompatActivity surveys, RecyclerView list, String question) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every attached row whose text contains the question is tapped, so the text must be
            // unique enough to match one row.
            if (shown(list.getChildAt(i)).contains(question)) list.getChildAt(i).performClick();
        }
        // Idling commits the dialog opened by the tap before dialog() looks it up by tag.
        ShadowLooper.idleMainLooper();
        // If no row matched, dialog() returns null and this call throws.
        return dialog(surveys).requireView().findViewById(R.id.survey_detail_dialog_recyclerView);
    }

    /** Opens the surveys, picks the first option of the survey with that question and taps save. */
    private static AppCompatActivity saveFirstOption(String question) throws Exception {
        AppCompatActivity surveys = (AppCompatActivity) HomeCard.open(R.id.fragment_home_surveyRoot);
        RecyclerView list = surveys.findViewById(R.id.survey_activity_recyclerView);
        waitShown(list, question);
        // Option 0 is picked, which stays within any limit of at least one.
        open(surveys, list, question).getChildAt(0).performClick();
        save(surveys);
        return surveys;
    }

    private static DialogFragment dialog(AppCompatActivity surveys) {
        // The tag lookup returns null when no dialog is shown.
        return (DialogFragment) surveys.getSupportFragmentManager().findFragmentByTag("survey_detail_dialog");
    }

    private static void save(AppCompatActivity surveys) {
        // Save is the dialog's button, so the dialog must still be showing when this runs.
        dialog(surveys).requireView().findViewById(R.id.survey_detail_dialog_btnSave).performClick();
    }

    private static String checked(RecyclerView options) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < options.getChildCount(); i++) {
            View box = options.getChildAt(i).findViewById(R.id.survey_option_list_item_chbSelectOption);
            // Each attached option row adds its checkbox state in child order, joined by '|', such
            // as "true|false|true|false".
            out.append(i == 0 ? "" : "|").append(((android.widget.CheckBox) box).isChecked());
        }
        return out.toString();
    }
}
