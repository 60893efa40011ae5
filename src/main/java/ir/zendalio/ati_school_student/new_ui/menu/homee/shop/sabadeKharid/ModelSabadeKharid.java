/*
 * Carries one shopping-cart row as nine strings that the constructor sets once and getters read
 * back. The row's money fields are held as text, and the class does no arithmetic on them. Its
 * date and time have no getter, so only code in the same package can read them.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.sabadeKharid;

/**
 * One item of the shopping cart, a row of get_store_data.
 */
public class ModelSabadeKharid {
    String image;
    String name;
    String price;
    /**
     * price, total_gross and amount stay as received; nothing here relates total_gross to price
     * and amount.
     */
    String total_gross;
    String amount;
    String group_name;
    String datee;
    String timee;
    String store_detail__id;

    /**
     * All nine parameters are Strings, so a caller that swaps two of them, such as price and
     * total_gross, still compiles. The order shown is the one callers must keep.
     */
    public ModelSabadeKharid(String image, String name, String price, String total_gross, String amount,
                             String group_name, String datee, String timee, String store_detail__id) {
        this.image = image;
        this.name = name;
        this.price = price;
        this.total_gross = total_gross;
        this.amount = amount;
        this.group_name = group_name;
        this.datee = datee;
        this.timee = timee;
        this.store_detail__id = store_detail__id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal_gross() {
        return total_gross;
    }

    public String getAmount() {
        return amount;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getStore_detail__id() {
        return store_detail__id;
    }
}
