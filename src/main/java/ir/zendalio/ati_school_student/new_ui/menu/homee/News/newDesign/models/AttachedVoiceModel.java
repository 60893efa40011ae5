/*
 * Voice attachment that adds a playing flag, false until set; the flag plays no part in the
 * inherited equals or hashCode.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import java.io.File;

public class AttachedVoiceModel extends AttachedModel {
    private boolean mPlaying;

    public AttachedVoiceModel(String fileId, String extension) {
        super(fileId, extension);
    }

    public AttachedVoiceModel(File file) {
        super(file);
    }

    public AttachedVoiceModel(File file, int modelType) {
        super(file, modelType);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }
}
