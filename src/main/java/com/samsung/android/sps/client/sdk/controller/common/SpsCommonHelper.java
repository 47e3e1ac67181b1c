/*
 * Adapts an SpsCommonController to SpsBaseHelper. getBinder returns the controller's service stub,
 * and release forwards to the controller's doRelease.
 */
package com.samsung.android.sps.client.sdk.controller.common;

import android.content.Context;
import android.os.IBinder;

import com.samsung.android.sps.client.sdk.SpsBaseHelper;

public class SpsCommonHelper extends SpsBaseHelper {

    public SpsCommonHelper(Context context, SpsCommonController controller) {
        super(context, controller);
    }

    @Override
    public IBinder getBinder() {
        return getController().asBinder();
    }

    @Override
    protected SpsCommonController getController() {
        return (SpsCommonController) super.getController();
    }

    public void release() {
        getController().doRelease();
    }
}
