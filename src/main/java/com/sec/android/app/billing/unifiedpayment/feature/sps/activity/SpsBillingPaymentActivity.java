package com.sec.android.app.billing.unifiedpayment.feature.sps.activity;

import android.app.Fragment;
import android.content.Intent;

import com.samsung.android.sps.client.ui.SpsBasePaymentActivity;
import com.samsung.android.sps.client.ui.SpsMainBaseFragment;
import com.sec.android.app.billing.unifiedpayment.feature.sps.spass.SpsBioManager;

/**
 * The billing app's payment screen for a pay-service SDK client: the payment sheet of
 * SpsBasePaymentActivity, named by SpsBillingOperationManager.getPaymentActivityInfo, with the
 * app's sheet, whose pay step the biometric screen answers.
 */
public class SpsBillingPaymentActivity extends SpsBasePaymentActivity {
    @Override
    protected SpsMainBaseFragment getMainFragment() {
        return new SpsBillingPaymentFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment sheet = getFragmentManager().findFragmentByTag(ONLINE_PAY_MAIN_FRAGMENT_TAG);
        if (requestCode == SpsBioManager.SPS_PROCESS_AUTH && sheet instanceof SpsBillingPaymentFragment) {
            ((SpsBillingPaymentFragment) sheet).onAuthenticationResult(resultCode, data);
        }
    }
}
