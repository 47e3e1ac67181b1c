/*
 * Registers this device's SMP push token with a device-registration server and records whether
 * that worked. run checks for a signed-in account and the owner user, then makePayload reads
 * cached account JSON from preferences plus SMP's push type and token, and builds a JSON body with
 * account, network operator, model, device name and OS data. run puts that body, the target path
 * and JSON headers in a Bundle for a POST and hands it to a RequestRunnable on a new thread, whose
 * callback writes Y or N to the MDE_PUSH_REG preference. Missing account or push data stops the
 * task before anything is sent.
 */
package com.sec.android.app.billing.unifiedpayment.push.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.smp.Smp;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.sec.android.app.billing.unifiedpayment.interfaces.IRunnableCallback;
import org.slf4j.helpers.CommonHelpers;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.unifiedpayment.util.StringUtil;

import org.json.JSONObject;

public class PushRegisterTask implements Runnable {
    /**
     * Used for preferences, SMP, settings and device lookups, and also read later by the response
     * callback on the request thread.
     */
    private Context mContext;

    public PushRegisterTask(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the request body, or null when a required piece is missing or any step throws; with
     * requireNetworkOperator false, a missing MCC or MNC gets fixed fallback values instead of
     * aborting.
     */
    private JSONObject makePayload(boolean requireNetworkOperator) {
        try {
            // Cached account JSON; it must hold access_token, user_id and dvc_Id, or getString
            // throws and the catch below turns that into null.
            String accountInfo = CommonHelpers.getStringPreference(this.mContext, "NAME_CACHE_DATA", "ACCOUNT_INFO");
            if (TextUtils.isEmpty(accountInfo)) {
                BillingLogger.warn("[PushRegisterTask] makePayload, Samsung Account info not exist");
                return null;
            }
            String pushType = Smp.getPushType(this.mContext);
            String pushToken = Smp.getPushToken(this.mContext);
            if (TextUtils.isEmpty(pushType) || TextUtils.isEmpty(pushToken)) {
                BillingLogger.warn("[PushRegisterTask] makePayload, Smp registration info not exist");
                return null;
            } else if ("spp".equalsIgnoreCase(pushType)) {
                BillingLogger.warn("[PushRegisterTask] makePayload, unsupported pushType");
                return null;
            } else {
                JSONObject accountJson = new JSONObject(accountInfo);
                String accessToken = accountJson.getString("access_token");
                String userId = accountJson.getString("user_id");
                String deviceUid = accountJson.getString("dvc_Id");
                // getString returns present but empty values as they are, so this catches the
                // empty strings that the key lookups let through.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceUid)) {
                    BillingLogger.warn("[PushRegisterTask] makePayload, Invalid account info");
                    return null;
                }
                JSONObject payload = new JSONObject();
                payload.put("auth_appid", "YOUR_AUTH_APP_ID");
                payload.put("auth_token", accessToken);
                payload.put("user_id", userId);
                StringBuilder sb = new StringBuilder();
                sb.append("SMP_");
                sb.append(pushType.toUpperCase());
                payload.put("push_type", sb.toString());
                payload.put("push_token", pushToken);
                String netMcc = DeviceInfoUtil.getNetMcc(this.mContext);
                String netMnc = DeviceInfoUtil.getNetMnc(this.mContext);
                // Either code missing triggers this branch, and both are then replaced together,
                // so MCC and MNC never come from different sources.
                if (TextUtils.isEmpty(netMcc) || TextUtils.isEmpty(netMnc)) {
                    if (requireNetworkOperator) {
                        BillingLogger.warn("[PushRegisterTask] makePayload, Invalid mcc and mnc");
                        return null;
                    }
                    netMcc = "099";
                    netMnc = "000";
                }
                payload.put("mcc", netMcc);
                payload.put("mnc", netMnc);
                payload.put("model_name", Build.MODEL);
                String settingsDeviceName = Settings.Global.getString(this.mContext.getContentResolver(), "device_name");
                String featureBrandName = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SETTINGS_CONFIG_BRAND_NAME");
                String deviceName = StringUtil.normalize(settingsDeviceName).trim();
                String brandName = StringUtil.normalize(featureBrandName).trim();
                // Build.MODEL replaces the device name only when both names are empty; if just the
                // brand name exists, it is used below instead.
                if (TextUtils.isEmpty(deviceName) && TextUtils.isEmpty(brandName)) {
                    deviceName = Build.MODEL;
                }
                BillingLogger.info(String.format("[PushRegisterTask] makePayload, deviceName(%s), deviceNameFeature(%s), Build.MODEL(%s)", new Object[]{deviceName, brandName, Build.MODEL}));
                // phone_name prefers the settings device name over the brand name and is the
                // Base64 of its default-charset bytes; flag 2 is NO_WRAP, so the value has no line
                // breaks, e.g. a name of Ab gives QWI=.
                if (!TextUtils.isEmpty(deviceName)) {
                    brandName = Base64.encodeToString(deviceName.getBytes(), 2);
                } else {
                    brandName = Base64.encodeToString(brandName.getBytes(), 2);
                }
                payload.put("phone_name", brandName);
                // The SDK level is turned into a name by getOSName, e.g. 28 gives Pie.
                payload.put("os_name", getOSName(Build.VERSION.SDK_INT));
                payload.put("smp_aid", "YOUR_SMP_APP_ID");
                payload.put("device_uid", deviceUid);
                payload.put("client_version", "50510");
                // Tokens are masked so they never reach the log
                JSONObject maskedPayload = new JSONObject(payload.toString());
                // Masking a copy rebuilt from the payload's JSON text leaves the returned payload
                // with its real tokens.
                maskedPayload.put("auth_token", "****");
                maskedPayload.put("push_token", "****");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[PushRegisterTask] makePayload, Send Data : ");
                sb2.append(maskedPayload.toString());
                BillingLogger.debug(sb2.toString());
                return payload;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing without an account name or for a non-owner user; otherwise it starts the
     * request and returns before any response, and exceptions are only printed, never rethrown.
     */
    @Override
    public void run() {
        BillingLogger.debug("[PushRegisterTask] run");
        try {
            if (TextUtils.isEmpty(CommonUtil.getAccountName(this.mContext))) {
                BillingLogger.debug("[PushRegisterTask] run, Account not exist");
            } else if (!CommonUtil.isOwner()) {
                BillingLogger.debug("[PushRegisterTask] run, Not Support guestUser");
            } else {
                // Passing true means a missing MCC or MNC aborts registration here rather than
                // falling back.
                JSONObject payload = makePayload(true);
                if (payload == null) {
                    BillingLogger.warn("[PushRegisterTask] run, Invalid parameter");
                    return;
                }
                Bundle bundle = new Bundle();
                String[] headerTypes = {"Content-Type"};
                bundle.putStringArray("headerType", headerTypes);
                String[] headerValues = {"application/json"};
                bundle.putStringArray("headerValue", headerValues);
                StringBuilder sb = new StringBuilder();
                // The system property mde.server.url, when set, names another server (one on this machine).
                sb.append(System.getProperty("mde.server.url", "https://push.service.example"));
                sb.append("/mde/api/v1/devices");
                bundle.putString("path", sb.toString());
                String[] requestHeaderTypes = {"Content-Type", "Accept"};
                // These keys were already set above; a Bundle keeps only the last value per key,
                // so it ends up with Content-Type and Accept, both application/json.
                bundle.putStringArray("headerType", requestHeaderTypes);
                String[] requestHeaderValues = {"application/json", "application/json"};
                bundle.putStringArray("headerValue", requestHeaderValues);
                // The JSON body travels under the billingVoInfo key, next to the path and header
                // arrays.
                bundle.putString("billingVoInfo", payload.toString());
                // The request runs on its own thread, so the callback and the preference write
                // happen there, after run has returned.
                new Thread(new RequestRunnable("POST", bundle, new IRunnableCallback() {
                    @Override
                    public void onResult(String result, int responseCode) {
                        Context context;
                        String registered;
                        StringBuilder sb = new StringBuilder();
                        sb.append("[PushRegisterTask] run, MG Reg result : ");
                        sb.append(responseCode);
                        sb.append(" ");
                        sb.append(result);
                        BillingLogger.debug(sb.toString());
                        // Only 200 and 201 count as registered; any other code, e.g. 400 or 500,
                        // stores N and overwrites an earlier Y.
                        if (responseCode == 200 || responseCode == 201) {
                            context = PushRegisterTask.this.mContext;
                            registered = "Y";
                        } else {
                            context = PushRegisterTask.this.mContext;
                            registered = "N";
                        }
                        CommonHelpers.setStringPreference(context, "NAME_CACHE_DATA", "MDE_PUSH_REG", registered);
                    }
                })).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below 19 gives Under KitKat, 19 and 20 both give KitKat, 21 to 29 get one name each, and any
     * level above 29, e.g. 30, falls to the default Upper Pie.
     */
    private String getOSName(int sdkInt) {
        if (sdkInt < 19) {
            return "Under KitKat";
        }
        if (sdkInt == 19) {
            return "KitKat";
        }
        switch (sdkInt) {
            case 20:
                return "KitKat";
            case 21:
                return "Lollipop";
            case 22:
                return "Lollipop_MR1";
            case 23:
                return "Marshmallow";
            case 24:
                return "Nougat";
            case 25:
                return "Nougat_MR1";
            case 26:
                return "Oreo";
            case 27:
                return "Oreo_MR1";
            case 28:
                return "Pie";
            case 29:
                return "Queen";
            default:
                return "Upper Pie";
        }
    }
}
