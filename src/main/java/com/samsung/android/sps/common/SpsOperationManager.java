/*
 * Base class for payment-side operations: subclasses supply the server calls, setup and settings
 * hooks, while the shared code maps HTTP responses to SpsStatus values and builds launch info for
 * the profile and add-card screens. Both activity-info methods store the caller's request and
 * callback in fields. getClientRequest, getCallback and setIsTnCAccepted read those fields later,
 * so they return null or use empty values until one of those methods has run. Terms acceptance
 * persists as a boolean in the private SharedPreferences file "SpsSharedPreference", and changing
 * it also posts an analytics event.
 */
package com.samsung.android.sps.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sps.client.ui.SpsProfileActivity;
import com.samsung.android.sps.client.ui.card.ccr.OCR;
import com.samsung.android.sps.client.ui.webview.CardInfo;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.common.cardMgr.SpsGetCardListCallback;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsStatus;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operation manager for payment caller.
 */
public abstract class SpsOperationManager {
    private static final String TAG = "SpsOperationManager";

    /**
     * Written by getManageProfileActivityInfo and getAddCardActivityInfo; each call overwrites the
     * previous values, so only the most recent caller is kept.
     */
    protected ISpsCallback mCurrCallback;
    protected ClientInfoRequest mCurrRequest;

    /**
     * Builds a status from explicit values; a null bundle is not passed to the builder, so data is
     * left unset rather than set to null.
     */
    public SpsStatus buildSpsStatus(int statsFlag, int extraReason, Bundle data) {
        SpsStatus.Builder builder = new SpsStatus.Builder();
        builder.setStatsFlag(statsFlag);
        builder.setExtraReason(extraReason);
        if (data != null) {
            builder.setData(data);
        }
        return builder.build();
    }

    /**
     * Maps a server HTTP status code and response body to an SpsStatus.
     */
    public SpsStatus buildSpsStatus(int statusCode, String responseStr) {
        SpsStatus.Builder spsStatusBuilder = new SpsStatus.Builder();
        Bundle data = new Bundle();
        String errCode;
        // Every branch except 200 uses stats flag 2, apart from the 417 "not supported" case,
        // which ends with flag 3.
        switch (statusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                spsStatusBuilder.setStatsFlag(2);
                spsStatusBuilder.setExtraReason(-201);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                spsStatusBuilder.setStatsFlag(2);
                // The body must be a JSON object with a string "code"; a non-JSON body or a
                // missing "code" throws JSONException and yields reason -999.
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    errCode = jsonObject.getString("code");
                    // Codes not listed leave the extra reason unset on the builder. For example,
                    // {"code":"401.1102"} gives flag 2, reason -102, and the raw body under
                    // "data".
                    switch (errCode) {
                        case "401.1001":
                            spsStatusBuilder.setExtraReason(-202);
                            break;
                        case "401.1002":
                        case "401.1003":
                            spsStatusBuilder.setExtraReason(-201);
                            break;
                        case "401.1004":
                        case "401.1101":
                        case "401.1102":
                        case "401.1103":
                        case "401.1104":
                        case "401.1105":
                            spsStatusBuilder.setExtraReason(-102);
                            data.putString("data", responseStr);
                            spsStatusBuilder.setData(data);
                            break;
                        case "401.1005":
                        case "401.1006":
                        case "401.1007":
                        case "401.1008":
                        case "401.1009":
                            spsStatusBuilder.setExtraReason(-203);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot get error code from server response.");
                    spsStatusBuilder.setStatsFlag(2);
                    spsStatusBuilder.setExtraReason(-999);
                }
                break;
            case HttpURLConnection.HTTP_FORBIDDEN: // 403
                spsStatusBuilder.setStatsFlag(2);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    errCode = jsonObject.getString("code");

                    // As with 401, a code outside these two cases leaves the extra reason unset.
                    switch (errCode) {
                        case "403.1001":
                            spsStatusBuilder.setExtraReason(-201);
                            break;
                        case "403.1002":
                            spsStatusBuilder.setExtraReason(-204);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot get error code from server response.");
                    spsStatusBuilder.setStatsFlag(2);
                    spsStatusBuilder.setExtraReason(-999);
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:  // 404
                spsStatusBuilder.setStatsFlag(2);
                spsStatusBuilder.setExtraReason(-205);
                break;
            case HttpURLConnection.HTTP_CONFLICT: // 409
                spsStatusBuilder.setStatsFlag(2);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    errCode = jsonObject.getString("code");
                    // Unlike the 401 and 403 branches, an unrecognised 409 code still gets an
                    // explicit reason, -999.
                    switch (errCode) {
                        case "409.1001":
                            spsStatusBuilder.setExtraReason(-206);
                            break;
                        case "409.1002":
                            spsStatusBuilder.setExtraReason(-109);
                            break;
                        case "409.1003":
                            spsStatusBuilder.setExtraReason(-101);
                            break;
                        default:
                            spsStatusBuilder.setExtraReason(-999);
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot get error code from server response.");
                    spsStatusBuilder.setStatsFlag(2);
                    spsStatusBuilder.setExtraReason(-999);
                }
                break;
            // Success passes the raw body through unparsed under "data" for the caller to
            // interpret.
            case HttpURLConnection.HTTP_OK: // 200
                spsStatusBuilder.setStatsFlag(0);
                spsStatusBuilder.setExtraReason(0);
                data.putString("data", responseStr);
                spsStatusBuilder.setData(data);
                break;
            // 417 has no HttpURLConnection constant, so the literal is matched. A null or empty
            // body is treated as a generic failure with reason -201.
            case 417: // 417
                if (TextUtils.isEmpty(responseStr)) {
                    Log.e(TAG, "Server response 417 is empty.");
                    spsStatusBuilder.setStatsFlag(2);
                    spsStatusBuilder.setExtraReason(-201);
                } else {
                    spsStatusBuilder.setStatsFlag(2);
                    // These are the defaults for a parseable 417 body; the "supported" check below
                    // may override them.
                    spsStatusBuilder.setExtraReason(-106);

                    JSONObject json;
                    try {
                        json = new JSONObject(responseStr);
                    } catch (JSONException e) {
                        // An unparseable body falls back to reason -201 with an empty data bundle.
                        e.printStackTrace();
                        spsStatusBuilder.setStatsFlag(2);
                        spsStatusBuilder.setExtraReason(-201);
                        spsStatusBuilder.setData(data);
                        break;
                    }
                    Iterator<String> keysIterator = json.keys();
                    if (keysIterator == null) {
                        Log.e(TAG, "Server response json is empty!");
                        spsStatusBuilder.setData(data);
                        break;
                    }
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        String value = json.optString(key);
                        // Only these three keys are matched exactly and copied as separate bundle
                        // entries; every other key reaches the caller only through extra_data.
                        if ("updateRequired".equals(key) || "packageName".equals(key) || "url".equals(key)) {
                            data.putString(key, value);
                        } else if ("supported".equalsIgnoreCase(key)) {
                            // The key is matched case-insensitively, and any value other than
                            // "false" in any case counts as supported. For example,
                            // {"supported":"false","url":"u"} ends with flag 3, reason -999, url
                            // "u" and the full extra_data.
                            boolean supported = !"false".equalsIgnoreCase(value);
                            if (!supported) {
                                Log.e(TAG, "SPS is NOT SUPPORTED!!!!  ");
                                spsStatusBuilder.setStatsFlag(3);
                                spsStatusBuilder.setExtraReason(-999);
                                continue;
                            }
                        }
                    }
                    final String key = "extra_data";
                    // The whole object is re-serialised with every backslash removed, so an
                    // escaped slash such as \/ in the serialised text becomes /.
                    data.putString(key, json.toString().replace("\\", ""));
                    spsStatusBuilder.setData(data);
                }
                break;
            // Any other status, such as 500, is reported as flag 2 with reason -201.
            default:
                spsStatusBuilder.setStatsFlag(2);
                spsStatusBuilder.setExtraReason(-201);
                break;
        }
        return spsStatusBuilder.build();
    }

