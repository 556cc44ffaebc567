package com.miui.zeus.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Global log
 */
public class ZeusLog {
    private static final String LOG_TAG = "MLog";
    private static final String DEFAULT_PROCESS_NAME = "Def";
    private static final String MAIN_THREAD_NAME = "Main";
    /**
     * Longest piece handed to a single Log call. logChunked splits longer messages.
     */
    private static final int MAX_CHUNK_LENGTH = 3000;
    /**
     * Priority constant for the println method; use Log.e.
     */
    private static final int LEVEL_ERROR = 0;
    /**
     * Priority constant for the println method; use Log.w.
     */
    private static final int LEVEL_WARN = 1;
    /**
     * Priority constant for the println method; use Log.i.
     */
    private static final int LEVEL_INFO = 2;
    /**
     * Priority constant for the println method; use Log.d.
     */
    private static final int LEVEL_DEBUG = 3;
    /**
     * Priority constant for the println method; use Log.v.
     */
    private static final int LEVEL_VERBOSE = 4;
    /**
     * Levels grow with verbosity, and a message prints when logLevel is at least its level. The
     * default WARN prints only errors and warnings.
     */
    private static int logLevel = LEVEL_WARN;
    private static String tagPrefix = "zeus";
    private static String packageSuffix = null;
    /**
     * Volatile because the thread started in initWithTag writes it and every logging thread reads
     * it. It stays null until that thread finishes.
     */
    private static volatile String processName = null;
    /**
     * Captured once at class load. formatTag compares against it to label the main thread.
     */
    private static long mainThreadId = Looper.getMainLooper().getThread().getId();

    /**
     * get log level.
     *
     * @return log level
     */
    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * set log level.
     *
     * @param logLevel log level
     */
    public static void setLogLevel(int logLevel) {
        ZeusLog.logLevel = logLevel;
    }

    /**
     * set tag prefix. if the {@link ZeusLog} used within a component, maybe need to change the <tagPrefix>.
     */
    public static void init(final Context context, final String tagPrefix) {
        initWithTag(context, tagPrefix, true);
    }

    /**
     * withTag adds the last segment of the package name to every tag, e.g. com.example.app gives
     * app. With a null context or withTag false, the previous suffix is kept.
     */
    public static void initWithTag(Context context, final String tagPrefix,  boolean withTag) {
        if (context != null && withTag) {
            packageSuffix = afterLastSeparator(context.getPackageName(), ".");
        }
        ZeusLog.tagPrefix = tagPrefix;
        // The process lookup runs on a new thread, so tags logged before it finishes omit the
        // process part.
        new Thread(new Runnable() {
            @Override
            public void run() {
                processName = getProcessName(context);
            }
        }).start();
    }

    /**
     * set tag prefix. if the {@link ZeusLog} used within a component, maybe need to change the <tagPrefix>.
     */
    public static void setTag(String tagPrefix) {
        ZeusLog.tagPrefix = tagPrefix;
    }

    /**
     * print a <info> message
     *
     * @param tag     the subtag
     * @param message the message
     */
    public static void info(String tag, String message) {
        if (logLevel >= LEVEL_INFO)
            logChunked(formatTag(tag), message, LEVEL_INFO);
    }

    /**
     * print a <debug> message
     *
     * @param tag     the subtag
     * @param message the message
     */
    public static void debug(String tag, String message) {
        if (logLevel >= LEVEL_DEBUG)
            logChunked(formatTag(tag), message, LEVEL_DEBUG);
    }

    /**
     * print a <debug> message with the throwable
     *
     * @param tag     the subtag
     * @param message the message
     * @param tr      the {@link Throwable} with message
     */
    public static void debug(String tag, String message, Throwable tr) {
        // Calls with a Throwable go straight to Log without chunking.
        if (logLevel >= LEVEL_DEBUG)
            Log.d(formatTag(tag), message, tr);
    }

    /**
     * set enable log.
     *
     * @param b true enables all levels, false resets to warn
     */
    public static void setDebugEnabled(boolean b) {
        // 1000 is above every level, so all levels print.
        logLevel = (b ? 1000 : LEVEL_WARN);
    }

    /**
     * Returns Def for the main process and the text after the last colon for others
     * (com.example.app:push gives push). Returns the pid when the name is empty, and null when the
     * pid is not found or any exception occurs.
     */
    private static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    if (!TextUtils.isEmpty(appProcess.processName)) {
                        if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                            return DEFAULT_PROCESS_NAME;
                        }

