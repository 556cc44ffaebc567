/*
 * Runs background tasks on a shared pool sized to the processor count, and exposes a separate
 * single-thread serialExecutor.
 */
package com.xiaomi.util;

import android.util.Log;

import com.miui.zeus.log.ZeusLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static int coreCount = Runtime.getRuntime().availableProcessors();
    /**
     * Because the queue is unbounded, tasks beyond coreCount busy threads wait in the queue rather
     * than adding threads. Idle threads end after 1 second because core-thread timeout is enabled
     * below.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(coreCount, coreCount,
            1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static final ExecutorService serialExecutor;

    static {
        threadPool.allowCoreThreadTimeOut(true);
        serialExecutor = Executors.newSingleThreadExecutor();
    }

    public static void execute(Runnable runnable) {
        try {
            threadPool.execute(runnable);
        } catch (Exception e) {
            Log.e(ZeusLog.formatTag("TaskRunner"), "execute e", e);
        }
    }
}
