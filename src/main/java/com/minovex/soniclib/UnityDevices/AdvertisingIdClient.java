/*
 * Fetches the Google advertising id by binding to Play services' identifier service, handing the
 * binder from the connection callback to the calling thread through a one-slot queue, making one
 * raw Binder call for the id string, then unbinding on every path after the bind succeeds.
 */
package com.minovex.soniclib.UnityDevices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' identifier service. Called off the
 * main thread; throws when the service is absent or does not answer.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // The connection callback is delivered on the main thread, so blocking that thread in poll
        // would keep the binder from ever arriving.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Capacity one is enough for the single binder; offer never blocks, so a second connect
        // for the same binding is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        // False means no service answers this action in that package, for example when Play
        // services is missing.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Advertising id service not available");
        }
        try {
            // Waits at most ten seconds; the outer finally still unbinds when this times out.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token names the interface the service checks before it handles the call.
                data.writeInterfaceToken(DESCRIPTOR);
                // Calls the service's first method with flags 0, a blocking two-way call that
                // fills the reply.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception the service wrote into the reply; only after that is the
                // id string read.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels go back to the pool even when the call or read throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
