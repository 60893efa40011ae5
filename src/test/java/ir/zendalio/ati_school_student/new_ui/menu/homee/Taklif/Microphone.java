/*
 * Shadows MediaRecorder so that stop, after Robolectric's own stop, writes a small file at the
 * recorder's output path, which gives voice-comment code a non-empty recording to upload.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The device's part of the app's MediaRecorder, which Robolectric leaves out: a stopped recording holds sound. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            // The file is the AMR header followed by 3000 filler bytes; US-ASCII writes one byte
            // per char, 3006 bytes in all.
            Files.write(Paths.get(getOutputPath()), ("#!AMR\n" + "<".repeat(3000)).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            // A write failure is rethrown unchecked because stop declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
