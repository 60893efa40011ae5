/*
 * Small working replacement for persiandatepicker.util.TimeZones, a library no registry serves:
 * named time zones.
 */
package persiandatepicker.util;

import java.util.TimeZone;

public enum TimeZones {
    ASIA_TEHRAN("Asia/Tehran");

    private final String mId;

    TimeZones(String id) {
        mId = id;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(mId);
    }
}
