package com.miui.zeus.log;

import android.content.Context;

import com.miui.zeus.log2.FileLogger2;

/**
 * Logger factory used to create {@link Logger}
 */
public class LoggerFactory {
    private LoggerFactory() {
    }

    /**
     * create a new Logger using {@link FileLogger2}
     *
     * @return the new Logger
     */
    public static Logger create(Context context, String tag) {
        // Every call builds a new FileLogger2; instances are not cached or shared.
        return new FileLogger2(context, tag);
    }
}
