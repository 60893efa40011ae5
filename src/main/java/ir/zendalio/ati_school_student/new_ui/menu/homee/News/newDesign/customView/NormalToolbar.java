/*
 * Builds a toolbar with a back button, a title and a search button that opens an embedded
 * SmartSearchView. Opening or closing the search panel reaches this class through the search
 * view's appearance callback. That callback pins the toolbar inside an AppBarLayout while
 * searching, lets it scroll away again afterwards, and forwards the event to any listener set
 * here. XML attributes supply the title, its gravity, the back icon and whether search starts
 * open. The query, mic and filter setters pass straight through to the search view.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.AppBarLayout;

import ir.zendalio.ati_school_student.R;

public class NormalToolbar extends LinearLayout {
    private TextView txtTitle;
    private ImageButton btnBack, btnSearch;

    private RelativeLayout mRoot;
    private SmartSearchView mSearchView;

    // Variables

    private boolean isShowing;

    public NormalToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public NormalToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NormalToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NormalToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated into this LinearLayout itself, so every findViewById below searches the
        // inflated children.
        inflate(context, R.layout.custom_view_normal_toolbar_layout, this);

        mRoot = findViewById(R.id.normal_toolbar_root);
        btnBack = findViewById(R.id.normal_toolbar_btnBack);
        btnSearch = findViewById(R.id.normal_toolbar__btnSearch);
        mSearchView = findViewById(R.id.normal_toolbar_smart_search_view);
        txtTitle = findViewById(R.id.normal_toolbar_txtToolbarTitle);

        btnSearch.setOnClickListener(v -> openSearchPanel());

        // Registered before the attribute block, so the initial open or close call also goes
        // through this handler.
        mSearchView.setOnAppearanceChangeListener(toEnable -> {
            // When this runs from a constructor the layout params can still be null; instanceof is
            // then false and the scroll flags stay as they are.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            if (toEnable) { // enabled
                if (layoutParams instanceof AppBarLayout.LayoutParams) {
                    ((AppBarLayout.LayoutParams) layoutParams).setScrollFlags(0);
                    setLayoutParams(layoutParams);
                }
            } else { // disabled
                if (layoutParams instanceof AppBarLayout.LayoutParams) {
                    ((AppBarLayout.LayoutParams) layoutParams).setScrollFlags(
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                    setLayoutParams(layoutParams);
                }
            }

            // Still null during construction, because it can only be set once the view exists, so
            // the initial state is not forwarded.
            if (mOnAppearanceChangeListener != null) {
                mOnAppearanceChangeListener.onAppearanceChange(toEnable);
            }
        });

        if (attrs != null) {
            // indices into the NormalToolbar styleable
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NormalToolbar);
            setToolbarTitle(ta.getString(R.styleable.NormalToolbar_normalToolbarTitle));
            // Falls back to ic_close_black when the attribute is absent.
            setCloseButtonImageResource(ta.getResourceId(R.styleable.NormalToolbar_normalToolbarCloseIcon, R.drawable.ic_close_black));

            boolean openSearch = ta.getBoolean(R.styleable.NormalToolbar_normalToolbarOpenSearch, false);

            if (openSearch) {
                openSearchPanel();
            } else {
                closeSearchPanel();
            }


            // Defaults to Gravity.CENTER when no title gravity is given.
            int gravity = ta.getInt(R.styleable.NormalToolbar_normalToolbarTitleGravity, Gravity.CENTER);
            txtTitle.setGravity(gravity);

            ta.recycle();
        }
    }

    private void setCloseButtonImageResource(int resId) {
        btnBack.setImageResource(resId);
    }

    public void setFilterable(Filterable filterable) {
        mSearchView.setFilterable(filterable);
    }

    private void openSearchPanel() {
        mSearchView.showSearchPanel();
        isShowing = mSearchView.isShowing();
    }

    public void closeSearchPanel() {
        mSearchView.closeSearchPanel();
        isShowing = mSearchView.isShowing();
    }


    public void setCloseButtonImage(Drawable drawable) {
        btnBack.setImageDrawable(drawable);
    }

    public void setCloseButtonTint(int color) {
        // Tints whichever drawable is set now, so an image set later needs this call again; if no
        // image is set, nothing happens.
        final Drawable drawable = btnBack.getDrawable();
        if (drawable == null) return;
        DrawableCompat.setTint(drawable, color);
    }

    public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
        btnBack.setOnClickListener(onClickListener);
    }

    /**
     * This method and setFilterable both install the search view's single query listener, so
     * whichever is called last replaces the other.
     */
    public void setOnSearchQueryChangeListener(SearchView.OnQueryTextListener onSearchQueryChangeListener) {
        mSearchView.setOnSearchQueryChangeListener(onSearchQueryChangeListener);
    }

    public void setToolbarTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    public void setOnMicClickListener(OnClickListener onMicClickListener) {
        mSearchView.setOnMicClickListener(onMicClickListener);
    }

    public void setQuery(CharSequence query, boolean submit) {
        mSearchView.setQuery(query, submit);
    }

    public boolean isShowing() {
        return mSearchView.isShowing();
    }


    //call back
    private SmartSearchView.OnAppearanceChangeListener mOnAppearanceChangeListener;

    public void setOnAppearanceChangeListener(SmartSearchView.OnAppearanceChangeListener appearanceChangeListener) {
        mOnAppearanceChangeListener = appearanceChangeListener;
    }
}
