/*
 * Holds one product's data as strings: image URL, name, cost, fake cost and a type id.
 * AdapterProducts parses both cost strings as int after removing commas, so each must do so for a
 * cell to bind. The type id is passed on to DialogAddProduct when the cell is tapped.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.allProduct_category;

public class ModelProducts {
    String image;
    String nameProduct;
    String Cost;
    String fakeCost;
    String thing__id_type;

    public ModelProducts(String image, String nameProduct, String cost, String fakeCost , String thing__id_type) {
        this.image = image;
        this.nameProduct = nameProduct;
        this.Cost=cost;
        this.fakeCost=fakeCost;
        this.thing__id_type=thing__id_type;
    }

    public String getThing__id_type() {
        return thing__id_type;
    }

    public void setThing__id_type(String thing__id_type) {
        this.thing__id_type = thing__id_type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String getCost() {
        return Cost;
    }

    public void setCost(String cost) {
        Cost = cost;
    }

    public String getFakeCost() {
        return fakeCost;
    }

    public void setFakeCost(String fakeCost) {
        this.fakeCost = fakeCost;
    }
}
