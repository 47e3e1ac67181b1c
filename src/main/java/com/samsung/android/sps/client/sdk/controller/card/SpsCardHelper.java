/*
 * Narrows the controller to SpsCardController and reaches its protected asBinder, which is visible
 * here because both classes share a package.
 */
package com.samsung.android.sps.client.sdk.controller.card;

import android.content.Context;
import android.os.IBinder;

import com.samsung.android.sps.client.sdk.SpsBaseHelper;

public class SpsCardHelper extends SpsBaseHelper {

    public SpsCardHelper(Context context, SpsCardController controller) {
        super(context, controller);
    }

    @Override
    public SpsCardController getController() {
        return (SpsCardController) super.getController();
    }

    @Override
    public IBinder getBinder() {
        return getController().asBinder();
    }

    /**
     * Same effect as notifyDestoryService: one pop of the card controller's uid stack.
     */
    public void release(){
        getController().doRelease();
    }
}
