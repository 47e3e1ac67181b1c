/*
 * Reports whether a sign-in account is present, decides which integration style the installed
 * account app supports, and builds the intent that requests an access token from it.
 * isAccountAvailable asks AccountManager for accounts of type com.osp.app.signin. On API 23 and
 * later, when neither account permission is granted, it queries a content provider instead.
 * getAccountType reads the installed package's version code to choose between web-based and AIDL
 * app-based access. createAccessTokenIntent fills the request extras, including the static key
 * that the static initializer assigns only below API 24.
 */
package account.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.billing.iap.util.AccountUtil;
import com.sec.android.app.billing.unifiedpayment.feature.quram.payment.PermissionHelper;

/**
 *  Account sign-in helper built on {@link android.accounts.AccountManager}.
 */

public abstract class AccountSigninHelper {

    /**
     * Sent as the client_secret extra; on API 24 (N) and later it keeps its initial value, because
     * the static block below assigns it only on older releases.
     */
    public static String clientPackageInfoKey = "";

    static {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            clientPackageInfoKey = "USING_CLIENT_PACKAGE_INFORMATION";
        }
    }

    public static boolean isAccountAvailable(Context context) {
        // Without account permissions, ask the account provider instead of AccountManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionHelper.checkAccountsPermission(context) != PackageManager.PERMISSION_GRANTED
                && PermissionHelper.checkAccountsPrivilegedPermission(context) != PackageManager.PERMISSION_GRANTED) {
            Uri uri = Uri.parse("content://com.msc.openprovider.openContentProvider/tncRequest");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                // True needs at least one row and a successful move to it; an empty or null cursor
                // falls through to false.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    return true;
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only when the query threw; the failure is printed and treated as no account.
            return false;
        }

        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.osp.app.signin");

        // Any count of accounts of that type above zero counts as available.
        return (accounts.length > 0);
    }

    public static AccountUtil.AccountType getAccountType(Context context) {
        // Web-based is the fallback, returned when the package is missing (NameNotFoundException),
        // its version code is below 150200, or any other lookup error occurs.
        AccountUtil.AccountType accountType = AccountUtil.AccountType.ACCOUNT_WEB_BASE;

        try {
            PackageInfo accountPackage = context.getPackageManager().getPackageInfo("com.osp.app.signin", PackageManager.GET_META_DATA);
            if (accountPackage == null) {
                return accountType;
            }
            if (accountPackage.versionCode >= 150200) {
                accountType = AccountUtil.AccountType.ACCOUNT_AIDL_APP_BASE;
            } else {
                Log.e("a", "Invalid Account version: " + accountPackage.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountType;
    }

    /**
     * Returns null only if an exception is thrown before the Intent is constructed; a failure
     * after that still returns the partly filled intent.
     */
    public static Intent createAccessTokenIntent(Context context, String previousAccessToken) {
        Intent intent = null;
        try {
            intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
            intent.putExtra("client_id", "YOUR_CLIENT_ID");
            intent.putExtra("client_secret", clientPackageInfoKey);
            intent.putExtra("mypackage", context.getPackageName());
            intent.putExtra("OSP_VER", "OSP_02");
            intent.putExtra("MODE", "BACKGROUND");
            String[] additionalList = new String[]{"server_url", "api_server_url", "auth_server_url", "cc", "user_id", "birthday", "email_id", "mcc", "login_id", "login_id_type"};
            intent.putExtra("additional", additionalList);
            intent.putExtra("progress_theme", "invisible");
            // The expired token is attached only when non-null and non-empty, so a first request
            // carries no expired_access_token extra.
            if (!TextUtils.isEmpty(previousAccessToken))
                intent.putExtra("expired_access_token", previousAccessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

}
