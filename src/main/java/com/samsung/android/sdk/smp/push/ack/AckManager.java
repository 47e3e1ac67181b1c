/*
 * Stores push acknowledgements in the local database and later uploads them to the server in one
 * batch. saveAck records one row per request. sendAck reads every pending row and posts them
 * through AckRequest. It then either deletes the rows or counts a failure and schedules itself
 * again through an alarm-dispatched task. Each method opens its own database handler and closes it
 * before returning normally.
 */
package com.samsung.android.sdk.smp.push.ack;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.database.entity.AckDataEntity;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.ArrayList;

public class AckManager {
    private static final String TAG = AckManager.class.getSimpleName();

    /**
     * Requires a context, a request id and a push type. The error code and message may be null or
     * empty, and the current time becomes the ack's timestamp.
     */
    public static void saveAck(Context context, String requestId, String pushType, String errorCode, String errorMsg) {
        if (context == null || TextUtils.isEmpty(requestId) || TextUtils.isEmpty(pushType)) {
            SmpLog.e(TAG, "saveAck fail. invalid request. reqId:" + requestId + ", pushType:" + pushType);
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "saveAck fail. dbHandler null");
            return;
        }

        // The handler is closed right after the insert; sendAck instead closes its handler in a
        // finally block.
        dbHandler.addAckData(requestId, System.currentTimeMillis(), pushType, errorCode, errorMsg);
        dbHandler.close();
    }

    public static void sendAck(Context context) {
        if (context == null) {
            SmpLog.e(TAG, "sendAck fail. context null");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "sendAck fail. dbHandler null");
            return;
        }

        try {
            ArrayList<AckDataEntity> ackDataArrayList = dbHandler.getAckList();
            // With nothing pending, no request is made and no retry is scheduled.
            if (ackDataArrayList.size() == 0) {
                return;
            }

            String appId = InitOptionsHolder.getInstance().getAppId(context);
            if (TextUtils.isEmpty(appId)) {
                SmpLog.e(TAG, "sendAck fail. appId is empty");
                // The app id is part of the server URL, so without it the batch is dropped rather
                // than kept for retry.
                dbHandler.deleteAckList(ackDataArrayList); // Discard ack
                return;
            }

            NetworkResult result = NetworkManager.request(context, new AckRequest(context, appId, ackDataArrayList),
                    60);

            // A 4xx status means the server rejected the request itself, so resending would not
            // help. For example, 404 drops the batch while 503 keeps it for retry.
            if (result.isSuccess() || (result.getResponseCode() >= 400 && result.getResponseCode() < 500)) {
                dbHandler.deleteAckList(ackDataArrayList);
                return;
            }

            dbHandler.incrementAckFailCount();
            // The fail count is raised before pruning with a limit of 5, so the batch that just
            // failed already counts toward that limit.
            dbHandler.deleteOverRetryAck(5);

            // Re-reads the list because pruning may have removed every row, in which case no retry
            // is scheduled.
            if (dbHandler.getAckList().size() == 0) {
                return;
            }

            Bundle data = new Bundle();
            data.putBoolean("is_retry", true);
            STask task = new STask(STask.CommonAction.SEND_ACK, data);
            // The alarm takes an absolute time, so the retry delay is added to the current time.
            long delay = System.currentTimeMillis() + Constants.ACK_RETRY_DELAY_MILLIS;
            STaskDispatcher.setDispatchAlarm(context, task, delay, 1);
        } finally {
            dbHandler.close();
        }
    }
}
