/*
 * Runs one payment step for a PaymentActivity, chosen by an action code fixed at construction.
 * Code 0 opens a password confirmation, 1 opens the gateway page, 2 starts the FenneTec order
 * flow, and any other code starts AirPay. Each branch that launches a screen calls
 * startActivityForResult with its own request code, so the activity's result handling must match
 * those codes.
 */
package app.payment2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.PengtaiPayment;
import config.AirPayConfig;
import app.payment.util.PaymentUtil;
import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.sec.android.app.billing.unifiedpayment.activity.AccountActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentGatewayActivity;
import com.sec.android.app.billing.unifiedpayment.feature.AirPayInApp;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

public final class PaymentActionTask implements Runnable {
    /**
     * Selects the branch in run; values other than 0, 1 and 2 fall to the AirPay branch.
     */
    public final int action;
    public final PaymentActivity activity;
    /**
     * Holds the account id, gateway URL, order data or AirPay auth URL, depending on action.
     */
    public final String argument;

    public PaymentActionTask(PaymentActivity activity, String url, int action) {
        this.action = action;
        this.activity = activity;
        this.argument = url;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                String accountId = this.argument;
                Intent intent;
                int flag;
                // A valid sign-in app version gets the external password popup; otherwise the
                // in-app AccountActivity is used with the user's access token.
                if (CommonUtil.isSignInVersionValid(this.activity)) {
                    intent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
                    intent.setPackage("com.osp.app.signin");
                    intent.putExtra("client_id", "YOUR_CLIENT_ID");
                    intent.putExtra("client_secret", "NONE");
                    intent.putExtra("theme", "light");
                    intent.putExtra("request_type", "payment");
                    // The request code encodes both the screen and the flag: the external popup
                    // gives 7 with confirmPasswordFlag set, else 1; the in-app screen gives 8 or
                    // 2.
                    flag = this.activity.confirmPasswordFlag ? 7 : 1;
                }
                else
                {
                    intent = new Intent(this.activity, AccountActivity.class);
                    intent.putExtra("ACCOUNT_ID", accountId);
                    intent.putExtra("ACCOUNT_TOKEN", this.activity.unifiedPaymentInfo.getUserInfo().getAccessToken());
                    flag = this.activity.confirmPasswordFlag ? 8 : 2;
                }
                this.activity.startActivityForResult(intent, flag);
                break;
            case 1:
                String pgUrl = this.argument;
                Intent gatewayIntent = new Intent(this.activity, PaymentGatewayActivity.class);
                gatewayIntent.putExtra("PG_SERVER", this.activity.upServerUrl);
                gatewayIntent.putExtra("PG_REQUEST_TYPE", "loadUrl");
                gatewayIntent.putExtra("PG_URL", pgUrl);
                gatewayIntent.putExtra("PG_EXTRA", "kcb");
                // Request code 5 marks the gateway result.
                this.activity.startActivityForResult(gatewayIntent, 5);
                break;
            case 2:
                PengtaiPayment pengtaiPayment = new PengtaiPayment(this.activity, this.activity.webView);
                org.slf4j.helpers.CommonHelpers.logInfo("[PengtaiInApp] startPengtai");
                String orderData = this.argument;
                // The SDK is not started once the activity is finishing; the PengtaiPayment built
                // above supplies the callbacks passed to startCheilPay.
                if (this.activity.isFinishing()) {
                    org.slf4j.helpers.CommonHelpers.logInfo("[PengtaiInApp] startPengtai, isFinishing");
                    break;
                } else {
                    FenneTecPay.startCheilPay(this.activity, orderData, pengtaiPayment.callbacks, 1);
                    break;
                }
            default:
                String url = this.argument;
                boolean airPayInstalled = false;
                Integer stg1 = 200126;
                Integer prod = 300126;
                // Any server URL not containing the staging host is treated as production, which
                // picks the production app id.
                boolean isProduction = !this.activity.upServerUrl.contains("up-stg1-api.vendor.example");
                org.slf4j.helpers.CommonHelpers.logInfo("[AirPayInApp] Airpay INIT(APPid) : " + (isProduction ? prod : stg1));
                int appid = isProduction ? prod : stg1;
                // Create the shared AirPay configuration only once
                if (AirPayConfig.instance == null) {
                    synchronized (AirPayConfig.class) {
                        // Checked again under the lock so that two threads passing the outer test
                        // create only one config; the first app id stored stays for the process.
                        if (AirPayConfig.instance == null) {
                            AirPayConfig.instance = new AirPayConfig(appid, "Example Store");
                        }
                    }
                }
                PackageManager pm = this.activity.getPackageManager();
                try {
                    // Throws NameNotFoundException when the package is absent, leaving
                    // airPayInstalled false.
                    pm.getPackageInfo("com.beeasy.airpay", 0);
                    airPayInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (airPayInstalled) {
                    Intent bridgeIntent = new Intent(this.activity, AirPayInApp.AirPayBillingBridgeActivity.class);
                    bridgeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    bridgeIntent.putExtra("authUrl", url);
                    this.activity.startActivityForResult(bridgeIntent, 10);
                    org.slf4j.helpers.CommonHelpers.logInfo("[AirPayInApp] Airpay app try to launch : " + url);
                } else {
                    org.slf4j.helpers.CommonHelpers.logInfo("[AirPayInApp] Airpay app is not installed.");
                    // Region 1 opens the store page for the AirPay app and region 2 for the TopPay
                    // app; any other region opens neither.
                    int region = PaymentUtil.getHostRegion(url);
                    if (region == 1) {
                        PaymentUtil.openMarket(this.activity, "com.beeasy.airpay");
                    }
                    if (region == 2) {
                        PaymentUtil.openMarket(this.activity, "com.beeasy.toppay");
                    }
                    // Whether or not a store page opened, the activity is told of a canceled
                    // result with resultCode 100 under request code 10, the same code the bridge
                    // launch uses.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("resultCode", 100);
                    this.activity.onAirPayResult(10, Activity.RESULT_CANCELED, resultIntent);
                }
                break;
        }
    }

    /**
     * Always builds an action 2 task with url as the order data; extra is not stored.
     */
    public PaymentActionTask(PaymentActivity activity, String url, String extra) {
        this.action = 2;
        this.activity = activity;
        this.argument = url;
    }
}
