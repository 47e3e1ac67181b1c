/*
 * Starts an in-app payment in an external wallet app and returns its result code to the activity
 * that started this one. onCreate takes the auth URL from the "authUrl" extra and picks one of two
 * wallet packages from the URL's host region. It then checks, in order, that the package is
 * installed, that its signatures match, and that its version is high enough. If any check fails,
 * it finishes at once with RESULT_CANCELED and a status code under "resultCode". If all pass, it
 * launches the wallet and stays open until the wallet's answer reaches onOrderResult.
 */
package com.sec.android.app.billing.unifiedpayment.feature;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtefen.airpay.sdk.AirPayBridgeActivity;

import app.payment.util.PaymentUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

import config.AirPayConfig;
import s0.AirPayRequest;

/**
 * The AirPay wallet's in-app payment: its bridge activity, which the payment screen's AirPay step
 * (app.payment2.PaymentActionTask) starts for request 10.
 */
public final class AirPayInApp {

    public static class AirPayBillingBridgeActivity extends AirPayBridgeActivity
    {
        /**
         * Keeps the last non-empty auth URL; onCreate reads it only when the activity has no
         * intent.
         */
        public String authUrl = null;

        /**
         * The wallet's code is passed back unchanged under "resultCode" with RESULT_OK, so callers
         * must read the extra to tell success from failure.
         */
        @Override
        public final void onOrderResult(int resultCode, String message) {
            CommonHelpers.logInfo("[AirPayBillingBridgeActivity] onResultReceived : orderId : " + message + ", resultCode : " + resultCode);

            CommonHelpers.logInfo("[AirPayBillingBridgeActivity] finished() called and return.");
            Intent intent = new Intent();
            intent.putExtra("resultCode", resultCode);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CommonHelpers.logInfo("[AirPayBillingBridgeActivity] onCreate.");
            Intent intent = getIntent();
            // With no intent, a URL stored earlier in the field is reused; an empty result leads
            // to the code-21 branch below.
            String extraAuthUrl = null;
            if (intent != null)
                extraAuthUrl = intent.getStringExtra("authUrl");
            else
                extraAuthUrl = this.authUrl;

            if (!TextUtils.isEmpty(extraAuthUrl)) {
                this.authUrl = extraAuthUrl;

                pendingRequest = new AirPayRequest();
                // Creates the shared config with default arguments only when no other code has set
                // one; the lock stops two threads from both creating it.
                if (AirPayConfig.instance == null) {
                    synchronized (AirPayConfig.class) {
                        if (AirPayConfig.instance == null)
                            AirPayConfig.instance = new AirPayConfig(-1, "");
                    }
                }

                AirPayConfig config = AirPayConfig.instance;
                String className = getComponentName().getClassName();
                AirPayRequest requestData = pendingRequest;

                String landingUrl = extraAuthUrl;
                // Region 2 selects the second package name at each of the four package lookups
                // below; any other region selects the first.
                int region = PaymentUtil.getHostRegion(landingUrl);

                int status;

                // [01] check AirPay Native App Installed
                boolean installed = false;
                // A missing package throws NameNotFoundException, which leaves installed false and
                // gives status 100.
                try {
                    getPackageManager().getPackageInfo(region != 2 ? "com.beeasy.airpay" : "com.beeasy.toppay", 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException nnfe) { }

                if (!installed) {
                    status = 100;
                } else {

                    // [02] check airpay signature of package
                    boolean signatureValid = false;
                    try {
                        PackageInfo info = getPackageManager().getPackageInfo(region != 2 ? "com.beeasy.airpay" : "com.beeasy.toppay", PackageManager.GET_SIGNATURES);
                        // Every signature must have the expected hash; one mismatch among two
                        // signatures, or an empty array, gives status 103.
                        if (info.signatures != null && info.signatures.length > 0) {
                            signatureValid = true;
                            for (Signature signature: info.signatures) {
                                if (971237025 != signature.hashCode()) {
                                    signatureValid = false;
                                    break;
                                }
                            }
                        }
                    } catch(PackageManager.NameNotFoundException nnfe) { }

                    if (!signatureValid) {
                        status = 103;
                    } else {

                        // [03] check airpay version
                        int versionCode = 0;
                        // A failed lookup leaves versionCode at 0, so it also ends as status 101;
                        // for example 170 gives 101 and 171 passes.
                        try {
                            versionCode = getPackageManager().getPackageInfo(region != 2 ? "com.beeasy.airpay" : "com.beeasy.toppay", 0).versionCode;
                        } catch (PackageManager.NameNotFoundException nnfe) { }

                        if (versionCode < 171) {
                            status = 101;
                        } else {

                            // [04] start payment process
                            Intent intentAirPay = getPackageManager().getLaunchIntentForPackage(region != 2 ? "com.beeasy.airpay" : "com.beeasy.toppay");
                            // The wallet is told which activity of this package to return to
                            // (className) and when the payment started, in epoch milliseconds.
                            intentAirPay.putExtra("landing_url", landingUrl);
                            intentAirPay.putExtra("order_source", 2);
                            intentAirPay.putExtra("airpay_request", requestData.requestId);
                            intentAirPay.putExtra("app_name", config.appName);
                            intentAirPay.putExtra("air_third_app_package_name", this.getPackageName());
                            intentAirPay.putExtra("airpay_callback_activity", className);
                            intentAirPay.putExtra("payment_start_time", System.currentTimeMillis());

                            String extraData = null;
                            try {
                                JSONObject airSdkExtraDataJson = new JSONObject();
                                // The minimum version sent here matches the 171 checked above; if
                                // building the JSON fails, the extra is sent as null.
                                airSdkExtraDataJson.put("ed_min_version", 171);
                                airSdkExtraDataJson.put("ed_sdk_version", 7);
                                extraData = airSdkExtraDataJson.toString();
                            } catch (JSONException e) { }
                            intentAirPay.putExtra("air_sdk_extra_data", extraData);

                            // The wallet runs in its own task because it is launched with
                            // FLAG_ACTIVITY_NEW_TASK.
                            intentAirPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentAirPay);
                            status = 1;
                        }
                    }
                }

                // On success the activity stays open waiting for onOrderResult; failures return
                // 100, 103 or 101 with RESULT_CANCELED.
                if (status == 1) {

                    CommonHelpers.logInfo("[AirPayBillingBridgeActivity] start status: success");

                } else {
                    CommonHelpers.logError("[AirPayBillingBridgeActivity] start status: failed");
                    Intent intent1 = new Intent();
                    intent1.putExtra("resultCode", status);
                    setResult(RESULT_CANCELED, intent1);
                    finish();
                }

            } else {
                // An empty auth URL never reaches the package checks and returns code 21.
                CommonHelpers.logError("[AirPayBillingBridgeActivity] authURL is empty.");
                Intent intent1 = new Intent();
                intent1.putExtra("resultCode", 21);
                setResult(RESULT_CANCELED, intent1);
                finish();
            }
        }

        @Override
        public final void onResume() {
            super.onResume();

            // Only logs; a finishing activity gets no further handling here.
            if (isFinishing()) {
                CommonHelpers.logInfo("[AirPayBillingBridgeActivity] onResume(), but finishing ");
            }
        }

        @Override
        public final void onStop() {
            super.onStop();
            CommonHelpers.logInfo("[AirPayBillingBridgeActivity] onStop()");
        }
    }
}
