/*
 * Checks the paths that edit or pick files for homework answers. An attachment viewer and a
 * picked-image preview each start an image editor, and the edit helper rotates and saves the image
 * there and hands the editor's result back by hand. The tests then check that the edited copy's
 * path, not the source path, is what the screen returns or what the listener receives. The last
 * test checks that the add-file sheet's storage browser lists a PDF but leaves out a .txt file,
 * and passes the chosen file to the listener.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.OnPreviewResultListener;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.HomeworkAttachmentImageViewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.activities.SelectedImagePreviewActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs.AddFileDialogBottomSheet;

@RunWith(RobolectricTestRunner.class)
public class HomeworkImageTest {

    @Test
    public void anAttachmentImageIsEditedInTheEditorAndTheEditedCopyIsSentWithItsComment() throws Exception {
        File image = Homework.picture("tamrin.png");
        // The viewer gets the image path, its name and a starting comment as extras under the keys
        // it reads.
        Activity viewer = AppHost.start(new Intent(AppHost.prepare(), HomeworkAttachmentImageViewActivity.class)
                .putExtra("key_image_path", image.getPath()).putExtra("image_name", "tamrin.png").putExtra("key_comment_text", "این")).get();
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        // The toolbar's edit action must start the editor, which the edit helper picks up from the
        // viewer.
        String edited = edit(viewer);

        ((EditText) viewer.findViewById(R.id.activity_chat_send_image_edtCommentText)).setText("این شکل درست است؟");
        viewer.findViewById(R.id.activity_chat_send_image_btnSend).performClick();
        Intent result = shadowOf(viewer).getResultIntent();
        // Send must finish with RESULT_OK and put the typed caption and the edited file's path,
        // not the source path, into the result.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals("این شکل درست است؟", result.getStringExtra("key_comment_text"));
        assertEquals(edited, result.getStringExtra("key_image_path"));
    }

    @Test
    public void aPickedImagePreviewIsEditedThroughTheLauncherAndChosenAsTheEditedCopy() throws Exception {
        File image = Homework.picture("javab.png");
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String[] chosen = new String[2];
        // The listener copies the source and output paths into the array so the test can check
        // them after save; onCancel stays empty because no cancel is expected here.
        SelectedImagePreviewActivity.lunch(host, image.getPath(), false, new OnPreviewResultListener() {
            public void onImageChoosed(String source, String output) {
                chosen[0] = source;
                chosen[1] = output;
            }

            public void onCancel() {
            }
        });
        // The preview is the activity that the host started after lunch.
        Activity preview = HomeCard.next(host).get();
        preview.findViewById(R.id.preview_activity_btn_edit).performClick();
        // Edit on the preview starts a launcher screen, and that screen in turn starts the editor
        // that the edit helper drives.
        Activity launcher = HomeCard.next(preview).get();
        String edited = edit(launcher);
        // The launcher must finish itself once the editor's result reaches it.
        assertTrue(launcher.isFinishing());

        preview.findViewById(R.id.preview_activity_btn_save).performClick();
        // Save must report the original path as the source and the edited copy as the output.
        assertEquals(image.getPath(), chosen[0]);
        assertEquals(edited, chosen[1]);
    }

    @Test
    public void theAddFileSheetOpensAFolderPickerThatListsFoldersAndPdfsAndHandsOnTheChosenOne() throws Exception {
        // An empty PDF and an empty text file are created at the storage root so the listing can
        // be checked for one type kept and one left out.
        File pdf = new File(Environment.getExternalStorageDirectory(), "jozve.pdf");
        new FileOutputStream(pdf).close();
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "yaddasht.txt")).close();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<File> chosen = new ArrayList<>();
        AddFileDialogBottomSheet.getInstance(new AddFileDialogBottomSheet.OnFileChooseListener() {
            public void onChoose(String path, File file) {
                chosen.add(file);
            }

            public void onCancel() {
            }
        }, new ArrayList<>()).show(host.getSupportFragmentManager(), "add_file");
        // The sheet is found by its tag, and its internal storage entry opens the folder browser.
        Homework.dialog(host, "add_file").findViewById(R.id.dialog_add_file_internal_storage_container).performClick();

        // The browser is the latest dialog shown, and the first ListView in its window holds the
        // folder's entries.
        ListView folder = Homework.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < folder.getCount(); i++) names.add(folder.getItemAtPosition(i));
        // The listed names are used as the failure message, so a failed check shows what the
        // folder held.
        assertTrue(names.toString(), names.contains("jozve.pdf") && !names.contains("yaddasht.txt"));
        // Clicks the PDF's row by its index, passing a null view and an id of 0.
        folder.performItemClick(null, names.indexOf("jozve.pdf"), 0);
        assertEquals(pdf.getAbsolutePath(), chosen.get(0).getAbsolutePath());
        // After a file is chosen the sheet must close, so the test waits, with a limit of 10,
        // until no fragment has its tag.
        AppHost.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("add_file") == null, 10);
    }

    /** Turns the image a quarter in the editor that the screen started and saves it; returns the edited file's path. */
    private static String edit(Activity screen) throws Exception {
        // The intent the screen started is kept so that receiveResult below matches it.
        Intent request = HomeCard.started(screen);
        Activity editor = AppHost.start(request).get();
        // Every touchable in the editor's window is read as a TextView and matched against the two
        // labels.
        List<View> buttons = editor.getWindow().getDecorView().getTouchables();
        // The rotate label is clicked before the save label, so the copy that is saved is the
        // rotated one.
        for (String action : new String[]{"چرخش", "ذخیره"}) {
            for (View button : buttons) if (action.equals(((android.widget.TextView) button).getText().toString())) button.performClick();
        }
        // The editor's result code and intent are handed to the screen here, because Robolectric
        // does not pass them back by itself.
        shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String edited = shadowOf(editor).getResultIntent().getStringExtra("output_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding only the bounds gives the saved file's width and height without loading its
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(edited, size);
        // Only the rotated copy's sides are checked: 30 wide and 40 tall.
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
        return edited;
    }
}
