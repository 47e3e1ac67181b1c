/*
 * Clears a per-package flag whenever a package broadcast reaches this receiver. It takes the
 * package name from the intent's data URI and stores false under that name in the private
 * BillingSettings preferences. It then logs when the action is the install-complete action or a
 * package replacement.
 */
package com.sec.android.app.billing.iap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sec.android.app.billing.util.BillingLogger;

public class IapReceiver extends BroadcastReceiver {
    private static final String TAG = IapReceiver.class.getSimpleName();
    private static final String INSTALL_COMPLETE_ACTION = "samsungapps.receiver.intent.action.INSTALL_COMPLETE";
    @Override
    public void onReceive(Context context, Intent intent) {

        BillingLogger.e(TAG,"onReceive() "+intent.getAction());

        Uri uri = intent.getData();

       // Package broadcasts carry a URI such as package:com.example.app, and its scheme-specific
       // part is the bare package name. Without data there is no key, so nothing is stored.
       if(uri == null) {
            return;
        }

        String packageName = uri.getSchemeSpecificPart();

        BillingLogger.e(TAG,"packageName = "+packageName);

        // The flag is cleared for every action this receiver gets, before the action is looked at.
        // apply() writes in the background, so onReceive does not wait on disk.
        SharedPreferences pref = context.getSharedPreferences("BillingSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(packageName, false);
        edit.apply();

        try
        {
            String action = intent.getAction();

            if (INSTALL_COMPLETE_ACTION.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action))
            {
                BillingLogger.e(TAG,"IAP INSTALL COMPLETE");
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }
}
