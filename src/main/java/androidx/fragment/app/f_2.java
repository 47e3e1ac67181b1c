/*
 * Takes messages on the main thread and acts on them according to the kind fixed at construction,
 * with owner as the screen it works for. Kind 0 hands each request to a RequestRunnable thread,
 * and CallbackHelper later reports the reply. Kinds 3 and 4 chain two vault key requests: the
 * public-key reply starts the HMAC-key request with this handler as its target, and the HMAC-key
 * reply binds the card-manage service with a 5-second timeout. The keys are cached in
 * JspCacheManager under the screen's app service id and also set on the screen.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.payment.CallbackHelper;

import com.sec.android.app.billing.iap.activity.AccountActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

/**
 * A message handler, by kind:
 * 0 (no owner) the family card service: each request (its data the request bundle of
 *   RequestRunnable) is sent, and the reply goes back to the requester's replyTo through
 *   CallbackHelper.onResult;
 * 1 the in-app purchase sign-in screen: message 0 asks for a new access token;
 * 3 and 4 the card registration and card list screens: the vault's key replies, message 1 the
 *   public key (then the HMAC key is asked for) and 2 the HMAC key (then the card-manage service
 *   is bound).
 */
public final class f_2 extends Handler {
    /**
     * Null for kind 0; otherwise an AccountActivity for kind 1, a CreditCardRegisterActivity for
     * kind 3 or a CreditCardRetrieveActivity for kind 4, as the casts below require.
     */
    public final Object owner;
    /**
     * Holds the replyTo of the latest kind-0 message; each new request overwrites it.
     */
    public Object replyTo;
    public final int kind;

    public f_2() {
        super(Looper.getMainLooper());
        this.owner = null;
        this.kind = 0;
    }

    public f_2(Object owner, int kind) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 0:
                CommonHelpers.logInfo("[FamilyCreditCardService] handleMessage, what = " + msg.what);
                this.replyTo = msg.replyTo;
                Bundle request = msg.getData();
                // Message.obtain copies msg because the framework recycles msg once handleMessage
                // returns, while the worker thread still needs its fields for the reply.
                new Thread(new RequestRunnable("POST", request, new CallbackHelper(Message.obtain(msg), this))).start();
                return;
            case 1:
                // Kind 1 ignores every message id except 0.
                if (msg.what == 0) {
                    ((AccountActivity) owner).requestAccessToken2(null);
                }
                return;
            default:
                onVaultKey(msg);
                return;
        }
    }

    private void onVaultKey(Message msg) {
        Activity activity = (Activity) owner;
        // Kind 3 means the registration screen; any other kind reaching here is taken as the card
        // list screen.
        boolean register = kind == 3;
        String key = null;
        try {
            // Message 1 reads "publicKey" and any other id reads "hmacKey"; a missing field gives
            // null, and a body that is not JSON is logged, leaving key null.
            key = new JSONObject((String) msg.obj).optString(msg.what == 1 ? "publicKey" : "hmacKey", null);
        } catch (Exception e) {
            CommonHelpers.logError("[" + activity.getClass().getSimpleName() + "] vault key reply : " + e.getMessage());
        }
        // A missing key ends the screen, which stops the chain at whichever step failed.
        if (TextUtils.isEmpty(key)) {
            CommonHelpers.logInfo("[" + activity.getClass().getSimpleName() + "] vault key request failed, what = " + msg.what);
            activity.finish();
            return;
        }
        CreditCardRegisterActivity reg = register ? (CreditCardRegisterActivity) activity : null;
        CreditCardRetrieveActivity ret = register ? null : (CreditCardRetrieveActivity) activity;
        String appId = register ? reg.creditCardInfo.getAppServiceID() : ret.creditCardInfo.getAppServiceID();
        if (msg.what == 1) {
            // Keys are prefixed with the app service id, so an id of "svc1" gives
            // "svc1VAULT_CACHE_PUBLIC_KEY".
            JspCacheManager.getInstance().putCachedPage(appId + "VAULT_CACHE_PUBLIC_KEY", key);
            // A new data encryption key is made on each public-key reply and is cached and set
            // next to the public key.
            String dataEncryptKey = CommonHelpers.randomKey(43);
            JspCacheManager.getInstance().putCachedPage(appId + "VAULT_CACHE_DATA_ENCRYT_KEY", dataEncryptKey);
            if (register) {
                reg.publicKey = key;
                reg.dataEncryptKey = dataEncryptKey;
                // This handler is passed as the reply target, so the HMAC-key reply comes back
                // here as the second step.
                CommonHelpers.requestVaultHmacKey(reg.creditCardInfo.getUpServerURL(), key, dataEncryptKey, reg.creditCardInfo.getUserInfo().getUserID(),
                        appId, reg.creditCardInfo.getCountry(), reg.saAccessToken, reg.vaultInfo.getRequestId(),
                        reg.creditCardInfo.getLanguage(), this);
            } else {
                ret.publicKey = key;
                ret.dataEncryptKey = dataEncryptKey;
                CommonHelpers.requestVaultHmacKey(ret.creditCardInfo.getUpServerURL(), key, dataEncryptKey, ret.creditCardInfo.getUserInfo().getUserID(),
                        appId, ret.creditCardInfo.getCountry(), ret.saAccessToken, ret.vaultInfo.getRequestId(),
                        ret.creditCardInfo.getLanguage(), this);
            }
            return;
        }
        JspCacheManager.getInstance().putCachedPage(appId + "VAULT_CACHE_HMAC_KEY", key);
        Intent vaultBinding = new Intent("com.sec.android.app.billing.intent.ACTION_BILLING_CARD_MANAGE");
        vaultBinding.setPackage(activity.getPackageName());
        if (register) {
            reg.hmacKey = key;
            // The binding is made on the application context, not on the activity.
            activity.getApplicationContext().bindService(vaultBinding, reg.serviceConnection, Context.BIND_AUTO_CREATE);
            // The timeout task runs after 5000 ms; the screen's own task and handler decide what
            // happens if the service has not connected by then.
            reg.httpRequestHandler.postDelayed(reg.loadServiceTimeOut, 5000L);
        } else {
            ret.hmacKey = key;
            activity.getApplicationContext().bindService(vaultBinding, ret.serviceConnection, Context.BIND_AUTO_CREATE);
            ret.handler.postDelayed(ret.bindTimeoutTask, 5000L);
        }
    }
}
