/*
 * Checks how UrlOpener chooses where a URL opens, using shadow package-manager activities and
 * intent filters to set up competing handlers. open returns an OpenResult, and the tests compare
 * its success, defaultBrowser, referrer, host and targetPackage fields with the package of the
 * activity that was actually started. The cases cover one specific handler among generic ones, a
 * single app that resolves the URL, an intent-style URL that tries to name a component or
 * selector, an explicit target package, a fallback to an installed browser and an unparsable URL
 * given without a package.
 */
package com.miui.zeus.utils.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {
    private static final String SHOP = "com.example.shop";
    private static final String URL = "https://shop.example.com/item/1";

    private Application app;
    /**
     * JUnit creates a new test instance for each test method, so no two tests share this opener.
     */
    private final UrlOpener opener = UrlOpenerFactory.create();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers an ACTION_VIEW activity with the DEFAULT and BROWSABLE categories for https; a
     * null host accepts any https URL, and a given host limits the filter to that authority.
     */
    private void addViewActivity(String packageName, String host) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        if (host != null) {
            filter.addDataAuthority(host, null);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void urlOpensInTheOneAppThatHandlesIt() throws Exception {
        // a browser takes every https URL; only the shop names the URL's host
        addViewActivity("com.example.browser", null);
        addViewActivity(SHOP, "shop.example.com");

        OpenResult result = opener.open(app, URL);

        assertTrue(result.success);
        assertFalse(result.defaultBrowser);
        // referrer is the chosen package, and host is taken from the URL.
        assertEquals(SHOP, result.referrer);
        assertEquals("shop.example.com", result.host);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SHOP, started.getPackage());
        // NEW_TASK is needed because the activity is started from an application context, not from
        // an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void urlOpensInTheOnlyAppThatResolvesIt() throws Exception {
        addViewActivity(SHOP, "shop.example.com");

        OpenResult result = opener.open(app, URL);

        assertFalse(result.defaultBrowser);
        assertEquals(SHOP, shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void urlCannotNameTheComponentOrSelector() {
        // The "#Intent;...;end" fragment asks for a component and, after SEL, a selector; the
        // assertions check that the started intent has neither and carries BROWSABLE.
        opener.open(app, URL + "#Intent;component=com.example.other/.Hidden;SEL;component=com.example.other/.Sel;end");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNull(started.getComponent());
        assertNull(started.getSelector());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void targetPackageWhenInstalled() {
        // With the target package not installed, open falls back to a default-browser intent that
        // names no package.
        OpenResult missing = opener.open(app, URL, SHOP);
        assertTrue(missing.defaultBrowser);
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());

        PackageInfo shop = new PackageInfo();
        shop.packageName = SHOP;
        shadowOf(app.getPackageManager()).installPackage(shop);
        OpenResult result = opener.open(app, URL, SHOP);
        assertTrue(result.success);
        assertEquals(SHOP, result.targetPackage);
        assertEquals(SHOP, shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void noAppOpensInDefaultBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        // Installing a package under this name gives the opener a browser to fall back on.
        shadowOf(app.getPackageManager()).installPackage(browser);

        OpenResult result = opener.open(app, URL);

        assertTrue(result.success);
        assertTrue(result.defaultBrowser);
        assertEquals("com.android.browser", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void unparsableUrlWithoutPackageFails() {
        // The fragment has no closing ";end", so parsing fails and, with no package given, nothing
        // is started.
        OpenResult result = opener.open(app, "https://shop.example.com/#Intent;S.x=1");

        assertFalse(result.success);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
