package ir.zendalio.ati_school_student;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ir.zendalio.ati_school_student";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String SERVER_VERSION = "17.5.3";
    public static final int VERSION_CODE = 68;
    public static final String VERSION_NAME = "9.4.10";
}
