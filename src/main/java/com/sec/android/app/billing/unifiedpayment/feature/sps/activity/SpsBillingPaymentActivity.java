package com.sec.android.app.billing.unifiedpayment.feature.sps.activity;

import com.samsung.android.sps.client.ui.SpsBasePaymentActivity;

/**
 * The billing app's payment screen for a pay-service SDK client: the payment sheet of
 * SpsBasePaymentActivity, named by SpsBillingOperationManager.getPaymentActivityInfo.
 */
public class SpsBillingPaymentActivity extends SpsBasePaymentActivity {
}
