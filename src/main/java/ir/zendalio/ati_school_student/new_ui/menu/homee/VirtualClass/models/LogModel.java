package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the virtual class starter's on-screen log, stamped with the time it was made.
 */
public class LogModel {

    private String mMessage;
    private String mTime;

    public LogModel(String message) {
        mMessage = message;
        mTime = new SimpleDateFormat("HH:mm:ss", new Locale("fa")).format(new Date());
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTime() {
        return mTime;
    }
}
