/*
 * Builds a search bar with a back button, a mic button and a SearchView, and shows or hides it by
 * changing its own visibility. showSearchPanel and closeSearchPanel report each change through
 * OnAppearanceChangeListener, and isShowing reads the visibility, so visibility is the one panel
 * state. setFilterable connects the query text to any Filterable, running its filter on each edit
 * and on submit.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import ir.zendalio.ati_school_student.R;

public class SmartSearchView extends LinearLayout {

    private ImageButton btnBack, btnMic;
    private SearchView mSearchView;

    private OnAppearanceChangeListener mOnAppearanceChangeListener;

    public SmartSearchView(Context context) {
        super(context);
        init(context, null);
    }

    public SmartSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SmartSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.search_view_layout, this);

        btnBack = findViewById(R.id.search_view_btnBack);
        btnMic = findViewById(R.id.search_view_btnMic);
        mSearchView = findViewById(R.id.search_view_searchEditText);


        btnBack.setOnClickListener(v -> {

            // Only non-empty text is cleared. closeSearchPanel then hides the panel, and the
            // outside back listener runs last.
            if (mSearchView.getQuery().length() > 0) {
                mSearchView.setQuery("", true);
            }
            closeSearchPanel();

            if (mOnBackButtonClickListener != null) {
                mOnBackButtonClickListener.onBackClicked();
            }
        });
    }

    public void setFilterable(Filterable filterable) {
        // Filtering on every text change updates results while typing, and returning true marks
        // each event as handled. This replaces any listener set by setOnSearchQueryChangeListener.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                filterable.getFilter().filter(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                filterable.getFilter().filter(query);

                return true;
            }
        });
    }

    public void setOnMicClickListener(OnClickListener onMicClickListener) {
        btnMic.setOnClickListener(onMicClickListener);
    }

    public void setOnBackClickListener(OnBackButtonClickListener clickListener) {
        mOnBackButtonClickListener = clickListener;
    }

    private OnBackButtonClickListener mOnBackButtonClickListener;

    public interface OnBackButtonClickListener {
        void onBackClicked();
    }

    public void setOnSearchQueryChangeListener(SearchView.OnQueryTextListener onSearchQueryChangeListener) {
        mSearchView.setOnQueryTextListener(onSearchQueryChangeListener);
    }

    public void setQuery(CharSequence query, boolean submit) {
        mSearchView.setQuery(query, submit);
    }

    public void showSearchPanel() {
        this.setVisibility(VISIBLE);

        // Focus is requested first, then setIconified(false) expands the SearchView into its text
        // field.
        mSearchView.requestFocus();
        mSearchView.setIconified(false);


        if (mOnAppearanceChangeListener != null) {
            mOnAppearanceChangeListener.onAppearanceChange(true);
        }
    }

    public void closeSearchPanel() {
        setVisibility(GONE);
        // Clearing the text fires onQueryTextChange when text was present, so a filter installed
        // by setFilterable receives an empty query.
        mSearchView.setQuery("", true);

        if (mOnAppearanceChangeListener != null) {
            mOnAppearanceChangeListener.onAppearanceChange(false);
        }
    }

    public void setOnAppearanceChangeListener(OnAppearanceChangeListener appearanceChangeListener) {
        mOnAppearanceChangeListener = appearanceChangeListener;
    }

    public interface OnAppearanceChangeListener {
        void onAppearanceChange(boolean toEnable);
    }


    public CharSequence getSearchViewText() {
        return mSearchView.getQuery();
    }

    /**
     * Any visibility other than VISIBLE, including INVISIBLE, counts as closed.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
