/*
 * Declares String-only operations for a guest payment flow. It matches the card-registration
 * interface, except that it adds callPaymentActivity and leaves out confirmPassword,
 * getVaultCardInfo, updateVaultCardInfo, isCardCaptureAvailable and showApplicationSetting.
 */
package com.sec.android.app.billing.unifiedpayment.interfaces;

public interface IGuestPaymentBridge {
    void androidAuthPG(String pgName, String authUrl, String authData, String returnUrl, String extra);

    void callBrowser(String url);

    void callPaymentActivity();

    void cancelPayment();

    void deletePaymentInfo(String paymentInfo);

    String getCustomTabUUID();

    String getProperty(String key);

    String getVaultId3DS2();

    String isDarkThemeOn();

    void loadComplete();

    String loadOcr(String data);

    String loadPayment();

    void loadingBarOff();

    void loadingBarOn(String message);

    void putUrecaLog(String log);

    void putUrecaLog(String eventId, String log);

    void receiveCreditCardResult(String resultCode, String resultData);

    void receivePaymentResultError(String errorCode, String errorMessage);

    void setProperty(String key, String value);

    /**
     * Has the same signature as in the registration interface, so one class implementing both
     * needs only one such method.
     */
    void showDatePicker(String date, String format, String callback);

    void showToast(String message);
}
