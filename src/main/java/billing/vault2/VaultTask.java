/*
 * Runs one card-vault request on behalf of a messenger client. run() first looks up a cached
 * account access token. When one is present, it calls requestVaultApi, which turns the request
 * code and request JSON into a POST bundle (headers, target path and a billingVoInfo JSON body)
 * and runs it on the same thread through RequestRunnable, together with a billing.vault.VaultTask
 * built from the request code and the client. When no token is cached, run() only starts a token
 * request with an AccountAuthCallback given this task, and returns without sending anything. The
 * accessToken field is the state the two steps share, and sendErrorResponse replies to a client
 * with code 400 and empty data.
 */
package billing.vault2;

import app.payment.CallbackHelper;
import app.payment2.AccountAuthCallback;


import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.appcompat.app.AccessTokenRequest;
import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public final class VaultTask implements Runnable {
    /**
     * Starts as an empty string and is overwritten by run() with whatever the cache returns.
     * requestVaultApi passes it into every header bundle, so calling that method without run()
     * first sends an empty token.
     */
    public String accessToken = "";
    public final Context context;
    /**
     * Assigned only in run(), and only when no token is cached; it holds the helper that wraps the
     * AccountAuthCallback handed to AccessTokenRequest.
     */
    public CallbackHelper listener;
    /**
     * Reply channel of the caller; requestVaultApi hands it to the billing.vault.VaultTask, and
     * sendErrorResponse checks it for null before sending.
     */
    public final Messenger client;
    /**
     * Selects the vault operation in requestVaultApi (1001 to 1007) and is echoed back as
     * Message.what in error replies.
     */
    public final int requestCode;
    public final String requestJson;

    public VaultTask(Context context, int requestCode, String requestJson, Messenger client) {
        this.context = context;
        this.requestCode = requestCode;
        this.requestJson = requestJson;
        this.client = client;
    }

    /**
     * Always answers with response code 400 and an empty data string, and tags the message with
     * this task's requestCode so the client can match the failure to its request. A null messenger
     * is only logged. A failed send, such as the RemoteException that Messenger.send declares, is
     * caught and logged instead of being passed to the caller.
     */
    public final void sendErrorResponse(Messenger mClient) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("BUNDLE_KEY_RESPONSE_CODE", 400);
        resultBundle.putString("BUNDLE_KEY_RESPONSE_DATA", "");
        Message resultMessage = new Message();
        resultMessage.what = this.requestCode;
        resultMessage.setData(resultBundle);
        try {
            if (mClient != null) {
                mClient.send(resultMessage);
            } else {
                CommonHelpers.logInfo("[BillingVaultTask] mClient is null can't response client ");
            }
        } catch (Exception e) {
            StringHelpers.appendAndLogError(e, new StringBuilder("[BillingVaultTask] Message error : "));
        }
    }

    /**
     * Builds the bundle for one operation and sends it on the calling thread; the arguments decide
     * what is sent, but the token always comes from this.accessToken. Each numbered branch runs
     * the same steps in the same order: parse the JSON, fall back to the default server base,
     * build the headers, add the path, then attach billingVoInfo. An unknown code or an empty
     * requestJson leaves param as an empty Bundle, and the POST is still issued with it.
     */
    public final void requestVaultApi(int requestCode, String requestJson, Messenger mClient) {
        CommonHelpers.logInfo("[BillingVaultTask] requestVaultApi : " + requestCode);
        Bundle param = new Bundle();
        // defaults used when the request JSON does not carry its own values
        String requestId = "190905015517G9567ILS";
        // Stays empty unless the JSON carries upServerURL. Each branch replaces an empty value
        // with a fixed default base before building the path, so an explicit empty string in the
        // JSON also falls back to that base.
        String upServerUrl = "";
        switch (requestCode) {
            // Card registration: appId, userId, countryCode, languageCode, encryptedCreditCard,
            // extraCardData, cipherSuite and dataMac are required, while billingCardId, requestId
            // and upServerURL are optional. The client's extraCardData is sent under the name
            // encodedCardInfo. userId is used twice, as a header input and as guid inside
            // vaultData.
            case 1001:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultCardRegister");
                param = new Bundle();
                // With null or empty JSON this branch adds nothing, so param stays the empty
                // Bundle created just above; every other branch works the same way.
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String countryCode = "";
                    String languageCode = "";
                    String encryptedCreditCard = "";
                    String encodedCardInfo = "";
                    String cipherSuite = "";
                    String dataMac = "";
                    String billingCardId = "";
                    try {
                        // getString throws when a key is missing, and all reads share one try
                        // block, so the first missing field stops parsing. Fields read before it
                        // keep their values, the rest stay empty, and the optional requestId and
                        // upServerURL are never read, so they keep their defaults. For example,
                        // JSON without dataMac still yields appId through cipherSuite, but
                        // billingCardId stays empty and the default requestId is used.
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        countryCode = json.getString("countryCode");
                        languageCode = json.getString("languageCode");
                        encryptedCreditCard = json.getString("encryptedCreditCard");
                        encodedCardInfo = json.getString("extraCardData");
                        cipherSuite = json.getString("cipherSuite");
                        dataMac = json.getString("dataMac");
                        // The test is a substring search over the raw text, not a key lookup. It
                        // also matches when the word appears only inside some value; if the key
                        // itself is then absent, getString throws and the catch below ends
                        // parsing.
                        if (requestJson.contains("billingCardId")) {
                            billingCardId = json.getString("billingCardId");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged: execution goes on, and the request is
                        // still built and sent with whatever fields were read. This holds in every
                        // branch.
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardRegister jsonObject error : "));
                    }
                    // Example: an empty or absent upServerURL gives the default base, and the path
                    // becomes that base followed by /up-api/payment/vault/card/register.
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    // Replaces param entirely, so the bundle returned by vaultHeaders is the one
                    // that carries the path and body added next. The token passed in is whatever
                    // run() cached.
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/register");
                    try {
                        // Card data goes nested under vaultData, next to requestId and
                        // languageCode at the top level. An absent billingCardId is sent as an
                        // empty string rather than left out.
                        JSONObject jsonVaultData = new JSONObject();
                        jsonVaultData.put("guid", userId);
                        jsonVaultData.put("encryptedCreditCard", encryptedCreditCard);
                        jsonVaultData.put("encodedCardInfo", encodedCardInfo);
                        jsonVaultData.put("cipherSuite", cipherSuite);
                        jsonVaultData.put("dataMac", dataMac);
                        jsonVaultData.put("billingCardId", billingCardId);
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        jsonBillingVo.put("vaultData", jsonVaultData);
                        // The body travels as a single JSON string under billingVoInfo, not as
                        // separate Bundle entries.
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardRegister jsonObject error : "));
                    }
                }
                break;
            // Card list: every field, including panYn and continuationToken, is required, and only
            // upServerURL and requestId are optional. A missing continuationToken therefore stops
            // parsing before the optional fields, and the default requestId and server base are
            // used.
            case 1002:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultCardGetlist");
                param = new Bundle();
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String countryCode = "";
                    String languageCode = "";
                    String cipherSuite = "";
                    String panYn = "";
                    String dataMac = "";
                    String continuationToken = "";
                    try {
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        countryCode = json.getString("countryCode");
                        languageCode = json.getString("languageCode");
                        cipherSuite = json.getString("cipherSuite");
                        panYn = json.getString("panYn");
                        dataMac = json.getString("dataMac");
                        continuationToken = json.getString("continuationToken");
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardGetlist jsonObject error : "));
                    }
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/getList");
                    try {
                        // Unlike registration, vaultData here carries no guid or card data, only
                        // the cipher suite, the panYn value, the continuation token as read, and
                        // the MAC.
                        JSONObject jsonVaultData = new JSONObject();
                        jsonVaultData.put("cipherSuite", cipherSuite);
                        jsonVaultData.put("panYn", panYn);
                        jsonVaultData.put("continuationToken", continuationToken);
                        jsonVaultData.put("dataMac", dataMac);
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        jsonBillingVo.put("vaultData", jsonVaultData);
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardGetlist jsonObject error : "));
                    }
                }
                break;
            // Card deletion: appId, userId, languageCode, countryCode, vaultCardId and dataMac are
            // required, and upServerURL and requestId are optional.
            case 1003:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultCardDelete");
                param = new Bundle();
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String languageCode = "";
                    String countryCode = "";
                    String vaultCardId = "";
                    String dataMac = "";
                    try {
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        languageCode = json.getString("languageCode");
                        countryCode = json.getString("countryCode");
                        vaultCardId = json.getString("vaultCardId");
                        dataMac = json.getString("dataMac");
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardDelete jsonObject error : "));
                    }
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/delete");
                    try {
                        // This body is flat: dataMac and vaultCardId sit beside requestId and
                        // languageCode in billingVoInfo, with no vaultData object.
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        jsonBillingVo.put("dataMac", dataMac);
                        jsonBillingVo.put("vaultCardId", vaultCardId);
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardDelete jsonObject error : "));
                    }
                }
                break;
            // Public-key fetch: only appId, userId, languageCode and countryCode are required, and
            // the body holds just requestId and languageCode. Its error logs carry the
            // callVaultCardDelete prefix, so search for that text when tracing failures here.
            case 1004:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultGetPublicKey");
                param = new Bundle();
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String languageCode = "";
                    String countryCode = "";
                    try {
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        languageCode = json.getString("languageCode");
                        countryCode = json.getString("countryCode");
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardDelete jsonObject error : "));
                    }
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/getPublicKey");
                    try {
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardDelete jsonObject error : "));
                    }
                }
                break;
            // HMAC key fetch: appId, userId, languageCode, countryCode and cipherSuite are
            // required, and vaultData carries only cipherSuite. Its error logs also use the
            // callVaultCardDelete prefix.
            case 1005:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultHmacKey");
                param = new Bundle();
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String languageCode = "";
                    String countryCode = "";
                    String cipherSuite = "";
                    try {
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        languageCode = json.getString("languageCode");
                        countryCode = json.getString("countryCode");
                        cipherSuite = json.getString("cipherSuite");
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultHmacKey jsonObject error : "));
                    }
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/getHmacKey");
                    try {
                        JSONObject jsonVaultData = new JSONObject();
                        jsonVaultData.put("cipherSuite", cipherSuite);
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        jsonBillingVo.put("vaultData", jsonVaultData);
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardDelete jsonObject error : "));
                    }
                }
                break;
            // Single card fetch from getCreditCard: built like the list request, but with
            // vaultCardId in place of continuationToken. Every field except upServerURL and
            // requestId is required, and errors are logged with the callVaultCardGetlist prefix.
            case 1006:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultCardGet");
                param = new Bundle();
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String countryCode = "";
                    String languageCode = "";
                    String cipherSuite = "";
                    String panYn = "";
                    String dataMac = "";
                    String vaultCardId = "";
                    try {
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        countryCode = json.getString("countryCode");
                        languageCode = json.getString("languageCode");
                        cipherSuite = json.getString("cipherSuite");
                        panYn = json.getString("panYn");
                        dataMac = json.getString("dataMac");
                        vaultCardId = json.getString("vaultCardId");
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                        // Reached only when every read above succeeded, so it logs either the
                        // client's requestId or the default.
                        CommonHelpers.logInfo("[BillingVaultTask] requestId : " + requestId);
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardGetlist jsonObject error : "));
                    }
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/getCreditCard");
                    try {
                        JSONObject jsonVaultData = new JSONObject();
                        jsonVaultData.put("cipherSuite", cipherSuite);
                        jsonVaultData.put("panYn", panYn);
                        jsonVaultData.put("vaultCardId", vaultCardId);
                        jsonVaultData.put("dataMac", dataMac);
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        jsonBillingVo.put("vaultData", jsonVaultData);
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardGetlist jsonObject error : "));
                    }
                }
                break;
            // Card update: the registration fields plus a required vaultCardId, posted to the
            // update endpoint. vaultCardId is read fifth, so if it is missing, the card data,
            // cipherSuite and dataMac all stay empty. The log line and error prefix are the
            // registration ones.
            case 1007:
                CommonHelpers.logInfo("[BillingVaultTask] callVaultCardRegister");
                param = new Bundle();
                if (!TextUtils.isEmpty(requestJson)) {
                    String appId = "";
                    String userId = "";
                    String countryCode = "";
                    String languageCode = "";
                    String vaultCardId = "";
                    String encryptedCreditCard = "";
                    String encodedCardInfo = "";
                    String cipherSuite = "";
                    String dataMac = "";
                    String billingCardId = "";
                    try {
                        JSONObject json = new JSONObject(requestJson);
                        appId = json.getString("appId");
                        userId = json.getString("userId");
                        countryCode = json.getString("countryCode");
                        languageCode = json.getString("languageCode");
                        vaultCardId = json.getString("vaultCardId");
                        encryptedCreditCard = json.getString("encryptedCreditCard");
                        encodedCardInfo = json.getString("extraCardData");
                        cipherSuite = json.getString("cipherSuite");
                        dataMac = json.getString("dataMac");
                        if (requestJson.contains("billingCardId")) {
                            billingCardId = json.getString("billingCardId");
                        }
                        if (requestJson.contains("requestId")) {
                            requestId = json.getString("requestId");
                        }
                        if (requestJson.contains("upServerURL")) {
                            upServerUrl = json.getString("upServerURL");
                        }
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardRegister jsonObject error : "));
                    }
                    if (TextUtils.isEmpty(upServerUrl)) {
                        upServerUrl = "https://payment-server.example";
                    }
                    param = CommonHelpers.vaultHeaders(userId, appId, countryCode, this.accessToken);
                    param.putString("path", upServerUrl + "/up-api/payment/vault/card/update");
                    try {
                        JSONObject jsonVaultData = new JSONObject();
                        jsonVaultData.put("guid", userId);
                        jsonVaultData.put("encryptedCreditCard", encryptedCreditCard);
                        jsonVaultData.put("encodedCardInfo", encodedCardInfo);
                        jsonVaultData.put("cipherSuite", cipherSuite);
                        jsonVaultData.put("dataMac", dataMac);
                        // vaultCardId is the only vaultData key that the registration body does
                        // not send; every other key matches it.
                        jsonVaultData.put("vaultCardId", vaultCardId);
                        jsonVaultData.put("billingCardId", billingCardId);
                        JSONObject jsonBillingVo = new JSONObject();
                        jsonBillingVo.put("requestId", requestId);
                        jsonBillingVo.put("languageCode", languageCode);
                        jsonBillingVo.put("vaultData", jsonVaultData);
                        param.putString("billingVoInfo", jsonBillingVo.toString());
                    } catch (Exception e) {
                        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[BillingVaultTask] callVaultCardRegister jsonObject error : "));
                    }
                }
                break;
            // Any other code builds no fields, yet the POST below still runs, with an empty
            // Bundle.
            default:
                break;
        }
        // Called directly rather than queued, so this blocks the current thread until
        // RequestRunnable.run returns. The billing.vault.VaultTask passed in is given the
        // requestCode, the constant 5 and mClient.
        new RequestRunnable("POST", param, new billing.vault.VaultTask(requestCode, 5, mClient)).run();
    }

    /**
     * Reads the in-memory cache under VAULT_CACHE_SA_TOKEN. With a token it sends the request at
     * once. Otherwise it only starts a token request and returns, so the vault call is not made
     * from here; AccountAuthCallback receives this task and the value 2.
     */
    @Override
    public final void run() {
        CommonHelpers.logInfo("[BillingVaultTask]");
        String tempVaultSAToken = JspCacheManager.getInstance().getMemoryCachedPage("VAULT_CACHE_SA_TOKEN");
        // Stored before the empty check, so whatever the cache returns, null included, replaces
        // the initial empty string.
        this.accessToken = tempVaultSAToken;
        // TextUtils.isEmpty treats null and the empty string alike, so both an absent and an empty
        // cached token take the token-request path.
        if (TextUtils.isEmpty(tempVaultSAToken)) {
            CommonHelpers.logInfo("[BillingVaultTask] mAccess_token is null so reqeust SA token");
            CommonHelpers.logInfo("[BillingVaultTask] requestSAtoken");
            this.listener = new CallbackHelper(this.context, new AccountAuthCallback(this, 2));
            new AccessTokenRequest(this.context, this.listener).request();
            return;
        }
        CommonHelpers.logInfo("[BillingVaultTask] process have vault SA token so call requestVaultApi");
        // Uses the values given to the constructor, so the request sent is the one the task was
        // built with.
        requestVaultApi(this.requestCode, this.requestJson, this.client);
    }
}
