package com.sec.android.app.billing.unifiedpayment.feature.sps.info.response;

/**
 * One certificate of the server's updated certificate list. Nothing reads its fields, so it holds none.
 */
public class SpsCertUpdatedCertificateInfo {
}
