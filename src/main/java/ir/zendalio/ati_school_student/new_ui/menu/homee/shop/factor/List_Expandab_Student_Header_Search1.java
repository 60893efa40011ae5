/*
 * Date, number and status shown in an invoice group row.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.factor;

class List_Expandab_Student_Header_Search1 {
    String dateHeader;
    String factor_no;
    String status;
}
