/*
 * Holds one process-wide context, the application context of whatever init receives, and a Handler
 * bound to the main looper. get returns null until init has run, and the volatile field lets other
 * threads see the value once set.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.log2.ZeusUtils;

/**
 * Keeps the application context and a handler on the main looper.
 */
public final class AppContext {
    private static volatile Context context;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private AppContext() {
    }

    public static void init(Context context) {
        AppContext.context = ZeusUtils.getAppContext(context);
    }

    public static Context get() {
        return context;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }
}
