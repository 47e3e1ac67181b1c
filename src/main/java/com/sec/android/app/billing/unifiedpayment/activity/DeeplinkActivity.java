/*
 * Deep link entry point that logs the incoming URI's scheme and host, or empty strings when the
 * intent carries no URI, then finishes immediately without acting on it.
 */
package com.sec.android.app.billing.unifiedpayment.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.slf4j.helpers.CommonHelpers;

public class DeeplinkActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        String scheme = "";
        String host = "";

        if (uri != null) {
            scheme = uri.getScheme();
            host = uri.getHost();
        }

        CommonHelpers.logInfo("[DeeplinkActivity] onCreated by Deeplinked. : " + scheme + "://" + host);
        finish();
    }
}
