/*
 * Receives push messages through the SDK's FCM service and turns their data map into a
 * PushMessageVO. Valid messages are handed to PushEventExecutor, so PushMessageHandler runs on its
 * single worker thread, in arrival order.
 */
package com.sec.android.app.billing.unifiedpayment.push;

import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.sec.android.app.billing.unifiedpayment.push.task.PushMessageHandler;
import com.sec.android.app.billing.unifiedpayment.push.vo.PushMessageVO;
import com.sec.android.app.billing.util.BillingLogger;

import java.util.Map;

public class SmpFcmService extends com.samsung.android.sdk.smp.SmpFcmService {
    @Override
    public void messageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null && remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            BillingLogger.e("Fcm message arrived : " + remoteMessage.getData().toString());
            if (data == null) {
                BillingLogger.warning("Invalid FCM message data");
            } else {
                String requestId = data.get("smp-requestID");
                String referenceId = data.get("ref_id");
                String storeName = data.get("store_name");
                String storeId = data.get("store_id");
                // Boolean.valueOf gives true only for "true" in any letter case. A missing key or
                // any other text gives false.
                boolean enableDefaultClient = Boolean.valueOf(data.get("enable_default_client"));
                // The request id, reference id and store name must all be non-empty. The store id
                // may be null or empty. A message that fails this check is only logged.
                if (!TextUtils.isEmpty(referenceId) && !TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(storeName)) {
                    PushMessageVO message = new PushMessageVO(requestId, referenceId, storeName, storeId, enableDefaultClient);
                    // The application context is passed instead of the service itself, so the
                    // queued handler does not hold a reference to this service instance.
                    PushEventExecutor.getInstance().execute(new PushMessageHandler(this.getApplicationContext(), message));
                } else {
                    BillingLogger.warning("Invalid FCM message parameter");
                }
            }
        } else {
            BillingLogger.warning("FCM Message is null");
        }

    }
}
