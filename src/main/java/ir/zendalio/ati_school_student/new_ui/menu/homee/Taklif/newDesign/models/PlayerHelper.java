/*
 * Mutable public state for one file's playback: its id, one of the PLAY_TYPE codes, duration, seek
 * position and current time.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

public class PlayerHelper {
    public static final int PLAY_TYPE_PLAY = 1;
    public static final int PLAY_TYPE_STOP = 2;
    public static final int PLAY_TYPE_PLAYING = 3;
    public static final int PLAY_TYPE_PAUSE = 4;

    public String fileId;
    public int playType;
    public long duration;
    public int seekPos;
    public int currentTime;

}
