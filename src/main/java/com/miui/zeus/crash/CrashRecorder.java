/*
 * Runs inside CrashService: reportCrash sends one crash as an analytics event and then, when
 * enabled, appends a text record for it to a per-day file. Records go to external storage when
 * write permission is granted and the media is mounted, and to the app's files directory
 * otherwise. The internal directory is emptied each time a record is saved there. A day's file is
 * renamed to "name@N" once it reaches 1 MB, and only the 30 most recently modified files in the
 * directory are kept. The APK SHA-1 is computed once and cached for the life of the singleton, and
 * enabled is set by the service before each report.
 */
package com.miui.zeus.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.device.DeviceInfo;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Event;
import com.xiaomi.analytics.Events;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class CrashRecorder {

    private static final String TAG = "CrashMonitorRecorder";

    private static final String REPORT_EVENT = "systemadsolution_crash";
    private static final String REPORT_PACKAGE = "com.miui.systemAdSolution";

    // const string for crash content
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME = "time";
    private static final String KEY_SHA1 = "sha1";
    private static final String KEY_MIUI_NAME = "miui_name";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_DEBUG = "debug";
    private static final String SEPARATOR = ":";

    /**
     * default max file size 1M
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;
    /**
     * Upper bound on files kept in the crash directory, enforced by trimOldFiles after each
     * rotation.
     */
    private static final int MAX_FILE_COUNT = 30;

    /**
     * store crash logs in following path
     * <pre>
     *   external: sdcard/zeus/monitor/crash/packageName/date
     *   internal: filesDir/zeus/monitor/crash/date
     * </pre>
     */
    private static final String CRASH_DIR = "zeus/monitor/crash/";

    private Context context;
    /**
     * Produces an eight-digit day string that serves as the name of that day's crash file.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * Lower-case hex SHA-1 of the APK, 40 characters. It stays empty until a digest succeeds, so a
     * failed attempt is retried on the next call.
     */
    private String cachedSha1;

    /**
     * Using internal storage ?
     */
    private boolean usingInternalStorage;

    /**
     * should report function enable
     */
    private boolean enabled;

    private CrashRecorder() {
        context = AppContext.get();
    }

    private static CrashRecorder instance;

    /**
     * Lazily created. The constructor reads AppContext.get(), so AppContext must be initialised
     * first; CrashService.onCreate does that.
     */
    public static CrashRecorder getInstance() {
        if (null == instance) {
            synchronized (CrashRecorder.class) {
                if (null == instance) {
                    instance = new CrashRecorder();
                }
            }
        }

        return instance;
    }

    /**
     * Sorts newest first by modification time and deletes everything from index 30 on. With 33
     * files, the 3 oldest are removed.
     */
    private void trimOldFiles(File folder) {
        File[] files = folder.listFiles();

        if (files.length <= MAX_FILE_COUNT) {
            return;
        }

        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {
                long lastModifiedO1 = o1.lastModified();
                long lastModifiedO2 = o2.lastModified();

                return Long.valueOf(lastModifiedO2).compareTo(lastModifiedO1);
            }
        });

        for (int i = MAX_FILE_COUNT; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Once the day's file reaches 1 MB, it is renamed to the next free index. With "D@1" and "D@3"
     * present, the file "D" becomes "D@4". A missing file has length 0 and is left alone.
     */
    private void rotateFile(File parent, final String fileName, File file) {
        if (file.length() >= MAX_FILE_SIZE) {
            File[] existFiles = parent.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(fileName) && filename.contains("@");
                }
            });

            // No rotated file exists yet, so the first rotation is always index 1.
            if (CollectionUtils.isEmpty(existFiles)) {
                String rotateFileName = fileName + "@" + 1;
                File newFile = new File(parent, rotateFileName);
                file.renameTo(newFile);
            } else {
                // find the maximum index number
                int max = 0;
                for (File f : existFiles) {
                    String[] parts = f.getName().split("@");
                    if (parts.length > 1) {
                        String number = parts[1];
                        // Suffixes that are not all digits are skipped, so they never affect the
                        // next index.
                        if (TextUtils.isDigitsOnly(number)) {
                            int i = Integer.valueOf(number);

                            if (i > max) {
                                max = i;
                            }
                        }
                    }
                }

                String rotateFileName = fileName + "@" + (max + 1);
                File newFile = new File(parent, rotateFileName);
                file.renameTo(newFile);
            }
        }
    }

    /**
     * Writes one "key:value" line, for example "module_name:ads". Values are converted through
     * StringBuffer.append, so null becomes "null".
     */
    private void appendField(StringBuffer buffer, String key, Object value) {
        buffer.append(key).append(SEPARATOR).append(value).append("\n");
    }

    /**
     * External path is <external storage>/zeus/monitor/crash/<package>/; internal path is
     * <filesDir>/zeus/monitor/crash/. Directories are created on demand.
     */
    private File getCrashDir() {
        boolean externalAvailable = false;

        // check if has external storage write permission
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager()
                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            externalAvailable = true;
        }

        boolean sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalAvailable && sdCardAvailable) {
            StringBuffer path = new StringBuffer();
            path.append(CRASH_DIR).append(context.getPackageName()).append("/");

            // concat the sdcard path for external storage
            File crashDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), path.toString());

            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }

            usingInternalStorage = false;
            return crashDir;
        } else {
            File crashDir = new File(context.getFilesDir(), CRASH_DIR);

            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
            // Because the internal directory is emptied on every save, internal storage holds only
            // the record being written.
            FileUtils.clearDirectory(crashDir);

            usingInternalStorage = true;
            return crashDir;
        }
    }

    /**
     * Does nothing unless context is set, the exception text is non-empty and enabled is true.
     */
    private void saveCrash(String exception, String moduleName) {
        // do nothing if context is null
        if (null == context) {
            return;
        }

        // do nothing if exception is null or empty
        if (TextUtils.isEmpty(exception)) {
            return;
        }

        // discard if report disabled
        if (!enabled) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        File crashDir = getCrashDir();
        String date = dateFormat.format(new Date());
        File crash = new File(crashDir, date);

        // Rotation runs before trimming and before the file is opened, so a file that was just
        // renamed is recreated empty by the RandomAccessFile below.
        rotateFile(crashDir, date, crash);
        trimOldFiles(crashDir);

        // delete file if using internal storage & crash exist
        if (usingInternalStorage && crash.exists()) {
            FileUtils.deleteFile(crash);
        }

        appendField(sb, KEY_EXCEPTION, exception);
        appendField(sb, KEY_VERSION, DeviceInfo.getVersionCode(context));
        appendField(sb, KEY_PACKAGE_NAME, context.getPackageName());
        appendField(sb, KEY_TIME, System.currentTimeMillis());
        appendField(sb, KEY_SHA1, getApkSha1());
        appendField(sb, KEY_MIUI_NAME, DeviceInfo.getMiuiVersionName());
        appendField(sb, KEY_MODULE_NAME, moduleName);
        appendField(sb, KEY_DEBUG, DeviceInfo.isDebuggable());
        sb.append("----------------------------------------------\n");

        // write string into file & close stream
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(crash, "rw");

            // move to end of file
            long length = raf.length();
            // Seeking to the current length makes each write an append, so records pile up in the
            // day's file until rotation.
            raf.seek(length);

            // getBytes uses the platform default charset.
            raf.write(sb.toString().getBytes());
        } catch (Exception e) {
            ZeusLog.error(TAG, "saveCrash", e);
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    /**
     * Reads the installed APK in 512 KB chunks and turns each digest byte into two hex characters,
     * so 0x3C becomes "3c". Returns null, without caching, if the file is missing or reading
     * fails.
     */
    private String getApkSha1() {
        if (!TextUtils.isEmpty(cachedSha1)) {
            return cachedSha1;
        }

        // return null if file not exists
        String fullName = context.getPackageResourcePath();
        File apkFile = new File(fullName);
        if (!apkFile.exists()) {
            return null;
        }

        FileInputStream fis = null;

        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            fis = new FileInputStream(apkFile);
            byte[] buffer = new byte[1024 * 512];
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            int numRead = 0;
            while ((numRead = fis.read(buffer)) != -1) {
                md.update(buffer, 0, numRead);
            }

            byte[] b = md.digest();
            StringBuffer sb = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                sb.append(hexDigits[(b[i] & 0xf0) >> 4]);
                sb.append(hexDigits[b[i] & 0xf]);
            }

            // cache it
            cachedSha1 = sb.toString();
            return cachedSha1;
        } catch (Exception e) {
            ZeusLog.error(TAG, "getApkSHA1", e);
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return null;
    }

    /**
     * 上报APK崩溃信息
     */
    public void reportCrash(String exception, String moduleName) {
        DeviceInfo.refresh();

        // do nothing if exception is null or empty
        if (TextUtils.isEmpty(exception)) {
            return;
        }

        // Every field is sent to analytics before the local save, and the event is sent whether or
        // not enabled is set.
        Event event = Events.create();

        event.put(KEY_EXCEPTION, exception);
        event.put(KEY_VERSION, DeviceInfo.getVersionCode(context));
        event.put(KEY_PACKAGE_NAME, context.getPackageName());
        event.put(KEY_TIME, System.currentTimeMillis());
        event.put(KEY_SHA1, getApkSha1());
        event.put(KEY_MIUI_NAME, DeviceInfo.getMiuiVersionName());
        event.put(KEY_MODULE_NAME, moduleName);
        // Appending "" turns the boolean into the string "true" or "false".
        event.put(KEY_DEBUG, DeviceInfo.isDebuggable() + "");

        Analytics reporter = Analytics.getInstance(context);
        // The analytics debug switch follows enabled, which the service sets from the crash's
        // debug flag.
        reporter.setDebugOn(enabled);
        reporter.getTracker(REPORT_EVENT).track(REPORT_PACKAGE, event);

        // save into local
        saveCrash(exception, moduleName);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
