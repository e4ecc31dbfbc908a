package fileutils;

import java.io.File;

/**
 * File helpers for the log directories.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes the file, or the directory with everything under it. A file that does not exist
     * counts as deleted. Returns false when anything could not be removed; what could be removed
     * is gone all the same.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child);
            }
        }
        return file.delete() && deleted;
    }
}
