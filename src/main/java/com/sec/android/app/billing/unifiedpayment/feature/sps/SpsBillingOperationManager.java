package com.sec.android.app.billing.unifiedpayment.feature.sps;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.sps.client.ui.SpsTnCActivity;
import com.samsung.android.sps.common.SpsOperationCallback;
import com.samsung.android.sps.common.SpsOperationManager;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.common.cardMgr.SpsGetCardListCallback;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.sec.android.app.billing.unifiedpayment.feature.sps.activity.SpsBillingPaymentActivity;
import com.sec.android.app.billing.unifiedpayment.feature.sps.spass.SpsAuthResultInfo;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The billing app's operation manager for the pay-service SDK: the app's status for a client, its
 * setup and payment screens, and the pay server calls (version check, card list, card enrolment,
 * analytics upload). Server calls run on a worker thread and call back on it, because the binder
 * threads that asked wait for the answer.
 */
public class SpsBillingOperationManager extends SpsOperationManager {
    private static final String TAG = "SpsBillingOperationManager";

    /** System property that points the pay server calls at another server (e.g. this machine). */
    public static final String SERVER_URL_PROPERTY = "sps.server.url";
    /** Setup of a client whose terms were accepted: the app's pass check (activity/SpsSetupActivity). */
    private static final String SETUP_ACTIVITY =
            "com.sec.android.app.billing.unifiedpayment.feature.sps.activity.SpsSetupActivity";
    /** Result code of a setup, besides 1 (profile), 3 (payment), 5 (card) and 7 (profile error). */
    private static final int SETUP_RESULT_CODE = 6;
    private static final int NETWORK_ERROR = -1;
    private static final String ACCOUNT_TYPE = "com.osp.app.signin";

    private static SpsBillingOperationManager sInstance;

    protected final Context mContext;
    private final ExecutorService mServerExecutor = Executors.newSingleThreadExecutor();

    private interface ServerResponse {
        void onResponse(int statusCode, String body);
    }

