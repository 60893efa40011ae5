/*
 * Keeps a process-wide reference to the SmartPlayer currently in use, reached through a lazily
 * created singleton. The instance methods read and write the static instance rather than this.
 * release resets the player but keeps the reference.
 */
package ir.zendalio.ati_school_student.Util;

import ir.zendalio.ati_school_student.customViews.SmartPlayer;

public class PlayerUtil {

    private static PlayerUtil instance;
    private SmartPlayer mSmartPlayer;

    public static PlayerUtil getInstance() {
        if (instance == null) {
            instance = new PlayerUtil();
        }
        return instance;
    }

    public void setCurrentMediaPlayer(SmartPlayer smartPlayer) {
        instance.mSmartPlayer = smartPlayer;
    }

    public SmartPlayer getCurrentMediaPlayer() {
        return instance.mSmartPlayer;
    }

    public void release() {
        if (instance.mSmartPlayer != null) {
            instance.mSmartPlayer.resetMediaPlayer();
        }
    }
}
