/*
 * Receives the outcome of an account token request and routes it to one of three owners chosen by
 * kind: 0 is a CreditCardRegisterActivity, 1 a CreditCardRetrieveActivity, and any other value a
 * VaultTask, each held in target. On success it reads the account JSON from the NAME_CACHE_DATA
 * preference and puts the access token on the owner and in the JspCacheManager cache. The two
 * activities then request the vault public key, and the task reruns its saved vault request. On
 * failure (an empty account entry, bad JSON, a missing token or a lost connection) an activity is
 * finished and the task answers its client with an error.
 */
package app.payment2;

import android.os.Bundle;
import android.text.TextUtils;

import auth.samsung.AccountCallback;
import billing.vault2.VaultTask;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;
import com.sec.android.app.billing.unifiedpayment.util.JspCacheManager;
import org.slf4j.helpers.CommonHelpers;

import org.json.JSONObject;

public final class AccountAuthCallback extends AccountCallback
{
  /**
   * Decides which type target is cast to in every callback, so kind and target must be passed as a
   * matching pair or the first callback throws a ClassCastException.
   */
  public final int kind;
  public final Object target;

  public AccountAuthCallback(Object check, int kind)
  {
    this.kind = kind;
    this.target = check;
  }

  @Override
  public final void onTokenFailed()
  {
    switch (kind)
    {
        case 0:
        {
            CreditCardRegisterActivity activity = (CreditCardRegisterActivity) target;
            // The token is blanked so no earlier value stays on the activity, and then the
            // activity closes.
            activity.saAccessToken = "";
            CommonHelpers.logInfo("[CreditCardRegisterActivity] PREFERENCE_SA_INFO is tokenRequestFail");
            activity.finish();
            return;
        }
        case 1:
        {
            CreditCardRetrieveActivity activity = (CreditCardRetrieveActivity) target;
            activity.saAccessToken = "";
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] PREFERENCE_SA_INFO is tokenRequestFail");
            activity.finish();
            return;
        }
        default:
        {
            VaultTask task = (VaultTask) target;
            task.accessToken = "";
            // The task is not closed; its client is answered with an error response.
            task.sendErrorResponse(task.client);
            CommonHelpers.logInfo("[BillingVaultTask] PREFERENCE_SA_INFO is tokenRequestFail");
            return;
        }
    }
  }

  /**
   * @param bundle callback data
   */
  @Override
  public final void onTokenReceived(Bundle bundle)
  {
    switch (kind)
    {
        case 0:
        {
            CommonHelpers.logInfo("[CreditCardRegisterActivity] SA token request success");

            final CreditCardRegisterActivity activity = (CreditCardRegisterActivity) this.target;
            // The bundle goes to storeAccountInfo before the preference is read below, so the read
            // sees whatever that call leaves under NAME_CACHE_DATA / ACCOUNT_INFO.
            activity.saRequest.storeAccountInfo(bundle);

            try {
                final String accountInfo = CommonHelpers.getStringPreference(activity.appContext, "NAME_CACHE_DATA", "ACCOUNT_INFO");
                // An empty or absent entry ends the flow here, before the token or the cache is
                // touched.
                if (TextUtils.isEmpty(accountInfo)) {
                    CommonHelpers.logInfo("[CreditCardRegisterActivity] PREFERENCE_SA_INFO is null stop service");
                    activity.finish();
                    return;
                }

                final JSONObject jsonAccount = new JSONObject(accountInfo);
                // getString throws a JSONException when access_token is absent, and the catch
                // below then finishes the activity, the same as for malformed JSON.
                activity.saAccessToken = jsonAccount.getString("access_token");
                // The same token is also kept in JspCacheManager under the key
                // VAULT_CACHE_SA_TOKEN.
                JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", activity.saAccessToken);

                // The public key request carries the new token and answers through
                // activity.requestCallback; the success path returns before the catch can finish
                // the activity.
                CommonHelpers.requestVaultPublicKey(
                        activity.creditCardInfo.getUpServerURL(),
                        activity.creditCardInfo.getUserInfo().getUserID(),
                        activity.creditCardInfo.getAppServiceID(),
                        activity.creditCardInfo.getCountry(),
                        activity.saAccessToken,
                        activity.vaultInfo.getRequestId(),
                        activity.creditCardInfo.getLanguage(),
                        activity.requestCallback
                );
                CommonHelpers.logInfo("[CreditCardRegisterActivity] access_token ok, getPublicKey");

                return;
            } catch (Exception e) {
                CommonHelpers.logInfo("[CreditCardRegisterActivity] PREFERENCE_SA_INFO is null, not sign samsungAccount");
                activity.finish();
            }
            return;
        }

        case 1:
        {
            CommonHelpers.logInfo("[CreditCardRetrieveActivity] SA token request success");

            final CreditCardRetrieveActivity activity = (CreditCardRetrieveActivity) this.target;
            // Same sequence as the register case, except that the bundle goes through
            // callbackHelper and every field is read from the retrieve activity.
            activity.callbackHelper.storeAccountInfo(bundle);

            try {
                final String accountInfo = CommonHelpers.getStringPreference(activity.appContext, "NAME_CACHE_DATA", "ACCOUNT_INFO");
                if (TextUtils.isEmpty(accountInfo)) {
                    CommonHelpers.logInfo("[CreditCardRetrieveActivity] PREFERENCE_SA_INFO is null stop service");
                    activity.finish();
                    return;
                }

                final JSONObject jsonAccount = new JSONObject(accountInfo);
                activity.saAccessToken = jsonAccount.getString("access_token");
                JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", activity.saAccessToken);

                CommonHelpers.requestVaultPublicKey(
                        activity.creditCardInfo.getUpServerURL(),
                        activity.creditCardInfo.getUserInfo().getUserID(),
                        activity.creditCardInfo.getAppServiceID(),
                        activity.creditCardInfo.getCountry(),
                        activity.saAccessToken,
                        activity.vaultInfo.getRequestId(),
                        activity.creditCardInfo.getLanguage(),
                        activity.requestCallback
                );
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] access_token ok, getPublicKey");

                return;
            } catch (Exception e) {
                CommonHelpers.logInfo("[CreditCardRetrieveActivity] PREFERENCE_SA_INFO is null, not sign samsungAccount");
                activity.finish();
            }
            return;
        }

        default:
        {
            CommonHelpers.logInfo("[BillingVaultTask] SA token request success");

            final VaultTask task = (VaultTask) target;
            // Nothing is finished on this path: an empty entry and any exception are both reported
            // to task.client through sendErrorResponse.
            task.listener.storeAccountInfo(bundle);
            try {
                final String accountInfo = CommonHelpers.getStringPreference(task.context, "NAME_CACHE_DATA", "ACCOUNT_INFO");
                if (!TextUtils.isEmpty(accountInfo)) {
                    task.accessToken = new JSONObject(accountInfo).getString("access_token");
                    JspCacheManager.getInstance().putCachedPage("VAULT_CACHE_SA_TOKEN", task.accessToken);
                    // Once the token is set, the task reruns its saved request with requestCode,
                    // requestJson and client unchanged.
                    task.requestVaultApi(task.requestCode, task.requestJson, task.client);
                } else {
                    task.sendErrorResponse(task.client);
                    CommonHelpers.logInfo("[BillingVaultTask] PREFERENCE_SA_INFO is null stop service");
                }
            } catch (Exception e) {
                task.sendErrorResponse(task.client);
                CommonHelpers.logInfo("[BillingVaultTask] PREFERENCE_SA_INFO is null, not sign samsungAccount");
            }
            return;
        }
    }
  }

  @Override
  public final void onConnectionResult(boolean connected)
  {
    switch(this.kind)
    {
      case 0:
        // A successful connection needs no action here; only a failed one ends the flow.
        if (connected)
            return;
        CommonHelpers.logInfo("[CreditCardRegisterActivity] samsungAccountCallback connectionResult fail");
        ((CreditCardRegisterActivity) target).finish();
        return;
      case 1:
        if (connected)
            return;
        CommonHelpers.logInfo("[CreditCardRegisterActivity] samsungAccountCallback connectionResult fail");
        ((CreditCardRetrieveActivity) target).finish();
        return;
      default:
        if (connected) {
            return;
        }
        ((VaultTask) target).sendErrorResponse(((VaultTask) target).client);
        return;
    }
  }
}
