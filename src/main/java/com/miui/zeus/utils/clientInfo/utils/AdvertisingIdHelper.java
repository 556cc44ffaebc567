/*
 * Fetches the Google advertising id by binding to Google Play services' id service and making a
 * raw binder transaction, then keeps the id in the singleton. getAdvertisingId starts a bind only
 * while the id is still null. The connection reads the id on a single background executor,
 * unbinds, and clears the requesting flag so that a later call may retry.
 */
package com.miui.zeus.utils.clientInfo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.device.DeviceInfo;
import com.miui.zeus.utils.executor.AsyncExecutors;
import com.miui.zeus.utils.task.SafeRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Google advertising id, asked of Google Play services' advertising-id service over its binder.
 * The caller never waits: the id is null until the service has answered once, then kept.
 */
public final class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    private volatile String advertisingId;
    private final AtomicBoolean requesting = new AtomicBoolean();

    private AdvertisingIdHelper() {
    }

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The advertising id once known; until then null, while it is asked for in the background.
     */
    public String getAdvertisingId() {
        if (advertisingId == null) {
            // Starts at most one bind at a time. This call still returns null, because the value
            // arrives later.
            requestAdvertisingId();
        }
        return advertisingId;
    }

    private void requestAdvertisingId() {
        Context context = AppContext.get();
        // No bind happens when AppContext is unset, Play services is absent, or a request is
        // already in flight. compareAndSet claims the flag in the same step that tests it.
        if (context == null || !DeviceInfo.isPackageInstalled(context, GMS_PACKAGE)
                || !requesting.compareAndSet(false, true)) {
            return;
        }
        Intent intent = new Intent(ACTION_START).setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, new Connection(context), Context.BIND_AUTO_CREATE)) {
            // A failed bind gets no callback, so the flag is released here to let the next call
            // try again.
            requesting.set(false);
        }
    }

    private static String readId(IBinder remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, before the id string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private class Connection implements ServiceConnection {
        private final Context context;

        Connection(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // The read runs on the executor instead of on the connection callback's thread, and
            // SafeRunnable logs anything it throws.
            AsyncExecutors.SINGLE_THREAD_EXECUTOR.execute(new SafeRunnable(TAG, "read advertising id exception") {
                @Override
                protected void execute() throws RemoteException {
                    try {
                        advertisingId = readId(service);
                    } finally {
                        // This sits in finally so the service is unbound and the flag cleared even
                        // when the transaction throws, leaving advertisingId null for a retry.
                        context.unbindService(Connection.this);
                        requesting.set(false);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
