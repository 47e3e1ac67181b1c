/*
 * Runs the initial clients upload and reports its outcome as SMP init broadcasts. Before the
 * upload, beforeRequest makes sure an smp id exists, asking the server for one through
 * SmpIdRequest when needed. It then stores the returned smpid, the optional webid and, on SPS
 * devices, the SPS device id app filter. After a successful upload, afterSuccess saves the first
 * upload time, applies the config response, adjusts stored data and broadcasts init success. Each
 * failure path here broadcasts an init failure with an SMP error code and message.
 */
package com.samsung.android.sdk.smp.data;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.spsclient.SpsUtil;

import org.json.JSONObject;

/**
 * Class for handling clients data initial upload response
 */
class ClientsInitialHandler extends ClientsRequestHandler {
    private static final String TAG = "ClientsInitialHandler";

    /**
     * A missing key makes getString throw, and the catch in handleSmpIdSuccessResponse turns that
     * into SMP_0502.
     */
    private static final String RESPONSE_SMPID = "smpid";
    private static final String RESPONSE_DEVICEID = "deviceid";

    protected ClientsInitialHandler(Context context) {
        super(context);
    }

    //get smpid, webid from body and store it
    private boolean handleSmpIdSuccessResponse(String responseMsg) {
        // Returns true only when smpid is present and, on SPS devices, the app filter was set from
        // deviceid; every false return has already broadcast an init failure. The SPS device id is
        // checked before smpid is stored, so a bad SPS part leaves no smpid saved.
        try {
            JSONObject json = new JSONObject(responseMsg);
            // if sps, store sps deviceid to set sps app filter
            if (DeviceInfoUtil.isSamsungPushService(getContext())) {
                String spsDeviceId = json.getString(RESPONSE_DEVICEID);
                if (TextUtils.isEmpty(spsDeviceId)) {
                    SmpLog.e(TAG, "invalid server response. sps deviceid null");
                    BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0502", "Invalid server response");
                    return false;
                } else if (SpsUtil.setDeviceIdAppFilter(getContext(), spsDeviceId) == false) {
                    SmpLog.e(TAG, "fail to set sps deviceid");
                    BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0401", "Internal error");
                    return false;
                }
            }
            // store smpid
            String smpId = json.getString(RESPONSE_SMPID);

            if (TextUtils.isEmpty(smpId)) {
                SmpLog.e(TAG, "invalid server response. smpid is null");
                BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0502", "Invalid server response");
                return false;
            }

            getPrefManager().setSmpID(smpId);
            updateSmpId(smpId);

            // optString gives an empty string when webid is absent, so webid is optional here and
            // a stored webid is left as it was.
            String webId = json.optString("webid");
            if (!TextUtils.isEmpty(webId)) {
                getPrefManager().setWebId(webId);
            }
            return true;

        } catch (Exception e) {
            // Covers malformed JSON and a missing deviceid or smpid key alike.
            SmpLog.e(TAG, "invalid server response. " + e.toString());
            BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0502", "Invalid server response");
            return false;
        }
    }

    /**
     * The first stored positive upload time is kept, so a later init response never overwrites it.
     * Only when none is stored is initsts read from the response. A missing or non-numeric initsts
     * returns false without a broadcast, and afterSuccess sends it instead.
     */
    private boolean setFirstUploadTime(String response) {
        long uploadTime = getPrefManager().getSmpFirstUploadTime();

        if (uploadTime > 0) {
            SmpLog.i(TAG, "already have first upload time. skip setting firstUploadTime");
            return true;
        }

        try {
            uploadTime = new JSONObject(response).getLong("initsts");

            getPrefManager().setSmpFristUploadTime(uploadTime);
            return true;
        } catch (Exception e) {
            SmpLog.e(TAG, "invalid server response. " + e.toString());
            return false;
        }
    }

