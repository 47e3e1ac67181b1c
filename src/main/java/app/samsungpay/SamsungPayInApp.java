/*
 * Builds and maintains the Samsung Pay custom sheet for a WebView checkout, adding tax for US
 * payments once a billing address is entered. buildPaymentInfo lays out an amount box with item,
 * tax and shipping lines. For USA it also adds a billing address control whose changes go to
 * SamsungPaySheetListener. Tax responses are turned into JSON by one of the two getTaxInfoJson
 * methods, which also rewrite the amount box, resubmit the sheet through paymentManager and mark
 * the address update finished. The sheet, paymentManager, paymentInfo and taxInfo fields must
 * therefore be set before any tax method runs.
 */
package app.samsungpay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AddressControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetItemType;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public final class SamsungPayInApp {
    public final String country;
    public PartnerInfo partnerInfo;
    /**
     * Supplies the zip code, state and city copied into the tax JSON, and receives the formatted
     * tax amount.
     */
    public BillingInfo taxInfo;
    public SamsungPay samsungPay;
    public PaymentManager paymentManager;
    public final String orderId;
    public l1.WalletPaymentInfo paymentInfo;
    /**
     * Starts true and is set true again by both tax methods after the sheet is resubmitted; a
     * JSONException leaves it unchanged.
     */
    public boolean addressUpdateStatus;
    public final SamsungPayStatusListener delegate;
    public final PaymentActivity parentActivity;
    public final WebView webView;
    public final SamsungPayTransactionListener transactionCallback;
    public final PaymentActivity context;
    /**
     * The sheet that the tax methods edit and resubmit. It must be the one currently shown, since
     * updates find its controls by ID.
     */
    public CustomSheet sheet;
    public final String currencyCode;
    public final PaymentActivity activity;

    public SamsungPayInApp(PaymentActivity paymentActivity, WebView webView, String country, String currencyCode, String orderId) {
        this.paymentManager = null;
        this.sheet = null;
        this.partnerInfo = null;
        this.addressUpdateStatus = true;
        this.samsungPay = null;
        this.paymentInfo = null;
        this.taxInfo = null;
        this.activity = paymentActivity;
        this.context = paymentActivity;
        this.parentActivity = paymentActivity;
        this.webView = webView;
        this.country = country;
        this.currencyCode = currencyCode;
        this.orderId = orderId;
        this.transactionCallback = new SamsungPayTransactionListener(this);
        // Created with 0, whereas SamsungPayCustomInApp passes 1 to the same listener type.
        this.delegate = new SamsungPayStatusListener(this, 0);
    }


    /**
     * Static accessor that logs and returns the given instance's flag.
     */
    public static boolean getAddressUpdateStatus(SamsungPayInApp samsungPayInApp) {
        CommonHelpers.logInfo("[SamsungPayInApp] getAddressUpdateStatus, status = " + samsungPayInApp.addressUpdateStatus);
        return samsungPayInApp.addressUpdateStatus;
    }

    /**
     * Expects taxRate as a percentage string, plus county and taxIncluded, and returns the tax
     * JSON, or null on JSONException. For taxRate 8.25 and paymentAmount 100.00, the tax is 8.25 /
     * 100 × 100 = 8.25, formatted as 8.25.
     */
    public final String getTaxInfoJson(JSONObject taxResponse) {
        String result = null;
        try {
            JSONObject taxJson = new JSONObject();
            String taxRate = taxResponse.getString("taxRate");
            taxJson.put("taxRate", taxRate);
            // Tax is the given percentage of the payment amount
            String tax = String.format(Locale.US, "%.2f", Double.valueOf(((Double.parseDouble(taxRate) / 100.0d) * Double.parseDouble(this.paymentInfo.paymentAmount))));
            // The formatted string, not the raw double, is stored so the sheet and the JSON show
            // the same two-decimal value. Locale.US keeps a dot as the decimal separator, which
            // Double.parseDouble in updateAmountControl can read back.
            this.taxInfo.taxAmount = tax;
            CommonHelpers.logInfo("[SamsungPayInApp] getTaxInfoJson, paymentAmount = " + this.paymentInfo.paymentAmount + ", taxRate = " + taxRate + ", tax = " + tax);
            taxJson.put("tax", tax);
            taxJson.put("zipCode", this.taxInfo.zipCode);
            taxJson.put("stateCode", this.taxInfo.stateCode);
            taxJson.put("city", this.taxInfo.city);
            taxJson.put("county", taxResponse.getString("county"));
            taxJson.put("taxIncluded", taxResponse.getString("taxIncluded"));
            // The country is always USA here, matching the only country that gets an address
            // control.
            taxJson.put("country", "USA");
            result = taxJson.toString();
            // The amount box is rewritten first and then the whole sheet is resubmitted. A null
            // sheet or paymentManager throws NullPointerException, which is not caught here.
            updateAmountControl(tax, this.sheet);
            this.paymentManager.updateSheet(this.sheet);
            setAddressUpdateStatus(true);
            return result;
        } catch (JSONException e) {
            CommonHelpers.logInfo("[SamsungPayInApp] getTaxInfoJson, JSONException");
            // A failure returns null and leaves addressUpdateStatus and the sheet untouched.
            return null;
        }
    }

    /**
     * Variant whose tax field is a fraction rather than a percentage, with taxIncluded forced to
     * Y. For tax 0.0825 and paymentAmount 100.00, the result is (0.0825 × 100 × 100) / 100 = 8.25.
     * The stored taxRate is the fraction as text, 0.0825.
     */
    public final String getTaxInfoJsonWithoutToken(JSONObject taxResponse) {
        String result = null;
        try {
            JSONObject taxJson = new JSONObject();
            Double taxRate = Double.valueOf(taxResponse.getDouble("tax"));
            String tax = String.format(Locale.US, "%.2f", Double.valueOf(((taxRate.doubleValue() * 100.0d) * Double.parseDouble(this.paymentInfo.paymentAmount)) / 100.0d));
            this.taxInfo.taxAmount = tax;
            CommonHelpers.logInfo("[SamsungPayInApp] getTaxInfoJsonWithoutToken, paymentAmount = " + this.paymentInfo.paymentAmount + ", taxRate = " + taxRate + ", tax = " + tax);
            taxJson.put("tax", tax);
            taxJson.put("zipCode", this.taxInfo.zipCode);
            taxJson.put("stateCode", this.taxInfo.stateCode);
            taxJson.put("city", this.taxInfo.city);
            taxJson.put("taxRate", String.valueOf(taxRate));
            taxJson.put("county", taxResponse.getString("county"));
            taxJson.put("taxIncluded", "Y");
            taxJson.put("country", "USA");
            result = taxJson.toString();
            updateAmountControl(tax, this.sheet);
            this.paymentManager.updateSheet(this.sheet);
            setAddressUpdateStatus(true);
            return result;
        } catch (JSONException e) {
            CommonHelpers.logInfo("[SamsungPayInApp] getTaxInfoJsonWithoutToken, JSONException");
            // result is still null whenever this catch runs, so a failure returns null, as in
            // getTaxInfoJson.
            return result;
        }
    }

    /**
     * Uses the same brand rules as SamsungPayCustomInApp.buildPaymentInfo: VISA and MASTERCARD
     * always, and AMERICANEXPRESS and DISCOVER for listed countries. Throws if paymentInfo is null
     * or if its paymentAmount is not numeric.
     */
    public final CustomSheetPaymentInfo buildPaymentInfo(String orderNumber, String merchantId) {
        String merchantName = this.context != null ? this.context.getString(R.string.dream_sapps_samsung_electronics) : "Example Merchant Inc.";
        ArrayList allowedBrands = new ArrayList();
        String countryCode = this.country;
        CommonHelpers.logInfo("[SamsungPayInApp] country " + countryCode);
        ArrayList brands = new ArrayList();
        brands.add(SpaySdk.Brand.VISA);
        brands.add(SpaySdk.Brand.MASTERCARD);
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode.getClass();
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
        if (!allowedBrands.addAll(brands)) {
            allowedBrands.add(SpaySdk.Brand.MASTERCARD);
            allowedBrands.add(SpaySdk.Brand.VISA);
        }
        // Only US payments ask for a billing address, which is used to look up the tax
        CustomSheetPaymentInfo.AddressInPaymentSheet addressInPaymentSheet = "USA".equals(countryCode)
                ? CustomSheetPaymentInfo.AddressInPaymentSheet.NEED_BILLING_SPAY
                : CustomSheetPaymentInfo.AddressInPaymentSheet.DO_NOT_SHOW;
        CustomSheetPaymentInfo.Builder builder = new CustomSheetPaymentInfo.Builder();
        Bundle bundle = new Bundle();
        // For BRA the extra bundle carries requireCpf set to true; other countries send an empty
        // bundle.
        if ("BRA".equals(countryCode)) {
            bundle.putBoolean("requireCpf", true);
        }
        CustomSheetPaymentInfo.Builder paymentInfoBuilder = builder.setMerchantId(merchantId).setMerchantName(merchantName).setAddressInPaymentSheet(addressInPaymentSheet).setOrderNumber(orderNumber).setAllowedCardBrands(allowedBrands).setCardHolderNameEnabled(true);
        // The listener is created for every country but attached only to the USA address control
        // below.
        SamsungPaySheetListener addressListener = new SamsungPaySheetListener(this);
        CustomSheet customSheet = new CustomSheet();
        // The control ID must match the one updateAmountControl looks up, or tax updates are
        // skipped. Tax and shipping start at 0, so the first total equals paymentAmount.
        AmountBoxControl amountBoxControl = new AmountBoxControl("amountControlId", this.currencyCode);
        amountBoxControl.addItem("productItemId", "Items", Double.parseDouble(this.paymentInfo.paymentAmount), "");
        amountBoxControl.addItem("productTaxId", "Tax", 0.0d, "");
        amountBoxControl.addItem("productShippingId", "Shipping", 0.0d, "");
        amountBoxControl.setAmountTotal(Double.parseDouble(this.paymentInfo.paymentAmount), "_price_only_");
        amountBoxControl.setCurrencyCode(this.currencyCode);
        customSheet.addControl(amountBoxControl);
        if ("USA".equals(countryCode)) {
            // billingAddressControlId is the ID that updateAddressControlWithErrorCode looks up;
            // without this control, that method only logs.
            AddressControl addressControl = new AddressControl("billingAddressControlId", SheetItemType.BILLING_ADDRESS);
            addressControl.setSheetUpdatedListener(addressListener);
            customSheet.addControl(addressControl);
        }
        return paymentInfoBuilder.setCustomSheet(customSheet).setExtraPaymentInfo(bundle).build();
    }

    /**
     * Logs each new value before storing it.
     */
    public final void setAddressUpdateStatus(boolean status) {
        CommonHelpers.logInfo("[SamsungPayInApp] setAddressUpdateStatus, status = " + status);
        this.addressUpdateStatus = status;
    }

    /**
     * Marks the USA billing address control with error code -204 and resubmits the sheet. Non-USA
     * sheets have no such control, so the method only logs.
     */
    public final void updateAddressControlWithErrorCode(CustomSheet customSheet) {
        AddressControl addressControl = (AddressControl) customSheet.getSheetControl("billingAddressControlId");
        if (addressControl == null) {
            CommonHelpers.logInfo("[SamsungPayInApp] updateAddressControlWithErrorCode addressControl : null");
            return;
        }
        addressControl.setErrorCode(-204);
        customSheet.updateControl(addressControl);
        try {
            // A null paymentManager or an SDK IllegalStateException is printed rather than thrown,
            // leaving the sheet as already updated locally.
            this.paymentManager.updateSheet(customSheet);
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the item, tax and shipping lines and the total, but does not resubmit; callers
     * follow it with paymentManager.updateSheet. For paymentAmount 100.00 and tax 8.25, the total
     * becomes 108.25 and shipping is reset to 0.
     */
    public final void updateAmountControl(String tax, CustomSheet customSheet) {
        AmountBoxControl amountBoxControl = (AmountBoxControl) customSheet.getSheetControl("amountControlId");
        if (amountBoxControl == null) {
            CommonHelpers.logInfo("[SamsungPayInApp] updateAmountControl amountBoxControl : null");
            return;
        }
        amountBoxControl.updateValue("productItemId", Double.parseDouble(this.paymentInfo.paymentAmount));
        amountBoxControl.updateValue("productTaxId", Double.parseDouble(tax));
        amountBoxControl.updateValue("productShippingId", 0.0d);
        double paymentAmount = Double.parseDouble(this.paymentInfo.paymentAmount);
        amountBoxControl.setAmountTotal(Double.parseDouble(tax) + paymentAmount, "_price_only_");
        customSheet.updateControl(amountBoxControl);
    }
}
