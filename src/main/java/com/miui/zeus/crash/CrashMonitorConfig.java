/*
 * Settings and counters of the crash monitor: keywords and keyword rules, debug and kill-self
 * switches, and the crash count. The setters return a config so calls chain ahead of init.
 */
package com.miui.zeus.crash;

import android.content.Context;

import java.util.List;

/**
 * The crash monitor's settings, as {@link CrashMonitor#getInstance()} hands them out.
 */
public interface CrashMonitorConfig {

    CrashMonitorConfig addKeyword(String keyword);

    CrashMonitorConfig addKeywords(List<String> keywords);

    CrashMonitorConfig setKillSelf(boolean kill);

    void init(Context context, String name);

    boolean isCrashProcess(Context context);

    int getCrashCount();

    CrashMonitorConfig addKeywordRule(String keywordRule);

    CrashMonitorConfig setDebugMode(boolean debug);

    void clearCrashCount();
}
