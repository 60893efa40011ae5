package ir.zendalio.ati_school_student.new_ui.menu.homee.VirtualClass.models;

import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.models.WeeklyProgramContentModel;

/**
 * A class that is live now, one entry of check_online_class_student's info_class. It is the same
 * data as a weekly program lesson, read from the same JSON keys (weeklyprogram__id, name_dars,
 * name_teacher, ...).
 */
public class OnlineVirtualClassModel extends WeeklyProgramContentModel.Lesson {
}
