/*
 * Receives FCM and SPP push messages. SMP messages go to the marketing or GDPR handlers, other
 * messages go to the app's ISmpPushInterface, and an acknowledgement is queued when one is due.
 * Both entry points derive a request id with getRequestId, classify the message, and call
 * sendMessageAck when isSendAck stays true; handleSmpMessage decides that flag for SMP messages.
 * Acks are saved through AckManager and sent by dispatching a SEND_ACK task, but only while push
 * registration is complete.
 */
package com.samsung.android.sdk.smp.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.gdpr.GDPRManager;
import com.samsung.android.sdk.smp.marketing.MarketingManager;
import com.samsung.android.sdk.smp.push.ack.AckManager;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushMsgHandler {
    private static final String TAG = PushMsgHandler.class.getSimpleName();

    private static final String MSG_TYPE = "type";
    private static final String SMP_MSG_KEY = "ppmt";

    private static final String ERROR_CODE_INVALID_PUSHTYPE = "EACK001";

    private static final String FCM_REQUESTID = "smp-requestID";

    /**
     * Callbacks into the app. The display check and the received callback are called for test,
     * marketing and passive messages, and any Exception they throw is caught and logged.
     */
    public interface ISmpPushInterface {
        void marketingMessageReceivedImpl(String msg, String smpKey);

        boolean isMarketingDisplayEnabledImpl(String smpKey);

        /**
         * Called when a push message that is not an SMP message is received.
         */
        void generalMessageReceivedImpl();
    }

    private interface MsgType {
        String TEST = "test";
        String MARKETING = "marketing";
        String PASSIVE = "passive";
        String SYSTEM_GDPR = "system_gdpr";
    }

    public void handleFcmMessage(Context context, Map<String, String> remoteMsg,
                                 ISmpPushInterface pushImpl) {
        // A null map is treated as having no SMP payload and no request id, so the message takes
        // the general path and no ack is sent.
        String msg = (remoteMsg == null) ? null : remoteMsg.get(SMP_MSG_KEY);
        String requestId = getRequestId("fcm",
                (remoteMsg == null) ? null : remoteMsg.get(FCM_REQUESTID));
        boolean isSendAck = true;
        // errorMessage starts as the platform name. It is cleared on success and kept only for the
        // EACK001 type-mismatch ack.
        String errorCode = null, errorMessage = "fcm";
        if (msg != null) {
            SmpLog.hi(TAG, "message received : smp");
            isSendAck = handleSmpMessage(context, msg, pushImpl);
            // When handleSmpMessage returns false, for example for marketing messages, no ack is
            // sent from here.
            if (isSendAck) {
                errorCode = null;
                errorMessage = null;
            }
        } else {
            SmpLog.hi(TAG, "message received : general");
            String pushType = PrefManager.getInstance(context).getPushType();
            if ("fcm".equals(pushType)) {
                errorMessage = null;
                isSendAck = true;
                pushImpl.generalMessageReceivedImpl();
            } else {
                SmpLog.hi(TAG, "message received but type mismatched. type : " + pushType);
                errorCode = ERROR_CODE_INVALID_PUSHTYPE;
                isSendAck = true;
                SmpLog.e(TAG, "error : " + requestId + " will not be delivered");
            }
        }

        if (isSendAck) {
            sendMessageAck(context, "fcm", requestId, errorCode, errorMessage);
        }
    }

    // cuts the notification id down to the smp request id prefix,
    // or, for spp, drops everything from the last '@'.
    private String getRequestId(String pushType, String notiId) {
        if (TextUtils.isEmpty(notiId)) {
            return null;
        } else {
            int index = 0;
            // Example: "smp-ab12-345xyz" matches "smp-ab12-345", which is returned. An spp id
            // "abc@def@ghi" without that prefix gives "abc@def", and any other id is returned
            // whole. The digit group may be empty, so "smp-ab-" also matches.
            Matcher matcher = Pattern.compile("^(smp)-[a-zA-Z0-9]*-[0-9]*").matcher(notiId);
            if (matcher.find()) {
                index = matcher.end();
            } else if ("spp".equals(pushType) && notiId.contains("@")) {
                index = notiId.lastIndexOf('@');
            } else {
                return notiId;
            }
            return notiId.substring(0, index);
        }
    }

    public void handleSPPMessage(Context context, Bundle remoteMsg, ISmpPushInterface pushImpl) {
        String notiId = (remoteMsg == null) ? null :
                remoteMsg.getString("notificationId");
        String requestId = getRequestId("spp", notiId);
        String msg = (remoteMsg == null) ? null : remoteMsg.getString("msg");
        boolean isSendAck = true;
        String errorCode = null, errorMessage = "spp";

        // msg can equal "ppmt" only when remoteMsg is non-null, so reading appData from it below
        // never touches a null bundle.
        if ("ppmt".equals(msg)) {
            SmpLog.hi(TAG, "message received : smp");
            isSendAck = handleSmpMessage(context, remoteMsg.getString("appData"), pushImpl);
            if (isSendAck) {
                errorCode = null;
                errorMessage = null;
            }
        } else {
            SmpLog.hi(TAG, "message received : general");
            String pushType = PrefManager.getInstance(context).getPushType();
            if ("spp".equals(pushType)) {
                errorMessage = null;
                isSendAck = true;
                pushImpl.generalMessageReceivedImpl();
            } else {
                SmpLog.hi(TAG, "message received but type mismatched. type : " + pushType);
                errorCode = ERROR_CODE_INVALID_PUSHTYPE;
                isSendAck = true;
                SmpLog.e(TAG, "error : " + requestId + " will not be delivered");
            }
        }

        if (isSendAck) {
            sendMessageAck(context, "spp", requestId, errorCode, errorMessage);
        }
    }

    /**
     * Returns whether the caller should ack. Deactivated SMP, incomplete registration and SPP
     * force activation each drop the message without an ack. Otherwise the JSON "type" field
     * selects the handler, and a parse failure, a missing type or an unknown type also means no
     * ack.
     */
    private boolean handleSmpMessage(Context context, String msg, ISmpPushInterface pushImpl) {
        boolean isSendAck = true;

        final PrefManager prefManager = PrefManager.getInstance(context);
        if (prefManager.isSmpDeactivated()) {
            SmpLog.hi(TAG, "message received but deactivated");
            isSendAck = false;
        } else if (!PushHelper.isPushRegComplete(context)) {
            // push 등록 안된 상태에서 수신한 msg 는 무시한다.
            SmpLog.hi(TAG, "message received but push registration is not done");
            isSendAck = false;
        } else if (DeviceInfoUtil.hasSppForceActivationFeature()) {
            SmpLog.hi(TAG, "message received but not supported : spp force activation feature");
            isSendAck = false;
        } else {
            SmpLog.i(TAG, msg);
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String type = jsonObject.getString(MSG_TYPE);
                switch (type) {
                    case MsgType.TEST:
                    case MsgType.MARKETING:
                    case MsgType.PASSIVE:
                        // The optional "extra" string is the smpKey passed to both app callbacks;
                        // it is null when absent.
                        String smpKey = jsonObject.optString("extra", null);

                        boolean skipDisplay = false;
                        // If the display check throws, skipDisplay stays false, so
                        // MarketingManager is told not to skip display.
                        try {
                            skipDisplay = !pushImpl.isMarketingDisplayEnabledImpl(smpKey);
                        } catch (Exception e) {
                            SmpLog.he(TAG,
                                    "Error while handling isMarketingDisplayEnabledImpl. "
                                            + e.toString());
                        }
                        MarketingManager.handleMessage(context, msg, skipDisplay);
                        try {
                            pushImpl.marketingMessageReceivedImpl(msg, smpKey);
                        } catch (Exception e) {
                            SmpLog.e(TAG,
                                    "Error while handling marketingMessageReceivedImpl. "
                                            + e.toString());
                        }
                        isSendAck = false;
                        break;
                    case MsgType.SYSTEM_GDPR:
                        GDPRManager.handleGDPRMessage(context, jsonObject);
                        // GDPR system messages are the only typed SMP messages acked here.
                        isSendAck = true;
                        break;
                    default:
                        SmpLog.e(TAG, "Invalid message. wrong type : " + type);
                        isSendAck = false;
                        break;
                }
            } catch (Exception e) {
                SmpLog.e(TAG, "Invalid message. " + e.toString());
                isSendAck = false;
            }
        }

        return isSendAck;
    }

    private void sendMessageAck(Context context, String pushType, String requestId,
                                String errorCode, String errorMessage) {
        // Without a request id, such as when the notification id is missing or empty, nothing is
        // saved or sent.
        if (TextUtils.isEmpty(requestId)) {
            SmpLog.hi(TAG, "reqId is empty. do not send ack");
            return;
        }

        SmpLog.i(TAG, "message received [reqId:" + requestId + "]");

        // The ack is stored with AckManager before the SEND_ACK task is dispatched. The scheduled
        // dispatch alarm for that task is cancelled first, and the task is then dispatched on the
        // service with the application context.
        if (PushHelper.isPushRegComplete(context)) {
            AckManager.saveAck(context, requestId, pushType, errorCode, errorMessage);
            STask ackTask = new STask(STask.CommonAction.SEND_ACK, null);
            STaskDispatcher.cancelDispatchAlarm(context.getApplicationContext(), ackTask);
            STaskDispatcher.dispatchOnService(context.getApplicationContext(), ackTask);
        } else {
            SmpLog.hi(TAG, "message received but push registration is not done");
        }
    }
}
