package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models;

/**
 * The header item that opens each month of the scores list: the month's picture and its name with
 * the year. Its id is the month key "yyyy/MM".
 */
public class ScoreMountImageModel extends BaseScoreModel {

    private String id;
    private int imageSource;
    private String mountName;

    public void setId(String id) {
        this.id = id;
    }

    public int getImageSource() {
        return imageSource;
    }

    public void setImageSource(int imageSource) {
        this.imageSource = imageSource;
    }

    public String getMountName() {
        return mountName;
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }
}
