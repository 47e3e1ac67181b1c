/*
 * Entry point the extension SDK uses to check whether this device can use the iris interface.
 * initialize stores the context and throws unless the vendor check passes and an SIrisManager for
 * that context reports hardware. isFeatureEnabled queries that manager again with the context
 * saved by initialize, so it depends on initialize having run. The version methods report 1.0.13
 * as text and as a packed integer.
 */
package com.samsung.android.camera.sdk.iris;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * API control point of the Samsung SDK package.
 * Vendors can call {@link SsdkInterface#initialize(Context)} to verify a device to utilize an interface in Samsung Extension SDK.
 */
public final class SIris implements SsdkInterface {
    public static final int DEVICE_SIRIS = 0;
    private static final String TAG = "SIris";
    private Context mContext;

    public SIris() {
        Log.d(TAG, "Create SIris object, SDK version = " + getVersionName());
    }

    @Override
    public void initialize(Context context) throws SsdkUnsupportedException {
        mContext = context;

        if (context == null)
            throw new IllegalArgumentException("context may not be null!!");

        // Exception codes 0 and 1 let callers tell a vendor mismatch from missing iris hardware.
        if (!SsdkVendorCheck.isSamsungDevice())
            throw new SsdkUnsupportedException("This is not Samsung device!!!", 0);

        SIrisManager srinstance = SIrisManager.getSIrisManager(mContext);
        if (srinstance == null || !srinstance.isHardwareDetected())
            throw new SsdkUnsupportedException("This device is not supported Siris!!!", 1);
    }

    @Override
    public boolean isFeatureEnabled(int type) {
        SIrisManager srinstance = SIrisManager.getSIrisManager(mContext);
        return srinstance != null ? srinstance.isHardwareDetected() : false;
    }

    @Override
    public String getVersionName() {
        return String.format("%d.%d.%d",
                Integer.valueOf(1),
                Integer.valueOf(0),
                Integer.valueOf(13));
    }

    @Override
    public int getVersionCode() {
        // major << 24 | minor << 16 | patch, for version 1.0.13
        return 16777229;
    }
}
