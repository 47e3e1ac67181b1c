/*
 * Decides whether this device should register for MDE push and, if so, starts an account-info
 * request. The request's result handler is given a PushRegisterTask and a retry copy of this task.
 * The run stops early when no account name exists, when the device is not an MDE target, or when
 * the "MDE_PUSH_REG" preference is "Y" and ignoreRegHistory is false.
 */
package com.sec.android.app.billing.unifiedpayment.push.task;

import android.content.Context;
import android.text.TextUtils;

import org.slf4j.helpers.CommonHelpers;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import com.sec.android.app.billing.util.BillingLogger;

import account.sdk.core.auth.client.request.handler.AccountInfoRequest;
import account.sdk.core.auth.client.request.handler.AccountResultHandler;

public class AccountInfoTask implements Runnable {

    private Context mContext;
    /**
     * When true, the stored registration flag is not consulted, so the request is sent even for a
     * device recorded as registered.
     */
    private boolean ignoreRegHistory;
    private boolean registerPush;
    private AccountResultHandler samsungAccountResultHandler;

    public AccountInfoTask(Context context, boolean registerPush, boolean ignoreRegHistory) {
        mContext = context;
        this.ignoreRegHistory = ignoreRegHistory;
        this.registerPush = registerPush;
    }

    @Override
    public void run() {
        BillingLogger.e("[AccountInfoTask]");

        String account = CommonUtil.getAccountName(mContext);
        if (TextUtils.isEmpty(account)) {
            BillingLogger.e("[AccountInfoTask] Account not exist");

            // Nothing is changed here when the account is gone; a leftover "Y" flag is only
            // logged.
            String registered = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_REG");
            if (!TextUtils.isEmpty(registered) && TextUtils.equals(registered, "Y")) {
                BillingLogger.e("Account not exist but push still registered");
            }
            return;
        }
        //Check MDE target device
        if (!CommonUtil.isMdeTarget(mContext)) {
            BillingLogger.e("This is not mde target device");
            return;
        }
        //- Get samsung account info
        //- Register push
        if (!ignoreRegHistory) {
            String registered = CommonHelpers.getStringPreference(mContext, "NAME_CACHE_DATA", "MDE_PUSH_REG");
            if (!TextUtils.isEmpty(registered) && TextUtils.equals(registered, "Y")) {
                BillingLogger.e("Already registered");
                return;
            }
        }

        // The handler receives the class name and the PushRegisterTask that it is given to run.
        samsungAccountResultHandler = new AccountResultHandler(mContext, AccountInfoTask.class.getCanonicalName(),
                new PushRegisterTask(mContext));
        // The retry copy keeps both flags in constructor order (registerPush, then
        // ignoreRegHistory), so a retried run repeats the same checks.
        samsungAccountResultHandler.setRetryTask(new AccountInfoTask(mContext, registerPush, ignoreRegHistory));
        new AccountInfoRequest(mContext, samsungAccountResultHandler).request();
    }
}
