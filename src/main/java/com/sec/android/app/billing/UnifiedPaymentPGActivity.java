/*
 * Handles a returning URI intent. If the intent's data string begins with either of the two
 * accepted scheme prefixes, it brings UnifiedPaymentMainActivity forward with action ISP_SUCCESS
 * and marks the static appVersionName as "ISP_OK". Every path through onCreate then finishes this
 * activity, whether the intent or its data is missing or the prefix does not match.
 * ActivityRegistry holds the instance from onCreate until finish().
 */
package com.sec.android.app.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sec.android.app.billing.util.BillingLogger;

public class UnifiedPaymentPGActivity extends Activity {
	@Override
	public void finish() {
		BillingLogger.info("UnifiedPaymentPGResultActivity finish");
        ActivityRegistry.activities.remove(this);
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with the removal in finish(), so the registry entry lasts only while this
        // activity is open.
        ActivityRegistry.activities.add(this);

        BillingLogger.info("UnifiedPaymentPGResultActivity onCreate : " + this);

        // get intent
        Intent intent = getIntent();
        if (intent == null) {
            BillingLogger.info("UnifiedPaymentPGResultActivity onCreate getIntent() is null");
            finish();
        } else {
            String data = intent.getDataString();
            if (data == null) {
                BillingLogger.info("UnifiedPaymentPGResultActivity, data is null");
                finish();
            } else {
                // The startsWith checks are case-sensitive; any other data string is only logged
                // before the activity finishes.
                if (data.startsWith("APKUPMusicHub://") || data.startsWith("APKUPSamsungApps://")) {
        	        Intent resultIntent = new Intent(UnifiedPaymentPGActivity.this, UnifiedPaymentMainActivity.class);
        			// With CLEAR_TOP plus SINGLE_TOP, an existing main activity in the task has
        			// the activities above it cleared and receives this intent, instead of a
        			// second instance being created.
        			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        			resultIntent.setAction("ISP_SUCCESS");

        			BillingLogger.info("UnifiedPaymentPGResultActivity, ISP_SUCCESS : " + data);
        			// The static value is set before startActivity, so it is already in place when
        			// the intent is delivered.
        			UnifiedPaymentMainActivity.appVersionName = "ISP_OK";
        			startActivity(resultIntent);
                } else {
        			BillingLogger.info("UnifiedPaymentPGResultActivity, no data" + data);
                }
        		finish();
            }
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BillingLogger.info("UnifiedPaymentPGResultActivity onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
	    BillingLogger.info("UnifiedPaymentPGResultActivity onResume");
	}
}
