/*
 * Runs the library end to end as an app would, inside Robolectric, and prints each result. main
 * hands the class to JUnit so that runApp gets Robolectric's Android environment. runApp sets up
 * the context and the log, installs a default crash handler, arms the crash monitor and crashes a
 * thread. It then runs CrashService on the intent the monitor started and prints the report that
 * the service logs. It ends by printing the client info and the result of opening a URL through
 * the opener factory.
 */
package com.miui.zeus.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.miui.zeus.crash.CrashMonitor;
import com.miui.zeus.crash.CrashMonitorConfig;
import com.miui.zeus.crash.CrashService;
import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.clientInfo.ClientInfoBuilder;
import com.miui.zeus.utils.intent.OpenResult;
import com.miui.zeus.utils.intent.UrlOpenerFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays an app that uses the library, under Robolectric (Android's host here), and prints what each call
 * gives back. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class ZeusExample {

    public static void main(String[] args) {
        // JUnitCore runs the class under its @RunWith runner, since the Android calls in runApp
        // need Robolectric's environment.
        Result result = JUnitCore.runClasses(ZeusExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when runApp passed, otherwise 1, so a build step can fail on it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is set before anything else: helpers such as PreferenceStore and
        // DeviceInfo.isDebuggable read it.
        AppContext.init(app);
        ZeusLog.init(app, "example");
        System.out.println("AppContext.get(): " + AppContext.get());

        // Android's runtime always has a default handler: the monitor hands the crash on to it
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                System.out.println("default handler: " + ex);
            }
        });
        // The crashing thread's stack passes through this package's anonymous Runnable, so the
        // keyword names code that the crash runs through.
        CrashMonitorConfig monitor = CrashMonitor.getInstance().addKeyword("com.miui.zeus.example");
        monitor.init(app, "example");
        Thread adThread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("ad failed to render");
            }
        }, "AdThread");
        adThread.start();
        // join returns only after the uncaught exception has gone through the monitor and the
        // default handler, so the count printed next includes it.
        adThread.join();
        System.out.println("CrashMonitor.getCrashCount(): " + monitor.getCrashCount());
        // The monitor reports the crash by starting CrashService. Robolectric records the start
        // instead of running it, so the intent is fetched here and the service is run by hand
        // below.
        Intent crashIntent = shadowOf(app).getNextStartedService();
        System.out.println("started service: " + crashIntent + " moduleName=" + crashIntent.getStringExtra("moduleName"));

        // CrashService, in its own process on a phone, reports the crash with the SHA-1 of the app's APK:
        // Robolectric's app has no APK file, so it is given one
        File apk = File.createTempFile("example", ".apk");
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mResDir", apk.getPath());
        // create() and then startCommand with flags 0 and start id 1, as the system would do after
        // startService.
        Robolectric.buildService(CrashService.class, crashIntent).create().startCommand(0, 1);
        // Polls at most 100 times 50 ms, 5 s in all, and stops as soon as an event is logged under
        // the Analytics tag.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Analytics").isEmpty(); i++) {
            Thread.sleep(50);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The regex removes each newline that is followed by a tab, together with the rest of
            // that line, so every stack frame goes; . does not match a newline.
            System.out.println("reported (stack lines left out): " + item.msg.replaceAll("\n\t.*", ""));
        }

        // toString(2) prints the client info indented by two spaces.
        System.out.println("ClientInfoBuilder.buildClientInfo(): " + ClientInfoBuilder.buildClientInfo(app).toString(2));

        OpenResult result = UrlOpenerFactory.create().open(app, "https://www.mi.com/");
        System.out.println("UrlOpener.open(): success=" + result.success + " defaultBrowser=" + result.defaultBrowser
                + " url=" + result.url + " started=" + shadowOf(app).getNextStartedActivity());
        Log.i("ZeusExample", "done");
    }
}
