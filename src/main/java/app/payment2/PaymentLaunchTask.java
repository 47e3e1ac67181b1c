/*
 * Runs one step of the card registration screen, meant for its UI thread. Kind 0 starts a password
 * confirmation for the signed-in account, and its answer comes back to the screen's
 * onActivityResult under request code 1 or 2. Any other kind hands the card the page registered to
 * the wallet app's capture handler.
 */
package app.payment2;

import android.content.Intent;
import android.text.TextUtils;

import app.billing.CardCaptureHandler2;

import com.sec.android.app.billing.unifiedpayment.activity.AccountActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import org.slf4j.helpers.CommonHelpers;

/**
 * A step of the card registration screen on its UI thread: kind 0 asks the account to confirm its
 * password (the account app's popup, request 1, or this app's account page, request 2); kind 1
 * offers the card the page registered to the wallet app for capture.
 */
public final class PaymentLaunchTask implements Runnable {
    public final CreditCardRegisterActivity activity;
    public final String argument;
    public final int kind;

    public PaymentLaunchTask(CreditCardRegisterActivity activity, String argument, int kind) {
        this.activity = activity;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Intent intent;
                int requestCode;
                // A valid account app version gets that app's own confirm-password popup as
                // request 1. Otherwise the screen falls back to this app's AccountActivity as
                // request 2, so the result handler can tell the two paths apart by code.
                if (CommonUtil.isSignInVersionValid(activity)) {
                    intent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
                    intent.setPackage("com.osp.app.signin");
                    intent.putExtra("client_id", "YOUR_CLIENT_ID");
                    intent.putExtra("client_secret", "NONE");
                    intent.putExtra("theme", "light");
                    intent.putExtra("request_type", "payment");
                    requestCode = 1;
                } else {
                    intent = new Intent(activity, AccountActivity.class);
                    intent.putExtra("ACCOUNT_ID", argument);
                    // Here argument carries the account id, while the access token comes from the
                    // screen's card info, which must already be set when this runs.
                    intent.putExtra("ACCOUNT_TOKEN", activity.creditCardInfo.getUserInfo().getAccessToken());
                    requestCode = 2;
                }
                activity.startActivityForResult(intent, requestCode);
                return;
            default:
                // Capture is offered only when the page returned a non-empty card argument and the
                // wallet app is installed; otherwise this kind does nothing.
                if (!TextUtils.isEmpty(argument) && CommonUtil.isPackageExist(activity, "com.samsung.android.spay")) {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] offer the card for capture");
                    new CardCaptureHandler2(activity).requestCardCapture(argument, false);
                }
                return;
        }
    }
}
