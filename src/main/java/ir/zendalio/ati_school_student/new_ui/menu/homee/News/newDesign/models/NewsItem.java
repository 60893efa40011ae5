/*
 * Represents a news or event item and the date-header rows mixed in between such items in a list.
 * The constructor splits the date string and the "HH:mm" time into Persian calendar parts and
 * builds a single timestamp from them. compareTo uses that timestamp to sort items newest first.
 * The Builder picks the item's layout type from whether it has images. NewsListGenerator sorts a
 * list of items and inserts a TYPE_DATE header item before each item that starts a new, earlier
 * day.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import persiandatepicker.util.PersianCalendar;
import persiandatepicker.util.PersianDateParser;

import saman.zamani.persiandate.PersianDate;

public class NewsItem implements Serializable, Comparable<NewsItem> {
    public static final String KEY_NEWS_ID = "event__id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "description";
    public static final String KEY_DATE = "start_datefa";
    public static final String KEY_TIME = "start_time";
    public static final String KEY_RECEIVER_COUNT = "count_receiver";
    public static final String KEY_SEEN = "seen";
    public static final String KEY_SYNC = "sync";
    public static final String KEY_TABLE_NAME = "ati_event";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_SEEN_DATE = "seen_date";
    public static final String KEY_SEEN_TIME = "seen_time";

    private String mTitle;
    private String mTime;
    private String mDate;
    private long mSeenCount;
    private long mReceiverCount;
    private int mItemType;
    private String mNewsId;
    private String mContent;
    private List<String> mImagesIdList;
    private List<String> mFilesIdList;
    private boolean mSeen;

    /**
     * These derived parts are set only in the constructor; when either mDate or mTime is null they
     * all stay 0, mMountName stays null, and mTimeInMillis is 0.
     */
    private int mHour;
    private int mMinute;
    private int mSecond;
    private int mYear;
    private int mMount;
    private String mMountName;
    private int mDay;
    private long mTimeInMillis;

    private NewsItem(String title, String time, String date, long seenCount, long receiverCount
            , String newsId, String content, int itemType, List<String> imagesIdList
            , List<String> filesIdList, boolean seen) {
        mTitle = title;
        mTime = time;
        mDate = date;
        mSeenCount = seenCount;
        mReceiverCount = receiverCount;
        mNewsId = newsId;
        mContent = content;
        mItemType = itemType;
        mImagesIdList = imagesIdList;
        mFilesIdList = filesIdList;
        mSeen = seen;

        if (mDate != null && mTime != null) {
            PersianDateParser pdp = new PersianDateParser(mDate);

            mMount = pdp.getPersianDate().getPersianMonth();
            mYear = pdp.getPersianDate().getPersianYear();
            mDay = pdp.getPersianDate().getPersianDay();
            mMountName = pdp.getPersianDate().getPersianMonthName();

            // The pattern has no seconds field, so mSecond is always 0 after a successful parse.
            // Parsing and reading both use the default time zone, so "14:05" gives hour 14 and
            // minute 5.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            try {
                Date d = simpleDateFormat.parse(mTime);
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);
                mSecond = c.get(Calendar.SECOND);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Builds the item's date and time as a single value with the PersianDate library;
            // compareTo and NewsListGenerator's sort order items by this value alone.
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

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTime() {
        return mTime;
    }

    public String getDate() {
        return mDate;
    }

    public long getSeenCount() {
        return mSeenCount;
    }

    public long getReceiverCount() {
        return mReceiverCount;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getNewsId() {
        return mNewsId;
    }

    public String getContent() {
        return mContent;
    }

    public List<String> getImagesIdList() {
        return mImagesIdList;
    }

    public List<String> getFilesIdList() {
        return mFilesIdList;
    }

    public boolean hasFiles() {
        return mFilesIdList != null && mFilesIdList.size() > 0;
    }

    public boolean hasImages() {
        return mImagesIdList != null && mImagesIdList.size() > 0;
    }

    public boolean isSeen() {
        return mSeen;
    }

    public void setSeen(boolean seen) {
        mSeen = seen;
    }

    /**
     * Uses the default locale. For example, day 5 with hour 9 and minute 7 gives "05 <month name>
     * 09:07".
     */
    public String getFullDate() {
        return String.format("%02d %s %02d:%02d", mDay, mMountName, mHour, mMinute);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        NewsItem newsItem = (NewsItem) obj;
        // Equality and hashCode use only mNewsId. Header items use their title as their id, so two
        // headers with the same title are equal.
        return mNewsId != null ? mNewsId.equals(newsItem.mNewsId) : newsItem.mNewsId == null;
    }

    @Override
    public int hashCode() {
        return mNewsId != null ? mNewsId.hashCode() : 0;
    }

    @Override
    public int compareTo(NewsItem o) {
        // The comparison is negated to order newest first, so an item at 2000 sorts before one at
        // 1000. Long.compare returns only -1, 0 or 1, so the negation cannot overflow.
        return Long.compare(mTimeInMillis, o.mTimeInMillis) * -1;
    }

    public String getSeenCountToString() {
        return String.valueOf(mSeenCount);
    }

    public String getSendCountToString() {
        return String.valueOf(mReceiverCount);
    }

    public static class Builder {
        private String title;
        private String time;
        private String date;
        private long seenCount;
        private long receiverCount;
        private int itemType;
        private long timeInMillis;
        private String newsId;
        private String content;
        private List<String> imagesIdList;
        private List<String> fileIdList;
        private boolean seen;

        public Builder(String title) {
            this.title = title;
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

        public Builder setSeenCount(long seenCount) {
            this.seenCount = seenCount;
            return this;
        }

        public Builder setReceiverCount(long receiverCount) {
            this.receiverCount = receiverCount;
            return this;
        }

        public Builder setItemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder setTimeInMillis(long timeInMillis) {
            this.timeInMillis = timeInMillis;
            return this;
        }

        public Builder setNewsId(String newsId) {
            this.newsId = newsId;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setImagesIdList(List<String> imagesIdList) {
            this.imagesIdList = imagesIdList;
            return this;
        }

        public Builder setFileIdList(List<String> fileIdList) {
            this.fileIdList = fileIdList;
            return this;
        }

        /**
         * The type is decided after construction. Any non-empty image list forces
         * TYPE_WITH_SLIDER, even over a type set with setItemType. With no images, a type of 0
         * becomes TYPE_WITH_TEXT_ONLY and any other set type, such as TYPE_DATE, is kept.
         */
        public NewsItem build() {
            NewsItem newsItem = new NewsItem(title, time, date, seenCount, receiverCount, newsId
                    , content, itemType, this.imagesIdList, fileIdList, seen);

            if (this.imagesIdList == null || this.imagesIdList.size() == 0) {
                if (newsItem.getItemType() == 0) {
                    newsItem.setItemType(ItemType.TYPE_WITH_TEXT_ONLY);
                }
            } else {
                newsItem.setItemType(ItemType.TYPE_WITH_SLIDER);
            }

            return newsItem;
        }
    }

    public static class ItemType {
        public static final int TYPE_WITH_SLIDER = 1;
        public static final int TYPE_WITH_TEXT_ONLY = 2;
        public static final int TYPE_DATE = 4;
    }

    public static class SeenStatus {
        public static final int NOT_SEEN = 0;
        public static final int JUST_RECEIVE = 1;
        public static final int SEEN = 2;
    }

    /**
     * Call the constructor and then generate once; the result list is a field, so calling generate
     * again appends every row a second time.
     */
    public static class NewsListGenerator {
        private List<NewsItem> mNewsItemList;
        private List<NewsItem> generatedNewsList = new ArrayList<>();

        public NewsListGenerator(List<NewsItem> newsItemList) {
            mNewsItemList = newsItemList;

            // Sorts the caller's own list in place, newest first, so the caller sees the new order
            // too.
            Collections.sort(mNewsItemList);
        }

        /**
         * Walks the sorted items and tracks the date of the last row, starting from the current
         * Persian year and month with day 31. For items on 12, 12 and 10 of the current month, it
         * emits a header "12 <month>", item, item, a header "10 <month>", item.
         */
        public List<NewsItem> generate() {
            PersianCalendar persianCalendar = new PersianCalendar();
            int shMount = persianCalendar.getPersianMonth();
            int shYear = persianCalendar.getPersianYear();
            int lastDay = 31;

            for (int i = 0; i < mNewsItemList.size(); i++) {
                NewsItem newsItem = mNewsItemList.get(i);

                // A header is added only when this item's year, month and day are strictly before
                // the tracked date. The first item in the current month gets a header unless its
                // day is 31, and items on the same day as the previous item get none.
                if (newsItem.mYear < shYear || (newsItem.mYear == shYear && (newsItem.mMount < shMount
                        || (newsItem.mMount == shMount && newsItem.mDay < lastDay)))) {
                    String date = newsItem.mMountName;
                    String title = newsItem.mDay + " " + date;
                    // The year is appended only when the year drops below the tracked year. Only
                    // the first header after a year boundary shows the year; later headers in that
                    // same year do not.
                    if (newsItem.mYear < shYear) {
                        title += " " + newsItem.mYear;
                    }
                    // A header is a bare item with no date or time, so its derived fields are 0.
                    // Its title also serves as its id.
                    generatedNewsList.add(new NewsItem.Builder(title)
                            .setItemType(NewsItem.ItemType.TYPE_DATE)
                            .setNewsId(title)
                            .build());
                }

                generatedNewsList.add(newsItem);
                // The item becomes the reference date for the next iteration, so later comparisons
                // are against this item rather than today.
                shYear = newsItem.mYear;
                shMount = newsItem.mMount;
                lastDay = newsItem.mDay;
            }

            return generatedNewsList;
        }
    }
}
