/*
 * Drives the progress bar of an account web page from WebView load progress, chosen by kind: 0 for
 * the IAP AccountActivity and any other value for the unified-payment AccountActivity. At 100 the
 * bar is hidden; below 100 it is shown, and on the unified-payment page its value is also set to
 * the progress. Exceptions in either branch are caught and logged, so a progress update never
 * stops page loading.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressWebChromeClient extends WebChromeClient {

    public final int kind;
    public final Activity activity;

    public ProgressWebChromeClient(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        int kind = this.kind;
        super.onProgressChanged(view, newProgress);
        switch (kind) {
            // Hiding is skipped when the bar is null or not shown, while showing is attempted
            // without a null check.
            case 0: {
                AccountActivity accountActivity = (AccountActivity) activity;
                try {
                    if (100 == newProgress) {
                        if (accountActivity.progressBar != null &&
                                accountActivity.progressBar.isShown()) {
                            accountActivity.progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        accountActivity.progressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default: {
                com.sec.android.app.billing.unifiedpayment.activity.AccountActivity unifiedPaymentAccountActivity = (com.sec.android.app.billing.unifiedpayment.activity.AccountActivity) activity;
                try {
                    // Both steps check the bar for null. For example, progress 40 sets the bar to
                    // 40 and shows it, and progress 100 hides it.
                    if (100 == newProgress) {
                        if (unifiedPaymentAccountActivity.progressBar != null) {
                            unifiedPaymentAccountActivity.progressBar.setVisibility(View.GONE);
                        }
                    } else if (unifiedPaymentAccountActivity.progressBar != null) {
                        unifiedPaymentAccountActivity.progressBar.setProgress(newProgress);
                        unifiedPaymentAccountActivity.progressBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
