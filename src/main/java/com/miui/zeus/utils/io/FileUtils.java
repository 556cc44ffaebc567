package com.miui.zeus.utils.io;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void clearDirectory(File dir) {
        // listFiles gives null for a null dir, a plain file or an unreadable directory, and then
        // nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // A directory is emptied first, because File.delete() fails on a non-empty one.
            clearDirectory(file);
        }
        return file.delete();
    }
}
