/*
 * Shows a terms page in a WebView. Accepting stores a flag in private preferences and starts setup
 * through the operation manager. Pressing back sends result 1 through sendSetupResult before the
 * screen closes.
 */
package com.samsung.android.sps.client.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;

public class SpsTnCActivity extends Activity {
    private String mTnCUrl = "https://cdn.stg.billing.example/tnc/sps/v1/index.html";

    @Override
    public void onBackPressed() {
        Log.d("TNC", "onBackPressed: cancel pressed");
        Bundle bundle = new Bundle();
        bundle.putInt("result", 1);
        // The result is sent before super.onBackPressed() closes the screen.
        SpsSDKManager.getSpsOperationManager().sendSetupResult(bundle);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sps_tnc_main);

        WebView tncView = (WebView)findViewById(R.id.tnc_webview);
        tncView.loadUrl(mTnCUrl);

        TextView acceptTv = (TextView)findViewById(R.id.tnc_accept);
        acceptTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remember that the tnc has been accepted
                SharedPreferences prefs = getSharedPreferences("SpsSharedPreference", MODE_PRIVATE);
                // apply() writes the "sps_tnc" flag in the background, without blocking the click.
                prefs.edit().putBoolean("sps_tnc", true).apply();

                // finish() after starting setup takes the terms screen off the back stack.
                SpsSDKManager.getSpsOperationManager().startSetupActivity(null,null);
                finish();
            }
        });
    }
}
