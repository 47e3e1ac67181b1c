package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

/**
 * One asset of a card record. Nothing reads its fields, so it holds none.
 */
public class SpsGetCardAssertsInfo {
}
