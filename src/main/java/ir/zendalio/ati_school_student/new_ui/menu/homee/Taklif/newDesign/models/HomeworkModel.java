/*
 * Holds one homework or exam entry for a list screen. A Builder, whose fields carry JSON key names
 * through Gson's @SerializedName, passes raw strings to the private constructor, which turns the
 * Persian date and the HH:mm time into year, month, day, hour and minute fields and a millisecond
 * timestamp. That timestamp drives compareTo, so sorting puts the newest entries first.
 * HomeworkGenerator sorts a list that way and inserts date header entries, which are themselves
 * HomeworkModel objects with item type TYPE_DATE and the date text as title. inProgress and
 * getExamDuration parse their stored strings again on every call.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.MCS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianDateParser;
import persiandatepicker.util.TimeZones;

import saman.zamani.persiandate.PersianDate;

public class HomeworkModel implements Comparable<HomeworkModel> {
    /**
     * Key names for JSON fields; KEY_QUESTION and KEY_QUESTION_ARRAY_NAME share the same text, and
     * the Builder below repeats some of these keys as literals and reads the time from "timee",
     * which has no constant here.
     */
    public static final String KEY_HOMEWORK_ID = "taklif__id";
    public static final String KEY_LESSON = "dars_name";
    public static final String KEY_CLASSNAME = "name_class";
    public static final String KEY_TITLE = "taklif_name";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_DATA = "date_fa";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_QUESTION_ID = "question__id";
    public static final String KEY_ANSWER_COUNT = "num_rsp";
    public static final String KEY_RECEIVER_COUNT = "num_reciver";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_QUESTION_ATTACHMENTS_ARRAY_NAME = "list_archive";
    public static final String KEY_QUESTION_ARRAY_NAME = "question";
    /**
     * Values for mHomeworkType, which the Builder reads from the "type" key.
     */
    public static final int HOMEWORK_TYPE_HOMEWORK = 1;
    public static final int HOMEWORK_TYPE_EXAM = 2;
    private static final String KEY_COMMENT_COUNT = "num_comment_new";
    private static final String KEY_PUBLISH_TIME = "publication_time";
    private static final String KEY_PUBLISH_DATE = "publication_date";
    private static final String KEY_HOMEWORK_TYPE = "type";
    private static final String KEY_SCORE = "nomreh";
    private static final String KEY_EXPIRE_DATE = "expire_date";
    private static final String KEY_EXPIRE_TIME = "expire_time";
    /**
     * mMount, mYear, mDay, mMountName, mHour, mMinute and mSecond are not passed in but derived in
     * the constructor from mDate and mTime.
     */
    private String mTitle, mDate, mTime, mLessonName, mScore, mExpireDate, mExpireTime, mHomeworkId, mMountName, mPublishTime, mPublishDate;
    private int mMount, mYear, mDay, mHour, mMinute, mSecond, mItemType, mHomeworkType;
    private int mAttachmentType;
    /**
     * Stays 0 when date or time is null, as for generated header items, so compareTo places such
     * items after every dated item.
     */
    private long mTimeInMillis;
    private boolean mSeen;
    /**
     * UI expand state only; it plays no part in equals or hashCode.
     */
    private boolean isExpanded;
    private int mCommentCount;
    private String mStartDateTime;
    private String mEndDateTime;

    private HomeworkModel(String title, String lessonName, String time, String date, String expireDate, String homeworkId, String score
            , boolean seen, int itemType, String expireTime, String publishTime, String publishDate, int homeworkType, int commentCount, String startDateTime, String endDateTime) {
        mTitle = title;
        mLessonName = lessonName;
        mTime = time;
        mDate = date;
        mExpireDate = expireDate;
        mScore = score;
        mHomeworkId = homeworkId;
        mSeen = seen;
        mItemType = itemType;
        mExpireTime = expireTime;
        mPublishTime = publishTime;
        mPublishDate = publishDate;
        mHomeworkType = homeworkType;
        mCommentCount = commentCount;
        mStartDateTime = startDateTime;
        mEndDateTime = endDateTime;
        // Both strings are needed for derivation; without them every derived number stays 0 and
        // mMountName stays null.
        if (mDate != null && mTime != null) {
            PersianDateParser persianDateParser = new PersianDateParser(mDate);
            mMount = persianDateParser.getPersianDate().getPersianMonth();
            mYear = persianDateParser.getPersianDate().getPersianYear();
            mDay = persianDateParser.getPersianDate().getPersianDay();
            mMountName = persianDateParser.getPersianDate().getPersianMonthName();

            // The pattern has no seconds, so mSecond is always 0; "14:30" gives hour 14 and minute
            // 30. If parsing fails, the hour and minute stay 0 but the date part is still used for
            // the timestamp.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            try {
                Date parsedTime = dateFormat.parse(mTime);
                Calendar instance = Calendar.getInstance();
                instance.setTime(parsedTime);
                mHour = instance.get(Calendar.HOUR_OF_DAY);
                mMinute = instance.get(Calendar.MINUTE);
                mSecond = instance.get(Calendar.SECOND);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The fresh PersianDate is overwritten with the parsed fields, and getTime() then
            // yields the epoch milliseconds that compareTo sorts on.
            PersianDate persianDate = new PersianDate();
            persianDate.setShMonth(mMount);
            persianDate.setShDay(mDay);
            persianDate.setShYear(mYear);
            persianDate.setSecond(mSecond);
            persianDate.setHour(mHour);
            persianDate.setMinute(mMinute);
            mTimeInMillis = persianDate.getTime();
        }
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLessonName() {
        return mLessonName;
    }

    public String getTime() {
        return mTime;
    }

    public String getDate() {
        return mDate;
    }

    public String getScore() {
        return mScore;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public int getAttachmentType() {
        return mAttachmentType;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }

    public String getHomeworkId() {
        return mHomeworkId;
    }

    public String getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        mStartDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return mEndDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        mEndDateTime = endDateTime;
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

    public int getMinute() {
        return mMinute;
    }

    public int getHour() {
        return mHour;
    }

    public int getSecond() {
        return mSecond;
    }

    public String getMountName() {
        return mMountName;
    }

    public int getItemType() {
        return mItemType;
    }

    /**
     * Formats the derived hour and minute zero-padded to two digits with the "fa" locale, so hour
     * 9 and minute 5 give the 09:05 pattern.
     */
    public String getRealTime() {
        return String.format(new Locale("fa"), "%02d:%02d", mHour, mMinute);
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public boolean isSeen() {
        return mSeen;
    }

    public void setSeen(boolean seen) {
        mSeen = seen;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * True only when the current instant lies strictly between start and end, both read as
     * "yyyy-MM-dd HH:mm:ss" in the Asia/Tehran zone. A time equal to either bound returns false,
     * and so does an unparsable string.
     */
    public boolean inProgress() {
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        shortSdf.setTimeZone(TimeZones.ASIA_TEHRAN.getTimeZone());
        try {
            Date currentDate = Calendar.getInstance(TimeZones.ASIA_TEHRAN.getTimeZone()).getTime();
            Date startDate = shortSdf.parse(mStartDateTime);
            Date endDate = shortSdf.parse(mEndDateTime);
            return currentDate.before(endDate) && currentDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeworkModel that = (HomeworkModel) o;
        // Identity is the homework id alone. Two header items with the same date text count as
        // equal, because the generator uses that text as their id.
        return mHomeworkId != null ? mHomeworkId.equals(that.mHomeworkId) : that.mHomeworkId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so hash-based collections stay consistent with
        // equality.
        return mHomeworkId != null ? mHomeworkId.hashCode() : 0;
    }

    // Newest first
    @Override
    public int compareTo(HomeworkModel model) {
        // Long.compare returns only -1, 0 or 1, so negating it cannot overflow. It reverses the
        // order so a larger timestamp sorts first.
        return Long.compare(mTimeInMillis, model.mTimeInMillis) * -1;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public String getPublishTime() {
        return mPublishTime;
    }

    public void setPublishTime(String publishTime) {
        mPublishTime = publishTime;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public void setPublishDate(String publishDate) {
        mPublishDate = publishDate;
    }

    public int getHomeworkType() {
        return mHomeworkType;
    }

    public void setHomeworkType(int homeworkType) {
        mHomeworkType = homeworkType;
    }

    // Minutes between publish and expire date/time
    public int getExamDuration() {
        String[] timeAndDate = getPublishTime().split(":");
        String[] timeAndDateTwo = getExpireTime().split(":");

        PersianDateParser parser = new PersianDateParser(getPublishDate());
        PersianCalendar pc = parser.getPersianDate();

        PersianDateParser parser2 = new PersianDateParser(getExpireDate());
        PersianCalendar pc2 = parser2.getPersianDate();

        pc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeAndDate[0]));
        pc.set(Calendar.MINUTE, Integer.parseInt(timeAndDate[1]));
        pc.set(Calendar.SECOND, 0);

        pc2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeAndDateTwo[0]));
        pc2.set(Calendar.MINUTE, Integer.parseInt(timeAndDateTwo[1]));
        pc2.set(Calendar.SECOND, 0);

        return (int) ((pc2.getTimeInMillis() - pc.getTimeInMillis()) / 1000 / 60);
    }

    /**
     * Fields are filled by JSON deserialization or by the chained setters. publishDate,
     * publishTime, homeworkType, commentCount, startDateTime and endDateTime have no setter, so
     * only deserialization can fill them.
     */
    public static class Builder {
        @SerializedName("taklif__id")
        private String homeworkId;

        @SerializedName("taklif_name")
        private String title;

        @SerializedName("timee")
        private String time;

        @SerializedName("date_fa")
        private String date;
        @SerializedName("expire_date")
        private String expireDate;

        @SerializedName("expire_time")
        private String expireTime;

        @SerializedName("publication_date")
        String publishDate;

        @SerializedName("publication_time")
        private String publishTime;

        @SerializedName("type")
        private int homeworkType;

        @SerializedName("num_comment_new")
        private int commentCount;

        private boolean seen;

        @SerializedName("dars_name")
        private String lessonName;

        @SerializedName("nomreh")
        private String score;

        @SerializedName("start_date_time")
        private String startDateTime;

        @SerializedName("end_date_time")
        private String endDateTime;

        private int itemType;

        public Builder setScore(String score) {
            this.score = score;
            return this;
        }

        public Builder setExpireTime(String expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder setExpireDate(String expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLessonName(String lessonName) {
            this.lessonName = lessonName;
            return this;
        }

        public Builder setHomeworkId(String homeworkId) {
            this.homeworkId = homeworkId;
            return this;
        }

        public Builder setSeen(boolean seen) {
            this.seen = seen;
            return this;
        }

        public Builder setTime(String time) {
            this.time = time;
            return this;
        }

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        public Builder setItemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        /**
         * Produces the model and normalizes two fields. An id that is null or empty becomes the
         * value of MCS.getGUID(), and any item type other than TYPE_DATE becomes TYPE_NORMAL, so 0
         * or 2 both end up as 1.
         */
        public HomeworkModel build() {
            if (TextUtils.isEmpty(homeworkId)) {
                homeworkId = MCS.getGUID();
            }

            HomeworkModel homeworkModel = new HomeworkModel(title, lessonName, time, date,
                    expireDate, homeworkId, score, seen, itemType, expireTime, publishTime,
                    publishDate, homeworkType, commentCount, startDateTime, endDateTime);
            if (itemType != ItemType.TYPE_DATE)
                homeworkModel.setItemType(HomeworkModel.ItemType.TYPE_NORMAL);
            return homeworkModel;
        }
    }

    /**
     * Turns a flat list into header-plus-items rows. The constructor sorts the caller's list in
     * place, newest first.
     */
    public static class HomeworkGenerator {
        private List<HomeworkModel> mHomeworkModels;
        /**
         * Filled by generate and never cleared, so a second call appends the whole sequence again
         * to the same returned list.
         */
        private List<HomeworkModel> generatedHomeworkList;

        public HomeworkGenerator(List<HomeworkModel> homeworkModels) {
            generatedHomeworkList = new ArrayList<>();
            mHomeworkModels = homeworkModels;
            Collections.sort(mHomeworkModels);
        }

        // Inserts a date header item before the homeworks of each new day
        public List<HomeworkModel> generate() {
            // The first item always gets a header; the current Persian year decides whether its
            // year is shown.
            int tempDay = 31;
            // Seeds the month and year with today's Persian date. The first item always gets a
            // header, and its header shows the year only when that year is earlier than the
            // current one.
            PersianCalendar persianCalendar = new PersianCalendar();
            int tempMount = persianCalendar.getPersianMonth();
            int tempYear = persianCalendar.getPersianYear();

            for (int i = 0; i < mHomeworkModels.size(); i++) {
                HomeworkModel model = mHomeworkModels.get(i);
                // A header is added before the first item and whenever the day, month or year
                // differs from the previous item's. For example, items on 5, 5 and 3 of one
                // month get a header before the first and the third.
                if (i == 0 || model.mDay != tempDay || model.mMount != tempMount || model.mYear != tempYear) {
                    // The year is appended only when it is earlier than the previous item's year.
                    // With the current year 1403 and items dated 1402, 1402 and 1401, only the
                    // first 1402 header and the 1401 header show a year.
                    String date = model.mDay + " " + model.mMountName;
                    if (model.mYear < tempYear) {
                        date = model.mDay + " " + model.mMountName + " " + model.mYear;
                    }
                    // Using the date text as the id keeps build from assigning a GUID. This makes
                    // headers with equal text equal under equals.
                    String homeworkId = date;
                    Builder builder = new Builder();
                    builder.setTitle(date)
                            .setItemType(ItemType.TYPE_DATE)
                            .setHomeworkId(homeworkId);
                    generatedHomeworkList.add(builder.build());
                }
                // Each real item follows its header, and the temp values then track it so the next
                // item is compared with it.
                generatedHomeworkList.add(model);
                tempDay = model.mDay;
                tempMount = model.mMount;
                tempYear = model.mYear;
            }
            return generatedHomeworkList;
        }
    }

    /**
     * Distinguishes header rows (4) from normal rows (1). Builder.build forces every other value
     * to TYPE_NORMAL.
     */
    public static class ItemType {
        public static final int TYPE_DATE = 4;
        public static final int TYPE_NORMAL = 1;
    }

    /**
     * Int codes for how far an item has been seen, ordered from NOT_SEEN (0) to SEEN (2).
     */
    public static class SeenStatus {
        public static final int NOT_SEEN = 0;
        public static final int JUST_RECEIVE = 1;
        public static final int SEEN = 2;
    }

    /**
     * Codes for attachment kinds, in the same int form that getAttachmentType returns.
     */
    public class AttachmentsType {
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_PDF = 2;
        public static final int TYPE_VOICE = 3;
    }

}
