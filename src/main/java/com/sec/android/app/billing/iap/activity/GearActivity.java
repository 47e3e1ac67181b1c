/*
 * Takes a purchase request delivered as JSON in the data extra, runs it through the request thread
 * or the purchase and account screens, and sends the outcome back through GearService as a JSON
 * string. onCreate parses the request and binds GearService and IAPService through the application
 * context. handleWatchRequest acts only when the activity is resumed and both gearService and
 * iapConnection are set; it moves requestState from STATE_NONE to STATE_RUNNING, so dispatch
 * happens at most once per instance. Methods 1 and 2 start GearRequestRunnable on a new thread,
 * while methods 3 and 4 first need a non-empty account context and otherwise open AccountActivity.
 * onActivityResult builds the reply from mErrorCode, mErrorString and, on success, item fields,
 * then sends it.
 */
package com.sec.android.app.billing.iap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.GearRequestRunnable;

import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.service.GearService;
import com.sec.android.app.billing.iap.service.IAPService;
import app.iap.util.IapErrorUtils;
import zalvalia.payment.ZalvaLiaData;
import connector.IapConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class GearActivity extends Activity {

    /**
     * No method in this class assigns it; handleWatchRequest waits for it to be non-null, and each
     * reply is sent only when it is set.
     */
    public GearService gearService = null;
    /**
     * Also must be non-null before handleWatchRequest dispatches; nothing in this class assigns
     * it.
     */
    public IapConnector iapConnection = null;
    public IAPApplication iapApplication = null;
    /**
     * Filled by parseJson from the data extra in onCreate; its method field selects the branch in
     * handleWatchRequest.
     */
    public final ZalvaLiaData purchaseRequest = new ZalvaLiaData();
    /**
     * Set on the first onResume and cleared only in onDestroy, so onResume triggers
     * handleWatchRequest just once per instance.
     */
    public boolean isResumed = false;
    /**
     * When true and gearService is set, handleWatchRequest sends the error reply instead of
     * dispatching; this class never sets it to true.
     */
    public boolean pendingError = false;
    /**
     * Guards dispatch: handleWatchRequest acts only in STATE_NONE and then moves to STATE_RUNNING,
     * and nothing after onCreate resets it.
     */
    public RequestState requestState = RequestState.STATE_NONE;
    /**
     * Two instances of the same connection class, told apart by their second argument, one per
     * bound service.
     */
    public final GearServiceConnection gearConnection = new GearServiceConnection(this, 0);
    public final GearServiceConnection iapServiceConnection = new GearServiceConnection(this, 1);

    public static final int DEFAULT_CODE = 0;

    /**
     * Sends error code 1 with its message. mJsonString is added after the first two keys, so it
     * holds the serialized text of just mErrorCode and mErrorString, and the sent string contains
     * that text nested inside it. The data extra is removed before sending. Without gearService
     * nothing is sent, but the activity still finishes.
     */
    public final void sendErrorAndFinish() {
        JSONObject errJsonObject = new JSONObject();
        try {
            errJsonObject.put("mErrorCode", String.valueOf(1));
            errJsonObject.put("mErrorString", IapErrorUtils.getErrorMessage(this, 1, null));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        try {
            if (gearService != null) {
                errJsonObject.put("mJsonString", errJsonObject.toString());
                Log.i("GearActivity", errJsonObject.toString());
                this.getIntent().removeExtra("data");
                gearService.sendMessage(errJsonObject.toString());
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    public final void handleWatchRequest() {
        Log.i("GearActivity", "handleWatchRequest : " + requestState);
        // A pending error takes priority over dispatch, but only once gearService is available to
        // carry it.
        if ( (pendingError && gearService != null) ) {
            pendingError = false;
            sendErrorAndFinish();
            return;
        }

        // All three conditions must hold. If one is missing the call only logs, and dispatch waits
        // for another call.
        if ( (isResumed && iapConnection != null && gearService != null) ) {
            // Once the state is RUNNING, later calls fall through and do nothing.
            if (requestState == RequestState.STATE_NONE) {
                requestState = RequestState.STATE_RUNNING;

                switch(purchaseRequest.method) {

                    case 1:
                    case 2:
                        startRequestThread();
                        break;

                    case 3:
                    case 4:
                        // TextUtils.isEmpty is true for null or an empty string. Either case opens
                        // AccountActivity as request 2, whose result decides in onActivityResult
                        // whether the thread starts.
                        if (TextUtils.isEmpty((String) iapApplication.iapResult.context)) {
                            startActivityForResult(new Intent(this, AccountActivity.class), 2);
                            return;
                        }
                        startRequestThread();
                        break;

                    // Any other method value gets error code 1, and the activity finishes.
                    default:
                        Log.i("GearActivity", "method: " + purchaseRequest.method);
                        sendErrorAndFinish();
                }
                return;
            }
        } else {
            if (!isResumed)
                Log.e("GearActivity", "startGear isResumed is false");
            if (iapConnection == null)
                Log.e("GearActivity", "startGear iapConnection is null");
            if (gearService == null)
                Log.e("GearActivity", "startGear gearService is null");
        }
    }

    /**
     * Runs GearRequestRunnable, built with this activity and 4, on a new thread, so the work
     * happens off the main thread.
     */
    public final void startRequestThread() {
        GearRequestRunnable requestRunnable = new GearRequestRunnable(this, 4);
        Thread t = new Thread(requestRunnable);
        t.start();
    }

    /**
     * Its result returns to onActivityResult as request code 1.
     */
    public final void startPurchase(String thirdPartyName, String itemId) {
        Log.i("GearActivity", "startPurchase");
        android.os.Bundle param = new Bundle();
        param.putString("THIRD_PARTY_NAME", thirdPartyName);
        param.putString("ITEM_ID", itemId);
        Intent intent = new Intent(this, PaymentMethodListActivity.class);
        intent.putExtras(param);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("GearActivity", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
        // Purchase result: when there is no data or no extras, error 1 is sent through
        // sendErrorAndFinish.
        case 1:
            Log.i("GearActivity", "PURCHASE");

            if (data == null || data.getExtras() == null)
                sendErrorAndFinish();
            else {
                JSONObject errJsonObject = new JSONObject();
                Bundle mExtras = data.getExtras();
                // UPDATE true forces STATUS_CODE to 1 in this local bundle. mErrorCode therefore
                // becomes "1" and mExtraString becomes UPDATE, and the status check below sends it
                // as an error without item fields.
                if ((mExtras != null) && mExtras.containsKey("UPDATE") && mExtras.getBoolean("UPDATE")) {
                    mExtras.putInt("STATUS_CODE", 1);
                    try {
                        errJsonObject
                                .put(
                                        "mErrorCode",
                                        ((mExtras.getInt("STATUS_CODE") != 0) ? String
                                                .valueOf(mExtras.getInt("STATUS_CODE")) : "0"));
                        errJsonObject.put("mErrorString",
                                IapErrorUtils.getErrorMessage(this, 1, null));
                        errJsonObject.put("mExtraString", "UPDATE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The status code is copied as text, and a missing STATUS_CODE reads as 0,
                    // which counts as success. A null ERROR_STRING or IAP_UPGRADE_URL leaves that
                    // key out, since JSONObject.put with null removes the key.
                    try {
                        if (mExtras != null) {
                            if (mExtras.getInt("STATUS_CODE") == 0) {
                                errJsonObject.put("mErrorCode", "0");
                            }
                            else {
                                errJsonObject.put("mErrorCode", String.valueOf(mExtras.getInt("STATUS_CODE")));
                            }
                            errJsonObject.put("mErrorString", mExtras.getString("ERROR_STRING"));
                            errJsonObject.put("mExtraString", mExtras.getString("IAP_UPGRADE_URL"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Success: item fields are copied from RESULT_OBJECT with optString, so a missing
                // field becomes an empty string.
                if (mExtras != null && mExtras.getInt("STATUS_CODE") == 0) {
                    try {
                        JSONObject resultObject = new JSONObject(mExtras.getString("RESULT_OBJECT"));
                        errJsonObject.put("mItemId", resultObject.optString("mItemId"));
                        errJsonObject.put("mItemName", resultObject.optString("mItemName"));
                        errJsonObject.put("mItemPrice", resultObject.optString("mItemPrice"));
                        errJsonObject.put("mItemPriceString", resultObject.optString("mItemPriceString"));
                        errJsonObject.put("mCurrencyUnit", resultObject.optString("mCurrencyUnit"));
                        errJsonObject.put("mCurrencyCode", resultObject.optString("mCurrencyCode"));
                        errJsonObject.put("mItemDesc", resultObject.optString("mItemDesc"));
                        errJsonObject.put("mItemImageUrl", resultObject.optString("mItemImageUrl"));
                        errJsonObject.put("mItemDownloadUrl", resultObject.optString("mItemDownloadUrl"));
                        errJsonObject.put("mPaymentId", resultObject.optString("mPaymentId"));
                        errJsonObject.put("mPurchaseId", resultObject.optString("mPurchaseId"));
                        errJsonObject.put("mPurchaseDate", resultObject.optString("mPurchaseDate"));
                        errJsonObject.put("mVerifyUrl", resultObject.optString("mVerifyUrl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonString = errJsonObject.toString();
                    if (gearService == null)
                        Log.e("GearActivity", "gearService null");
                    else {
                        try {
                            errJsonObject.put("mJsonString", jsonString);
                            // The full reply goes through doCheckEntryption. A result equal to
                            // request_nonce, in any letter case, is not sent, but the activity
                            // finishes either way.
                            String strCheckResult = gearService.doCheckEntryption(errJsonObject.toString());
                            if (!strCheckResult.equalsIgnoreCase("request_nonce")) {
                                Log.i("GearActivity", strCheckResult);
                                this.getIntent().removeExtra("data");
                                gearService.sendMessage(strCheckResult);
                            }
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Error replies carry the same kind of mJsonString snapshot as
                    // sendErrorAndFinish and are sent only when gearService is set.
                    try {
                        if (gearService != null) {
                            errJsonObject.put("mJsonString", errJsonObject.toString());
                            Log.i("GearActivity", errJsonObject.toString());
                            this.getIntent().removeExtra("data");
                            gearService.sendMessage(errJsonObject.toString());
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

        // Account result: RESULT_OK (-1) starts the request thread directly, because requestState
        // is already RUNNING and onResume will not dispatch again. Any other result sends error 2
        // and finishes.
        case 2:
            Log.i("GearActivity", "ACCOUNT");
            if (resultCode == -1)
                startRequestThread();
            else {
                Log.i("GearActivity", "sendErrorMessageAndFinish : 2");
                JSONObject errJsonObject = new JSONObject();
                try {
                    errJsonObject.put("mErrorCode", String.valueOf(2));
                    errJsonObject.put("mErrorString", IapErrorUtils.getErrorMessage(this, 2, null));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (gearService != null) {
                    this.getIntent().removeExtra("data");
                    gearService.sendMessage(errJsonObject.toString());
                }
                else {
                    Log.e("GearActivity", "gearService null");
                }
                finish();
                return;
            }
            break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i("GearActivity", "onCreate");
        // Reset on each creation so the new instance can dispatch once.
        requestState = RequestState.STATE_NONE;
        Bundle bundleData = this.getIntent().getExtras();
        // Without a data extra, parseJson is skipped and purchaseRequest keeps the values it was
        // constructed with.
        if (bundleData != null && bundleData.containsKey("data"))
            purchaseRequest.parseJson(bundleData.getString("data"));
        
        // The application context is cast to IAPApplication, whose iapResult supplies the account
        // context that handleWatchRequest checks.
        iapApplication = (IAPApplication) getApplicationContext();
        Intent intent = new Intent(getApplicationContext() , GearService.class);
        // Binding goes through the application context, so onDestroy unbinds through the same
        // context.
        this.getApplicationContext().bindService(intent, gearConnection, Context.BIND_AUTO_CREATE);
        Intent iapServiceIntent = new Intent(getApplicationContext() , IAPService.class);
        this.getApplicationContext().bindService(iapServiceIntent, iapServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases both service bindings and clears isResumed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        isResumed = false;
        if (gearConnection != null)
            getApplicationContext().unbindService(gearConnection);
        if (iapServiceConnection != null)
            getApplicationContext().unbindService(iapServiceConnection);
        Log.i("GearActivity", "onDestroy");
    }

    /**
     * Only replaces the stored intent, so later removeExtra calls act on the newest one;
     * purchaseRequest keeps what onCreate parsed.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Only the first resume dispatches. Later resumes, such as returning from the purchase or
     * account screen, do nothing here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!isResumed) {
            isResumed = true;
            handleWatchRequest();
        }
    }
}
