/*
 * Hosts a score table view for one Type, class or exam, passed in through getInstance. The type is
 * read from the arguments in onCreate, before the view exists, so initViews can branch on it once
 * findViews has located the table view in onViewCreated. The ScoresViewModel here is scoped to
 * this fragment, so it is a separate instance from one obtained with the activity as owner. The
 * table adapter, header list and sidebar and content models are declared alongside for building
 * table data from a list of ScoresModel.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.adapters.ScoresTableAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoreTableSidebarModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.models.ScoresModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.nomarat.newDesign.viewModel.ScoresViewModel;
import ir.belmevik.smarttable.views.TableView2.SmartTableView2;

import java.util.ArrayList;
import java.util.List;

public class ScoresFragment2 extends Fragment {

    public enum Type {
        TYPE_EXAM, TYPE_CLASS;

        /**
         * The mapping is the same as in ScoresFragment.Type, with TYPE_EXAM giving "0" and
         * TYPE_CLASS giving "1". The two enums are distinct types and cannot stand in for each
         * other.
         */
        public String getTypeValue() {
            return this == TYPE_EXAM ? "0" : "1";
        }
    }

    private ScoresTableAdapter mScoresTableAdapter;
    private List<String> headerItems = new ArrayList<>();
    private SmartTableView2 mSmartTableView2;

    private Type mType;


    public static ScoresFragment2 getInstance(Type type) {
        ScoresFragment2 fragment = new ScoresFragment2();
        Bundle bundle = new Bundle();
        // The key "mType" must match the key read back in onCreate.
        bundle.putSerializable("mType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ScoresFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // mType stays null when there are no arguments, and initViews then skips its
            // TYPE_CLASS branch.
            mType = (Type) args.getSerializable("mType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_class_scores, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        initViews();

        ScoresViewModel viewModel = new ViewModelProvider(this).get(ScoresViewModel.class);
        getArguments();


    }

    private void initViews() {
        if (mType == Type.TYPE_CLASS) {

        }
    }
    private void generateClassTableDataAndUpdateTable(List<ScoresModel> models) {
        List<String> headeritems = new ArrayList<>();
        List<ScoreTableSidebarModel> sidebarModels = new ArrayList<>();

        for (ScoresModel model : models) {
        }
    }


    private void findViews(View view) {
        mSmartTableView2 = view.findViewById(R.id.fragment_scores_scoresTable);

    }
}