    @Override
    protected void afterBuildRequestError(String iErrorCode, String iErrorMsg) {
        super.afterBuildRequestError(iErrorCode, iErrorMsg);

        // Build errors already carry an SMP code and message, so they are passed through
        // unchanged.
        BroadcastUtil.broadcastSmpInitFail(getContext(), iErrorCode, iErrorMsg);
    }

    @Override
    protected void afterError(int errorCode, String msg) {
        super.afterError(errorCode, msg);

        String smpErrorCode;
        String smpErrorMsg;

        // Example: code 503 gives SMP_0501 with "Internal server error - 503:" plus msg. Codes
        // 1002, 1003 and 1010 give SMP_0301, 1015 gives SMP_0502, and any other code of 1000 or
        // more gives SMP_0401.
        if (errorCode < 1000) {
            smpErrorCode = "SMP_0501";
            smpErrorMsg = "Internal server error - " + errorCode + ":" + msg;
        } else {
            switch (errorCode) {
                case 1002:
                case 1003:
                case 1010:
                    smpErrorCode = "SMP_0301";
                    smpErrorMsg = "Network is not available";
                    break;

                case 1015:
                    smpErrorCode = "SMP_0502";
                    smpErrorMsg = "Invalid server response";

                    break;

                default:
                    smpErrorCode = "SMP_0401";
                    smpErrorMsg = "Internal error";
                    break;
            }
        }

        BroadcastUtil.broadcastSmpInitFail(getContext(), smpErrorCode, smpErrorMsg);
    }

    @Override
    protected void afterSuccess(ClientsRequest iRequest, String responseMsg) {
        // store upload time
        if (setFirstUploadTime(responseMsg) == false) {
            // Stops before handleConfigResponse and adjustDataAfterUploadDone, so no config is
            // applied and no success broadcast is sent.
            BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0502",
                                               "Invalid server response");
            return;
        }

        // Config is applied and upload data adjusted before the success broadcast, so receivers
        // see the updated state.
        handleConfigResponse(responseMsg);
        adjustDataAfterUploadDone(iRequest);

        // send broadcast
        BroadcastUtil.broadcastSmpInitSuccess(getContext());
    }

    @Override
    protected boolean beforeRequest() {
        // Returning false stops the upload, and each false return here is preceded by an init
        // failure broadcast.
        String appId = getAppId();

        if (TextUtils.isEmpty(appId)) {
            SmpLog.e(TAG, "request fail. appid null");
            BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0401", "Internal error");
            return false;
        }

        boolean isSps = DeviceInfoUtil.isSamsungPushService(getContext());
        String seed = getSmpId();

        // check if we have smpid
        if (isSps) {
            // for sps case, we should know if we use random created smpid
            if (PrefManager.getInstance(getContext()).isRandomSmpIdGenerated()) {
                SmpLog.i(TAG, "already have random smpid. skip generation");
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(seed)) {
                SmpLog.i(TAG, "already have smpid. skip generation");
                return true;
            }
        }

        // for sps, get seed and if seed is null, interrupt
        String spsDeviceId = null;

        // On SPS devices the seed from SPS is sent as the device id; on other devices spsDeviceId
        // stays null.
        if (isSps) {
            spsDeviceId = SpsUtil.getSeedFromSps(getContext());
            if (TextUtils.isEmpty(spsDeviceId)) {
                SmpLog.e(TAG, "request fail. seed null");
                BroadcastUtil.broadcastSmpInitFail(getContext(), "SMP_0102",
                        "Fail to create smp id. Device Id is not available");
                return false;
            }
        }

        // No existing smpid is passed, because this request is meant to issue a new one.
        SmpIdRequest request = new SmpIdRequest(appId, spsDeviceId, null);

        NetworkResult requestResult = NetworkManager.request(getContext(), request, 30);

        if (requestResult.isSuccess()) {
            return handleSmpIdSuccessResponse(requestResult.getResponseMsg());
        } else {
            // A failed smp id request goes through the same error-code mapping and broadcast as a
            // failed upload.
            afterError(requestResult.getResponseCode(), requestResult.getResponseMsg());
            return false;
        }
    }
}
