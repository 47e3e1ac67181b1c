/*
 * Hosts a card-enrollment web form in a WebView. onCreate gathers prefill data, either from scan
 * extras or from card details fetched through the browser processor, and loads the registration
 * page; when the page finishes, loadJs pushes that data into the form with a JavaScript call. The
 * page answers in two ways: through the listener given to the web view client (token ready, page
 * started and finished, load errors, Enter key) and through the spsInterface bridge, which records
 * the current page and whether the form holds unsaved input. A ready token is enrolled with the
 * server. Most exit paths go through finishActivity, which sets an activity result, sends a local
 * broadcast, or stores the status so onDestroy can reply to the SDK callback. Start and finish
 * analytics events are posted along the way, with brand, last four digits and card source taken
 * from whichever source has them.
 */
package com.samsung.android.sps.client.ui.card.enrollment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.controller.card.SpsCardHelper;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.client.ui.card.ccr.OCR;
import com.samsung.android.sps.client.ui.webview.CardInfo;
import com.samsung.android.sps.client.ui.webview.SpsWebViewListener;
import com.samsung.android.sps.client.ui.webview.SpsWebviewClient;
import com.samsung.android.sps.common.SpsOperationCallback;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.common.browser.SpsBrowserCardDetailCallback;
import com.samsung.android.sps.common.browser.SpsBrowserCardDetailInfo;
import com.samsung.android.sps.common.browser.SpsBrowserCardListItem;
import com.samsung.android.sps.common.browser.SpsBrowserProcessor;
import com.samsung.android.sps.common.browser.SpsBrowserProcessorError;
import com.samsung.android.sps.common.utils.SpsCommonConstants;
import com.samsung.android.sps.common.utils.SpsCommonUtils;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsConstants;
import com.samsung.android.sps.sdk.SpsStatus;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpsAddCardActivity extends Activity {
    /**
     * Operation name passed to enrollCardToServer through mOperation; onCreate always sets
     * mOperation to this value.
     */
    private static final String ADD_NEW_CARD = "ADD_NEW_CARD";
    private static final String TAG = SpsAddCardActivity.class.getSimpleName();
    /**
     * Expected length of a stored expiry date in MMyyyy form; any other length makes the month and
     * year helpers return empty strings.
     */
    private final int DEFAULT_EXPIRY_DATE_LENGTH = 6;
    /**
     * Raw JSON text of saved addresses from the "address" extra; loadJs strips backslashes from it
     * before parsing it as an array.
     */
    private String mAddressList;
    private SpsCardHelper mCardHelper;
    /**
     * Prefill source for the form. It stays null until onCreate builds it from scan extras or the
     * browser lookup succeeds, and loadJs replaces null with an all-empty instance.
     */
    private SpsBrowserCardDetailInfo mCardInfo = null;
    private String mOperation;
    /**
     * Page index reported by the web form through changePage; onBackPressed will not close on page
     * 2 and hands the back action to the page instead.
     */
    private int mPageNum = 1;
    /**
     * Status held for a deferred reply. finishActivity sets it when no result or broadcast can
     * reach a live caller, and onDestroy sends it through replyToSDK.
     */
    private SpsStatus mSpsResultStatus;
    private WebView mWebView;
    private String mTitle;
    private String mUrl;
    /**
     * Taken from the "sdkVersion" extra when present, otherwise filled from the client request
     * when analytics are posted; it is also passed to enrollCardToServer.
     */
    private String mSpsSdkVersion = "";
    /**
     * Filled from the client request by whichever analytics method runs first, then reused by the
     * other.
     */
    private String mMerchantName = "";
    /**
     * Brand and last four reported in analytics; set from browser extras, from the decoded token
     * after a failed enrollment, or (last four only) from the account number.
     */
    private String mCardBrand = "";
    private String mCardLast4 = "";
    private String mCardId = "";
    /**
     * Makes onPageFinished run loadJs once per page load; it is reset to true before the page is
     * reloaded with a server error, so the form is filled again.
     */
    private boolean mIsFirstLaunch = true;
    /**
     * Where the card data came from, for analytics; starts as user-entered and onCreate switches
     * it to OCR scan or browser.
     */
    private String mCardSource = SpsAnalyticEvent.Data.CARD_SOURCE_USER_ENTERED.getString();
    /**
     * Guards the start analytics event so it is posted at most once per activity, even when the
     * page is reloaded after a server error.
     */
    private boolean mEventPosted = false;
    /**
     * Lifecycle state of the scanning activity as passed by the launcher; together with
     * mIsCardListActivityAlive it decides how finishActivity and onDestroy report the result.
     */
    private int mOcrActivityStatus = SpsCommonConstants.OCR_STATUS_ALIVE;
    private boolean mIsCardListActivityAlive = false;
    /**
     * Server error JSON from a failed enrollment, handed to loadJs on the next page finish; empty
     * means no error block is sent.
     */
    private String mServerErrorMsg = "";
    /**
     * Set by the form through formEntered and cleared by backToApp; while true, back presses are
     * forwarded to the page instead of closing.
     */
    private boolean mHasUnsavedInfo = false;

    /**
     * Creates the card helper, picks the page URL by debug level and reads launch extras. It then
     * either finishes at once when offline, or prepares prefill data and loads the page. When card
     * details come from the browser processor the lookup is asynchronous, so the page is requested
     * only inside its success callback; on failure the activity finishes with an internal error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sps_activity_card_enroll);

        // Keeps an existing helper; on a freshly created instance the field is always null here.
        if (mCardHelper == null) {
            mCardHelper = SpsSDKManager.getInstance(this).getCardHelper();
        }

        mWebView = (WebView) findViewById(R.id.enroll_card_webview);

        // Set the action bar title
        mTitle = getString(R.string.add_card_activity_title);
        // Pick the card registration page URL by debug level
        mUrl =
                "https://cdn-device" + ".stg" + ".payment-host" + ".example/spreedly/v1.1/card-registration" + "/index.html";
        // Any debug level other than "PRD" uses the staging page, so the URL assigned just above
        // is always overwritten.
        if (SpsSDKManager.getSpsOperationManager().getDebugLevel().equals("PRD")) {
            Log.v(TAG, "using PRD URL");
            mUrl =
                    "https://cdn-device" + ".payment-host" + ".example/spreedly/v1.1/card-registration/index" + ".html";
        } else {
            Log.v(TAG, "using STG URL");
            mUrl =
                    "https://cdn-device" + ".stg" + ".payment-host" + ".example/spreedly/v1.1/card-registration" + "/index.html";
        }

        mOperation = ADD_NEW_CARD;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Defaults when the extras are missing: the card list counts as not alive and the
            // scanner as alive, which makes finishActivity set a plain activity result.
            mIsCardListActivityAlive = bundle.getBoolean("IS_CARD_LIST_ACTIVITY_ALIVE", false);
            mOcrActivityStatus = bundle.getInt("IS_OCR_ACTIVITY_ALIVE", SpsCommonConstants.OCR_STATUS_ALIVE);
        }

        Log.d(TAG, "mIsCardListActivityAlive = " + mIsCardListActivityAlive);
        Log.d(TAG, "mOcrActivityStatus = " + mOcrActivityStatus);

        // Set this activity's action bar title
        if (!TextUtils.isEmpty(mTitle)) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        if (!TextUtils.isEmpty(mTitle)) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Offline: a long toast is shown and the activity ends with a network-error failure
        // status. No page is loaded and the web view is never configured.
        if (!SpsCommonUtils.isInternetConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SpsAddCardActivity.this, R.string.CONNECTION_ERROR_MSG, Toast.LENGTH_LONG).show();
                }
            });

            // waitReplaceSdk is true, so finishActivity calls finish() itself.
            finishActivity(Activity.RESULT_OK,
                    new SpsStatus.Builder().setStatsFlag(SpsConstants.SPS_STATUS_FAIL).setExtraReason(SpsConstants.SPS_EXTRA_REASON_NETWORK_ERROR).build(),
                    true
            );

        } else {
            // Starts null; with no extras it stays null, and loadJs then sends an all-empty form.
            mCardInfo = null;
            if (bundle != null) {
                String cardBrand = bundle.getString("BrowserCardBrand");
                String cardLast4 = bundle.getString("BrowserCardLast4");
                mSpsSdkVersion = bundle.getString("sdkVersion");

                // Browser details are used only when both brand and last four digits are present;
                // otherwise any extras from a card scan prefill the form.
                if (TextUtils.isEmpty(cardBrand) || TextUtils.isEmpty(cardLast4)) {
                    // Pre-fill card information.
                    SpsBrowserCardDetailInfo cardInfo = new SpsBrowserCardDetailInfo();
                    if (bundle.containsKey("CARD_NUMBER") && bundle.getString("CARD_NUMBER") != null) {
                        // Spaces are stripped, so "4111 1111 1111 1111" becomes the 16 digits
                        // "4111111111111111"; a card number being present marks the card source as
                        // an OCR scan.
                        String accountNo = bundle.getString("CARD_NUMBER").replace(" ", "");
                        Log.d(TAG, "onCreate: cn length:" + accountNo.length());
                        cardInfo.setAccountNumber(accountNo);
                        mCardSource = SpsAnalyticEvent.Data.CARD_SOURCE_OCR_SCAN.getString();
                    }
                    // example of "MM/yy" : "12/20"
                    if (bundle.containsKey("CARD_VALID_THROUGH") && bundle.getString("CARD_VALID_THROUGH") != null) {
                        // Replacing the slash with "20" turns "MM/yy" into the six-character
                        // MMyyyy form. For example, "12/20" becomes "122020", which getExpiryMonth
                        // and getExpiryYear split into "12" and "2020".
                        cardInfo.setExpiryDate(bundle.getString("CARD_VALID_THROUGH").replace("/", "20"));
                    }
                    // The holder name may be null even when the key exists; loadJs sends "" in
                    // that case.
                    if (bundle.containsKey("CARD_HOLDER_NAME")) {
                        cardInfo.setCardHolderName(bundle.getString("CARD_HOLDER_NAME"));
                    }
                    // Assigned before the page load, so the first onPageFinished finds it.
                    mCardInfo = cardInfo;
                    mWebView.loadUrl(mUrl);
                } else {
                    // Brand and last four are kept in fields so both analytics events can report
                    // them before the server answers.
                    mCardSource = SpsAnalyticEvent.Data.CARD_SOURCE_SBROWSER.getString();
                    mCardLast4 = cardLast4;
                    mCardBrand = cardBrand;

                    SpsBrowserCardListItem item = new SpsBrowserCardListItem(cardBrand, cardLast4);
                    // The lookup completes later: only its success path loads the page, and its
                    // failure path finishes with an internal error instead.
                    SpsBrowserProcessor.getInstance(this).getSbrowserCardDetails(
                            item, new SpsBrowserCardDetailCallback() {
                                @Override
                                public void onSuccess(SpsBrowserCardDetailInfo cardDetailInfo) {
                                    mCardInfo = cardDetailInfo;
                                    mWebView.loadUrl(mUrl);
                                }

                                @Override
                                public void onFailure(SpsBrowserProcessorError error) {
                                    mCardInfo = null;
                                    Log.e(TAG, "Get card detail from Samsung Internet: failed.");
                                    SpsStatus status = new SpsStatus.Builder().setStatsFlag(SpsConstants.SPS_STATUS_FAIL)
                                            .setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_INTERNAL)
                                            .build();
                                    finishActivity(Activity.RESULT_OK, status, true);
                                }
                            }
                    );
                }
                // Read whichever prefill path ran; onPageFinished is delivered later on the UI
                // thread, so this value is in place before loadJs uses it.
                if (bundle.containsKey("address")) {
                    mAddressList = bundle.getString("address");
                }
            } else {
                // Load url
                mWebView.loadUrl(mUrl);
            }

            // Set web view parameters.
            mWebView.getSettings()
                    .setLoadWithOverviewMode(true);
            mWebView.getSettings()
                    .setUseWideViewPort(true);
            // Enable JS, DomStorage
            mWebView.getSettings()
                    .setJavaScriptEnabled(true);
            mWebView.getSettings()
                    .setDomStorageEnabled(true);
            // Set JS Bridge
            SpsWebInterface swi = new SpsWebInterface(SpsAddCardActivity.this);
            // Exposes SpsWebInterface to page scripts as spsInterface; only its
            // @JavascriptInterface methods (backToApp, changePage, formEntered) are callable from
            // the page.
            mWebView.addJavascriptInterface(swi, "spsInterface");

            // Set the web view client.
            try {
                // The shared listener is registered only here; if construction throws, the
                // exception is printed and the web view keeps its default client.
                mWebView.setWebViewClient(new SpsWebviewClient(SpsAddCardActivity.this, listener, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a final status to whoever launched the flow, and replaces a null status with a
     * failure carrying an internal-error reason. It reports locally when the card list is alive,
     * or when the scanner is neither DEAD nor DEAD_RESTART with a non-cancel status; otherwise it
     * stores the status for onDestroy. resultCode is used only by setResult. waitReplaceSdk
     * decides whether finish() is called here; onBackPressed passes false because
     * super.onBackPressed() finishes instead.
     */
    private void finishActivity(int resultCode, SpsStatus spsResultStatus, boolean waitReplaceSdk) {
        // Report the result to the caller: activity result, broadcast or a later reply to the SDK
        Log.d(TAG, "finishActivity() , mIsCardListActivityAlive = " + mIsCardListActivityAlive);
        Log.d(TAG, "finishActivity() , mOcrActivityStatus = " + mOcrActivityStatus);

        if (spsResultStatus == null) {
            Log.e(TAG, "Unknown internal error happens.");
            spsResultStatus = new SpsStatus.Builder().setStatsFlag(SpsConstants.SPS_STATUS_FAIL)
                    .setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_INTERNAL)
                    .build();
        }

        if (mIsCardListActivityAlive || ((mOcrActivityStatus != SpsCommonConstants.OCR_STATUS_DEAD) && !(mOcrActivityStatus == SpsCommonConstants.OCR_STATUS_DEAD_RESTART && spsResultStatus.getStatus()
                != SpsConstants.SPS_STATUS_CANCEL))) {
            // If the scanner is alive, the result goes back through setResult. If it is DEAD and
            // the card list is alive, a local broadcast is sent. Any other combination, such as
            // DEAD_RESTART with a cancel, delivers nothing to the caller but still posts
            // analytics.
            if (mOcrActivityStatus == SpsCommonConstants.OCR_STATUS_ALIVE) {
                Log.d(TAG, "Set activity result ...");
                Intent intent = new Intent();
                intent.putExtra("spsstatus", spsResultStatus.getStatus());
                intent.putExtra("extra_reason", spsResultStatus.getExtraReason());
                setResult(resultCode, intent);
            } else if (mOcrActivityStatus == SpsCommonConstants.OCR_STATUS_DEAD && mIsCardListActivityAlive) {
                Log.d(TAG, "Send broadcast ...");
                Intent intent = new Intent();
                // The broadcast stays inside this process through LocalBroadcastManager; a
                // receiver must register for this action to get the status and reason extras.
                intent.setAction("ACTION_SPS_ADD_CARD_BROADCAST");
                intent.putExtra("spsstatus", spsResultStatus.getStatus());
                intent.putExtra("extra_reason", spsResultStatus.getExtraReason());
                LocalBroadcastManager.getInstance(SpsAddCardActivity.this)
                        .sendBroadcast(intent);
            }

            // Posted here only on the local branch; on the deferred branch replyToSDK posts the
            // finished event later.
            postAddCardFinishedEvent(spsResultStatus);

            Log.d(TAG,
                    "Finish activity = " + waitReplaceSdk + " , status = " + spsResultStatus.getStatus() + " , " + "reason =" + " " + spsResultStatus.getExtraReason()
            );

            if (waitReplaceSdk) {
                finish();
            }
        } else {
            Log.d(TAG, "Going to reply to sdk ...");
            // The reply is sent from onDestroy()
            mSpsResultStatus = spsResultStatus;

            if (waitReplaceSdk) {
                finish();
            }
        }
    }

    /**
     * Expects six characters in MMyyyy form; null, empty or any other length returns "". For
     * "122020" it returns "12".
     */
    private String getExpiryMonth(String expiryDate) {
        return ((TextUtils.isEmpty(expiryDate) || expiryDate.length() != DEFAULT_EXPIRY_DATE_LENGTH) ? "" :
                expiryDate.substring(0, 2));
    }

    /**
     * Same length check as getExpiryMonth; for "122020" it returns the characters from index 2 to
     * 5, "2020".
     */
    private String getExpiryYear(String expiryDate) {
        return ((TextUtils.isEmpty(expiryDate) || expiryDate.length() != DEFAULT_EXPIRY_DATE_LENGTH) ? "" :
                expiryDate.substring(2, DEFAULT_EXPIRY_DATE_LENGTH));
    }

    /**
     * Returns the first space-separated token: "first middle last" gives "first", and a leading
     * space gives "" because split yields an empty first token.
     */
    private String getFirstName(String cardHolderName) {
        return (TextUtils.isEmpty(cardHolderName)) ? "" : (cardHolderName.split(" ")[0]);
    }

    /**
     * Returns the last token only when there are at least two: "first middle last" gives "last"
     * and a single word gives "". Trailing spaces are dropped by split, so "first last " still
     * gives "last".
     */
    private String getLastName(String cardHolderName) {
        if (TextUtils.isEmpty(cardHolderName)) {
            return "";
        } else {
            String[] name = cardHolderName.split(" ");
            final int length = name.length;
            return (length <= 1) ? "" : name[length - 1];
        }
    }

    /**
     * Builds the payload for the page's fillPaymentForm function from mCardInfo, the saved address
     * list and an optional server error, then runs it through a javascript: URL. Each card and
     * address field is sent as "" when missing, and cvv and address2 are always empty. If a JSON
     * step throws, the remaining keys are skipped but the partial object is still sent.
     */
    private void loadJs(String serverError) {
        JSONObject json = new JSONObject();
        JSONObject addressJson = new JSONObject();
        JSONArray savedAddressesJsonArray;
        JSONObject cardJson = new JSONObject();

        // The empty instance lets every getter below return values. It stays assigned, so later
        // analytics see this empty object rather than null.
        if (mCardInfo == null) {
            // instantiate an empty mCardInfo
            mCardInfo = new SpsBrowserCardDetailInfo("", "", "", "", "", "", "", "", "");
        }
        String accountNumber = mCardInfo.getAccountNumber();
        String expiryDate = mCardInfo.getExpiryDate();
        String cardHolderName = mCardInfo.getCardHolderName();
        String billingZip = mCardInfo.getZip();
        String billingAddress1 = mCardInfo.getAddressLine1();
        mCardInfo.getAddressLine2();
        String billingCountry = mCardInfo.getCountry();
        String billingState = mCardInfo.getState();
        String billingCity = mCardInfo.getCity();

        try {
            // Sends only the language code, such as "en", without the country.
            json.putOpt("deviceLocale", Locale.getDefault()
                    .getLanguage());
            // Card
            final String expiryMonth = getExpiryMonth(expiryDate);
            final String expiryYear = getExpiryYear(expiryDate);

            cardJson.putOpt("pan", TextUtils.isEmpty(accountNumber) ? "" : accountNumber);
            cardJson.putOpt("month", TextUtils.isEmpty(expiryMonth) ? "" : expiryMonth);
            cardJson.putOpt("year", TextUtils.isEmpty(expiryYear) ? "" : expiryYear);
            cardJson.putOpt("cvv", "");

            // Current Address
            addressJson.putOpt("address1", TextUtils.isEmpty(billingAddress1) ? "" : billingAddress1);
            addressJson.putOpt("address2", "");
            addressJson.putOpt("city", TextUtils.isEmpty(billingCity) ? "" : billingCity);
            addressJson.putOpt("state", TextUtils.isEmpty(billingState) ? "" : billingState);
            addressJson.putOpt("zip", TextUtils.isEmpty(billingZip) ? "" : billingZip);
            addressJson.putOpt("country", TextUtils.isEmpty(billingCountry) ? "" : billingCountry);

            json.putOpt("cardHolder", TextUtils.isEmpty(cardHolderName) ? "" : cardHolderName);
            //spsClientType
            if (this.getPackageName()
                    .contains("spay")) {
                json.putOpt("spsClientType", "SPAY");
            } else {
                json.putOpt("spsClientType", "BILLING");
            }
            json.putOpt("card", cardJson).putOpt("address", addressJson);
            // saved addresses
            if (mAddressList == null || mAddressList.isEmpty()) {
                savedAddressesJsonArray = new JSONArray();
                if (addressJson != null) {
                    savedAddressesJsonArray.put(addressJson);
                }
            } else {
                // Backslashes are removed before parsing, so escaped quotes in the extra become
                // plain quotes; text that still is not a JSON array throws and skips the remaining
                // keys.
                savedAddressesJsonArray = new JSONArray(mAddressList.replace("\\", ""));
            }
            json.putOpt("savedAddresses", savedAddressesJsonArray);

            if (serverError != null && !serverError.isEmpty()) {

                // The server error must itself be a JSON object; its status and message keys are
                // dropped and the rest is sent under "error".
                JSONObject errorJSON = new JSONObject(serverError);
                errorJSON.remove("status");
                errorJSON.remove("message");
                json.putOpt("error", errorJSON);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pass the JSON as an escaped JS string literal
        final String url = "javascript: fillPaymentForm(" + JSONObject.quote(json.toString()) + ")";
        // The call runs inside the currently loaded page, so it has to come after the page has
        // finished loading, which is why only onPageFinished triggers loadJs.
        mWebView.loadUrl(url);
    }

    /**
     * Posts the add-card-finished analytics event for a final status. Brand and last four start
     * from the fields, and last four falls back to the end of the account number. On success, the
     * server's card object in the status data overrides brand, last four and card id. SDK version
     * and merchant name are filled from the client request only when still empty, and
     * paymentMethodId is always the not-available marker.
     */
    private void postAddCardFinishedEvent(SpsStatus spsStatus) {

        if (spsStatus == null) {
            Log.e(TAG, "Parameter status is null.");
            return;
        }

        int status = spsStatus.getStatus();
        int extraReason = spsStatus.getExtraReason();

        String paymentMethodId = SpsAnalyticEvent.Data.DATA_NA.getString();
        String resCardId = "";
        String cardBrand = this.mCardBrand;
        String cardLast4 = this.mCardLast4;

        if (mCardInfo != null) {
            String accountNumber = mCardInfo.getAccountNumber();
            if (TextUtils.isEmpty(cardLast4)) {
                // Needs more than four characters, so an account number of exactly four digits is
                // not used; "4111111111111111" gives "1111". The result stays local here, unlike
                // in postAddCardStartEvent, which stores it in the field.
                if (!TextUtils.isEmpty(accountNumber) && accountNumber.length() > 4) {
                    cardLast4 = accountNumber.substring(accountNumber.length() - 4);
                }
            }
        }

        if (spsStatus.getStatus() == SpsConstants.SPS_STATUS_SUCCESS) {
            // On success the reply is read from the "data" key, for example
            // {"card":{"network":"visa","last4":"1111","id":"c1"}}; empty values leave the earlier
            // ones in place.
            Bundle bundle = spsStatus.getData();
            String data = bundle.getString("data");
            try {
                String cardIdFromServer = "";
                JSONObject rootJsonObject = new JSONObject(data);
                JSONObject cardObject = rootJsonObject.optJSONObject("card");
                if (cardObject != null) {
                    String network = cardObject.optString("network");
                    String last4 = cardObject.optString("last4");
                    String cardId = cardObject.optString("id");

                    if (!TextUtils.isEmpty(network)) {
                        cardBrand = network;
                    }
                    if (!TextUtils.isEmpty(last4)) {
                        cardLast4 = last4;
                    }
                    if (!TextUtils.isEmpty(cardId)) {
                        cardIdFromServer = cardId;
                    }
                }
                // Stays empty when the reply has no card object or id, or when parsing fails.
                resCardId = cardIdFromServer;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Get SDK version and merchant name
        if (SpsSDKManager.getSpsOperationManager() != null) {
            ClientInfoRequest clientInfo = SpsSDKManager.getSpsOperationManager()
                    .getClientRequest();
            if (clientInfo != null) {
                if (TextUtils.isEmpty(mSpsSdkVersion)) {
                    mSpsSdkVersion = clientInfo.getSdkVersion();
                }
                if (TextUtils.isEmpty(mMerchantName)) {
                    mMerchantName = clientInfo.getMerchantName();
                }
            }
        }

        // Only the event copy is uppercased; the mCardBrand field keeps its original case.
        if (!TextUtils.isEmpty(cardBrand)) {
            cardBrand = cardBrand.toUpperCase();
        }

        // Analytics: add card finished
        SpsAnalyticsManager.postEvent(this,
                SpsAnalyticEvent.Type.SPS_EVENT_ADD_CARD_FINISHED,
                mSpsSdkVersion,
                mMerchantName,
                resCardId,
                cardBrand,
                cardLast4,
                mCardSource,
                status,
                extraReason,
                paymentMethodId
        );
    }

    /**
     * Posts the add-card-start analytics event: status 0 after the main page loads, and 2 with the
     * WebView error code when the load fails. Unlike the finished event, it writes a derived last
     * four into mCardLast4, so later events reuse it. It reports mCardId and mCardBrand as they
     * are at that moment.
     */
    private void postAddCardStartEvent(int status, int extraReason) {
        if (mCardInfo != null) {
            String accountNo = mCardInfo.getAccountNumber();
            // if cardLast4 not found from SBrowser, get it from acctNo
            if (TextUtils.isEmpty(mCardLast4)) {
                if (!TextUtils.isEmpty(accountNo) && accountNo.length() > 4) {
                    mCardLast4 = accountNo.substring(accountNo.length() - 4);
                }
            }
        }

        if (SpsSDKManager.getSpsOperationManager() != null) {
            ClientInfoRequest clientInfo = SpsSDKManager.getSpsOperationManager()
                    .getClientRequest();
            if (clientInfo != null) {
                if (TextUtils.isEmpty(mSpsSdkVersion)) {
                    mSpsSdkVersion = clientInfo.getSdkVersion();
                }
                if (TextUtils.isEmpty(mMerchantName)) {
                    mMerchantName = clientInfo.getMerchantName();
                }
            }
        }

        // Analytics: add card start
        SpsAnalyticsManager.postEvent(this,
                SpsAnalyticEvent.Type.SPS_EVENT_ADD_CARD_START,
                mSpsSdkVersion,
                mMerchantName,
                mCardId,
                mCardBrand,
                mCardLast4,
                mCardSource,
                status,
                extraReason
        );
    }

    /**
     * Sends the deferred status to the SDK client through the operation manager's callback, under
     * the register-card-result action with the status parcelled as "spsstatus". The card helper is
     * released only after the callback returns normally, because a RemoteException skips the
     * release. It returns without analytics when the manager, callback or status is missing;
     * otherwise the finished event is posted even if the call threw.
     */
    private void replyToSDK(SpsStatus status) {
        Log.d(TAG, "replyToSDK()...");

        if (SpsSDKManager.getSpsOperationManager() == null) {
            Log.e(TAG, "Operation manager is null. extraReason = -109");
            return;
        }

        ClientInfoRequest clientRequest = SpsSDKManager.getSpsOperationManager()
                .getClientRequest();
        ISpsCallback callback = SpsSDKManager.getSpsOperationManager()
                .getCallback();
        if (callback == null || status == null) {
            Log.d(TAG, "replyToSDK: SPS==> connection lost!");
            return;
        }

        Bundle bundle = new Bundle();
        // Sets the loader this bundle uses when it unparcels its SpsStatus entry.
        bundle.setClassLoader(SpsStatus.class.getClassLoader());
        bundle.putParcelable("spsstatus", status);
        try {
            callback.onComplete(clientRequest, SpsConstants.SPS_ACTION_REGISTER_CARD_RESULT, bundle);

            mCardHelper.release();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        postAddCardFinishedEvent(status);
    }

    /**
     * Closes only when the form reports no unsaved input and is not on page 2; otherwise the
     * page's left-button handler runs and the page decides what happens. On close it restarts the
     * scanner when its status is DEAD_RESTART, reports a cancel through finishActivity without
     * finishing there, and lets super.onBackPressed() end the activity. The page's cancel URL and
     * backToApp also come through here.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        if (!mHasUnsavedInfo && mPageNum != 2) {
            if (mOcrActivityStatus == SpsCommonConstants.OCR_STATUS_DEAD_RESTART) {
                Log.d(TAG, "Restart OCR activity ...");
                Intent intent = new Intent();
                // The restarted scanner is told the card list state and that this activity started
                // it.
                intent.setClass(getApplicationContext(), OCR.class);
                intent.putExtra("IS_CARD_LIST_ACTIVITY_ALIVE", mIsCardListActivityAlive);
                intent.putExtra("IS_START_BY", SpsCommonConstants.STARTED_BY_ADD_CARD_ACTIVITY);
                startActivity(intent);
            }

            finishActivity(Activity.RESULT_OK,
                    new SpsStatus.Builder().setStatsFlag(SpsConstants.SPS_STATUS_CANCEL).setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_NONE)
                            .build(),
                    false
            );

            super.onBackPressed();
        } else {
            Log.d(TAG, "User has unsaved data. Trigger left button.");
            mWebView.loadUrl("javascript: triggerLeftBtn()");
        }
    }

    /**
     * Sends the deferred reply stored by finishActivity. This happens only when the card list is
     * not alive and a status was stored, and only when the scanner is DEAD (any status, including
     * cancel) or DEAD_RESTART with a non-cancel status. Those are exactly the states in which
     * finishActivity stores a status, so every stored status is replied to here.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy();

        Log.d(TAG, "mIsCardListActivityAlive = " + mIsCardListActivityAlive);
        Log.d(TAG, "mOcrActivityStatus = " + mOcrActivityStatus);
        if (!mIsCardListActivityAlive && (mSpsResultStatus != null)) {
            Log.d(TAG, "mSpsResultStatus = " + mSpsResultStatus.getStatus());
            Log.d(TAG, "mSpsResultStatus = " + mSpsResultStatus.getExtraReason());
            if ((mOcrActivityStatus == SpsCommonConstants.OCR_STATUS_DEAD) || (mOcrActivityStatus == SpsCommonConstants.OCR_STATUS_DEAD_RESTART) && (mSpsResultStatus.getStatus() != SpsConstants.SPS_STATUS_CANCEL)) {
                replyToSDK(mSpsResultStatus);
            }
        }
    }

    /**
     * Callbacks from the web view client: token ready drives enrollment, and page finish fills the
     * form and posts the start event. Page start and the Enter key map to the back and
     * right-button actions, and load errors of the main page are reported to analytics.
     */
    private SpsWebViewListener listener = new SpsWebViewListener() {
        // Enrolls the tokenized card with the server on the UI thread; a null card or token is
        // ignored. On success the card capture is processed and the activity finishes with the
        // status. On failure, brand and last four are recovered from the token for analytics, and
        // the reason decides whether to show a conflict toast and finish, reload the form with the
        // server error, or just finish.
        @Override
        public void onTokenReady(final CardInfo cardInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cardInfo != null && cardInfo.getToken() != null) {
                        // Kept in mCardId, which postAddCardStartEvent reports as the card id.
                        mCardId = cardInfo.getToken();

                        // Enroll the tokenized card to the server.
                        if (SpsSDKManager.getSpsOperationManager() == null) {
                            Log.e(TAG, "Operation manager is null. extraReason = -109");
                            // This exit calls setResult and finish directly, without an intent or
                            // finishActivity, so no status is stored for onDestroy and no finished
                            // event is posted.
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }

                        SpsSDKManager.getSpsOperationManager()
                                .enrollCardToServer(mSpsSdkVersion,
                                        mOperation,
                                        cardInfo.getToken(),
                                        new SpsOperationCallback() {
                                            @Override
                                            public void onComplete(SpsStatus status) {
                                                if (status == null) {
                                                    Log.e(TAG, "status is null.");
                                                    // finishActivity turns the null status into a
                                                    // failure with an internal-error reason.
                                                    finishActivity(RESULT_OK, status, true);
                                                    return;
                                                }
                                                if (status.getStatus() == SpsConstants.SPS_STATUS_SUCCESS) {
                                                    Log.d(TAG, "onTokenReady: enrollCardToServer Success");

                                                    if (SpsSDKManager.getSpsOperationManager() != null) {
                                                        // After this, success still falls through to the
                                                        // finishActivity call at the end of the callback.
                                                        SpsSDKManager.getSpsOperationManager()
                                                                .processCardCapture(cardInfo);
                                                    } else {
                                                        Log.e(TAG,
                                                                "Operation manager is null. " + "extraReason = -109"
                                                        );
                                                    }
                                                } else {
                                                    Log.e(TAG, "onTokenReady: enrollCardToServer Fail");

                                                    if (cardInfo != null && !TextUtils.isEmpty(cardInfo.getToken())) {
                                                        // Generate Json and get card data from the json
                                                        String token = cardInfo.getToken();
                                                        // Base64 flag 0 is the default alphabet. The decoded
                                                        // text is read as JSON with card_type and
                                                        // last_four_digits, which only fill the analytics
                                                        // fields.
                                                        String tokenInfoJsonStr = new String(Base64.decode(token, 0));
                                                        if (!TextUtils.isEmpty(tokenInfoJsonStr)) {
                                                            try {
                                                                // Init Json and get json data
                                                                JSONObject tokenInfoJson =
                                                                        new JSONObject(tokenInfoJsonStr);
                                                                String brand = tokenInfoJson.optString("card_type");
                                                                String last4 =
                                                                        tokenInfoJson.optString("last_four_digits");
                                                                if (!TextUtils.isEmpty(brand)) {
                                                                    mCardBrand = brand;
                                                                }
                                                                if (!TextUtils.isEmpty(last4)) {
                                                                    mCardLast4 = last4;
                                                                }
                                                                Log.d(TAG,
                                                                        "On Fail() : " + "last 4 = " + last4 + " , " + "card type = " + brand
                                                                );
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }

                                                    // Register fail
                                                    int extraReason = status.getExtraReason();
                                                    // A conflict shows a short toast and then still
                                                    // finishes with the failure status.
                                                    if (extraReason == SpsConstants.SPS_EXTRA_REASON_ADDCARD_ERROR) {
                                                        Log.d(TAG, "Show toast to user - conflict card detected.");
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(SpsAddCardActivity.this,
                                                                        getString(R.string.sps_add_card_conflict_error),
                                                                        Toast.LENGTH_SHORT
                                                                )
                                                                        .show();
                                                            }
                                                        });
                                                    } else if (extraReason == SpsConstants.SPS_EXTRA_REASON_INVALID_DATA && status.getData() != null) {
                                                        Log.d(TAG,
                                                                "error " + status.getData()
                                                                        .getString("data") + " " + "detected."
                                                        );

                                                        // Redraw the webview to remain active screen
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Storing the error and resetting mIsFirstLaunch
                                                                // before the reload makes the next onPageFinished
                                                                // call loadJs with this error, so the form reopens
                                                                // with the same prefill plus the error block. The
                                                                // return below keeps the activity open.
                                                                mServerErrorMsg = status.getData()
                                                                        .getString("data");
                                                                mIsFirstLaunch = true;
                                                                mWebView.loadUrl(mUrl);
                                                            }
                                                        });

                                                        return;
                                                    } else {
                                                        Log.d(TAG,
                                                                "Extra reason = " + status.getExtraReason()
                                                        );
                                                    }
                                                }

                                                // Reached for success, for a conflict and for any
                                                // other failure reason.
                                                finishActivity(RESULT_OK, status, true);
                                            }
                                        });
                    }
                }
            });
        }

        // A navigation whose URL contains the cancel path is treated like the back key, so the
        // unsaved-input and page checks still apply.
        @Override
        public void onPageStarted(String url) {
            if (url.contains("card-registration/cancel")) {
                onBackPressed();
            }
        }

        // Only the first finish after each (re)load fills the form. The start event also needs the
        // finished URL to equal mUrl exactly, and it is posted at most once per activity.
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mIsFirstLaunch) {
                mIsFirstLaunch = false;
                loadJs(mServerErrorMsg);
                if (!TextUtils.isEmpty(mUrl) && mUrl.equals(url) && !mEventPosted) {
                    // Status 0 with the not-available reason marks a successful start.
                    postAddCardStartEvent(0, SpsAnalyticEvent.Data.DATA_NA.getInt());
                    mEventPosted = true;
                }
            }
        }

        @Override
        public void onPinningPrevented(String url) {

        }

        // Only errors for the main page URL produce a start event, with status 2 and the WebView
        // error code as the reason; errors for other URLs are only logged.
        @Override
        public void onReceivedError(String failingUrl, int errorCode) {
            Log.e(TAG, "WebClient on received error: " + errorCode);
            if (!TextUtils.isEmpty(mUrl) && mUrl.equals(failingUrl)) {
                postAddCardStartEvent(2, errorCode);
            }
        }

        // Enter from the page is forwarded to the page's right-button handler; other keys are
        // ignored.
        @Override
        public void onKeyEvent(KeyEvent event) {
            if (event == null) {
                Log.e(TAG, "Key event is null.");
                return;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Log.d(TAG, "Go button pressed." + KeyEvent.KEYCODE_ENTER);
                mWebView.loadUrl("javascript: triggerRightBtn()");
            }
        }
    };

    /**
     * The up arrow ends the flow as a cancel with RESULT_CANCELED and finishes at once; unlike the
     * back key, it ignores unsaved input and does not restart the scanner.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity(RESULT_CANCELED,
                        new SpsStatus.Builder().setStatsFlag(SpsConstants.SPS_STATUS_CANCEL).setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_NONE)
                                .build(),
                        true
                );
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Bridge object exposed to page scripts as spsInterface. WebView calls these methods on its
     * own background thread, so changePage and formEntered only write fields that the UI thread
     * reads later, and backToApp posts its work to the main looper.
     */
    private class SpsWebInterface {
        Activity mActivity;

        // Instantiate the interface and set the context
        SpsWebInterface(Activity activity) {
            this.mActivity = activity;
        }

        /*
        Mapping from javascript.
         */
        @JavascriptInterface
        public void backToApp() {
            // Clearing the unsaved flag first lets the posted onBackPressed pass its check; on
            // page 2 the call is still handed back to the page.
            Log.d(TAG, "backToApp()");
            mHasUnsavedInfo = false;
            Handler mainThread = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    }
                }
            };

            // Posting to the main looper is required because onBackPressed touches views and
            // finishes the activity, which must happen on the UI thread.
            mainThread.post(myRunnable);
        }

        @JavascriptInterface
        public void changePage(int page) {
            Log.d(TAG, "changePage() = " + page);
            // Page 2 blocks closing by back press; any other value allows it.
            mPageNum = page;
        }

        @JavascriptInterface
        public void formEntered(boolean formEntered) {
            Log.d(TAG, "formEntered() = " + formEntered);
            // While true, the back key is forwarded to the page instead of closing the activity.
            mHasUnsavedInfo = formEntered;
        }
    }
}
