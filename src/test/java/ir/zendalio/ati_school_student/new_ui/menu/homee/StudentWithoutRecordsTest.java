/*
 * Checks that a student with no records gets an empty-state notice on every screen that shows
 * local data. Three screens are reached through Home's cards, the older scores screen is started
 * directly, and the discipline screen is started with the intent DisciplineTableTest builds. Every
 * screen goes through says, which first waits for the given container to become visible and then
 * for the expected text inside it.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.DisciplineTableTest;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.activities.ScoresActivity;

/** The stand-in's student 5014 has a class without lessons and no exams, scores or notes. */
@RunWith(RobolectricTestRunner.class)
public class StudentWithoutRecordsTest {

    @Test
    public void eachLocalDataScreenSaysNothingIsRecorded() throws Exception {
        HomeCard.login("0012345680", "2468");

        Activity program = HomeCard.tap(R.id.fragment_home_weeklyProgramRoot);
        says(program, R.id.activity_class_weekly_program_noItemContainer, "برنامه هفتگی برای شما ثبت نشده است|");
        Activity exams = HomeCard.tap(R.id.fragment_home_examProgramRoot);
        says(exams, R.id.activity_exam_program_noItemContainer, "نوع آزمونی ثبت نشده است|");
        Activity scores = HomeCard.tap(R.id.fragment_home_scoresRoot);
        says(scores, R.id.activity_scores_no_item_container, "کارنامه‌ای ثبت نشده است|");

        // This screen has no Home card here, so it is started directly, with AppHost.prepare() as
        // the intent's context.
        Activity olderScores = AppHost.start(new Intent(AppHost.prepare(), ScoresActivity.class)).get();
        says(olderScores, R.id.fragment_scores_noItemContainer, "نمره‌ای برای شما ثبت نشده است|");
        Activity discipline = AppHost.start(DisciplineTableTest.disciplineNotificationIntent()).get();
        says(discipline, R.id.activity_discipline_noItemContainer, "مورد انضباطی ثبت نشده است|");
    }

    /**
     * The container must be visible before its text is checked, because waitShown looks only
     * inside that container.
     */
    private static void says(Activity screen, int containerId, String message) {
        View container = screen.findViewById(containerId);
        AppHost.waitFor(() -> container.getVisibility() == View.VISIBLE, 10);
        waitShown(container, message);
    }
}
