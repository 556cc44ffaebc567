/*
 * Millisecond constants plus an expiry check.
 */
package com.xiaomi.util;

public class TimeConstants {
    public static int weekMillis = 604800000;
    public static int dayMillis = 86400000;
    public static int halfDayMillis = 43200000;
    public static int hourMillis = 3600000;
    public static int minuteMillis = 60000;
    public static int secondMillis = 1000;

    public static boolean isExpired(long previous, long expireSpace) {
        // Uses the absolute difference, so a previous time in the future can also expire. With
        // previous two hours ago and hourMillis: 7200000 > 3600000 gives true.
        return Math.abs(System.currentTimeMillis() - previous) > expireSpace;
    }
}
