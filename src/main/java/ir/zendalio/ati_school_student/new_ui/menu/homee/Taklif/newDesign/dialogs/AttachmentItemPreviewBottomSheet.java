/*
 * Shows a post's attachments in a bottom sheet, split into an image grid, a grid for other files
 * and a list of voice clips. The attachment list and a screenshot flag travel as fragment
 * arguments. onCreate parses the list and sorts each attachment into one of three lists by
 * extension. onViewCreated then binds the views, builds the click listeners and fills each
 * RecyclerView, hiding any section whose list is empty. Tapping an image opens a full-screen
 * slider; tapping any other file opens a locally found copy; a long press on any item opens a
 * detail dialog.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gun0912.tedbottompicker.GridSpacingItemDecoration;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemLongClickListener;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.FullScreenSliderActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.AttachmentModel;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.AttachmentPreviewGridAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.Taklif.newDesign.adapters.AttachmentVoiceAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentItemPreviewBottomSheet extends BottomSheetDialogFragment {
    private static final String KEY_URLS = "urls";
    private static final String KEY_TYPE = "type";
    //------------------------
    private RecyclerView mImagesRecyclerView;//4 col grid
    private RecyclerView mFilesRecyclerView;//4 col grid
    private RecyclerView mVoiceRecyclerView;//linear
    private AttachmentVoiceAdapter mVoiceAdapter;//linear
    private List<AttachmentModel> mAttachmentModels;
    //------------------------
    private List<AttachmentModel> mImageList = new ArrayList<>();//image list
    private List<AttachmentModel> mFileList = new ArrayList<>();//other files
    private List<AttachmentModel> mVoiceList = new ArrayList<>();//Audio
    //------------------------
    private AttachmentPreviewGridAdapter.OnItemClickListener mOnItemClickListener;
    private OnListItemLongClickListener<AttachmentModel> mOnAttachmentLongClickListener;

    public AttachmentItemPreviewBottomSheet() {
        /** Required empty public constructor*/
    }

    /**
     * The list is stored as JSON and the flag as a boolean in the arguments, so a fragment
     * recreated through the empty constructor still has its data; the flag is read only when an
     * image is tapped.
     */
    public static AttachmentItemPreviewBottomSheet getInstance(List<AttachmentModel> list, boolean disableScreenshot) {
        AttachmentItemPreviewBottomSheet fragment = new AttachmentItemPreviewBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("mAttachmentModels", new Gson().toJson(list));
        bundle.putBoolean("disableScreenshot", disableScreenshot);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or an empty JSON string, all three lists stay empty and every section
        // is hidden later.
        if (getArguments() != null) {
            String json = getArguments().getString("mAttachmentModels");
            if(TextUtils.isEmpty(json)){
                return;
            }

            mAttachmentModels = new Gson().fromJson(json, new TypeToken<List<AttachmentModel>>() {
            }.getType());

            // Each model lands in exactly one list: images and voice by their detected type, and
            // everything else, including video, in the file list.
            for (AttachmentModel model : mAttachmentModels) {
                int type = FileUtil.getFileModelTypeFromExtension(model.getExtension());

                //Video is file
                if (type == FileUtil.FileType.TYPE_IMAGE) {
                    mImageList.add(model);
                } else if (type == FileUtil.FileType.TYPE_VOICE) {
                    mVoiceList.add(model);
                } else {
                    mFileList.add(model);
                }
            }
        }
    }

    /**
     * Shows the sheet only when no fragment with this tag is already attached, so a quick double
     * tap does not stack two copies.
     */
    public void showPreviewDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager.findFragmentByTag(tag) == null) {
            show(fragmentManager, tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_attachment_preview_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the views must be bound and the listeners built before initRecyclerView,
        // or the adapters would receive null fields.
        findViews(view);
        initListener();
        initRecyclerView();
    }

    private void initListener() {
        mOnItemClickListener = new AttachmentPreviewGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position, AttachmentModel model, List<AttachmentModel> contentModels) {
                // The type is worked out again from the extension rather than taken from which
                // grid was tapped.
                int modelType = FileUtil.getFileModelTypeFromExtension(model.getExtension());
                if (modelType == FileUtil.FileType.TYPE_IMAGE) {
                    // The slider gets only file ids, one per model in the adapter's list, and
                    // starts at the tapped position; for example, tapping the third of five images
                    // forwards that adapter position unchanged.
                    List<DownloadablePhotoSlider.SliderModel> sliderModels = new ArrayList<>();
                    for (AttachmentModel attachmentModel : contentModels) {
                        DownloadablePhotoSlider.SliderModel sliderModel = new DownloadablePhotoSlider.SliderModel();
                        sliderModel.setFileId(attachmentModel.getFileId());
                        sliderModels.add(sliderModel);
                    }
                    Intent intent = new Intent(getContext(), FullScreenSliderActivity.class);
                    intent.putExtra("slider_model_json", FullScreenSliderActivity.generateSliderModelJason(sliderModels));
                    intent.putExtra("image_position", position);
                    // With no arguments the flag defaults to false. The toolbar is shown exactly
                    // when screenshots are not disabled, so both extras come from the same flag.
                    boolean disableScreenshot = false;
                    if (getArguments() != null) {
                        disableScreenshot = getArguments().getBoolean("disableScreenshot");
                    }
                    intent.putExtra("show_toolbar", !disableScreenshot);
                    intent.putExtra("disable_screenshot", disableScreenshot);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    File file;
                    // PDFs are searched in the PDF folders and other files in the folders from
                    // getFolders with 22. If no local copy is found, the tap does nothing; if no
                    // app can open the file, the callback shows a toast.
                    if (modelType == FileUtil.FileType.TYPE_PDF) {
                        file = FileUtil.findFileByFileId(model.getFileId(), FileDownloader.getPDFFolders(getContext()));
                    } else {
                        file = FileUtil.findFileByFileId(model.getFileId(), FileDownloader.getFolders(getContext(), 22));
                    }
                    if (file != null) {
                        FileUtil.openFile(getContext(), file, null, () -> Toast.makeText(getContext(), R.string.no_app_found_to_open_file, Toast.LENGTH_SHORT).show());
                    }
                }
            }
        };

        mOnAttachmentLongClickListener = new OnListItemLongClickListener<AttachmentModel>() {
            @Override
            public void onItemLongClick(int position, AttachmentModel item) {
                openAttachmentDetail(item);
            }
        };
    }

    /**
     * A new dialog instance is built on every long press, but it is shown only when none with this
     * fixed tag is attached to the parent manager.
     */
    private void openAttachmentDetail(AttachmentModel attachmentModel) {
        AttachmentDetailDialog detailDialog = AttachmentDetailDialog.getInstance(attachmentModel);
        if (getParentFragmentManager().findFragmentByTag("attachment_detail_dialog") == null) {
            detailDialog.show(getParentFragmentManager(), "attachment_detail_dialog");
        }
    }

    /**
     * Both grids use 4 columns with the 4dp margin as spacing, edges included. Decorations are
     * added each time this runs, so it is called once per created view.
     */
    private void initRecyclerView() {
        //Image attachment
        int spanCount = 4, spacing = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        if (mImageList.size() == 0) {
            mImagesRecyclerView.setVisibility(View.GONE);
        } else {
            mImagesRecyclerView.setVisibility(View.VISIBLE);
            AttachmentPreviewGridAdapter imagePreviewAdapter = new AttachmentPreviewGridAdapter(mImageList);
            imagePreviewAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
            imagePreviewAdapter.setOnItemClickListener(mOnItemClickListener);
            mImagesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
            mImagesRecyclerView.setLayoutManager(layoutManager);
            mImagesRecyclerView.setAdapter(imagePreviewAdapter);
        }

        //file list attachment
        if (mFileList.size() == 0) {
            mFilesRecyclerView.setVisibility(View.GONE);
        } else {
            mFilesRecyclerView.setVisibility(View.VISIBLE);
            AttachmentPreviewGridAdapter filePreviewAdapter = new AttachmentPreviewGridAdapter(mFileList);
            filePreviewAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
            filePreviewAdapter.setOnItemClickListener(mOnItemClickListener);
            mFilesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
            mFilesRecyclerView.setLayoutManager(layoutManager);
            mFilesRecyclerView.setAdapter(filePreviewAdapter);
        }

        // voice
        if (mVoiceList.size() == 0) {
            mVoiceRecyclerView.setVisibility(View.GONE);
        } else {
            // The voice adapter is kept in a field, unlike the grid adapters, because
            // onDestroyView must reach it. Voice items get only the long-click listener, not the
            // item click.
            mVoiceRecyclerView.setVisibility(View.VISIBLE);
            mVoiceAdapter = new AttachmentVoiceAdapter(getContext(), mVoiceList);
            mVoiceAdapter.setOnAttachmentLongClickListener(mOnAttachmentLongClickListener);
            mVoiceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mVoiceRecyclerView.setAdapter(mVoiceAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        // The field is null when there are no voice attachments. The player is reset before the
        // view is torn down so playback does not outlive the sheet.
        if(mVoiceAdapter != null){
            mVoiceAdapter.resetMediaPlayer();
        }

        super.onDestroyView();
    }

    private void findViews(View view) {
        mFilesRecyclerView = view.findViewById(R.id.dialog_attachment_preview_filesRecyclerView);
        mVoiceRecyclerView = view.findViewById(R.id.dialog_attachment_preview_voicesRecyclerView);
        mImagesRecyclerView = view.findViewById(R.id.dialog_attachment_preview_imagesRecyclerView);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog window exists by then. Clearing both the window and
        // the Material bottom sheet container leaves only the inflated layout's own background
        // visible.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                // On tablets the sheet is narrowed to 65% of the screen width; for example, 1600px
                // gives 1040.0, which is cast to 1040.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    double width = getResources().getDisplayMetrics().widthPixels * 0.65;
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = (int) width;
                    window.setAttributes(attributes);
                }
            }
        }
    }
}
