package com.miui.zeus.log2;

import android.content.Context;

public final class ZeusUtils {
    private ZeusUtils() {
    }

    /**
     * The application context of the given context, or the context itself where it has none.
     */
    public static Context getAppContext(Context context) {
        // getApplicationContext() can give null; the given context serves instead.
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }
}
