/*
 * Small working replacement of the maker's smartfilebrowser helper library, which no registry
 * serves; written from the app's callers.
 */
package ir.belmevik.smartfilebrowser.customClasses;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Picks files from storage: IntentBuilder makes the intent of SmartFileBrowserActivity, which the
 * caller starts for a result, and getResult reads the picked files from that result.
 */
public class SmartFileBrowser {
    static final String EXTRA_RESULT_PATHS = "ir.belmevik.smartfilebrowser.RESULT_PATHS";
    static final String EXTRA_MULTIPLE_IN_FILES = "ir.belmevik.smartfilebrowser.MULTIPLE_IN_FILES";
    static final String EXTRA_MULTIPLE_IN_GALLERY = "ir.belmevik.smartfilebrowser.MULTIPLE_IN_GALLERY";
    static final String EXTRA_SHOW_AUDIO_TAB = "ir.belmevik.smartfilebrowser.SHOW_AUDIO_TAB";
    static final String EXTRA_SHOW_PDF_TAB = "ir.belmevik.smartfilebrowser.SHOW_PDF_TAB";
    static final String EXTRA_SHOW_FILES_TAB = "ir.belmevik.smartfilebrowser.SHOW_FILES_TAB";

    /**
     * Returns the picked files, or null when the result holds none (for example a cancelled pick).
     */
    public static File[] getResult(Intent data) {
        if (data == null)
            return null;
        String[] paths = data.getStringArrayExtra(EXTRA_RESULT_PATHS);
        if (paths == null)
            return null;
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++)
            files[i] = new File(paths[i]);
        return files;
    }

    /**
     * The gallery tab (images and videos) is always shown; the audio, PDF and files tabs are shown
     * unless switched off. Each tab picks one file unless multiple selection is switched on.
     */
    public static class IntentBuilder {
        private boolean mCanSelectMultipleInFiles;
        private boolean mCanSelectMultipleInGallery;
        private boolean mShowAudioTab = true;
        private boolean mShowPDFTab = true;
        private boolean mShowFilesTab = true;

        public IntentBuilder setCanSelectMultipleInFiles(boolean canSelectMultipleInFiles) {
            mCanSelectMultipleInFiles = canSelectMultipleInFiles;
            return this;
        }

        public IntentBuilder setCanSelectMultipleInGallery(boolean canSelectMultipleInGallery) {
            mCanSelectMultipleInGallery = canSelectMultipleInGallery;
            return this;
        }

        public IntentBuilder setShowAudioTab(boolean showAudioTab) {
            mShowAudioTab = showAudioTab;
            return this;
        }

        public IntentBuilder setShowPDFTab(boolean showPDFTab) {
            mShowPDFTab = showPDFTab;
            return this;
        }

        public IntentBuilder setShowFilesTab(boolean showFilesTab) {
            mShowFilesTab = showFilesTab;
            return this;
        }

        /**
         * The picker takes no photos and shows no camera entry, so this setting changes nothing.
         */
        public IntentBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, SmartFileBrowserActivity.class)
                    .putExtra(EXTRA_MULTIPLE_IN_FILES, mCanSelectMultipleInFiles)
                    .putExtra(EXTRA_MULTIPLE_IN_GALLERY, mCanSelectMultipleInGallery)
                    .putExtra(EXTRA_SHOW_AUDIO_TAB, mShowAudioTab)
                    .putExtra(EXTRA_SHOW_PDF_TAB, mShowPDFTab)
                    .putExtra(EXTRA_SHOW_FILES_TAB, mShowFilesTab);
        }
    }
}
