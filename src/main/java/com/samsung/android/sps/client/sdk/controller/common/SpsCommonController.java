/*
 * Serves the ISamsungPaymentService binder calls through which a client SDK asks for payment
 * status, opens profile management or starts setup. The two status calls take the app status from
 * the operation manager. When it is SPS_READY, they refine it with getConfigFromServer, which
 * sends version data to the server and then polls mServerStatus until the server callback fills it
 * or the 5000 ms timeout passes. Each status result is then handed to postAppStatusEvent for
 * analytics. manageProfile and setupApplication report back through the caller's ISpsCallback, and
 * the ready status path plus both of these call doLinkToDeath on the stub.
 */
package com.samsung.android.sps.client.sdk.controller.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sps.client.sdk.SpsBaseController;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.SpsOperationCallback;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISamsungPaymentService;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsConstants;
import com.samsung.android.sps.sdk.SpsStatus;

public class SpsCommonController extends SpsBaseController {

    private final static String TAG = "SpsCommonController";

    // Version check related variable.
    private final int CHECK_VERSION_TIME_OUT = 5000;
    /**
     * Result slot shared between the server callback and the polling loop: -3 means no answer yet,
     * 0 success, -1 failure, -2 not supported.
     */
    private int mServerStatus = -3;

    // Manage Profile related variables
    protected ClientInfoRequest mClientInfoRequest;
    protected int mPrevUid;

    // SPS and merchant integration related variables.
    protected ISpsCallback mCallback;

