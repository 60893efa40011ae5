/*
 * Holds one turnover row parsed by Gson, with each field bound to its JSON key by @SerializedName
 * and kept as the raw string from the response; isDebtor is the only derived value.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.models;

import com.google.gson.annotations.SerializedName;

public class LastTenTurnoverModel {

    /**
     * isDebtor compares debtStatus with DEBTOR using exact, case-sensitive equals, so any other
     * text, including CREDITOR or a value with extra spaces, counts as not debtor.
     */
    public static final String DEBTOR = "بدهکار";
    public static final String CREDITOR = "بستانکار";

    @SerializedName("datee")
    private String date;
    /**
     * The amount stays the String it was received as; nothing here parses or formats it.
     */
    @SerializedName("amount")
    private String cost;
    @SerializedName("group__id")
    private String documentNumber;
    @SerializedName("tashkhis")
    private String debtStatus;
    @SerializedName("description")
    private String description;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDebtStatus() {
        return debtStatus;
    }

    public void setDebtStatus(String debtStatus) {
        this.debtStatus = debtStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Calling equals on the constant means a null debtStatus, such as a response without the
     * tashkhis key, returns false instead of throwing.
     */
    public boolean isDebtor() {
        return DEBTOR.equals(debtStatus);
    }
}
