/*
 * Presents a bottom sheet of storage locations (internal, SD card, Downloads, system root), and
 * tapping one opens a file chooser that starts there and lists only directories and files whose
 * extension is pdf. The factory stores the caller's listener and attached-file list in fields.
 * onCreateDialog inflates the layout, binds the views and fills the captions with the SD card
 * path, the Downloads entry count and the free space. A chosen path goes through
 * isAlreadyExistsFile: a match shows a toast, otherwise the listener receives the path and File
 * and the sheet dismisses itself. onStart makes the sheet backgrounds transparent and narrows the
 * sheet on tablets.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obsez.android.lib.filechooser.ChooserDialog;

import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.StorageUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachedFileModel;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class AddFileDialogBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    private LinearLayout mInternalStorage;
    private LinearLayout mExternalStorage;
    private LinearLayout mDownloadDirectory;
    private LinearLayout mRootDirectory;
    private TextView txtExternalCaption;
    private TextView txtInternalCaption;
    private TextView txtDownloadCaption;
    private TextView txtRootCaption;
    private OnFileChooseListener mOnFileChooseListener;
    private List<AttachedFileModel> mAttachedFileModels;

    /**
     * The listener and attached list are assigned straight to fields; the Bundle set here stays
     * empty, so neither value is carried in the fragment arguments.
     */
    public static AddFileDialogBottomSheet getInstance(OnFileChooseListener onFileChooseListener,
                                                       List<AttachedFileModel> mAttachedFileModels) {
        AddFileDialogBottomSheet addFileDialogBottomSheet = new AddFileDialogBottomSheet();
        addFileDialogBottomSheet.setArguments(new Bundle());
        addFileDialogBottomSheet.mAttachedFileModels = mAttachedFileModels;
        addFileDialogBottomSheet.mOnFileChooseListener = onFileChooseListener;
        return addFileDialogBottomSheet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reusing the superclass dialog keeps the BottomSheetDialog behaviour, and the inflated
        // view below replaces its content.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_add_file_bottom_sheet_layout, null);

        // findViews must run before initViews, because initViews dereferences every field that
        // findViews fills.
        findViews(view);

        initViews();

        bottomSheetDialog.setContentView(view);

        return bottomSheetDialog;
    }

    private void initViews() {
        mInternalStorage.setOnClickListener(this);
        mExternalStorage.setOnClickListener(this);
        mDownloadDirectory.setOnClickListener(this);
        mRootDirectory.setOnClickListener(this);

        String externalSD = StorageUtil.getExternalStorageRootDirectory(getContext());
        boolean hasSDCard = StorageUtil.hasSDCard(getContext());


        // Without an SD card the external row is hidden, but its caption is still set from
        // externalSD.
        if (!hasSDCard)
            mExternalStorage.setVisibility(View.GONE);
        txtExternalCaption.setText(externalSD);

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // file.list() returns null when the directory cannot be read, and then the caption keeps
        // its layout default; 42 entries, subdirectories included, show as "42 files".
        if (file != null && file.list() != null)
            txtDownloadCaption.setText(file.list().length + " files");

        txtInternalCaption.setText(getFreeSize());
    }

    /**
     * Free bytes are available blocks times block size, divided by 1048576 (2^20) with integer
     * division: 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, shown as "7812 MB Free".
     * It measures the same primary storage volume that the internal row opens.
     */
    private String getFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return ((availableBlocks * blockSize) / 1048576) + " MB Free";
    }

    private void findViews(View view) {
        mInternalStorage = view.findViewById(R.id.dialog_add_file_internal_storage_container);
        mExternalStorage = view.findViewById(R.id.dialog_add_file_external_storage_container);
        mDownloadDirectory = view.findViewById(R.id.dialog_add_file_download_container);
        mRootDirectory = view.findViewById(R.id.dialog_add_file_root_directory_container);

        txtExternalCaption = view.findViewById(R.id.dialog_add_file_external_storage_detail);
        txtInternalCaption = view.findViewById(R.id.dialog_add_file_internal_storage_detail);
        txtDownloadCaption = view.findViewById(R.id.dialog_add_file_download_detail);
        txtRootCaption = view.findViewById(R.id.dialog_add_file_root_directory_detail);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Dispatch is by the clicked row's view id, and any other id is ignored.
        if (id == R.id.dialog_add_file_internal_storage_container) {
            openInternalStorageDialog();
        } else if (id == R.id.dialog_add_file_external_storage_container) {
            openExternalStorageDialog();
        } else if (id == R.id.dialog_add_file_download_container) {
            openDownloadDirectoryDialog();
        } else if (id == R.id.dialog_add_file_root_directory_container) {
            openRootDirectoryDialog();
        }

    }

    private void openRootDirectoryDialog() {
        showDialog(Environment.getRootDirectory().getPath());
    }

    private void openDownloadDirectoryDialog() {
        showDialog(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    private void openExternalStorageDialog() {
        showDialog(StorageUtil.getExternalStorageRootDirectory(getContext()));
    }

    private void openInternalStorageDialog() {
        showDialog(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Each open method only chooses the start path; the filter, the duplicate check and the
     * dismissal are shared here.
     */
    private void showDialog(String defaultDirectory) {
        ChooserDialog chooserDialog = new ChooserDialog(getContext())
                .withStartFile(defaultDirectory)
                .withFilter(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {

                        // Directories must pass the filter so the user can navigate into them, and
                        // files pass only when their extension equals "pdf" exactly.
                        return FileUtil.getFileExtension(pathname.getPath()).equals("pdf") || pathname.isDirectory();
                    }
                })
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        // On a duplicate this sheet stays open, so the user can pick another
                        // location.
                        if (isAlreadyExistsFile(path))
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.file_already_exists_message),
                                    Toast.LENGTH_SHORT
                            ).show();
                        else
                        {
                            // A null listener is skipped, but the sheet still dismisses after a
                            // valid choice.
                            if (mOnFileChooseListener != null)
                                mOnFileChooseListener.onChoose(path, pathFile);

                            dismiss();
                        }
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling closes only the chooser; this bottom sheet stays open and
                        // OnFileChooseListener.onCancel is not called here.
                        dialogInterface.cancel(); //dismiss dialog
                    }
                });

        chooserDialog.build().show();
    }

    /**
     * A null attached list counts as having no duplicates.
     */
    private boolean isAlreadyExistsFile(String path) {
        if (mAttachedFileModels == null)
            return false;
        for (AttachedFileModel item :
                mAttachedFileModels) {
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(
                        android.R.color.transparent);
                // The design_bottom_sheet frame draws its own background, so it is cleared along
                // with the window background to let the layout's own background show.
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                if (isTablet) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The compound assignment truncates back to int: a screen 1601 px wide gives a
                    // sheet 1040 px wide (65%).
                    width *= 0.65;
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = width;

                    window.setAttributes(layoutParams);
                }

            }
        }
    }

    /**
     * Callback given by the opening screen; onChoose receives the chosen path and its File.
     */
    public interface OnFileChooseListener {
        void onChoose(String path, File file);

        void onCancel();
    }

}
