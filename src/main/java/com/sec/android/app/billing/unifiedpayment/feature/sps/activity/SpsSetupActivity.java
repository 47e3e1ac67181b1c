/*
 * Drives the pass setup step for the billing operation manager. On creation it fetches the shared
 * manager instance and branches on the pass state: it starts a pass action with a fetched token,
 * waits for a framework update and then re-checks, or sends a result straight back. A result from
 * the launched pass action arrives in onActivityResult, where it is mapped to 0, 1 or 2 and sent
 * to the manager before the activity finishes. Returning to the activity through onRestart fetches
 * a token again and restarts the action, or finishes when no token is available.
 */
package com.sec.android.app.billing.unifiedpayment.feature.sps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.authfw.pass.sdk.listener.PassUpdateCompleteListener;
import com.samsung.android.sps.sdk.SpsConstants;
import com.samsung.android.sps.sdk.SpsStatus;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.unifiedpayment.feature.sps.SpsBillingOperationManager;
import com.sec.android.app.billing.unifiedpayment.feature.sps.a.SpsPassHelper;

@RequiresApi(api = 16)
public class SpsSetupActivity extends AppCompatActivity {

    /**
     * Set in onCreate before checkPassState runs. Every other method reads the pass or sends
     * results through it, so it must not be used before onCreate.
     */
    SpsBillingOperationManager spsManager;

    /**
     * Routes on the pass state. Each branch starts a pass action, waits and re-checks, marks the
     * status None, or reports result 2 to the operation manager.
     */
    private void checkPassState() {

        // The state is read once per call. The update branch reads it again only by calling this
        // method from the update listener.
        final int state = spsManager.getPass().getState();
        BillingLogger.debug("[SpsSetupActivity] checkPassState, state = " + state);

        switch (state) {

            case 16:
            case 17:
            {
                // States 16 and 17 make no sendResultToOperationManager call and do not finish the
                // activity.
                SpsPassHelper.setPassStatus(spsManager.getPass(), "None");
            }
            break;

            //supported but not set up yet
            case 0:
            {
                // The version check comes before the token fetch. Versions at or below 20001 skip
                // the token and report result 2.
                if(checkSamsungPassVersion()) {
                    final String passToken = SpsPassHelper.getPassToken(SpsSetupActivity.this, spsManager.getPass());
                    // Without a token the status is set to None and the method returns without
                    // reporting anything to the manager.
                    if( passToken == null ) {
                        SpsPassHelper.setPassStatus(spsManager.getPass(), "None");
                        return;
                    }
                    // Request argument 2 is the same one onRestart uses when it restarts the
                    // action.
                    SpsPassHelper.startPassAction(SpsSetupActivity.this, 2 ,passToken, null);
                }
                else {
                    sendResultToOperationManager(2, null);
                }
            }
            break;

            //Samsung Pass framework update in progress
            case 48: {
                // No result is sent here. The flow resumes only in the listener's onFinished.
                waitForFWUpdate();
            }
            break;

            default :
            {
                // Any state other than 0, 16, 17 or 48 ends here and is reported as result 2.
                BillingLogger.error("[SpsSetupActivity] checkPassState, Device do not support pass service");
                sendResultToOperationManager(2, null);
            }
            break;
        }
    }

    /**
     * Packs the same result code twice: as the int under key result, and as the stats flag of an
     * SpsStatus stored under spsstatus.
     */
    private void sendResultToOperationManager(int result, Bundle data) {
        BillingLogger.debug("[SpsSetupActivity] sendResultToOperationManager");
        SpsStatus status = new SpsStatus.Builder()
                .setStatsFlag(result)
                .build();

        Bundle resultData = new Bundle();
        // Sets the class loader so the bundle can unmarshal the SpsStatus parcelable when it is
        // read.
        resultData.setClassLoader(SpsConstants.class.getClassLoader());
        resultData.putInt("result", result);
        resultData.putParcelable("spsstatus", status);
        spsManager.sendSetupResult(resultData);
    }

    private boolean checkSamsungPassVersion() {
        BillingLogger.debug("[SpsSetupActivity] checkSamsungPassVersion()");

        //check Samsung Pass version
        final int presentPassVersion = spsManager.getPass().getVersion();

        BillingLogger.debug("[SpsSetupActivity] checkSamsungPassVersion,presentPassVersion = " + String.valueOf(presentPassVersion));
        // For example, version 20001 returns false and 20002 returns true.
        if(presentPassVersion <= 20001) {
            BillingLogger.error("[SpsSetupActivity] checkSamsungPassVersion, Samsung Pass doesn't support process");
            return false;
        }

        return true;
    }

    private void waitForFWUpdate() {
        BillingLogger.debug("[SpsSetupActivity] waitForFWUpdate()");

        // The dialog stays on screen until the update listener dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("[SpsSetupActivity] waitForFWUpdate, Samsung Pass Framework Updating");
        dialog.show();

        //add listener for Samsung Pass update complete
        spsManager.getPass().registerPassFwUpdateCompleteListener(new PassUpdateCompleteListener() {
            @Override
            public void onFinished() {
                BillingLogger.debug("[SpsSetupActivity] waitForFWUpdate, pass update complete");
                dialog.dismiss();
                // If the state is still 48 on the re-check, another dialog is shown and another
                // listener is registered.
                checkPassState();//recheck Samsung pass status
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLogger.debug("[SpsSetupActivity] onActivityResult, resultCode = " + String.valueOf(resultCode));

        // When the activity is already finishing, no result is sent and no finish is requested.
        if( isFinishing() == false ) {
            int setupResult;
            // For example, RESULT_OK (-1) maps to 0 and RESULT_CANCELED (0) maps to 1. Any other
            // code, such as RESULT_FIRST_USER (1), maps to 2.
            if(resultCode == RESULT_OK ) {
                setupResult = 0;
            } else if (resultCode == RESULT_CANCELED ) {
                setupResult = 1;
            } else {
                setupResult = 2;
            }

            sendResultToOperationManager(setupResult, null);

            // Finish runs only after the result has been handed to the operation manager.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpsSetupActivity.this.finish();
                    // Fades out instead of using the default activity transition.
                    SpsSetupActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingLogger.debug("[SpsSetupActivity] onCreate");
        // Passes null to getInstance. The returned instance is shared with the rest of the billing
        // flow.
        spsManager = SpsBillingOperationManager.getInstance(null);
        checkPassState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingLogger.debug("[SpsSetupActivity] onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BillingLogger.debug("[SpsSetupActivity] onRestart()");

        // Each restart fetches a fresh token instead of reusing the one from checkPassState.
        String token = SpsPassHelper.getPassToken(SpsSetupActivity.this, spsManager.getPass());
        if (token != null) {
            SpsPassHelper.startPassAction(SpsSetupActivity.this, 2, token, null);
        } else {
            // No result is sent to the manager on this path before finishing.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }



    }


}
