// Stand-in for Xiaomi's analytics SDK (com.xiaomi.analytics): a tracker that writes each event to logcat
// (tracker name, package, every key and value) instead of sending it.
package com.xiaomi.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;
    private final String packageName;
    private final boolean debugOn;

    Tracker(String name, String packageName, boolean debugOn) {
        this.name = name;
        this.packageName = packageName;
        this.debugOn = debugOn;
    }

    public void track(String eventPackage, Event event) {
        StringBuilder sb = new StringBuilder("track tracker=").append(name)
                .append(" app=").append(packageName)
                .append(" package=").append(eventPackage)
                .append(" debug=").append(debugOn);
        for (Map.Entry<String, Object> entry : event.values().entrySet()) {
            sb.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.i(Analytics.TAG, sb.toString());
    }
}
