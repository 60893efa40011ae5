/*
 * Small working replacement for the file chooser dialog (com.obsez.android.lib.filechooser),
 * which no registry serves: a dialog that lists a folder (folders first, then the files the
 * filter lets through, by name), opens a folder when it is tapped, goes up with "..", and hands a
 * tapped file to the chosen listener. It stays open until it is cancelled.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooserDialog {

    private static final String PARENT_ENTRY = "..";

    private final Context mContext;
    private File mDirectory = new File("/");
    private FileFilter mFilter;
    private Result mResult;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private final List<File> mEntries = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private AlertDialog mDialog;

    public ChooserDialog(Context context) {
        mContext = context;
    }

    /** The folder to open first; for a file, the folder it is in. */
    public ChooserDialog withStartFile(String path) {
        if (path != null) {
            File start = new File(path);
            mDirectory = start.isDirectory() || start.getParentFile() == null ? start : start.getParentFile();
        }
        return this;
    }

    public ChooserDialog withFilter(FileFilter filter) {
        mFilter = filter;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        mResult = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(mContext);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mEntries.get(position);
                if (file.isDirectory())
                    open(file);
                else if (mResult != null)
                    mResult.onChoosePath(file.getAbsolutePath(), file);
            }
        });
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mDirectory.getAbsolutePath())
                .setView(list)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(mOnCancelListener)
                .create();
        open(mDirectory);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private void open(File directory) {
        mDirectory = directory;
        File[] files = directory.listFiles(mFilter);
        List<File> sorted = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mEntries.clear();
        mAdapter.clear();
        File parent = directory.getParentFile();
        if (parent != null) {
            mEntries.add(parent);
            mAdapter.add(PARENT_ENTRY);
        }
        for (File file : sorted) {
            mEntries.add(file);
            mAdapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        mDialog.setTitle(directory.getAbsolutePath());
    }

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }
}
