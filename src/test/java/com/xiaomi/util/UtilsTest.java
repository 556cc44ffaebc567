/*
 * Unit tests that pin down three helpers: MD5 hex digests of strings, turning a list into a typed
 * array, and checking whether a timestamp is older than a given window.
 */
package com.xiaomi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // a digest with a leading zero keeps its 32 digits
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5("a"));
        // Empty and null input both give an empty string rather than a digest or an exception.
        assertEquals("", Md5Utils.md5(""));
        assertEquals("", Md5Utils.md5((String) null));
    }

    @Test
    public void toArray() {
        assertArrayEquals(new String[]{"a", "b"}, Md5Utils.toArray(Arrays.asList("a", "b"), String.class));
        // An empty list yields null, not a zero-length array.
        assertNull(Md5Utils.toArray(Collections.<String>emptyList(), String.class));
    }

    @Test
    public void isExpired() {
        // A timestamp two seconds old is past a one-second window, so it counts as expired, but it
        // is well inside a one-minute window.
        long twoSecondsAgo = System.currentTimeMillis() - 2 * TimeConstants.secondMillis;
        assertTrue(TimeConstants.isExpired(twoSecondsAgo, TimeConstants.secondMillis));
        assertFalse(TimeConstants.isExpired(twoSecondsAgo, TimeConstants.minuteMillis));
    }
}
