package account.sdk.core.auth.client.request.handler;

import android.content.Context;
import android.os.Bundle;

import app.payment.CallbackHelper;
import auth.samsung.AccountCallback;

import org.slf4j.helpers.CommonHelpers;

import java.util.HashSet;
import java.util.Set;

/**
 * Takes the outcome of an AccountInfoRequest. A token stores the account info (access token, user
 * id, device id) in NAME_CACHE_DATA/ACCOUNT_INFO and runs the next task. A failure (the account
 * service not bound, or the token refused) runs the retry task once per requester: a requester
 * whose retry fails too is left alone until a request of its succeeds.
 */
public class AccountResultHandler extends AccountCallback {

    /** Requesters (their tags) whose failed request has already been retried. */
    private static final Set<String> RETRIED = new HashSet<>();

    private final Context mContext;
    private final String mTag;
    private final Runnable mNextTask;
    private Runnable mRetryTask;

    public AccountResultHandler(Context context, String tag, Runnable nextTask) {
        mContext = context;
        mTag = tag;
        mNextTask = nextTask;
    }

    public void setRetryTask(Runnable retryTask) {
        mRetryTask = retryTask;
    }

    @Override
    public void onConnectionResult(boolean connected) {
        if (!connected) {
            CommonHelpers.logInfo("[AccountResultHandler] " + mTag + " account service not bound");
            onTokenFailed();
        }
    }

    @Override
    public void onTokenReceived(Bundle bundle) {
        synchronized (RETRIED) {
            RETRIED.remove(mTag);
        }
        CallbackHelper helper = new CallbackHelper();
        helper.delegate = mContext;
        helper.storeAccountInfo(bundle);
        if (mNextTask != null) {
            mNextTask.run();
        }
    }

    @Override
    public void onTokenFailed() {
        boolean retry;
        synchronized (RETRIED) {
            retry = mRetryTask != null && RETRIED.add(mTag);
        }
        CommonHelpers.logInfo("[AccountResultHandler] " + mTag + " account info failed, retry : " + retry);
        if (retry) {
            mRetryTask.run();
        }
    }
}
