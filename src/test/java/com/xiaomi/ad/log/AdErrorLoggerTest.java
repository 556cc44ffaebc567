/*
 * Checks that AdErrorLogger prints an error as a block of text boxed in plus signs, under a tag
 * starting with "zeus-" and the tag id. The printing runs on SINGLE_THREAD_EXECUTOR, so the test
 * waits for a latch task queued behind it before reading ShadowLog.
 */
package com.xiaomi.ad.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.executor.AsyncExecutors;
import com.xiaomi.ad.api.IAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdErrorLoggerTest {

    @Test
    public void errorIsLoggedAsPaddedBlock() throws Exception {
        final String message = "no ad filled for this slot because the request carried no valid device id";
        AdErrorLogger.logError("tag-42", new IAdError() {
            @Override
            public int getErrorId() {
                return 204;
            }

            @Override
            public String getErrorMessage() {
                return message;
            }
        });
        CountDownLatch done = new CountDownLatch(1);
        AsyncExecutors.SINGLE_THREAD_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        String block = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag has more after the id, so it is matched by prefix, and the last matching
            // line wins.
            if (item.tag.startsWith("zeus-tag-42-")) {
                block = item.msg;
            }
        }
        // The limit of -1 keeps the empty string after the final newline, which is why seven rows
        // are counted.
        String[] rows = block.split("\n", -1);
        // "", the tag id, the code, the message over two rows, ""; each row ends in a newline
        assertEquals(7, rows.length);
        assertEquals("", rows[6]);
        StringBuilder pads = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            pads.append('+');
        }
        // The top and bottom borders are each 50 plus signs.
        assertEquals(pads.toString(), rows[0]);
        assertEquals(pads.toString(), rows[5]);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < 5; i++) {
            assertEquals(50, rows[i].length());
            assertTrue(rows[i].startsWith("+") && rows[i].endsWith("+"));
            // Each inner row is 50 characters: a plus at each end with 48 characters of text
            // between them, so characters 1 to 48 are joined to rebuild the text.
            text.append(rows[i], 1, 49);
        }
        assertEquals("the tag id is [ tag-42 ]", text.substring(0, 24));
        // The long message wraps over two rows, yet it reads whole once the rows are joined.
        assertTrue(text.toString().contains("the error code is [ 204 ]"));
        assertTrue(text.toString().contains(message));
    }
}
