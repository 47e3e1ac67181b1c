package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

/**
 * The decrypted part of an add-card response. Nothing reads its fields, so it holds none.
 */
public class SpsAddCardDecryptedInfo {
}