    /********************************* ISamsungPaymentService interface implementation ****************************/
    protected ISamsungPaymentService.Stub mBaseCommonBinder = new ISamsungPaymentService.Stub() {

        // Unlike getSamsungPayStatus, this path never calls doLinkToDeath. A non-ready status is
        // returned unchanged.
        @Override
        public SpsStatus getBillingAppStatus(ClientInfoRequest clientInfoReq) {
            Log.d(TAG, "SPS==>--getBillingAppStatus");
            SpsStatus appStatus = SpsSDKManager.getSpsOperationManager()
                    .getAppStatus(clientInfoReq);

            Log.d(TAG, "SPS==> before: getBillingAppStatus: errCode: " + appStatus.getStatus()
                    + ",extraReason:" + appStatus.getExtraReason());

            if (appStatus != null && appStatus.getStatus() == SpsConstants.SPS_READY) {
                String libVersion = clientInfoReq.getClientVersionName();
                String sdkVer = clientInfoReq.getSdkVersion();
                // This call can block the binder thread for up to CHECK_VERSION_TIME_OUT while the
                // server answers.
                appStatus = getConfigFromServer(appStatus, libVersion, sdkVer);

                Log.d(TAG,
                        "SPS==> after: getBillingAppStatus: errCode: " + appStatus.getStatus()
                                + ",extraReason:" + appStatus.getExtraReason());
                postAppStatusEvent(clientInfoReq, appStatus);
            } else {
                postAppStatusEvent(clientInfoReq, appStatus);
            }

            return appStatus;
        }

        // Same flow as getBillingAppStatus, except the stub is linked via doLinkToDeath, and only
        // when the local status is SPS_READY.
        @Override
        public SpsStatus getSamsungPayStatus(ClientInfoRequest clientInfoReq) {
            SpsStatus appStatus = SpsSDKManager.getSpsOperationManager()
                    .getAppStatus(clientInfoReq);

            if (appStatus != null && appStatus.getStatus() == SpsConstants.SPS_READY) {
                String libVersion = clientInfoReq.getClientVersionName();
                String sdkVer = clientInfoReq.getSdkVersion();
                appStatus = getConfigFromServer(appStatus, libVersion, sdkVer);
                doLinkToDeath(this);
                postAppStatusEvent(clientInfoReq, appStatus);
            } else {
                postAppStatusEvent(clientInfoReq, appStatus);
            }

            return appStatus;
        }

        @Override
        public void manageProfile(ClientInfoRequest reqInfo, ISpsCallback callback)
                throws RemoteException {
            Binder.getCallingPid();

            // Kept in fields so that other controller code can reach the latest request and
            // callback after this call returns; each new call overwrites them.
            mClientInfoRequest = reqInfo;
            mCallback = callback;

            // Get manage profile activity info
            Bundle result = SpsSDKManager.getSpsOperationManager().getManageProfileActivityInfo(
                    mContext, reqInfo, callback);
            doLinkToDeath(this);
            boolean tncAccepted = SpsSDKManager.getSpsOperationManager().isTnCAccepted(mContext);

            // Three outcomes: if TnC is not accepted, MANAGE_PROFILE_RESULT is sent with
            // NEED_SETUP. If FMM is locked, MANAGE_PROFILE_RESULT is sent with LOCKED_BY_ADMIN.
            // Otherwise MANAGE_PROFILE is sent with the activity info bundle.
            if (!tncAccepted) {
                SpsStatus errorStatus = new SpsStatus.Builder()
                        .setStatsFlag(SpsConstants.SPS_STATUS_FAIL)
                        .setExtraReason(SpsConstants.SPS_EXTRA_REASON_NEED_SETUP).build();
                Bundle errorBundle = new Bundle();
                // The SpsStatus class loader is set on the bundle so the parcelable can be
                // resolved when it is read back. Both failure branches put it under the same
                // "spsstatus" key.
                errorBundle.setClassLoader(SpsStatus.class.getClassLoader());
                errorBundle.putParcelable("spsstatus", errorStatus);
                callback.onComplete(reqInfo, SpsConstants.SPS_ACTION_MANAGE_PROFILE_RESULT, errorBundle);
            } else {
                if (!SpsSDKManager.getSpsOperationManager().isFMMLocked()) {
                    callback.onComplete(reqInfo, SpsConstants.SPS_ACTION_MANAGE_PROFILE, result);
                } else {
                    SpsStatus errorStatus = new SpsStatus.Builder()
                            .setStatsFlag(SpsConstants.SPS_STATUS_FAIL)
                            .setExtraReason(SpsConstants.SPS_EXTRA_REASON_LOCKED_BY_ADMIN).build();
                    Bundle errorBundle = new Bundle();
                    errorBundle.setClassLoader(SpsStatus.class.getClassLoader());
                    errorBundle.putParcelable("spsstatus", errorStatus);
                    callback.onComplete(reqInfo, SpsConstants.SPS_ACTION_MANAGE_PROFILE_RESULT, errorBundle);
                }
            }
        }

        @Override
        public void setupApplication(ClientInfoRequest clientInfoReq, ISpsCallback callback) {
            Log.d(TAG, "SPS==>..setupApplication");

            // Start set up activity
            SpsSDKManager.getSpsOperationManager().startSetupActivity(
                    clientInfoReq, callback);
            // The setup event is posted after the setup activity request, whether or not
            // clientInfoReq is usable for analytics.
            doLinkToDeath(this);
            // Post client set up start event to analytics server.
            postSetupClientEvent(clientInfoReq);
        }
    };

    public SpsCommonController(Context context) {
        super(context);
        Log.d(TAG, "CommonAppController");
    }

