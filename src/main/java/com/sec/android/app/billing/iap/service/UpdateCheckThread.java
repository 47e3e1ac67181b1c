/*
 * Background thread that refreshes the stored mandatory client version at most once per 12 hours.
 * It reads the last check time and version from the private BillingSettings preferences and calls
 * requestUpdateCheck when the check is stale or no version is stored. It then either stores the
 * returned code with the current time or removes both keys.
 */
package com.sec.android.app.billing.iap.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.android.app.billing.iap.network.response.vo.CodeResponse;
import app.install.AccountResult;

public final class UpdateCheckThread extends Thread {

    public final IAPService service;

    @Override
    public final void run() {
        Context context = service;

        try {
            SharedPreferences shared = context.getSharedPreferences("BillingSettings", Context.MODE_PRIVATE);
            long startTime = shared.getLong("UPClientUpdateCheckTime", 0L);
            long current = System.currentTimeMillis();
            int mandatoryVersion = shared.getInt("UPClientMandatoryVersion", 0);

            // skip when a mandatory version was stored within the last 12 hours
            boolean checkedRecently = (current >= startTime ? startTime : 0L) + 43200000L > current;

            if (!checkedRecently || mandatoryVersion == 0) {

                AccountResult account = new AccountResult(context.getApplicationContext());
                account.requestUpdateCheck();
                CodeResponse response = (CodeResponse) account.countryCode;

                SharedPreferences.Editor editor = shared.edit();
                // A missing response, or a non-positive status or code, clears both keys, so the
                // next run checks again.
                if (response == null || response.statusCode <= 0 || response.code <= 0) {
                    editor.remove("UPClientMandatoryVersion");
                    editor.remove("UPClientUpdateCheckTime");
                } else {
                    editor.putInt("UPClientMandatoryVersion", response.code);
                    editor.putLong("UPClientUpdateCheckTime", current);
                }
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UpdateCheckThread(IAPService service) {
        this.service = service;
    }
}
