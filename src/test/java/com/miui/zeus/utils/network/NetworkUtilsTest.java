/*
 * Checks how NetworkUtils names and classifies the active connection by setting the shadow
 * ConnectivityManager's active NetworkInfo and the shadow TelephonyManager's network type
 * together. Each case is checked against its own flag and against every other flag, so a network
 * has to qualify for exactly its own kind. READ_PHONE_STATE is granted in setUp and withdrawn in
 * the MCC/MNC test to show that the value is read only with the permission.
 */
package com.miui.zeus.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    /**
     * The union of all four kinds; masking one flag out leaves the other three.
     */
    private static final int ALL_FLAGS = NetworkQualifier.FLAG_WIFI | NetworkQualifier.FLAG_2G
            | NetworkQualifier.FLAG_3G | NetworkQualifier.FLAG_4G;

    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setReadPhoneStatePermission(true);
    }

    private void connect(NetworkInfo info, int mobileType) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The telephony network type is set as well as the NetworkInfo subtype, so the mobile
        // generation comes out the same whichever source is read.
        telephony.setNetworkType(mobileType);
    }

    private static NetworkInfo connected(int type, int subType) {
        // isAvailable true together with the CONNECTED state makes the shadow report a usable
        // connection.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkKindsAndTheirFlags() {
        Object[][] cases = {
                {ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN, NetworkQualifier.FLAG_WIFI, "WIFI"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, NetworkQualifier.FLAG_2G, "MN2G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, NetworkQualifier.FLAG_3G, "MN3G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkQualifier.FLAG_4G, "MN4G"},
        };
        for (Object[] c : cases) {
            int flag = (Integer) c[2];
            String name = (String) c[3];
            connect(connected((Integer) c[0], (Integer) c[1]), (Integer) c[1]);

            assertEquals(name, NetworkUtils.getNetworkTypeName(app));
            assertEquals(name, "WIFI".equals(name), NetworkUtils.isWifi(app));
            assertEquals(name, "MN4G".equals(name), NetworkUtils.isMobile4G(app));
            assertEquals(name, true, NetworkUtils.isNetworkQualified(app, flag));
            // For FLAG_4G the mask leaves WIFI, 2G and 3G, and none of these may match an LTE
            // connection.
            assertEquals(name, false, NetworkUtils.isNetworkQualified(app, ALL_FLAGS & ~flag));
        }

        // With no active NetworkInfo there is no network, even though telephony still reports LTE.
        connect(null, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("NONE", NetworkUtils.getNetworkTypeName(app));
        assertEquals(NetworkUtils.NO_NETWORK_TYPE, NetworkUtils.getNetworkType(app));
        assertFalse(NetworkUtils.isNetworkQualified(app, ALL_FLAGS));
    }

    @Test
    public void mccMncOnlyWherePermitted() {
        telephony.setSubscriberId("460011234567890");
        // The MCC/MNC is the first five digits of the subscriber id.
        assertEquals("46001", NetworkUtils.getMccMnc(app));

        telephony.setReadPhoneStatePermission(false);
        // Without the permission the result is null rather than an exception.
        assertNull(NetworkUtils.getMccMnc(app));
    }
}
