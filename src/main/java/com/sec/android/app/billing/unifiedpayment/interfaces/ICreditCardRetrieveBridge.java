/*
 * Declares String-only operations for a card-retrieval caller: starting card registration with or
 * without a vault id, and removing vault card info. It also has the browser, loading bar,
 * property, logging and error-reporting calls found in the registration interface.
 */
package com.sec.android.app.billing.unifiedpayment.interfaces;

public interface ICreditCardRetrieveBridge {
    void callBrowser(String url);

    void cancelPayment();

    void deletePaymentInfo(String paymentInfo);

    String getProperty(String key);

    String isDarkThemeOn();

    void loadComplete();

    String loadPayment();

    void loadingBarOff();

    void loadingBarOn(String message);

    void putUrecaLog(String log);

    void putUrecaLog(String eventId, String log);

    void receivePaymentResultError(String errorCode, String errorMessage);

    void registerCreditCard();

    void registerCreditCardWidthVault(String vaultId);

    void removeCreditCardVaultInfo(String vaultId, String cardId, String data, String callback);

    void setProperty(String key, String value);

    void showToast(String message);
}
