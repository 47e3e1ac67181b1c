package com.samsung.android.sps.sdk.internal;

import android.content.Context;
import android.os.IBinder;

import com.samsung.android.sps.sdk.payment.ISpsPaymentManager;

/**
 * Connects to the payment service of the pay app and hands its {@link ISpsPaymentManager} stub
 * to the caller.
 */
public class SpsPaymentManagerStub extends SpsStub {

    protected SpsPaymentManagerStub(Context context, String actionName, String packageName) {
        super(context, actionName, packageName);
    }

    @Override
    protected Object asStub(IBinder serviceBinder) {
        return ISpsPaymentManager.Stub.asInterface(serviceBinder);
    }

    public static class Builder {
        Context clientContext;
        private String serviceName;
        private String packageName;

        public Builder(Context context) {
            this.clientContext = context;
            // The defaults target the payment service of the Samsung Pay app.
            this.serviceName = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
            this.packageName = "com.samsung.android.spay";
        }

        public SpsPaymentManagerStub build() {
            return new SpsPaymentManagerStub(clientContext, "com.samsung.android.sps.sdk.service.PaymentService",
                    packageName);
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
}
