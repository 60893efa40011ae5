/*
 * Holds a channel member count and formats it after a fixed label with "%s(%2d)", so a count of 7
 * prints as the label followed by "( 7)".
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import java.util.Locale;

public class MemberCountModel {
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public MemberCountModel(int count) {

        mCount = count;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getCountString() {
        return String.format(new Locale("fa"), "%s(%2d)", "اعضای کانال", mCount);
    }
}
