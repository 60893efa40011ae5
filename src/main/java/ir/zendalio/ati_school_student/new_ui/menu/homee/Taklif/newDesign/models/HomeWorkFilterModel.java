/*
 * FilterModel subclass adding the ID_SUBJECT key constant; both constructors just defer to
 * FilterModel's.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import ir.zendalio.ati_school_student.Class.customClasses.FilterModel;

public class HomeWorkFilterModel extends FilterModel {
    public static final String
            ID_SUBJECT="id_subject";
    public HomeWorkFilterModel(String key, String value) {
        super(key, value);
    }

    public HomeWorkFilterModel() {
    }
}
