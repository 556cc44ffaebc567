/*
 * Emptiness checks that count null as empty, for collections and arrays alike: isEmpty(null) and
 * isEmpty(new Object[0]) are both true.
 */
package com.miui.zeus.utils;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
