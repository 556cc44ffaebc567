/*
 * Hashes strings or bytes to lowercase MD5 hex, and copies a List into a typed array.
 */
package com.xiaomi.util;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class Md5Utils {
    public static String md5(String content) {
        // Null or empty text returns "" without hashing; any other text is encoded with the
        // platform default charset.
        return TextUtils.isEmpty(content) ? "" : md5(content.getBytes());
    }

    public static String md5(byte[] content) {
        String md5Str = "";

        if (content != null) {
            try {

                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(content);
                BigInteger number = new BigInteger(1, md.digest());
                // %032X pads with leading zeros, so a digest that starts with a zero byte still
                // yields 32 hex digits.
                md5Str = String.format("%1$032X", number);
            } catch (Exception e) {
                md5Str = "";
            }
        }

        return md5Str.toLowerCase();
    }

    public static <T> T[] toArray(List<T> list, Class<T> cls) {
        // A null or empty list gives null, not an empty array.
        if (list == null || list.size() <= 0) {
            return null;
        }
        T[] array = (T[]) Array.newInstance(cls, list.size());
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
