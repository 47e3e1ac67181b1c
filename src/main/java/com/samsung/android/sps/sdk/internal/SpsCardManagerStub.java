/*
 * Wraps the binding to a remote card service and hands the caller an ISpsCardManager interface
 * through a StubConnector. connectStub does one of three things: reuses the cached interface,
 * builds one from an already bound binder, or starts a service binding. In the third case,
 * serviceCallback later builds the interface and forwards it, or the failure, to the stored
 * connector. disConnectStub only drops the cached interface, so the next connectStub rebuilds it
 * from the helper's binder when that binder is still valid.
 */
package com.samsung.android.sps.sdk.internal;

import android.content.Context;
import android.os.IBinder;
import androidx.annotation.Nullable;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.ServiceStub;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;
import com.samsung.android.sps.sdk.card.ISpsCardManager;

/**
 *  SpsCardManagerStub class
 */
public class SpsCardManagerStub extends ServiceHelper implements ServiceStub {
    private static final String TAG = "SPSSDK[SpsCardManagerStub]";

    private ISpsCardManager cardManagerStub;
    private String actionName;
    /**
     * Set only when connectStub has to start a binding; serviceCallback forwards both results to
     * it.
     */
    private StubConnector callerStubConnector;

    /**
     * ServiceCallback class which serves as a call back for {@link ServiceHelper} class
     *
     * When the service is connected it creates the stub and hands it to the caller's connector.
     */
    ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onFailed(BindingResult result) {
            Log.d(TAG, "SPS<===> : serviceCallback onfailed: result = " + result);

            callerStubConnector.onFailed(result);
        }

        @Override
        public void onReceived(IBinder serviceBinder) {
            // The interface is cached before it is delivered, so later connectStub calls return it
            // directly.
            createStub(serviceBinder);
            callerStubConnector.onReceivedStub(cardManagerStub);

        }
    };

    protected SpsCardManagerStub(Context context) {
        super(context);
    }

    protected SpsCardManagerStub(Context context, Builder builder) {
        super(context);
        // Takes from the builder the action passed to createService when binding and the package
        // of the target service.
        actionName = builder.actionName;
        setServicePackage(builder.packageName);
    }

    /**
     * Builder class to construct {@link SpsCardManagerStub} object.
     *
     */
    public static class Builder {

        Context clientContext;
        private String actionName;
        private String serviceName;
        private String packageName;

        public Builder(Context context) {
            this.clientContext = context;

            // Defaults target the card service action in the wallet package; the setters override
            // them before build().
            this.actionName = "com.samsung.android.sps.sdk.service.CardService";
            this.serviceName = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
            this.packageName = "com.samsung.android.spay";

        }

        public SpsCardManagerStub build() {
            return new SpsCardManagerStub(clientContext, this);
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

    /**
     * creates the stub from the given service binder
     *
     * @param serviceBinder
     *            Service binder of Service to be connected
     */
    private @Nullable
    ISpsCardManager createStub(IBinder serviceBinder) {
        if (!isValidServiceBinder()) {
            Log.w(TAG, "service binder is null.");
        }

        // asInterface wraps the binder in the AIDL proxy, or returns the local object in the same
        // process, and the result is cached in cardManagerStub.
        cardManagerStub = ISpsCardManager.Stub.asInterface(serviceBinder);

        return cardManagerStub;
    }

    @Override
    public void connectStub(StubConnector serviceStubConnector) {

        // Delivery is synchronous in the first two branches, so the connector can be called before
        // connectStub returns; only the last branch defers it to serviceCallback.
        if (cardManagerStub != null) {

            Log.d(TAG, "SPS<===> calling connectStub again ");
            serviceStubConnector.onReceivedStub(cardManagerStub);
        } else if (isValidServiceBinder()) {
            cardManagerStub = createStub(getServiceBinder());
            serviceStubConnector.onReceivedStub(cardManagerStub);

        } else {

            Log.d(TAG, "SPS<===> creating service....");
            // A newer connectStub during a pending binding replaces the stored connector, so only
            // the latest caller is notified.
            this.callerStubConnector = serviceStubConnector;
            createService(serviceCallback, actionName);
        }
    }

    @Override
    public void disConnectStub() {
        cardManagerStub = null;
    }

}
