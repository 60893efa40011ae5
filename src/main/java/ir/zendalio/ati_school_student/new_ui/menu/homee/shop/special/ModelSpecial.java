/*
 * Holds one item's image path, name, cost, fakeCost and thing__id as plain strings, with getters
 * and setters. The adapters strip commas from the two price strings before parsing them.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.shop.special;

public class ModelSpecial
{
    String image;
    String nameProduct;
    /**
     * This field is assigned without "this" in the constructor and in setCost.
     */
    String Cost;
    String fakeCost;
    String thing__id;

    /**
     * The argument order is image, name, cost, fakeCost, thing__id. SpecialAll fills cost from
     * "price" and fakeCost from "consumer_price".
     */
    public ModelSpecial(String image, String nameProduct, String cost, String fakeCost, String thing__id)
    {
        this.image = image;
        this.nameProduct = nameProduct;
        Cost = cost;
        this.fakeCost = fakeCost;
        this.thing__id = thing__id;
    }

    public String getThing__id()
    {
        return thing__id;
    }

    public void setThing__id(String thing__id)
    {
        this.thing__id = thing__id;
    }

    public String getFakeCost()
    {
        return fakeCost;
    }

    public void setFakeCost(String fakeCost)
    {
        this.fakeCost = fakeCost;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getNameProduct()
    {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct)
    {
        this.nameProduct = nameProduct;
    }

    public String getCost()
    {
        return Cost;
    }

    public void setCost(String cost)
    {
        Cost = cost;
    }
}
