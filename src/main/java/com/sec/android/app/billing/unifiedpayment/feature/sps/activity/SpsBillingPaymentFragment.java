package com.sec.android.app.billing.unifiedpayment.feature.sps.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.client.ui.SpsMainBaseFragment;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsPassHelper;
import com.sec.android.app.billing.unifiedpayment.feature.sps.spass.SpsBioManager;
import com.sec.android.app.billing.util.BillingLogger;

/**
 * The billing app's payment sheet: its pay control, in the sheet's bottom container, runs the
 * payment authentication on the biometric screen with the authenticator the pass framework offers.
 * The pay server's authorisation approves the transaction; a refused or cancelled authentication
 * fails it. The biometric screen drives the sheet's progress spinner while it works.
 */
public class SpsBillingPaymentFragment extends SpsMainBaseFragment {
    private static final String SHOW_PROGRESS = "com.sec.android.app.billing.unifiedpayment.feature.sps.spass.showprogessbar";
    private static final String CLOSE_PROGRESS = "com.sec.android.app.billing.unifiedpayment.feature.sps.spass.closeprogressbar";

    /** The pay server's answer to the authentication, handed to the caller on approval. */
    private String mAuthorisation;

    private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPaymentProgressSpinner.setVisibility(SHOW_PROGRESS.equals(intent.getAction()) ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected boolean isAuthenticationBottomViewSupported() {
        return true;
    }

    @Override
    protected void setAuthenticationBottomViewContainer() {
        View pay = LayoutInflater.from(mActivity).inflate(R.layout.sps_pay_button, mBottomContainer, false);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingLogger.debug("[SpsBillingPaymentFragment] pay");
                SpsBillingOperationManager manager = SpsBillingOperationManager.getInstance(mActivity);
                SpsPassHelper.startPassAction(mActivity, SpsBioManager.SPS_PROCESS_AUTH,
                        SpsPassHelper.getPassToken(mActivity, manager.getPass()), mSpsPaymentInfo);
            }
        });
        mBottomContainer.addView(pay);
        IntentFilter filter = new IntentFilter(SHOW_PROGRESS);
        filter.addAction(CLOSE_PROGRESS);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mProgressReceiver, filter);
    }

    /** The biometric screen's result; RESULT_OK carries the pay server's authorisation. */
    void onAuthenticationResult(int resultCode, Intent data) {
        BillingLogger.debug("[SpsBillingPaymentFragment] onAuthenticationResult, resultCode = " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            mAuthorisation = data.getStringExtra(SpsBioManager.KEY_REQUESTRUNNABLE_RESPONSE);
            doApprove();
        } else {
            // A cancelled authentication reaches the caller as cancelled (1), a refused one as a failure.
            doFail(resultCode == Activity.RESULT_CANCELED ? 1 : resultCode);
        }
    }

    @Override
    public void doApprove() {
        if (mPaymentHelper != null) {
            mPaymentHelper.approveTransaction(SpsSDKManager.getSpsOperationManager().buildSpsStatus(200, mAuthorisation));
            mPaymentHelper = null;
            finishOnlinePayActivity();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mProgressReceiver);
        super.onDestroy();
    }
}