    /**
     * Returns spsStatus unchanged on a server success, unsupportStatus when the server says not
     * supported, and errorStatus in every other case. Invalid input, a missing package version or
     * an interrupt all count as such cases.
     */
    private SpsStatus getConfigFromServer(SpsStatus spsStatus, String libVersion, String sdkVersion) {
        int errCode = SpsConstants.SPS_EXTRA_REASON_UNKNOWN;

        // Build error status for SPS server access failed.
        SpsStatus errorStatus = SpsSDKManager.getSpsOperationManager().buildSpsStatus(
                4, errCode, null);

        // Build unsupported status for SPS not support.
        SpsStatus unsupportStatus = SpsSDKManager.getSpsOperationManager().buildSpsStatus(
                SpsConstants.SPS_NOT_SUPPORTED, errCode, null);

        // A null status, null context or empty SDK version skips the server call and falls through
        // to errorStatus with reason UNKNOWN.
        if (spsStatus == null) {
            Log.e(TAG, "Invalid SpsStatus detected!");
        } else if (mContext == null) {
            Log.e(TAG, "Invalid mContext detected!");
        } else if (TextUtils.isEmpty(sdkVersion)) {
            Log.e(TAG, "Sdk version is missing.");
        } else {
            String clientVer = "";
            String clientPkgName = mContext.getPackageName();
            PackageManager packageManager = mContext.getPackageManager();

            if (packageManager == null) {
                Log.e(TAG, "Invalid package manager detected!");
            } else {
                // Get client version.
                try {
                    // The version comes from the package of mContext, the process hosting this
                    // controller, not from the calling client.
                    PackageInfo packageInfo = packageManager.getPackageInfo(clientPkgName, 0);
                    clientVer = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Client version is invalid!");
                    return errorStatus;
                }

                // An empty versionName also ends in errorStatus without a server call.
                if (TextUtils.isEmpty(clientPkgName) || TextUtils.isEmpty(clientVer)) {
                    Log.e(TAG, "Client package name is invalid!");
                } else {
                    Bundle updateBundle = new Bundle();
                    // Spay uses "spay-version" as key.
                    if (clientPkgName.contains("spay")) {
                        updateBundle.putString("spay-version", clientVer);
                    } else {
                        updateBundle.putString("billing-version", clientVer);
                    }
                    updateBundle.putString("sps-sdk-version", sdkVersion);

                    Log.d(TAG, "Sps client is ready, get config...");

                    long timeStamp = System.currentTimeMillis();
                    // The sentinel is reset before each request so a result left over from an
                    // earlier call is never read as this call's answer.
                    mServerStatus = -3;

                    SpsSDKManager.getSpsOperationManager().getConfigFromServer(updateBundle,
                            new SpsOperationCallback() {
                                @Override
                                public void onComplete(SpsStatus status) {
                                    // A null status from the server counts as failure, and
                                    // errorStatus keeps reason UNKNOWN.
                                    if (status == null) {
                                        Log.e(TAG, "Client returns null status.");
                                        mServerStatus = -1;
                                        return;
                                    }

                                    int statusCode = status.getStatus();
                                    int extraReason = status.getExtraReason();
                                    Bundle resultBundle = status.getData();
                                    Log.d(TAG, "onComplete extra reason = " + extraReason);

                                    if (statusCode == SpsConstants.SPS_STATUS_SUCCESS) {
                                        Log.d(TAG, "Version check result is success");
                                        mServerStatus = 0;
                                    } else if (statusCode == SpsConstants.SPS_STATUS_CANCEL) {
                                        Log.e(TAG, "Version check is cancel, something wrong!");
                                        mServerStatus = -1;
                                    } else if (statusCode == SpsConstants.SPS_NOT_SUPPORTED) {
                                        Log.e(TAG, "SPS is not supported!");
                                        mServerStatus = -2;
                                    } else if (statusCode == SpsConstants.SPS_STATUS_FAIL) {
                                        // NEED_UPDATE with a bundle passes the server's data on to
                                        // the client. Without a bundle, only the reason is copied.
                                        if (extraReason == SpsConstants.SPS_EXTRA_REASON_NEED_UPDATE) {
                                            if (resultBundle == null) {
                                                Log.e(TAG,
                                                        "getServerConfig() server response bundle is null!");
                                                errorStatus.setExtraReason(status.getExtraReason());
                                                mServerStatus = -1;
                                            } else {
                                                errorStatus.setData(resultBundle);
                                                errorStatus
                                                        .setExtraReason(SpsConstants.SPS_EXTRA_REASON_NEED_UPDATE);
                                                mServerStatus = -1;
                                            }
                                        } else {
                                            // Any other failure reason copies both the server's
                                            // reason and its data into errorStatus.
                                            Log.d(TAG, "Other failure than need to update: "
                                                    + extraReason);
                                            errorStatus.setExtraReason(status.getExtraReason());
                                            errorStatus.setData(status.getData());
                                            mServerStatus = -1;
                                        }
                                    } else {
                                        Log.e(TAG, "Version check is not fail, something wrong!");
                                        mServerStatus = -1;
                                    }
                                }
                            });

                    // Wait on this thread until the server status is received or the time out passes
                    while (System.currentTimeMillis() < timeStamp + CHECK_VERSION_TIME_OUT
                            && mServerStatus == -3) {
                        try {
                            // Checks every 100 ms, so the 5000 ms window gives about 50 checks. If
                            // the callback has already set the slot before the loop starts, the
                            // loop exits at once. For example, an answer after 320 ms is seen on
                            // the check that follows the fourth sleep.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // The interrupt ends the wait early and returns errorStatus with
                            // whatever reason the callback had written so far.
                            return errorStatus;
                        }
                    }

                    Log.d(TAG, "SPS server result status = " + mServerStatus);
                    switch (mServerStatus) {
                        case 0:
                            break;
                        case -1:
                            spsStatus = errorStatus;
                            break;
                        // Still -3 means no answer within the window, so the result is errorStatus
                        // with reason TIMED_OUT.
                        case -3:
                            errorStatus.setExtraReason(SpsConstants.SPS_EXTRA_REASON_TIMED_OUT);
                            spsStatus = errorStatus;
                            break;
                        case -2:
                            spsStatus = unsupportStatus;
                            break;
                        default:
                            spsStatus = errorStatus;
                            break;
                    }

                    Log.d(TAG, "getConfigFromServer: status:" + spsStatus.getStatus()
                            + ", extra reason:" + spsStatus.getExtraReason());
                    return spsStatus;
                }
            }
        }

        return errorStatus;
    }

