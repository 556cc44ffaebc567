/*
 * Checks RemoteActivityWrapper, which forwards ActivityProxy calls to a plugin activity under a
 * given class loader, and ProxyIntentBuilder, which builds the intent that launches the proxy
 * activity. PluginActivity records each call it receives by name, so the first test can compare
 * the whole sequence and confirm that the host activity and the state bundle arrive as the same
 * objects. A call the plugin has no public method for surfaces as NoSuchMethodException, the
 * reflection exception for a failed method lookup.
 */
package com.xiaomi.ad.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Test
    public void callbacksReachThePluginActivity() throws Exception {
        PluginActivity plugin = new PluginActivity();
        // The wrapper uses this class loader to resolve the plugin's methods; here it is the
        // test's own loader.
        ActivityProxy proxy = new RemoteActivityWrapper(plugin, PluginActivity.class.getClassLoader());
        Activity host = new Activity();
        Bundle state = new Bundle();
        Intent intent = new Intent("next");

        // setProxy first hands the host activity to the plugin; the calls after it follow
        // lifecycle order, and the recorded list must match that order exactly.
        proxy.setProxy(host);
        proxy.onCreate(state);
        proxy.onStart();
        proxy.onRestoreInstanceState(state);
        proxy.onResume();
        proxy.onNewIntent(intent);
        proxy.onActivityResult(1, Activity.RESULT_OK, intent);
        proxy.onWindowAttributesChanged(new WindowManager.LayoutParams());
        proxy.onWindowFocusChanged(true);
        // Return values pass back through the wrapper: true from onTouchEvent and from onKeyUp for
        // BACK, false for any other key.
        assertTrue(proxy.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(proxy.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The recorded list shows KEYCODE_BACK as 4 and KEYCODE_A as 29.
        assertFalse(proxy.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        proxy.onBackPressed();
        proxy.onPause();
        proxy.onSaveInstanceState(state);
        proxy.onStop();
        proxy.finish();
        proxy.onDestroy();

        assertEquals(Arrays.asList("setProxy", "onCreate", "onStart", "onRestoreInstanceState", "onResume",
                "onNewIntent next", "onActivityResult 1", "onWindowAttributesChanged", "onWindowFocusChanged true",
                "onTouchEvent", "onKeyUp 4", "onKeyUp 29", "onBackPressed", "onPause", "onSaveInstanceState",
                "onStop", "finish", "onDestroy"), plugin.calls);
        // Identity checks, not equals, confirm that the same objects were passed through.
        assertTrue(plugin.host == host && plugin.state == state);

        try {
            // PluginActivity leaves onRestart with Activity's protected access, so a lookup among
            // public methods fails.
            proxy.onRestart();
            fail("the plugin has no public onRestart");
        } catch (NoSuchMethodException expected) {
        }
    }

    @Test
    public void proxyIntentCarriesOnlyNonEmptyValues() {
        Intent intent = new ProxyIntentBuilder()
                .setActivityClassName(ProxyIntentBuilder.PROXY_ACTIVITY)
                .setTagId("tag-1")
                .setAdUuid("")
                .setType("interstitial")
                .buildIntent(RuntimeEnvironment.getApplication());

        assertEquals(ProxyIntentBuilder.PROXY_ACTIVITY, intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle data = intent.getBundleExtra("data");
        // The empty adUuid is dropped, leaving only tagId and type in the "data" bundle.
        assertEquals(2, data.size());
        assertEquals("tag-1", data.getString("tagId"));
        assertEquals("interstitial", data.getString("type"));
        assertNull(data.getString("adUuid"));
    }
}

/**
 * A plugin's activity: its lifecycle methods are public, so that the wrapper can reach them; onRestart is not.
 */
class PluginActivity extends Activity {
    /**
     * Calls in the order received, each recorded as its name, or its name and an argument.
     */
    final List<String> calls = new ArrayList<String>();
    /**
     * The activity passed to setProxy, kept so the test can check it by identity.
     */
    Activity host;
    Bundle state;

    /**
     * Public and not an Activity override, so the wrapper can reach it only by name.
     */
    public void setProxy(Activity proxy) {
        host = proxy;
        calls.add("setProxy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        state = savedInstanceState;
        calls.add("onCreate");
    }

    @Override
    public void onStart() {
        calls.add("onStart");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        calls.add("onRestoreInstanceState");
    }

    @Override
    public void onResume() {
        calls.add("onResume");
    }

    @Override
    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent " + intent.getAction());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        calls.add("onWindowAttributesChanged");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        calls.add("onWindowFocusChanged " + hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        calls.add("onTouchEvent");
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        calls.add("onKeyUp " + keyCode);
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onBackPressed() {
        calls.add("onBackPressed");
    }

    @Override
    public void onPause() {
        calls.add("onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        calls.add("onSaveInstanceState");
    }

    @Override
    public void onStop() {
        calls.add("onStop");
    }

    @Override
    public void finish() {
        calls.add("finish");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }
}
