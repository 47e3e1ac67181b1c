/*
 * Drives the payment setup screen shown inside a SpsBasePaymentActivity host. Attaching stores the
 * host, and creating the view inflates the layout and runs startSetupSequence. That sequence shows
 * a progress dialog and queues a 60-second timer, fetches the payment helper, hides the dialog and
 * cancels the timers, then calls the listener's onComplete on the UI thread. Timers, the dialog
 * and doFail all pass through isActivityAlive. doFail cancels every timer and rejects the payment
 * through the helper only while the host and helper are still valid.
 */
package com.samsung.android.sps.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.controller.payment.SpsPaymentHelper;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.sdk.SpsStatus;

public class SpsSetupBaseFragment extends Fragment {

    private final String TAG = "SpsSetupBaseFragment";
    /**
     * Assigned by casting the attach context. A host that is not a SpsBasePaymentActivity makes
     * that cast throw ClassCastException.
     */
    protected SpsBasePaymentActivity mActivity = null;
    /**
     * Null until preparePaymentInfo runs. Until then isActivityAlive returns false, so doFail
     * rejects nothing.
     */
    protected SpsPaymentHelper mPaymentHelper;
    protected View mView;
    private ProgressDialog mProgressDialog;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mSetupSessionTimeout;
    protected PackageManager mPackageManager;
    protected Button mOnlinePayCancel;
    protected RelativeLayout mSamsungPayBranding_layout;
    protected Listener mListener;
    /**
     * The timer is built inside this main-looper handler so that its onFinish runs on the main
     * thread, whichever thread calls startTimer.
     */
    private Handler mCountDownTimerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // 60 seconds with one-second ticks; the ticks are ignored, and expiry calls
            // doFail(-101).
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Do nothing
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Transaction closed ");
                    doFail(-101);
                }
            };
            Log.d(TAG, "Timer start");
            mCountDownTimer.start();
        }
    };

    /**
     * Conditions are checked in order and only the first failing one is logged. It returns true
     * only when the host exists and is not finishing, the fragment is added, and the payment
     * helper is set.
     */
    private boolean isActivityAlive() {
        if(getActivity() == null || mActivity == null || mActivity.isFinishing()) {
            Log.e(TAG, "Host activity is gone!");
        }else if(!isAdded()) {
            Log.e(TAG, "Fragment is not added to its activity");
        }else if(mPaymentHelper == null) {
            Log.e(TAG, "Invalid payment helper object detected!");
        }else {
            return true;
        }
        return false;
    }

    private void onAttachedToContext(Context context) {
        Log.v(TAG, "onAttach to context");
        if(context == null) {
            Log.e(TAG, "context is null");
        }
        mActivity = (SpsBasePaymentActivity) context;
        if(mActivity == null) {
            Log.e(TAG, "mActivity is null");
        }
    }

    /**
     * 300000 ms is five minutes. Any earlier session timer is cancelled first so that only one
     * runs. On expiry it fails the payment and then finishes the host.
     */
    private void setSetupSessionTimeOut() {
        if (mSetupSessionTimeout != null)
            mSetupSessionTimeout.cancel();
        mSetupSessionTimeout = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                //do nothing
            }
            public void onFinish() {
                Log.d(TAG, "Setup Session Timeout : Session closed ");
                doFail(-101);
                mActivity.finish();
            }
        };
        mSetupSessionTimeout.start();
    }

    private void showProgressDialog(boolean show) {
        showProgressDialog(show, mActivity.getResources().getString(R.string.verifying_retailer));
    }

    private void showProgressDialog(final boolean show, final String msg) {
        // Showing starts the 60-second timer before the dialog is posted. The dialog object is
        // reused if it exists and is not cancelable, so back cannot dismiss it.
        if (show == true) {
            startTimer();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mActivity, R.style.Rare_ProgressDialog);
                    }
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            });;
        } else {
            // cancelTimer already posts a dismissal when the host is alive. The second runnable
            // below then finds mProgressDialog null and does nothing.
            cancelTimer();
            if (isActivityAlive() == true) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * The old timer is cancelled here directly. The new one is created only when message 0 is
     * handled, so cancelTimer's removeMessages(0) can stop it before it exists.
     */
    private void startTimer() {
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimerHandler.sendEmptyMessage(0);
    }

    /**
     * Stops the session timeout, the pending start message and the running countdown, then
     * dismisses the dialog if the host is still alive.
     */
    protected void cancelTimer() {
        Log.d(TAG, "Timer cancel");
        if (mSetupSessionTimeout != null) {
            mSetupSessionTimeout.cancel();
            mSetupSessionTimeout = null;
        }
        mCountDownTimerHandler.removeMessages(0);
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (isActivityAlive() == true) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * The extra argument is only logged. The status sent always carries flag 2 and extra reason
     * -999, whatever value is passed.
     */
    public void doFail(int extra) {
        Log.v(TAG, "doFail() extra: " + extra);
        cancelTimer();

        if (isActivityAlive() == true) {
            SpsStatus spsStatus = new SpsStatus.Builder()
                    .setStatsFlag(2)
                    .setExtraReason(-999)
                    .build();
            mPaymentHelper.rejectPayment(spsStatus);
        } else {
            Log.d(TAG, "Activity is already gone!");
        }
    }

    /**
     * From API 23, the framework's onAttach(Context) also calls this method, so the SDK check
     * keeps onAttachedToContext from running twice.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v(TAG, "onAttach api below 23");
            onAttachedToContext(activity);
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(TAG, "onAttach api over 23");
        onAttachedToContext(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView ");
        mView = inflater.inflate(R.layout.sps_payment_setup, container, false);
        // This relies on onAttach having already set mActivity.
        mPackageManager = mActivity.getPackageManager();
        mSamsungPayBranding_layout = (RelativeLayout) mView.findViewById(R.id.samsung_pay_branding);
        mOnlinePayCancel = (Button) mView.findViewById(R.id.onlinepay_main_cancel);
        mOnlinePayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the host directly, without doFail or the listener.
                mActivity.finish();
            }
        });
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy ");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(TAG, "onViewCreated");
        // The setup sequence starts before super.onViewCreated is called.
        startSetupSequence();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Always returns true. The progress dialog and its timer are started before the helper is
     * fetched.
     */
    protected boolean preparePaymentInfo() {
        showProgressDialog(true);
        if (mPaymentHelper == null) {
            mPaymentHelper = SpsSDKManager.getInstance(mActivity).getPaymentHelper();
        }
        return true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Trace on the main thread. Showing queues message 0 and shows the dialog at once. The hide
     * call then runs cancelTimer, which removes message 0 before it is handled, so the 60-second
     * timer is never built here and the dialog is dismissed right away.
     */
    protected void startSetupSequence() {
        preparePaymentInfo();
        showProgressDialog(false);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete();
                } else {
                    Log.e(TAG, "null mListener!");
                    // If setListener has not been called by the time the view is created, the
                    // sequence fails through doFail(1).
                    doFail(1);
                }
            }
        });
    }

    public interface Listener {
        void onComplete();
        void onFail();
    }
}
