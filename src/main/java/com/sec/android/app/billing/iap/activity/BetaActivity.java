/*
 * Reads the "beta" string extra from the launching intent, records it as a true flag under that
 * key in the private "BillingSettings" preferences, and finishes at once without showing a layout.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * Flags the package named in the "beta" extra in the billing settings, then closes.
 */
public class BetaActivity extends Activity {
    private static final String TAG = BetaActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String packageName = intent.getStringExtra("beta");
            BillingLogger.e(TAG, "packageName = " + packageName);
            SharedPreferences.Editor editor = getSharedPreferences("BillingSettings", Context.MODE_PRIVATE).edit();
            // The extra's value itself is the preference key, so each named package gets its own
            // flag; apply writes in the background, so finish() does not wait for the write.
            editor.putBoolean(packageName, true);
            editor.apply();
        } else {
            BillingLogger.d(TAG, "intent null");
        }

        finish();
    }
}
