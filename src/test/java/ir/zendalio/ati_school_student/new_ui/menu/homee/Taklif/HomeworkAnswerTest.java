/*
 * Tests the homework answer screen under Robolectric, with the Microphone shadow installed for
 * recording. The Homework helpers carry the flow: open a homework by its title from Home's card,
 * edit the student's answer, attach a PDF through the file browser, record a voice note, send, and
 * then refresh to see what the server kept. Other tests cover sending after the activity is
 * recreated, AttachmentViewModel's handling of a new image holder, and the warning shown on
 * leaving with an unsent edit.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.Class.viewModel.AttachmentViewModel;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedImageModel;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class HomeworkAnswerTest {

    @Test
    public void anEditedAnswerWithAFileAndAVoiceIsUploadedAndSentAndTheServerKeepsIt() throws Exception {
        // Permissions are granted first, because the file pick and the recording later in the test
        // need them.
        Homework.allowFilesAndMicrophone();
        // The PDF is written to the root of external storage so the browser's PDF tab can list it
        // by name.
        Files.write(new File(Environment.getExternalStorageDirectory(), "javab-masael.pdf").toPath(), "%PDF-1.4 javab".getBytes());
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        ViewGroup thread = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        // Homework.write taps the edit button, waits for the answer section and appends the text
        // to the comment field.
        Homework.write(question, R.id.item_homework_answers_students_txtEditAnswer, R.id.homework_answer_view, "؛ پاسخ کامل مسائل ۱ تا ۵");
        question.findViewById(R.id.activity_homework_answers_comment_btnAddFile).performClick();
        Homework.pick(question, "PDF", "javab-masael.pdf");
        // Holds the record button for three seconds of looper time, with the Microphone shadow
        // from @Config.
        Homework.record(question, 3);
        question.findViewById(R.id.activity_homework_answers_comment_btnSendComment).performClick();
        // Sending counts as done once the answer section is removed, which may take up to 60.
        AppHost.waitFor(() -> question.findViewById(R.id.homework_answer_view) == null, 60);
        HomeCard.waitShown(thread, "پاسخ کامل مسائل ۱ تا ۵");

        ((Toolbar) question.findViewById(R.id.activity_homework_answers_comment_toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // After the refresh, the answer's attachments list must hold two children: the PDF and the
        // voice note.
        AppHost.waitFor(() -> thread.getChildCount() > 1 && ((ViewGroup) question.findViewById(R.id.item_homework_answers_students_attachmentsRecyclerView)).getChildCount() == 2, 30);
        HomeCard.waitShown(thread, "پاسخ کامل مسائل ۱ تا ۵");
    }

    /** An answer sent after the screen is recreated (a rotation) shows in the thread. */
    @Test
    public void anAnswerSentAfterTheScreenIsRecreatedShowsInTheThread() throws Exception {
        Activity list = Homework.list("0012345678", "1234");
        Homework.click(list.findViewById(R.id.homework_activity_homework_recyclerView), "تمرین‌های فصل ۲");
        // The controller is kept, not just its activity, so the screen can be recreated below.
        ActivityController<? extends Activity> screen = HomeCard.next(list);
        AppHost.waitFor(() -> ((RecyclerView) screen.get().findViewById(R.id.activity_homework_answers_comment_recyclerview)).getAdapter().getItemCount() > 1, 30);
        // recreate replaces the activity instance, so views are looked up again from screen.get()
        // afterwards.
        screen.recreate();
        Activity question = screen.get();
        ViewGroup thread = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        HomeCard.waitShown(thread, "پاسخ");

        Homework.write(question, R.id.item_homework_answers_students_txtEditAnswer, R.id.homework_answer_view, "؛ پس از چرخش");
        question.findViewById(R.id.activity_homework_answers_comment_btnSendComment).performClick();
        AppHost.waitFor(() -> question.findViewById(R.id.homework_answer_view) == null, 60);
        HomeCard.waitShown(thread, "پس از چرخش");
    }

    /** A model added right after the view model is handed a new holder goes into that holder. */
    @Test
    public void aModelAddedRightAfterANewHolderGoesIntoIt() {
        AttachmentViewModel attachments = new AttachmentViewModel();
        AttachmentViewModel.Images images = attachments.new Images();
        // The model is added right after the holder is handed over, before the looper runs, and
        // the idle lets posted updates finish.
        attachments.addImage(images);
        attachments.addImageModel(new AttachedImageModel("7", "jpg"));
        ShadowLooper.idleMainLooper();

        // The live data must still hold that same holder, and the holder must have received the
        // one model.
        assertSame(images, attachments.getImagesLiveData().getValue());
        assertEquals(1, images.getAttachedImageModelList().size());
    }

    @Test
    public void leavingWithAnUnsentEditWarns() throws Exception {
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        Homework.write(question, R.id.item_homework_answers_students_txtEditAnswer, R.id.homework_answer_view, " و ۴");

        // Back with an unsent edit must show the answer_edited_warning dialog with the warning
        // text and leave the activity unfinished.
        question.onBackPressed();
        HomeCard.waitShown(Homework.dialog(question, "answer_edited_warning"), question.getString(R.string.howework_answer_edited_warning));
        assertEquals(false, question.isFinishing());
    }
}
