/*
 * Result of Next_Event_Alarm: event id and epoch-millisecond time, or nulls.
 */
package ir.zendalio.ati_school_student;

public class Ret_Next_Event_Alarm {
    public String Event__id;
    public Long Date;
}
