/*
 * Small working replacement of the maker's smartfilebrowser helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartfilebrowser.customClasses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The picker that SmartFileBrowser.IntentBuilder starts. Its tabs list the images and videos,
 * audio files or PDF files found under external storage, newest first, or browse the storage's
 * folders. A tap picks a file; with multiple selection, files are checked and the confirm button
 * returns them. The paths come back under SmartFileBrowser.EXTRA_RESULT_PATHS.
 */
public class SmartFileBrowserActivity extends Activity {
    private static final int TAB_GALLERY = 0;
    private static final int TAB_FILES = 3;
    /**
     * Titles and file extensions in tab order: gallery, audio, PDF, files.
     */
    private static final String[] TAB_TITLES = {"گالری", "صوت", "PDF", "فایل‌ها"};
    private static final String[][] TAB_EXTENSIONS = {
            {"jpg", "jpeg", "png", "gif", "webp", "bmp", "mp4", "3gp", "mkv", "webm"},
            {"mp3", "m4a", "aac", "wav", "ogg", "amr", "opus", "flac"},
            {"pdf"},
            null};
    private static final int MAX_SCAN_DEPTH = 8;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "file-browser-scan");
        thread.setDaemon(true);
        return thread;
    });
    private final List<File> mFiles = new ArrayList<>();
    private final Set<File> mCheckedFiles = new HashSet<>();
    private final List<Button> mTabButtons = new ArrayList<>();
    private ListView mListView;
    private Button mBtnConfirm;
    private File mRoot;
    private File mDirectory;
    private int mTab;
    private boolean mMultiple;
    /**
     * Counts the lists asked for, so a scan that ends after another list was shown is dropped.
     */
    private int mListRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("انتخاب فایل");
        mRoot = Environment.getExternalStorageDirectory();
        Intent intent = getIntent();
        boolean[] shownTabs = {
                true,
                intent.getBooleanExtra(SmartFileBrowser.EXTRA_SHOW_AUDIO_TAB, true),
                intent.getBooleanExtra(SmartFileBrowser.EXTRA_SHOW_PDF_TAB, true),
                intent.getBooleanExtra(SmartFileBrowser.EXTRA_SHOW_FILES_TAB, true)};

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        for (int tab = 0; tab < TAB_TITLES.length; tab++) {
            if (!shownTabs[tab])
                continue;
            Button button = new Button(this);
            button.setText(TAB_TITLES[tab]);
            button.setTag(tab);
            final int selectedTab = tab;
            button.setOnClickListener(v -> showTab(selectedTab));
            mTabButtons.add(button);
            tabs.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // A single tab needs no tab bar.
        if (mTabButtons.size() > 1)
            root.addView(tabs);
        mListView = new ListView(this);
        mListView.setOnItemClickListener((parent, view, position, id) -> onFileClicked(position));
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mBtnConfirm = new Button(this);
        mBtnConfirm.setText("تأیید");
        mBtnConfirm.setOnClickListener(v -> deliver(new ArrayList<>(mCheckedFiles)));
        root.addView(mBtnConfirm);
        setContentView(root);
        showTab(TAB_GALLERY);
    }

    private void showTab(int tab) {
        mTab = tab;
        mMultiple = getIntent().getBooleanExtra(tab == TAB_GALLERY
                ? SmartFileBrowser.EXTRA_MULTIPLE_IN_GALLERY : SmartFileBrowser.EXTRA_MULTIPLE_IN_FILES, false);
        for (Button button : mTabButtons)
            button.setEnabled(!Integer.valueOf(tab).equals(button.getTag()));
        mCheckedFiles.clear();
        mListView.setChoiceMode(mMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        mBtnConfirm.setVisibility(mMultiple ? View.VISIBLE : View.GONE);
        if (tab == TAB_FILES)
            showDirectory(mRoot);
        else
            scan(TAB_EXTENSIONS[tab]);
    }

    private void showDirectory(File directory) {
        mListRequest++;
        mDirectory = directory;
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden())
                    continue;
                (child.isDirectory() ? folders : files).add(child);
            }
        }
        Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        folders.addAll(files);
        showFiles(folders);
    }

    private void scan(final String[] extensions) {
        final int request = ++mListRequest;
        showFiles(new ArrayList<File>());
        mExecutor.execute(() -> {
            final List<File> found = new ArrayList<>();
            collect(mRoot, extensions, found, 0);
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> {
                if (request == mListRequest && !isFinishing())
                    showFiles(found);
            });
        });
    }

    private static void collect(File directory, String[] extensions, List<File> found, int depth) {
        File[] children = directory.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isHidden())
                continue;
            if (child.isDirectory()) {
                if (depth < MAX_SCAN_DEPTH)
                    collect(child, extensions, found, depth + 1);
            } else if (hasExtension(child, extensions)) {
                found.add(child);
            }
        }
    }

    private static boolean hasExtension(File file, String[] extensions) {
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            if (name.endsWith("." + extension))
                return true;
        }
        return false;
    }

    private void showFiles(List<File> files) {
        mFiles.clear();
        mFiles.addAll(files);
        List<String> labels = new ArrayList<>();
        for (File file : files)
            labels.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        mListView.setAdapter(new ArrayAdapter<>(this, mMultiple
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, labels));
        // Checked files stay checked when their folder is shown again.
        for (int i = 0; i < files.size(); i++)
            mListView.setItemChecked(i, mCheckedFiles.contains(files.get(i)));
    }

    private void onFileClicked(int position) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            mListView.setItemChecked(position, false);
            showDirectory(file);
        } else if (!mMultiple) {
            List<File> picked = new ArrayList<>();
            picked.add(file);
            deliver(picked);
        } else if (mListView.isItemChecked(position)) {
            mCheckedFiles.add(file);
        } else {
            mCheckedFiles.remove(file);
        }
    }

    private void deliver(List<File> files) {
        if (files.isEmpty())
            return;
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++)
            paths[i] = files.get(i).getPath();
        setResult(RESULT_OK, new Intent().putExtra(SmartFileBrowser.EXTRA_RESULT_PATHS, paths));
        finish();
    }

    @Override
    public void onBackPressed() {
        // In the files tab, back goes up one folder until the storage root.
        if (mTab == TAB_FILES && mDirectory != null && !mDirectory.equals(mRoot) && mDirectory.getParentFile() != null)
            showDirectory(mDirectory.getParentFile());
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutor.shutdownNow();
    }
}
