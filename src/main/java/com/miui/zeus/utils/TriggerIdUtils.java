package com.miui.zeus.utils;

import java.util.UUID;

public final class TriggerIdUtils {
    private TriggerIdUtils() {
    }

    /**
     * A fresh id for each request.
     */
    public static String getTriggerId() {
        // A random version-4 UUID, 36 characters, new on every call.
        return UUID.randomUUID().toString();
    }
}
