/*
 * Gives other components a public face for the payment controller's protected operations. Every
 * public method except getRequestTypeForVerification forwards to the SpsPaymentController handed
 * to the constructor, reached through getController. That method instead returns the fixed "01"
 * request type. The class also declares the two listener interfaces that the controller stores and
 * clears together with the session.
 */
package com.samsung.android.sps.client.sdk.controller.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sps.client.sdk.SpsBaseHelper;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;

public class SpsPaymentHelper extends SpsBaseHelper {
    /**
     * Returned unchanged as the request type for verification.
     */
    private static final String REQUEST_TYPE_PAYMENT = "01";

    public SpsPaymentHelper(Context context, SpsPaymentController controller) {
        super(context, controller);
    }

    @Override
    protected SpsPaymentController getController() {
        // Narrows the base controller to SpsPaymentController, the type this helper's constructor
        // accepts, so the package-level payment methods can be called.
        return (SpsPaymentController) super.getController();
    }

    @Override
    public IBinder getBinder() {
        // This is the controller's ISpsPaymentManager stub, whose initiateSession starts a
        // session.
        return getController().asBinder();
    }

    public void doOccupy(int uid) {
        getController().doOccupy(uid);
    }

    public void doRelease() {
        // The int returned by the controller's release is discarded here.
        getController().doRelease();
    }

    public int getOccupiedId() {
        return getController().getOccupiedId();
    }

    public String getPackageNameForVerification() {
        // May be null when no package owns the caller uid.
        return getController().getPackageNameForVerification();
    }

    public String getProductIdForVerification() {
        return getController().getProductIdForVerification();
    }

    public String getPartnerServiceType() {
        return getController().getPartnerServiceType();
    }

    public String getRequestTypeForVerification() {
        return REQUEST_TYPE_PAYMENT;
    }

    public boolean hasOccupied() {
        return getController().hasOccupied();
    }

    public boolean isOccupiedBy(int uid) {
        return getController().isOccupiedBy(uid);
    }

    public boolean updateCardInformation(CardInfo cardInfo) {
        return getController().updateCardInformation(cardInfo);
    }

    public boolean updateCustomSheetCardInformation(CardInfo cardInfo, CustomSheet customSheet) {
        return getController().updateCustomSheetCardInfo(cardInfo, customSheet);
    }

    public boolean updateAddressInformation(PaymentInfo paymentInfo) {
        return getController().updateAddressInformation(paymentInfo);
    }

    public void approveNormalSheetTransaction(String txId, CardInfo cardInfo, Bundle customData) {
        getController().approveNormalSheetTransaction(txId, cardInfo, customData);
    }

    public void approveCustomSheetTransaction(String txId, CardInfo cardInfo, Bundle customData) {
        getController().approveCustomSheetTransaction(txId, cardInfo, customData);
    }

    public void updateSheetComposer(CustomSheet customSheet, String paymentInfo) {
        getController().updateSheetComposer(customSheet, paymentInfo);
    }

    public void approveTransaction(SpsStatus status) {
        // Sends the status to the occupying session's callback only when that status has data,
        // then unbinds the session.
        getController().approveTransaction(status);
    }

    public void rejectPayment(SpsStatus status) {
        // Unlike approveTransaction, this sends the status whenever a callback is stored, with no
        // check for data, and then unbinds.
        getController().rejectPayment(status);
    }

    public void rejectCustomSheetPayment(int sessionId, Bundle extraInfo) {
        // extraInfo is read for a "callerUid" int; a negative or missing value means the currently
        // occupied id is used.
        getController().rejectCustomSheetPayment(sessionId, extraInfo);
    }

    public void rejectPayment(int sessionId, int occupiedId) {
        getController().rejectPayment(sessionId, occupiedId);
    }

    public void setTransactionChangedListener(OnTransactionChangedListener onTransactionChangedListener) {
        // The controller keeps this listener until release or a successful unbind, after which it
        // must be set again for a new session.
        getController().setTransactionChangedListener(onTransactionChangedListener);
    }

    public void setCustomSheetTransactionChangedListener(OnCustomSheetTransactionChangedListener onTransactionChangedListener) {
        getController().setCustomSheetTransactionChangedListener(onTransactionChangedListener);
    }

    public SpsPaymentInfo getPaymentRequest() {
        return getController().getPaymentRequest();
    }

    /**
     * Callbacks for custom sheet changes: a full sheet refresh, a refresh tied to one control id
     * with payment info text, and an amount box change.
     */
    public interface OnCustomSheetTransactionChangedListener {
        void onSheetUpdated(CustomSheet customSheet);
        void onSheetUpdated(CustomSheet customSheet, int controlId, String paymentInfo);
        void onAmountBoxControlUpdated(AmountBoxControl amountBoxControl, boolean set);
    }

    /**
     * Callbacks for standard sheet changes: an updated amount or a failed amount update with a
     * reason code.
     */
    public interface OnTransactionChangedListener {
        void onUpdateUI(PaymentInfo.Amount updatedAmount);
        void onAmountUpdateFailed(int reason);
    }
}
