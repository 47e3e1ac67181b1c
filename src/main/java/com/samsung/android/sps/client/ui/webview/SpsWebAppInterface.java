package com.samsung.android.sps.client.ui.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * SpsWebAppInterface makes the app functionality available for webapp
 **/
public class SpsWebAppInterface {

    private Context mContext;
    private static final String TAG = SpsWebAppInterface.class.getSimpleName();

    /**
     * SpsWebAppInterface constructor
     *
     * @param context
     */
    public SpsWebAppInterface(Context context) {
        mContext = context;
    }

    /**
     * @param jsonPayload analytics event payload posted from the web page
     */
    @JavascriptInterface
    public void postEvent(String jsonPayload) {
        Log.d(TAG, "Post analytics event from web = " + jsonPayload);
    }
}
