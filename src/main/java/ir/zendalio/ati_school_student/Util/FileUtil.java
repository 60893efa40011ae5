/*
 * Static helpers that sort files into FileType categories by extension and MIME type, find or
 * create the app's storage folders (temp, voice, media, logs), read and write files, and hand
 * files to viewers or public storage. Classification runs from getFileExtension through
 * getFileModelTypeFromExtension to the FileType constants, and getFileUrls, getImageUrls, openFile
 * and getLocalUploadedFile build on that chain. getPathFromUri, deleteDirectory,
 * saveImageToGallery and saveFileToDeviceStorage do their work on background executors and report
 * back on the main thread through a callback or a toast, so they return before that work is done.
 * The extension-less names from getFileName are what findFileByFileId matches against, and the
 * save methods use them to build numbered names.
 */
package ir.zendalio.ati_school_student.Util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ir.zendalio.ati_school_student.Class.InterfaceProject.OnCompleteCallback;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.activities.PdfViewActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUtil {
    /**
     * Subfolder name used by both getInternalVoiceFolder and getExternalVoiceFolder, so a voice
     * file keeps the same relative location on either storage.
     */
    public static final String VOICE_FOLDER_NAME = "voices";

    public static int getFileModelTypeFromUrl(String url) {
        return getFileModelTypeFromExtension(getFileExtension(url));
    }

    public static int getFileModelTypeFromExtension(String extension) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mime != null) {
            if (mime.contains("image")) {
                return FileType.TYPE_IMAGE;
            } else if (mime.contains("pdf")) {
                return FileType.TYPE_PDF;
            } else if (mime.contains("application")) {
                return FileType.TYPE_FILE;
            } else if (mime.contains("audio") || Util.contains(mime, "amr") || Util.contains(mime, "ogg") || Util.contains(mime, "oga")) {
                return FileType.TYPE_VOICE;
            } else if (mime.contains("video")) {
                return FileType.TYPE_VIDEO;
            }
        }
        return FileType.TYPE_UNKNOWN;
    }

    /**
     * Returns null when the platform MIME table has no entry for the extension.
     */
    public static String getMimeType(String url) {
        String extension = getFileExtension(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Uri.encode escapes slashes and most punctuation but leaves the dot, so the extension is read
     * from the escaped text and keeps its case ("docs/Report.PDF" gives "PDF"). When the platform
     * parser rejects the name, the fallback takes whatever follows the last dot. For example,
     * "hi!.png" keeps its "!" after encoding, the parser returns empty, and the fallback yields
     * "png". A string with no dot at all yields "".
     */
    public static String getFileExtension(String url) {
        String encodedUrl = Uri.encode(url);
        String extension = MimeTypeMap.getFileExtensionFromUrl(encodedUrl);
        if (TextUtils.isEmpty(extension)) {
            int index = encodedUrl.lastIndexOf(".");
            if (index != -1)
                extension = encodedUrl.substring(index + 1);
            if (TextUtils.isEmpty(extension)) {
                extension = "";
            }
        }
        return extension;
    }

    public static File getTempFolder(Context context) {
        // getExternalFilesDir resolves to app-specific external storage, which needs no storage
        // permission.
        File tempFolder = context.getExternalFilesDir("Temp"); //Get file directory
        if (!tempFolder.exists()) // If not present create directory
            tempFolder.mkdirs();

        // An empty .nomedia marker keeps media scanners from indexing the temp contents. A failure
        // to create it is only logged, and the folder is still returned.
        File noMedia = new File(tempFolder, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempFolder;
    }

    /**
     * Loads the whole file into memory and returns it as Base64 text with DEFAULT flags, which
     * insert line breaks. Every exception, including a missing file, is swallowed and gives "",
     * the same result as an empty file.
     */
    public static String getFileString(String path) {
        String fileString = "";
        File file = new File(path);
        try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];

            int read;
            while ((read = fis.read(buffer)) > 0)
                byteBuffer.write(buffer, 0, read);

            byte[] datas = byteBuffer.toByteArray();
            fileString = Base64.encodeToString(datas, Base64.DEFAULT);

            byteBuffer.close();
        } catch (Exception e) {

        }
        return fileString;
    }


    public static String getStringSizeLengthFile(Context context, long size) {

        // The platform formatter picks the units and decimal style from the context's locale.
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Strips the directory and the extension. Trace for "dir/photo.jpg": the extension is "jpg",
     * start is 4, end is the index of "jpg" (10), and substring(4, 9) gives "photo", so end - 1
     * also drops the dot. With no extension, end is set to length + 1, so end - 1 keeps everything
     * after the last slash. The result is percent-decoded.
     */
    public static String getFileName(String url) {
        String extension = FileUtil.getFileExtension(url);
        int start = url.lastIndexOf("/") + 1;
        int end;
        if (extension.isEmpty()) {
            end = url.length() + 1; // no dot to drop
        } else if (url.lastIndexOf(extension) == 0) {
            end = url.length();
        } else {
            end = url.lastIndexOf(extension);
        }
        return Uri.decode(url.substring(start, end - 1));
    }

    public static String getFileNameFromUrl(String url, boolean includeExtension) {
        if (url == null)
            return "";
        // URLUtil guesses the name from the URL alone, because null is passed for the content
        // disposition and the MIME type.
        String name = URLUtil.guessFileName(url, null, null);
        if (!includeExtension) {
            // Everything from the last dot onward is removed, so "files/report.pdf" gives
            // "report".
            int index = name.lastIndexOf(".");
            name = name.substring(0, index);
        }
        return name;
    }

    /**
     * A null uri is reported through onError at once, on the caller's thread. Otherwise the
     * MediaStore DATA column is queried on a new single-thread executor, and the first row's path
     * is posted to the main thread. When the query returns no cursor, the raw uri path is posted
     * instead.
     */
    public static void getPathFromUri(Context context, final Uri uri, final OnCompleteCallback<String> callback) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        if (uri == null) {
            callback.onError("uri is null");
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // The cursor is moved to the first row before it is read, because a fresh
                    // cursor sits before the first row.
                    cursor.moveToFirst();
                    final String mFilePath = cursor.getString(columnIndex);
                    cursor.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(mFilePath);
                        }
                    });
                } else {
                    // The fallback still reports through onSuccess, so the caller receives
                    // uri.getPath() with no sign that the query failed.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(uri.getPath()));
                }
            }
        });
        // shutdown lets the task that was already submitted finish and then ends the thread, so
        // the per-call executor does not linger.
        executorService.shutdown();
    }

    public Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Despite its name, this keeps only entries classified as TYPE_PDF, in input order.
     */
    public static List<String> getFileUrls(List<String> urls) {
        List<String> files = new ArrayList<>();
        for (String url : urls) {
            int type = getFileModelTypeFromUrl(url);
            if (type == FileType.TYPE_PDF) {
                files.add(url);
            }
        }
        return files;
    }

    /**
     * Keeps only URLs whose extension maps to an image MIME type, preserving input order.
     */
    public static List<String> getImageUrls(List<String> urls) {
        List<String> files = new ArrayList<>();
        for (String url : urls) {
            int type = getFileModelTypeFromUrl(url);
            if (type == FileType.TYPE_IMAGE) {
                files.add(url);
            }
        }
        return files;
    }

    /**
     * There is a single log file under the external cache directory. Deleting it first means each
     * call replaces the previous content instead of appending, and null content leaves an empty
     * file. A null context makes the call a no-op.
     */
    public static void writeLogToFile(Context context, String content) {
        if (context == null)
            return;
        File files = context.getExternalCacheDir();
        File dir = new File(files, "logs");
        File file = new File(dir, "exceptionLog.txt");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists())
            file.delete();
        // Text is written with the platform default charset. readLogFile decodes with that same
        // default.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file))) {
            if (content == null)
                content = "";
            writer.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole log as one string, or null when the context is null or the file cannot be
     * read, for example before anything has been logged.
     */
    public static String readLogFile(Context context) {
        if (context == null)
            return null;
        File files = context.getExternalCacheDir();
        File dir = new File(files, "logs");
        File file = new File(dir, "exceptionLog.txt");
        try (FileInputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            byte[] datas = bytes.toByteArray();
            return new String(datas);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean exists(File folder, String name) {
        return new File(folder, name).exists();
    }

    public static File getInternalVoiceFolder(final Context context) {
        // The folder lives under the application context's app-specific external files directory
        // and is created on first use.
        final File parent = new File(context.getApplicationContext().getExternalFilesDir(null), VOICE_FOLDER_NAME);
        if (!parent.exists()) {
            parent.mkdirs(); // we make needed directories
        }
        return parent;
    }

    /**
     * Returns null unless StorageUtil reports an SD card and a matching directory is found.
     */
    public static File getExternalVoiceFolder(final Context context) {
        if (!StorageUtil.hasSDCard(context)) {
            return null;
        }

        final File parent;
        final File[] externalFilesDirs = context.getExternalFilesDirs(null);
        // On releases after Lollipop, the first app directory that the platform reports as
        // removable is chosen. On older releases, the second entry of the list is taken by
        // position.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            File removableStorage = null; //storage card
            for (File file : externalFilesDirs) {
                if (Environment.isExternalStorageRemovable(file)) {
                    removableStorage = file;
                    break;
                }
            }
            parent = removableStorage;
        } else {
            if (externalFilesDirs.length > 1) {
                parent = externalFilesDirs[1]; // we find external storage card
            } else {
                parent = null;
            }
        }

        if (parent == null)
            return null;
        File folder = new File(parent, VOICE_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs(); // we make needed directories
        }
        return folder;
    }


    /**
     * Internal storage is preferred when it has more than 20 MiB free (20 * 1024 * 1024 =
     * 20,971,520 bytes). Otherwise external storage is used under the same threshold, and the
     * result is null when neither qualifies. The external branch can still return null from
     * getExternalVoiceFolder.
     */
    public static File getFreeVoiceFolder(final Context context) {
        final File folder;
        if (StorageUtil.getInternalFreeSize(context) > 20 * 1024 * 1024) {
            folder = getInternalVoiceFolder(context);
        } else if (StorageUtil.getExternalFreeSize(context) > 20 * 1024 * 1024) {
            folder = getExternalVoiceFolder(context);
        } else {
            folder = null;
        }
        return folder;
    }


    /**
     * Only builds the File object and does not create the file. The file goes in the temp folder,
     * not the voice folders.
     */
    public static File getNewVoiceFile(final Context context) {
        final File temp = getTempFolder(context);
        if (temp == null)
            return null;
        // The English locale keeps ASCII digits whatever the device locale is. The name has
        // one-second resolution, so two calls within the same second produce the same path.
        String fileName = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", new Locale("en"))).format(new Date());
        fileName = fileName + ".amr";
        return new File(temp, fileName);
    }

    /**
     * Folders are searched in argument order, so earlier folders win. Null folders and
     * subdirectories are skipped, and the search does not recurse. A file matches when its name
     * without path and extension (from getFileName) equals fileId. The method returns null when
     * nothing matches.
     */
    public static File findFileByFileId(String fileId, File... folders) {
        for (File folder : folders) {
            if (folder == null)
                continue;
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory())
                        continue;
                    String name = getFileName(file.getPath());
                    if (Objects.equals(name, fileId)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }


    /**
     * PDFs on Lollipop or later open in the in-app PdfViewActivity, with the path passed under
     * "pdf_path". Every other file goes to an external viewer through ACTION_VIEW. onErrorHandle
     * is run only when no app resolves that intent; the PDF branch never calls it.
     */
    public static void openFile(final Context context, File file, Bundle bundle, Runnable onErrorHandle) {

        int type = getFileModelTypeFromUrl(file.getPath());
        if (FileUtil.FileType.TYPE_PDF == type && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent1 = new Intent(context, PdfViewActivity.class);
            intent1.putExtra("pdf_path", file.getPath());
            if (bundle != null) {
                // The extras are added after "pdf_path", so a bundle carrying the same key
                // replaces the path.
                intent1.putExtras(bundle);
            }
            // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context, such as the
            // application context.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match the FileProvider declared as packageName + ".provider". The
            // file must also lie under a path that provider exposes, otherwise getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    context.getPackageName() + ".provider", (file));
            // Without the read grant, the receiving app could not open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                onErrorHandle.run();
            }
        }
    }

    /**
     * Sums the lengths of regular files recursively, and directory entries add nothing themselves.
     * It returns 0 for a null or missing folder, and also when listFiles returns null.
     */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists())
            return 0L;
        long size = 0;

        File[] files = dir.listFiles();
        if (files == null)
            return 0;
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * The folder itself is kept. Plain files are deleted on the calling thread, while subfolders
     * go to deleteDirectory, which works in the background, so subfolders may still exist when
     * this returns. Failed deletions are ignored.
     */
    public static void deleteFilesInFolder(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
        }
    }

    public static void deleteDirectory(final File dir) {
        // Runs on the executor, so this returns before anything is deleted. All entries of dir,
        // including nested folders, are removed before dir itself.
        Util.EXECUTOR_SERVICE.execute(() -> {
            // Existence is checked when the task runs, so a folder that was removed in the
            // meantime is skipped.
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File item : files) {
                        deleteRecursive(item);
                    }
                }
                dir.delete();
            }
        });
    }

    /**
     * Depth-first: listFiles returns null for a plain file, so a file is deleted directly. A
     * directory's children go first, because File.delete fails on a non-empty directory.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * The persian flag only chooses which title array labels the units. Both arrays have five
     * entries.
     */
    public static String getFileSizeToString(final long size, final boolean persian) {
        String[] titles;
        if (persian) {
            titles = new String[]{"بایت", "کیلوبایت", "مگابایت", "گیگابایت", "ترابایت"};
        } else {
            titles = new String[]{"B", "KB", "MB", "GB", "TB"};
        }
        if (size <= 0)
            return "0 " + titles[0];
        // digitGroups is floor(log base 1024 of size). For 1536, log10(1536) / log10(1024) ≈
        // 1.058, which gives 1, so 1536 / 1024 = 1.5 is formatted as "1.5 KB". The pattern keeps
        // at most one fraction digit and groups thousands using the default locale.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + titles[digitGroups];
    }

    /**
     * The target subfolder is chosen from the MIME category: Pictures, Videos, Audios, PDF, or
     * Files for anything that matches none of the tests. The folder and its .nomedia marker are
     * created here, and any exception gives null. The url text itself is joined as the child path.
     * The returned file is not created.
     */
    public static File getLocalUploadedFile(Context context, String url) {
        String mime = getMimeType(url);
        File mediaFolder;
        if (Util.contains(mime, "image")) {
            mediaFolder = getExternalFolder(context, Environment.DIRECTORY_PICTURES);
        } else if (Util.contains(mime, "video")) {
            mediaFolder = getExternalFolder(context, "Videos");
        } else if (Util.contains(mime, "audio")) {
            mediaFolder = getExternalFolder(context, "Audios");
        } else if (Util.contains(mime, "pdf")) {
            mediaFolder = getExternalFolder(context, "PDF");
        } else {
            mediaFolder = getExternalFolder(context, "Files");
        }
        try {
            mediaFolder.mkdirs();
            File noMedia = new File(mediaFolder, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new File(mediaFolder, url);
    }

    /**
     * Index 1 is taken when StorageUtil reports an SD card, and index 0, the primary app-specific
     * directory, otherwise. Entries of this array can be null when a storage volume is
     * unavailable.
     */
    public static File getExternalFolder(Context context, String type) {
        File[] dirs = context.getExternalFilesDirs(type);
        if (StorageUtil.hasSDCard(context)) {
            return dirs[1];
        } else {
            return dirs[0];
        }
    }

    /**
     * Runs on Util.EXECUTOR_SERVICE2 and copies src into the public Pictures directory. If the
     * name is taken, "base(n).ext" is tried with n = 1, 2 and so on until a free name is found.
     * For example, when "cat.jpg" exists it tries "cat(1).jpg", then "cat(2).jpg". Success posts a
     * toast and a media-scanner broadcast to the main thread, while a null src or any exception
     * posts an error toast.
     */
    public static void saveImageToGallery(final Context context, final String name, final File src) {
        Util.EXECUTOR_SERVICE2.execute(() -> {
            if (src != null) {
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File dst = new File(pictures, name);
                if (dst.exists()) {
                    String fileName = getFileName(name);
                    String extension = getFileExtension(name);
                    int counter = 1;
                    do {
                        String newName = String.format(new Locale("en"),
                                "%s(%d).%s", fileName, counter++, extension);
                        dst = new File(pictures, newName);
                    } while (dst.exists());
                }
                // Okio streams the bytes without loading the whole file. Both resources are closed
                // by try-with-resources, and closing the buffered sink flushes any remaining
                // bytes.
                try (BufferedSink sink = Okio.buffer(Okio.sink(dst)); Source source = Okio.source(src)) {
                    sink.writeAll(source);
                    // A final copy is needed because dst is reassigned in the renaming loop, and
                    // the lambda can only capture an effectively final variable.
                    final File finalDst = dst;
                    Util.postOnMainThread(() -> {
                        Toast.makeText(context, R.string.saved_in_gallery, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(finalDst));
                        context.sendBroadcast(intent);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.postOnMainThread(() -> Toast.makeText(context, R.string.can_not_save_in_galley, Toast.LENGTH_SHORT).show());
                }
            } else {
                Util.postOnMainThread(() -> Toast.makeText(context, R.string.can_not_save_in_galley, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Works the same way as saveImageToGallery, but copies into the public Downloads directory and
     * shows the download-specific messages.
     */
    public static void saveFileToDeviceStorage(final Context context, final String name, final File src) {
        Util.EXECUTOR_SERVICE2.execute(() -> {
            if (src != null) {
                File documentFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File dst = new File(documentFolder, name);
                if (dst.exists()) {
                    String fileName = getFileName(name);
                    String extension = getFileExtension(name);
                    int counter = 1;
                    do {
                        String newName = String.format(new Locale("en"),
                                "%s(%d).%s", fileName, counter++, extension);
                        dst = new File(documentFolder, newName);
                    } while (dst.exists());
                }
                try (BufferedSink sink = Okio.buffer(Okio.sink(dst)); Source source = Okio.source(src)) {
                    sink.writeAll(source);
                    final File finalDst = dst;
                    Util.postOnMainThread(() -> {
                        Toast.makeText(context, R.string.saved_in_download, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(finalDst));
                        context.sendBroadcast(intent);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.postOnMainThread(() -> Toast.makeText(context, R.string.can_not_save, Toast.LENGTH_SHORT).show());
                }
            } else {
                Util.postOnMainThread(() -> Toast.makeText(context, R.string.can_not_save, Toast.LENGTH_SHORT).show());
            }
        });
    }


    /**
     * A callback with only a success method. It has no error path, unlike the OnCompleteCallback
     * used by getPathFromUri.
     */
    public interface Callback<T> {
        void onSuccess(T t);
    }

    /**
     * Integer categories returned by getFileModelTypeFromExtension. The values are all distinct,
     * and TYPE_UNKNOWN (-1) means the MIME type was null or matched no category.
     */
    public static class FileType {
        public static final int TYPE_PDF = 0;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_FILE = 2;
        public static final int TYPE_VOICE = 3;
        public static final int TYPE_VIDEO = 4;
        public static final int TYPE_UNKNOWN = -1;

    }

}
