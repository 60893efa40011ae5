/*
 * Carries one shop category's name, id and image address as strings that the constructor sets and
 * the getters return, with no parsing or checking of the values.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.categoty;

/**
 * One product group of the shop (get_thing_group row: name, thing_group__id, img).
 */
public class ModelCategory {
    String name_category;
    String thing__id;
    String img;

    public ModelCategory(String name_category, String thing__id, String img) {
        this.name_category = name_category;
        this.thing__id = thing__id;
        this.img = img;
    }

    public String getName_category() {
        return name_category;
    }

    public String getThing__id() {
        return thing__id;
    }

    public String getImg() {
        return img;
    }
}
