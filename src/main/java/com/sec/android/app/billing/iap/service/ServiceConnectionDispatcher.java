/*
 * Handles bind callbacks for four clients, chosen by an integer. For the account service,
 * connecting stores the service interface on IAPService and registers the service's binder,
 * keeping the returned value in accessToken. It then requests a token, passing the stored expired
 * token and a list of extra fields; disconnecting unregisters with that value and clears both
 * references. For the two card activities, connecting builds a vault request string for the
 * activity's request type and sends it in a Message whose what is that type and whose replyTo is
 * the activity's callback. For the capture handler, it keeps a Messenger and a bound flag, then
 * sends either a capturable query or the card's first and last digits.
 */
package com.sec.android.app.billing.iap.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import aidl.ISAService;
import aidl.SAServiceProxy;
import app.billing.CardCaptureHandler2;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;
import org.slf4j.helpers.CommonHelpers;
import account.signin.AccountSigninHelper;

/**
 * Service connection shared by several bindings; kind 0 is the account service of IAPService,
 * 1 the card register activity, 2 the card retrieve activity, anything else the card capture handler.
 */
public final class ServiceConnectionDispatcher implements ServiceConnection {
    /**
     * Selects the branch in both callbacks and must match the type of target, since each branch
     * casts target to its own type.
     */
    public final int kind;
    public final Object target;

