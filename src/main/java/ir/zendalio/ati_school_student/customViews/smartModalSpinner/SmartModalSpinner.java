/*
 * Spinner that opens a searchable list dialog when tapped and shows the picked item's text.
 * setAdapter wires it up: it registers its own item-selected listener on the adapter, which sets
 * the text and closes the dialog, and makes a click open a fresh dialog when the adapter has rows.
 * setPreventFirstSelection and setNoItemText only shape the initial selection when called before
 * setAdapter.
 */
package ir.zendalio.ati_school_student.customViews.smartModalSpinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ir.belmevik.smartspinner.SmartSpinner;

public class SmartModalSpinner extends SmartSpinner {
    private SmartSpinnerAdapter mAdapter;
    private SmartSpinnerDialog mDialog;
    private SmartSpinnerAdapter.OnItemSelectListener mOnItemSelectListener;
    private boolean mPreventFirstSelection = false ;
    private String mNoItemText ;


    public SmartModalSpinner(Context context) {
        super(context);
    }

    public SmartModalSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartModalSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setAdapter(final SmartSpinnerAdapter adapter, final FragmentManager fragmentManager, final String tag) {
        mAdapter = adapter;
        mDialog = SmartSpinnerDialog.getInstance(mAdapter);
        // Takes the listener from an earlier call off this adapter, so calling again with the same
        // adapter does not register it twice.
        if (mOnItemSelectListener != null) {
            mAdapter.getOnItemSelectedListener().remove(mOnItemSelectListener);
        }

        // Reads mDialog when it runs, and openSpinnerDialog replaces that field, so it closes the
        // dialog currently shown.
        mOnItemSelectListener = position -> {
            if (mDialog != null) {
                setText(mAdapter.getItem(position));
                if (!mDialog.isDetached())
                    mDialog.dismiss();
            }
        };
        mAdapter.addOnItemSelectedListener(mOnItemSelectListener);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows a click does nothing.
                if(mAdapter.getItemCount()>0)
                openSpinnerDialog(fragmentManager, tag);
            }
        });
        // On an empty adapter, position 0 falls through to the no-item text in setSelected.
        if (!mPreventFirstSelection) {
            setSelected(0);
        }
    }

    private void openSpinnerDialog(FragmentManager fragmentManager, String tag) {
        // A new fragment for every opening; the instance made in setAdapter is only replaced.
        mDialog = SmartSpinnerDialog.getInstance(mAdapter);
        mDialog.showDialog(fragmentManager, tag);
    }

    /**
     * Skips the spinner's own listener so no dialog close is attempted when selecting from code,
     * then sets the text itself. Any position at or past getItemCount shows mNoItemText, which
     * stays null unless set.
     */
    public void setSelected(int position) {
        if(mAdapter.getItemCount()>position) {
            for (int i = 0; i < mAdapter.getOnItemSelectedListener().size(); i++) {
                if(mAdapter.getOnItemSelectedListener().get(i) != mOnItemSelectListener){
                    ((SmartSpinnerAdapter.OnItemSelectListener) mAdapter.getOnItemSelectedListener().get(i)).onItemSelected(position);
                }
            }
            setText(mAdapter.getItem(position));
        } else {
            setText(mNoItemText);
        }
    }

    public void setPreventFirstSelection(boolean preventFirstSelection) {
        mPreventFirstSelection = preventFirstSelection;
    }

    public void setNoItemText(String noItemText) {
        mNoItemText = noItemText;
    }
}
