/*
 * Small working replacement for Pdf-Viewer's PdfRendererView (com.rajat.pdfviewer): the served
 * 2.1.1 lacks initWithPath(String, PdfQuality) and needs AndroidX versions this build can't use.
 * Shows every page of a PDF file, one under the other, in a RecyclerView; the pages are drawn by
 * Android's own android.graphics.pdf.PdfRenderer as they scroll into view.
 */
package com.rajat.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

public class PdfRendererView extends FrameLayout {

    private static final String TAG = "PdfRendererView";

    private final RecyclerView mPages;
    private final TextView mErrorText;
    private ParcelFileDescriptor mFile;
    private PdfRenderer mRenderer;
    private PdfQuality mQuality = PdfQuality.NORMAL;

    public PdfRendererView(Context context) {
        this(context, null);
    }

    public PdfRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new RecyclerView(context);
        mPages.setLayoutManager(new LinearLayoutManager(context));
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mErrorText = new TextView(context);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorText.setText("نمایش این فایل PDF ممکن نیست");
        mErrorText.setVisibility(GONE);
        addView(mErrorText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the PDF file at path; a file that can't be read as a PDF shows a message instead. */
    public void initWithPath(String path, PdfQuality quality) {
        close();
        mQuality = quality;
        try {
            mFile = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFile);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "can't open " + path, e);
            close();
            // A failure is only logged and shown as this fixed message; the library's view reports
            // it to its status listener instead.
            mErrorText.setVisibility(VISIBLE);
            return;
        }
        mErrorText.setVisibility(GONE);
        mPages.setAdapter(new PageAdapter());
    }

    private void close() {
        mPages.setAdapter(null);
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            mFile = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            page.setAdjustViewBounds(true);
            page.setPadding(0, 0, 0, 8);
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewWidth = mPages.getWidth() > 0 ? mPages.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Each page is rendered here on the UI thread whenever it is bound, with no cache,
            // while the library renders pages away from the main thread.
            PdfRenderer.Page page = mRenderer.openPage(position);
            int width = viewWidth * mQuality.getRatio();
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }
    }
}
