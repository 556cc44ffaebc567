/*
 * Each network kind is one bit, so a caller allows several kinds at once by OR-ing the flags into
 * one int.
 */
package com.miui.zeus.utils.network;

/**
 * The network kinds a caller allows, as bits of one int, see {@link NetworkUtils#isNetworkQualified}.
 */
public final class NetworkQualifier
{
    public static final int FLAG_WIFI = 1;
    public static final int FLAG_2G = 1 << 1;
    public static final int FLAG_3G = 1 << 2;
    public static final int FLAG_4G = 1 << 3;

    private NetworkQualifier()
    {
    }

    /**
     * FLAG_WIFI | FLAG_4G is 1 | 8 = 9. isWifiQualified(9) is true, while is3GQualified(9)
     * computes 9 & 4 = 0 and is false.
     */
    public static boolean isWifiQualified(int flags)
    {
        return (flags & FLAG_WIFI) != 0;
    }

    public static boolean is2GQualified(int flags)
    {
        return (flags & FLAG_2G) != 0;
    }

    public static boolean is3GQualified(int flags)
    {
        return (flags & FLAG_3G) != 0;
    }

    public static boolean is4GQualified(int flags)
    {
        return (flags & FLAG_4G) != 0;
    }
}
