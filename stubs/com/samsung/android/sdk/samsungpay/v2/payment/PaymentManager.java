/*
 * Unlike the public SDK, which binds to the pay app and shows its payment sheet, this stub never
 * shows a sheet: both payment starts report failure at once, and every sheet or amount update
 * throws.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.List;

/**
 * Stand-in for the device wallet app's partner SDK (samsungpay v2), with the members this app calls. Payments go through the wallet app, which this device does not have: a payment fails at
 * once with ERROR_SPAY_APP_NOT_FOUND, and there is no sheet to update.
 */
public class PaymentManager extends SpaySdk {
    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet);

        void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String paymentCredential, Bundle extraPaymentData);

        void onFailure(int errorCode, Bundle errorData);
    }

    public interface CardInfoListener {
        void onResult(List cards);

        void onFailure(int errorCode, Bundle errorData);
    }

    public interface TransactionInfoListener {
        void onSuccess(PaymentInfo paymentInfo, String paymentCredential, Bundle extraPaymentData);

        void onFailure(int errorCode, Bundle errorData);

        void onCardInfoUpdated(CardInfo cardInfo);

        void onAddressUpdated(PaymentInfo paymentInfo);
    }

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
        super(context, partnerInfo);
    }

    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo info, CustomSheetTransactionInfoListener listener) {
        Bundle error = new Bundle();
        error.putInt("errorReason", ERROR_SPAY_APP_NOT_FOUND);
        listener.onFailure(ERROR_SPAY_APP_NOT_FOUND, error);
    }

    public void startInAppPay(PaymentInfo info, TransactionInfoListener listener) {
        Bundle error = new Bundle();
        error.putInt("errorReason", ERROR_SPAY_APP_NOT_FOUND);
        listener.onFailure(ERROR_SPAY_APP_NOT_FOUND, error);
    }

    public void updateAmount(PaymentInfo.Amount amount) {
        throw new IllegalStateException("no payment sheet is showing");
    }

    public void updateAmountFailed(int errorCode) {
        throw new IllegalStateException("no payment sheet is showing");
    }

    public void updateSheet(CustomSheet customSheet) {
        throw new IllegalStateException("no payment sheet is showing");
    }
}
