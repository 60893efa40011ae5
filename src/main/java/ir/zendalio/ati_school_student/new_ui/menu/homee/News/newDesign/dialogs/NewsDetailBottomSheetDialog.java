/*
 * Displays one news item in a bottom sheet: onCreateDialog inflates the layout, stores its views
 * in fields, wires the close buttons and fills the photo slider, attachment grid and text from the
 * NewsItem in the arguments. The bottom-sheet callback swaps between two bars by sheet state: the
 * full app bar when expanded, the compact bar when collapsed, and hiding the sheet dismisses the
 * fragment. findViews must run before initViews and showNews because both read the view fields it
 * sets. onStart reads the behavior that onCreateDialog stores and forces the sheet open.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendalio.ati_school_student.Class.MySnackbar;
import ir.zendalio.ati_school_student.Class.customClasses.FileDownloader;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.Util.FileUtil;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.FullScreenSliderActivity;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DetailAttachmentAdapter;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.adapters.DownloadablePhotoSlider;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.models.NewsItem;
import ir.belmevik.photoslider.SmartIndicator;
import ir.belmevik.photoslider.SmartPhotoSliderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsDetailBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Bundle key shared by getInstance, which writes the item, and showNews, which reads it back.
     */
    private static final String KEY_NEWS = "news_item";
    private View extraSpace;
    /**
     * Assigned in onCreateDialog, which the DialogFragment lifecycle runs before onStart reads it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout mCollapsedAppbarLayout, mSliderContainer, mAttachedFilesContainer;
    private AppBarLayout mAppBarLayout;
    private TextView txtTitle, txtContent, txtDate;
    private ImageButton toolbarBtnClose, collapsedToolbarBtnClose;
    private SmartPhotoSliderView mSmartPhotoSliderView;
    private SmartIndicator mSmartIndicator;
    private RecyclerView mAttachmentRecyclerView;
    private ExecutorService mExecutorService;


    /**
     * Creates the dialog with the item in its arguments, so the item survives fragment recreation.
     * NewsItem must be Serializable for putSerializable.
     */
    public static NewsDetailBottomSheetDialog getInstance(NewsItem news) {
        NewsDetailBottomSheetDialog bottomSheetDialog = new NewsDetailBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NEWS, news);
        bottomSheetDialog.setArguments(bundle);
        return bottomSheetDialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment's own onCreateDialog builds a
        // BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_news_detail_layout, null);
        dialog.setContentView(view);
        mExecutorService = Executors.newCachedThreadPool();
        // Field lookup comes first; initViews and showNews would hit null views otherwise.
        findViews(view);
        initViews();
        showNews();

        // The sheet container is the content view's parent, which exists only after setContentView
        // above.
        bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        // PEEK_HEIGHT_AUTO lets the behavior pick the collapsed height.
        bottomSheetBehavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    Log.v("TTT", "state STATE_EXPANDED");
                    showView(mAppBarLayout, getActionbarSize());
                    hideAppbar(mCollapsedAppbarLayout);
                }
                if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    Log.v("TTT", "state collapsed");
                    hideAppbar(mAppBarLayout);
                    showView(mCollapsedAppbarLayout, getActionbarSize());
                }

                // Without this, swiping the sheet away would hide it but leave the fragment and
                // its dialog showing nothing.
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    Log.v("TTT", "state STATE_HIDDEN");
                    NewsDetailBottomSheetDialog.this.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Only the compact bar is hidden up front; the full app bar keeps its layout visibility,
        // matching the expanded state that onStart requests.
        hideAppbar(mCollapsedAppbarLayout);
        return dialog;
    }

    private void showNews() {

        // getArguments() is non-null only for instances made by getInstance. A null item returns
        // early and leaves the layout's default texts and containers.
        NewsItem newsItem = (NewsItem) getArguments().getSerializable(KEY_NEWS);
        if (newsItem == null) return;


        if (newsItem.hasImages()) {
            mSliderContainer.setVisibility(View.VISIBLE);
            mSmartPhotoSliderView.setIndicator(mSmartIndicator);
            mSmartPhotoSliderView.setZoomEnable(false);

            // One slider model per image id, in list order. The click position below indexes this
            // same list.
            List<DownloadablePhotoSlider.SliderModel> sliderModels = new ArrayList<>();
            for (String fileId : newsItem.getImagesIdList()) {
                DownloadablePhotoSlider.SliderModel slider = new DownloadablePhotoSlider.SliderModel();
                slider.setFileId(fileId);
                sliderModels.add(slider);
            }

            DownloadablePhotoSlider slider = new DownloadablePhotoSlider(getContext(), sliderModels);
            slider.setAutoDownloadEnabled(true);
            // Sends the whole list as JSON plus the tapped position, so the full-screen slider
            // opens on the same image. The two flags let an existing instance at the top of the
            // stack be reused.
            slider.setOnItemClickListener((position, imageView) -> {

                Intent intent = new Intent(getContext(), FullScreenSliderActivity.class);
                intent.putExtra("slider_model_json", FullScreenSliderActivity.generateSliderModelJason(sliderModels));
                intent.putExtra("image_position", position);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });

            mSmartPhotoSliderView.setAdapter(slider);

        } else {
            mSliderContainer.setVisibility(View.GONE);
        }
        if (newsItem.hasFiles()) {
            mAttachedFilesContainer.setVisibility(View.VISIBLE);
            fillAttachmentList(newsItem);
        } else {
            mAttachedFilesContainer.setVisibility(View.GONE);
        }


        this.txtTitle.setText(newsItem.getTitle());
        this.txtContent.setText(newsItem.getContent());
        this.txtDate.setText(newsItem.getFullDate());
    }

    private void fillAttachmentList(NewsItem newsItem) {
        // Attachments are laid out five per row.
        mAttachmentRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        List<String> filesIdList = newsItem.getFilesIdList();
        DetailAttachmentAdapter adapter = new DetailAttachmentAdapter(filesIdList);
        // A tapped attachment passes its file id to openPdfFile.
        adapter.setOnItemClickListener(this::openPdfFile);
        mAttachmentRecyclerView.setAdapter(adapter);
    }

    /**
     * Opens only an already-downloaded file: it searches the PDF folders for the id, and if
     * nothing is found the tap does nothing. The FileProvider authority is the package name plus
     * ".provider". Read permission is granted so the viewer app can open the content Uri. With no
     * app able to open it, a snackbar is shown on the app bar instead.
     */
    private void openPdfFile(String fileId) {
        File file = FileUtil.findFileByFileId(fileId, FileDownloader.getPDFFolders(getContext()));
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                MySnackbar snackbar = new MySnackbar();
                snackbar.simpleSnackbar(mAppBarLayout, getString(R.string.no_app_found_to_open_file));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the dialog reopens it expanded and the callback
        // shows the full app bar.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void findViews(View view) {
        this.mCollapsedAppbarLayout = view.findViewById(R.id.news_detail_collapsed_actionBar);
        this.mAppBarLayout = view.findViewById(R.id.dialog_news_detail_toolbar);
        this.toolbarBtnClose = view.findViewById(R.id.news_detail_toolbarBtnClose);
        this.collapsedToolbarBtnClose = view.findViewById(R.id.news_detail_collapsedToolbarBtnClose);
        this.mSliderContainer = view.findViewById(R.id.news_detail_photo_slider_container);
        this.mAttachedFilesContainer = view.findViewById(R.id.news_detail_attachment_container);
        this.txtTitle = view.findViewById(R.id.news_detail_newsTitle);
        this.txtContent = view.findViewById(R.id.news_detail_newsContent);
        this.txtDate = view.findViewById(R.id.news_detail_newsTime);
        this.mSmartPhotoSliderView = view.findViewById(R.id.news_detail_photo_slider_view);
        this.mSmartIndicator = view.findViewById(R.id.news_detail_photo_slider_indicator);
        this.mAttachmentRecyclerView = view.findViewById(R.id.news_detail_bottom_sheet_attachment_recyclerView);
    }

    private void initViews() {
        toolbarBtnClose.setOnClickListener(v -> {
            NewsDetailBottomSheetDialog.this.dismiss();
        });
        collapsedToolbarBtnClose.setOnClickListener(v -> {
            NewsDetailBottomSheetDialog.this.dismiss();
        });
    }

    /**
     * Only makes the view visible; the height argument does not change its size.
     */
    private void showView(View view, int height) {
        view.setVisibility(View.VISIBLE);
    }

    private void hideAppbar(View view) {
        view.setVisibility(View.GONE);
    }


    /**
     * Reads the theme's actionBarSize in pixels, falling back to 0 when the theme does not define
     * it. The TypedArray is recycled before returning.
     */
    private int getActionbarSize() {
        int[] abSzAttr = new int[]{android.R.attr.actionBarSize};
        TypedArray a = getContext().getTheme().obtainStyledAttributes(abSzAttr);
        int size = (int) a.getDimension(0, 0);
        a.recycle();
        return size;
    }
}
