/*
 * Static entry point that hands out the single shared crash monitor, as a CrashMonitorConfig.
 */
package com.miui.zeus.crash;

public class CrashMonitor {

    public static final String ACTION = "com.miui.zeus.monitor.CrashAction";

    private CrashMonitor() {
    }

    public static CrashMonitorConfig getInstance() {
        return CrashMonitorImpl.getInstance();
    }
}
