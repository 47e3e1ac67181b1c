package connector;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A caller's callback binder ("com.sec.android.app.billing.iap.IAPServiceCallback") as the
 * binder stub keeps it in its callback list.
 */
public final class IAPCallbackProxy implements IInterface {
    private final IBinder remote;

    public IAPCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
