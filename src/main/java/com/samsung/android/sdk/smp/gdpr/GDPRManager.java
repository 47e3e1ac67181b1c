/*
 * Carries out a data-protection request pushed to the app in two stages. handleGDPRMessage takes
 * the request id from the push payload's userdata object and queues a GDPR task on the service
 * with that id. requestGetGDPR, given the same id, fetches the request details from the server
 * using the app id, the stored SMP id and the UID. A response that is not COMPLETED is applied
 * either as an unsubscribe, which rewrites the stored opt-in flag and time, or as a rectification,
 * which replaces app filter data. After a successful apply, requestPostGDPR reports back under the
 * same request id.
 */
package com.samsung.android.sdk.smp.gdpr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Gdpr manager.
 */
public class GDPRManager {
    /**
     * The constant GDPR_REQUEST_ID.
     */
    public static final String GDPR_REQUEST_ID = "requestId";
    private static final String TAG = GDPRManager.class.getSimpleName();
    private static final String TYPE_UNSUBSCRIBE = "UNSUBSCRIBE";
    private static final String TYPE_RECTIFICATION = "RECTIFICATION";
    private static final String GDPR_REQUEST_TYPE = "gdprRequestType";
    private static final String STATUS = "status";
    private static final String OPTIN = "optin";
    private static final String OPTIN_TIME = "optinsts";
    private static final String MODIFIED_FILTER = "modifiedFilter";
    private static final String USERDATA = "userdata";
    private static final String STATUS_COMPLETED = "COMPLETED";

