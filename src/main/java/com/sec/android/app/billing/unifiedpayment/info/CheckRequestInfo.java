/*
 * Validates incoming payment request objects and fills in their missing values. Each of the three
 * check overloads (credit card, guest and regular unified payment) passes its mandatory fields to
 * CommonHelpers.checkMandatory and returns null on the first EmptyParameterException. Otherwise it
 * writes fixed and device-derived values into the same object it received and returns that object.
 * The private IfEmpty helpers only replace a field that is null or the empty string, so values
 * supplied by the caller win. The full object is logged before and after only when
 * PaymentUtil.supportChecked is set.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.unifiedpayment.util.exception.EmptyParameterException;

import app.payment.util.PaymentUtil;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

/**
 * Static helpers only, with no fields, so calls share nothing beyond the preferences and system
 * services they read.
 */
public class CheckRequestInfo {

    /**
     * Returns the given CreditCardInfo with defaults filled in, or null if a mandatory check
     * fails, and callers must treat null as rejection. Unlike the unified checks, it needs no
     * signature or extraData, and language is stored on CreditCardInfo itself rather than on
     * DeviceInfo.
     */
    public static CreditCardInfo check(Activity activity, CreditCardInfo creditCardInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] check, CreditCardInfo");

        if (PaymentUtil.supportChecked) {
            CommonHelpers.logInfo("[CheckRequestInfo] check, received CreditCardInfo = " + CommonUtil.convertObjectToString(creditCardInfo));
        }

        // The sub-objects are read before the try block so the fill-in steps after it can use
        // them. userInfo is passed to checkMandatory before any of its getters are checked.
        DeviceInfo deviceInfo = creditCardInfo.getDeviceInfo();
        UserInfo userInfo = creditCardInfo.getUserInfo();
        try {
            CommonHelpers.checkMandatory(creditCardInfo.getAppServiceID());
            CommonHelpers.checkMandatory(creditCardInfo.getCountry());
            CommonHelpers.checkMandatory(deviceInfo);
            CommonHelpers.checkMandatory(userInfo);
            CommonHelpers.checkMandatory(userInfo.getAccessToken());
            CommonHelpers.checkMandatory(userInfo.getUserEmail());
            CommonHelpers.checkMandatory(userInfo.getUserID());
        } catch (EmptyParameterException e) {
            // Nothing has been written to the object by this point, so a rejected request is left
            // exactly as the caller sent it.
            CommonHelpers.logError("[CheckRequestInfo] check, EmptyParameterException(CreditCardInfo mandatory parameter null/empty)");
            return null;
        }

        // These values are set unconditionally and overwrite the caller's, as are the OS version
        // and dark-mode flag that follow. The IfEmpty helpers below behave differently.
        creditCardInfo.setLibraryVersion("56843");
        creditCardInfo.setTimeOffset(CommonUtil.getTimeOffset());

        deviceInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.setUpc_darkMode(CommonUtil.isDarkMode(activity) ? "Y" : "N");

        // Only an absent or empty server URL is replaced; getUpServerURL picks the default from
        // the request country.
        if (creditCardInfo.getUpServerURL() == null || "".equals(creditCardInfo.getUpServerURL())) {
            creditCardInfo.setUpServerURL(getUpServerURL(creditCardInfo.getCountry()));
        }

        // Display type is derived here because this request does not require it, while the guest
        // check insists that the caller supply it.
        setDeviceIdIfEmpty(deviceInfo);
        setDisplayTypeIfEmpty(deviceInfo, activity);
        setLanguageIfEmpty(creditCardInfo, activity);
        setMccIfEmpty(deviceInfo, activity);
        setMncIfEmpty(deviceInfo, activity);

        if (PaymentUtil.supportChecked) {
            CommonHelpers.logInfo("[CheckRequestInfo] check, modified CreditCardInfo = " + CommonUtil.convertObjectToString(creditCardInfo));
        }

