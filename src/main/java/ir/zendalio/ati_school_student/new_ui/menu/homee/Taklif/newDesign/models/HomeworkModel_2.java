/*
 * Holds either one homework entry or one date-header row for a list, and is built from JSON
 * through the nested Builder. Gson fills the Builder's fields by their annotated keys. build()
 * fills in missing ids and calls the private constructor, which turns the Persian date string and
 * the "HH:mm" time string into calendar fields and an epoch millisecond value. HomeworkGenerator
 * sorts entries newest first by that value and inserts header rows, made with the same Builder,
 * wherever the day, month or year changes. Equality and hashing depend only on the homework id.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ir.zendalio.ati_school_student.Class.InterfaceProject.HasAttachment;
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

import saman.zamani.persiandate.PersianDate;

public class HomeworkModel_2 implements Comparable<HomeworkModel_2> {
    // Json Keys
    public static final String KEY_TITLE = "name_taklif";
    public static final String KEY_QUESTION = "question";
    public static final String KEY_CLASSNAME = "name_class";
    public static final String KEY_LESSON = "name_dars";
    /**
     * Same JSON key as KEY_QUESTION; both name the question array.
     */
    public static final String KEY_QUESTION_ARRAY_NAME = "question";
    public static final String KEY_QUESTION_ATTACHMENTS_ARRAY_NAME = "list_archive";
    public static final String KEY_HOMEWORK_ID = "taklif__id";
    public static final String KEY_QUESTION_ID = "question__id";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_RECEIVER_COUNT = "num_reciver";
    public static final String KEY_ANSWER_COUNT = "num_rsp";
    public static final String KEY_DATA = "date_fa";
    public static final String KEY_COMMENT = "comment";
    private String mTitle;
    private List<Question> mQuestion;
    private String mClassName;
    private String mLessonName;
    private long mReceiversCount;
    private long mAnswersCount;
    /**
     * Epoch milliseconds computed in the constructor; stays 0 when the date or time is null, so
     * such items, header rows included, sort last in the newest-first order.
     */
    private long mTimeInMillis;

    private String mHomeworkId;
    /**
     * Holds an ItemType code; build() stores TYPE_DATE or else TYPE_NORMAL.
     */
    private int mItemType;
    private String mDate;
    private String mTime;

    private boolean mSeen;
    private int mAttachmentType;

    /**
     * Persian month, day, year and month name, read from mDate; they stay 0 or null when mDate or
     * mTime is null.
     */
    private int mMount;
    private int mDay;
    private String mMountName;
    private int mMinute;
    private int mHour;
    /**
     * Always 0 after a successful parse, because the time pattern has no seconds field.
     */
    private int mSecond;

    private int mYear;

    /**
     * View state only; neither the constructor nor the Builder sets it, so it starts false.
     */
    private boolean isExpanded;


    private HomeworkModel_2(
            String title,
            List<Question> question,
            String className,
            String lessonName,
            String time,
            String date,
            long receiversCount,
            long answersCount,
            String homeworkId,
            boolean seen,
            int type) {
        this.mTitle = title;
        this.mQuestion = question;
        this.mClassName = className;
        this.mLessonName = lessonName;
        this.mTime = time;
        this.mDate = date;
        this.mReceiversCount = receiversCount;
        this.mAnswersCount = answersCount;
        this.mHomeworkId = homeworkId;
        this.mSeen = seen;
        this.mItemType = type;

        // Both strings are required; if either is null, no date field is set and mTimeInMillis
        // stays 0.
        if (mDate != null && mTime != null) {
            // Each field is read from the parsed Persian date, so mDate must be in a form
            // PersianDateParser accepts.
            PersianDateParser persianDateParser = new PersianDateParser(mDate);
            mMount = persianDateParser.getPersianDate().getPersianMonth();
            mYear = persianDateParser.getPersianDate().getPersianYear();
            mDay = persianDateParser.getPersianDate().getPersianDay();
            mMountName = persianDateParser.getPersianDate().getPersianMonthName();

            // For example "14:30" gives hour 14 and minute 30.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date dt = null;
            try {
                dt = sdf.parse(mTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dt);
                mHour = cal.get(Calendar.HOUR_OF_DAY);
                mMinute = cal.get(Calendar.MINUTE);
                mSecond = cal.get(Calendar.SECOND);
            } catch (ParseException e) {
                // If the time string is malformed, hour, minute and second keep their default of
                // 0, but the millisecond value is still computed from the date.
                e.printStackTrace();
            }

            //get time in milli seconds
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

    public String getTitle() {
        return mTitle;
    }

    public List<Question> getQuestion() {
        return mQuestion;
    }

    public String getClassName() {
        return mClassName;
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

    public long getReceiversCount() {
        return mReceiversCount;
    }

    public long getAnswersCount() {
        return mAnswersCount;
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

    /**
     * Receivers come first, then answers, with digits formatted for the Persian locale; 30
     * receivers and 12 answers give "30/12".
     */
    public String getAnswerCountToString() {
        return String.format(new Locale("fa"), "%d/%d", mReceiversCount, mAnswersCount);
    }

    public int getItemType() {
        return mItemType;
    }

    /**
     * Zero-padded 24-hour time built from the parsed fields; hour 9 and minute 5 give "09:05", and
     * a missing or unparsable time gives "00:00".
     */
    public String getRealTime() {
        return String.format(new Locale("fa"), "%02d:%02d", mHour, mMinute);
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public boolean isSeen() {
        return mSeen;
    }

    public void setSeen(boolean mSeen) {
        this.mSeen = mSeen;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getReceiversCountToString() {
        return String.valueOf(mReceiversCount);
    }


    /**
     * Answers come first, then receivers, each padded to width 2; 5 answers out of 30 give "
     * 5/30".
     */
    public String getAnswersCountCountToString() {
        return String.format(new Locale("fa"), "%2d/%2d",mAnswersCount, mReceiversCount);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeworkModel_2 that = (HomeworkModel_2) o;

        // Identity is the homework id alone. Two header rows with the same date label are
        // therefore equal, and build() gives every item a non-empty id.
        return mHomeworkId != null ? mHomeworkId.equals(that.mHomeworkId) : that.mHomeworkId == null;
    }

    @Override
    public int hashCode() {
        return mHomeworkId != null ? mHomeworkId.hashCode() : 0;
    }

    @Override
    public int compareTo(HomeworkModel_2 o) {
        // Negating Long.compare sorts newest first. For 2000 against 1000, Long.compare returns 1,
        // negated to -1, so the later item comes first; items with mTimeInMillis of 0 go last.
        return Long.compare(this.mTimeInMillis, o.mTimeInMillis) * -1;
    }

    /**
     * Turns a list of homework items into the display sequence with date header rows between them.
     */
    public static class HomeworkGenerator {
        private List<HomeworkModel_2> mHomeworkModels;
        /**
         * The output list is a field, so each generate() call appends to whatever earlier calls
         * produced.
         */
        private List<HomeworkModel_2> generatedHomeworkList = new ArrayList<>();

        public HomeworkGenerator(List<HomeworkModel_2> homeworkModels) {
            mHomeworkModels = homeworkModels;
            // Sorts the caller's list in place, newest first, so that items on the same day sit
            // next to each other when generate() walks them.
            Collections.sort(mHomeworkModels);
        }

        public List<HomeworkModel_2> generate() {
            PersianCalendar persianCalendar = new PersianCalendar();
            int currentMonth = persianCalendar.getPersianMonth();
            int year = persianCalendar.getPersianYear();
            // 31 as the starting "previous day" lets the first item get a header unless it falls on
            // day 31 of the current month and year. The current month and year start out as the
            // "previous" ones.
            int nearest_day = 31;
            for (int i = 0; i < mHomeworkModels.size(); i++) {
                HomeworkModel_2 currentHomework = mHomeworkModels.get(i);

                // A header is added whenever the day, month or year differs from the previous
                // item's. Items on the same day as the previous
                // item share its header. E.g. previous day 12, this day 5 in the same month gives
                // header "5 <month name>".
                if (currentHomework.mDay != nearest_day ||
                        currentHomework.mMount != currentMonth ||
                        currentHomework.mYear != year) {

                    String monthName = currentHomework.mMountName;
                    String date = currentHomework.mDay + " " + monthName;
                    // The year is added only when the item's year is earlier than the previous
                    // one. If the previous year is 1402 and the item's is 1401, the label is "5
                    // <month name> 1401"; later items in 1401 show day and month only.
                    if (currentHomework.mYear < year)
                        date = currentHomework.mDay + " " + monthName + " " + currentHomework.mYear;
                    // The header uses its label as both title and id, so build() keeps that id
                    // and, since it is TYPE_DATE, does not reset its type.
                    generatedHomeworkList.add(new Builder()
                            .setTitle(date)
                            .setItemType(ItemType.TYPE_DATE)
                            .setHomeworkId(date)
                            .build());
                }
                generatedHomeworkList.add(currentHomework);
                // The previous values are updated after every item, whether or not a header was
                // added before it.
                year = currentHomework.mYear;
                currentMonth = currentHomework.mMount;
                nearest_day = currentHomework.mDay;
            }
            return generatedHomeworkList;
        }
    }

    /**
     * Integer codes for image, PDF and voice attachments.
     */
    public class AttachmentsType {
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_PDF = 2;
        public static final int TYPE_VOICE = 3;

    }

    /**
     * Gson can fill the annotated fields directly from a homework JSON object; seen, time and
     * itemType have no annotation, so Gson maps them by their field names.
     */
    public static class Builder {
        @SerializedName(KEY_TITLE)
        private String title;
        @SerializedName(KEY_QUESTION)
        private List<Question> question;
        @SerializedName(KEY_CLASSNAME)
        private String className;
        @SerializedName(KEY_LESSON)
        private String lessonName;
        @SerializedName(KEY_RECEIVER_COUNT)
        private long receiversCount;
        @SerializedName(KEY_ANSWER_COUNT)
        private long answersCount;
        @SerializedName(KEY_HOMEWORK_ID)
        private String homeworkId;
        @SerializedName(KEY_DATA)
        private String date;
        private boolean seen;
        private String time;
        private int itemType;


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setQuestion(List<Question> question) {
            this.question = question;
            return this;
        }

        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder setLessonName(String lessonName) {
            this.lessonName = lessonName;
            return this;
        }

        public Builder setAnswersCount(long answersCount) {
            this.answersCount = answersCount;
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

        public Builder setReceiversCount(long receiversCount) {
            this.receiversCount = receiversCount;
            return this;
        }

        public Builder setItemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public HomeworkModel_2 build() {

            // A null or empty id is replaced by a generated GUID, so every built model has an id
            // for equals and hashCode.
            if (TextUtils.isEmpty(homeworkId))
                homeworkId = MCS.getGUID();

            // Only the first question gets a missing question id or homework id filled in; a
            // non-null list must contain at least one element for these calls.
            if (question != null) {
                if (TextUtils.isEmpty(question.get(0).getQuestionId()))
                    question.get(0).setQuestionId(MCS.getGUID());
                if (TextUtils.isEmpty(question.get(0).getHomeworkID()))
                    question.get(0).setHomeworkID(homeworkId);
            }

            HomeworkModel_2 mHomeworkModel = new HomeworkModel_2(
                    title,
                    question,
                    className,
                    lessonName,
                    time,
                    date,
                    receiversCount,
                    answersCount,
                    homeworkId,
                    seen,itemType);

            // Any type other than TYPE_DATE, including the default 0, becomes TYPE_NORMAL.
            if (itemType != ItemType.TYPE_DATE) {
                mHomeworkModel.setItemType(ItemType.TYPE_NORMAL);
            }

            return mHomeworkModel;
        }
    }


    public static class ItemType {
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_DATE = 4;
    }

    /**
     * Integer codes for three seen states; the model itself stores "seen" as a boolean.
     */
    public static class SeenStatus {
        public static final int NOT_SEEN = 0;
        public static final int JUST_RECEIVE = 1;
        public static final int SEEN = 2;
    }


    /**
     * One question inside a homework, with attachments from HasAttachment; its JSON keys match the
     * question and homework id keys above, while comment and sequence map by their field names.
     */
    public static class Question extends HasAttachment {
        @SerializedName("question__id")
        private String questionId;
        @SerializedName("question")
        private String questionText;
        @SerializedName("taklif__id")
        private String homeworkID;
        private String comment;
        private String sequence;

        /**
         * Both constructors assign a new GUID, an empty comment and sequence "1". Gson uses the
         * no-argument one, so JSON values replace these defaults only where they are present.
         */
        public Question(String questionText) {
            this.questionText = questionText;
            this.questionId = MCS.getGUID();
            comment = "";
            sequence = "1";
        }

        public Question() {
            this.questionId = MCS.getGUID();
            comment = "";
            sequence = "1";
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getQuestionText() {
            return questionText;
        }

        public void setQuestionText(String questionText) {
            this.questionText = questionText;
        }

        public String getHomeworkID() {
            return homeworkID;
        }

        public void setHomeworkID(String homeworkID) {
            this.homeworkID = homeworkID;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getSequence() {
            return sequence;
        }

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

    }
}
