/*
 * Checks the JSON that ClientInfoBuilder assembles, with device, user and application sections, by
 * faking system properties, build fields, phone permission, settings and an installed
 * advertising-id service under Robolectric. setUp initialises AppContext, refreshes DeviceInfo and
 * clears the advertising-id helper's stored id, so each test starts from the shadowed defaults and
 * not from values kept by an earlier test. The advertising id is fetched asynchronously: the first
 * build carries no gaid, and it appears only after awaitAdvertisingId has let the main looper and
 * the executor finish the lookup.
 */
package com.miui.zeus.utils.clientInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.RegionUtils;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;
import com.miui.zeus.utils.device.DeviceInfo;
import com.miui.zeus.utils.executor.AsyncExecutors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoBuilderTest {
    private static final String GMS = "com.google.android.gms";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DeviceInfo.refresh();
        // The singleton's private field is cleared by reflection; otherwise an id fetched in an
        // earlier test would make the "no gaid" assertions depend on test order.
        ReflectionHelpers.setField(AdvertisingIdHelper.getInstance(), "advertisingId", null);
    }

    private JSONObject userInfo() throws Exception {
        return ClientInfoBuilder.buildClientInfo(app).getJSONObject(ClientInfoBuilder.USER_INFO);
    }

    @Test
    public void clientInfoOfChinaMiuiDevice() throws Exception {
        // The ROM version name and incremental build are faked, then DeviceInfo is refreshed so
        // that it reads the new values.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowBuild.setVersionIncremental("V14.0.3.0.TKHCNXM");
        DeviceInfo.refresh();
        // The IMEI is read only with READ_PHONE_STATE granted; the shadow then returns this device
        // id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");

        JSONObject clientInfo = ClientInfoBuilder.buildClientInfo(app);

        JSONObject device = clientInfo.getJSONObject(ClientInfoBuilder.DEVICE_INFO);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, device.getInt("screenWidth"));
        assertEquals("V14", device.getString("miuiVersionName"));
        // With the properties set above, the builder reports "bc" as "S" and the device as not
        // international.
        assertEquals("S", device.getString("bc"));
        assertFalse(device.getBoolean("isInter"));
        JSONObject user = clientInfo.getJSONObject(ClientInfoBuilder.USER_INFO);
        assertEquals("860000000000001", user.getString("imei"));
        assertEquals("android-id-1", user.getString("androidId"));
        // No advertising-id service is installed in this test, so no gaid is added.
        assertFalse(user.has("gaid"));
        // Two builds give different triggerIds, so the id is made anew on each call rather than
        // reused.
        assertNotEquals(user.getString("triggerId"), userInfo().getString("triggerId"));
        assertEquals(app.getPackageName(),
                clientInfo.getJSONObject(ClientInfoBuilder.APPLICATION_INFO).getString("packageName"));
    }

    @Test
    public void internationalAndEuCarryGoogleAdvertisingIdInstead() throws Exception {
        installPlayServices("gaid-1");
        // This mod_device value makes the builder treat the device as international, so imei is
        // left out and the advertising id is asked for instead.
        ShadowSystemProperties.override("ro.product.mod_device", "cepheus_global");

        JSONObject user = userInfo();
        // The first build only starts the lookup, so gaid is still absent until the queued work
        // has run.
        assertFalse(user.has("gaid"));
        assertFalse(user.has("imei"));
        awaitAdvertisingId();
        assertEquals("gaid-1", userInfo().getString("gaid"));

        // in the EU the id goes only with the user's consent to personalized ads
        ShadowSystemProperties.override("ro.miui.region", "DE");
        assertFalse(userInfo().has("gaid"));
        // Writing 1 to this global setting is the consent the builder checks; imei stays absent in
        // either case.
        Settings.Global.putInt(app.getContentResolver(), RegionUtils.SETTING_PERSONALIZED_AD_ENABLED, 1);
        assertEquals("gaid-1", userInfo().getString("gaid"));
        assertFalse(userInfo().has("imei"));
    }

    /**
     * Installs a package under the services name and registers a fake Binder for the
     * advertising-id start intent, so the helper's bindService call is connected to this service.
     */
    private void installPlayServices(final String id) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GMS;
        shadowOf(app.getPackageManager()).installPackage(gms);
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws if the parcel does not start with this interface token,
                // so the call succeeds only if the helper writes the expected descriptor.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // Transaction code 1 answers with the id, and any other code answers null.
                reply.writeString(code == 1 ? id : null);
                return true;
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(GMS, "AdvertisingIdService"), service);
    }

    private static void awaitAdvertisingId() throws InterruptedException {
        // Idling the main looper delivers the service connection; the latch task is then queued on
        // SINGLE_THREAD_EXECUTOR behind the lookup, and the wait relies on tasks there running in
        // order.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncExecutors.SINGLE_THREAD_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
