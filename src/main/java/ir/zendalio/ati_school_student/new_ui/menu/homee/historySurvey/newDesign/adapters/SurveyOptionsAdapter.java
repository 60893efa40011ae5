/*
 * Shows a survey's options as checkable rows and limits how many can be checked at once. The
 * constructor pre-checks options whose name appears in the already-answered list. After that, each
 * row tap toggles its option according to the current checked count and the limit. The checked
 * flag stored on each model is the source of truth, and bindView copies it back to recycled
 * checkboxes. getSelectedSurveyIds reads those flags to collect the chosen option ids.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.historySurvey.newDesign.models.SurveyOptionsModel;

import java.util.ArrayList;
import java.util.List;

public class SurveyOptionsAdapter extends RecyclerView.Adapter<SurveyOptionsAdapter.SurveyOptionViewHolder> {

    private Context mContext;
    private List<SurveyOptionsModel> mOptionsModels;
    /**
     * Maximum number of options that may be checked at the same time.
     */
    private int mCanSelectMultiple;

    public SurveyOptionsAdapter(Context pContext, List<SurveyOptionsModel> pOptionsModels, List<String> pAlreadyAnsweredOptionsList, int pCanSelectMultiple) {
        mContext = pContext;
        mOptionsModels = pOptionsModels;
        mCanSelectMultiple = pCanSelectMultiple;

        // An option is checked only when its name matches an entry in the already-answered list.
        // Every other option is explicitly unchecked, which overwrites any earlier state on the
        // shared models.
        for (SurveyOptionsModel optionsModel : pOptionsModels) {
            if (pAlreadyAnsweredOptionsList.contains(optionsModel.getOptionsName()))
                optionsModel.setChecked(true);
            else
                optionsModel.setChecked(false);
        }

    }

    @Override
    public SurveyOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_options_layout, parent, false);
        return new SurveyOptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SurveyOptionViewHolder holder, int position) {
        holder.bindView(mOptionsModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mOptionsModels.size();
    }

    class SurveyOptionViewHolder extends RecyclerView.ViewHolder {
        TextView txtSurveyOptionName;
        CheckBox chbSurveySelectOption;
        LinearLayout mSurveyOptionRoot;

        public SurveyOptionViewHolder(final View itemView) {
            super(itemView);

            txtSurveyOptionName = itemView.findViewById(R.id.survey_option_list_item_txtOptionName);
            chbSurveySelectOption = itemView.findViewById(R.id.survey_option_list_item_chbSelectOption);
            mSurveyOptionRoot = itemView.findViewById(R.id.survey_option_list_item_root);

            mSurveyOptionRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is taken over all models, including rows that are not on screen.
                    // With a limit of 2 and 1 option checked, a tap toggles the option either way.
                    // With 2 checked, a tap can only uncheck.
                    final int selectedOptionsCount = getSelectedCount();
                    if (selectedOptionsCount < mCanSelectMultiple) {
                        if (chbSurveySelectOption.isChecked()) {
                            mOptionsModels.get(getAdapterPosition()).setChecked(false);
                            chbSurveySelectOption.setChecked(false);
                        } else {
                            mOptionsModels.get(getAdapterPosition()).setChecked(true);
                            chbSurveySelectOption.setChecked(true);
                        }
                    } else if (selectedOptionsCount == mCanSelectMultiple) {
                        // At the limit, the model flag rather than the checkbox decides the case.
                        // Unchecking is allowed, and checking another option only shows the limit
                        // message.
                        if (mOptionsModels.get(getAdapterPosition()).isChecked()) {
                            mOptionsModels.get(getAdapterPosition()).setChecked(false);
                            chbSurveySelectOption.setChecked(false);
                        } else {
                            Toast.makeText(itemView.getContext(), v.getContext().getString(R.string.you_can_select_just_x_number, mCanSelectMultiple), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // This branch is reached when more options are checked than the limit
                        // allows, which preselection from earlier answers can cause. Every tap
                        // then only shows the message and changes nothing, including taps meant to
                        // uncheck.
                        Toast.makeText(itemView.getContext(), v.getContext().getString(R.string.you_can_select_just_x_number, mCanSelectMultiple), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        void bindView(SurveyOptionsModel pOptionsModel) {
            txtSurveyOptionName.setText(pOptionsModel.getOptionsName());
            // The checkbox is restored from the model because recycled holders keep the previous
            // row's checkbox state.
            chbSurveySelectOption.setChecked(pOptionsModel.isChecked());
        }
    }

    /**
     * Counts checked flags across the whole option list, not only the visible rows.
     */
    private int getSelectedCount() {
        int selectedCount = 0;
        for (SurveyOptionsModel optionsModel : mOptionsModels) {
            if (optionsModel.isChecked()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Returns the ids of checked options in list order. The result is empty when nothing is
     * checked.
     */
    public List<String> getSelectedSurveyIds() {
        List<String> selectedSurveyOptions = new ArrayList<>();
        for (SurveyOptionsModel optionsModel : mOptionsModels) {
            if (optionsModel.isChecked()) {
                selectedSurveyOptions.add(optionsModel.getSurveyOptionsId());
            }
        }
        return selectedSurveyOptions;
    }

}
