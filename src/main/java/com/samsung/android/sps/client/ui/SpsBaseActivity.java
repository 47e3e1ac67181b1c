package com.samsung.android.sps.client.ui;

import android.app.Activity;

/**
 * Any UI in SPS client SDK should start from SpsBaseActivity.
 */
public class SpsBaseActivity extends Activity {
    /**
     * Adds no state or behaviour beyond Activity. Payment screens extend it.
     */
    public SpsBaseActivity() {
    }
}
