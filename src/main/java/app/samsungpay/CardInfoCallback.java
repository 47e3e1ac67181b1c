/*
 * Receives the Samsung Pay SDK's card-list result and records in the shared CardRegistrationState
 * whether any card is registered. Failures are only logged and leave the flag unchanged.
 */
package app.samsungpay;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.List;

import org.slf4j.helpers.CommonHelpers;

public final class CardInfoCallback implements PaymentManager.CardInfoListener {
    public final CardRegistrationState registrationState;

    public CardInfoCallback(CardRegistrationState cardRegistrationState) {
        this.registrationState = cardRegistrationState;
    }

    @Override
    public final void onFailure(int errorCode, Bundle bundle) {
        CommonHelpers.logInfo("[SamsungPayInAppCardInfo] onFailure(CardInfoListener), " + bundle);
    }

    @Override
    public final void onResult(List list) {
        // A null or empty list leaves cardRegistered as it was, which is false unless an earlier
        // result set it. The flag is only ever raised here, never cleared.
        if (list == null || list.size() <= 0) {
            CommonHelpers.logInfo("[SamsungPayInAppCardInfo] onResult(CardInfoListener), there is no card in Samsung Pay");
        } else {
            CommonHelpers.logInfo("[SamsungPayInAppCardInfo] onResult(CardInfoListener), list size : " + list.size());
            this.registrationState.cardRegistered = true;
        }
        CommonHelpers.logInfo("[SamsungPayInAppCardInfo] Is the card registered in Samsung Pay? : " + this.registrationState.cardRegistered);
    }
}
