/*
 * For http and https intents, asks the package manager which activities can open the link and
 * narrows the candidates to those whose filters name a specific host. If exactly one candidate
 * remains, the intent is pinned to that package. If several remain, they are only recorded on the
 * OpenResult builder. If none remain, the intent is pointed at the browser package when it is
 * installed. It mutates both the intent and the builder it is given, and LandingPageUrlOpener
 * calls it only when the caller did not already pick a package.
 */
package com.miui.zeus.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.miui.zeus.utils.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class IntentMatcher
{
    private static final String TAG = "IntentMatcher";
    private static final String BROWSER_PACKAGE = "com.android.browser";

    private IntentMatcher()
    {
    }

    // 处理多个 filter 包括 data 的情况, 这里只是处理带有 host 的情况
    private static ArrayList<ResolveInfo> collectHostMatches(ArrayList<ResolveInfo> matches, ArrayList<ResolveInfo> bestMatches)
    {
        // Appends to the caller's bestMatches and returns that same list, so an empty result means
        // no candidate declared a usable host.
        for (int i = 0; i < matches.size(); i++)
        {
            ResolveInfo info = matches.get(i);
            Iterator<IntentFilter.AuthorityEntry> iter = info.filter.authoritiesIterator();
            while (iter != null && iter.hasNext())
            {
                IntentFilter.AuthorityEntry entry = iter.next();
                // A null host or the wildcard "*" does not count as specific, so a filter that
                // accepts any host is dropped. The break adds each ResolveInfo at most once, even
                // when several of its authorities qualify.
                if (entry.getHost() != null && !"*".equals(entry.getHost()))
                {
                    bestMatches.add(info);
                    break;
                }

            }
        }
        return bestMatches;
    }

    private static List<ResolveInfo> queryMatches(Intent intent, Context context)
    {
        PackageManager pm = context.getPackageManager();
        // ResolveInfo.filter is only filled when GET_RESOLVED_FILTER is passed, and the authority
        // checks below read that filter.
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (matches != null && !matches.isEmpty())
        {
            Collections.sort(matches, new ResolveInfo.DisplayNameComparator(pm));
            ArrayList<ResolveInfo> matchInfos = new ArrayList<>();
            ArrayList<ResolveInfo> bestMatches = new ArrayList<>();
            // A single match is returned as it is, and narrowing only runs with two or more.
            // Example: a browser whose filter has no data authority plus an app declaring a
            // specific host; hasDataAuthority drops the browser, collectHostMatches keeps the app,
            // and one match is left.
            if (matches.size() > 1)
            {
                for (int i = 0; i < matches.size(); i++)
                {
                    ResolveInfo info = matches.get(i);
                    if (info.filter.hasDataAuthority(intent.getData()))
                    {
                        matchInfos.add(info);
                    }
                }

                // Returning the empty list makes matchBestIntent take the no-match path and fall
                // back to the browser.
                if (matchInfos.isEmpty())
                {
                    return bestMatches;
                }

                return collectHostMatches(matchInfos, bestMatches);
            }
        }
        return matches;
    }

    private static void forceBrowser(Context context, Intent intent)
    {
        // When the package is not installed the intent is left unchanged, yet the caller still
        // flags defaultBrowser on the result.
        if (DeviceInfo.isPackageInstalled(context, BROWSER_PACKAGE))
        {
            intent.setPackage(BROWSER_PACKAGE);
        }
    }

    // 为 http 链接找最合适的应用: 只匹配到一个时设置为该包, 匹配到多个时只做记录, 没有匹配时尝试用系统浏览器打开
    public static void matchBestIntent(Intent intent, Context context, OpenResult.Builder builder)
    {
        // startsWith accepts both http and https. Any other scheme, or a null intent, returns
        // without touching the intent or the builder.
        if (intent == null || intent.getScheme() == null || !intent.getScheme().startsWith("http"))
        {
            return;
        }

        try
        {
            List<ResolveInfo> matches = queryMatches(intent, context);
            if (matches == null || matches.isEmpty())
            {
                Log.i(TAG, "use default browser open");
                forceBrowser(context, intent);
                builder.setDefaultBrowser(true);
            }
            else
            {
                builder.setMatches(matches);
                // With exactly one candidate, its package becomes both the intent's package and
                // the referrer. With more, the package stays unset and only multipleMatches is
                // flagged.
                if (matches.size() == 1)
                {
                    Log.i(TAG, "match success, package is " + matches.get(0).activityInfo.packageName);
                    intent.setPackage(matches.get(0).activityInfo.packageName);
                    builder.setReferrer(matches.get(0).activityInfo.packageName);
                }
                else
                {
                    builder.setMultipleMatches(true);
                }
            }

        }
        catch (Exception e)
        {
            // Failures are logged and swallowed, and whatever was already set on the intent and
            // builder stays in place.
            Log.e(TAG, "matchBestIntent", e);
        }

    }
}
