/*
 * Builds JSON objects describing the device, the user's locale, network and identifiers, and the
 * host application, and nests the three under fixed keys in buildClientInfo. Each builder makes a
 * fresh JSONObject and fills it key by key inside one try block. A failure partway is logged, and
 * the object is returned holding only the keys added so far. The user builder chooses which
 * identifiers to include from the region checks in RegionUtils. The class holds no state: all
 * methods are static and the constructor is private.
 */
package com.miui.zeus.utils.clientInfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.device.DeviceInfo;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;
import com.miui.zeus.utils.network.NetworkUtils;
import com.miui.zeus.utils.RegionUtils;
import com.miui.zeus.utils.TriggerIdUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfoBuilder {
    private static final String GAID_KEY = "gaid";
    private static final String MAC_KEY = "mac";
    private static final String ANDROID_ID_KEY = "androidId";
    private static final String AAID_KEY = "aaid";
    private static final String LOCALE_KEY = "locale";
    private static final String LANGUAGE_KEY = "language";
    private static final String COUNTRY_KEY = "country";
    private static final String CUSTOMIZATION_KEY = "customization";
    private static final String UA_KEY = "ua";
    private static final String SERVICE_PROVIDER_KEY = "serviceProvider";
    private static final String CONNECTION_TYPE_KEY = "connectionType";
    private static final String NETWORK_TYPE_KEY = "networkType";
    private static final String IP_KEY = "ip";
    private static final String TRIGGER_ID_KEY = "triggerId";
    private static final String PLATFORM_KEY = "platform";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String VERSION_KEY = "version";
    public static final String CLIENT_INFO = "clientInfo";
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String USER_INFO = "userInfo";
    public static final String APPLICATION_INFO = "applicationInfo";
    public static final String CONTEXT_KEY = "context";
    public static final String AD_SDK_INFO = "adSdkInfo";
    public static final String IMP_REQUESTS = "impRequests";

    public static final String PLATFORM_NAME = "pln";
    public static final String PLATFORM_VERSION = "plv";
    public static final String SDK_VERSION = "sv";
    public static final String JAVA_VERSION = "jav";

    private static final String TAG = "ClientInfoHelper";

    private static final String SCREEN_WIDTH_KEY = "screenWidth";
    private static final String SCREEN_HEIGHT_KEY = "screenHeight";
    private static final String SCREEN_DENSITY_KEY = "screenDensity";
    private static final String MODEL_KEY = "model";
    private static final String DEVICE_KEY = "device";
    private static final String ANDROID_VERSION_KEY = "androidVersion";
    private static final String MIUI_VERSION_KEY = "miuiVersion";
    private static final String MIUI_VERSION_NAME_KEY = "miuiVersionName";
    private static final String BC_KEY = "bc";
    private static final String MAKE_KEY = "make";
    private static final String IS_INTER_KEY = "isInter";
    private static final String OS_KEY = "os";
    private static final String OS_ANDROID = "android";
    private static final String IMEI_KEY = "imei";

    private ClientInfoBuilder() {

    }

    /**
     * Keys are put in a fixed order. An exception from any getter stops at that key, and the
     * partly filled object is still returned, never null.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(SCREEN_WIDTH_KEY, DeviceInfo.getScreenWidth(context));
            deviceInfo.put(SCREEN_HEIGHT_KEY, DeviceInfo.getScreenHeight(context));
            // When the density is fractional, the int cast drops the fraction, so 2.75 is sent as
            // 2.
            deviceInfo.put(SCREEN_DENSITY_KEY, (int) DeviceInfo.getScreenDensity(context));
            deviceInfo.put(MODEL_KEY, Build.MODEL);
            deviceInfo.put(DEVICE_KEY, Build.DEVICE);
            deviceInfo.put(ANDROID_VERSION_KEY, DeviceInfo.getAndroidVersion(context));
            deviceInfo.put(MIUI_VERSION_KEY, DeviceInfo.getMiuiVersion());
            deviceInfo.put(MIUI_VERSION_NAME_KEY, DeviceInfo.getMiuiVersionName());
            deviceInfo.put(BC_KEY, RegionUtils.getBc());
            // Lowercasing with Locale.US gives the same result whatever the device locale; under a
            // Turkish locale, for example, 'I' would otherwise become a dotless i.
            deviceInfo.put(MAKE_KEY, Build.MANUFACTURER.toLowerCase(Locale.US));
            deviceInfo.put(IS_INTER_KEY, RegionUtils.isInternational());
            deviceInfo.put(OS_KEY, OS_ANDROID);
        } catch (Exception e) {
            ZeusLog.error(TAG, "buildDeviceInfo exception", e);
        }
        return deviceInfo;
    }

    /**
     * Returns null, not an empty object, when the context is null or the package name is null or
     * empty. Otherwise the three keys are filled, and a failure partway keeps those already put.
     */
    public static JSONObject buildCommonApplicationInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        JSONObject applicationInfo = new JSONObject();
        try {
            applicationInfo.put(PLATFORM_KEY, DeviceInfo.getPlatform());
            applicationInfo.put(PACKAGE_NAME_KEY, packageName);
            applicationInfo.put(VERSION_KEY, DeviceInfo.getAppVersion(context, packageName));
        } catch (Exception e) {
            ZeusLog.error(TAG, "buildCommonApplicationInfo exception", e);
        }
        return applicationInfo;
    }

    /**
     * Common fields are added first, then identifiers chosen by region. In the EU only the
     * advertising ID is sent, and only when personalized ads are enabled. Outside the EU,
     * international devices get the advertising ID, and all others get IMEI, MAC, aaid, Android ID
     * and local IP instead.
     */
    public static JSONObject buildCommonUserInfo(Context context) {
        JSONObject userInfo = new JSONObject();

        try {
            userInfo.put(LOCALE_KEY, DeviceInfo.getLocale());
            userInfo.put(LANGUAGE_KEY, DeviceInfo.getLanguage());
            userInfo.put(COUNTRY_KEY, DeviceInfo.getCountry());
            userInfo.put(CUSTOMIZATION_KEY, DeviceInfo.getCustomization());
            userInfo.put(NETWORK_TYPE_KEY, NetworkUtils.getNetworkType(context));
            userInfo.put(CONNECTION_TYPE_KEY, NetworkUtils.getNetworkTypeName(context));
            userInfo.put(UA_KEY, DeviceInfo.getUserAgent());
            userInfo.put(SERVICE_PROVIDER_KEY, NetworkUtils.getMccMnc(context));
            userInfo.put(TRIGGER_ID_KEY, TriggerIdUtils.getTriggerId());
            // The EU check comes first, so a device that is both in the EU and international
            // follows the EU rules and never reaches the international branch.
            if (RegionUtils.isEURegion()) {
                ZeusLog.info(TAG, "Is in EU region");
                if (RegionUtils.isPersonalizedAdEnabled(context)) {
                    ZeusLog.info(TAG, "Open personalizedAdEnabled");
                    userInfo.put(GAID_KEY, AdvertisingIdHelper.getInstance().getAdvertisingId());
                }
            } else {
                if (RegionUtils.isInternational()) {
                    userInfo.put(GAID_KEY, AdvertisingIdHelper.getInstance().getAdvertisingId());
                } else {
                    userInfo.put(IMEI_KEY, DeviceInfo.getImei(context));
                    userInfo.put(MAC_KEY, DeviceInfo.getMac(context));
                    userInfo.put(AAID_KEY, RegionUtils.getAaid(context));
                    userInfo.put(ANDROID_ID_KEY, DeviceInfo.getAndroidId(context));
                    userInfo.put(IP_KEY, NetworkUtils.getLocalIp());
                }
            }
        } catch (Exception e) {
            ZeusLog.error(TAG, "buildCommonUserInfo exception", e);
        }

        return userInfo;
    }

    /**
     * Uses the context's own package, so the application info describes the app running this code.
     * A null context yields null.
     */
    public static JSONObject buildApplicationInfo(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        return buildCommonApplicationInfo(context, packageName);
    }

    /**
     * Only the outer puts can throw JSONException, because each inner builder catches its own
     * errors. When buildApplicationInfo returns null, org.json's put removes that key, so
     * applicationInfo is left out rather than stored as null.
     */
    public static JSONObject buildClientInfo(Context context) throws JSONException {
        JSONObject clientInfo = new JSONObject();
        clientInfo.put(DEVICE_INFO, buildDeviceInfo(context));
        clientInfo.put(USER_INFO, buildCommonUserInfo(context));
        clientInfo.put(APPLICATION_INFO, buildApplicationInfo(context));
        return clientInfo;
    }
}
