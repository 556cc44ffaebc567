/*
 * Checks that an IAnalyticsCore client obtained through asInterface forwards each call to the
 * implementing stub and returns its answers. Core keeps its state in plain fields, so each call's
 * effect is asserted either through the client or directly on the core.
 */
package com.miui.analytics.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IAnalyticsCoreTest {

    /** The analytics core's side, as the core app implements it. */
    static class Core extends IAnalyticsCore.Stub {
        /**
         * Backs putValue, getValue, hasValue and removeKey.
         */
        final Map<String, String> values = new HashMap<String, String>();
        String userId;
        boolean enabled;
        String[] filters;

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public int getState() {
            // The state as the client sees it: 1 while enabled, 0 otherwise.
            return enabled ? 1 : 0;
        }

        @Override
        public String getValue(String key, String defaultValue) {
            // containsKey decides, not a null check, so a key stored with a null value returns
            // null and not the default.
            return values.containsKey(key) ? values.get(key) : defaultValue;
        }

        @Override
        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public void setEnabled(boolean enable) {
            enabled = enable;
        }

        @Override
        public void setFilters(String[] filters) {
            this.filters = filters;
        }

        @Override
        public String getDeviceId() {
            return "device-1";
        }

        @Override
        public void removeKey(String key) {
            values.remove(key);
        }

        @Override
        public void putValue(String key, String value) {
            values.put(key, value);
        }

        @Override
        public boolean hasValue(String key, String value) {
            return value.equals(values.get(key));
        }
    }

    @Test
    public void everyCallCrossesTheBinder() throws Exception {
        Core core = new Core();
        IAnalyticsCore client = IAnalyticsCore.Stub.asInterface(core);
        // The client must be a distinct object and not the core itself, so the calls below go
        // through the interface rather than straight to Core.
        assertTrue(client != core);
        // A null binder gives a null client.
        assertNull(IAnalyticsCore.Stub.asInterface(null));

        client.setEnabled(true);
        assertEquals(1, client.getState());
        client.setUserId("user-7");
        assertEquals("user-7", core.userId);
        client.setFilters(new String[]{"ad", "crash"});
        assertArrayEquals(new String[]{"ad", "crash"}, core.filters);
        assertEquals("device-1", client.getDeviceId());

        client.putValue("k", "v");
        assertTrue(client.hasValue("k", "v"));
        assertFalse(client.hasValue("k", "w"));
        assertEquals("v", client.getValue("k", "default"));
        client.removeKey("k");
        assertEquals("default", client.getValue("k", "default"));
        // The client's binder is the core it was made from.
        assertEquals(core, client.asBinder());
    }
}
