/*
 * Logging helper whose overloads all funnel into the three-argument LogV, whose body is empty, so
 * no call produces output.
 */
package ir.zendalio.ati_school_student.Util;

public class Logger {
    private static String TAG = "TTT";

    public static void LogV(String message) {
        LogV(TAG, message);
    }


    public static void LogV(String mTitle, String header) {
        LogV(mTitle, header, null);
    }

    public static void LogV(String mTitle, String header, Exception exception) {
        // Logging is disabled.
    }
}
