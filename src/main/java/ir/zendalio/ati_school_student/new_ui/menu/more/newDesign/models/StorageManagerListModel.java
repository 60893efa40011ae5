package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.models;

import ir.zendalio.ati_school_student.Util.FileUtil;

/**
 * One file category of the storage manager: its title, its type (1 audio, 2 pdf, 3 image, 4 other,
 * 5 profile image, 6 video) and the bytes its folders hold, -1 until measured.
 */
public class StorageManagerListModel {
    private String mTitle;
    private long mSize;
    private int mType;

    public StorageManagerListModel(String title, long size, int type) {
        mTitle = title;
        mSize = size;
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The size as text, e.g. "1.5 MB".
     */
    public String getSubTitle() {
        return FileUtil.getFileSizeToString(mSize, false);
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getType() {
        return mType;
    }

    /**
     * A category is one type. The delete sheet hands back a copy made through Gson, and the
     * adapter finds the row it replaces by equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return mType == ((StorageManagerListModel) obj).mType;
    }

    @Override
    public int hashCode() {
        return mType;
    }
}
