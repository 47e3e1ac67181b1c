/*
 * Hosts the SDK's bound service: on creation it fetches the shared SpsSDKManager, hands each bind
 * request to that manager so it can pick a helper binder by intent action, and asks the manager to
 * notify its helpers when the service is destroyed, runs low on memory or loses its task. onBind
 * relies on onCreate having run first, because mManager is set only there.
 */
package com.samsung.android.sps.client.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class SpsBaseSDKService extends Service {
    private static final String TAG = "SpsBaseSDKService";
    protected SpsSDKManager mManager;

    public SpsBaseSDKService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind " + Binder.getCallingUid());
        // Returns null when the intent's action matches no helper group, so the bind yields no
        // interface.
        return mManager.getBinder(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = SpsSDKManager.getInstance(getApplicationContext());
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mManager.destroyService();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mManager.destroyService();
        Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(TAG, "onRebind");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // super is not called here; START_NOT_STICKY tells the system not to recreate the service
        // after killing it while started.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        mManager.destroyService();
        Log.d(TAG, "onTaskRemoved");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind " + Binder.getCallingUid());
        return super.onUnbind(intent);

    }
}
