/*
 * Holds the date and exam-type data shared by score items, and turns a flat list of scores into a
 * display list grouped by month. setDate parses a "year/month/day" string into separate parts, a
 * sortable integer and a weekday index. generateScoresList groups scores by year and month, sorts
 * each group, puts a ScoreMountImageModel header first, and joins the groups in date order. It
 * then fills in the label each item shows as its type.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models;

import ir.zendalio.ati_school_student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianCalendarConstants;

public class BaseScoreModel {


    public static final String KEY_SCORE_ID = "nomreh__id";
    public static final String KEY_SCORE_VALUE = "valuee";
    public static final String KEY_SCORE_DATE = "date_fa";
    public static final String KEY_LESSON_NAME = "name_dars";
    public static final String KEY_DESCRIPTION = "comment";
    public static final String KEY_STUDENT_ID = "student__id";
    public static final String KEY_USER_ID = "user__id";
    public static final String KEY_EXAM_TYPE_ID = "examtype__id";
    public static final String KEY_WEEKLY_PROGRAM_ID = "weeklyprogram__id";
    public static final String EXAM_TYPE_CLASSY = "classi";


    public enum ExamType {
        TYPE_CLASSY, TYPE_EXAM, TYPE_NONE;

        /**
         * Only TYPE_CLASSY maps to 1; TYPE_EXAM and TYPE_NONE both give 0.
         */
        public int getTypeValue() {
            return this == TYPE_CLASSY ? 1 : 0;
        }
    }

    private ExamType mExamType;
    private String examTypeId;
    private String examTypeName;
    /**
     * Set by generateScoresList: a weekday name for class items, or the exam type name for an exam
     * item whose name differs from the item before it. Otherwise it is left as it was.
     */
    private String displayingExamType;
    private int mYear, mMount, mDay;
    private String date;
    private int mDayOfWeek;
    /**
     * The date digits with slashes removed, so "1402/07/15" becomes 14020715. A later date
     * compares larger only when month and day are written with two digits each.
     */
    private int comparableDate;



    public BaseScoreModel() {}


    // Getters and setters

    public String getDate() {
        return date;
    }

    /**
     * Needs at least three numeric parts separated by slashes, or split indexing or parseInt
     * throws. The date string is stored first, so it keeps the new value even then.
     */
    public void setDate(String date) {
        this.date = date;
        String[] persianDate = date.split("/");
        mYear = Integer.parseInt(persianDate[0]);
        mMount = Integer.parseInt(persianDate[1]);
        mDay = Integer.parseInt(persianDate[2]);
        comparableDate = Integer.parseInt(date.replace("/", ""));

        // The Persian calendar's weekday index is later used to index persianWeekDays, so it must
        // fall within that array.
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(mYear, mMount, mDay);
        mDayOfWeek = calendar.get_Day_Of_Week();
    }

    public int getDay() {
        return mDay;
    }

    public String getDayToString() {
        // Zero-pads to two digits, so 7 gives "07". The padding makes month keys in
        // generateScoresList sort in calendar order.
        return String.format(new Locale("en"), "%02d", mDay);
    }

    /**
     * Changes only the day; the date string, comparableDate and the weekday keep the values from
     * the last setDate.
     */
    public void setDay(int day) {
        this.mDay = day;
    }

    public int getMount() {
        return mMount;
    }

    public String getMountToString() {
        return String.format(new Locale("en"), "%02d", mMount);
    }

    public void setMount(int mount) {
        this.mMount = mount;
    }

    public int getYear() {
        return mYear;
    }

    public String getYearToString() {
        return String.valueOf(mYear);
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public String getDisplayingExamType() {
        return displayingExamType;
    }

    public void setDisplayingExamType(String displayingExamType) {
        this.displayingExamType = displayingExamType;
    }

    // Comparable date is for comparing score based on date
    public int getComparableDate() {
        return comparableDate;
    }

    public ExamType getExamType() {
        return mExamType;
    }

    public void setExamType(ExamType examType) {
        this.mExamType = examType;
    }

    public String getExamTypeId() {
        return examTypeId;
    }

    public void setExamTypeId(String examTypeId) {
        this.examTypeId = examTypeId;
    }


    public String getExamTypeName() {
        return examTypeName;
    }

    public void setExamTypeName(String examTypeName) {
        this.examTypeName = examTypeName;
    }


    public int getDayOfWeek() {
        return mDayOfWeek;
    }


    // this method generates the list of scores grouped by month, with a month image item at the start of each month.
    public static ArrayList<BaseScoreModel> generateScoresList(ArrayList<? extends BaseScoreModel> scores) {
        String[] persianMounth = PersianCalendarConstants.persianMonthNames;
        int[] mountImage = {R.drawable.ic_farvardin, R.drawable.ic_ordibehesht, R.drawable.ic_khordad, R.drawable.ic_tir, R.drawable.ic_mordad,
                R.drawable.ic_sharivar, R.drawable.ic_mehr, R.drawable.ic_aban, R.drawable.ic_azar, R.drawable.ic_dey, R.drawable.ic_bahman,
                R.drawable.ic_esfand};


        // The key is the year plus the zero-padded month, so a score dated 1402/7/15 goes under
        // "1402/07". Each list keeps input order until it is sorted.
        HashMap<String, ArrayList<BaseScoreModel>> scoreMap = new HashMap<>();
        for (BaseScoreModel score : scores) {
            String mapKey = score.getYearToString() + "/" + score.getMountToString();

            ArrayList<BaseScoreModel> scoreArrayList = scoreMap.get(mapKey);
            if (scoreArrayList == null) {
                scoreArrayList = new ArrayList<>();
                scoreMap.put(mapKey, scoreArrayList);
            }
            scoreArrayList.add(score);
        }


        for (String key : scoreMap.keySet()) {
            ArrayList<BaseScoreModel> models = scoreMap.get(key);
            // sort items in current list for showing class scores always up and exams always down
            Collections.sort(models, new Comparator<BaseScoreModel>() {
                @Override
                public int compare(BaseScoreModel o1, BaseScoreModel o2) {
                    // Class items are ordered among themselves by date.
                    if (o1.getExamType() == ExamType.TYPE_CLASSY && o2.getExamType() == ExamType.TYPE_CLASSY) {
                        return Integer.compare(o1.getComparableDate(), o2.getComparableDate());
                    }
                    // Two items of the same non-class type are ordered alphabetically by exam type
                    // name, with ties broken by date.
                    if (o1.getExamType() == o2.getExamType()) {
                        if (Objects.equals(o1.getExamTypeName(), o2.getExamTypeName())) {
                            return Integer.compare(o1.getComparableDate(), o2.getComparableDate());
                        } else {
                            return o1.getExamTypeName().compareTo(o2.getExamTypeName());
                        }
                    }
                    // When the types differ, the class item comes first and the non-class item
                    // goes below it.
                    if (o1.getExamType() == ExamType.TYPE_CLASSY) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });


            // Add image view at the beginning of each list
            String[] keyParts = key.split("/");
            // The month is 1-based, so it must lie in 1..12 to index both the name and image
            // arrays; for example, "1402/07" picks index 6.
            int mount = Integer.parseInt(keyParts[1]);
            int year = Integer.parseInt(keyParts[0]);
            String mountName = persianMounth[mount - 1];

            ScoreMountImageModel imageModel = new ScoreMountImageModel();
            imageModel.setId(key);
            imageModel.setImageSource(mountImage[mount - 1]);
            imageModel.setMountName(mountName + " " + year);
            imageModel.setExamType(ExamType.TYPE_NONE);
            // The header's date is unpadded, such as "1402/7/1". Its TYPE_NONE makes the labelling
            // loop below skip it.
            imageModel.setDate(year + "/" + mount + "/1");
            // Inserting at index 0 after sorting keeps the header above that month's scores.
            models.add(0, imageModel);
        }


        ArrayList<BaseScoreModel> scoresList = new ArrayList<>();

        // sort all the items in hashmap based on date.
        TreeSet<String> sortedKeys = new TreeSet<>(scoreMap.keySet());
        // TreeSet orders keys as strings. With four-digit years and padded months this is calendar
        // order, so "1402/09" comes before "1402/10".
        for (String key : sortedKeys) {
            ArrayList<BaseScoreModel> modelArrayList = scoreMap.get(key);
            if (modelArrayList != null) {
                scoresList.addAll(modelArrayList);
            }
        }

        // add display type to be shown in the list
        for (int index = 0; index < scoresList.size(); index++) {
            BaseScoreModel score = scoresList.get(index);
            if (score.getExamType() == ExamType.TYPE_NONE) {
                continue;
            }
            if (score.getExamType() == ExamType.TYPE_CLASSY) {
                // set displaying class type as week day in the list
                score.setDisplayingExamType(PersianCalendarConstants.persianWeekDays[score.getDayOfWeek()]);
            } else {
                // Every month begins with its header, so no score sits at index 0. The item before
                // may be that header, whose exam type name is null, so the first exam of each
                // month shows its name.
                if (index > 0) {
                    BaseScoreModel previous = scoresList.get(index - 1);
                    // if previous item's exam type name differs from the current one, show the type of exam
                    if (!score.getExamTypeName().equals(previous.getExamTypeName())) {
                        score.setDisplayingExamType(score.getExamTypeName());
                    }
                }
            }
        }

        return scoresList;
    }


}
