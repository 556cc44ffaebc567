/*
 * Classifies the device's current connection and offers related lookups. getNetworkType reads the
 * active network from ConnectivityManager and returns a raw int: zero for none, -1 for Wi-Fi, and
 * otherwise the TelephonyManager network type. resolveNetworkType maps that int to the NetworkType
 * enum through toNetworkType. Every public predicate builds on resolveNetworkType and queries the
 * system services afresh on each call, with no caching. getLocalIp and getMccMnc are independent
 * helpers that return null on failure instead of throwing.
 */
package com.miui.zeus.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miui.zeus.log.ZeusLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;


public final class NetworkUtils
{
    /**
     * These are timeouts in milliseconds: 5000 and 20000.
     */
    public final static int SHORT_TIMEOUT_MS = 5 * 1000;
    public final static int LONG_TIMEOUT_MS = 20 * 1000;
    public final static int MAX_RETRIES = 5;
    // different with ConnectivityManager.TYPE_X
    public static final int WIFI_NETWORK_TYPE = -1;
    /**
     * Zero hits the default branch of toNetworkType and yields NONE.
     */
    public static final int NO_NETWORK_TYPE = 0;
    private static String TAG = "NetworkUtils";

    private NetworkUtils()
    {
    }

    /**
     * Converts NetworkType from {@see NetworkInfo.getType()} or {@see TelephonyManager.getNetworkType()} to
     * {@see NetworkType}.
     *
     * @param networkType
     * @return {@see NetworkType}
     */
    private static NetworkType toNetworkType(int networkType)
    {
        // Any code not listed here maps to NONE, which isNetworkQualified rejects. Example: on an
        // LTE link, getNetworkType returns NETWORK_TYPE_LTE and this yields MN4G.
        switch (networkType)
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkType.MN2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.MN3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MN4G;
            case WIFI_NETWORK_TYPE:
                return NetworkType.WIFI;
            default:
                return NetworkType.NONE;
        }
    }

    public static String getLocalIp()
    {
        try
        {
            // Interfaces and their addresses are walked in enumeration order, and the first
            // non-loopback IPv4 address wins. If none is found or any exception occurs, the result
            // is null.
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis)
            {
                List<InetAddress> ias = Collections.list(ni.getInetAddresses());
                for (InetAddress ia : ias)
                {
                    /*filter Loopback address and IPV6 address */
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address)
                    {
                        return ia.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            ZeusLog.error(TAG, "Get local IP exception", e);
        }
        return null;
    }

    public static boolean isWifi(Context context)
    {
        final NetworkType networkType = resolveNetworkType(context);
        return NetworkType.WIFI.equals(networkType);
    }

    /**
     * flags is passed unchanged to the NetworkQualifier check for the current type. NONE, and any
     * other unmatched type, returns false without consulting it.
     */
    public static boolean isNetworkQualified(Context context, int flags)
    {
        final NetworkType networkType = resolveNetworkType(context);
        if (networkType == NetworkType.NONE)
        {
            return false;
        }
        else if (networkType == NetworkType.WIFI)
        {
            return NetworkQualifier.isWifiQualified(flags);
        }
        else if (networkType == NetworkType.MN2G)
        {
            return NetworkQualifier.is2GQualified(flags);
        }
        else if (networkType == NetworkType.MN3G)
        {
            return NetworkQualifier.is3GQualified(flags);
        }
        else if (networkType == NetworkType.MN4G)
        {
            return NetworkQualifier.is4GQualified(flags);
        }
        return false;
    }

    public static boolean isMobile4G(Context context)
    {
        final NetworkType networkType = resolveNetworkType(context);
        return NetworkType.MN4G.equals(networkType);
    }


    // Always reports a network; the type is resolved but not checked.
    public static boolean hasNetwork(Context context)
    {
        resolveNetworkType(context);
        return true;
    }

    public static String getNetworkTypeName(Context context)
    {
        // Returns the enum constant's name, for example WIFI or MN4G.
        return resolveNetworkType(context).name();
    }

    public static String getMccMnc(Context context)
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The first five characters of the subscriber ID are taken as MCC plus MNC. An ID that
            // is empty or shorter than five characters, or a failing call, gives null.
            String mccMnc = tm.getSubscriberId();

            if (!TextUtils.isEmpty(mccMnc))
            {
                if (mccMnc.length() < 5)
                {
                    return null;
                }
                return mccMnc.substring(0, 5);
            }
        }
        catch (Exception e)
        {
            ZeusLog.error(TAG, "Get MCC/MNC exception", e);
        }
        return null;
    }

    public static int getNetworkType(Context context)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null)
            {
                // An active network that is neither connected nor connecting counts as no network.
                if (!info.isConnectedOrConnecting())
                {
                    return NO_NETWORK_TYPE;
                }
                else
                {
                    // From Jelly Bean on, any unmetered active network is reported as Wi-Fi
                    // whatever its transport. Before Jelly Bean, only TYPE_WIFI qualifies.
                    boolean isWifiMapped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? !cm.isActiveNetworkMetered() : info.getType() == ConnectivityManager.TYPE_WIFI;
                    if (isWifiMapped)
                    {
                        return WIFI_NETWORK_TYPE;
                    }
                    else
                    {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Metered networks are classified by their telephony type, which
                        // toNetworkType then maps to 2G, 3G or 4G.
                        return tm.getNetworkType();
                    }
                }
            }
            else
            {
                return NO_NETWORK_TYPE;
            }
        }
        catch (Exception e)
        {
            ZeusLog.error(TAG, "get net type exception", e);
            return NO_NETWORK_TYPE;
        }
    }

    /**
     * Every predicate goes through this method, so each call reads the system services again.
     */
    private static NetworkType resolveNetworkType(Context context)
    {
        int networkType = getNetworkType(context);
        return toNetworkType(networkType);
    }
}
