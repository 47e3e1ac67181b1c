/*
 * Deletes this device's push registration on the MDE server once no account is signed in. run()
 * returns at once while an account name exists. Otherwise makePayload() builds the headers and the
 * devices path from the cached "ACCOUNT_INFO" JSON, and RequestRunnable sends a DELETE on a new
 * thread. On HTTP 200 or 201 the callback sets "MDE_PUSH_REG" to "N" and empties the cached
 * account info, so a later run finds no account info and sends nothing.
 */
package com.sec.android.app.billing.unifiedpayment.push.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import org.slf4j.helpers.CommonHelpers;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.util.BillingLogger;

import org.json.JSONObject;

public class PushDeregisterTask implements Runnable {

    private Context mContext;

    /**
     * Option values read by makePayload. DELETE appends the device id after the user id, and
     * DELETE_ALL stops at the user id. Any other value makes makePayload return null.
     */
    public static final int DELETE = 0x01;
    public static final int DELETE_ALL = 0x02;

    private int option;

    public PushDeregisterTask(Context context, int option) {
        mContext = context;
        this.option = option;
    }

    /**
     * Returns the Bundle that RequestRunnable reads ("headerType", "headerValue", "path"). It
     * returns null when account info is absent, a field is empty or missing, or the option is
     * unknown; JSON errors are caught and also give null.
     */
    private Bundle makePayload() {
        try {
            BillingLogger.e("[makePayload]");

            Bundle bundle = new Bundle();
            // Every bundle that is returned has these arrays replaced below. The names and values
            // pair by index, so both arrays must stay the same length.
            bundle.putStringArray("headerType", new String[]{"Content-Type", "Accept"});
            bundle.putStringArray("headerValue", new String[]{"application/json", "application/json"});

            String accountInfo = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "ACCOUNT_INFO");
            if (TextUtils.isEmpty(accountInfo)) {
                BillingLogger.error("Samsung Account info not exist");
                return null;
            }

            JSONObject json = new JSONObject(accountInfo);
            // getString throws JSONException when a key is missing, and the outer catch turns that
            // into a null result.
            String accessToken = json.getString("access_token");
            String userId = json.getString("user_id");
            String authID = json.getString("dvc_Id");

            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(authID)) {
                BillingLogger.error("Invalid samsung account info");
                return null;
            }

            bundle.putStringArray("headerType", new String[]{"Content-Type", "auth_appid", "auth_token"});
            bundle.putStringArray("headerValue", new String[]{"application/json", "YOUR_APP_ID", accessToken});

            StringBuilder builder = new StringBuilder();
            // The system property mde.server.url, when set, names another server (one on this machine).
            builder.append(System.getProperty("mde.server.url", "https://mde.service.example"));
            builder.append("/mde/api/v1/devices");
            builder.append("/");
            // For user id "u1" and device id "d1", DELETE gives ".../mde/api/v1/devices/u1/d1",
            // and DELETE_ALL gives ".../mde/api/v1/devices/u1".
            builder.append(userId);
            switch (option) {
                case DELETE:
                    BillingLogger.e("Delete this device");
                    builder.append("/");
                    builder.append(authID);
                    break;
                case DELETE_ALL:
                    BillingLogger.e("Delete all device");
                    break;
                default:
                    BillingLogger.e("Unknown option");
                    bundle = null;
                    break;
            }

            if (bundle != null) {
                bundle.putString("path", builder.toString());
            }

            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void run() {
        try {
            BillingLogger.e("[PushDeregisterTask]");
            // Deregistration applies only to a signed-out device; while an account exists nothing
            // is sent.
            if (!TextUtils.isEmpty(CommonUtil.getAccountName(mContext))) {
                BillingLogger.e("[PushDeregisterTask] Account exist");
                return;
            }

            Bundle bundle = makePayload();
            if (bundle == null) {
                BillingLogger.e("Push dereg fail");
                return;
            }

            RequestRunnable httpRequestTask = new RequestRunnable("DELETE",
                    bundle, new IRunnableCallback() {
                @Override
                public void onResult(String result, int httpStatusCode) {
                    BillingLogger.e("MG Dereg result : " + httpStatusCode + " " + result);

                    // Any other status leaves the registration flag and the cached account info
                    // untouched, so a later run can try again.
                    if (httpStatusCode == 200 || httpStatusCode == 201) {
                        CommonHelpers.setStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_REG", "N");

                        CommonHelpers.setStringPreference(mContext, "NAME_CACHE_DATA", "ACCOUNT_INFO", "");
                    }
                }
            });

            // The request runs on its own thread, so run() returns before the callback fires.
            new Thread(httpRequestTask).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