    protected SpsBillingOperationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SpsBillingOperationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpsBillingOperationManager(context);
        }
        return sInstance;
    }

    /**
     * The pass framework, through which the setup and the biometric payment screens reach it.
     */
    public PassService getPass() {
        return PassService.getInstance(mContext);
    }

    /** The user id of the device's account (the first account of type com.osp.app.signin), or null. */
    public String getUserId() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0].name;
    }

    /** The account's access token, which the current client's request brings; null without a request. */
    public String getAccessToken() {
        ClientInfoRequest request = getClientRequest();
        return request == null ? null : request.getAccessToken();
    }

    /** True for the production servers, false when the current client chose staging. */
    public boolean isProductionServer() {
        return !"STG".equals(getDebugLevel());
    }

    /**
     * Asks the pay server to authorise a payment with a biometric authentication: data holds the
     * payment (SpsPaymentInfo), the authentication result (SpsAuthResultInfo) and the
     * authentication type. The callback gets the server's body and HTTP status (-1 without an
     * answer).
     */
    public void authorizePayment(Bundle data, final IRunnableCallback callback) {
        data.setClassLoader(SpsPaymentInfo.class.getClassLoader());
        SpsPaymentInfo payment = data.getParcelable("payment_spspaymentinfo");
        SpsAuthResultInfo auth = data.getParcelable("payment_spsauthresultinfo");
        JSONObject body = new JSONObject();
        try {
            body.put("transactionId", payment.getTransactionId()).put("amount", payment.getAmount())
                    .put("currency", payment.getCurrency()).put("merchantId", payment.getMerchantId())
                    .put("cardId", payment.getCardInfo() == null ? null : payment.getCardInfo().getCardId())
                    .put("authentication", data.getString("payment_authentication"))
                    .put("authResult", CommonUtil.convertObjectToJSONObject(auth));
        } catch (JSONException | IllegalAccessException e) {
            callback.onResult(null, NETWORK_ERROR);
            return;
        }
        callServer("POST", "/v1/payments/auth", getAccessToken(), body.toString(), new ServerResponse() {
            @Override
            public void onResponse(int statusCode, String answer) {
                callback.onResult(answer, statusCode);
            }
        });
    }

    /** "STG" when the current client chose the staging environment, else "PRD". */
    @Override
    public String getDebugLevel() {
        ClientInfoRequest request = getClientRequest();
        return request != null && request.getBaseUri() != null && request.getBaseUri().contains(".stg.")
                ? "STG" : "PRD";
    }

    /**
     * Ready (5) for a client once the terms are accepted; before that not ready (4) with the need
     * for setup (-108), or with the lock (-112) while the device is locked by its admin.
     */
    @Override
    public SpsStatus getAppStatus(ClientInfoRequest request) {
        if (request == null) {
            return buildSpsStatus(2, -102, null);
        }
        mCurrRequest = request;
        if (isFMMLocked()) {
            return buildSpsStatus(4, -112, null);
        }
        if (!isTnCAccepted(mContext)) {
            return buildSpsStatus(4, -108, null);
        }
        return buildSpsStatus(5, 0, null);
    }

    @Override
    public void getConfigFromServer(Bundle data, final SpsOperationCallback callback) {
        JSONObject body = new JSONObject();
        try {
            for (String key : data.keySet()) {
                body.put(key, data.getString(key));
            }
        } catch (JSONException e) {
            callback.onComplete(buildSpsStatus(2, -102, null));
            return;
        }
        callServer("POST", "/v1/config", null, body.toString(), statusCallback(callback));
    }

    @Override
    public void uploadAnalyticDataToServer(String data, SpsOperationCallback callback) {
        callServer("POST", "/v1/analytics", null, data, statusCallback(callback));
    }

    @Override
    public void enrollCardToServer(String merchantName, String scope, String signedData, SpsOperationCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("merchantName", merchantName).put("scope", scope).put("signedData", signedData);
        } catch (JSONException e) {
            callback.onComplete(buildSpsStatus(2, -102, null));
            return;
        }
        ClientInfoRequest request = getClientRequest();
        callServer("POST", "/v1/cards", request == null ? null : request.getAccessToken(), body.toString(),
                statusCallback(callback));
    }

    /** Replies with a message whose what is the HTTP status and whose "data" is the body; null without an answer. */
    @Override
    public void getCardListFromServer(ClientInfoRequest request, String cloudPay, final SpsGetCardListCallback callback) {
        String path = "/v1/cards" + (TextUtils.isEmpty(cloudPay) ? "" : "?transactionId=" + Uri.encode(cloudPay));
        callServer("GET", path, request.getAccessToken(), null, new ServerResponse() {
            @Override
            public void onResponse(int statusCode, String body) {
                if (statusCode == NETWORK_ERROR) {
                    callback.onComplete(null);
                    return;
                }
                Message message = Message.obtain();
                message.what = statusCode;
                Bundle data = new Bundle();
                data.putString("data", body);
                message.setData(data);
                callback.onComplete(message);
            }
        });
    }

    @Override
    public Intent getSettingsActivity() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
    }

    /**
     * Starts the terms page while the terms are not accepted, else the app's setup. A null request
     * (the terms page continuing the setup) keeps the stored caller.
     */
    @Override
    public void startSetupActivity(ClientInfoRequest request, ISpsCallback callback) {
        if (request != null) {
            mCurrRequest = request;
            mCurrCallback = callback;
        }
        Intent intent = new Intent();
        if (isTnCAccepted(mContext)) {
            intent.setClassName(mContext, SETUP_ACTIVITY);
        } else {
            intent.setClass(mContext, SpsTnCActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Answers the caller of the setup: the status under "spsstatus", or one made from "result".
     */
    @Override
    public void sendSetupResult(Bundle data) {
        data.setClassLoader(SpsStatus.class.getClassLoader());
        SpsStatus status = data.getParcelable("spsstatus");
        if (status == null) {
            status = buildSpsStatus(data.getInt("result", 2), 0, null);
        }
        ClientInfoRequest request = getClientRequest();
        String sdkVersion = request == null ? "" : request.getSdkVersion();
        String merchantName = request == null ? "" : request.getMerchantName();
        SpsAnalyticsManager.postEvent(mContext, SpsAnalyticEvent.Type.SPS_EVENT_CLIENT_SETUP_FINISHED,
                sdkVersion, merchantName, status.getStatus(), status.getExtraReason(), "");
        ISpsCallback callback = getCallback();
        if (callback == null) {
            Log.e(TAG, "sendSetupResult: no caller");
            return;
        }
        Bundle result = new Bundle();
        result.setClassLoader(SpsStatus.class.getClassLoader());
        result.putParcelable("spsstatus", status);
        try {
            callback.onComplete(request, SETUP_RESULT_CODE, result);
        } catch (RemoteException e) {
            Log.e(TAG, "sendSetupResult: caller is gone");
        }
    }

    @Override
    public Bundle getPaymentActivityInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt("callerUid", Binder.getCallingUid());
        bundle.putString("packageName", mContext.getPackageName());
        bundle.putString("className", SpsBillingPaymentActivity.class.getName());
        return bundle;
    }

    /** Maps a server answer to a status; no answer is a network error (2/-110). */
    private ServerResponse statusCallback(final SpsOperationCallback callback) {
        return new ServerResponse() {
            @Override
            public void onResponse(int statusCode, String body) {
                callback.onComplete(statusCode == NETWORK_ERROR ? buildSpsStatus(2, -110, null)
                        : buildSpsStatus(statusCode, body));
            }
        };
    }

    private String serverUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            ClientInfoRequest request = getClientRequest();
            url = request != null && request.getBaseUri() != null ? request.getBaseUri()
                    : new ClientInfoRequest.Builder().build().getBaseUri();
        }
        return url;
    }

    private void callServer(final String method, final String path, final String accessToken, final String body,
            final ServerResponse response) {
        final String url = serverUrl() + path;
        mServerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int statusCode = NETWORK_ERROR;
                String answer = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (!TextUtils.isEmpty(accessToken)) {
                        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    statusCode = connection.getResponseCode();
                    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    answer = read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, method + " " + path + " failed: " + e);
                    statusCode = NETWORK_ERROR;
                }
                response.onResponse(statusCode, answer);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
