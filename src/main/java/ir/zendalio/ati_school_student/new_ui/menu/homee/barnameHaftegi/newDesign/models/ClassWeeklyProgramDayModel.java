/*
 * Empty subclass of WeeklyProgramDayModel that adds no fields or behaviour.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models;

public class ClassWeeklyProgramDayModel extends WeeklyProgramDayModel{
}
