/*
 * Logs in, then opens the discipline screen with the same intent the discipline notification uses,
 * and checks that the notes come newest first. It then checks that tapping the type header
 * reorders them, and that toolbar searches filter the list down to one row or to the empty-state
 * message.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.activities.DisciplineActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.enzebat.newDesign.models.DisciplineModel;

@RunWith(RobolectricTestRunner.class)
public class DisciplineTableTest {

    /** What the discipline notification opens (MyClass_Messaging_Volley). */
    public static Intent disciplineNotificationIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisciplineActivity.class);
        // The type extra carries the DisciplineModel.Type value that the opened activity receives.
        intent.putExtra("type", DisciplineModel.Type.TYPE_DISCIPLINE);
        return intent;
    }

    @Test
    public void tableListsTheNotesNewestFirstAndSortsAndSearchesThem() throws Exception {
        HomeCard.login("0012345678", "1234");
        Activity screen = AppHost.start(disciplineNotificationIntent()).get();
        ViewGroup rows = screen.findViewById(R.id.activity_discipline_recyclerView);

        // 1403/08/05 comes before 1403/07/12, so the default order is newest date first.
        waitShown(rows, "تذکر شفاهی|1403/08/05|زنگ دوم|استفاده از تلفن همراه سر کلاس|"
                + "تشویق کتبی|1403/07/12|زنگ چهارم|کمک به هم‌کلاسی‌ها|");
        // Tapping the type column header moves تشویق کتبی ahead of تذکر شفاهی, so the rows are
        // then ordered by type instead of date.
        screen.findViewById(R.id.item_discipline_attendance_header_disciplineType).performClick();
        waitShown(rows, "تشویق کتبی|1403/07/12|زنگ چهارم|کمک به هم‌کلاسی‌ها|تذکر شفاهی|");

        NormalToolbar toolbar = screen.findViewById(R.id.activity_discipline_toolbar);
        // The second argument submits the query rather than only typing it.
        toolbar.setQuery("تذکر", true);
        // Only one note contains تذکر, so the list must shrink to one row before its text is
        // checked.
        AppHost.waitFor(() -> rows.getChildCount() == 1, 10);
        waitShown(rows, "تذکر شفاهی|1403/08/05|");
        toolbar.setQuery("غیبت", true);
        // A query that matches no note hides the rows and shows the empty container with its
        // message.
        waitShown(screen.findViewById(R.id.activity_discipline_noItemContainer), "موردی پیدا نشد|");
    }
}
