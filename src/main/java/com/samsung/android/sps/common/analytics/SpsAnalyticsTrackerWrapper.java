/*
 * Holds one process-wide tracker from the data collection SDK and gives it an upload delegate.
 * Callers get the wrapper through getInstance, fetch an event by name with getEvent, fill it in
 * and hand it to postEvent. When the tracker asks for an upload, the delegate forwards the payload
 * to the SDK operation manager. It later reports success or failure back to the tracker by upload
 * id, adding a retry delay to most failures. Every public method logs and returns null or nothing
 * when no tracker exists.
 */
package com.samsung.android.sps.common.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.datacollectionsdk.sps.ISPSAUploadDelegate;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticEvent;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticsTracker;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.SpsOperationCallback;
import com.samsung.android.sps.sdk.SpsConstants;
import com.samsung.android.sps.sdk.SpsStatus;

public class SpsAnalyticsTrackerWrapper {
    private static final String TAG = SpsAnalyticsTrackerWrapper.class.getSimpleName();

    /**
     * 180000 ms, attached as upload_error_retry_after when an upload fails from a missing manager,
     * a null status or a non-success status; the empty-payload failure carries no delay.
     */
    private static final long RETRY_INTERVAL = 3 * 60 * 1000; // 3 mins interval

    /**
     * Created lazily inside the synchronized getInstance; the upload delegate reads this static
     * field instead of capturing a wrapper reference.
     */
    private static SpsAnalyticsTrackerWrapper mInstance;
    private SPSAAnalyticsTracker mTracker = null;
    private Context mContext = null;

    /**
     * Synchronized so concurrent first calls create one wrapper and one tracker. A non-null
     * context replaces the stored one with its application context on every call, while a null
     * context keeps the earlier one.
     */
    public static synchronized SpsAnalyticsTrackerWrapper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpsAnalyticsTrackerWrapper();
        }
        if (context != null) {
            mInstance.mContext = context.getApplicationContext();
        }

        // The tracker and its delegate are built only once, so later calls with other contexts
        // leave the tracker bound to the context used at creation.
        if (mInstance.mTracker == null) {
            mInstance.mTracker = SPSAAnalyticsTracker.getInstance(mInstance.mContext,
                    new ISPSAUploadDelegate() {
                // Returns 0 when the payload was handed to the operation manager, with the result
                // reported later from the callback, and 1 when the upload failed at once.
                @Override
                public int upload(String uploadId, String payload) {
                    Log.d(TAG, "upload()");
                    if (mInstance != null && mInstance.mTracker != null ) {
                        if (payload != null && !TextUtils.isEmpty(payload)) {
                            Log.d(TAG, "upload : payload length:" + payload.length());

                            // Without an operation manager nothing can be sent, so the failure is
                            // reported with the retry delay to let the tracker try again later.
                            if (SpsSDKManager.getSpsOperationManager() == null) {
                                Log.i(TAG, "SDK manager is null. Need retry.");
                                Bundle resultBundle = new Bundle();
                                resultBundle.putLong("upload_error_retry_after", RETRY_INTERVAL);
                                mInstance.mTracker.uploadStatus(
                                        uploadId, "upload_status_failed", resultBundle);
                                return 1;
                            }

                            // Runs when the server call finishes; each branch calls uploadStatus
                            // exactly once with the same uploadId, so the tracker can close out
                            // this upload.
                            SpsOperationCallback callback = new SpsOperationCallback() {
                                @Override
                                public void onComplete(SpsStatus status) {

                                    if (status == null) {
                                        Log.e(TAG, "Internal error: Sps status is null.");
                                        Bundle resultBundle = new Bundle();
                                        resultBundle.putLong("upload_error_retry_after", RETRY_INTERVAL);
                                        mInstance.mTracker.uploadStatus(
                                                uploadId, "upload_status_failed", resultBundle);
                                    } else {
                                        if (status.getStatus() != SpsConstants.SPS_STATUS_SUCCESS) {
                                            Log.e(TAG, "Upload events failed:" + status.getExtraReason());
                                            Bundle resultBundle = new Bundle();
                                            resultBundle.putLong("upload_error_retry_after", RETRY_INTERVAL);
                                            mInstance.mTracker.uploadStatus(
                                                    uploadId, "upload_status_failed", resultBundle );
                                        } else {
                                            Log.d(TAG, "Upload events success:" + status.getExtraReason());
                                            mInstance.mTracker.uploadStatus(
                                                    uploadId, "upload_status_success", new Bundle() );
                                        }
                                    }

                                }
                            };
                            SpsSDKManager.getSpsOperationManager().uploadAnalyticDataToServer(payload, callback);
                            return 0;
                        } else {
                            Log.e(TAG, "Analytics payload is empty.");
                            // An empty payload is reported as failed with an empty bundle, so no
                            // retry delay is given.
                            mInstance.mTracker.uploadStatus(
                                    uploadId, "upload_status_failed", new Bundle() );
                            return 1;
                        }
                    } else {
                        // Reached when the wrapper or its tracker is null; nothing is reported to
                        // the tracker in this case.
                        Log.e(TAG, "Instance is null.");
                        return 1;
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });

            mInstance.mTracker.setAppPkgName(mInstance.mContext.getPackageName());
        }
        return mInstance;
    }

    /**
     * Looks up the event by its Type string, so SPS_EVENT_PAYMENT_START becomes sps_payment_start;
     * returns null when no tracker exists.
     */
    public SPSAAnalyticEvent getEvent(SpsAnalyticEvent.Type type) {
        if (this.mTracker == null) {
            Log.e(TAG, "mTracker is null");
            return null;
        }
        return mTracker.getEvent(type.getString());
    }

    public SPSAAnalyticEvent getEvent(String eventName) {
        if (this.mTracker == null) {
            Log.e(TAG, "mTracker is null");
            return null;
        }
        return mTracker.getEvent(eventName);
    }

    /**
     * Drops the event with an error log when it or the tracker is null; otherwise logs its text
     * form and passes it on.
     */
    public void postEvent(SPSAAnalyticEvent event) {
        if (event == null || mTracker == null) {
            Log.e(TAG, "Failed to post event - Invalid parameters...");
            return;
        }
        Log.d(TAG, "Event posted ==> " + event.toString());
        mTracker.postEvent(event);
    }
}
