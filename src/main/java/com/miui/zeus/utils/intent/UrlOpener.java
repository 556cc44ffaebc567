package com.miui.zeus.utils.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a landing page in the best app, see {@link UrlOpenerFactory#create()}.
 */
public interface UrlOpener
{
    /**
     * Three ways in: a ready intent, a url, or a url together with a target package.
     */
    OpenResult open(Context context, Intent intent);

    OpenResult open(Context context, String url);

    OpenResult open(Context context, String url, String targetPackage);
}
