package com.miui.zeus.log;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log2.ZeusUtils;
import com.miui.zeus.utils.io.FileUtils;

import java.io.File;
import java.util.List;

/**
 * for debugging.
 *
 * Debug switches are kept as directories under the app's files directory.
 */
public class DebugSwitch {
    private DebugSwitch() {
    }

    private static String switchDir;
    private static Context appContext;

    /**
     * init debug switch directory in the parameter context.
     */
    public static void init(Context context) {
        appContext = ZeusUtils.getAppContext(context);
        switchDir = appContext.getFilesDir() + "/files/debug/switch/";
    }

    /**
     * apply debug switch.
     * if true then create one directory
     * if false then delete it
     *
     * @param fileName the switch name
     * @param apply    create or delete the switch
     */
    public static void applySwitch(String fileName, boolean apply) {
        // Null or empty names are ignored. A File with an empty child name would resolve to the
        // switch directory itself, so that directory is never created or deleted here.
        if (TextUtils.isEmpty(fileName))
            return;
        File file = new File(switchDir, fileName);
        if (apply) {
            // mkdirs also creates missing parents, and an existing switch is left as is.
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            FileUtils.deleteFile(file);
        }
    }

    /**
     * A null or empty list is a no-op. Each entry still passes the empty-name check.
     */
    public static void applySwitches(List<String> fileNames, boolean apply) {
        if (fileNames == null || fileNames.size() == 0)
            return;
        for (String fileName : fileNames) {
            applySwitch(fileName, apply);
        }
    }
}
