package com.samsung.android.sps.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.datacollectionfw.sps.SPSAAnalyticFrameworkService;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.cardMgr.SpsCardManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.server.SpsPayServer;
import com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The host's part for the tests: what Android does when a client binds the app's pay-service
 * binder service or its analytics service in the same process.
 */
public final class SpsServiceHost {
    private static final String[] ACTIONS = {
            SpsConstants.SPS_COMMON_APP_ACTION, SpsConstants.SPS_CARD_OP_ACTION, SpsConstants.SPS_PAYMENT_ACTION};

    private static SpsPayServer sServer;

    private SpsServiceHost() {
    }

    /**
     * The pay server stand-in, started once for all tests and never stopped, so that analytics a
     * test leaves behind still reach a server; the app is pointed at it.
     */
    public static synchronized SpsPayServer server() throws IOException {
        if (sServer == null) {
            sServer = new SpsPayServer("1.0.0");
            System.setProperty(SpsBillingOperationManager.SERVER_URL_PROPERTY, sServer.url());
        }
        sServer.setMinSdkVersion("1.0.0");
        return sServer;
    }

    /**
     * Each test has its own application while the service's singletons keep the context they were
     * made with: they are made anew, as in a new process.
     */
    public static void bindServices(Application app) throws ReflectiveOperationException {
        clear(SpsSDKManager.class, "sInstance");
        clear(SpsSDKManager.class, "mSpsOperationManager");
        clear(SpsBillingOperationManager.class, "sInstance");
        clear(SpsCardManager.class, "mInstance");
        Service sdkService = Robolectric.setupService(SpsBillingSDKService.class);
        for (String action : ACTIONS) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, SpsBillingSDKService.class), sdkService.onBind(intent));
        }
        Service analytics = Robolectric.setupService(SPSAAnalyticFrameworkService.class);
        Intent intent = new Intent().setClassName(app.getPackageName(), SPSAAnalyticFrameworkService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SPSAAnalyticFrameworkService.class), analytics.onBind(intent));
    }

    /**
     * Runs the main looper until the pay server holds an analytics upload with the id (at most
     * 30 s); whether it does.
     */
    public static boolean awaitUpload(SpsPayServer server, String id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String upload : server.analyticsUploads()) {
                if (upload.contains(id)) {
                    return true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return false;
    }

    private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
