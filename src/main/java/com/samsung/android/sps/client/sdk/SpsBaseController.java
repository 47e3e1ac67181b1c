/*
 * Base for controllers that expose a binder to client apps and track which caller uid holds the
 * service. Occupy and release calls go to a Session kept in a static field, so every controller
 * instance shares whichever Session the most recent Context constructor created. doLinkToDeath
 * registers a listener with the BinderMonitorManager singleton, and when that listener fires,
 * onUnBind drops the link and releases the uid.
 */
package com.samsung.android.sps.client.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sps.client.sdk.session.BinderMonitorManager;
import com.samsung.android.sps.client.sdk.session.Session;

public abstract class SpsBaseController {
    private static final String TAG = "BaseController";
    protected Context mContext;
    /**
     * Static, so each call of the Context constructor replaces it for all instances; the
     * no-argument constructor leaves it as it was.
     */
    private static Session mSession;
    private BinderMonitorManager mBinderManager = BinderMonitorManager.getInstance();
    protected SpsBaseController() {
        //default no-args constructor
    }
    protected SpsBaseController(Context context) {
        mContext = context;
        mSession = new Session(mContext);
    }

    public boolean verifyIntegrity() {
        return true;
    }

    public int verifyApiLevelandVersionTable(PartnerInfo partnerInfo) {
        return 0;
    }

    public int verifySpayStatus() {
        return 0;
    }

    /**
     * Reads the "debug_mode" meta-data string of the package that owns the current binder caller's
     * uid. If the package is not found or a null is hit on the way, the error is logged and "" is
     * returned.
     */
    private String getDebugModeValue() {
        String debugMode = "";
        try {
            int broadCastCallerUid = android.os.Binder.getCallingUid();
            String callerAppPackageName = mContext.getPackageManager().getNameForUid(broadCastCallerUid);
            ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(callerAppPackageName, PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            debugMode = bundle.getString("debug_mode");

        } catch (NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return debugMode;
    }

    private boolean isSpaySetupComplete(int apiLevel) {
        return true;
    }

    protected abstract IBinder asBinder();

    protected  abstract void requestInitiateSession(int type, String token);

    public abstract void onInitiateFailed(int reason);

    public abstract void onInitiateCompleted(int status);

    protected boolean isOccupiedBy(int request) {
        return mSession.isOccupiedBy(request);
    }

    protected boolean hasOccupied() {
        return mSession.hasOccupied();
    }

    protected void doOccupy(int occupy) {
        mSession.doOccupy(occupy);
    }

    public int doRelease() {
       return mSession.doRelease();
    }

    protected int getOccupiedId() {
        return mSession.getOccupiedId();
    }

    protected int doRelease(int uid) {
        return mSession.doRelease(uid);
    }


    /**
     * Binder.getCallingUid names the client only while an incoming binder call is being handled,
     * so this must run inside such a call. The listener calls onUnBind virtually, so a subclass
     * override runs when the binder dies.
     */
    protected void doLinkToDeath(IBinder binder) {
        BinderMonitorManager.OnBinderDeathListener listener = new  BinderMonitorManager.OnBinderDeathListener() {
            @Override
            public void onBinderDied(int uid) {
                onUnBind(uid);
            }
        };

        int caallingId = Binder.getCallingUid();
        mBinderManager.addLinkToDeath(listener, binder, caallingId);
    }

    /**
     * Returns true only when the Session release hands back a positive uid.
     */
    protected boolean onUnBind(int uid) {
        mBinderManager.removeLinkToDeath(uid);
        int retUid = doRelease(uid);
        if (retUid > 0)
            return true;
        return false;
    }
}
