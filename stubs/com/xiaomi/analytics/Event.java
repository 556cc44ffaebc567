// Stand-in for Xiaomi's analytics SDK (com.xiaomi.analytics): an event's keys and values, in order.
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    Event() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, long value) {
        values.put(key, value);
    }

    Map<String, Object> values() {
        return values;
    }
}
