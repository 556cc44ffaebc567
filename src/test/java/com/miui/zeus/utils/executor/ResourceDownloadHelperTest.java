/*
 * Drives ResourceDownloadHelper against Robolectric's shadow DownloadManager and records every
 * listener and callback event in one list, in the order they arrive. enqueue starts a download and
 * finds the shadow request through the helper's static map from URL to download id. report sets a
 * status, fires a change on the downloads content URI that the helper observes, then waits on the
 * executor so the resulting events are in the list. setUp clears the singleton and its id map by
 * reflection before each test, and tearDown removes the listener so listeners do not pile up
 * across tests.
 */
package com.miui.zeus.utils.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.miui.zeus.utils.callback.DownloadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadHelperTest {
    private static final String URL = "https://cdn.example.com/game.apk";

    /**
     * Events are added from the executor thread while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onStart(String key) {
            events.add("start " + key);
        }

        @Override
        public void onProgress(String key, int progress) {
            // Progress arrives as a percentage: 50 of 200 bytes is reported as 25.
            events.add("progress " + progress);
        }

        @Override
        public void onSuccess(String key) {
            events.add("success " + key);
        }

        @Override
        public void onFail(String key, String error) {
            events.add("fail " + error);
        }
    };
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onDownloadSuccess() {
            events.add("callback success");
        }

        @Override
        public void onDownloadFail(String error) {
            events.add("callback fail " + error);
        }
    };

    private Application app;
    private ResourceDownloadHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the helper is a singleton bound to the first app's DownloadManager: start from a fresh one
        ReflectionHelpers.setStaticField(ResourceDownloadHelper.class, "INSTANCE", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ResourceDownloadHelper.class, "downloadIds")).clear();
        helper = ResourceDownloadHelper.getInstance(app);
        ResourceDownloadHelper.addListener(listener);
    }

    @After
    public void tearDown() {
        ResourceDownloadHelper.removeListener(listener);
    }

    private ShadowDownloadManager.ShadowRequest enqueue() {
        Uri destination = Uri.fromFile(new File(app.getExternalFilesDir(null), "game.apk"));
        // tryDownload returns true once the request has been handed to DownloadManager.
        assertTrue(helper.tryDownload(URL, DownloadManager.Request.NETWORK_WIFI, destination, callback));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request shows the helper enqueued the URL only once.
        assertEquals(1, downloads.getRequestCount());
        Map<String, Long> ids = ReflectionHelpers.getStaticField(ResourceDownloadHelper.class, "downloadIds");
        // The value stored under the URL is the DownloadManager id, which the shadow uses to look
        // up the request.
        return shadowOf(downloads.getRequest(ids.get(URL)));
    }

    private void report(ShadowDownloadManager.ShadowRequest request, int status) throws InterruptedException {
        request.setStatus(status);
        // Notifying this URI wakes the helper's observer, which then queries the download's
        // status.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        CountDownLatch done = new CountDownLatch(1);
        AsyncExecutors.SINGLE_THREAD_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void downloadReportsProgressThenSuccess() throws Exception {
        ShadowDownloadManager.ShadowRequest request = enqueue();
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        report(request, DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(200);
        report(request, DownloadManager.STATUS_SUCCESSFUL);

        // Order matters here: start, then progress, then the callback, before the listeners hear
        // of the success.
        assertEquals(Arrays.asList("start " + URL, "progress 25", "callback success", "success " + URL), events);
        // a finished download is forgotten: the same URL is enqueued anew
        assertTrue(helper.tryDownload(URL, DownloadManager.Request.NETWORK_WIFI,
                Uri.fromFile(new File(app.getExternalFilesDir(null), "again.apk"))));
    }

    @Test
    public void failuresReachCallbackAndListeners() throws Exception {
        // An empty URL is refused before anything is enqueued; only the callback hears
        // "url_empty", and the listeners get nothing.
        assertFalse(helper.tryDownload("", DownloadManager.Request.NETWORK_WIFI, null, callback));
        assertEquals(Arrays.asList("callback fail url_empty"), events);
        events.clear();

        // Robolectric's DownloadManager reports no reason code
        report(enqueue(), DownloadManager.STATUS_FAILED);
        // Without a reason code the failure text falls back to "UNKNOWN ERROR", delivered first to
        // the callback and then to the listeners.
        assertEquals(Arrays.asList("callback fail UNKNOWN ERROR", "fail UNKNOWN ERROR"), events);
    }
}
