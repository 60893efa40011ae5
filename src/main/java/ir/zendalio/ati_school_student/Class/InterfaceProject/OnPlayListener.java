/*
 * Abstract listener whose play and stop hooks all default to doing nothing, so a subclass
 * overrides only the overloads it needs; the four-argument forms also pass an extra data object.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

import ir.belmevik.playstopdwonloadbutton.PlayButton;

import java.io.File;

public abstract class OnPlayListener {

    public void onPlay(String audioId, File audioFile, PlayButton audioPlayButton) { }

    public void onPlay(String audioUrl, File audioFile, PlayButton audioPlayButton, Object data) { }

    public void onStop(String audioId, File audioFile, PlayButton audioPlayButton) { }

    public void onStop(String audioUrl, File audioFile, PlayButton audioPlayButton, Object data) { }
}
