package com.sec.android.app.billing.unifiedpayment.service;

import com.sec.android.app.billing.unifiedpayment.info.CreditCardInfo;

/**
 * A card request an old-SDK caller handed to BillingService, kept until the card screen it was
 * given an intent for reads it.
 */
public final class BillingVO {
    public CreditCardInfo creditCardInfo;
}
