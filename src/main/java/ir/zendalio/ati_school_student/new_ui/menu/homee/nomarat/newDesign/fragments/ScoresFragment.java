/*
 * Shows one kind of score, exam or class, in a vertical list fed by the activity-scoped
 * ScoresViewModel; the Type passed to getInstance picks which. The view model's LiveData for that
 * type drives the display. Each emission hides the progress bar, then either shows the "no score"
 * message or hands the list to the adapter together with the query stored in the arguments. Later
 * searches come in through setQuery, which filters the adapter. The adapter's search listener then
 * switches between the list and the "nothing found" message, so only one of the list and the
 * message container is visible at a time.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters.ScoresAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.viewModel.ScoresViewModel;

import java.util.ArrayList;
import java.util.List;

public class ScoresFragment extends Fragment {

    /**
     * Argument keys: getInstance writes both and onViewCreated reads them back, so the two must
     * stay in step.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_QUERY = "query";

    public enum Type {
        TYPE_EXAM, TYPE_CLASS;

        public String getTypeValue() {
            // TYPE_EXAM maps to "0" and TYPE_CLASS to "1".
            return this == TYPE_EXAM ? "0" : "1";
        }
    }

    private RecyclerView mScoresRecyclerView;
    private LinearLayout mNoItemContainer;
    private TextView txtNoItem;
    private ProgressBar mProgressBar;

    private ScoresAdapter mScoresAdapter;


    public ScoresFragment() {}


    /**
     * The type is stored as a Serializable enum and the query as a string. A null type means
     * onViewCreated observes no data at all.
     */
    public static ScoresFragment getInstance(Type type, String query) {
        ScoresFragment fragment = new ScoresFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TYPE, type);
        args.putString(KEY_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scores, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be looked up before the adapter listener or the observers can touch them.
        findViews(view);

        // Adapter
        mScoresAdapter = new ScoresAdapter(new ArrayList<>());

        // action listeners
        mScoresAdapter.setOnSearchListener(filteredCount ->  {
            // A zero count after filtering swaps the list for the "nothing found" text, and any
            // match brings the list back.
            if (filteredCount == 0) {
                showNotingFound();
            } else {
                hideNoItem();
            }

        });


        //RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mScoresRecyclerView.setLayoutManager(layoutManager);
        mScoresRecyclerView.setAdapter(mScoresAdapter);

        // View model
        ScoresViewModel viewModel = new ViewModelProvider(requireActivity()).get(ScoresViewModel.class);
        // With no arguments or no stored type, the fragment never subscribes and stays on its
        // inflated layout.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Type scoreType = (Type) arguments.getSerializable(KEY_TYPE);
            if (scoreType != null) {
                // Both branches do the same work and differ only in which LiveData they observe:
                // class scores for TYPE_CLASS, exam scores otherwise.
                if (scoreType == Type.TYPE_CLASS) {
                    viewModel.getClassScores().observe(getViewLifecycleOwner(), new Observer<List<ScoresModel>>() {
                        @Override
                        public void onChanged(List<ScoresModel> scoresModels) {
                            // Every emission, empty or not, ends the loading state first.
                            hideProgress();
                            // An empty list shows the "no score" text rather than the search text,
                            // so the user can tell no data apart from no match.
                            if (scoresModels.size() == 0) {
                                showNoScoreRecorded();
                            } else {
                                hideNoItem();
                                // the list is set together with the search query given to this fragment
                                String query = arguments.getString(KEY_QUERY);
                                mScoresAdapter.setList(scoresModels, query);
                            }
                        }
                    });
                } else {
                    viewModel.getExamScores().observe(getViewLifecycleOwner(), new Observer<List<ScoresModel>>() {
                        @Override
                        public void onChanged(List<ScoresModel> scoresModels) {
                            hideProgress();
                            if (scoresModels.size() == 0) {
                                showNoScoreRecorded();
                            } else {
                                hideNoItem();
                                // The query is read again at each emission, so a new list is
                                // always filtered by the query given at creation, not by one
                                // passed later to setQuery.
                                String query = arguments.getString(KEY_QUERY);
                                mScoresAdapter.setList(scoresModels, query);
                            }
                        }
                    });
                }
            }
        }
    }

    private void findViews(View view) {
        mScoresRecyclerView = view.findViewById(R.id.fragment_scores_recyclerView);
        mNoItemContainer = view.findViewById(R.id.fragment_scores_noItemContainer);
        txtNoItem = view.findViewById(R.id.fragment_scores_txtNoItem);
        mProgressBar = view.findViewById(R.id.fragment_scores_loading);
    }



    /**
     * A null query becomes an empty string. The adapter's animate-filter flag is set before
     * filtering, and the match count comes back through the search listener set in onViewCreated.
     */
    public void setQuery(String query) {
        if (!isDetached()) {
            if (query == null) {
                query = "";
            }
            mScoresAdapter.setAnimateFilter(true);
            mScoresAdapter.getFilter().filter(query);
        }
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        // Loading is over, so the list is shown. Visibility is changed only when it differs from
        // the target.
        if (mScoresRecyclerView.getVisibility() != View.VISIBLE) {
            mScoresRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showNotingFound() {
        if (mScoresRecyclerView.getVisibility() == View.VISIBLE) {
            mScoresRecyclerView.setVisibility(View.GONE);
        }
        mNoItemContainer.setVisibility(View.VISIBLE);
        txtNoItem.setText(R.string.no_item_founded);
    }

    private void showNoScoreRecorded() {
        if (mScoresRecyclerView.getVisibility() == View.VISIBLE) {
            mScoresRecyclerView.setVisibility(View.GONE);
        }
        mNoItemContainer.setVisibility(View.VISIBLE);
        txtNoItem.setText(R.string.no_score_for_you);
    }

    /**
     * Undoes either message: the container is hidden and the list is shown again.
     */
    private void hideNoItem() {
        if (mNoItemContainer.getVisibility() == View.VISIBLE) {
            mNoItemContainer.setVisibility(View.GONE);
        }
        if (mScoresRecyclerView.getVisibility() != View.VISIBLE) {
            mScoresRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
