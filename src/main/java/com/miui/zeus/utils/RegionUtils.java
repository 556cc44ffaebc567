package com.miui.zeus.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.device.DeviceInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * MIUI's region, build and advertising settings of this device.
 */
public final class RegionUtils {
    private static final String TAG = "RegionUtils";

    /** MIUI's device variant, e.g. "cepheus_global" on the international build, "..._alpha" on alpha builds. */
    private static final String PROP_MOD_DEVICE = "ro.product.mod_device";
    /** MIUI's region, a country code such as "DE". */
    private static final String PROP_MIUI_REGION = "ro.miui.region";
    /** The user's personalized-ads choice, in Settings.Global: 1 on, else off. */
    public static final String SETTING_PERSONALIZED_AD_ENABLED = "personalized_ad_enabled";
    /** MIUI's id provider, which gives the anonymous advertising id. */
    private static final String ID_PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl";

    private static final Set<String> EU_REGIONS = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU",
            "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"));

    private RegionUtils() {
    }

    /**
     * MIUI's build channel: "A" alpha, "D" development, "S" stable; "" off MIUI.
     * Read from ro.product.mod_device and the build's incremental version (ro.build.version.incremental).
     */
    public static String getBc() {
        // Without a MIUI version name there is no channel, whatever the properties say.
        if (TextUtils.isEmpty(DeviceInfo.getMiuiVersionName())) {
            return "";
        }
        String incremental = Build.VERSION.INCREMENTAL == null ? "" : Build.VERSION.INCREMENTAL;
        // Order matters: an "_alpha" mod_device gives "A" even when the incremental would match D
        // or S.
        if (DeviceInfo.getSystemProperty(PROP_MOD_DEVICE).endsWith("_alpha")) {
            return "A";
        } else if (incremental.matches("\\d+\\.\\d+\\.\\d+(-internal)?")) {
            return "D";
        } else if (incremental.matches("V\\d+.*")) {
            return "S";
        }
        return "";
    }

    /**
     * Whether the device runs MIUI's international build (ro.product.mod_device ends in "_global").
     */
    public static boolean isInternational() {
        return DeviceInfo.getSystemProperty(PROP_MOD_DEVICE).contains("_global");
    }

    /**
     * Whether MIUI's region (ro.miui.region) is in the EU.
     */
    public static boolean isEURegion() {
        // Upper-cased so "de" matches "DE". An unset region reads as "", which is in no list, so
        // it is never EU.
        return EU_REGIONS.contains(DeviceInfo.getSystemProperty(PROP_MIUI_REGION).toUpperCase());
    }

    /**
     * The user's personalized-ads setting (Settings.Global personalized_ad_enabled), off unless set to 1.
     */
    public static boolean isPersonalizedAdEnabled(Context context) {
        // A missing setting reads as 0, so any value but 1 means off.
        return Settings.Global.getInt(context.getContentResolver(), SETTING_PERSONALIZED_AD_ENABLED, 0) == 1;
    }

    /**
     * MIUI's anonymous advertising id, from MIUI's id provider by reflection; null where it is absent.
     */
    public static String getAaid(Context context) {
        try {
            // A missing provider class gives null without a log; any other reflection failure is
            // logged as a warning and also gives null.
            Class<?> provider = Class.forName(ID_PROVIDER_CLASS);
            Object value = provider.getMethod("getAAID", Context.class).invoke(provider.newInstance(), context);
            return (String) value;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            ZeusLog.warn(TAG, "getAaid: " + e);
            return null;
        }
    }
}
