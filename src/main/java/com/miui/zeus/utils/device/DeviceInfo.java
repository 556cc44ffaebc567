/*
 * Static helpers that read facts about the device and the app: system properties through
 * reflection, three MIUI properties cached until refresh, the process name, package versions,
 * screen metrics, the locale, and identifiers guarded by permission checks or try-catch. Failures
 * give "", -1 or null instead of throwing. Exceptions from the property, IMEI and MAC reads are
 * logged through ZeusLog.
 */
package com.miui.zeus.utils.device;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.AppContext;

import java.net.NetworkInterface;
import java.util.List;
import java.util.Locale;

/**
 * What the device and the app tell of themselves.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    private static final String PROP_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String PROP_MIUI_CUSTOMIZED_REGION = "ro.miui.customized.region";
    private static final String WLAN_INTERFACE = "wlan0";

    // MIUI's values, kept until refresh()
    private static volatile String miuiVersion;
    private static volatile String miuiVersionName;
    private static volatile String customization;

    private DeviceInfo() {
    }

    /**
     * A system property, read by reflection as android.os.SystemProperties is hidden; "" where unset.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties.get(key, def) is static, hence the null target. The "" default
            // makes an unset key come back as "".
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            // Any reflection failure ends in the catch below, so callers such as RegionUtils can
            // call endsWith or contains on the result without a null check.
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            ZeusLog.error(TAG, "getSystemProperty " + key, e);
            return "";
        }
    }

    /**
     * Reads MIUI's values anew.
     */
    public static void refresh() {
        miuiVersion = getSystemProperty(PROP_MIUI_VERSION_CODE);
        miuiVersionName = getSystemProperty(PROP_MIUI_VERSION_NAME);
        customization = getSystemProperty(PROP_MIUI_CUSTOMIZED_REGION);
    }

    private static void ensureMiuiValues() {
        // miuiVersionName shows whether refresh has run. getSystemProperty never returns null, so
        // after one refresh all three fields are set and the properties are not read again until
        // refresh is called.
        if (miuiVersionName == null) {
            refresh();
        }
    }

    public static String getMiuiVersion() {
        ensureMiuiValues();
        return miuiVersion;
    }

    public static String getMiuiVersionName() {
        ensureMiuiValues();
        return miuiVersionName;
    }

    public static String getCustomization() {
        ensureMiuiValues();
        return customization;
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // The result is null when there is no ActivityManager, when it returns no list, or when no
        // entry has this process's pid.
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether the app kept in {@link AppContext} is debuggable.
     */
    public static boolean isDebuggable() {
        Context context = AppContext.get();
        // Returns false before AppContext.init, since there is no context to read.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getVersionCode(Context context) {
        return getAppVersion(context, context.getPackageName());
    }

    /**
     * The versionCode of the package, -1 where it is not installed.
     */
    public static int getAppVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 marks a package that is not installed, and isPackageInstalled depends on that
            // value.
            return -1;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getAppVersion(context, packageName) != -1;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // In pixels, taken from the resources' display metrics.
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatform() {
        return Build.HARDWARE;
    }

    public static String getLocale() {
        // Language and country joined by an underscore, e.g. en_US.
        return Locale.getDefault().toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getUserAgent() {
        // Null where the http.agent property is unset.
        return System.getProperty("http.agent");
    }

    /**
     * The IMEI, where the app holds READ_PHONE_STATE and the system gives it; else null.
     */
    public static String getImei(Context context) {
        // Without READ_PHONE_STATE the call is not attempted, and null comes back.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            ZeusLog.warn(TAG, "getImei denied: " + e);
            return null;
        }
    }

    /**
     * The wlan interface's hardware address as aa:bb:cc:dd:ee:ff; null where there is none.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName(WLAN_INTERFACE);
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lowercase hex digits, with a colon before every byte but
                // the first: bytes 0x0a and 0xff give 0a:ff.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            ZeusLog.warn(TAG, "getMac: " + e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        // Read from Settings.Secure; the result is whatever the provider holds, which may be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
