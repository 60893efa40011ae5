/*
 * Display strings for one invoice line item, all empty by default.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.factor;

class List_Expandab_Student_Child_Search1 {
    String txt_name = "";
    String txt_group_name = "";
    String txt_amount = "";
    String txt_total_cost = "";
    String txt_costNahaee = "";
    String image = "";

}