    public ServiceConnectionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ISAService iSAService;
        switch (this.kind) {
            case 0:
                Log.i("IAPService", "onServiceConnected");
                // A null binder leaves tokenCallback null, and the method stops after logging.
                if (iBinder == null) {
                    iSAService = null;
                } else {
                    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.msc.sa.aidl.ISAService");
                    // A same-process binder gives the service object itself; otherwise calls go
                    // through a new proxy.
                    if (queryLocalInterface == null || !(queryLocalInterface instanceof ISAService)) {
                        iSAService = new SAServiceProxy(iBinder);
                    } else {
                        iSAService = (ISAService) queryLocalInterface;
                    }
                }
                IAPService iAPService = (IAPService) this.target;
                iAPService.tokenCallback = iSAService;
                if (iAPService.tokenCallback == null) {
                    Log.e("IAPService", "mSAService null");
                    return;
                }
                try {
                    // The returned value is kept in accessToken and is passed to
                    // requestAccessToken and later to unregisterCallback. A RemoteException here
                    // leaves the previous value in place, and the request below still runs.
                    iAPService.accessToken = iAPService.tokenCallback.registerCallback(AccountSigninHelper.clientPackageInfoKey, iAPService.getPackageName(), iAPService.binder);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    Bundle bundle = new Bundle();
                    // Requires iapApplication and its iapResult to be set already; a
                    // NullPointerException here is not caught by the RemoteException handler.
                    bundle.putString("expired_access_token", (String) iAPService.iapApplication.iapResult.context);
                    bundle.putStringArray("additional", new String[]{"server_url", "api_server_url", "auth_server_url", "cc", "user_id", "birthday", "email_id", "mcc", "login_id", "login_id_type"});
                    // Nothing is returned from this call; the only result of this branch is the
                    // request itself.
                    iAPService.tokenCallback.requestAccessToken(bundle, iAPService.accessToken);
                    return;
                } catch (RemoteException e2) {
                    Log.e("IAPService", "requestAccessToken() failed");
                    e2.printStackTrace();
                    return;
                }
            case 1:
                CreditCardRegisterActivity creditCardRegisterActivity = (CreditCardRegisterActivity) this.target;
                CommonHelpers.logInfo("[CreditCardRegisterActivity] ServiceConnection, onServiceConnected " + creditCardRegisterActivity.requestType);
                // Requests go to the bound service through a Messenger over its binder.
                Messenger messenger = new Messenger(iBinder);
                try {
                    Bundle bundle2 = new Bundle();
                    String vaultData;
                    // Without both vaultInfo and creditCardInfo nothing is sent, and ready is not
                    // set.
                    if (!(creditCardRegisterActivity.vaultInfo == null || creditCardRegisterActivity.creditCardInfo == null)) {
                        // 1001 builds with registerCardRequest, 1003 with deleteCardRequest, 1007
                        // with updateCardRequest and 1006 with readCardRequest. Any other type
                        // still sends the message, with an empty bundle.
                        if (creditCardRegisterActivity.requestType == 1001) {
                            vaultData = CommonHelpers.registerCardRequest(creditCardRegisterActivity.publicKey, creditCardRegisterActivity.hmacKey, creditCardRegisterActivity.vaultInfo.getBillingCardId(), creditCardRegisterActivity.creditCardInfo.getAppServiceID(), creditCardRegisterActivity.creditCardInfo.getUserInfo().getUserID(), creditCardRegisterActivity.creditCardInfo.getCountry(), creditCardRegisterActivity.creditCardInfo.getLanguage(), creditCardRegisterActivity.vaultInfo.getCreditCardInfo(), creditCardRegisterActivity.vaultInfo.getExtraCreditCardInfo(), creditCardRegisterActivity.creditCardInfo.getUpServerURL(), creditCardRegisterActivity.vaultInfo.getRequestId());
                            bundle2.putString("vaultData", vaultData);
                        } else if (creditCardRegisterActivity.requestType == 1003) {
                            vaultData = CommonHelpers.deleteCardRequest(creditCardRegisterActivity.hmacKey, creditCardRegisterActivity.vaultInfo.getVaultCardId(), creditCardRegisterActivity.creditCardInfo.getAppServiceID(), creditCardRegisterActivity.creditCardInfo.getUserInfo().getUserID(), creditCardRegisterActivity.creditCardInfo.getCountry(), creditCardRegisterActivity.creditCardInfo.getLanguage(), creditCardRegisterActivity.creditCardInfo.getUpServerURL(), creditCardRegisterActivity.vaultInfo.getRequestId());
                            bundle2.putString("vaultData", vaultData);
                        } else if (creditCardRegisterActivity.requestType == 1007) {
                            vaultData = CommonHelpers.updateCardRequest(creditCardRegisterActivity.publicKey, creditCardRegisterActivity.hmacKey, creditCardRegisterActivity.vaultInfo.getVaultCardId(), creditCardRegisterActivity.vaultInfo.getBillingCardId(), creditCardRegisterActivity.creditCardInfo.getAppServiceID(), creditCardRegisterActivity.creditCardInfo.getUserInfo().getUserID(), creditCardRegisterActivity.creditCardInfo.getCountry(), creditCardRegisterActivity.creditCardInfo.getLanguage(), creditCardRegisterActivity.vaultInfo.getCreditCardInfo(), creditCardRegisterActivity.vaultInfo.getExtraCreditCardInfo(), creditCardRegisterActivity.creditCardInfo.getUpServerURL(), creditCardRegisterActivity.vaultInfo.getRequestId());
                            bundle2.putString("vaultData", vaultData);
                        } else if (creditCardRegisterActivity.requestType == 1006) {
                            vaultData = CommonHelpers.readCardRequest(creditCardRegisterActivity.hmacKey, creditCardRegisterActivity.vaultInfo.getVaultCardId(), creditCardRegisterActivity.dataEncryptKey, creditCardRegisterActivity.publicKey, creditCardRegisterActivity.creditCardInfo.getAppServiceID(), creditCardRegisterActivity.creditCardInfo.getUserInfo().getUserID(), creditCardRegisterActivity.creditCardInfo.getCountry(), creditCardRegisterActivity.creditCardInfo.getLanguage(), creditCardRegisterActivity.creditCardInfo.getUpServerURL(), creditCardRegisterActivity.vaultInfo.getRequestId());
                            bundle2.putString("vaultData", vaultData);
                        }
                        Messenger messenger2 = new Messenger(creditCardRegisterActivity.requestCallback);
                        Message message = new Message();
                        message.what = creditCardRegisterActivity.requestType;
                        // replyTo carries the activity's requestCallback, so the bound service has
                        // a Messenger to answer to.
                        message.replyTo = messenger2;
                        message.setData(bundle2);
                        messenger.send(message);
                        // ready is set only after send returns without throwing.
                        creditCardRegisterActivity.ready = true;
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    CommonHelpers.logError("[CreditCardRegisterActivity] ServiceConnection error : " + e3.toString());
                    // Any failure, whether in building the request or in send, unbinds the
                    // activity's own serviceConnection when it and the application context both
                    // exist.
                    if (!(creditCardRegisterActivity.getApplicationContext() == null || creditCardRegisterActivity.serviceConnection == null)) {
                        creditCardRegisterActivity.getApplicationContext().unbindService(creditCardRegisterActivity.serviceConnection);
                    }
                    return;
                }
            case 2:
                CreditCardRetrieveActivity creditCardRetrieveActivity = (CreditCardRetrieveActivity) this.target;
                Messenger messenger3 = new Messenger(iBinder);
                try {
                    Bundle bundle3 = new Bundle();
                    String vaultData2;
                    if (!(creditCardRetrieveActivity.vaultInfo == null || creditCardRetrieveActivity.creditCardInfo == null)) {
                        // Only 1001 and 1003 build vault data here; any other type, 1006 or 1007
                        // included, sends an empty bundle.
                        if (creditCardRetrieveActivity.requestType == 1001) {
                            vaultData2 = CommonHelpers.registerCardRequest(creditCardRetrieveActivity.publicKey, creditCardRetrieveActivity.hmacKey, creditCardRetrieveActivity.vaultInfo.getBillingCardId(), creditCardRetrieveActivity.creditCardInfo.getAppServiceID(), creditCardRetrieveActivity.creditCardInfo.getUserInfo().getUserID(), creditCardRetrieveActivity.creditCardInfo.getCountry(), creditCardRetrieveActivity.creditCardInfo.getLanguage(), creditCardRetrieveActivity.vaultInfo.getCreditCardInfo(), creditCardRetrieveActivity.vaultInfo.getExtraCreditCardInfo(), creditCardRetrieveActivity.creditCardInfo.getUpServerURL(), creditCardRetrieveActivity.vaultInfo.getRequestId());
                            bundle3.putString("vaultData", vaultData2);
                        } else if (creditCardRetrieveActivity.requestType == 1003) {
                            vaultData2 = CommonHelpers.deleteCardRequest(creditCardRetrieveActivity.hmacKey, creditCardRetrieveActivity.vaultInfo.getVaultCardId(), creditCardRetrieveActivity.creditCardInfo.getAppServiceID(), creditCardRetrieveActivity.creditCardInfo.getUserInfo().getUserID(), creditCardRetrieveActivity.creditCardInfo.getCountry(), creditCardRetrieveActivity.creditCardInfo.getLanguage(), creditCardRetrieveActivity.creditCardInfo.getUpServerURL(), creditCardRetrieveActivity.vaultInfo.getRequestId());
                            bundle3.putString("vaultData", vaultData2);
                        }
                        Messenger messenger4 = new Messenger(creditCardRetrieveActivity.requestCallback);
                        Message message2 = new Message();
                        message2.what = creditCardRetrieveActivity.requestType;
                        message2.replyTo = messenger4;
                        message2.setData(bundle3);
                        messenger3.send(message2);
                        // Set only after a successful send, as for the register activity.
                        creditCardRetrieveActivity.ready = true;
                        return;
                    }
                    return;
                } catch (Exception e4) {
                    CommonHelpers.logError("[CreditCardRetrieveActivity] ServiceConnection error : " + e4.toString());
                    // On failure the retrieve activity unbinds its own connection under the same
                    // null checks as the register branch.
                    if (!(creditCardRetrieveActivity.getApplicationContext() == null || creditCardRetrieveActivity.serviceConnection == null)) {
                        creditCardRetrieveActivity.getApplicationContext().unbindService(creditCardRetrieveActivity.serviceConnection);
                    }
                    return;
                }
            default:
                CommonHelpers.logInfo("[CreditCardCapture] onServiceConnected called.");
                CardCaptureHandler2 cardCaptureHandler2 = (CardCaptureHandler2) this.target;
                // Stored so that CardCaptureHandler2.sendMessage has a Messenger to send through;
                // cleared again on disconnect.
                cardCaptureHandler2.messenger = new Messenger(iBinder);
                cardCaptureHandler2.bound = true;
                // When the handler is capturable, only a message with what 2000 and an empty
                // bundle is sent, and formData is not read.
                if (cardCaptureHandler2.cardCapturable) {
                    CommonHelpers.logInfo("[CreditCardCapture] getCardCapturableMessage()");
                    Message capturableMessage = Message.obtain(null, 2000);
                    capturableMessage.setData(new Bundle());
                    CardCaptureHandler2.sendMessage(cardCaptureHandler2, capturableMessage);
                    return;
                }
                // Reached only when cardCapturable was false at the check above; the first six and
                // last four digits from formData go out with what 1001.
                String firstDigits = cardCaptureHandler2.formData.getValue("first6Digits");
                String lastDigits = cardCaptureHandler2.formData.getValue("last4Digits");
                CommonHelpers.logInfo("[CreditCardCapture] getCardCapturableMessage = " + firstDigits + " / " + lastDigits);
                Message message3 = Message.obtain(null, 1001);
                if (cardCaptureHandler2.cardCapturable) {
                    message3 = Message.obtain(null, 2000);
                }
                // The two values go out under fixed keys, and either may be null if formData has
                // no such entry.
                Bundle bundle4 = new Bundle();
                bundle4.putString("CARD_DATA_FIRST_DIGITS", firstDigits);
                bundle4.putString("CARD_DATA_LAST_4_DIGITS", lastDigits);
                message3.setData(bundle4);
                CardCaptureHandler2.sendMessage(cardCaptureHandler2, message3);
                return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (this.kind) {
            case 0:
                Log.i("IAPService", "onServiceDisconnected()");
                IAPService iAPService = (IAPService) this.target;
                // Unregisters with the value stored at connect time. A RemoteException is only
                // printed, and the references below are cleared either way.
                if (iAPService.tokenCallback != null) {
                    try {
                        iAPService.tokenCallback.unregisterCallback(iAPService.accessToken);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing tokenCallback and accountConnection marks the account binding as gone,
                // so a later connect starts from nothing.
                iAPService.tokenCallback = null;
                iAPService.accountConnection = null;
                return;
            case 1:
                // The activities only log here; their ready flag and callbacks are left as they
                // were.
                CommonHelpers.logInfo("[CreditCardRegisterActivity] onServiceDisconnected");
                return;
            case 2:
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] onServiceDisconnected");
                return;
            default:
                CommonHelpers.logInfo("[CreditCardCapture] onServiceDisconnected called.");
                CardCaptureHandler2 cardCaptureHandler2 = (CardCaptureHandler2) this.target;
                // Clearing the Messenger and the bound flag mirrors the connect branch, so the
                // handler no longer holds the lost service's Messenger.
                cardCaptureHandler2.messenger = null;
                cardCaptureHandler2.bound = false;
                return;
        }
    }
}
