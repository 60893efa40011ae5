/*
 * Shows the recorded voice attachments in a RecyclerView inside a bottom sheet and lets the user
 * delete them. The list lives in a MutableLiveData owned by the host, which must implement
 * AttachmentDialogCallback. With getInstance(activity) the host is the activity, and with
 * getInstance(fragment) it is the target fragment; onCreateView resolves the host from the used_in
 * argument. Deleting an item updates both the adapter and the shared LiveData, deletes its file
 * from disk and closes the sheet once nothing is left. Tearing down the view releases the shared
 * PlayerUtil instance.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.PlayerUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedVoiceModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.AttachedVoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class AttachedVoiceBottomSheet extends BottomSheetDialogFragment {
    /**
     * Argument key for where the host callback is looked up: USED_IN_ACTIVITY means the activity,
     * and any other value means the target fragment.
     */
    private static final String KEY_USED_IN = "used_in";
    public static final int USED_IN_ACTIVITY = 1;
    public static final int USED_IN_FRAGMENT = 2;
    /**
     * Argument key checked in onDestroyView; both factories store 3.
     */
    private static final String KEY_TYPE = "type";
    private MutableLiveData<List<AttachedVoiceModel>> mAttachedVoiceLiveData;
    private AttachedVoiceAdapter mAttachedVoiceAdapter;
    private RecyclerView mAttachedItemRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Bundle bundle = getArguments();

        if (bundle != null) {
            // The host is resolved here, so a host that lacks the callback fails with
            // IllegalArgumentException as soon as the view is created.
            int usedIn = bundle.getInt(KEY_USED_IN);
            if (usedIn == USED_IN_ACTIVITY) {
                if (getActivity() instanceof AttachmentDialogCallback) {
                    mAttachedVoiceLiveData =
                            ((AttachmentDialogCallback) getActivity()).getAttachedFilesLiveData();
                } else
                    throw new IllegalArgumentException(
                            "must impelement your activity from AttachmentDialogCallback"
                    );
            } else {
                if (getTargetFragment() instanceof AttachmentDialogCallback) {
                    mAttachedVoiceLiveData =
                            ((AttachmentDialogCallback) getTargetFragment()).getAttachedFilesLiveData();
                } else
                    throw new IllegalArgumentException(
                            "must impelement your fragment from AttachmentDialogCallback"
                    );
            }
        }

        View view = inflater.inflate(
                R.layout.dialog_attached_items_layout, container, false
        );

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void initViews() {
        iniVoiceRecyclerView();
    }

    private void iniVoiceRecyclerView() {
        // The adapter gets a copy, so the adapter's list and the LiveData's list are separate
        // objects, and onDelete edits each one on its own.
        List<AttachedVoiceModel> attachedVoiceModels = new ArrayList<>(mAttachedVoiceLiveData.getValue());

        mAttachedVoiceAdapter = new AttachedVoiceAdapter(getContext());

        mAttachedItemRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAttachedVoiceAdapter.setOnDeleteListener(new AttachedVoiceAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position, AttachedVoiceModel attachedVoiceModel) {
                // A fresh list is submitted so the adapter receives a new instance rather than its
                // current one.
                List<AttachedVoiceModel> fileList = new ArrayList<>(mAttachedVoiceAdapter.getCurrentList());
                List<AttachedVoiceModel> liveList = mAttachedVoiceLiveData.getValue();

                // The item is removed in place from the LiveData's own list; setValue below then
                // hands the same list back to notify observers.
                liveList.remove(attachedVoiceModel);

                // The recording is deleted from storage as well; a model with no file only drops
                // out of the two lists.
                if (attachedVoiceModel.getFile() != null)
                    attachedVoiceModel.getFile().delete();

                fileList.remove(attachedVoiceModel);
                mAttachedVoiceAdapter.submitList(fileList);

                // When the last item goes the sheet dismisses, and the LiveData is still updated
                // on the next line.
                if (fileList.size() == 0) {
                    dismiss();
                }
                mAttachedVoiceLiveData.setValue(liveList);
            }
        });

        mAttachedItemRecyclerView.setAdapter(mAttachedVoiceAdapter);

        mAttachedVoiceAdapter.submitList(attachedVoiceModels);
    }

    private void findViews(View view) {
        mAttachedItemRecyclerView = view.findViewById(R.id.attached_item_recyclerView);
    }


    public static AttachedVoiceBottomSheet getInstance(Fragment fragment) {
        AttachedVoiceBottomSheet attachedFileDialog = new AttachedVoiceBottomSheet();
        Bundle args = new Bundle();
        args.putInt(KEY_USED_IN, USED_IN_FRAGMENT);
        args.putInt(KEY_TYPE, 3);
        attachedFileDialog.setArguments(args);
        // onCreateView casts this target fragment to AttachmentDialogCallback.
        attachedFileDialog.setTargetFragment(fragment, 16);
        return attachedFileDialog;
    }

    public static AttachedVoiceBottomSheet getInstance(FragmentActivity activity) {
        AttachedVoiceBottomSheet attachedVoiceBottomSheet = new AttachedVoiceBottomSheet();
        Bundle args = new Bundle();
        args.putInt(KEY_USED_IN, USED_IN_ACTIVITY);
        args.putInt(KEY_TYPE, 3);
        attachedVoiceBottomSheet.setArguments(args);
        return attachedVoiceBottomSheet;
    }


    public interface AttachmentDialogCallback {
        MutableLiveData<List<AttachedVoiceModel>> getAttachedFilesLiveData();
    }

    @Override
    public void onDestroyView() {
        // Both factories store type 3, so the player is released whenever arguments exist, before
        // the view is torn down.
        if (getArguments() != null && getArguments().getInt(KEY_TYPE) == 3)
            PlayerUtil.getInstance().release();
        super.onDestroyView();
    }
}
