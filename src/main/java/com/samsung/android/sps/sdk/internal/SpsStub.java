/*
 * Binds to a pay-app service through ServiceHelper and gives a caller's StubConnector the
 * service's interface. connectStub tries three sources in turn: the cached interface, a binder
 * that is already live, or a new binding started with the action name, whose answer arrives
 * through serviceCallback. commonStub is the cache all three paths share, and asStub picks the
 * interface type, which SpsPaymentManagerStub overrides.
 */
package com.samsung.android.sps.sdk.internal;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.ServiceStub;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;
import com.samsung.android.sps.sdk.ISamsungPaymentService;

/**
 * Connects to the common service of the pay app and hands its {@link ISamsungPaymentService}
 * stub to the caller, in the way of {@link SpsCardManagerStub}.
 */
public class SpsStub extends ServiceHelper implements ServiceStub {
    private static final String TAG = "SPSSDK[SpsStub]";

    /**
     * The interface handed to callers. It is set by connectStub or by serviceCallback, and only
     * disConnectStub clears it.
     */
    private Object commonStub;
    private String actionName;
    /**
     * Set only when connectStub has to start a binding. A second call before the binding answers
     * replaces it, so only the latest connector hears the result.
     */
    private StubConnector callerStubConnector;

    /**
     * Receives the answer to createService and passes it on to the connector that is waiting.
     */
    ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onFailed(BindingResult result) {
            Log.d(TAG, "SPS<===> : serviceCallback onfailed: result = " + result);
            callerStubConnector.onFailed(result);
        }

        @Override
        public void onReceived(IBinder serviceBinder) {
            // Caching the interface here lets later connectStub calls answer at once without
            // binding again.
            commonStub = asStub(serviceBinder);
            callerStubConnector.onReceivedStub(commonStub);
        }
    };

    protected SpsStub(Context context, String actionName, String packageName) {
        super(context);
        this.actionName = actionName;
        // The package is given to the helper before any binding can start.
        setServicePackage(packageName);
    }

    /** The interface of the service this stub connects to. */
    protected Object asStub(IBinder serviceBinder) {
        return ISamsungPaymentService.Stub.asInterface(serviceBinder);
    }

    public static class Builder {
        Context clientContext;
        private String actionName;
        private String serviceName;
        private String packageName;

        public Builder(Context context) {
            this.clientContext = context;
            // The defaults target the common service of the Samsung Pay app.
            this.actionName = "com.samsung.android.sps.sdk.service.CommonService";
            this.serviceName = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
            this.packageName = "com.samsung.android.spay";
        }

        /**
         * Uses the action and package as they stand now; setter calls made later do not change a
         * stub that is already built.
         */
        public SpsStub build() {
            return new SpsStub(clientContext, actionName, packageName);
        }

        public Builder setAction(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setService(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder setServicePackage(String packageName) {
            this.packageName = packageName;
            return this;
        }
    }

    @Override
    public void connectStub(StubConnector serviceStubConnector) {
        if (commonStub != null) {
            serviceStubConnector.onReceivedStub(commonStub);
        } else if (isValidServiceBinder()) {
            // A binder from an earlier binding is still valid, so it is wrapped without creating
            // the service again.
            commonStub = asStub(getServiceBinder());
            serviceStubConnector.onReceivedStub(commonStub);
        } else {
            Log.d(TAG, "SPS<===> creating service....");
            this.callerStubConnector = serviceStubConnector;
            createService(serviceCallback, actionName);
        }
    }

    @Override
    public void disConnectStub() {
        // Only the cached interface is dropped. The next connectStub wraps the live binder again
        // if it is still valid, and otherwise binds anew.
        commonStub = null;
    }
}
