/*
 * Asks the SPP client package to register this app for SPP push by sending it a broadcast. It
 * first checks that an SPP app id is configured and that the client is installed, and reports each
 * missing prerequisite to PushHelper as a failure with its own code. Otherwise the broadcast
 * carries the request type, the app id and this app's package name.
 */
package com.samsung.android.sdk.smp.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

/**
 * Asks the device's SPP client to register the app's SPP app id. The client answers with the
 * RegistrationChangedAction broadcast that SmpSppReceiver handles.
 */
public class SppRegister implements PushPlatformRegistrable {
    private static final String TAG = SppRegister.class.getSimpleName();

    private static final String SPP_CLIENT_PACKAGE = "com.sec.spp.push";
    private static final String SPP_REQUEST_ACTION = "com.sec.spp.action.SPP_REQUEST";
    private static final int REQUEST_TYPE_REGISTRATION = 1;

    @Override
    public void register(Context context) {
        String sppAppId = InitOptionsHolder.getInstance().getSppAppId(context);
        if (TextUtils.isEmpty(sppAppId)) {
            PushHelper.handlePushRegistrationFail(context, "spp", "SMP_5001", "SPP app id is not set");
            return;
        }
        if (!DeviceInfoUtil.isPkgInstalled(context, SPP_CLIENT_PACKAGE)) {
            PushHelper.handlePushRegistrationFail(context, "spp", "SMP_5002", "SPP client is not installed");
            return;
        }

        Intent intent = new Intent(SPP_REQUEST_ACTION);
        // Setting the package delivers the broadcast only to the SPP client.
        intent.setPackage(SPP_CLIENT_PACKAGE);
        intent.putExtra("reqType", REQUEST_TYPE_REGISTRATION);
        intent.putExtra("appId", sppAppId);
        intent.putExtra("userdata", context.getPackageName());
        try {
            context.sendBroadcast(intent);
            // Success here only means the broadcast was sent; nothing is reported to PushHelper at
            // this point.
            SmpLog.i(TAG, "spp registration requested");
        } catch (Exception e) {
            // An exception from sending is reported with SMP_5004 and its text.
            PushHelper.handlePushRegistrationFail(context, "spp", "SMP_5004", e.toString());
        }
    }
}
