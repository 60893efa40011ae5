/*
 * Shows how much app storage each file category uses, as a list plus a circular chart with a
 * total. onCreate builds six placeholder models with size -1 and hands that same list to the
 * adapter. A background task then clears the external cache except the profile photo folder,
 * measures each category, and posts the filled list back to the main thread, where updateData
 * feeds the chart and total. Tapping a category with a positive size opens a delete bottom sheet.
 * When one updated model comes back through this activity's callback, it is swapped into the
 * adapter and the chart and total are recomputed from the adapter's list.
 */
package ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.Class.InterfaceProject.OnListItemClickListener;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.Util.Util;
import ir.zendalio.ati_school_student.customViews.CircularChart;
import ir.zendalio.ati_school_student.customViews.SmartProfileImageView;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.adapters.StorageManagerAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.dialogs.DeleteFilesBottomSheet;
import ir.zendalio.ati_school_student.new_ui.menu.more.newDesign.models.StorageManagerListModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManagerActivity extends AppCompatActivity implements OnCompleteCallback<StorageManagerListModel> {
    private CircularChart mCircularChart;
    private RecyclerView storageItemRecyclerView;
    private StorageManagerAdapter mStorageManagerAdapter;
    private TextView txtTotalSize;
    /**
     * Chart colours by list position. The order must match getInitialModels (audio, image, pdf,
     * other, profile, video), because updateData pairs values[i] with mColors[i].
     */
    private int[] mColors;
    /**
     * Built in initListeners, which onCreate runs before the adapter is created, so the adapter is
     * given a non-null listener.
     */
    private OnListItemClickListener<StorageManagerListModel> mOnListItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_manager);
        findViews();
        initListeners();

        mColors = new int[]{ContextCompat.getColor(getApplicationContext(), R.color.color_audio),
                ContextCompat.getColor(getApplicationContext(), R.color.color_picture),
                ContextCompat.getColor(getApplicationContext(), R.color.color_pdf),
                ContextCompat.getColor(getApplicationContext(), R.color.color_file),
                ContextCompat.getColor(getApplicationContext(), R.color.color_profile_picture),
                ContextCompat.getColor(getApplicationContext(), R.color.color_video)
        };

        // The adapter shares this exact list, so sizes the background task writes into these
        // models appear once notifyDataSetChanged runs.
        List<StorageManagerListModel> modelList = getInitialModels();

        storageItemRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mStorageManagerAdapter = new StorageManagerAdapter(modelList);
        mStorageManagerAdapter.setOnListItemClickListener(mOnListItemClickListener);
        storageItemRecyclerView.setAdapter(mStorageManagerAdapter);

        // Results reach this callback on the main thread via Util.postOnMainThread. Errors are
        // ignored, which leaves the placeholder rows unchanged.
        getStorageModel(modelList, new OnCompleteCallback<List<StorageManagerListModel>>() {
            @Override
            public void onSuccess(List<StorageManagerListModel> models) {
                updateData(models);
                mStorageManagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void initListeners() {
        mOnListItemClickListener = new OnListItemClickListener<StorageManagerListModel>() {
            @Override
            public void onItemClicked(int position, StorageManagerListModel item) {
                // Tapping an empty category (size 0) or one not yet measured (-1) does nothing,
                // since there is nothing to delete.
                if (item.getSize() > 0)
                    openDeleteDialog(item);
            }
        };
    }

    private void openDeleteDialog(StorageManagerListModel data) {
        DeleteFilesBottomSheet deleteFilesBottomSheet = DeleteFilesBottomSheet.getInstance(data);
        // The tag check stops a second sheet from opening if an item is tapped again while one is
        // already showing.
        if (getSupportFragmentManager().findFragmentByTag("delete_file") == null)
            deleteFilesBottomSheet.show(getSupportFragmentManager(), "delete_file");
    }

    /**
     * Receives one model whose size has changed and replaces it in the adapter by equality. It
     * then rebuilds the chart and total from the adapter's whole list.
     */
    @Override
    public void onSuccess(StorageManagerListModel data) {
        mStorageManagerAdapter.itemChanged(data);
        updateData(mStorageManagerAdapter.getStorageManagerListModels());
    }

    /**
     * Adds every model's size to the total and copies each size into the chart slice at the same
     * index. For example, sizes 300, 0, 200, 0, 100 and 400 bytes give a total of 1000 bytes and
     * six slices coloured by mColors in list order.
     */
    private void updateData(List<StorageManagerListModel> models) {
        float[] values = new float[models.size()];
        long size = 0;
        int i = 0;
        for (StorageManagerListModel model : models) {
            size += model.getSize();
            values[i] = model.getSize();
            i++;
        }
        mStorageManagerAdapter.notifyDataSetChanged();
        mCircularChart.setValues(values, mColors, true);
        txtTotalSize.setText(FileUtil.getFileSizeToString(size, false));
    }

    @Override
    public void onError(String error) {
    }

    private void findViews() {
        mCircularChart = findViewById(R.id.activity_storage_manager_chart);
        txtTotalSize = findViewById(R.id.activity_storage_manager_txtTotalSize);
        storageItemRecyclerView = findViewById(R.id.activity_storage_manager_itemRecyclerView);
    }

    /**
     * Each model starts with size -1 and a type code (1 audio, 2 pdf, 3 image, 4 other, 5 profile
     * image, 6 video) that getStorageModel switches on. List order, not the type code, decides the
     * chart colour.
     */
    private List<StorageManagerListModel> getInitialModels() {
        List<StorageManagerListModel> list = new ArrayList<>();
        list.add(new StorageManagerListModel(getString(R.string.audio_files), -1, 1));
        list.add(new StorageManagerListModel(getString(R.string.image_files), -1, 3));
        list.add(new StorageManagerListModel(getString(R.string.pdf_files), -1, 2));
        list.add(new StorageManagerListModel(getString(R.string.other_files), -1, 4));
        list.add(new StorageManagerListModel(getString(R.string.profile_image_files), -1, 5));
        list.add(new StorageManagerListModel(getString(R.string.video_files), -1, 6));
        return list;
    }

    private void getStorageModel(List<StorageManagerListModel> list, OnCompleteCallback<List<StorageManagerListModel>> callback) {
        Util.EXECUTOR_SERVICE.execute(() -> {
            // Runs on Util.EXECUTOR_SERVICE rather than the main thread, because deleting and
            // walking folders is disk work.
            final File PARENT_DIR = getExternalCacheDir();
            final File PROFILE_FOLDER = SmartProfileImageView.getProfilePhotoFolder(getApplicationContext());

            // Clear the cache, keeping only the profile photo folder
            File[] files = PARENT_DIR != null ? PARENT_DIR.listFiles() : null;
            // A null listing (no external cache dir, or one that cannot be listed) skips clearing
            // entirely. Otherwise every top-level directory except the profile photo folder goes
            // through FileUtil.deleteDirectory, and every loose file is deleted.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (!file.equals(PROFILE_FOLDER)) {
                            FileUtil.deleteDirectory(file);
                        }
                    } else {
                        file.delete();
                    }
                }
            }
            File[] audios = FileDownloader.getAudioFolders(getApplicationContext());
            File[] images = FileDownloader.getImageFolders(getApplicationContext());
            File[] pdfs = FileDownloader.getPDFFolders(getApplicationContext());
            File[] others = FileDownloader.getFileFolders(getApplicationContext());
            File[] videos = FileDownloader.getVideoFolders(getApplicationContext());

            // Each model's size is set in place according to its type. A type outside 1 to 6 keeps
            // its -1.
            for (StorageManagerListModel model : list) {
                switch (model.getType()) {
                    case 1:
                        model.setSize(getAllFilesSize(audios));
                        break;
                    case 2:
                        model.setSize(getAllFilesSize(pdfs));
                        break;
                    case 3:
                        model.setSize(getAllFilesSize(images));
                        break;
                    case 4:
                        model.setSize(getAllFilesSize(others));
                        break;
                    case 5:
                        // Profile photos are measured as the single folder returned by
                        // SmartProfileImageView.
                        model.setSize(getAllFilesSize(new File[]{PROFILE_FOLDER}));
                        break;
                    case 6:
                        model.setSize(getAllFilesSize(videos));
                        break;
                }
            }
            Util.postOnMainThread(() -> callback.onSuccess(list));
        });
    }

    /**
     * Adds FileUtil.getFolderSize for each entry. An empty array gives 0.
     */
    private long getAllFilesSize(File[] files) {
        long size = 0;
        for (File file : files) {
            size += FileUtil.getFolderSize(file);
        }
        return size;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the super call, so the exit animation applies to the transition of the
        // finishing activity.
        overridePendingTransition(R.anim.noting_anim, R.anim.fragment_slide_fade_pop_exit_anim);
    }
}
