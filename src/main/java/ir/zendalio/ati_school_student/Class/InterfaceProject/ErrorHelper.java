/*
 * Carries one error as an integer code, a message and an optional exception text, each changeable
 * through setters after construction. The nested ErrorCode constants supply the values used for
 * code.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public class ErrorHelper {

    private int code;
    private String message;
    private String mExceptionMessage;

    /**
     * Leaves the exception text null, so getExceptionMessage returns null for errors built this
     * way.
     */
    public ErrorHelper(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The only constructor that fills the exception text.
     */
    public ErrorHelper(int code, String message, String exceptionMessage) {
        this.code = code;
        this.message = message;
        mExceptionMessage = exceptionMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        mExceptionMessage = exceptionMessage;
    }

    /**
     * Values run 1 through 8 and 10 through 12, so a new constant must avoid those numbers to stay
     * distinct.
     */
    public static class ErrorCode {
        public static final int CODE_SERVER_MESSAGE = 1;
        public static final int CODE_NO_NETWORK = 2;
        public static final int CODE_UNKNOWN = 3;
        public static final int CODE_INVALID_USER_PASS = 4;
        public static final int CODE_NOT_ACTIVE_STATUS = 5;
        public static final int CODE_MIN_VERSION = 6;
        public static final int CONTEXT_IS_NULL = 7;
        public static final int CODE_TIME_OUT = 8;
        public static final int SERVER_VERSION_IS_NOT_MATCH = 10;
        public static final int TRY_AGAIN = 11;
        public static final int CODE_LOGIN_AGAIN = 12;
    }

}
