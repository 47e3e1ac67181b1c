/*
 * Handles Samsung Pay custom sheet transaction events for SamsungPayCustomInApp and relays each
 * outcome to the page in the owner's WebView. A card change pushes the sheet back through the
 * owner's PaymentManager, and a failure asks the page to reinitialise. A successful credential is
 * enriched as JSON and handed to a JavaScript function together with the owner's country. Every
 * event is ignored once the owner's activity is finishing.
 */
package app.samsungpay;

import android.os.Bundle;

import androidx.appcompat.app.StringHelpers;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public final class CustomSheetTransactionCallback implements PaymentManager.CustomSheetTransactionInfoListener {
    public final SamsungPayCustomInApp owner;

    public CustomSheetTransactionCallback(SamsungPayCustomInApp samsungPayCustomInApp) {
        this.owner = samsungPayCustomInApp;
    }

    @Override
    public final void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet) {
        CommonHelpers.logInfo("[SamsungPayInAppCustom]  mTransactionInfoListener, Override");
        // The sheet is passed back unchanged so the SDK keeps showing it, but only while the
        // activity is still alive.
        if (!this.owner.activity.isFinishing()) {
            PaymentManager paymentManager = this.owner.paymentManager;
            if (paymentManager != null) {
                paymentManager.updateSheet(customSheet);
            } else {
                CommonHelpers.logInfo("[SamsungPayInAppCustom]  onCardInfoUpdated, mPaymentManager is null error");
            }
        } else {
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  onCardInfoUpdated, isFinishing");
        }
    }

    @Override
    public final void onFailure(int errorCode, Bundle bundle) {
        int errorReason;
        String errorMessage;
        if (this.owner.activity.isFinishing()) {
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  onFailure(TransactionInfoListener), isFinishing");
            return;
        }
        try {
            // A missing bundle is logged as reason 0 with a null message; in either case the page
            // is told to call reInit.
            if (bundle != null) {
                errorReason = bundle.getInt("errorReason");
                errorMessage = bundle.getString("errorReasonMessage");
            } else {
                errorReason = 0;
                errorMessage = null;
            }
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  onFailure(TransactionInfoListener), errCode = " + errorReason + " / errorData = " + errorMessage);
            this.owner.webView.loadUrl("javascript:window.android.reInit()");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String paymentCredential, Bundle bundle) {
        if (customSheetPaymentInfo != null) {
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  mTransactionInfoListener, onSuccess : " + customSheetPaymentInfo.toString());
        }
        StringHelpers.logInfo("[SamsungPayInAppCustom]  mTransactionInfoListener, onSuccess paymentCredential : ", paymentCredential);
        if (this.owner.activity.isFinishing()) {
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(TransactionInfoListener), isFinishing");
            return;
        }
        try {
            // The credential must be a JSON object. A null credential raises NullPointerException
            // and malformed text raises JSONException; both leave paymentCredential as received.
            JSONObject credentialJson = new JSONObject(paymentCredential);
            // Fixed payment_year and payment_month fields are added to every parsed credential.
            credentialJson.put("payment_year", 9999);
            credentialJson.put("payment_month", 12);
            String cpfHolderName;
            String cpfNumber;
            // Brazilian payments carry the CPF holder data in the extra bundle
            if (bundle != null && bundle.containsKey("cpfHolderName")) {
                cpfHolderName = bundle.getString("cpfHolderName");
                cpfNumber = bundle.getString("cpfNumber");
                credentialJson.put("payment_cpf_holder_name", cpfHolderName);
                credentialJson.put("payment_cpf_number", cpfNumber);
            } else {
                cpfHolderName = "";
                cpfNumber = "";
            }
            // Reassigned only after all puts succeed, so a partly built JSON object never replaces
            // the raw credential.
            paymentCredential = credentialJson.toString();
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  mTransactionInfoListener, onSuccess CPF_brazil_hodername : " + cpfHolderName);
            CommonHelpers.logInfo("[SamsungPayInAppCustom]  mTransactionInfoListener, onSuccess CPF_brazil_holdernumber : " + cpfNumber);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
        StringHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(TransactionInfoListener),  paymentCredential = ", paymentCredential);
        // Escape the credential so it stays one JavaScript string literal
        String escapedCredential = paymentCredential == null ? null : paymentCredential.replace("\\", "\\\\").replace("'", "\\'");
        // The page receives the country and the credential as two single-quoted arguments. For
        // example, the text it's is inserted as it\'s, which keeps the closing quote intact.
        // String concatenation turns a null credential into the word null inside the quotes.
        this.owner.webView.loadUrl("javascript:window.android.jsSamsungPayResult('" + this.owner.country + "','" + escapedCredential + "')");
    }
}
