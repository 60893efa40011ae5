/*
 * Shows the active user's book list. On creation it asks the server for the list, then replaces
 * the loading indicator with the list, an empty-state panel or an error panel. fetchBooksList
 * builds a myVolley request carrying the user session and a "book_list" status, parses the JSON
 * envelope with Gson and hands either a Book list or an ErrorHelper to a callback. The toolbar
 * filters the adapter, and the adapter's search-count listener switches the empty panel using the
 * full list kept in mBooks. A microphone button starts speech recognition, and the spoken text is
 * fed back as the search query.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import ir.zendalio.ati_school_student.Class.Connection;
import ir.zendalio.ati_school_student.Class.InterfaceProject.ErrorHelper;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnVolleyResponseCallback;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.myVolley;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.ErrorHandlerUtil;
import ir.zendalio.ati_school_student.Util.InAppNotificationUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.adapters.BooksAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.library.newDesign.models.Book;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryActivity extends AppCompatActivity {

    private RecyclerView mBooksRecyclerView;
    private NormalToolbar mNormalToolbar;
    private LinearLayout mNoItemContainer;
    private ProgressBar mProgressBar;
    private TextView txtNoItem;
    private ImageView imgNoItem;

    private BooksAdapter mBooksAdapter;
    /**
     * The full list from the last successful fetch. It is null until then, and the search listener
     * reads it.
     */
    private List<Book> mBooks;

    private String mActiveUserId;

    private OnSearchListener mOnSearchListener;
    /**
     * Ties the speech result arriving in onActivityResult to the mic button that started it.
     */
    private static final int REQ_CODE_SPEECH = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library2);

        mActiveUserId = MCS.getMYActiveUser__Id(getApplicationContext());

        findViews();
        // Must run before the adapter is built, or null would be passed to setOnSearchListener
        // below. findViews must come first because initViews uses the toolbar.
        initListeners();
        initViews();

        mBooksRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; setList fills it once the fetch succeeds.
        mBooksAdapter = new BooksAdapter(new ArrayList<>());
        mBooksAdapter.setOnSearchListener(mOnSearchListener);
        // The toolbar's search text filters this adapter.
        mNormalToolbar.setFilterable(mBooksAdapter);

        mBooksRecyclerView.setAdapter(mBooksAdapter);

        fetchBooksList(new OnVolleyResponseCallback<List<Book>>() {
            @Override
            public void onSuccess(List<Book> response) {
                // The response can arrive after the activity is destroyed, and touching its views
                // is skipped then.
                if(getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;

                hideLoading();
                mBooks = response;

                // hideLoading has just made the list visible; showNoItem hides it again and shows
                // the empty panel.
                if(response.size() == 0){
                    showNoItem();
                    return;
                }

                hideNoItem();

                mBooksAdapter.setList(response);
            }

            @Override
            public void onError(ErrorHelper errorHelper) {
                if(getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                hideLoading();

                // Each handled code fills the empty panel with its own text and icon. Codes not
                // listed leave only the loading indicator hidden.
                switch (errorHelper.getCode()){
                    case ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mBooksRecyclerView, txtNoItem, imgNoItem, errorHelper.getMessage(), R.drawable.ic_book);
                        break;

                    case ErrorHelper.ErrorCode.CODE_NO_NETWORK:
                        Util.showNoNetwork(mNoItemContainer, mBooksRecyclerView, txtNoItem, imgNoItem);
                        break;

                    case ErrorHelper.ErrorCode.CODE_UNKNOWN:
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mBooksRecyclerView, txtNoItem, imgNoItem, errorHelper.getMessage(), R.drawable.ic_sad_cloud);
                        // Unknown errors also show the exception text in a snackbar anchored to
                        // the toolbar.
                        MySnackbar.showExceptionMessage(mNormalToolbar, errorHelper.getExceptionMessage());
                        break;

                    case ErrorHelper.ErrorCode.CODE_TIME_OUT:
                        // A timeout uses a fixed string rather than the helper's message.
                        Util.showNoItemWithCustomMessage(mNoItemContainer, mBooksRecyclerView, txtNoItem, imgNoItem, R.string.can_not_connect_to_server, R.drawable.ic_sad_cloud);
                        break;
                }
            }
        });

        // Clears the "library" in-app notification right away, without waiting for the fetch
        // result.
        InAppNotificationUtil.clearInAppNotification(getApplicationContext(), mActiveUserId, "library");
    }

    private void initListeners(){
        // Receives the count of items left after filtering. Util decides from it and mBooks
        // whether to show the empty panel.
        mOnSearchListener = count -> {
            Util.handleSearchByCount(mBooks, count, mNoItemContainer, mBooksRecyclerView, txtNoItem, imgNoItem, R.string.no_book_recorded, R.drawable.ic_book);
        };
    }

    private void initViews() {
        mNormalToolbar.setOnCloseButtonClickListener(view -> finish());
        mNormalToolbar.setOnMicClickListener(view -> Util.startSpeechRecognizer(this, REQ_CODE_SPEECH));
    }

    private void findViews() {
        mBooksRecyclerView = findViewById(R.id.activity_library_recyclerView);
        mNormalToolbar = findViewById(R.id.activity_library_toolbar);
        mNoItemContainer = findViewById(R.id.activity_library_noItemContainer);
        mProgressBar = findViewById(R.id.activity_library_loading);
        txtNoItem = findViewById(R.id.activity_library_txtNoItem);
        imgNoItem = findViewById(R.id.activity_library_imgNoItem);
    }

    private void showNoItem(){
        if(mNoItemContainer.getVisibility() != View.VISIBLE)
            mNoItemContainer.setVisibility(View.VISIBLE);

        if(mBooksRecyclerView.getVisibility() == View.VISIBLE)
            mBooksRecyclerView.setVisibility(View.GONE);

        txtNoItem.setText(R.string.no_book_recorded);
    }

    private void showNoBookFounded(){
        if(mNoItemContainer.getVisibility() != View.VISIBLE)
            mNoItemContainer.setVisibility(View.VISIBLE);

        if(mBooksRecyclerView.getVisibility() == View.VISIBLE)
            mBooksRecyclerView.setVisibility(View.GONE);

        txtNoItem.setText(R.string.no_book_founded);
    }

    private void hideNoItem(){
        if(mNoItemContainer.getVisibility() == View.VISIBLE)
            mNoItemContainer.setVisibility(View.GONE);

        if(mBooksRecyclerView.getVisibility() != View.VISIBLE)
            mBooksRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the progress bar, this makes the list visible, so every result path starts
     * from a visible list.
     */
    private void hideLoading(){
        if(mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);

        if(mBooksRecyclerView.getVisibility() != View.VISIBLE)
            mBooksRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoading(){
        if(mProgressBar.getVisibility() != View.VISIBLE)
            mProgressBar.setVisibility(View.VISIBLE);

        if(mBooksRecyclerView.getVisibility() == View.VISIBLE)
            mBooksRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The callback gets exactly one of onSuccess or onError for each response or network error.
     */
    private void fetchBooksList(OnVolleyResponseCallback<List<Book>> callback){
        Map<String, String> params = new HashMap<>();
        params.put("active_user", MCS.getActiveUserSession(getApplicationContext()));
        params.put("status", "book_list");

        new myVolley(getApplicationContext(), mActiveUserId, params){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                try{
                    Gson gson = new Gson();
                    Connection.response_structure data = gson.fromJson(response, Connection.response_structure.class);

                    String result = data.result;
                    // Gson turns an untyped JSON object into a LinkedTreeMap, so data is read as a
                    // map of its keys.
                    LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) data.data;

                    // Any result other than "ok" is treated as a server message, using the map's
                    // "message" value as the error text.
                    if(result.equals("ok")){
                        // The "rows" value is turned back into text and parsed a second time with
                        // a TypeToken, so Gson builds Book objects instead of maps.
                        String rowsJson = map.get("rows").toString();

                        Type bookType = new TypeToken<List<Book>>() {}.getType();
                        List<Book> books = gson.fromJson(rowsJson, bookType);

                        callback.onSuccess(books);

                    }else{
                        callback.onError(new ErrorHelper(ErrorHelper.ErrorCode.CODE_SERVER_MESSAGE, map.get("message").toString()));
                    }

                }catch (Exception e){
                    callback.onError(ErrorHandlerUtil.generateErrorHelperFromException(LibraryActivity.this.getApplicationContext(), e, "دریافت لیست کتاب ها", params, response, LibraryActivity.class));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network and HTTP failures from Volley are turned into an ErrorHelper the same
                // way.
                callback.onError(ErrorHandlerUtil.generateErrorHelperFromVolleyError(LibraryActivity.this.getApplicationContext(), error, "دریافت لیست کتاب ها", params, LibraryActivity.class));
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The spoken phrase becomes the search query.
        if (requestCode == REQ_CODE_SPEECH && resultCode == Activity.RESULT_OK) {
            mNormalToolbar.setQuery(Util.getSpeechTextFromResult(data), true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search panel first; only a second press leaves the activity.
        if(mNormalToolbar.isShowing()){
            mNormalToolbar.closeSearchPanel();
        }else {
            super.onBackPressed();
        }
    }
}
