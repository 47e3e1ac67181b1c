/*
 * Declares the operations a card-registration caller can invoke. Every argument is a String and
 * every result is void or a String. The operations cover payment-gateway authentication, browser
 * and date-picker display, the loading bar, vault card lookup and update, result and error
 * reporting, property get and set, and log submission.
 */
package com.sec.android.app.billing.unifiedpayment.interfaces;

public interface ICreditCardRegisterBridge {
    void androidAuthPG(String pgName, String authUrl, String authData, String returnUrl, String extra);

    void callBrowser(String url);

    void cancelPayment();

    void confirmPassword(String data);

    void deletePaymentInfo(String paymentInfo);

    String getCustomTabUUID();

    String getProperty(String key);

    void getVaultCardInfo(String vaultId, String data);

    String getVaultId3DS2();

    void isCardCaptureAvailable(String callback);

    String isDarkThemeOn();

    void loadComplete();

    String loadOcr(String data);

    String loadPayment();

    void loadingBarOff();

    void loadingBarOn(String message);

    /**
     * Overloaded with the two-argument form below, so implementers must supply both.
     */
    void putUrecaLog(String log);

    void putUrecaLog(String eventId, String log);

    void receiveCreditCardResult(String resultCode, String resultData);

    void receivePaymentResultError(String errorCode, String errorMessage);

    void setProperty(String key, String value);

    void showApplicationSetting();

    void showDatePicker(String date, String format, String callback);

    void showToast(String message);

    void updateVaultCardInfo(String data);
}
