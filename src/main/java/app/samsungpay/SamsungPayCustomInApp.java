/*
 * Builds the Samsung Pay custom sheet payment request for a PaymentActivity whose checkout runs in
 * a WebView. The allowed card brands depend on the three-letter country code, and Brazil adds a
 * CPF requirement. The sheet shows a single amount box holding the order total. Transaction events
 * are handled by CustomSheetTransactionCallback, which reads this object's activity,
 * paymentManager, webView and country, so those must be set before a sheet is shown.
 */
package app.samsungpay;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

import java.util.ArrayList;

import org.slf4j.helpers.CommonHelpers;

public final class SamsungPayCustomInApp {
    public final String country;
    public PartnerInfo partnerInfo;
    public SamsungPay samsungPay;
    public PaymentManager paymentManager;
    /**
     * Must be assigned before buildPaymentInfo, whose amount box parses its paymentAmount as a
     * decimal number.
     */
    public l1.WalletPaymentInfo paymentInfo;
    public final SamsungPayStatusListener delegate;
    public final PaymentActivity parentActivity;
    public final WebView webView;
    public final PaymentActivity context;
    public final String currencyCode;
    public final CustomSheetTransactionCallback transactionCallback;
    public final PaymentActivity activity;

    public SamsungPayCustomInApp(PaymentActivity paymentActivity, WebView webView, String country, String currencyCode) {
        this.paymentManager = null;
        this.partnerInfo = null;
        this.samsungPay = null;
        this.paymentInfo = null;
        this.activity = paymentActivity;
        this.context = paymentActivity;
        this.parentActivity = paymentActivity;
        this.webView = webView;
        this.country = country;
        this.currencyCode = currencyCode;
        this.transactionCallback = new CustomSheetTransactionCallback(this);
        // Created with 1, whereas SamsungPayInApp passes 0 to the same listener type.
        this.delegate = new SamsungPayStatusListener(this, 1);
    }

    /**
     * Returns the request for the given order and merchant ID, with the address section hidden.
     * Throws if paymentInfo is null or if its paymentAmount is not numeric.
     */
    public final CustomSheetPaymentInfo buildPaymentInfo(String orderNumber, String merchantId) {
        // Without a context, the merchant name falls back to a fixed placeholder instead of the
        // localized string.
        String merchantName = this.context != null ? this.context.getString(R.string.dream_sapps_samsung_electronics) : "Example Merchant Inc.";
        ArrayList allowedBrands = new ArrayList();
        CustomSheetPaymentInfo.AddressInPaymentSheet addressInPaymentSheet = CustomSheetPaymentInfo.AddressInPaymentSheet.DO_NOT_SHOW;
        String countryCode = this.country;
        CommonHelpers.logInfo("[SamsungPayInAppCustom] [SamsungPayInAppCustom] country " + countryCode);
        ArrayList brands = new ArrayList();
        brands.add(SpaySdk.Brand.VISA);
        brands.add(SpaySdk.Brand.MASTERCARD);
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode.getClass();
            // VISA and MASTERCARD are always allowed. Listed countries add AMERICANEXPRESS here
            // and DISCOVER in the next switch, so BRA gets three brands, MYS gets VISA, MASTERCARD
            // and DISCOVER, and USA gets all four.
            switch (countryCode) {
                case "AUS":
                case "BRA":
                case "CAN":
                case "CHE":
                case "DEU":
                case "ESP":
                case "FRA":
                case "GBR":
                case "HKG":
                case "ITA":
                case "KAZ":
                case "SGP":
                case "SWE":
                case "USA": {
                    brands.add(SpaySdk.Brand.AMERICANEXPRESS);
                    break;
                }
                default:
            }
            switch (countryCode) {
                case "AUS":
                case "CAN":
                case "CHE":
                case "DEU":
                case "ESP":
                case "FRA":
                case "GBR":
                case "HKG":
                case "ITA":
                case "MYS":
                case "RUS":
                case "SGP":
                case "SWE":
                case "TWN":
                case "USA": {
                    brands.add(SpaySdk.Brand.DISCOVER);
                    break;
                }
                default:
            }
        }
        // addAll copies the list built above; the MASTERCARD and VISA fallback applies only when
        // addAll reports no change.
        if (!allowedBrands.addAll(brands)) {
            allowedBrands.add(SpaySdk.Brand.MASTERCARD);
            allowedBrands.add(SpaySdk.Brand.VISA);
        }
        CustomSheetPaymentInfo.Builder builder = new CustomSheetPaymentInfo.Builder();
        Bundle bundle = new Bundle();
        // The requireCpf extra pairs with the cpfHolderName and cpfNumber values that
        // CustomSheetTransactionCallback.onSuccess reads from the result bundle.
        if ("BRA".equals(countryCode)) {
            bundle.putBoolean("requireCpf", true);
        }
        builder.setAddressInPaymentSheet(addressInPaymentSheet);
        CustomSheetPaymentInfo.Builder paymentInfoBuilder = builder.setMerchantId(merchantId).setMerchantName(merchantName).setOrderNumber(orderNumber).setAllowedCardBrands(allowedBrands).setCardHolderNameEnabled(true);
        CustomSheet customSheet = new CustomSheet();
        // The total is set directly and is not split into item, tax and shipping lines, unlike in
        // SamsungPayInApp.
        AmountBoxControl amountBoxControl = new AmountBoxControl("amountControlId", this.currencyCode);
        amountBoxControl.setAmountTotal(Double.parseDouble(this.paymentInfo.paymentAmount), "_price_only_");
        customSheet.addControl(amountBoxControl);
        return paymentInfoBuilder.setCustomSheet(customSheet).setExtraPaymentInfo(bundle).build();
    }
}