    public abstract String getDebugLevel();

    public abstract void getConfigFromServer(Bundle data, SpsOperationCallback callback);

    public abstract void uploadAnalyticDataToServer(String data, SpsOperationCallback callback);

    public abstract Intent getSettingsActivity();

    public abstract void sendSetupResult(Bundle data);

    public abstract void startSetupActivity(ClientInfoRequest request, ISpsCallback callback);

    public abstract void enrollCardToServer(String merchantName, String scope, String signedData, SpsOperationCallback callback);

    public abstract void getCardListFromServer(ClientInfoRequest request, String cloudPay, SpsGetCardListCallback callback);

    public abstract SpsStatus getAppStatus(ClientInfoRequest request);

    public abstract Bundle getPaymentActivityInfo();

    /**
     * Returns the target for launching SpsProfileActivity in this app's package.
     * Binder.getCallingUid gives the remote caller's UID only while a binder transaction is being
     * handled; otherwise it gives this process's own UID.
     */
    public Bundle getManageProfileActivityInfo(Context mCtx, ClientInfoRequest request, ISpsCallback callback) {
        mCurrRequest = request;
        mCurrCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putInt("callerUid", Binder.getCallingUid());
        bundle.putString("packageName", mCtx.getPackageName());
        bundle.putString("className", SpsProfileActivity.class.getName());
        return bundle;
    }

    /**
     * Same contract as getManageProfileActivityInfo, but the target class is OCR.
     */
    public Bundle getAddCardActivityInfo(Context mCtx, ClientInfoRequest request, ISpsCallback callback) {
        mCurrRequest = request;
        mCurrCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putInt("callerUid", Binder.getCallingUid());
        bundle.putString("packageName", mCtx.getPackageName());
        bundle.putString("className", OCR.class.getName());
        return bundle;
    }

    /**
     * Null until one of the activity-info methods has stored a request.
     */
    public ClientInfoRequest getClientRequest() {
        return mCurrRequest;
    }

    public ISpsCallback getCallback() {
        return mCurrCallback;
    }

    /**
     * The base implementation always reports unlocked; subclasses may override it.
     */
    public boolean isFMMLocked() {
        return false;
    }

    /**
     * A null context, or a key that was never written, both read as not accepted.
     */
    public boolean isTnCAccepted(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("SpsSharedPreference", Context.MODE_PRIVATE);
            return prefs.getBoolean("sps_tnc", false);
        }
        return false;
    }

    /**
     * apply() commits the preference asynchronously. With a null context, nothing is stored and no
     * analytics event is posted.
     */
    public void setIsTnCAccepted(Context context, boolean isTnCAccepted) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("SpsSharedPreference", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("sps_tnc", isTnCAccepted).apply();

            // Empty strings are reported when no request has been stored yet, so the analytics
            // event is still posted.
            String sdkVersion = "";
            String callerName = "";

            if (mCurrRequest != null) {
                sdkVersion = mCurrRequest.getSdkVersion();
                callerName = mCurrRequest.getMerchantName();
            }
            SpsAnalyticsManager.postEvent(context, SpsAnalyticEvent.Type.SPS_EVENT_TNC_ACCEPTANCE, sdkVersion, callerName, isTnCAccepted);
        }
    }

    /**
     * Does nothing in the base class; subclasses that handle captured card data override it.
     */
    public void processCardCapture(CardInfo cardData) {
    }
}
