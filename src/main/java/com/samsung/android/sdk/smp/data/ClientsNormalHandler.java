/*
 * Runs later clients uploads, where failures are retried silently rather than broadcast. Before
 * the upload, beforeRequest fetches a webid through SmpIdRequest when none is stored. On success,
 * afterSuccess applies the config response and adjusts stored data. Every build error and every
 * afterError call raises a persisted fail counter, and the counter drives when, or whether, an
 * upload alarm is set.
 */
package com.samsung.android.sdk.smp.data;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.marketing.FeedbackManager;
import com.samsung.android.sdk.smp.spsclient.SpsUtil;

import org.json.JSONObject;

/**
 * Class for handling clients data normal upload response
 */
class ClientsNormalHandler extends ClientsRequestHandler {
    private static final String TAG = "ClientsNormalHandler";

    protected ClientsNormalHandler(Context context) {
        super(context);
    }

    //get webid
    private boolean handleWebIdSuccessResponse(String responseMsg) {
        // A parse failure is routed through afterError with 1015. Being outside 400–499, it counts
        // as a failure and may schedule a retry.
        try {
            JSONObject json = new JSONObject(responseMsg);

            String webId = json.optString("webid");
            if (!TextUtils.isEmpty(webId)) {
                getPrefManager().setWebId(webId);
            }
            return true;
        } catch (Exception e) {
            SmpLog.e(TAG, "invalid server response. " + e.toString());
            afterError(1015, "server response error");
            return false;
        }
    }

    /**
     * Reads the persisted count, adds one and writes it back. If nothing was stored before, the
     * first failure should return 1.
     */
    private int increaseFailCount() {
        PrefManager prefManager = getPrefManager();
        int uploadFailCount = prefManager.getUploadFailCount() + 1;
        prefManager.setUploadFailCount(uploadFailCount);
        return uploadFailCount;
    }

    /**
     * When no feedback is pending, an alarm is set only for counts 1 to 3; from the fourth failure
     * on nothing is scheduled.
     */
    private void retryUploadClients(int uploadFailCount) {
        // Highest priority is feedback.
        if (FeedbackManager.hasFeedbacksToSend(getContext())) {
            // The delay cycles through 1 to 7 hours. For example, count 7 gives (6 % 7) + 1 = 7
            // hours and count 8 gives (7 % 7) + 1 = 1 hour.
            long millisUntilNextTrial = (((uploadFailCount - 1) % 7) + 1) * Constants.HOURMILLIS; // from 1 Hours to 7 Hours, and 1 Hours again, 2 Hours.....
            DataManager.setUploadClientsAlarm(getContext(), System.currentTimeMillis() + millisUntilNextTrial);
        } else if (uploadFailCount <= 3) {
            // Only 3 times
            DataManager.setUploadClientsAlarm(getContext(), System.currentTimeMillis() + Constants.UPLOAD_RETRY_DELAY_MILLIS);
        }
    }

    @Override
    protected void afterBuildRequestError(String iErrorCode, String iErrorMsg) {
        super.afterBuildRequestError(iErrorCode, iErrorMsg);

        // feedback has the first priority, if no feedback, at most 3 alarm registrations
        int uploadFailCount = increaseFailCount();
        retryUploadClients(uploadFailCount);
    }

    @Override
    protected void afterError(int errorCode, String msg) {
        super.afterError(errorCode, msg);
        SmpLog.w(TAG, "response code : " + errorCode + ", msg : " + msg);

        int uploadFailCount = increaseFailCount();

        // For 4xx codes the count still rises but no alarm is set. Other codes, including 5xx and
        // internal codes of 1000 or more, go to retryUploadClients.
        if (errorCode >= 400 && errorCode < 500) {
            // Client Error. Give up uploading or downloading until new trigger.
        } else {
            retryUploadClients(uploadFailCount);
        }
    }

    @Override
    protected void afterSuccess(ClientsRequest iRequest, String responseMsg) {
        handleConfigResponse(responseMsg);
        adjustDataAfterUploadDone(iRequest);
    }

    @Override
    protected boolean beforeRequest() {
        // if already have webid, there is no need to get.
        if (!TextUtils.isEmpty(getPrefManager().getWebId())) {
            // A stored webid means the extra request is skipped entirely.
            return true;
        }

        // only in initial upload case with no webid, call smp id to get. for sps case, it retrieves seed from sps again.
        SmpLog.i(TAG, "webid is empty. request to issue");

        String appId = getAppId();
        String smpId = getSmpId();
        String spsDeviceId = null;

        // Missing inputs are reported with code 1008, so they count as failures and may be retried
        // like network errors.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(smpId)) {
            afterError(1008, "webid request fail. appid/smpid is empty");
            return false;
        }

        if (DeviceInfoUtil.isSamsungPushService(getContext())) {
            spsDeviceId = SpsUtil.getSeedFromSps(getContext());
            if (TextUtils.isEmpty(spsDeviceId)) {
                afterError(1008, "webid request fail. sps seed is empty");
                return false;
            }
        }

        // Unlike the initial request, the existing smpId is passed so the server can issue a webid
        // for it.
        SmpIdRequest request = new SmpIdRequest(appId, spsDeviceId, smpId);

        NetworkResult requestResult = NetworkManager.request(getContext(), request, 30);

        if (requestResult.isSuccess()) {
            return handleWebIdSuccessResponse(requestResult.getResponseMsg());
        } else {
            afterError(requestResult.getResponseCode(), requestResult.getResponseMsg());
            return false;
        }
    }
}
