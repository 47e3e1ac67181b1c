package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

/**
 * The card of a charge response. Nothing reads its fields, so it holds none.
 */
public class SpsChargeCardInfo {
}
