// Stand-in for Xiaomi's analytics SDK (com.xiaomi.analytics): makes events.
package com.xiaomi.analytics;

public class Events {
    private Events() {
    }

    public static Event create() {
        return new Event();
    }
}