                        return afterLastSeparator(appProcess.processName, ":");
                    } else {
                        return String.valueOf(appProcess.pid);
                    }
                }
            }
        } catch (Exception e) {
            ZeusLog.error(LOG_TAG, "getCurrentProcessNameException", e);
        }
        return null;
    }

    /**
     * Example: prefix zeus, tag Net, suffix app and process Def on the main thread give
     * zeus-Net-app-[Def]-[Main]. Empty suffix and process parts are skipped. Other threads show
     * their name, or their id if the name is empty.
     */
    public static String formatTag(String tag) {
        String threadName;
        if (mainThreadId == Thread.currentThread().getId()) {
            threadName = MAIN_THREAD_NAME;
        } else {
            if (TextUtils.isEmpty(Thread.currentThread().getName())) {
                threadName = String.valueOf(Thread.currentThread().getId());
            } else {
                threadName = Thread.currentThread().getName();
            }
        }
        StringBuffer format = new StringBuffer();
        format.append(tagPrefix);
        format.append("-");
        format.append(tag);
        format.append("-");
        if (!TextUtils.isEmpty(packageSuffix)) {
            format.append(packageSuffix);
            format.append("-");
        }
        if (!TextUtils.isEmpty(processName)) {
            format.append("[");
            format.append(processName);
            format.append("]");
            format.append("-");
        }
        format.append("[");
        format.append(threadName);
        format.append("]");
        return format.toString();
    }

    /**
     * reset Log Level.
     */
    public static void resetLogLevel() {
        ZeusLog.logLevel = LEVEL_WARN;
    }

    /**
     * print a <error> message
     *
     * @param tag     the subtag
     * @param message the message
     */
    public static void error(String tag, String message) {
        // LEVEL_ERROR is 0, so errors print unless logLevel is set below zero.
        if (logLevel >= LEVEL_ERROR) {
            logChunked(formatTag(tag), message, LEVEL_ERROR);
        }
    }

    /**
     * print a <error> message with the throwable
     *
     * @param tag     the subtag
     * @param message the message
     * @param tr      the {@link Throwable} with message
     */
    public static void error(String tag, String message, Throwable tr) {
        if (logLevel >= LEVEL_ERROR)
            Log.e(formatTag(tag), message, tr);
    }

    /**
     * print a <warn> message
     *
     * @param tag     the subtag
     * @param message the message
     */
    public static void warn(String tag, String message) {
        if (logLevel >= LEVEL_WARN) {
            logChunked(formatTag(tag), message, LEVEL_WARN);
        }

    }

    /**
     * print a <warn> message with the throwable
     *
     * @param tag     the subtag
     * @param message the messages
     * @param tr      the {@link Throwable} with message
     */
    public static void warn(String tag, String message, Throwable tr) {
        if (logLevel >= LEVEL_WARN)
            Log.w(formatTag(tag), message, tr);
    }

    /**
     * print a <info> message
     *
     * @param tag     the subtag
     * @param message the message
     */
    public static void info2(String tag, String message) {
        if (logLevel >= LEVEL_INFO) {
            logChunked(formatTag(tag), message, LEVEL_INFO);
        }

    }

    /**
     * print a <info> message with the throwable
     *
     * @param tag     the subtag
     * @param message the message
     * @param tr      the {@link Throwable} with message
     */
    public static void info(String tag, String message, Throwable tr) {
        if (logLevel >= LEVEL_INFO)
            Log.i(formatTag(tag), message, tr);
    }

    /**
     * print a <verbose> message
     *
     * @param tag     the subtag
     * @param message the message
     */
    public static void verbose(String tag, String message) {
        if (logLevel >= LEVEL_VERBOSE)
            logChunked(formatTag(tag), message, LEVEL_VERBOSE);
    }

    /**
     * print a <verbose> message with the throwable
     *
     * @param tag     the subtag
     * @param message the message
     * @param tr      the {@link Throwable} with message
     */
    public static void verbose(String tag, String message, Throwable tr) {
        if (logLevel >= LEVEL_VERBOSE)
            Log.v(formatTag(tag), message, tr);
    }

    /**
     * Returns null on empty input and the whole string when the separator is absent. Returns an
     * empty string when the target ends with the separator.
     */
    private static String afterLastSeparator(String target, String separator) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(separator))
            return null;
        if (!target.contains(separator))
            return target;
        return target.substring(target.lastIndexOf(separator) + 1);
    }

    private static void logChunked(String tag, String message, int type) {
        int chunkCount;
        // Null or empty messages print nothing.
        if (TextUtils.isEmpty(message))
            return;

        // With 3000, a 6500-char message gives chunkCount 2 and the pieces [0,3000), [3000,6000)
        // and [6000,6500).
        chunkCount = message.length() / MAX_CHUNK_LENGTH;     // integer division
        for (int i = 0; i <= chunkCount; i++) {
            int max = Math.min(message.length(), (i + 1) * MAX_CHUNK_LENGTH);
            int start = i * MAX_CHUNK_LENGTH;
            // Skips the empty last piece when the length is an exact multiple, e.g. 6000 chars
            // yields only two pieces.
            if (start < max) {
                String chunk = message.substring(start, max);
                // An unknown type prints nothing.
                switch (type) {
                    case LEVEL_DEBUG:
                        Log.d(tag, chunk);
                        break;
                    case LEVEL_INFO:
                        Log.i(tag, chunk);
                        break;
                    case LEVEL_WARN:
                        Log.w(tag, chunk);
                        break;
                    case LEVEL_VERBOSE:
                        Log.v(tag, chunk);
                        break;
                    case LEVEL_ERROR:
                        Log.e(tag, chunk);
                        break;
                }
            }
        }

    }
}
