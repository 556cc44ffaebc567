/*
 * Appends one line, "<day>.log <flag> <msg>", to a per-day log file in the folder path/dir. When
 * today's file is over 100 KB, every other file in the folder is deleted and today's file is
 * renamed to "<day>02.log". The next write then starts a fresh file. Writes go to the concatenated
 * string path + dir + file name, which matches the folder created via new File(path, dir) only
 * when path and dir both end with a separator.
 */
package com.miui.zeus.log2;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class FileLogger {

    private static final String TAG = "LogToFile";
    // 100KB
    private static final long MAX_FILE_SIZE = 100 << 10;

    private FileLogger() {
    }

    private static String getFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
    }

    public static void writeLog(final String path, final String dir, final String flag, final String msg) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "Empty log path");
            return;
        }
        if (TextUtils.isEmpty(dir)) {
            Log.e(TAG, "Empty log path");
            return;
        }
        // The flag and the message must both be non-empty, or nothing is written.
        if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(msg)) {
            Log.e(TAG, "invalid log info");
            return;
        }
        String fullPath = path + dir + getFileName();
        File logFolder = new File(path, dir);
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        File logFile = new File(logFolder, getFileName());
        if (logFile.length() > MAX_FILE_SIZE) {
            // remove the other files in the folder, then rename today's file
            File[] files = logFolder.listFiles();
            // Deleting everything else first also removes an earlier "<day>02.log", so the rename
            // below can take that name again.
            for (File f : files) {
                if (!f.equals(logFile)) {
                    f.delete();
                }
            }
            String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "02.log";
            File rotateFile = new File(logFolder, fileName);
            logFile.renameTo(rotateFile);
        }
        BufferedWriter bw = null;
        try {
            // Opening the stream in append mode creates the file if it does not exist, for example
            // right after a rotation.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath, true)));
            bw.write(getFileName() + " " + flag + " " + msg + "\n");
            Log.d(TAG, " log to file !");
        } catch (Exception e) {
            Log.e(TAG, "writeToFile : ", e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e2) {
                    Log.e(TAG, "writeToFile : ", e2);
                }
            }
        }
    }
}
