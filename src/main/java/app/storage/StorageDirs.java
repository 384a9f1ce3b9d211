/*
 * Finds the SDK database directory vendor_sdk/database on external storage and creates files in
 * it. getDatabaseDir builds and caches the directory on first success, and createFileIfAbsent
 * makes an empty file there when none exists.
 */
package app.storage;

import android.os.Environment;

import java.io.File;

public class StorageDirs {

    public static File cachedDir = null;
    public static final String separator = File.separator;

    public static File getDatabaseDir() {
        // cachedDir is set only after a successful lookup, so a later call after an
        // unmounted-storage exception checks the storage state again.
        if (cachedDir == null) {
            String path = new StringBuilder("vendor_sdk").append(separator).append("database").toString();
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(Environment.getExternalStorageDirectory(), path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                cachedDir = dir;
            } else {
                // external storage is required here
                throw new IllegalStateException("external storage is " + state);
            }
        }
        return cachedDir;
    }

    public static File createFileIfAbsent(File dir, String fileName) {
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                // Any exception from createNewFile is printed and swallowed, and the File is
                // returned either way.
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
