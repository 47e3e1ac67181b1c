/*
 * Holds a Context and a controller and forwards binder lookup and release to that controller.
 */
package com.samsung.android.sps.client.sdk;

import android.content.Context;
import android.os.IBinder;

public abstract class SpsBaseHelper {
    private Context mContext;
    private SpsBaseController mController;

    protected SpsBaseHelper(Context context, SpsBaseController controller) {
        mContext = context;
        mController = controller;
    }

    protected SpsBaseController getController() {
        return mController;
    }

    public IBinder getBinder() {
        return getController().asBinder();
    }

    /**
     * Releases through the controller's public doRelease, which subclasses such as
     * SpsCardController override.
     */
    public void notifyDestoryService() {
        getController().doRelease();
    }

}
