package account.sdk.core.auth.client.request.handler;

import android.content.Context;

import androidx.appcompat.app.AccessTokenRequest;

import app.payment.CallbackHelper;

/**
 * Asks the account app's sign-in service for the signed-in account's token, user id and device
 * address (through AccessTokenRequest, which binds the service and registers the token callback); the outcome
 * goes to the handler.
 */
public class AccountInfoRequest {

    private final Context mContext;
    private final AccountResultHandler mHandler;

    public AccountInfoRequest(Context context, AccountResultHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void request() {
        CallbackHelper helper = new CallbackHelper();
        helper.host = mHandler;
        new AccessTokenRequest(mContext, helper).request();
    }
}
