/*
 * Shows one storage category's title, size and a single-value chart in a bottom sheet, and deletes
 * that category's files: either all of them or only those older than an age picked on a slider.
 * The category model arrives as JSON in the fragment arguments and is parsed in onCreateView,
 * which also requires the host activity to implement OnCompleteCallback. A delete tap runs
 * deleteFilesInFolder, which picks folders by type and a cutoff time by slider position, then
 * deletes and measures the folders again on Util.EXECUTOR_SERVICE. The outcome is posted to the
 * main thread, where the sheet closes and the updated model goes to the activity.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.slider.Slider;
import com.google.gson.Gson;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.CircularChart;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.models.StorageManagerListModel;

import java.io.File;
import java.util.Calendar;

public class DeleteFilesBottomSheet extends BottomSheetDialogFragment {

    private TextView txtTitle;
    private TextView txtSize;
    private CircularChart mCircularChart;
    private RelativeLayout btnDelete;
    private ProgressBar btnDeleteProgress;
    private TextView txtDeleteText;
    private Slider mSlider;
    /**
     * The host activity, cast in onCreateView; it receives the model with its new size once the
     * deletion finishes.
     */
    private OnCompleteCallback<StorageManagerListModel> mOnCompleteCallback;
    /**
     * Parsed from the arguments in onCreateView; it stays null if no arguments were set.
     */
    private StorageManagerListModel mStorageManagerListModel;

    public static DeleteFilesBottomSheet getInstance(StorageManagerListModel storageManagerListModel) {
        DeleteFilesBottomSheet deleteFilesBottomSheet = new DeleteFilesBottomSheet();

        Bundle args = new Bundle();
        // The model is stored as a JSON string, so it fits in the arguments Bundle without being
        // Parcelable and is parsed again on creation.
        args.putString("mStorageManagerListModel", new Gson().toJson(storageManagerListModel));
        deleteFilesBottomSheet.setArguments(args);
        return deleteFilesBottomSheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            String mStorageManagerListModelToString = args.getString("mStorageManagerListModel");
            mStorageManagerListModel = new Gson().fromJson(mStorageManagerListModelToString, StorageManagerListModel.class);
        }

        // The host must implement OnCompleteCallback before the sheet is shown; otherwise creating
        // the view throws. The generic cast is unchecked.
        if (getActivity() instanceof OnCompleteCallback) {
            mOnCompleteCallback = (OnCompleteCallback<StorageManagerListModel>) getActivity();
        } else throw new IllegalArgumentException("implement activity from OnCompleteCallback");
        return inflater.inflate(R.layout.dialog_delete_files_bottom_sheet_layot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
        // Peek height needs the measured height, which is only known after layout. The listener
        // removes itself after the first pass, so this runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((BottomSheetDialog) getDialog()).getBehavior().setPeekHeight(view.getMeasuredHeight());
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initViews() {
        // Keys are the same type codes that deleteFilesInFolder switches on. For example, type 2
        // maps to color_pdf, matching its PDF folders.
        SparseIntArray colors = new SparseIntArray();
        colors.put(1, R.color.color_audio);
        colors.put(4, R.color.color_file);
        colors.put(2, R.color.color_pdf);
        colors.put(3, R.color.color_picture);
        colors.put(5, R.color.color_profile_picture);
        colors.put(6, R.color.color_video);
        if (mStorageManagerListModel != null) {
            txtTitle.setText(mStorageManagerListModel.getTitle());
            txtSize.setText(FileUtil.getFileSizeToString(mStorageManagerListModel.getSize(), false));
            mCircularChart.setValues(new float[]{mStorageManagerListModel.getSize()}, new int[]{ContextCompat.getColor(getContext(), colors.get(mStorageManagerListModel.getType()))}, true);
        }
        btnDelete.setOnClickListener((v) -> {
            deleteFilesInFolder(mStorageManagerListModel.getType());
        });
    }

    /**
     * 1- audio
     * 2- pdf
     * 3- picture
     * 4- file
     * 5- profile picture
     * 6- Video
     */
    private void deleteFilesInFolder(int type) {
        // The delete label is swapped for a spinner and never swapped back, because the sheet is
        // dismissed when the work finishes.
        txtDeleteText.setVisibility(View.GONE);
        btnDeleteProgress.setVisibility(View.VISIBLE);
        File[] folders = null;
        // Type codes 1 to 6 pick their folders; any other type leaves folders null, and no
        // background work starts.
        switch (type) {
            case 1:
                folders = FileDownloader.getAudioFolders(getContext());
                break;
            case 2:
                folders = FileDownloader.getPDFFolders(getContext());
                break;
            case 3:
                folders = FileDownloader.getImageFolders(getContext());
                break;
            case 4:
                folders = FileDownloader.getFileFolders(getContext());
                break;
            case 5:
                folders = new File[]{SmartProfileImageView.getProfilePhotoFolder(getContext())};
                break;
            case 6:
                folders = FileDownloader.getVideoFolders(getContext());
                break;
        }
        int dayOffset = 0;
        // Slider positions 0, 1 and 2 mean 7, 30 and 90 days back. Any other position leaves the
        // offset at 0, which later means deleting everything.
        switch ((int) mSlider.getValue()) {
            case 0:
                dayOffset = -7;
                break;
            case 1:
                dayOffset = -30;
                break;
            case 2:
                dayOffset = -90;
                break;
        }
        long time = 0;
        // Example: at slider position 1, the calendar moves to 30 days before now, and files last
        // modified before that moment are removed.
        if (dayOffset != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
            time = calendar.getTimeInMillis();
        }

        if (folders != null) {
            final long finalTime = time;
            File[] finalFolders = folders;
            Util.EXECUTOR_SERVICE.execute(() -> {

                // A time of 0 marks the no-age-limit case, so every file in the folders is
                // deleted.
                if (finalTime == 0) {
                    for (File folder : finalFolders) {
                        FileUtil.deleteFilesInFolder(folder);
                    }
                } else {
                    deleteFilesOlderThan(finalFolders, finalTime);
                }

                // Size is measured after deletion, so the model reports what is left on disk.
                long size = 0;

                for (File folder : finalFolders) {
                    size += FileUtil.getFolderSize(folder);
                }
                final long finalSize = size;

                // Dismissing and calling back touch the UI and the activity, so they run on the
                // main thread.
                Util.postOnMainThread(() -> {
                    // The host may have saved its state or been recreated by the time the files
                    // are gone.
                    if (isAdded()) dismissAllowingStateLoss();

                    if (mOnCompleteCallback != null) {
                        // The model's size is updated in place before it is handed to the
                        // activity.
                        mStorageManagerListModel.setSize(finalSize);
                        mOnCompleteCallback.onSuccess(mStorageManagerListModel);
                    }
                });

            });
        }


    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet opens fully expanded and sized to its content, instead of stopping at a
        // partial height first.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setFitToContents(true);
        return dialog;

    }


    /**
     * Walks each folder recursively. Only regular files with lastModified strictly before time are
     * deleted; directories are kept. Null entries and folders whose listFiles returns null are
     * skipped, and delete results are not checked.
     */
    private void deleteFilesOlderThan(File[] files, long time) {
        if (files == null) {
            return;
        }

        for (File myFile : files) {
            if (myFile != null) {
                File[] subFile = myFile.listFiles();
                if (subFile != null)
                    for (File file : subFile) {
                        if (file.isDirectory()) {
                            deleteFilesOlderThan(new File[]{file}, time);
                        } else {
                            if (file.lastModified() < time)
                                file.delete();
                        }
                    }
            }

        }
    }

    private void findViews(View view) {
        txtTitle = view.findViewById(R.id.dialog_delete_files_txtTitle);
        txtSize = view.findViewById(R.id.dialog_delete_files_txtSize);
        mCircularChart = view.findViewById(R.id.dialog_delete_files_chart);
        btnDelete = view.findViewById(R.id.dialog_delete_files_btnDelete);
        btnDeleteProgress = view.findViewById(R.id.dialog_delete_files_btnDeleteProgress);
        txtDeleteText = view.findViewById(R.id.dialog_delete_files_btnDeleteText);
        mSlider = view.findViewById(R.id.dialog_delete_files_slider);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                // design_bottom_sheet is the Material container around the content; clearing its
                // background and the window's lets the layout's own background show through.
                View bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheetView.setBackgroundColor(Color.TRANSPARENT);
                if (getResources().getBoolean(R.bool.isTablet)) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    WindowManager.LayoutParams params = dialogWindow.getAttributes();

                    // On tablets the window takes 65% of the screen width; for example, 1600 px
                    // becomes 1040 px.
                    params.width = (int) (0.65 * width);
                    dialogWindow.setAttributes(params);
                }
            }
        }
    }


}
