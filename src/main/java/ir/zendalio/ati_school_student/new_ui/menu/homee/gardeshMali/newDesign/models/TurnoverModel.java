/*
 * Gson-bound debt row whose debt string getCost turns into a number and getFormattedDebt turns
 * into a grouped display string; selected is a plain flag kept on the object through its setter.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.gardeshMali.newDesign.models;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public class TurnoverModel {
    private String debt;
    @SerializedName("tashkhis")
    private String debtStatus;
    @SerializedName("babat_name")
    private String causeDescription;
    @SerializedName("babat")
    private String causeId;
    private boolean selected;

    public String getDebt() {
        return debt;
    }

    public long getCost() {
        // Every character except digits and minus is stripped before parsing, so "-3,000" gives
        // -3000 and "1,250,000" gives 1250000; a null debt, text with no digits, a minus between
        // digits or more digits than a long holds makes this throw.
        return Long.parseLong(debt.replaceAll("[^\\d-]", ""));
    }

    public String getFormattedDebt() {
        // The pattern groups thousands using the default locale's separator.
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        // The sign is dropped before formatting, so a debt of "-3,000" and one of "3,000" both
        // display as 3,000.
        return decimalFormat.format(Math.abs(getCost()));
    }


    public void setDebt(String debt) {
        this.debt = debt;
    }

    public String getDebtStatus() {
        return debtStatus;
    }

    public void setDebtStatus(String debtStatus) {
        this.debtStatus = debtStatus;
    }

    public String getCauseDescription() {
        return causeDescription;
    }

    public void setCauseDescription(String causeDescription) {
        this.causeDescription = causeDescription;
    }

    public String getCauseId() {
        return causeId;
    }

    public void setCauseId(String causeId) {
        this.causeId = causeId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