    /**
     * No session work is done by this controller.
     */
    @Override
    protected void requestInitiateSession(int sessionType, String callerPackageName) {

    }

    /**
     * Reports success for every uid without doing any work.
     */
    @Override
    protected boolean onUnBind(int uid) {
        return true;
    }

    /**
     * Returns a fixed value; postAppStatusEvent sends DATA_NA as the country instead of calling
     * this.
     */
    public String getCountryCode() {
        return "US";
    }

    /**
     * SpsCommonHelper.getBinder hands this stub to callers.
     */
    @Override
    protected IBinder asBinder() {
        return mBaseCommonBinder;
    }

    /**
     * Logs and sends nothing if either argument is null. TnC acceptance is read at posting time,
     * so it reflects the state when the event is built, not when the status was computed.
     */
    private void postAppStatusEvent(ClientInfoRequest clientInfoReq, SpsStatus spsStatus) {
        if (spsStatus == null || clientInfoReq == null) {
            Log.e(TAG, "Failed to send event due to invalid parameters.");
            return;
        }

        String sdkVersion = clientInfoReq.getSdkVersion();
        String merchantName = clientInfoReq.getMerchantName();
        int statusCode = spsStatus.getStatus();
        int reason = spsStatus.getExtraReason();
        String countryCode = SpsAnalyticEvent.Data.DATA_NA.getString();

        boolean tncResult = SpsSDKManager.getSpsOperationManager().isTnCAccepted(mContext);

        Log.d(TAG, "sdk version = " + sdkVersion + " , merchant name = " + merchantName);
        // Post app status check event to analytics server.
        SpsAnalyticsManager.postEvent(mContext,
                SpsAnalyticEvent.Type.SPS_EVENT_CHECK_CLIENT_STATUS,
                sdkVersion, merchantName, tncResult, statusCode, reason, countryCode);
    }

    /**
     * Only the SDK version and merchant name are sent; a null request is logged and dropped.
     */
    private void postSetupClientEvent(ClientInfoRequest clientInfoReq) {
        if (clientInfoReq == null) {
            Log.e(TAG, "Failed to send event due to invalid parameters.");
        } else {
            String sdkVersion = clientInfoReq.getSdkVersion();
            String merchantName = clientInfoReq.getMerchantName();
            SpsAnalyticsManager.postEvent(mContext,
                    SpsAnalyticEvent.Type.SPS_EVENT_CLIENT_SETUP_START, sdkVersion, merchantName);
        }
    }

    /**
     * Session callbacks are ignored by this controller.
     */
    @Override
    public void onInitiateCompleted(int sessionId) {
    }

    @Override
    public void onInitiateFailed(int errorCode) {
    }
}
