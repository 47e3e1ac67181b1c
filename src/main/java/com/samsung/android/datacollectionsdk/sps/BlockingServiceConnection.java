package com.samsung.android.datacollectionsdk.sps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * SPS Service utility class that binds to a service and blocks until it is connected.
 */
public class BlockingServiceConnection implements Closeable {
    private static final String TAG = "BlockingServiceConn";
    private final Context context;
    private final ServiceConnection serviceConnection;
    private final IBinder service;


    /**
     * Instances come only from bind, which has already received the binder.
     */
    private BlockingServiceConnection(
            Context context,
            ServiceConnection serviceConnection,
            IBinder service) {
        this.context = context;
        this.serviceConnection = serviceConnection;
        this.service = service;
    }

    /**
     * Binds to a service. This call blocks until the service is connected.
     *
     * @throws NullPointerException if context or intent is null
     * @throws IllegalStateException if called from the main thread
     * @throws java.lang.AssertionError if the service cannot be bound
     */
    public static BlockingServiceConnection bind(Context context, Intent intent)
            throws InterruptedException {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        if (intent == null) {
            throw new NullPointerException("intent == null");
        }

        // ensure this isn't called from the main thread
        ensureNotOnMainThread(context);

        // single-slot queue to put the service in
        final BlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);

        // create the connection that will put the service in the queue
        // the connection can only be used once
        ServiceConnection conn = new ServiceConnection() {
            // Only the first binder goes into the queue. With capacity 1, a second put would block
            // the callback thread, for example after the service reconnects.
            volatile boolean mConnectedAtLeastOnce = false;

            public void onServiceConnected(ComponentName className, IBinder service) {
                if (!mConnectedAtLeastOnce) {
                    mConnectedAtLeastOnce = true;
                    Log.d(TAG, "onServiceConnected--");
                    try {
                        queue.put(service);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while putting service into queue");
                    }
                } else {
                    Log.d(TAG, "onServiceConnected called more than once");
                }
            }

            // Disconnects are not reported, and getService keeps returning the first binder.
            public void onServiceDisconnected(ComponentName className) {
            }
        };

        // A false return from bindService is reported as AssertionError.
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            throw new AssertionError("could not bind to: " + intent);
        }

        // wait until the service is connected
        IBinder service;
        try {
            service = queue.take();
        } catch (InterruptedException e) {
            context.unbindService(conn);
            throw e;
        }

        return new BlockingServiceConnection(context, conn, service);
    }


    /**
     * Same as bind(Context, Intent), but also forwards connect and disconnect events to
     * lCallbackConn. lCallbackConn is not null-checked here and is first used inside the
     * callbacks.
     */
    public static BlockingServiceConnection bind(Context context, Intent intent, ServiceConnection lCallbackConn)
            throws InterruptedException {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        if (intent == null) {
            throw new NullPointerException("intent == null");
        }

        // ensure this isn't called from the main thread
        ensureNotOnMainThread(context);

        // single-slot queue to put the service in
        final BlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);

        // create the connection that will put the service in the queue
        // the connection can only be used once
        final ServiceConnection conn = new ServiceConnection() {
            volatile boolean mConnectedAtLeastOnce = false;

            public void onServiceConnected(ComponentName className, IBinder service) {
                if (!mConnectedAtLeastOnce) {
                    mConnectedAtLeastOnce = true;
                    // The finally block runs the callback even if put is interrupted. The binder
                    // is queued first, so the waiting bind may return before or while the callback
                    // runs. Later reconnects reach neither the queue nor the callback.
                    try {
                        queue.put(service);
                    } catch (InterruptedException e) {
                        // ignored
                    } finally {
                        // call the callback
                        lCallbackConn.onServiceConnected(className, service);
                    }
                }
            }

            // Disconnects are forwarded every time, while connects are forwarded only once.
            public void onServiceDisconnected(ComponentName className) {
                lCallbackConn.onServiceDisconnected(className);
            }
        };

        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            throw new AssertionError("could not bind to: " + intent);
        }

        // wait until the service is connected
        IBinder service;
        try {
            service = queue.take();
        } catch (InterruptedException e) {
            context.unbindService(conn);
            throw e;
        }

        return new BlockingServiceConnection(context, conn, service);
    }

    private static void ensureNotOnMainThread(Context context) {
        Looper looper = Looper.myLooper();
        // Threads without a looper pass. The main looper is rejected because onServiceConnected is
        // delivered there and could never run while that thread blocks in take.
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    public void close() {
        if (context == null) {
            return;
        }

        // Exceptions from unbindService are swallowed, including the one thrown when the same
        // connection is unbound twice.
        try {
            context.unbindService(serviceConnection);
        } catch (Exception ignored) {
            // failures while unbinding are ignored
        }
    }

    /**
     * Returns the binder captured at the first connect; it is not refreshed after a disconnect.
     */
    public IBinder getService() {
        return service;
    }
}
