/*
 * Opens a landing-page URL or intent and reports what happened as an OpenResult. A URL string is
 * parsed into an intent that is restricted to browsable activities, optionally pinned to an
 * installed target package, and flagged for a new task. The intent is then cloned and resolved
 * through IntentMatcher. If starting the resolved clone throws, the caller's unmodified intent is
 * started directly as a fallback. Both paths fill one shared builder, so fields set before a
 * failure remain in the result.
 */
package com.miui.zeus.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.utils.device.DeviceInfo;

import java.net.URISyntaxException;

class LandingPageUrlOpener implements UrlOpener
{
    private static final String TAG = "LandingPageUrlOpener";

    LandingPageUrlOpener()
    {
    }

    /**
     * Fallback path: records multipleMatches as true whatever the outcome, and turns a failing
     * start into success false instead of throwing.
     */
    private void openBySystem(Intent intent, Context context, OpenResult.Builder builder)
    {
        builder.setMultipleMatches(true);
        try
        {
            context.startActivity(intent);
            builder.setSuccess(true);
        }
        catch (Exception e)
        {
            Log.e(TAG, "systemOpen", e);
            builder.setSuccess(false);
        }
    }

    /**
     * Exceptions from startActivity propagate to open, which then falls back to openBySystem.
     * Fields already set on the builder, such as matches or referrer, stay set.
     */
    private void openResolved(Intent intent, Context context, String targetPackage, OpenResult.Builder builder)
    {
        // targetPackage is the intent's own package, so the intent is already pinned and matching
        // is skipped.
        if (!TextUtils.isEmpty(targetPackage))
        {
            builder.setTargetPackage(targetPackage);
        }
        else
        {
            // match best intent, will set package if matches only one
            IntentMatcher.matchBestIntent(intent, context, builder);
        }
        context.startActivity(intent);
        builder.setSuccess(true);
    }

    @Override
    public OpenResult open(Context context, Intent intent)
    {

        if (context == null || intent == null)
        {
            Log.e(TAG, "context or intent can not be null");
            return null;
        }

        // The clone absorbs any package set by the matcher, so the fallback still starts the
        // intent as the caller built it. The builder describes the original intent.
        Intent intentClone = (Intent) intent.clone();

        OpenResult.Builder builder = new OpenResult.Builder();
        builder.setIntent(intent);

        String targetPackage = intent.getPackage();

        try
        {
            openResolved(intentClone, context, targetPackage, builder);
        }
        catch (Exception e)
        {
            Log.e(TAG, "open", e);
            openBySystem(intent, context, builder);
        }

        return builder.build();
    }

    @Override
    public OpenResult open(Context context, String url)
    {
        return open(context, url, null);
    }


    @Override
    public OpenResult open(Context context, String url, String targetPackage)
    {
        Intent intent = null;
        if (!TextUtils.isEmpty(url))
        {
            try
            {
                intent = Intent.parseUri(url, 0);
                // a URL may only reach browsable activities, never a component it names
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            catch (URISyntaxException e)
            {
                Log.e(TAG, "open catch URISyntaxException", e);
            }
        }

        if (!TextUtils.isEmpty(targetPackage) && DeviceInfo.isPackageInstalled(context, targetPackage))
        {
            // A launch intent is used only when the URL failed to parse or was empty.
            // getLaunchIntentForPackage returns null for a package with no launcher activity, and
            // that case ends in the failure result below.
            if (intent == null)
            {
                // if uri is invalid, just open by targetPackage
                intent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
            }
            else
            {
                // if targetPackage existed, directly open it
                intent.setPackage(targetPackage);
            }

        }

        if (intent != null)
        {
            // NEW_TASK is required to start an activity from a non-Activity context, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return open(context, intent);
        }
        else
        {
            // With neither a parsed URL nor a launchable package, nothing is started and the
            // failed result carries only the url and package.
            return new OpenResult.Builder().setSuccess(false).setUrl(url)
                .setTargetPackage(targetPackage).build();
        }
    }
}
