/*
 * Declares the largest operation set of these interfaces. Beyond the shared browser, loading bar,
 * property, logging and error calls, it adds carrier, GPS and KCB authentication, starts for
 * several wallet apps, permission and session checks, network and Wi-Fi status queries, stored
 * payment-method numbers, success and pending result reporting, and token updates. Every argument
 * is a String except the boolean on confirmPassword.
 */
package com.sec.android.app.billing.unifiedpayment.interfaces;

public interface IPaymentBridge {
    void androidAuthCarrier(String data);

    void androidAuthGPS(String url, String data);

    void androidAuthKCB(String data);

    void androidAuthPG(String pgName, String authUrl, String authData, String returnUrl, String extra);

    void androidStartAirPay(String data, String callback);

    void androidStartMomoPay(String data);

    void androidStartPengtai(String data, String callback);

    /**
     * This is the only method with six arguments; callback is passed as a String, like every other
     * callback parameter here.
     */
    void androidStartSamsungPay(String merchantId, String orderId, String amount, String currency, String productName, String callback);

    void callBrowser(String url);

    void cancelPayment();

    void cancelPaymentForFamilyRequest();

    void checkPermission(String permission, String callback);

    String checkSession();

    /**
     * Takes a boolean that the one-argument confirmPassword of the registration interface lacks,
     * so a class implementing both needs two overloads.
     */
    void confirmPassword(String data, boolean checked);

    void deletePaymentInfo(String paymentInfo);

    String getClientInformation(String key);

    String getMobileData();

    String getMobileNetWorkStatus();

    String getPaymentMethodNumber(String key);

    void getProductImage();

    String getProperty(String key);

    String getSamsungPayCardInfo();

    String getWIFIStatus();

    String isDarkThemeOn();

    void loadComplete();

    String loadPayment();

    void loadingBarOff();

    void loadingBarOn(String message);

    void putUrecaLog(String log);

    void putUrecaLog(String eventId, String log);

    void receivePaymentResult(String resultCode, String resultMessage, String paymentId, String data);

    void receivePaymentResultError(String errorCode, String errorMessage);

    void receivePaymentResultPending();

    void recentPaymentInfo(String paymentMethod, String cardId, String data);

    void registerCreditCard();

    void registerCreditCardWidthVault(String vaultId);

    void retrieveCreditCard();

    void setDeviceWIFI(String enabled);

    void setPaymentMethodNumber(String key, String value);

    void setProperty(String key, String value);

    void showToast(String message);

    void updateTokenResult(String result);
}
