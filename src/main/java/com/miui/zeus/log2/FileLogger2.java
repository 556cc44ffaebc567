/*
 * Logs each message twice: through ZeusLog at the matching level, then appended by
 * FileLogger.writeLog under the app's files dir in zeus/log/. Every public method funnels into the
 * private log with its level and an optional throwable. A message above ZeusLog's current level is
 * dropped before either output.
 */
package com.miui.zeus.log2;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.log.Logger;
import com.miui.zeus.log.ZeusLog;

/**
 * A {@link Logger} that prints through {@link ZeusLog} and appends each message to the day's log file
 * under the app's files dir (zeus/log/), for the levels within ZeusLog's current one.
 */
public class FileLogger2 implements Logger {
    /**
     * Relative to path, so files land in <filesDir>/zeus/log/.
     */
    private static final String LOG_DIR = "zeus/log/";

    private final String path;
    private final String tag;

    public FileLogger2(Context context, String tag) {
        // Resolved once, from the application context, and ending in a slash so LOG_DIR can
        // follow.
        this.path = ZeusUtils.getAppContext(context).getFilesDir().getAbsolutePath() + "/";
        this.tag = tag;
    }

    private void log(LogLevel level, String message, Throwable t) {
        // A level whose number is greater than that of ZeusLog's current level is skipped
        // entirely: nothing is printed and nothing is written.
        if (level.getLevel() > LogLevel.fromLevel(ZeusLog.getLogLevel()).getLevel()) {
            return;
        }
        switch (level) {
            case DEBUG:
                if (t == null) {
                    ZeusLog.debug(tag, message);
                } else {
                    ZeusLog.debug(tag, message, t);
                }
                break;
            case INFO:
                if (t == null) {
                    ZeusLog.info(tag, message);
                } else {
                    ZeusLog.info(tag, message, t);
                }
                break;
            case WARN:
                if (t == null) {
                    ZeusLog.warn(tag, message);
                } else {
                    ZeusLog.warn(tag, message, t);
                }
                break;
            // ERROR, and any level not named above, is logged as an error.
            default:
                if (t == null) {
                    ZeusLog.error(tag, message);
                } else {
                    ZeusLog.error(tag, message, t);
                }
                break;
        }
        // When a throwable is given, the file text gets its stack trace after a newline; otherwise
        // the text is just the message.
        String text = t == null ? message : message + "\n" + Log.getStackTraceString(t);
        // The label joins the level name and the tag, e.g. WARN/net for a warning logged with tag
        // net.
        FileLogger.writeLog(path, LOG_DIR, level.name() + "/" + tag, text);
    }

    @Override
    public void debug(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    @Override
    public void debug(String message, Throwable t) {
        log(LogLevel.DEBUG, message, t);
    }

    @Override
    public void info(String message) {
        log(LogLevel.INFO, message, null);
    }

    @Override
    public void info(String message, Throwable t) {
        log(LogLevel.INFO, message, t);
    }

    @Override
    public void warn(String message) {
        log(LogLevel.WARN, message, null);
    }

    @Override
    public void warn(String message, Throwable t) {
        log(LogLevel.WARN, message, t);
    }

    @Override
    public void error(String message) {
        log(LogLevel.ERROR, message, null);
    }

    @Override
    public void error(String message, Throwable t) {
        log(LogLevel.ERROR, message, t);
    }
}
