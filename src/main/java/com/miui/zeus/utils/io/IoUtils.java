/*
 * Closes a Closeable while ignoring null and any failure, and turns bytes into lowercase hex.
 */
package com.miui.zeus.utils.io;

import java.io.Closeable;

public final class IoUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any exception from close is ignored, so a cleanup call never throws.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Two hex digits a byte; null for null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign bits that >> copies in. Byte 0xff gives -1 >> 4 =
            // -1, and -1 & 0xf = 15, so "ff"; byte 0x3a gives "3a".
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
