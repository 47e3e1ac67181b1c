package com.samsung.android.sdk.smp;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.push.PushMsgHandler;

import java.util.Map;

/**
 * Firebase messaging service that hands incoming messages to the push message handler
 * and tracks push token changes.
 */
public abstract class SmpFcmService extends FirebaseMessagingService {

    private static final String TAG = SmpFcmService.class.getSimpleName();

    /**
     * Called when a general (non-marketing) FCM message is received.
     *
     * @param remoteMessage the message posted to the app.
     */
    public abstract void messageReceived(RemoteMessage remoteMessage);

    /**
     * Called when a marketing message is received. Does nothing by default.
     *
     * @param id               Marketing message data
     * @param notificationItem Extra value
     */
    protected void marketingMessageReceived(String id, String notificationItem) {
    }

    /**
     * Decides whether a marketing message is displayed. Returns true by default.
     *
     * @param popUpItem Extra value
     * @return Indicates whether the marketing message is displayed or not
     */
    protected boolean isMarketingDisplayEnabled(String popUpItem) {
        return true;
    }

    /**
     * Final, so subclasses cannot bypass the handler. They receive messages only through the three
     * overridable methods below.
     */
    @Override
    final public void onMessageReceived(final RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        // A new handler is made per message. Its callbacks route back to this service's
        // overridable methods.
        new PushMsgHandler().handleFcmMessage(getApplicationContext(), data, new PushMsgHandler.ISmpPushInterface() {

            @Override
            public void generalMessageReceivedImpl() {
                // The full RemoteMessage is handed over, not only the data map given to the
                // handler.
                messageReceived(remoteMessage);
            }

            @Override
            public boolean isMarketingDisplayEnabledImpl(String popupItem) {
                return isMarketingDisplayEnabled(popupItem);
            }

            @Override
            public void marketingMessageReceivedImpl(String id, String notificationItem) {
                marketingMessageReceived(id, notificationItem);
            }
        });
    }

    /**
     * Final, so token handling cannot be overridden by subclasses.
     */
    @Override
    final public void onNewToken(String token) {

        Context appContext = this.getApplicationContext();

        PrefManager prefManager = PrefManager.getInstance(appContext);

        // Checked first, so a deactivated instance stores, uploads and broadcasts nothing.
        if (prefManager.isSmpDeactivated()) {
            SmpLog.hi(TAG, "token refreshed. smp is deactivated. do nothing");
            return;
        }

        String pushType = prefManager.getPushType();
        // The token is kept only when the stored push type is FCM. Otherwise it is dropped, not
        // saved for later, and a null push type also lands here.
        if (!SmpConstants.PUSH_TYPE_FCM.equals(pushType)) {
            SmpLog.hi(TAG, "token refreshed but push type is " + pushType + ". skip this");
            SmpLog.i(TAG, "new token received");
            return;
        }

        SmpLog.hi(TAG, "token refreshed");

        // Saved before the upload trigger and the broadcast, so both run after the new token is
        // stored.
        prefManager.setPushToken(token);

        // The upload runs only after the initial upload has completed. Otherwise the token is only
        // saved and broadcast.
        if (DataManager.isInitialUploadDone(appContext)) {
            // The failure count is reset to 0 before the upload, so the new token's upload starts
            // with a fresh count.
            prefManager.setUploadFailCount(0);
            DataManager.triggerUploadClientsNow(appContext, false);
        }

        // Broadcast whether or not an upload was triggered.
        BroadcastUtil.broadcastTokenChanged(appContext, SmpConstants.PUSH_TYPE_FCM, token);
    }
}
