/*
 * Dialog fragment that shows an adapter's rows in a RecyclerView with a toolbar for closing, typed
 * search and voice search. getInstance hands it the adapter and showDialog shows it under a tag.
 * Once the view exists, it wires the toolbar to filter the adapter and the adapter's search
 * results to an empty-list message. Voice input returns through onActivityResult, where the first
 * recognized phrase becomes the toolbar's query.
 */
package ir.zendalio.ati_school_student.customViews.smartModalSpinner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;

import java.util.ArrayList;

public class SmartSpinnerDialog extends DialogFragment  {
    private SmartSpinnerAdapter mAdapter;
    private RecyclerView mRecyclerView ;
    private NormalToolbar mNormalToolbar;
    private LinearLayout mNoItemContainer;
    private RelativeLayout root;

    /**
     * Request code that links the speech result in onActivityResult back to the mic button.
     */
    private static final int LESSON_SEARCH_REC_CODE = 212;

    /**
     * The adapter lives only in a field, not in the arguments Bundle, so it is not restored when
     * the framework recreates the fragment; onCreate then closes the dialog.
     */
    public static SmartSpinnerDialog getInstance(SmartSpinnerAdapter adapter){
        SmartSpinnerDialog dialog = new SmartSpinnerDialog();
        dialog.setArguments(new Bundle());
        dialog.mAdapter = adapter;
        return dialog ;

    }

    /**
     * Shows nothing if the manager already holds a fragment with this tag, so quick repeated taps
     * do not stack dialogs.
     */
    public void showDialog(FragmentManager fragmentManager , String tag ){
        if(fragmentManager.findFragmentByTag(tag)==null){
            show(fragmentManager , tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework, the fragment has lost what getInstance set, so it closes.
        if (savedInstanceState != null) dismiss();
        // Runs in onCreate, before the dialog is built, so that the style applies.
        setStyle(STYLE_NO_TITLE, R.style.Dialog90PercentWidth);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_lesson_list , container ,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, since initView uses the toolbar and empty-view fields it sets.
        findViews(view);
        initView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {
        mNormalToolbar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Typed queries in the toolbar filter this adapter.
        mNormalToolbar.setFilterable(mAdapter);
        mNormalToolbar.setOnMicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startSpeechRecognizer(SmartSpinnerDialog.this , LESSON_SEARCH_REC_CODE);
            }
        });
        // Replaces any search listener that an earlier dialog set on the same adapter.
        mAdapter.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(int itemCount) {
                if(itemCount == 0){
                    mNoItemContainer.setVisibility(View.VISIBLE);
                } else {
                    mNoItemContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    private void findViews(View view) {
        mRecyclerView = view.findViewById(R.id.dialog_lesson_recyclerView);
        mNormalToolbar = view.findViewById(R.id.dialog_lesson_toolbar);
        mNoItemContainer = view.findViewById(R.id.dialog_lesson_no_item_container);
        root = view.findViewById(R.id.dialog_lesson_root);

        // Minimum height is half the screen; on a 1920-pixel-tall display the root is at least 960
        // pixels.
        int minHeight = getResources().getDisplayMetrics().heightPixels / 2;
        root.setMinimumHeight(minHeight);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LESSON_SEARCH_REC_CODE && resultCode == Activity.RESULT_OK &&
                data != null) {
            // EXTRA_RESULTS holds the recognizer's candidate phrases, best match first; only that
            // one is used.
            ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
            mNormalToolbar.setQuery(result.get(0).toString(),true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog and its window exist, so the background can be set here.
        Dialog d = getDialog();
        if (d != null) {

            Window window = d.getWindow();
            if (window != null)
                window.setBackgroundDrawableResource(R.drawable.add_news_dialog_background);

        }
    }
}
