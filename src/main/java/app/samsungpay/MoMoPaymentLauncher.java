/*
 * Starts a MoMo payment from a JSON request. It reads four merchant fields and sets the shared
 * AppMoMoLib singleton to production, payment action and token type. It then passes the fields to
 * requestMoMoCallBack under renamed keys.
 */
package app.samsungpay;

import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import org.slf4j.helpers.CommonHelpers;

import vn.momo.momo_partner.AppMoMoLib;

public abstract class MoMoPaymentLauncher {
    public static void launchMoMoPayment(PaymentActivity activity, JSONObject data) {
        try {
            // getString throws JSONException when a key is missing, so the catch below logs it and
            // no MoMo request is made.
            String merchantName = data.getString("merchant_name");
            String merchantCode = data.getString("merchant_code");
            String merchantAmount = data.getString("merchant_amount");
            String merchantDescription = data.getString("merchant_description");

            AppMoMoLib.getInstance().setEnvironment(AppMoMoLib.ENVIRONMENT.PRODUCTION);
            AppMoMoLib.getInstance().setAction(AppMoMoLib.ACTION.PAYMENT);
            AppMoMoLib.getInstance().setActionType(AppMoMoLib.ACTION_TYPE.GET_TOKEN);

            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("merchantname", merchantName);
            eventValue.put("merchantcode", merchantCode);
            eventValue.put("amount", merchantAmount);
            eventValue.put("description", merchantDescription);

            AppMoMoLib.getInstance().requestMoMoCallBack(activity, eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
            CommonHelpers.logError("[PaymentActivity] receivePaymentResult, JSONException");
        }
    }
}
