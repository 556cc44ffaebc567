/*
 * Holds one shared executor whose single thread runs submitted tasks one at a time, in submission
 * order.
 */
package com.miui.zeus.utils.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AsyncExecutors {
    public static final Executor SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
}
