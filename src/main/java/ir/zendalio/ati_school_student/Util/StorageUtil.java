/*
 * Finds the device's external storage roots and free space from the app-specific directories that
 * Context.getExternalFilesDirs reports, one per mounted volume. Each path is cut at "Android" to
 * reach its volume root, which is then tested for removability. Entry 0 is taken as the primary
 * volume, and API-level checks choose a simpler fallback on older releases.
 */
package ir.zendalio.ati_school_student.Util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageUtil {

    public static String getExternalStorageRootDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File[] externalMemoryVolumes = context.getExternalFilesDirs(null);
            //prefer the root of a removable storage if there is one:
            for (File file : externalMemoryVolumes) {
                if (file == null) {
                    continue;
                }
                String apth = file.getPath();

                // Cuts the path at its first "Android", so
                // "/storage/sdcard1/Android/data/pkg/files" becomes "/storage/sdcard1/"; each path
                // must contain that segment.
                String rootPath = apth.substring(0, apth.indexOf("Android"));
                File rootDir = new File(rootPath);
                if (Environment.isExternalStorageRemovable(rootDir)) {
                    return rootDir.getPath();
                }
            }
        }
        // Reached below API 21, or when no volume root is removable.
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean hasSDCard(Context context) {
        File[] externalMemoryVolumes = ContextCompat.getExternalFilesDirs(context, null);

        //check if one device has more than one storage
        if (externalMemoryVolumes.length == 1) {
            return false;
        }

        // From API 22 only a removable volume root counts, and an exception while testing one
        // gives false; at API 21 and below any second entry counts, and an empty array ends in
        // false either way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            for (File file : externalMemoryVolumes) {
                if (file != null && file.isDirectory()) {
                    String apth = file.getPath();

                    String rootPath = apth.substring(0, apth.indexOf("Android"));
                    File rootDir = new File(rootPath);
                    try {
                        if (Environment.isExternalStorageRemovable(rootDir)) {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
            return false;
        }
        return externalMemoryVolumes.length > 1;
    }

    public static long getInternalFreeSize(Context context) {
        File[] memoryVolumes = context.getExternalFilesDirs(null);

        // Entry 0 is the primary volume, so the array must not be empty.
        return memoryVolumes[0].getFreeSpace();
    }


    public static long getExternalFreeSize(Context context) {
        File[] memoryVolumes = context.getExternalFilesDirs(null);

        if (memoryVolumes.length > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (File file : memoryVolumes) {
                    // Tests the app directory itself, not its root, and returns the first
                    // removable one; otherwise the result is 0.
                    if (file != null && Environment.isExternalStorageRemovable(file)) {
                        return file.getFreeSpace();
                    }
                }
            } else {
                if (memoryVolumes[1] != null) {
                    return memoryVolumes[1].getFreeSpace();
                }
            }
        }

        return 0;
    }
}
