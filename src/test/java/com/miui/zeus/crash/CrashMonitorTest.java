/*
 * Tests the crash monitor in Robolectric by making a thread throw. Each test checks the crash
 * count, checks that the default handler installed before the monitor still receives the
 * throwable, and checks which CrashService intent was started. The service is then run directly to
 * check the Analytics event or the crash file it produces. setUp resets the singletons by
 * reflection and installs a recording default handler before each test, and tearDown puts the
 * original handler back.
 */
package com.miui.zeus.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.miui.zeus.utils.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {
    /**
     * Filled on the crashing thread and read on the test thread, hence the synchronized list.
     */
    private final List<Throwable> handled = Collections.synchronizedList(new ArrayList<Throwable>());
    private Thread.UncaughtExceptionHandler original;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // the monitor and the recorder are process-wide singletons: start each test from a fresh one
        CrashMonitorImpl monitor = CrashMonitorImpl.getInstance();
        // These private fields are reset so that init installs its handler again and no keyword,
        // debug or kill-self setting carries over from an earlier test.
        ReflectionHelpers.setField(monitor, "initialized", false);
        ReflectionHelpers.setField(monitor, "debugMode", false);
        ReflectionHelpers.setField(monitor, "killSelf", false);
        ((Set<?>) ReflectionHelpers.getField(monitor, "keywords")).clear();
        // Cleared like the monitor's fields, so an earlier test's recorder is not reused.
        ReflectionHelpers.setStaticField(CrashRecorder.class, "instance", null);
        // Robolectric's app has no APK file, whose SHA-1 the report carries: give it one
        File apk = File.createTempFile("app", ".apk");
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mResDir", apk.getPath());
        // as on a phone, a default handler is there before the monitor
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handled.add(ex));
    }

    @After
    public void tearDown() {
        // Restores the JVM-wide handler so later tests don't see the recording one.
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // join returns once the thread has died, which is after the uncaught exception has gone
        // through the handlers, so the assertions see the outcome.
        thread.join();
    }

    private void runCrashService(Intent intent) {
        // onHandleIntent is called directly, so the report is complete when this returns and no
        // polling is needed.
        Robolectric.buildService(CrashService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void keywordCrashIsCountedAndReported() throws Exception {
        // The thrown stack runs through this class, and its simple name is the keyword.
        CrashMonitorConfig monitor = CrashMonitor.getInstance().addKeyword("CrashMonitorTest");
        monitor.init(app, "ads");

        crash("render failed");

        assertEquals(1, monitor.getCrashCount());
        // The monitor hands the crash on to the default handler installed in setUp.
        assertEquals(1, handled.size());
        // The intent's extras carry the exception text and the module name given to init.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CrashService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("exception").contains("render failed"));
        assertEquals("ads", intent.getStringExtra("moduleName"));

        runCrashService(intent);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Analytics");
        // Exactly one event is logged, carrying the fixed tracker and package plus the crash text,
        // the module and this app's package.
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.contains("tracker=systemadsolution_crash"));
        assertTrue(event.contains("package=com.miui.systemAdSolution"));
        assertTrue(event.contains("render failed"));
        assertTrue(event.contains("module_name=ads"));
        assertTrue(event.contains("package_name=" + app.getPackageName()));
    }

    @Test
    public void crashRules() throws Exception {
        CrashMonitorConfig monitor = CrashMonitor.getInstance();
        // no keyword matches: not counted, not a hit (with killSelf the default handler still gets it)
        monitor.addKeywords(Collections.singletonList("NoSuchKeyword")).setKillSelf(true);
        monitor.init(app, "ads");
        crash("other failure");
        assertEquals(0, monitor.getCrashCount());
        assertEquals(1, handled.size());
        assertNull(shadowOf(app).getNextStartedService());

        // debug mode: recorded and handed to the service in debug, never a hit
        monitor.setDebugMode(true);
        crash("debug failure");
        assertEquals(1, monitor.getCrashCount());
        assertEquals(2, handled.size());
        // The started intent marks the crash as debug.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("debug", false));

        // no keywords: every crash is a hit
        ((Set<?>) ReflectionHelpers.getField(CrashMonitorImpl.getInstance(), "keywords")).clear();
        monitor.setDebugMode(false).setKillSelf(false);
        crash("any failure");
        assertEquals(2, monitor.getCrashCount());
        assertEquals(3, handled.size());

        // Resets the stored count to zero.
        monitor.clearCrashCount();
        assertEquals(0, monitor.getCrashCount());
    }

    @Test
    public void crashProcessIsNotMonitored() {
        CrashMonitorConfig monitor = CrashMonitor.getInstance();
        // Robolectric's process list has no entry naming this process with :crash, so the result
        // is false here.
        assertFalse(monitor.isCrashProcess(app));

        // A process entry for this pid named package:crash makes the monitor treat the current
        // process as the crash process.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":crash", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        assertTrue(monitor.isCrashProcess(app));

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        monitor.init(app, "ads");
        // init leaves the default handler as it was, so crashes in the crash process are not
        // monitored.
        assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void debugReportWritesCrashFile() {
        // Starts the service as the monitor would, with debug true, only to capture the intent.
        CrashService.start(app, true, "java.lang.IllegalStateException: debug failure", "ads");

        runCrashService(shadowOf(app).getNextStartedService());

        // The crash file is named by today's date as yyyyMMdd, under files/zeus/monitor/crash.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        File file = new File(app.getFilesDir(), "zeus/monitor/crash/" + date);
        assertTrue(file.exists());
        String text = new String(readAll(file));
        assertTrue(text, text.contains("exception:java.lang.IllegalStateException: debug failure\n"));
        assertTrue(text.contains("module_name:ads\n"));
        // The file holds one key:value line per field. Here debug reads false, and one Analytics
        // event is logged as well.
        assertTrue(text.contains("debug:false\n"));
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so a missing or unreadable file fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