    /**
     * Handle gdpr message.
     *
     * @param context     the context
     * @param jo_appData the jo app data
     */
    public static void handleGDPRMessage(Context context, JSONObject jo_appData) {
        try {
            // getJSONObject and getString throw if userdata or requestId is missing, so a
            // malformed push is only logged in the catch and no task is queued.
            String requestId = jo_appData.getJSONObject(USERDATA).getString(GDPR_REQUEST_ID);

            Bundle extras = new Bundle();
            extras.putString(GDPR_REQUEST_ID, requestId);
            // Only the id travels in the task extras, under the same "requestId" key; the request
            // details are fetched from the server later, not read from the push.
            STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.GDPR, extras));
        } catch (JSONException e) {
            SmpLog.e(TAG, "Fail to handle GDPR:invalid message. " + e.toString());
        }
    }

    /**
     * The response must be JSON with a status field; a response that is not COMPLETED must also
     * carry gdprRequestType, or getString throws and the request is dropped with a log.
     */
    private static void onGetGDPRSuccess(Context context, String requestId, String responseMsg) {
        try {

            JSONObject jo_response = new JSONObject(responseMsg);
            String status = jo_response.getString(STATUS);
            // A COMPLETED request gets neither a local change nor a POST.
            if (STATUS_COMPLETED.equals(status)) {
                SmpLog.w(TAG, "Stop GDPR request. status:" + status);
                return;
            }

            String gdprRequestType = jo_response.getString(GDPR_REQUEST_TYPE);
            boolean isActivated;

            // Only the two known types can reach requestPostGDPR; an unknown type returns without
            // reporting, and so does a rectification whose setAppFilterData returns false.
            switch (gdprRequestType) {
                case TYPE_UNSUBSCRIBE:
                    unsubscribe(context, jo_response);
                    break;
                case TYPE_RECTIFICATION:
                    isActivated = rectification(context, jo_response);
                    if (!isActivated) {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // Reached only after the local change was applied without a JSONException, so the
            // server is told only about requests applied here.
            requestPostGDPR(context, requestId);

        } catch (JSONException e) {
            SmpLog.e(TAG, "Fail to get GDPR request. " + e.toString());
        }
    }

    /**
     * Turns the modifiedFilter array into a Bundle of string pairs. Only the first key the
     * iterator returns is read from each object, so an item with two keys contributes one entry. A
     * later item with the same key overwrites the earlier one, and an empty object adds nothing.
     */
    private static boolean rectification(Context context, JSONObject jo) throws JSONException {

        Bundle bundle = new Bundle();
        // The field is read as text and parsed into an array; text that is not a JSON array throws
        // JSONException up to onGetGDPRSuccess.
        JSONArray modifiedFilter = new JSONArray(jo.getString(MODIFIED_FILTER));

        for (int i = 0; i < modifiedFilter.length(); i++) {
            JSONObject filterItem = modifiedFilter.getJSONObject(i);

            Iterator<String> keys = filterItem.keys();
            if (keys.hasNext()) {
                String next = keys.next();
                String value = filterItem.getString(next);
                bundle.putString(next, value);
            }
        }
        return DataManager.setAppFilterData(context, bundle);

    }

    /**
     * Request get gdpr.
     *
     * @param context        the context
     * @param requestId     the request id
     */
    public static void requestGetGDPR(Context context, String requestId) {
        // The app id and SMP id are both placed in the request URL; without either one the request
        // is dropped with only a log, and nothing here retries it.
        String appId = InitOptionsHolder.getInstance().getAppId(context);
        if (TextUtils.isEmpty(appId)) {
            SmpLog.e(TAG, "Fail to get GDPR:appid null");
            return;
        }

        PrefManager prefManager = PrefManager.getInstance(context);

        String smpId = prefManager.getSmpID();
        if (TextUtils.isEmpty(smpId)) {
            SmpLog.e(TAG, "Fail to get GDPR:smpid null");
            return;
        }

        String uid = prefManager.getUID();
        // The UID is not checked, so an empty one is still sent as the guid query parameter.
        NetworkResult nr = NetworkManager.request(context, new GetGDPRRequest(appId, requestId, smpId, uid), 60);

        if (nr.isSuccess()) {
            SmpLog.i(TAG, "Get GDPR success");
            // On failure nothing is applied and no POST follows; the error code and body are only
            // logged.
            onGetGDPRSuccess(context, requestId, nr.getResponseMsg());

        } else {
            SmpLog.e(TAG, "Fail to handle GDPR request. error code:" + nr.getResponseCode() + ", error msg:" + nr.getResponseMsg());
        }

    }

    /**
     * Repeats the app id and SMP id checks because it sends the same identifiers; the result is
     * only logged and not retried here.
     */
    private static void requestPostGDPR(Context context, String requestId) {
        String appId = InitOptionsHolder.getInstance().getAppId(context);
        if (TextUtils.isEmpty(appId)) {
            SmpLog.e(TAG, "Fail to post GDPR:appid null");
            return;
        }

        PrefManager prefManager = PrefManager.getInstance(context);

        String smpId = prefManager.getSmpID();
        if (TextUtils.isEmpty(smpId)) {
            SmpLog.e(TAG, "Fail to post GDPR:smpid null");
            return;
        }

        String uid = prefManager.getUID();
        NetworkResult nr = NetworkManager.request(context, new PostGDPRRequest(appId, requestId, smpId, uid), 60);

        if (nr.isSuccess()) {
            SmpLog.i(TAG, "Post GDPR Success");
        } else {
            SmpLog.e(TAG, "Fail to post GDPR request. error code:" + nr.getResponseCode() + ", error msg:" + nr.getResponseMsg());
        }
    }

    private static void unsubscribe(Context context, JSONObject jo_response) throws JSONException {
        // Both fields are read before anything is written, so a missing one throws and leaves the
        // stored opt-in flag and time unchanged rather than half-updated.
        boolean optin = jo_response.getBoolean(OPTIN);
        long optInSts = jo_response.getLong(OPTIN_TIME);

        PrefManager prefManager = PrefManager.getInstance(context);
        prefManager.setOptIn(optin);
        prefManager.setOptInTime(optInSts);

        SmpLog.hi(TAG, "Apply the GDPR. optin:" + optin + ", time:" + optInSts);
    }
}
