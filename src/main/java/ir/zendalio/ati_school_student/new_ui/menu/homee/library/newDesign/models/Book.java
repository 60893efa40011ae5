package ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.models;

import com.google.gson.annotations.SerializedName;

/**
 * One book of the school library, a row of book_list's data.rows.
 */
public class Book {

    @SerializedName("name")
    private String mName;

    @SerializedName("subject")
    private String mSubject;

    @SerializedName("writer")
    private String mWriter;

    public String getName() {
        return mName;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getWriter() {
        return mWriter;
    }
}
