/*
 * Shows the active user's news list from the local database, with text search, voice search and a
 * detail sheet for each item. onCreate finds the views, builds the listeners and attaches the
 * adapter, clears news notifications, and then calls fetchNews. fetchNews reads ati_event rows
 * with event_type 2 and their attachment rows on a background executor, then posts the built items
 * back to the main thread. The adapter reports clicks, which open a bottom sheet, and seen events,
 * which write back through the same executor using the db handle that fetchNews created. Voice
 * results come back through onActivityResult and become the toolbar's search query.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MyClass_Database;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.customClasses.HasDateInListItemDecoration;
import ir.zendalio.ati_school_student.Class.notification.NotificationUtil;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.NewsItemAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.NewsDetailBottomSheetDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs.ProgressDialog;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.NewsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsActivity2 extends AppCompatActivity {
    /**
     * The list the adapter shows. The fetch result replaces it whole, and the search listener
     * reads it when deciding whether the empty view or the list is visible.
     */
    private List<NewsItem> mNewsItems = new ArrayList<>();
    /**
     * Created on the executor inside fetchNews and reused by updateSeenStatus. It stays null until
     * the first fetch task has run.
     */
    private MyClass_Database db;
    private RecyclerView mNewsListRecyclerView;
    private String activeUserID;
    private ProgressBar newsListLoadingView;
    private int animateDuration = 300;
    /**
     * A cached pool, so the fetch task and each seen update run as separate tasks and may overlap.
     */
    private ExecutorService mExecutorService;
    private NormalToolbar mNormalToolbar;
    private AppBarLayout mAppBarLayout;
    private NewsItemAdapter.OnItemClickListener mOnNewsClickListener;
    private NewsItemAdapter.OnSeenListener mOnSeenListener;
    /**
     * Ties the speech recognizer launch in initViews to its result in onActivityResult.
     */
    private static final int SEARCH_REC_CODE = 366;
    private NewsItemAdapter mAdapter;
    /**
     * Assigned only by showPleaseWait. cancelPleaseWait and progressFailedNoNetwork act on the
     * instance it last created.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout mNoItemContainer;
    private TextView txtNoItem;
    private ImageView imgNoItem;
    private OnSearchListener mOnSearchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news2);
        // This user id scopes the notification clearing below and the database opened in
        // fetchNews.
        activeUserID = MCS.getMYActiveUser__Id(getApplicationContext());
        mExecutorService = Executors.newCachedThreadPool();
        // Order matters: views must be found before initViews uses the toolbar and the empty
        // container. Both listener sets must exist before they are handed to the adapter further
        // down.
        findViews();
        initListeners();
        initViews();
        mNewsListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNewsListRecyclerView.addItemDecoration(new HasDateInListItemDecoration(getApplicationContext()));
        mAdapter = new NewsItemAdapter(this, mNewsItems);
        // Queries typed in the toolbar are filtered through the adapter, which then reports the
        // match count to mOnSearchListener.
        mNormalToolbar.setFilterable(mAdapter);
        mAdapter.setOnItemClickListener(mOnNewsClickListener);
        mAdapter.setOnSeenListener(mOnSeenListener);
        mAdapter.setOnSearchListener(mOnSearchListener);
        mNewsListRecyclerView.setAdapter(mAdapter);

        // Clears pending news notifications, both system and in-app, for this user when the screen
        // opens.
        NotificationUtil.clearNotifications(getApplicationContext(), 1000, "news", activeUserID);
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), activeUserID, "news");
        // The spinner stays visible until either callback hides it.
        showNewsListLoading();
        fetchNews(new OnVolleyResponseCallback<List<NewsItem>>() {
            @Override
            public void onSuccess(List<NewsItem> response) {
                // The raw rows pass through NewsListGenerator. The generated list, not the raw
                // response, becomes mNewsItems and the adapter's data.
                NewsItem.NewsListGenerator newsListGenerator = new NewsItem.NewsListGenerator(response);
                mNewsItems = newsListGenerator.generate();
                mAdapter.setNewsItems(mNewsItems);
                hideNewsListLoading();
                // The empty state depends on the row count: zero rows show the no-item container,
                // and one or more hide it.
                if (response.size() > 0) {
                    mNoItemContainer.setVisibility(View.GONE);
                } else {
                    mNoItemContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                hideNewsListLoading();
                // Only CODE_UNKNOWN errors show a snackbar. Any other code just hides the spinner
                // and leaves the list empty.
                if (errorHelper.getCode() == ErrorHelper.ErrorCode.CODE_UNKNOWN)
                    MySnackbar.showExceptionMessage(mAppBarLayout, errorHelper.getExceptionMessage());
            }
        });
    }

    /**
     * After each filter pass, Util.handleSearchByCount uses the reported result count to toggle
     * the no-item view, its text and image, and the list.
     */
    private void initListeners() {
        mOnSearchListener = new OnSearchListener() {
            @Override
            public void onSearch(int resultCount) {
                Util.handleSearchByCount(mNewsItems , resultCount , mNoItemContainer , mNewsListRecyclerView , txtNoItem ,imgNoItem);
            }
        };
    }

    private void hideNoItem() {
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            mNoItemContainer.setVisibility(View.GONE);
        }
        if (mNewsListRecyclerView.getVisibility() != View.VISIBLE) {
            mNewsListRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoItemFounded() {
        if (mNoItemContainer.getVisibility() != View.VISIBLE) {
            mNoItemContainer.setVisibility(View.VISIBLE);
        }
        if (mNewsListRecyclerView.getVisibility() != View.VISIBLE) {
            mNewsListRecyclerView.setVisibility(View.GONE);
        }
        txtNoItem.setText(R.string.no_item_founded);
    }

    private void showNewsListLoading() {
        newsListLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideNewsListLoading() {
        newsListLoadingView.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView, because every id is resolved from activity_news2.
     */
    private void findViews() {
        mNewsListRecyclerView = findViewById(R.id.news_activity_news_recyclerView);
        mNormalToolbar = findViewById(R.id.news_activity_normal_toolbar);
        mAppBarLayout = findViewById(R.id.news_activity_appbar);
        mNoItemContainer = findViewById(R.id.news_activity_no_news_container);
        newsListLoadingView = findViewById(R.id.news_activity_loading);
        txtNoItem = findViewById(R.id.news_activity_txtNoItem);
        imgNoItem = findViewById(R.id.news_activity_imgNoItem);
    }

    /**
     * Builds the click and seen listeners that onCreate later registers on the adapter. It also
     * sets the toolbar title and the close and mic actions, and hides the empty view until the
     * fetch result decides it.
     */
    private void initViews() {
        mOnNewsClickListener = new NewsItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView.ViewHolder holder, NewsItem newsItem) {
                openNewsDetail(newsItem, holder);
            }
        };

        mOnSeenListener = new NewsItemAdapter.OnSeenListener() {
            @Override
            public void onSeen(RecyclerView.ViewHolder holder, NewsItem newsItem) {
                updateSeenStatus(newsItem);
            }
        };

        mNormalToolbar.setToolbarTitle(getString(R.string.news_title));
        mNormalToolbar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNormalToolbar.setOnMicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recognizer result is matched by SEARCH_REC_CODE in onActivityResult.
                openSpeechRecognizer(SEARCH_REC_CODE);
            }
        });

        mNoItemContainer.setVisibility(View.GONE);
    }

    private void openSpeechRecognizer(int code) {
        Util.startSpeechRecognizer(this, code);
    }

    private void progressFailedNoNetwork() {
        String message = getString(R.string.no_network_failed_message);
        mProgressDialog.setProgressFailedNoNetwork(message, true);
    }

    /**
     * Requires db, which is assigned only in fetchNews; seen reports come from items fetchNews
     * delivered, so db is set by then.
     */
    private void updateSeenStatus(NewsItem newsItem) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The time and date are read when the task runs on the worker, not when the item
                // was seen.
                String currentTime = MCS.getTime("");
                String currentDate = MCS.getJalaliDate();
                // Marks the row with seen 2 and sync 1. The id, time and date each go through
                // sqlEscapeString, which wraps them as quoted SQL literals.
                String sql = "UPDATE ati_event SET " +
                        "seen = 2 " +
                        ", sync=1 " +
                        " , seen_time=" + DatabaseUtils.sqlEscapeString(currentTime) +
                        " , seen_date=" + DatabaseUtils.sqlEscapeString(currentDate) + " " +
                        "WHERE event__id= " + DatabaseUtils.sqlEscapeString(newsItem.getNewsId());
                // Runs off the main thread, so the write never blocks scrolling. No callback
                // reports completion.
                db.execSQL(sql);
            }
        });
    }

    private void openNewsDetail(NewsItem newsItem, RecyclerView.ViewHolder holder) {
        // A new sheet is built on every click but shown only if none is attached. The tag check
        // stops a fast double tap from stacking two sheets.
        NewsDetailBottomSheetDialog newsDetailBottomSheetDialog = NewsDetailBottomSheetDialog.getInstance(newsItem);
        if (getSupportFragmentManager().findFragmentByTag("news_detail_dialog") == null) {
            newsDetailBottomSheetDialog.show(getSupportFragmentManager() , "news_detail_dialog");
        }
    }

    private void showPleaseWait() {
        mProgressDialog = ProgressDialog.getInstance(getString(R.string.delete_news_dialog_title), getString(R.string.delete_news_dialog_message));
        // The same tag guard keeps a single wait dialog. mProgressDialog is still replaced by the
        // new, unshown instance.
        if (getSupportFragmentManager().findFragmentByTag("delete_news_please_wait") == null) {
            mProgressDialog.show(getSupportFragmentManager(), "delete_news_please_wait");
        }
    }

    private void cancelPleaseWait() {
        // Dismisses whichever instance showPleaseWait stored last.
        mProgressDialog.dismiss();
    }

    private void fetchNews(OnVolleyResponseCallback<List<NewsItem>> callback) {
        // Runs the whole read on the executor. The success or error callback is always posted to
        // the main thread, because both touch views.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NewsItem> items = new ArrayList<>();
                    NewsItem item;
                    // A new database handle is opened for the active user on each fetch and kept
                    // in db for later seen updates.
                    db = new MyClass_Database(getApplicationContext(), activeUserID);
                    // Rows are ordered newest first, by date and then by time within the same
                    // date.
                    String sql = "SELECT event__id,description,title,start_time,start_datefa,event_type,seen,count_receiver FROM ati_event " +
                            "WHERE event_type =2" +
                            " ORDER BY start_datefa DESC ,start_time DESC";
                    Cursor cursor = db.RUN_Query(sql);
                    try {
                    // Column indexes are looked up once before the loop and reused for every row.
                    int title_index = cursor.getColumnIndex("title");
                    int description_index = cursor.getColumnIndex("description");
                    int start_time_index = cursor.getColumnIndex("start_time");
                    int start_date_index = cursor.getColumnIndex("start_datefa");
                    int event__id_index = cursor.getColumnIndex("event__id");
                    int seen_index = cursor.getColumnIndex("seen");
                    int receiver_count_index = cursor.getColumnIndex("count_receiver");

                    // moveToFirst is called only when rows exist, so the do-while always starts on
                    // a valid row. An empty result yields an empty list, not an error.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {

                            List<String> fileIds = new ArrayList<>();
                            List<String> images = new ArrayList<>();
                            // Each news row triggers one more query for its attachments, so N news
                            // items mean N+1 queries.
                            String newsItemEventId = cursor.getString(cursor.getColumnIndex("event__id"));
                            String archiveSql = "SELECT " +
                                    "event_archive__id, " +
                                    "event__id, " +
                                    "file__id, " +
                                    "extension, " +
                                    "description " +
                                    "FROM  " +
                                    "ati_event_archive WHERE " +
                                    "event__id=" + DatabaseUtils.sqlEscapeString(newsItemEventId);
                            Cursor archive_cursor = db.RUN_Query(archiveSql);
                            try {
                            // A news item with no archive rows keeps empty fileIds and images
                            // lists.
                            if (archive_cursor.getCount() > 0) {
                                archive_cursor.moveToFirst();
                                do {
                                    int extensionIndex = archive_cursor.getColumnIndex("extension");
                                    int file_id_index = archive_cursor.getColumnIndex("file__id");
                                    String extension = archive_cursor.getString(extensionIndex);
                                    String file_id = archive_cursor.getString(file_id_index);
                                    // Image extensions go to images and every other extension goes
                                    // to fileIds. For example, two images and one other file give
                                    // images a size of 2 and fileIds a size of 1.
                                    int fileType = FileUtil.getFileModelTypeFromExtension(extension);
                                    // type 1 is an image attachment
                                    if (fileType == FileUtil.FileType.TYPE_IMAGE) {
                                        images.add(file_id);
                                    } else {
                                        fileIds.add(file_id);
                                    }
                                } while (archive_cursor.moveToNext());

                            }
                            } finally {
                                // Closing in finally frees the archive cursor even if reading a
                                // row throws. The exception still reaches the outer catch.
                                archive_cursor.close();
                            }
                            item =
                                    new NewsItem
                                            .Builder(cursor.getString(title_index))
                                            .setDate(cursor.getString(start_date_index))
                                            .setTime(cursor.getString(start_time_index))
                                            .setContent(cursor.getString(description_index))
                                            .setNewsId(cursor.getString(event__id_index))
                                            .setFileIdList(fileIds)
                                            .setImagesIdList(images)
                                            .setSeen(cursor.getInt(seen_index) == NewsItem.SeenStatus.SEEN)
                                            .setReceiverCount(cursor.getInt(receiver_count_index))
                                            .build();
                            items.add(item);
                        } while (cursor.moveToNext());
                    }
                    } finally {
                        // The main cursor is closed before the success post, and also when any
                        // step inside throws.
                        cursor.close();
                    }
                    Util.postOnMainThread(() -> callback.onSuccess(items));

                } catch (final Exception e) {
                    // Any exception, including one from the database open or a query, becomes an
                    // ErrorHelper built with a context label and this class, delivered through
                    // onError.
                    Util.postOnMainThread(() -> callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(getApplicationContext(), e, "دریافت لیست خبرها", NewsActivity2.class)));
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the speech request, and only when it succeeded with data. Cancelled
        // recognition leaves the query unchanged.
        if (requestCode == SEARCH_REC_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
            // Takes the first candidate from the recognizer's result list and places it in the
            // toolbar search.
            mNormalToolbar.setQuery(result.get(0).toString(), true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search panel first. Only a back press with no panel open leaves the
        // screen.
        if (mNormalToolbar.isShowing()) {
            mNormalToolbar.closeSearchPanel();
        } else {
            super.onBackPressed();
        }
    }
}
