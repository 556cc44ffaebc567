/*
 * Returns a new LandingPageUrlOpener on each call.
 */
package com.miui.zeus.utils.intent;

public class UrlOpenerFactory
{
    private UrlOpenerFactory()
    {
    }

    public static UrlOpener create()
    {
        return new LandingPageUrlOpener();
    }
}
