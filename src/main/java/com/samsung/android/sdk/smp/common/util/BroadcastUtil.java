/*
 * Sends the app's own broadcasts reporting SDK events: the initialization result, the push
 * registration result, push token changes, marketing display events and a policy string. Each
 * sender returns early on a null context, builds an Intent with a fixed action, limits it to the
 * caller's package with setPackage, adds extras and calls sendBroadcast.
 * broadcastSmpInitSuccessForSppForceActivationFeature adds a once-only guard backed by a
 * completion time kept through PrefManager.
 */
package com.samsung.android.sdk.smp.common.util;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.smp.common.preference.PrefManager;

public class BroadcastUtil {

    private static final String TAG = BroadcastUtil.class.getSimpleName();

    private static final String SPS_POLICY_ACTION = "com.samsung.android.sdk.smp.SPS_POLICY_ACTION";
    private static final String SPS_POLICY = "sps_policy";

    public static void broadcastSmpInitSuccess(Context context) {
        SmpLog.hi(TAG, "smp init success");

        if (context == null) {
            SmpLog.e(TAG, "broadcastSmpInitSuccess. context is null");
            return;
        }

        Intent intent = new Intent("com.samsung.android.sdk.smp.smpInitializeResult");
        // setPackage limits delivery to receivers in this same app, so other packages do not get
        // the result.
        intent.setPackage(context.getPackageName());
        // Success and failure share the smpInitializeResult action, and receivers tell them apart
        // by is_success; only failure adds error_code and error_message.
        intent.putExtra("is_success", true);
        context.sendBroadcast(intent);
    }

    public static void broadcastSmpInitFail(Context context, String errorCode, String errorMessage) {
        SmpLog.hi(TAG, "smp init fail - " + errorCode);
        SmpLog.i(TAG, errorMessage);

        if (context == null) {
            SmpLog.e(TAG, "broadcastSmpInitFail. context is null");
            return;
        }

        Intent intent = new Intent("com.samsung.android.sdk.smp.smpInitializeResult");
        intent.setPackage(context.getPackageName());
        intent.putExtra("is_success", false);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_message", errorMessage);
        context.sendBroadcast(intent);
    }

    public static void broadcastPushRegSuccess(Context context, String pushType, String regId) {
        SmpLog.hi(TAG, "SEND BR : PUSH_REGISTRATION_RESULT_SUCCESS");

        if (context == null) {
            SmpLog.e(TAG, "broadcastPushRegSuccess. context is null");
            return;
        }

        // Success and failure share the pushRegistrationResult action; success carries push_token,
        // while failure carries error_code and error_message instead.
        Intent intent = new Intent("com.samsung.android.sdk.smp.pushRegistrationResult");
        intent.setPackage(context.getPackageName());
        intent.putExtra("is_success", true);
        intent.putExtra("push_type", pushType);
        intent.putExtra("push_token", regId);
        context.sendBroadcast(intent);
    }

    public static void broadcastPushRegFail(Context context, String pushType, String errorCode, String errorMessage) {
        SmpLog.hi(TAG, "SEND BR : PUSH_REGISTRATION_RESULT_FAIL");

        if (context == null) {
            SmpLog.e(TAG, "broadcastPushRegFail. context is null");
            return;
        }

        Intent intent = new Intent("com.samsung.android.sdk.smp.pushRegistrationResult");
        intent.setPackage(context.getPackageName());
        intent.putExtra("is_success", false);
        intent.putExtra("push_type", pushType);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_message", errorMessage);
        context.sendBroadcast(intent);
    }

    public static void broadcastTokenChanged(Context context, String pushType, String regId) {
        SmpLog.hi(TAG, "SEND BR : PUSH_TOKEN_CHANGED. type : " + pushType);
        // Only a fixed message is logged here; the token itself is not written to the log.
        SmpLog.i(TAG, "new token received");

        if (context == null) {
            SmpLog.e(TAG, "broadcastTokenChanged. context is null");
            return;
        }

        Intent intent = new Intent("com.samsung.android.sdk.smp.pushTokenChanged");
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_type", pushType);
        intent.putExtra("push_token", regId);
        context.sendBroadcast(intent);
    }

    public static void broadcastMarketingDisplay(Context context, String event, String type, String mid, boolean isInitialDisplay, String title, CharSequence contents, String[] laddingUrlOfButtons) {
        SmpLog.d(TAG, mid, "SEND BR : DISPLAY");

        if (context == null) {
            SmpLog.e(TAG, "broadcastMarketingDisplay. context is null");
            return;
        }

        // title, contents and laddingUrlOfButtons are optional, and each is added only when
        // non-null, so receivers must expect those extras to be absent.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.samsung.android.sdk.smp.smpEvent");
        intent.putExtra("event", event);
        intent.putExtra("type", type);
        intent.putExtra("mid", mid);
        intent.putExtra("initial_display", isInitialDisplay);

        if (title != null) {
            title = title.replace("\u200E", "");
            intent.putExtra("noti_title", title);
        }

        if (contents != null) {
            // contents is flattened to a String, which drops any span styling, then cast back so
            // the extra is stored through the CharSequence overload of putExtra.
            String message = contents.toString().replace("\u200E", "");
            intent.putExtra("contents", (CharSequence) message);
        }

        if (laddingUrlOfButtons != null) {
            // Stored as a String array extra under the key link.
            intent.putExtra("link", laddingUrlOfButtons);
        }

        context.sendBroadcast(intent);
    }

    public static void broadcastSPSPolicy(Context context, String policy) {
        // Unlike the other senders, a null context returns here without logging.
        if (context == null) {
            return;
        }

        SmpLog.d(TAG, "send intent : sps policy");

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(SPS_POLICY_ACTION);
        intent.putExtra(SPS_POLICY, policy);
        context.sendBroadcast(intent);
    }

    public static void broadcastSmpInitSuccessForSppForceActivationFeature(final Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        long initCompleteTime = prefManager.getInitCompleteTimeForSppForceActivationFeature();

        // Init success is broadcast only once; skip if it was already sent
        if (initCompleteTime > 0) {
            return;
        }

        // The completion time is saved after the broadcast call, so once a positive time is
        // stored, any later call returns early at the check above.
        BroadcastUtil.broadcastSmpInitSuccess(context);
        // Wall-clock milliseconds are positive, so from here on the initCompleteTime > 0 check
        // holds.
        prefManager.setInitCompleteTimeForSppForceActivationFeature(System.currentTimeMillis());
    }
}