        return creditCardInfo;
    }

    /**
     * Credit card requests keep the language on the top-level object; only a null or empty value
     * is replaced with the locale string from getLanguage.
     */
    private static void setLanguageIfEmpty(CreditCardInfo creditCardInfo, Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] setLanguageIfEmpty(CreditCardInfo)");
        if (creditCardInfo.getLanguage() == null || "".equals(creditCardInfo.getLanguage())) {
            creditCardInfo.setLanguage(getLanguage(activity));
        }
    }

    /**
     * Guest variant. It checks a wider set of fields than the others, including every product
     * detail entry and the three billing-interface URLs. It returns null on any failed check or
     * when extraData is not valid JSON. It always sets confirmPasswordYN to N, and unlike the
     * regular check it does not derive the display type, OS version, date format, time offset or
     * dark-mode flag.
     */
    public static UnifiedPaymentGuestInfo check(Activity activity, UnifiedPaymentGuestInfo unifiedPaymentGuestInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] check, UnifiedPaymentGuestInfo");

        String publicLogMsg = "[CheckRequestInfo] check, EmptyParameterException(UnifiedPaymentInfo mandatory parameter null/empty)";

        if (PaymentUtil.supportChecked) {
            CommonHelpers.logInfo("[CheckRequestInfo] check, received unifiedPaymentGuestInfo = " + CommonUtil.convertObjectToString(unifiedPaymentGuestInfo));
        }

        UnifiedPaymentServerInfo unifiedPaymentServerInfo = unifiedPaymentGuestInfo.getBillingServerInfo();
        DeviceInfo deviceInfo = unifiedPaymentGuestInfo.getDeviceInfo();
        PaymentInfo paymentInfo = unifiedPaymentGuestInfo.getPaymentInfo();
        ProductInfo productInfo = unifiedPaymentGuestInfo.getProductInfo();
        ServiceStoreInfo serviceStoreInfo = unifiedPaymentGuestInfo.getServiceStoreInfo();
        SignatureInfo signatureInfo = unifiedPaymentGuestInfo.getSignatureInfo();
        UserInfo userInfo = unifiedPaymentGuestInfo.getUserInfo();
        try {
            CommonHelpers.checkMandatory(unifiedPaymentGuestInfo.getAppServiceID());
            CommonHelpers.checkMandatory(unifiedPaymentGuestInfo.getStoreRequestID());
            CommonHelpers.checkMandatory(unifiedPaymentServerInfo);
            CommonHelpers.checkMandatory(deviceInfo);
            CommonHelpers.checkMandatory(deviceInfo.getDeviceUID());
            CommonHelpers.checkMandatory(deviceInfo.getDisplayType());
            CommonHelpers.checkMandatory(paymentInfo);
            CommonHelpers.checkMandatory(paymentInfo.getPaymentType());
            CommonHelpers.checkMandatory(productInfo);
            // Guest requests must also carry the tax and tax-included values, which the regular
            // check does not require.
            CommonHelpers.checkMandatory(productInfo.getCurrency());
            CommonHelpers.checkMandatory(productInfo.getTax());
            CommonHelpers.checkMandatory(productInfo.getTaxIncluded());
            CommonHelpers.checkMandatory(productInfo.getTotalAmount());

            ProductDetailInfo[] productDetailInfos = productInfo.getDetailProductInfos();
            CommonHelpers.checkMandatory(productDetailInfos);

            // Every detail entry needs an amount, product ID, name and tax. An empty array runs
            // the loop zero times, so no entry is checked.
            for (ProductDetailInfo p : productDetailInfos) {
                CommonHelpers.checkMandatory(p.getAmount());
                CommonHelpers.checkMandatory(p.getProductID());
                CommonHelpers.checkMandatory(p.getProductName());
                CommonHelpers.checkMandatory(p.getTax());
            }

            CommonHelpers.checkMandatory(serviceStoreInfo);
            CommonHelpers.checkMandatory(serviceStoreInfo.getCountry());
            CommonHelpers.checkMandatory(serviceStoreInfo.getBillingInterfaceURL());
            // All three callback URLs are required; the container is checked on the line above, so
            // these getter chains run only after it passes.
            CommonHelpers.checkMandatory(serviceStoreInfo.getBillingInterfaceURL().getGetTaxInfoURL());
            CommonHelpers.checkMandatory(serviceStoreInfo.getBillingInterfaceURL().getNotiPaymentResultURL());
            CommonHelpers.checkMandatory(serviceStoreInfo.getBillingInterfaceURL().getRequestOrderURL());

            CommonHelpers.checkMandatory(signatureInfo);
            CommonHelpers.checkMandatory(signatureInfo.getBaseString());
            CommonHelpers.checkMandatory(signatureInfo.getSignature());
            CommonHelpers.checkMandatory(signatureInfo.getTimeStamp());
            CommonHelpers.checkMandatory(userInfo);
            CommonHelpers.checkMandatory(userInfo.getAccessToken());
            CommonHelpers.checkMandatory(userInfo.getUserEmail());
            CommonHelpers.checkMandatory(userInfo.getUserID());
        } catch (EmptyParameterException e) {
            CommonHelpers.logError(publicLogMsg);
            return null;
        }

        // This runs after the mandatory checks, so a request that fails the extraData JSON test
        // below comes back as null even though its library version has already been written.
        unifiedPaymentGuestInfo.setLibraryVersion("56843");
        if (CommonUtil.isValidJsonFormat(unifiedPaymentGuestInfo.getExtraData())) {
            if (unifiedPaymentServerInfo.getUpServerURL() == null || "".equals(unifiedPaymentServerInfo.getUpServerURL())) {
                unifiedPaymentServerInfo.setUpServerURL(getUpServerURL(serviceStoreInfo.getCountry()));
            }

            setDeviceIdIfEmpty(deviceInfo);
            setLanguageIfEmpty(deviceInfo, activity);
            setMccIfEmpty(deviceInfo, activity);
            setMncIfEmpty(deviceInfo, activity);
            // USIM type is always overwritten from the current SIM state, not only when it is
            // empty.
            deviceInfo.setUsimType(getUsimType(activity));
            paymentInfo.setExceptionPaymentMethodsInternal(getCheckExceptionSamsungPayPaymentMethods(activity, serviceStoreInfo.getCountry()));
            // Guest payments force password confirmation to N whatever the caller sent, whereas
            // the regular check only turns an empty value into Y.
            paymentInfo.setConfirmPasswordYN("N");
            // Recent payment is looked up under the RECENT_PAYMENT group with the user ID as key.
            // The line after it reads RECENT_PAYMENT_INFO, a fixed key that is the same for every
            // user.
            paymentInfo.setRecentPayment(CommonHelpers.getStringPreference(activity, "RECENT_PAYMENT", userInfo.getUserID()));
            paymentInfo.setRecentPaymentInfo(CommonHelpers.getStringPreference(activity, "RECENT_PAYMENT", "RECENT_PAYMENT_INFO"));


            if (PaymentUtil.supportChecked) {
                CommonHelpers.logInfo("[CheckRequestInfo] check, modified unifiedPaymentGuestInfo = " + CommonUtil.convertObjectToString(unifiedPaymentGuestInfo));
            }

            return unifiedPaymentGuestInfo;
        } else {
            CommonHelpers.logError("[CheckRequestInfo] check, extraData is not JSON format.");
            return null;
        }
    }

    /**
     * Unified requests keep the language on DeviceInfo. Like the CreditCardInfo overload, this
     * only fills a null or empty value.
     */
    private static void setLanguageIfEmpty(DeviceInfo deviceInfo, Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] setLanguageIfEmpty(DeviceInfo)");
        if (deviceInfo.getLanguage() == null || "".equals(deviceInfo.getLanguage())) {
            deviceInfo.setLanguage(getLanguage(activity));
        }
    }

    /**
     * Regular unified payment variant. For the MDE service ID it first runs checkForMde, which can
     * replace DeviceUID before the mandatory checks read it. Only the first product detail entry
     * is validated, and the auth app ID is required unless the access token marks a guest
     * checkout. Once the checks pass, it fills device, carrier, language and password defaults,
     * and then subscription defaults chosen by payment type.
     */
    public static UnifiedPaymentInfo check(Activity activity, UnifiedPaymentInfo unifiedPaymentInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] check,UnifiedPaymentInfo");

        if (PaymentUtil.supportChecked) {
            CommonHelpers.logInfo("[CheckRequestInfo] check, received UnifiedPaymentInfo = " + CommonUtil.convertObjectToString(unifiedPaymentInfo));
        }

        DeviceInfo deviceInfo = unifiedPaymentInfo.getDeviceInfo();
        ProductInfo productInfo = unifiedPaymentInfo.getProductInfo();
        SignatureInfo signatureInfo = unifiedPaymentInfo.getSignatureInfo();
        PaymentInfo paymentInfo = unifiedPaymentInfo.getPaymentInfo();
        ServiceStoreInfo serviceStoreInfo = unifiedPaymentInfo.getServiceStoreInfo();
        UserInfo userInfo = unifiedPaymentInfo.getUserInfo();

        // The comparison ignores case, so mde_app_service_id also matches. This branch runs before
        // the extraData and mandatory checks, so the DeviceUID validated below is the one taken
        // from the cached account info.
        if ("MDE_APP_SERVICE_ID".equalsIgnoreCase(unifiedPaymentInfo.getAppServiceID())) { // MDE
            try {
                checkForMde(activity, unifiedPaymentInfo, deviceInfo);
            } catch (EmptyParameterException e) {
                // A missing cached account entry reaches this catch as EmptyParameterException and
                // rejects the request just like a missing field.
                CommonHelpers.logInfo("[CheckRequestInfo] check, EmptyParameterException(DeviceUID is empty in preference.)");
                return null;
            } catch (JSONException e) {
                CommonHelpers.logError("[CheckRequestInfo] check, JSONException");
                e.printStackTrace();
                return null;
            }
        }

        // Here extraData is tested before the mandatory fields, the reverse of the guest order, so
        // bad JSON rejects the request before any field is checked.
        if (!CommonUtil.isValidJsonFormat(unifiedPaymentInfo.getExtraData())) {
            CommonHelpers.logError("[CheckRequestInfo] check, extraData is not JSON format.");
            return null;
        }

        try {
            CommonHelpers.checkMandatory(unifiedPaymentInfo.getAppServiceID());
            CommonHelpers.checkMandatory(unifiedPaymentInfo.getStoreRequestID());
            CommonHelpers.checkMandatory(deviceInfo);
            CommonHelpers.checkMandatory(paymentInfo);
            CommonHelpers.checkMandatory(productInfo);
            CommonHelpers.checkMandatory(serviceStoreInfo);
            CommonHelpers.checkMandatory(signatureInfo);
            CommonHelpers.checkMandatory(userInfo);
            CommonHelpers.checkMandatory(deviceInfo.getDeviceUID());
            CommonHelpers.checkMandatory(paymentInfo.getPaymentType());
            CommonHelpers.checkMandatory(productInfo.getCurrency());
            CommonHelpers.checkMandatory(productInfo.getTotalAmount());
            // Only index 0 of the detail array is validated here; later entries are not checked,
            // unlike in the guest loop.
            CommonHelpers.checkMandatory(productInfo.getDetailProductInfos()[0].getAmount());
            CommonHelpers.checkMandatory(productInfo.getDetailProductInfos()[0].getProductID());
            CommonHelpers.checkMandatory(productInfo.getDetailProductInfos()[0].getProductName());
            CommonHelpers.checkMandatory(serviceStoreInfo.getCountry());
            CommonHelpers.checkMandatory(signatureInfo.getBaseString());
            CommonHelpers.checkMandatory(signatureInfo.getSignature());
            CommonHelpers.checkMandatory(signatureInfo.getTimeStamp());

            CommonHelpers.checkMandatory(userInfo.getAccessToken());
            // Example: an access token of guestcheckout, in any letter case, skips the auth app ID
            // requirement, and any other token makes that field mandatory. The token itself has
            // already been required on the line above.
            if (!isGuestCheckout(userInfo.getAccessToken())) {
                CommonHelpers.checkMandatory(userInfo.getAuthAppID());
            }
            CommonHelpers.checkMandatory(userInfo.getUserEmail());
            CommonHelpers.checkMandatory(userInfo.getUserID());
        } catch (EmptyParameterException e) {
            CommonHelpers.logError("[CheckRequestInfo] check, EmptyParameterException(UnifiedPaymentInfo mandatory parameter null/empty)");
            return null;
        }

        // Mandatory parameter already checked in above code.
        unifiedPaymentInfo.setLibraryVersion("56843");
        // Time offset and the device-derived values that follow are overwritten on every call,
        // whatever the caller sent.
        unifiedPaymentInfo.setTimeOffset(CommonUtil.getTimeOffset());
        deviceInfo.setDateFormat(getDateFormat(activity));
        deviceInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.setUsimType(getUsimType(activity));
        deviceInfo.setUpc_darkMode(CommonUtil.isDarkMode(activity) ? "Y" : "N");
        paymentInfo.setExceptionPaymentMethodsInternal(getCheckExceptionSamsungPayPaymentMethods(activity, serviceStoreInfo.getCountry()));
        paymentInfo.setRecentPayment(CommonHelpers.getStringPreference(activity, "RECENT_PAYMENT", userInfo.getUserID()));
        paymentInfo.setRecentPaymentInfo(CommonHelpers.getStringPreference(activity, "RECENT_PAYMENT", "RECENT_PAYMENT_INFO"));

        UnifiedPaymentServerInfo unifiedPaymentServerInfo = unifiedPaymentInfo.getBillingServerInfo();
        // This uses the same URL default as the other checks, keyed on the service store country
        // validated above.
        if (unifiedPaymentServerInfo.getUpServerURL() == null || "".equals(unifiedPaymentServerInfo.getUpServerURL())) {
            unifiedPaymentServerInfo.setUpServerURL(getUpServerURL(serviceStoreInfo.getCountry()));
        }

        // Simple parameter set
        setDeviceIdIfEmpty(deviceInfo);
        // Display type is derived only when the caller left it empty, whereas the guest path
        // requires it.
        setDisplayTypeIfEmpty(deviceInfo, activity);
        setLanguageIfEmpty(deviceInfo, activity);
        setMccIfEmpty(deviceInfo, activity);
        setMncIfEmpty(deviceInfo, activity);
        // An empty confirmPasswordYN becomes Y; a value the caller supplied, such as N, is kept.
        setConfirmPasswordYnIfEmpty(paymentInfo);

        // In case of subscription type payment
        if ("2".equals(paymentInfo.getPaymentType())) {
            setSubscriptionForMrc(paymentInfo);
        }
        if ("3".equals(paymentInfo.getPaymentType())) {
            setSubscriptionForMrcFree(paymentInfo);
        }
        if ("4".equals(paymentInfo.getPaymentType())) {
            setSubscriptionForTiered(paymentInfo);
        }
        if ("5".equals(paymentInfo.getPaymentType())) {
            setSubscriptionForTieredFree(paymentInfo);
        }

        if (PaymentUtil.supportChecked) {
            CommonHelpers.logInfo("[CheckRequestInfo] check, modified UnifiedPaymentInfo = " + CommonUtil.convertObjectToString(unifiedPaymentInfo));
        }

        return unifiedPaymentInfo;
    }

    /**
     * Sets the device type from the static desktop-mode state: T in desktop mode, M otherwise. It
     * copies a non-empty STORE_NAME intent extra into the store info, then replaces DeviceUID with
     * dvc_Id from the cached ACCOUNT_INFO JSON. It throws EmptyParameterException when no cached
     * entry exists and JSONException when the entry cannot be read. An empty dvc_Id leaves the
     * caller's DeviceUID as it was.
     */
    private static void checkForMde(Activity activity, UnifiedPaymentInfo unifiedPaymentInfo, DeviceInfo deviceInfo) throws EmptyParameterException, JSONException {
        CommonHelpers.logInfo("[CheckRequestInfo] MDE VD request...");
        String upc_dvcType = SemDesktopModeManager.isDesktopMode() ? "T" : "M";
        unifiedPaymentInfo.getDeviceInfo().setUpc_deviceType(upc_dvcType);

        String mStoreName = activity.getIntent().getStringExtra("STORE_NAME");
        if (!TextUtils.isEmpty(mStoreName)) {
            CommonHelpers.logInfo("[PaymentActivity] mStoreName : " + mStoreName);
            unifiedPaymentInfo.getServiceStoreInfo().setUpc_storeName(mStoreName);
        }

        String jsonResponse = CommonHelpers.getStringPreference(activity, "NAME_CACHE_DATA", "ACCOUNT_INFO");
        if (TextUtils.isEmpty(jsonResponse)) {
            throw new EmptyParameterException();
        }

        JSONObject jsonObject = new JSONObject(jsonResponse);
        String deviceIDByAccount = jsonObject.getString("dvc_Id");
        // Only the hash code of the new ID is written to the log, not the identifier itself.
        CommonHelpers.logInfo("[CheckRequestInfo] DeviceUID will be replaced with : " + ((deviceIDByAccount != null) ? deviceIDByAccount.hashCode() : "null"));

        if (!TextUtils.isEmpty(deviceIDByAccount)) {
            deviceInfo.setDeviceUID(deviceIDByAccount);
        }
    }

    /**
     * Returns an empty string when the checked wallet package is installed. Otherwise it returns
     * one fixed, space-separated list of payment method codes, which the checks store as the
     * internal exception list.
     */
    public static String getCheckExceptionSamsungPayPaymentMethods(Activity activity, String country) {
        CommonHelpers.logInfo("[CheckRequestInfo] getExceptionPaymentMethods");
        String exceptionPaymentMethods = "";
        if (!CommonUtil.isPackageExist(activity, "com.samsung.android.spay")) {
            CommonHelpers.logInfo("[CheckRequestInfo] getExceptionPaymentMethods, not support CUSP KSP KSPU KSPUD KSPUC SPW SPW WSP EUSP GSPA");
            exceptionPaymentMethods = "CUSP KSP KSPU KSPUD KSPUC SPW SPW WSP EUSP GSPA";
        }

        return exceptionPaymentMethods;
    }

    /**
     * Picks one of three layouts from the first character of the user's localized short date
     * pattern: y gives YYYY-MM-DD, M gives MM-DD-YYYY, and anything else gives DD-MM-YYYY. For
     * example, M/d/yy yields MM-DD-YYYY and dd.MM.yy yields DD-MM-YYYY.
     */
    private static String getDateFormat(Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] getDateFormat");

        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateFormat(activity);
        String localizedPattern = simpleDateFormat.toLocalizedPattern();

        String dateFormat = "";
        if (localizedPattern.startsWith("y")) {
            dateFormat = "YYYY-MM-DD";
        } else if (localizedPattern.startsWith("M")) {
            dateFormat = "MM-DD-YYYY";
        } else {
            dateFormat = "DD-MM-YYYY";
        }

        return dateFormat;
    }

    /**
     * Builds a language-underscore-country string from the CommonUtil locale codes and rewrites
     * fil to tl. For example, fil with PH gives tl_PH, and en with GB gives en_GB.
     */
    private static String getLanguage(Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] getLanguage");
        String langCode = CommonUtil.getLanguageCode(activity);
        String countryCode = CommonUtil.getCountryCode(activity);

        if ("fil".equals(langCode)) {
            CommonHelpers.logInfo("[CheckRequestInfo] setLanguageIfEmpty, 'fil' for Tagalog");
            langCode = "tl";
        }
        // Because the expression starts with a String, the char underscore is appended as text and
        // not added as a number.
        String language = langCode + '_' + countryCode;

        return language;
    }

    /**
     * Only the exact uppercase code CHN selects the first host. Any other value, including null or
     * a lowercase chn, gets the second host.
     */
    private static String getUpServerURL(String country) {
        CommonHelpers.logInfo("[CheckRequestInfo] getUpServerURL");
        String upServerUrl = "";

        if ("CHN".equals(country)) {
            upServerUrl = "https://cn.billing.example";
        } else {
            upServerUrl = "https://billing.example";
        }

        return upServerUrl;
    }

    /**
     * Returns 0 only for SIM_STATE_ABSENT. Every other state, including unknown or not-ready
     * states, returns 1.
     */
    private static String getUsimType(Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] getUsimType");
        TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (TelephonyManager.SIM_STATE_ABSENT == mTelephonyManager.getSimState()) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Matches the literal GuestCheckout ignoring case. A null token returns false, because
     * equalsIgnoreCase is called on the literal.
     */
    public static boolean isGuestCheckout(String accessToken) {
        CommonHelpers.logInfo("[CheckRequestInfo] isGuestCheckout");
        return "GuestCheckout".equalsIgnoreCase(accessToken);
    }

    private static void setConfirmPasswordYnIfEmpty(PaymentInfo paymentInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] setConfirmPasswordYnIfEmpty");

        if (paymentInfo.getConfirmPasswordYN() == null || "".equals(paymentInfo.getConfirmPasswordYN())) {
            paymentInfo.setConfirmPasswordYN("Y");
        }
    }

    /**
     * The default ID is the model name with the first match of the vendor prefix removed.
     * replaceFirst removes that text even when it is not at the start. Any brand other than the
     * exact lowercase vendor string gets the fixed string instead, whatever the model.
     */
    private static void setDeviceIdIfEmpty(DeviceInfo deviceInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] setDeviceIdIfEmpty");
        if (deviceInfo.getDeviceID() == null || "".equals(deviceInfo.getDeviceID())) {
            String deviceId = Build.MODEL.replaceFirst("SAMSUNG-", "");

            if (!"samsung".equals(Build.BRAND)) {
                CommonHelpers.logInfo("[CheckRequestInfo] setDeviceIdIfEmpty, not Samsung device");
                deviceId = "1280x960";
            }
            deviceInfo.setDeviceID(deviceId);
        }
    }

    /**
     * T is chosen only when the desktop-mode service exists, reports a state, and that state's
     * enabled value equals 4. A missing service or state falls back to M.
     */
    private static void setDisplayTypeIfEmpty(DeviceInfo deviceInfo, Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] setDisplayTypeIfEmpty");
        if (deviceInfo.getDisplayType() == null || "".equals(deviceInfo.getDisplayType())) {
            String displayType = "M";
            SemDesktopModeManager manager = (SemDesktopModeManager) activity.getSystemService("desktopmode");
            if (manager != null && manager.getDesktopModeState() != null && manager.getDesktopModeState().getEnabled() == 4) {
                displayType = "T";
            }

            deviceInfo.setDisplayType(displayType);
        }
    }

    /**
     * MCC is the first three characters of the SIM operator code. For example, 12345 gives MCC
     * 123. An empty operator code stores an empty string, so the field ends up empty rather than
     * null.
     */
    private static void setMccIfEmpty(DeviceInfo deviceInfo, Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] setMccIfEmpty");
        if (deviceInfo.getMcc() == null || "".equals(deviceInfo.getMcc())) {
            String simCode = CommonUtil.getSimOperator2(activity);
            if (!"".equals(simCode)) {
                deviceInfo.setMcc(simCode.substring(0, 3));
            } else {
                CommonHelpers.logInfo("[CheckRequestInfo] setMccIfEmpty, no MCC");
                deviceInfo.setMcc("");
            }
        }
    }

    /**
     * Reads the operator code again instead of sharing it with setMccIfEmpty and keeps everything
     * after the first three characters. For example, 12345 gives 45 and 123456 gives 456.
     */
    private static void setMncIfEmpty(DeviceInfo deviceInfo, Activity activity) {
        CommonHelpers.logInfo("[CheckRequestInfo] setMncIfEmpty");
        if (deviceInfo.getMnc() == null || "".equals(deviceInfo.getMnc())) {
            String simCode = CommonUtil.getSimOperator2(activity);
            if (!"".equals(simCode)) {
                deviceInfo.setMnc(simCode.substring(3));
            } else {
                CommonHelpers.logInfo("[CheckRequestInfo] setMncIfEmpty, no MNC");
                deviceInfo.setMnc("");
            }
        }
    }

    /**
     * Defaults for payment type 2: subscription period 1 and period type 3, each set only when
     * that field is empty.
     */
    private static void setSubscriptionForMrc(PaymentInfo paymentInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] setSubscriptionForMrc");
        if (paymentInfo.getSubscriptionPeriod() == null || "".equals(paymentInfo.getSubscriptionPeriod())) {
            paymentInfo.setSubscriptionPeriod("1");
        }

        if (paymentInfo.getSubscriptionPeriodType() == null || "".equals(paymentInfo.getSubscriptionPeriodType())) {
            paymentInfo.setSubscriptionPeriodType("3");
        }
    }

    /**
     * Payment type 3 adds the free-trial defaults, period 3 and type 1, on top of the type 2
     * subscription defaults.
     */
    private static void setSubscriptionForMrcFree(PaymentInfo paymentInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] setSubscriptionForMrcFree");
        if (paymentInfo.getSubscriptionPeriod() == null || "".equals(paymentInfo.getSubscriptionPeriod())) {
            paymentInfo.setSubscriptionPeriod("1");
        }

        if (paymentInfo.getSubscriptionPeriodType() == null || "".equals(paymentInfo.getSubscriptionPeriodType())) {
            paymentInfo.setSubscriptionPeriodType("3");
        }

        if (paymentInfo.getFreeTrialPeriod() == null || "".equals(paymentInfo.getFreeTrialPeriod())) {
            paymentInfo.setFreeTrialPeriod("3");
        }

        if (paymentInfo.getFreeTrialPeriodType() == null || "".equals(paymentInfo.getFreeTrialPeriodType())) {
            paymentInfo.setFreeTrialPeriodType("1");
        }
    }

    /**
     * Payment type 4 adds the tiered defaults (period 1, period type 3, count 1) on top of the
     * base subscription defaults.
     */
    private static void setSubscriptionForTiered(PaymentInfo paymentInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] setSubscriptionForTiered");
        if (paymentInfo.getSubscriptionPeriod() == null || "".equals(paymentInfo.getSubscriptionPeriod())) {
            paymentInfo.setSubscriptionPeriod("1");
        }

        if (paymentInfo.getSubscriptionPeriodType() == null || "".equals(paymentInfo.getSubscriptionPeriodType())) {
            paymentInfo.setSubscriptionPeriodType("3");
        }

        if (paymentInfo.getTieredPeriod() == null || "".equals(paymentInfo.getTieredPeriod())) {
            paymentInfo.setTieredPeriod("1");
        }

        if (paymentInfo.getTieredPeriodType() == null || "".equals(paymentInfo.getTieredPeriodType())) {
            paymentInfo.setTieredPeriodType("3");
        }

        if (paymentInfo.getTieredCount() == null || "".equals(paymentInfo.getTieredCount())) {
            paymentInfo.setTieredCount("1");
        }
    }

    /**
     * Payment type 5 applies the base, free-trial and tiered defaults together. Each field is
     * tested on its own, so a partly filled request keeps whatever fields it already has.
     */
    private static void setSubscriptionForTieredFree(PaymentInfo paymentInfo) {
        CommonHelpers.logInfo("[CheckRequestInfo] setSubscriptionForTieredFree");
        if (paymentInfo.getSubscriptionPeriod() == null || "".equals(paymentInfo.getSubscriptionPeriod())) {
            paymentInfo.setSubscriptionPeriod("1");
        }

        if (paymentInfo.getSubscriptionPeriodType() == null || "".equals(paymentInfo.getSubscriptionPeriodType())) {
            paymentInfo.setSubscriptionPeriodType("3");
        }

        if (paymentInfo.getFreeTrialPeriod() == null || "".equals(paymentInfo.getFreeTrialPeriod())) {
            paymentInfo.setFreeTrialPeriod("3");
        }

        if (paymentInfo.getFreeTrialPeriodType() == null || "".equals(paymentInfo.getFreeTrialPeriodType())) {
            paymentInfo.setFreeTrialPeriodType("1");
        }

        if (paymentInfo.getTieredPeriod() == null || "".equals(paymentInfo.getTieredPeriod())) {
            paymentInfo.setTieredPeriod("1");
        }

        if (paymentInfo.getTieredPeriodType() == null || "".equals(paymentInfo.getTieredPeriodType())) {
            paymentInfo.setTieredPeriodType("3");
        }

        if (paymentInfo.getTieredCount() == null || "".equals(paymentInfo.getTieredCount())) {
            paymentInfo.setTieredCount("1");
        }

    }
}
