/*
 * Runs one payment step chosen by type. Type 0 opens the web payment-gateway screen for a result,
 * passing the gateway server, request type, URL, encoding and parameter data, with the product
 * name re-encoded when pgOption asks for it. Any other type builds a wallet payment info object
 * from the same constructor values, adding account and tax data for the USA. It then hands that
 * object to one of two SamsungPay in-app helpers chosen by country and starts the SDK status
 * check. run casts the context, so it must be an Activity for type 0 and a PaymentActivity
 * otherwise.
 */
package com.sec.android.app.billing.unifiedpayment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.StringHelpers;

import app.samsungpay.BillingInfo;
import app.samsungpay.SamsungPayCustomInApp;
import app.samsungpay.SamsungPayInApp;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentGatewayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public final class PaymentAuthRunnable implements Runnable {
    public final String data;
    public final Context context;
    public final String pgOption;
    public final String pgEncoding;
    public final String pgUrl;
    public final String requestType;
    public final String pgServer;
    public final int type;

    /**
     * Only stores the arguments. param is kept as data, and what each string means depends on
     * type, as run shows.
     */
    public PaymentAuthRunnable(Context context, String pgServer, String requestType, String pgUrl, String pgEncoding, String pgOption, String param, int type) {
        this.type = type;
        this.context = context;
        this.pgServer = pgServer;
        this.requestType = requestType;
        this.pgUrl = pgUrl;
        this.pgEncoding = pgEncoding;
        this.pgOption = pgOption;
        this.data = param;
    }

    @Override
    public final void run() {
        // Only 0 selects the gateway path; every other value, negative ones included, takes the
        // wallet path.
        switch (this.type) {
            case 0:
                Context context = this.context;
                // The screen is launched with startActivityForResult and request code 5, so its
                // result comes back to this Activity's onActivityResult under that code.
                Intent intent = new Intent(context, PaymentGatewayActivity.class);
                intent.putExtra("PG_SERVER", this.pgServer);
                intent.putExtra("PG_REQUEST_TYPE", this.requestType);
                intent.putExtra("PG_URL", this.pgUrl);
                intent.putExtra("PG_ENCODING", this.pgEncoding);

                CommonHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam");

                String updateData = null;
                // pgOption must be non-null. Under this option, P_GOODS in the JSON is treated as
                // UTF-8 URL-encoded, decoded, and re-encoded in EUC-KR. For example, "A%20B"
                // decodes to "A B" and re-encodes as "A+B", since URLEncoder writes spaces as plus
                // signs.
                if (this.pgOption.equals("pg_option_kor_encoding")) {
                    try {
                        JSONObject json = new JSONObject(this.data);
                        String productName = json.getString("P_GOODS");
                        StringHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam, product name = ", productName);

                        try {
                            String decoder = URLDecoder.decode(productName, "UTF-8");
                            CommonHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam, decode UTF-8 = " + decoder);
                            String encoder = URLEncoder.encode(decoder, "EUC-KR");
                            CommonHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam, encode EUC-KR = " + encoder);
                            json.put("P_GOODS", encoder);

                            updateData = json.toString();
                            StringHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam, update data = ", updateData);
                        } catch (UnsupportedEncodingException e) {
                            CommonHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam, UnsupportedEncodingException");
                        }

                    } catch (JSONException e) {
                        CommonHelpers.logInfo("[PaymentAuthRunnableCreator] updatePaymentGatewayParam, JSONException");
                    }
                }

                // A JSON or charset failure leaves updateData null, so the unchanged data is sent.
                // The same happens for any other pgOption.
                if (updateData != null) {
                    intent.putExtra("PG_PARAM", updateData);
                } else {
                    intent.putExtra("PG_PARAM", this.data);
                }

                ((Activity) context).startActivityForResult(intent, 5);
                return;
            default:
                // Throws ClassCastException if the context is not a PaymentActivity.
                PaymentActivity activity = (PaymentActivity) this.context;
                l1.WalletPaymentInfo paymentInfo;

                // Only for the USA does the info carry the user's access token, auth app id, user
                // id and service id. It also carries a password flag that is "Y" exactly when the
                // server value is "X", and "N" otherwise, including null.
                if ("USA".equals(activity.currentCountry)) {
                    paymentInfo = new BillingInfo();
                    ((BillingInfo) paymentInfo).accessToken = activity.unifiedPaymentInfo.getUserInfo().getAccessToken();
                    ((BillingInfo) paymentInfo).authAppId = activity.unifiedPaymentInfo.getUserInfo().getAuthAppID();
                    ((BillingInfo) paymentInfo).userId = activity.unifiedPaymentInfo.getUserInfo().getUserID();
                    ((BillingInfo) paymentInfo).appServiceId = activity.unifiedPaymentInfo.getAppServiceID();
                    ((BillingInfo) paymentInfo).confirmPasswordFlag = "X".equals(activity.unifiedPaymentInfo.getPaymentInfo().getConfirmPasswordYN()) ? "Y" : "N";
                } else {
                    paymentInfo = new l1.WalletPaymentInfo();
                }
                // The wallet payment's order number, merchant and amount come as the request type,
                // gateway URL and option of the page's call; the data is the partner's service id.
                paymentInfo.pgServer = this.pgServer;
                paymentInfo.requestId = this.requestType;
                paymentInfo.paymentDetails = this.pgUrl;
                paymentInfo.paymentAmount = this.pgOption;
                paymentInfo.data = this.data;
                // BRA uses the custom helper, kept in activity.paymentCardRequest. Every other
                // country uses SamsungPayInApp, which also gets upServerUrl and is kept in
                // activity.samsungPayInApp. Both then take the same steps.
                if ("BRA".equals(activity.currentCountry)) {
                    activity.paymentCardRequest = new SamsungPayCustomInApp(activity, activity.webView, activity.currentCountry, activity.unifiedPaymentInfo.getProductInfo().getCurrency());
                    SamsungPayCustomInApp samsungPayCustomInApp = activity.paymentCardRequest;
                    CommonHelpers.logInfo("[SamsungPayInAppCustom] initSamsungPay is called.");
                    samsungPayCustomInApp.paymentInfo = paymentInfo;
                    // A PartnerInfo is built only if the helper has none yet. The String cast
                    // holds because data was set from this runnable's String field.
                    if (samsungPayCustomInApp.partnerInfo == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
                        samsungPayCustomInApp.partnerInfo = new PartnerInfo((String) samsungPayCustomInApp.paymentInfo.data, bundle);
                    }
                    // A new SamsungPay object is made on each run, and getSamsungPayStatus reports
                    // to the helper's delegate, so the outcome reaches the delegate rather than
                    // the return of run.
                    samsungPayCustomInApp.samsungPay = new SamsungPay(samsungPayCustomInApp.context, samsungPayCustomInApp.partnerInfo);
                    samsungPayCustomInApp.samsungPay.getSamsungPayStatus(samsungPayCustomInApp.delegate);
                } else {
                    activity.samsungPayInApp = new SamsungPayInApp(activity, activity.webView, activity.currentCountry, activity.unifiedPaymentInfo.getProductInfo().getCurrency(), activity.upServerUrl);
                    SamsungPayInApp samsungPayInApp = activity.samsungPayInApp;
                    CommonHelpers.logInfo("[SamsungPayInApp] initSamsungPay is called.");
                    samsungPayInApp.paymentInfo = paymentInfo;
                    // Tax data is linked only when the helper's country is USA and its info is a
                    // BillingInfo, which is what the USA branch above builds.
                    if ("USA".equals(samsungPayInApp.country) && (samsungPayInApp.paymentInfo instanceof BillingInfo)) {
                        samsungPayInApp.taxInfo = (BillingInfo) samsungPayInApp.paymentInfo;
                    }
                    // Same rule as the custom helper: a PartnerInfo is created only when none is
                    // set, using the String data as its first argument.
                    if (samsungPayInApp.partnerInfo == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
                        samsungPayInApp.partnerInfo = new PartnerInfo((String) samsungPayInApp.paymentInfo.data, bundle);
                    }
                    samsungPayInApp.samsungPay = new SamsungPay(samsungPayInApp.context, samsungPayInApp.partnerInfo);
                    samsungPayInApp.samsungPay.getSamsungPayStatus(samsungPayInApp.delegate);
                    return;
                }
                return;
        }
    }
}
