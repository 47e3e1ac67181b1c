/*
 * Service that runs the base service's own creation, logs, then stores a manager built from the
 * application context in the inherited mManager field.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.service;

import com.samsung.android.sps.client.sdk.service.SpsBaseSDKService;
import com.sec.android.app.billing.util.BillingLogger;

public class SpsBillingSDKService extends SpsBaseSDKService {

    @Override
    public void onCreate() {
        super.onCreate();
        BillingLogger.debug("[SpsBillingSDKService] onCreate");
        mManager = SpsManagerFactory.getSpsManager(getApplicationContext());
    }
}
