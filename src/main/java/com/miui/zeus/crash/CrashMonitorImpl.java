/*
 * Once init runs, this class becomes the process-wide default uncaught exception handler and keeps
 * the handler that was installed before it. On a crash it builds a one-line header, logs it, and
 * asks shouldReport whether the crash is a hit. That step also increments a persisted crash
 * counter and starts CrashService with the stack trace. Keywords narrow which crashes are hits,
 * and debug mode forwards every crash to the service without making it a hit. Afterwards the
 * process is killed when the crash is a hit and killSelf is set; otherwise the previous handler
 * takes over. init must run before getCrashCount or clearCrashCount, because prefs is created
 * there.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.PreferenceStore;
import com.miui.zeus.utils.device.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CrashMonitorImpl implements CrashMonitorConfig, Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashMonitor";
    private static final String PREF_NAME = "zeus_crash_info";

    private static final String KEY_CRASH_NUM = "key_crash_num";

    private static final String PROCESS_SUFFIX = ":crash";

    private PreferenceStore prefs;
    private boolean initialized;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CrashMonitorImpl instance = new CrashMonitorImpl();
    private boolean debugMode;
    private boolean killSelf;
    private Context context;
    private String moduleName;

    /**
     * Duplicates collapse because this is a set; addKeyword, addKeywords and addKeywordRule all
     * add to it.
     */
    private Set<String> keywords = Collections.synchronizedSet(new HashSet<String>());

    private CrashMonitorImpl() {
    }

    public static CrashMonitorImpl getInstance() {
        return instance;
    }

    /**
     * Each run of digits in the thread name becomes one X, so "pool-3-thread-12" becomes
     * "pool-X-thread-X". An empty name is left as it is.
     */
    private String buildCrashHeader(Thread thread) {
        String threadName = thread.getName();

        if (!TextUtils.isEmpty(threadName)) {
            threadName = thread.getName().replaceAll("[0-9]+", "X");
        }

        StringBuilder builder = new StringBuilder()
                .append("Module[").append(moduleName).append("] ")
                .append("Process[").append(DeviceInfo.getProcessName(context)).append("] ")
                .append("Thread[").append(threadName).append("] ")
                .append("Debug[").append(DeviceInfo.isDebuggable()).append("]");

        return "ZEUS-FATAL-EXCEPTION: " + builder.toString();
    }

    private String stackTraceToString(Throwable tr) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        tr.printStackTrace(writer);
        writer.flush();

        return stringWriter.toString();
    }

    /**
     * Returns true only for a hit, which requires a non-null throwable, a context set by init,
     * debug mode off and a keyword match when keywords exist.
     */
    private boolean shouldReport(String header, Throwable tr) {
        if (tr == null || context == null) {
            ZeusLog.error(TAG, "tr or context is null");
            return false;
        }

        String exception = stackTraceToString(tr);
        if (TextUtils.isEmpty(exception)) {
            return false;
        }

        // in debug mode the crash is recorded but never counted as a hit
        debugMode |= DeviceInfo.isDebuggable();
        // The OR above makes this sticky: on a debuggable build debugMode stays true even after
        // setDebugMode(false). The crash still goes to saveCrash, but returning false keeps
        // uncaughtException from taking the kill-self path.
        if (debugMode) {
            saveCrash(exception);
            return false;
        }

        // with keywords set, only a stack trace containing one of them is a hit;
        // without keywords every crash is a hit
        boolean needReport = true;
        // With keywords {"Foo", "Bar"} and a trace that contains only "Bar", a check of "Foo" sets
        // needReport to false, and the "Bar" check sets it to true and stops. The result does not
        // depend on set order. An empty-string keyword matches every trace.
        if (!CollectionUtils.isEmpty(keywords)) {
            for (String item : keywords) {
                if (exception.contains(item)) {
                    needReport = true;
                    break;
                } else {
                    needReport = false;
                }
            }
        }

        if (needReport) {
            saveCrash(exception);
        }

        return needReport;
    }

    /**
     * Counts the crash first and then starts the service. moduleName is non-empty after init, so
     * CrashService.start's empty check passes for it.
     */
    private void saveCrash(String exception) {
        // increase count & hand the crash over to the crash service
        incrementCrashCount();
        CrashService.start(context, debugMode, exception, moduleName);
    }

    private void incrementCrashCount() {
        // prefs is assigned in init, so this and the other prefs-locked methods need init to have
        // completed.
        synchronized (prefs) {
            int count = prefs.getInt(KEY_CRASH_NUM, 0) + 1;
            prefs.putInt(KEY_CRASH_NUM, count);
        }
    }

    @Override
    public CrashMonitorConfig addKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
        return this;
    }

    @Override
    public CrashMonitorConfig addKeywords(List<String> keywords) {
        // List entries are added without filtering, unlike addKeyword. An empty string here
        // therefore matches every stack trace.
        if (!CollectionUtils.isEmpty(keywords)) {
            this.keywords.addAll(keywords);
        }
        return this;
    }

    @Override
    public CrashMonitorConfig setKillSelf(boolean kill) {
        killSelf = kill;
        return this;
    }

    /**
     * Runs at most once. In the process named "<package>:crash" it returns without setting
     * initialized, so each later call repeats that check.
     */
    @Override
    public void init(Context context, String name) {
        if (initialized) {
            return;
        }

        if (isCrashProcess(context)) {
            ZeusLog.info(TAG, "Skip monitor itself process");
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not null");
        }

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("moduleName can not null");
        }

        this.context = context;
        initialized = true;
        moduleName = name;
        prefs = new PreferenceStore(PREF_NAME);

        // The previous handler is captured before this object replaces it, so uncaughtException
        // can delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public boolean isCrashProcess(Context context) {
        String processName = DeviceInfo.getProcessName(context);
        String crashProcess = context.getPackageName() + PROCESS_SUFFIX;

        return TextUtils.equals(crashProcess, processName);
    }

    @Override
    public int getCrashCount() {
        synchronized (prefs) {
            return prefs.getInt(KEY_CRASH_NUM, 0);
        }
    }

    @Override
    public CrashMonitorConfig addKeywordRule(String keywordRule) {
        if (!TextUtils.isEmpty(keywordRule)) {
            keywords.add(keywordRule);
        }

        return this;
    }

    @Override
    public CrashMonitorConfig setDebugMode(boolean debug) {
        debugMode = debug;

        return this;
    }

    @Override
    public void clearCrashCount() {
        synchronized (prefs) {
            prefs.remove(KEY_CRASH_NUM);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The header is built and logged before any decision, so every crash leaves a log line
        // even when it is not reported.
        String header = buildCrashHeader(thread);
        ZeusLog.error(TAG, header, ex);

        int pid = android.os.Process.myPid();

        // shouldReport is the left operand and is always evaluated, so the crash is counted and
        // sent to the service even when killSelf is false.
        if (shouldReport(header, ex) && killSelf) {
            ZeusLog.error(TAG, header + ", KILL SELF!!!");
            android.os.Process.killProcess(pid);
            // The process is killed first; System.exit(0) runs only if the process is still
            // running after killProcess.
            System.exit(0);
        } else if (null != defaultHandler) {
            ZeusLog.error(TAG, header + ", HANDLE WITH DEFAULT HANDLER: " + defaultHandler + "!!!");
            // A hit with killSelf off also ends up here, so the previous handler still sees every
            // crash that is not killed above.
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ZeusLog.error(TAG, header + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            android.os.Process.killProcess(pid);
            System.exit(0);
        }
    }
}
