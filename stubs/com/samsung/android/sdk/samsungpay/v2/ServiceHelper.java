package com.samsung.android.sdk.samsungpay.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for the device pay app's partner SDK: binds the service that answers an action in the
 * set package. A service that does not resolve (the pay app is not installed) fails with
 * SERVICE_NOT_FOUND; a lost connection fails with DISCONNECTED_SERVICE.
 */
public class ServiceHelper {
    public enum BindingResult {
        SERVICE_NOT_FOUND, BINDING_FAILED, DISCONNECTED_SERVICE
    }

    public interface ServiceCallback {
        void onFailed(BindingResult result);

        void onReceived(IBinder serviceBinder);
    }

    private final Context context;
    private String servicePackage;
    private IBinder serviceBinder;

    public ServiceHelper(Context context) {
        this.context = context;
    }

    public void setServicePackage(String packageName) {
        servicePackage = packageName;
    }

    public boolean isValidServiceBinder() {
        return serviceBinder != null && serviceBinder.isBinderAlive();
    }

    public IBinder getServiceBinder() {
        return serviceBinder;
    }

    public void createService(final ServiceCallback callback, String action) {
        Intent intent = new Intent(action).setPackage(servicePackage);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            callback.onFailed(BindingResult.SERVICE_NOT_FOUND);
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceBinder = binder;
                if (binder == null) {
                    callback.onFailed(BindingResult.BINDING_FAILED);
                } else {
                    callback.onReceived(binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBinder = null;
                callback.onFailed(BindingResult.DISCONNECTED_SERVICE);
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            callback.onFailed(BindingResult.BINDING_FAILED);
        }
    }
}
