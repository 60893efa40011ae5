/*
 * Checks that a teacher's voice comment in a homework thread is downloaded on a first tap of its
 * play button and plays through the bound PlayService on a second tap. Playback then follows audio
 * focus, pausing on a transient loss and resuming on a gain. ShadowMediaPlayer is given media info
 * for every source so the player can prepare without real media.
 */
package ir.zendalio.ati_school_student.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.Homework;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.HomeworkCommentTest;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.ChatItemModel;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    @Test
    public void theTeachersVoiceIsDownloadedThenPlaysWithAudioFocusAndPausesWhileFocusIsAway() throws Exception {
        // Every data source reports a length of 2000 ms and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity question = Homework.open("0012345678", "1234", "تمرین‌های فصل ۲");
        ViewGroup rows = question.findViewById(R.id.activity_homework_answers_comment_recyclerview);
        // The third comment in the list is the voice; its file stays null until the download
        // completes.
        ChatItemModel voice = (ChatItemModel) HomeworkCommentTest.comments(question).get(2);
        // The first tap only downloads; the test waits until the model holds a file before tapping
        // again to play.
        Homework.row(rows, "حسن کریمی").findViewById(R.id.smart_pb_imgPlayStop).performClick();
        AppHost.waitFor(() -> voice.getFile() != null, 30);
        Homework.row(rows, "حسن کریمی").findViewById(R.id.smart_pb_imgPlayStop).performClick();
        PlayService service = BoundServices.get(PlayService.class);
        AppHost.waitFor(service::isPlaying, 30);
        assertEquals("9011.wav", voice.getFile().getName());

        AudioManager audio = (AudioManager) question.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest();
        // An identity check: the service itself must be the listener of the last focus request.
        assertTrue(focus.listener == service);
        // Calling the listener directly stands in for the system taking focus away for a while.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
    }
}
