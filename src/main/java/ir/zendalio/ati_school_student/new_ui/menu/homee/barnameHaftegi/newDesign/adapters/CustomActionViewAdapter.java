/*
 * Lists resolved activities as rows that each show an icon, a label and a checkbox, and lets the
 * user pick one. Icons and labels are loaded through the PackageManager passed to the constructor.
 * The adapter-wide mSelectedCheckBox links the rows, so a click can uncheck the row picked before
 * it. On bind, a row is pre-checked when its activity class name equals the value stored under
 * CustomActionViewBottomSheet.KEY_SELECTED_BROWSER_NAME. A click reports the position and item to
 * the listener, but only if setOnListItemClickListener was called first.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.MCS;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.barnameHaftegi.newDesign.dialogs.CustomActionViewBottomSheet;

import java.util.List;

public class CustomActionViewAdapter extends RecyclerView.Adapter<CustomActionViewAdapter.ActionViewViewHolder> {

    private List<ResolveInfo> mResolveInfos;
    private PackageManager mPackageManager;
    /**
     * Holds the checkbox view that was last checked, not a position. Every holder reads and writes
     * it, so at most one checkbox is cleared when another row is chosen.
     */
    private CheckBox mSelectedCheckBox;

    private OnListItemClickListener<ResolveInfo> mOnListItemClickListener;

    public CustomActionViewAdapter(List<ResolveInfo> resolveInfos, PackageManager packageManager) {
        mResolveInfos = resolveInfos;
        mPackageManager = packageManager;
    }


    @NonNull
    @Override
    public ActionViewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_custom_action_view, viewGroup, false);
        return new ActionViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewViewHolder actionViewViewHolder, int i) {
        ResolveInfo resolveInfo = mResolveInfos.get(i);
        actionViewViewHolder.bindView(resolveInfo);
    }

    @Override
    public int getItemCount() {
        return mResolveInfos.size();
    }

    class ActionViewViewHolder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        TextView txtName;
        CheckBox mCheckBox;
        LinearLayout root;

        public ActionViewViewHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.item_custom_actionView_imgIcon);
            txtName = itemView.findViewById(R.id.item_custom_actionView_txtName);
            mCheckBox = itemView.findViewById(R.id.item_custom_actionView_checkBox);

            // The root is taken as the icon's direct parent. The item layout must therefore nest
            // the icon directly inside a LinearLayout, or this cast throws ClassCastException.
            root = (LinearLayout) imgIcon.getParent();
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks the previous checkbox only when it belongs to another row, so
                    // clicking the row that is already checked leaves it checked.
                    if (mSelectedCheckBox != null) {
                        if (mSelectedCheckBox != mCheckBox) {
                            mSelectedCheckBox.setChecked(false);
                        }
                    }

                    mCheckBox.setChecked(true);
                    mSelectedCheckBox = mCheckBox;

                    if (mOnListItemClickListener != null) {
                        // The position is read when the click happens, so the item handed over
                        // matches the list as it is now, not as it was when the holder was
                        // created.
                        mOnListItemClickListener.onItemClicked(getAdapterPosition(), mResolveInfos.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bindView(ResolveInfo resolveInfo) {
            Drawable drawable = resolveInfo.loadIcon(mPackageManager);
            imgIcon.setImageDrawable(drawable);

            CharSequence label = resolveInfo.loadLabel(mPackageManager);
            txtName.setText(label);

            // get last selected
            String lastSelected = MCS.getMyString(itemView.getContext(), CustomActionViewBottomSheet.KEY_SELECTED_BROWSER_NAME, "");
            // The stored value is compared with activityInfo.name, the activity class name, not
            // the package name.
            if (lastSelected.equals(resolveInfo.activityInfo.name)) {
                mCheckBox.setChecked(true);
                mSelectedCheckBox = mCheckBox;
            } else {
                // This explicit uncheck matters because holders are recycled: without it a reused
                // view could keep the check of an earlier row.
                mCheckBox.setChecked(false);
            }
        }
    }

    public void setOnListItemClickListener(OnListItemClickListener<ResolveInfo> onListItemClickListener) {
        mOnListItemClickListener = onListItemClickListener;
    }
}
