/*
 * Shows a searchable list of lessons in a dialog at least half the screen tall and reports which
 * lesson was tapped as an index into the list it was given. The caller passes the list and a
 * DialogSelectCallback through getInstance and opens the dialog with showLessonDialog. The toolbar
 * filters LessonsAdapter by typed text, or by a speech result that comes back through
 * onActivityResult. The adapter's search count shows or hides the empty-state view.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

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

import ir.zendalio.ati_school_student.Class.InterfaceProject.DialogSelectCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnSearchListener;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.LessonsAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.models.LessonModel;

import java.util.ArrayList;
import java.util.List;

public class LessonListDialog extends DialogFragment {
    private static final String KEY_CLASS_NAME = "class_name";

    // views
    private RecyclerView mLessonListRecyclerView;
    private LinearLayout mNoItemContainer;
    private NormalToolbar mNormalToolbar;
    private RelativeLayout root;

    // recyclerview
    private LessonsAdapter mAdapter;
    /**
     * Request code that marks a speech-recognition result as belonging to the lesson search.
     */
    private static final int LESSON_SEARCH_REC_CODE = 212;

    // other
    private List<LessonModel> mLessonsList = new ArrayList<>();
    private DialogSelectCallback<Integer> mSelectCallback;


    /**
     * Only the class name goes into the arguments bundle; the lesson list and callback are kept in
     * fields of this instance.
     */
    public static LessonListDialog getInstance(String className, List<LessonModel> lessonModels, DialogSelectCallback<Integer> callback) {
        LessonListDialog dialog = new LessonListDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CLASS_NAME, className);
        dialog.setArguments(bundle);
        dialog.mLessonsList = lessonModels;
        dialog.mSelectCallback = callback;
        return dialog;
    }

    /**
     * Calls show only when no fragment with this tag is already in the manager, so a quick double
     * tap does not open two dialogs.
     */
    public void showLessonDialog(FragmentManager manager, String tag) {
        // prevent adding dialog twice
        if (manager.findFragmentByTag(tag) == null) {
            show(manager, tag);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog100PercentWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lesson_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find views
        findViews(view);

        // init views
        initView();
        // initView must come first because it creates mAdapter, which is attached here.
        mLessonListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mLessonListRecyclerView.setAdapter(mAdapter);
    }


    private void initView() {
        // init recyclerView
        mAdapter = new LessonsAdapter(mLessonsList);
        mAdapter.setOnSearchListener(new OnSearchListener() {
            @Override
            public void onSearch(int count) {
                // A count of zero from the adapter's search shows the empty-state view, and any
                // other count hides it.
                if (count == 0) {
                    mNoItemContainer.setVisibility(View.VISIBLE);
                } else {
                    mNoItemContainer.setVisibility(View.GONE);
                }
            }
        });

        mAdapter.setOnLessonClickListener(new LessonsAdapter.OnLessonClickListener() {
            @Override
            public void onLessonClicked(LessonModel lessonModel) {
                // get index
                int position = mLessonsList.indexOf(lessonModel);
                mSelectCallback.onSelect(position);
                dismiss();
            }
        });

        mNormalToolbar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // search view
        mNormalToolbar.setFilterable(mAdapter);
        mNormalToolbar.setOnMicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts speech input for this fragment, so the result comes back to
                // onActivityResult with LESSON_SEARCH_REC_CODE.
                Util.startSpeechRecognizer(LessonListDialog.this, LESSON_SEARCH_REC_CODE);
            }
        });
    }

    private void findViews(View view) {
        mLessonListRecyclerView = view.findViewById(R.id.dialog_lesson_recyclerView);
        mNormalToolbar = view.findViewById(R.id.dialog_lesson_toolbar);
        mNoItemContainer = view.findViewById(R.id.dialog_lesson_no_item_container);
        root = view.findViewById(R.id.dialog_lesson_root);
        // set dialog height to half of screen
        int height = getResources().getDisplayMetrics().heightPixels;
        root.setMinimumHeight(height / 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if result was for lesson search
        if (requestCode == LESSON_SEARCH_REC_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first recognition result is used. It is written into the search box and
                // submitted, which filters the list as typed text would.
                ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result != null) {
                    mNormalToolbar.setQuery(result.get(0), true);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // set dialog background
        Dialog dialog = getDialog();
        // Same window background as the filter dialog; if there is no dialog or window, this step
        // is skipped.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.add_news_dialog_background);
            }
        }
    }
}
