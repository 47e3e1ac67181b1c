package com.sec.android.app.billing.iap.service;

import android.os.Binder;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Holding the service weakly lets it be collected while a client still holds this binder, so
 * callers must handle a null from getService.
 */
public final class GearServiceBinder extends Binder {

    private static final String TAG = GearServiceBinder.class.getSimpleName();
    private final WeakReference<GearService> gearService;

    /**
     *
     * @return the bound GearService, or null if it has already been collected
     */
    public GearService getService() {
        Log.i(TAG, "getService");

        return gearService.get();
    }

    /**
     *
     * @param service GearService, held through a weak reference
     */
    public GearServiceBinder(GearService service) {
        gearService = new WeakReference<>(service);
    }
}
