package app.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sec.android.app.billing.iap.service.ServiceConnectionDispatcher;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;

import form.FormData;

import org.slf4j.helpers.CommonHelpers;

/**
 * Offers a registered card to the wallet app's card-capture service: binds the service, asks
 * whether capture is possible (cardCapturable) or whether this card can be captured (1001), and
 * the replies (CardCaptureHandler) end in onResult, which tells the registration screen.
 */
public final class CardCaptureHandler2 {
    public final CreditCardRegisterActivity activity;
    public final Context context;
    public final ServiceConnectionDispatcher serviceConnection;
    public Messenger messenger;
    public boolean bound;
    public boolean cardCapturable;
    public FormData formData;

    public CardCaptureHandler2(CreditCardRegisterActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.serviceConnection = new ServiceConnectionDispatcher(this, 3);
    }

    /**
     * cardData is the page's card JSON; capturableOnly asks only whether capture is available.
     */
    public final void requestCardCapture(String cardData, boolean capturableOnly) {
        CommonHelpers.logInfo("[CreditCardCapture] requestCardCapture, capturableOnly = " + capturableOnly);
        this.formData = new FormData(cardData);
        this.cardCapturable = capturableOnly;
        Intent intent = new Intent("com.samsung.android.spay.intent.ACTION_ADD_CARD");
        intent.setPackage("com.samsung.android.spay");
        boolean ok = false;
        try {
            ok = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            CommonHelpers.logError("[CreditCardCapture] bindService : " + e.getMessage());
        }
        if (!ok) {
            onResult(false);
        }
    }

    /** Sends a request to the bound service; its reply comes to a CardCaptureHandler. */
    public static void sendMessage(CardCaptureHandler2 owner, Message message) {
        if (owner.messenger == null || !owner.bound) {
            CommonHelpers.logInfo("[CreditCardCapture] sendMessage, service not bound");
            owner.onResult(false);
            return;
        }
        message.replyTo = new Messenger(new CardCaptureHandler(owner));
        try {
            owner.messenger.send(message);
        } catch (RemoteException e) {
            CommonHelpers.logError("[CreditCardCapture] sendMessage : " + e.getMessage());
            owner.onResult(false);
        }
    }

    public final void onResult(boolean result) {
        activity.onCardCaptureResult(result);
    }
}
