/*
 * A survey record filled from JSON or through the Builder, plus the code that orders surveys by
 * date and adds date-header rows. The constructor parses the Persian date string into year, month,
 * day, month name and epoch milliseconds. compareTo orders by those milliseconds, newest first.
 * SurveyGenerator sorts a list with compareTo, then walks it and adds a TYPE_DATE model before
 * each survey whose day is older than the one before it. Equality is by id alone, and header rows
 * use their title as their id.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianDateParser;

import saman.zamani.persiandate.PersianDate;

public class SurveyModel_2 implements Comparable<SurveyModel_2> {

    public static final String KEY_EXPIRE_DATE = "expire_date";
    public static final String KEY_NOTE = "comment";
    public static final String KEY_DATE = "datee";
    public static final String KEY_SELECT_MULTIPLE = "multi_select";

    @SerializedName("survey__id")
    private String id;

    private String question;

    @SerializedName("comment")
    private String note;

    @SerializedName("expire_date")
    private String expireDate;

    @SerializedName("datee")
    private String date;

    @SerializedName("option_name")
    private String selectedOptions;

    /**
     * An int flag that SurveyDetailDialog passes unchanged to its option adapter.
     */
    @SerializedName("multiselect")
    private int canSelectMultiple;

    @SerializedName("survey_option")
    private List<SurveyOptionsModel> options;

    /**
     * These two counts have no serialized name here. The Builder maps them from number_response
     * and number_receiver.
     */
    private int answerCount;

    private int receiversCount;


    /**
     * Derived from date in the constructor only. When date is null they stay 0, or null for the
     * month name.
     */
    private int mItemType;
    private long mTimeInMillis;
    private String mMountName;
    private int mMount,mDay,mYear;

    /**
     * TYPE_DATE marks header rows made by SurveyGenerator. build() turns any other type, including
     * the default 0, into TYPE_NORMAL.
     */
    public static class ItemType {
        public static final int TYPE_DATE = 4;
        public static final int TYPE_NORMAL = 1;
    }

    public SurveyModel_2(String id, String question, String note, String expireDate, String date, String selectedOptions, List<SurveyOptionsModel> optionsModels, int canSelectMultiple, int type, int answerCount, int receiversCount) {
        this.id = id;
        this.question = question;
        this.note = note;
        this.expireDate = expireDate;
        this.date = date;
        this.selectedOptions = selectedOptions;
        this.options = optionsModels;
        this.canSelectMultiple = canSelectMultiple;
        this.mItemType = type;
        this.answerCount = answerCount;
        this.receiversCount = receiversCount;

        // With a null date, mTimeInMillis stays 0, so compareTo puts such surveys after all dated
        // ones.
        if (date!=null) {
            PersianDateParser parser = new PersianDateParser(date);
            mMount = parser.getPersianDate().getPersianMonth();
            mYear = parser.getPersianDate().getPersianYear();
            mDay = parser.getPersianDate().getPersianDay();
            mMountName = parser.getPersianDate().getPersianMonthName();

            // The parsed Shamsi day is turned into epoch milliseconds through a second date
            // library. Only compareTo uses the result.
            PersianDate persianDate = new PersianDate();
            persianDate.setShMonth(mMount);
            persianDate.setShDay(mDay);
            persianDate.setShYear(mYear);
            mTimeInMillis = persianDate.getTime();
        }
    }

    public List<SurveyOptionsModel> getSurveyOptions() {
        return options;
    }

    public void setSurveyOptions(List<SurveyOptionsModel> options) {
        this.options = options;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getReceiversCount() {
        return receiversCount;
    }

    public void setReceiversCount(int receiversCount) {
        this.receiversCount = receiversCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCanSelectMultiple() {
        return canSelectMultiple;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }

    public int getMount() {
        return mMount;
    }

    public int getYear() {
        return mYear;
    }

    public int getDay() {
        return mDay;
    }

    public String getMountName() {
        return mMountName;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    public String getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public List<SurveyOptionsModel> getOptions() {
        return options;
    }

    public void setOptions(List<SurveyOptionsModel> options) {
        this.options = options;
    }

    @Override
    public int compareTo(SurveyModel_2 surveyModel) {
        // Negating the result reverses the order, so newer surveys come first. Times 1000 and 2000
        // give Long.compare = -1, negated to 1, so the 1000 survey sorts after the other.
        // Long.compare returns only -1, 0 or 1, so the negation cannot overflow.
        return Long.compare(mTimeInMillis, surveyModel.mTimeInMillis)*-1;
    }

    /**
     * It carries the same serialized names as the model, plus number_response and number_receiver.
     * build() passes its values through the constructor, so the date fields are computed.
     */
    public static class Builder {
        @SerializedName("survey__id")
        private String id;
        private int itemType;
        private String question;
        @SerializedName("comment")
        private String note;
        @SerializedName("expire_date")
        private String expireDate;
        @SerializedName("datee")
        private String date;
        @SerializedName("option_name")
        private String selectedOptions;
        @SerializedName("survey_option")
        private List<SurveyOptionsModel> options;
        @SerializedName("multiselect")
        private int canSelectMultiple;
        @SerializedName("number_response")
        private int answerCount;
        @SerializedName("number_receiver")
        private int receiversCount;

        public Builder() {

        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setItemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder setQuestion(String question) {
            this.question = question;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setExpireDate(String expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        public Builder setSelectedOptions(String selectedOptions) {
            this.selectedOptions = selectedOptions;
            return this;
        }

        public Builder setOptions(List<SurveyOptionsModel> options) {
            this.options = options;
            return this;
        }

        public Builder setCanSelectMultiple(int canSelectMultiple) {
            this.canSelectMultiple = canSelectMultiple;
            return this;
        }

        public Builder setAnswerCount(int answerCount) {
            this.answerCount = answerCount;
            return this;
        }

        public Builder setReceiversCount(int receiversCount) {
            this.receiversCount = receiversCount;
            return this;
        }

        public SurveyModel_2 build() {
            // A null question or note becomes "", and every other value passes through as set. A
            // header row sets only the question, type and id.
            SurveyModel_2 surveyModel = new SurveyModel_2(id, question == null ? "" : question, note == null ? "" : note, expireDate, date, selectedOptions, options, canSelectMultiple, itemType, answerCount, receiversCount);
            if (itemType!=ItemType.TYPE_DATE) {
                surveyModel.setItemType(ItemType.TYPE_NORMAL);
            }
            return surveyModel;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurveyModel_2 that = (SurveyModel_2) o;
        // Two models with equal ids are equal even if every other field differs, and two null ids
        // also count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public static class SurveyGenerator {

        private List<SurveyModel_2> generatedSurveyModels = new ArrayList<>();
        private List<SurveyModel_2> mSurveyModels;

        /**
         * The caller's list is sorted in place, so its order changes as soon as the generator is
         * built.
         */
        public SurveyGenerator(List<SurveyModel_2> surveyModels) {
            mSurveyModels = surveyModels;
            Collections.sort(mSurveyModels);
        }

        /**
         * generate appends to a list kept in the generator and returns that same list. The
         * comparison starts from the current Persian year and month and day 31, so the first
         * survey in the current month gets a header unless its day is 31. Example for the current
         * month 5 of 1402 and surveys dated 1402/5/10, 1402/5/10 and 1402/4/3: the first gets a
         * "10" header, the second shares that day and gets none, and the third gets a "3" header
         * because its month is lower.
         */
        public List<SurveyModel_2> generate() {
            PersianCalendar calendar = new PersianCalendar();
            int currentMount = calendar.getPersianMonth();
            int lastMount = currentMount;
            int currentYear = calendar.getPersianYear();
            int lastYear = currentYear;
            int lastDay = 31;
            for (int i = 0; i < mSurveyModels.size(); i++) {
                SurveyModel_2 currentSurvey = mSurveyModels.get(i);
                // insert a date header before the first survey of each older day
                if (currentSurvey.mYear < lastYear
                        || (currentSurvey.mYear == lastYear && (currentSurvey.mMount < lastMount
                        || (currentSurvey.mMount == lastMount && currentSurvey.mDay < lastDay)))) {
                    String mountName = currentSurvey.mMountName;
                    String title = currentSurvey.mDay+" "+mountName;
                    // The year is added only when it is lower than the previous survey's year. For
                    // example, 1401/12/20 after 1402/1/2 gives the title "20", the month name and
                    // "1401".
                    if (currentSurvey.mYear < lastYear) {
                        title += " "+currentSurvey.mYear;
                    }
                    // The title serves as both question and id, so header rows compare equal only
                    // to headers with the same title.
                    SurveyModel_2 dateModel = new Builder().setQuestion(title).setItemType(ItemType.TYPE_DATE).setId(title).build();
                    generatedSurveyModels.add(dateModel);
                }
                generatedSurveyModels.add(currentSurvey);
                // These take the values of each survey, so each survey is compared with the survey
                // just before it, not with the last header.
                lastYear = currentSurvey.mYear;
                lastMount = currentSurvey.mMount;
                lastDay = currentSurvey.mDay;
            }
            return generatedSurveyModels;
        }
    }
}
