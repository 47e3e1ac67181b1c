/*
 * Base screen for a payment flow: onCreate makes the window translucent and able to show over the
 * keyguard, takes the caller uid from the shared payment helper's occupied id, reads the SDK
 * version extra, then shows the setup fragment and posts a payment-start analytics event. When
 * setup reports completion through setupFragmentListener, the setup fragment is replaced by the
 * main fragment. Both fragments are looked up by fixed tags, so an existing one is reused rather
 * than added twice. Subclasses change the flow by overriding startFragment, getMainFragment,
 * loadMainFragment or the listener.
 */
package com.samsung.android.sps.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentHelper;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;

/**
 * {@hide}
 */
public abstract class SpsBasePaymentActivity extends SpsBaseActivity {

    public final static String ONLINE_PAY_SETUP_FRAGMENT_TAG = "online_pay_setup_fragment";
    public final static String ONLINE_PAY_MAIN_FRAGMENT_TAG = "online_pay_main_fragment";
    private static final String TAG = "SpsBasePaymentActivity";
    /**
     * Wall-clock milliseconds recorded in onCreate; 0 until then.
     */
    public Long mEntranceTime_ForLogging = 0L;
    private int mCurrentId;
    private boolean mIsPayComplete;
    /**
     * Stays -1 until onCreate copies in the payment helper's occupied id.
     */
    private int callerUid=-1;
    /**
     * Left empty unless the launching intent carries an sdk_version extra; it is sent along with
     * the analytics event.
     */
    public String mSpsSdkVersion = "";


    /**
     * Stops with an error log at the first missing link among helper, payment request and card, so
     * no event is posted without a card id. The merchant name is passed in the merchant id
     * position.
     */
    private void postPaymentStartEvent() {
        SpsPaymentHelper paymentHelper = getPaymentHelper();
        if(paymentHelper == null) {
            Log.e(TAG, "Invalid payment helper for posting event.");
            return;
        }

        SpsPaymentInfo txnInfo = paymentHelper.getPaymentRequest();
        if (txnInfo == null) {
            Log.e(TAG, "Invalid payment info for posting event.");
            return;
        }

        SpsCardInfo cardInfo = txnInfo.getCardInfo();
        if (cardInfo == null) {
            Log.e(TAG, "Invalid card info for posting event.");
            return;
        }
        String cardId = cardInfo.getCardId();
        String txnAmount = txnInfo.getAmount();

        String currencyCode = txnInfo.getCurrency();

        String merchantId = txnInfo.getMerchantName();
        txnInfo.getShippingAddress();
        SpsAnalyticsManager
                .postEvent(
                        this,
                        SpsAnalyticEvent.Type.SPS_EVENT_PAYMENT_START,
                        mSpsSdkVersion,
                        merchantId,
                        txnAmount,// Transaction Amount
                        currencyCode,// Currency
                        cardId);// Card Id
    }

    @Override
    public void finish() {
        super.finish();
    }

    public int getCallerUid() {
        return callerUid;
    }

    public int getCurrentCardId() {
        return mCurrentId;
    }

    public boolean getIsPayComplete() {
        return mIsPayComplete;
    }

    /**
     * Return the main fragment, override to provide another main fragment
     */
    protected SpsMainBaseFragment getMainFragment() {
        return new SpsMainBaseFragment();
    }

    public SpsPaymentHelper getPaymentHelper() {
        // Looked up through the process-wide manager on every call instead of being cached.
        return SpsSDKManager.getInstance(this)
                .getPaymentHelper();
    }

    /**
     * Called once setup is finished and main fragment should be inflated. Override if needed.
     */
    protected void loadMainFragment() {
        // Skips all fragment work once the activity is destroyed, because the setup callback can
        // arrive after that and a transaction on a destroyed activity throws.
        if (!isDestroyed()) {
            Log.v(TAG, "loadMainFragment");

            SpsSetupBaseFragment f1 = (SpsSetupBaseFragment) getFragmentManager()
                    .findFragmentByTag(
                            ONLINE_PAY_SETUP_FRAGMENT_TAG);
            // Removing the setup fragment and adding the main one are separate commits, and both
            // are allowed after the state has been saved.
            if (f1 != null)
                getFragmentManager().beginTransaction().remove(f1)
                        .commitAllowingStateLoss();

            SpsMainBaseFragment f2 = (SpsMainBaseFragment) getFragmentManager()
                    .findFragmentByTag(
                            ONLINE_PAY_MAIN_FRAGMENT_TAG);
            // Adds the main fragment only if none with its tag exists, so a repeated completion
            // does not stack a second copy.
            if (f2 == null) {
                SpsMainBaseFragment carouselFragment = getMainFragment();
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, carouselFragment, ONLINE_PAY_MAIN_FRAGMENT_TAG)
                        .commitAllowingStateLoss();

            }
        }
    }

    /**
     * Load setup fragment to perform a setup
     */
    protected void loadSetupFragment() {
        Log.v(TAG, "loadSetupFragment");
        SpsSetupBaseFragment f = (SpsSetupBaseFragment) getFragmentManager().findFragmentByTag(
                ONLINE_PAY_SETUP_FRAGMENT_TAG);

        if (f == null) {
            SpsSetupBaseFragment setupFragment = new SpsSetupBaseFragment();
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, setupFragment, ONLINE_PAY_SETUP_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
            // The listener field is initialised when the activity is constructed, so it is ready
            // here; it is attached only to a newly created fragment, and one found by tag is left
            // as it is.
            setupFragment.setListener(setupFragmentListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setStatusBarTransparent(true);

        Intent intent = getIntent();
        if (intent != null) {

            // Uses whichever client id the payment helper reports as occupying it.
            setCallerUid(SpsSDKManager.getInstance(this).getPaymentHelper().getOccupiedId());
            if(intent.getExtras() != null && intent.getExtras().containsKey("sdk_version")) {
                mSpsSdkVersion = intent.getExtras().getString("sdk_version");
            }
            Log.d(TAG, "callerUid " + callerUid);
        }
        setContentView(R.layout.sps_payment_main_view);

        mEntranceTime_ForLogging = System.currentTimeMillis();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lets the payment screen show over the lock screen and turn the display on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // The AND with the complement clears only the light-status-bar bit and keeps every
                // other flag, which gives light status-bar icons over the translucent bar; any
                // failure is logged and ignored.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getWindowSystemUiVisibility()& ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }catch(Exception e){
            Log.d(TAG,"Exception in set system ui visibility");
        }
        startFragment();

        // Runs after startFragment, so the event is posted while setup is still showing.
        postPaymentStartEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setCallerUid(int callerUid) {
        this.callerUid = callerUid;
    }

    public void setCurrentCardId(int id) {
        mCurrentId = id;
    }

    public void setIsPayComplete(boolean isPayComplete) {
        mIsPayComplete = isPayComplete;
    }

    protected void setStatusBarTransparent(boolean transparent) {
        Log.v(TAG, "Try to change status bar transparent state.");
        if (transparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Override to customise
     */
    protected void startFragment() {
        loadSetupFragment();
    }

    /**
     * Event click listener for setup, override if needed
     */
    protected SpsSetupBaseFragment.Listener setupFragmentListener =
            new SpsSetupBaseFragment.Listener() {

                @Override
                public void onComplete() {
                    Log.v(TAG, "setupFragmentComplete");
                    loadMainFragment();
                }

                @Override
                public void onFail() {
                    // Failure only logs: the setup fragment stays in place and the activity is not
                    // finished.
                    Log.v(TAG, "setupFragmentFail");
                }
            };

}
