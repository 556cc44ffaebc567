/*
 * Exercises the logging helpers under Robolectric, where ShadowLog captures each logcat line so a
 * test can read back what ZeusLog printed under its formatted tag. The log level is static and
 * shared by all tests, so a test raises it with setLogLevel and tearDown resets it, keeping one
 * test's level from leaking into the next. Further tests cover how long messages are split into
 * chunks, which lines the file logger writes to the day's file, how debug-switch directories are
 * created and removed, and whether TaskExecutor runs a task.
 */
package com.miui.zeus.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.xiaomi.util.TaskExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private static final String TAG = "LoggingTest";

    @After
    public void tearDown() {
        ZeusLog.resetLogLevel();
    }

    private static List<ShadowLog.LogItem> logs() {
        // ZeusLog formats the tag before printing, so the lookup must use the same formatted tag;
        // the raw TAG would match nothing.
        return ShadowLog.getLogsForTag(ZeusLog.formatTag(TAG));
    }

    @Test
    public void debugLineReachesLogcatOnlyWhenLevelAllows() {
        // At the default level a debug line is dropped and nothing is captured; only after the
        // level is set to 3 does the DEBUG line get through.
        ZeusLog.debug(TAG, "hidden");
        assertTrue(logs().isEmpty());

        ZeusLog.setLogLevel(3);
        ZeusLog.debug(TAG, "shown");
        assertEquals(1, logs().size());
        assertEquals(Log.DEBUG, logs().get(0).type);
        assertEquals("shown", logs().get(0).msg);
    }

    @Test
    public void longMessageIsPrintedInChunks() {
        StringBuilder message = new StringBuilder();
        // 7001 characters split into chunks of at most 3000 give 3000 + 3000 + 1001, hence three
        // log items, and joining them in order must rebuild the whole message.
        for (int i = 0; i < 7001; i++) {
            message.append((char) ('a' + i % 26));
        }
        ZeusLog.warn(TAG, message.toString());

        StringBuilder joined = new StringBuilder();
        for (ShadowLog.LogItem item : logs()) {
            assertTrue(item.msg.length() <= 3000);
            joined.append(item.msg);
        }
        assertEquals(3, logs().size());
        assertEquals(message.toString(), joined.toString());
    }

    @Test
    public void fileLoggerWritesMessagesWithinLevelToTodaysFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Level 2 lets the info and error lines through and drops the debug one, so two lines are
        // expected both in logcat and in the file.
        ZeusLog.setLogLevel(2);
        Logger logger = LoggerFactory.create(app, TAG);

        logger.info("kept in file");
        logger.debug("above the level");
        logger.error("failed", new IllegalStateException("boom"));

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String text = new String(Files.readAllBytes(new File(app.getFilesDir(), "zeus/log/" + day + ".log").toPath()));
        // An entry is LEVEL/tag, a space, the message and a newline; for an error the throwable's
        // string form follows on the next line.
        assertTrue(text, text.contains("INFO/" + TAG + " kept in file\n"));
        assertTrue(text.contains("ERROR/" + TAG + " failed\njava.lang.IllegalStateException: boom"));
        assertFalse(text.contains("above the level"));
        assertEquals(2, logs().size());
    }

    @Test
    public void debugSwitchIsAppliedAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        DebugSwitch.init(app);
        // The directory is built from the files dir plus "/files/debug/switch/", so it sits under
        // a second "files" folder; the test uses exactly that path.
        File dir = new File(app.getFilesDir() + "/files/debug/switch/", "ads");

        // Turning a switch on creates a directory named after it, and turning it off deletes that
        // directory.
        DebugSwitch.applySwitches(Collections.singletonList("ads"), true);
        assertTrue(dir.isDirectory());

        DebugSwitch.applySwitch("ads", false);
        assertFalse(dir.exists());
    }

    @Test
    public void taskExecutorRunsTask() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // Only the submitted task counts the latch down, so await returns true within five seconds
        // only if the executor actually ran it.
        TaskExecutor.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
