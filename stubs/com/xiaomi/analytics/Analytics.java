// Stand-in for Xiaomi's analytics SDK (com.xiaomi.analytics), which no registry here serves:
// only the members this library calls. It sends nothing; each tracked event is written to logcat.
package com.xiaomi.analytics;

import android.content.Context;

public class Analytics {
    static final String TAG = "Analytics";

    private static Analytics instance;

    private final Context context;
    private boolean debugOn;

    private Analytics(Context context) {
        this.context = context;
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
    }

    public Tracker getTracker(String name) {
        return new Tracker(name, context.getPackageName(), debugOn);
    }
}
