/*
 * Empty marker interface; it declares no methods or constants.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

public interface AnswerableModel {
}
