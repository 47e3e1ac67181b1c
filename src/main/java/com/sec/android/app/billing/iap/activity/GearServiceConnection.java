/*
 * Receives bind callbacks for the GearActivity's two services, chosen by kind: 0 is the Gear
 * service and any other value is the IAP connector service. On connect, each branch stores its
 * service on the activity and then calls handleWatchRequest. For the IAP service, init is first
 * called with the purchase request mode, and a failure or a null binder sets pendingError. On
 * disconnect the matching field is set back to null until the next connect.
 */
package com.sec.android.app.billing.iap.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.billing.iap.service.GearServiceBinder;

import connector.IapConnector;
import connector.IapConnectorProxy;

public final class GearServiceConnection implements ServiceConnection {

    public final int kind;
    public final GearActivity activity;

    public GearServiceConnection(GearActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // 공통 onServiceConnected
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        GearActivity activity = this.activity;
        switch (kind) {
            case 0: {
                Log.i("GearActivity", "GearService onServiceConnected");
                // This cast holds only when the binder is the local GearServiceBinder, that is,
                // when the service runs in this process.
                activity.gearService = ((GearServiceBinder) binder).getService();
                activity.handleWatchRequest();
                break;
            }

            default:
                Log.i("GearActivity", "IAPService onServiceConnected");
                // 같은 프로세스면 로컬 구현을, 아니면 프록시를 사용
                IapConnector connector;
                if (binder == null) {
                    connector = null;
                } else {
                    // queryLocalInterface returns the service's own object when it lives in this
                    // process; otherwise calls are marshalled over the binder through
                    // IapConnectorProxy.
                    IInterface iin = binder.queryLocalInterface("com.sec.android.app.billing.iap.IAPConnector");
                    if (iin instanceof IapConnector) {
                        connector = (IapConnector) iin;
                    } else {
                        connector = new IapConnectorProxy(binder);
                    }
                }
                activity.iapConnection = connector;
                if (activity.iapConnection != null) {
                    // handleWatchRequest still runs after an init failure, with pendingError
                    // already set before it.
                    try {
                        activity.iapConnection.init(activity.purchaseRequest.mode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        activity.pendingError = true;
                    }
                    activity.handleWatchRequest();
                } else {
                    Log.e("GearActivity", "iapConnector null");
                    activity.pendingError = true;
                }
                break;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        GearActivity activity = this.activity;
        switch (kind) {
            case 0:
                Log.i("GearActivity", "GearService onServiceDisconnected");
                activity.gearService = null;
                break;

            default:
                Log.i("GearActivity", "IAPService onServiceDisconnected");
                activity.iapConnection = null;
                break;
        }
    }
}
