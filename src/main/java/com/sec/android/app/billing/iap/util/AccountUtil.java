/*
 * Prepares requests to an external sign-in package and reports which way of reaching its accounts
 * is available. buildAccountIntent fills an intent with client credentials, the caller's package
 * name and a list of fields to return. getAccountType chooses an integration style from the
 * installed package's version code. hasSamsungAccount checks for an existing account, through
 * AccountManager when the permission allows and through a content provider otherwise.
 * CLIENT_SECRET is the only mutable state, and the static initializer sets it once when the class
 * loads.
 */
package com.sec.android.app.billing.iap.util;

import android.Manifest;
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

public class AccountUtil {

    public static final String CLIENT_ID_KEY = "client_id";
    public static final String CLIENT_ID_VALUE = "YOUR_CLIENT_ID";

    public static String CLIENT_SECRET = "";

    public static final String ACCOUNT_CHECK_URL = "https://account.example/mobile/account/check.do";

    public static final String CLIENT_SECRET_KEY = "client_secret";

    public static final String PACKAGE_NAME_KEY = "mypackage";

    public static final String OSP_VER_KEY = "OSP_VER";
    public static final String OSP_VERSION_VALUE = "OSP_02";

    public static final int VERSION_21_CODE = 210000;
    public static final int VERSION_16_CODE = 160000;
    public static final int VERSION_20_CODE = 200000;
    /**
     * Both thresholds are compared with the sign-in package's versionCode in getAccountType. The
     * higher AIDL threshold is tested first, so any version of at least 150200 never reaches the
     * app-base branch.
     */
    public static final int MIN_APP_BASE_VERSION_CODE = 13044;
    public static final int MIN_AIDL_APP_BASE_VERSION_CODE = 150200;

    /**
     * Below API 23 (M), permissions are granted at install time, so this returns true. From M on,
     * either GET_ACCOUNTS or GET_ACCOUNTS_PRIVILEGED is enough.
     */
    private static boolean hasAccountPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED ||
                context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The mode string becomes the intent action, and every other value is added as an extra. The
     * extras ask for background mode and an invisible progress theme. The result is null only if
     * building the intent throws.
     */
    public static Intent buildAccountIntent(Context context, String mode, String expiredAccessToken) {
        Intent intent = null;
        try {
            intent = new Intent(mode);

            intent.putExtra(CLIENT_ID_KEY, CLIENT_ID_VALUE);
            intent.putExtra(CLIENT_SECRET_KEY, AccountUtil.CLIENT_SECRET);
            intent.putExtra(PACKAGE_NAME_KEY, context.getPackageName());

            intent.putExtra(OSP_VER_KEY, OSP_VERSION_VALUE);
            intent.putExtra(MODE_KEY, BACKGROUND_VALUE);

            // These names are passed as the list of extra account fields the request asks to get
            // back.
            String[] additional = {"server_url", "api_server_url", "auth_server_url", "cc", "user_id", "birthday", "email_id", "mcc", "login_id", "login_id_type"};
            intent.putExtra(ADDITIONAL_KEY, additional);

            intent.putExtra(PROGRESS_THEME_KEY, "invisible");

            // A null or empty token adds no extra, so the expired_access_token key appears only
            // when a real token is supplied.
            if (!TextUtils.isEmpty(expiredAccessToken)) {
                intent.putExtra(EXPIRED_ACCESS_TOKEN_KEY, expiredAccessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static final String SIGNIN_PACKAGE = "com.osp.app.signin";
    public static final String SIGNIN_ACTIVITY = "com.osp.app.signin.AccountView";

    public enum AccountType {
        ACCOUNT_APP_BASE,
        ACCOUNT_AIDL_APP_BASE,
        ACCOUNT_WEB_BASE
    }

    public static final String PASSWORD_CHECK_URL = ACCOUNT_CHECK_URL;

    public static final String ACCOUNT_MODE_KEY = "account_mode";
    public static final String MODE_KEY = "MODE";
    public static final String ADDITIONAL_KEY = "additional";
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String PASSWORD_CHECK_ACTION = "PasswordCheckOAuth2";

    public static final String PROGRESS_THEME_KEY = "progress_theme";
    public static final String BACKGROUND_VALUE = "BACKGROUND";

    public static final String THEME_KEY = "theme";

    public static final String ADD_ACCOUNT_VALUE = "ADD_ACCOUNT";
    public static final String ACCOUNT_VERIFY_VALUE = "ACCOUNT_VERIFY";
    public static final String ADD_ACCOUNT_ACTION = "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";
    public static final String ACCESS_TOKEN_V02_REQUEST_ACTION = "com.msc.action.ACCESSTOKEN_V02_REQUEST";
    public static final String REQUEST_ACCESS_TOKEN_ACTION = "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN";
    public static final String ACCESS_TOKEN_V02_RESPONSE_ACTION = "com.msc.action.ACCESSTOKEN_V02_RESPONSE";

    public static final String EXPIRED_ACCESS_TOKEN_KEY = "expired_access_token";

    static {
        // This runs once at class load, before any buildAccountIntent call reads CLIENT_SECRET. On
        // API 24 (N) and later the secret stays the empty string. Below N it is replaced by the
        // fixed value shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            CLIENT_SECRET = "USING_CLIENT_PACKAGE_INFORMATION";
        }
    }

    /**
     * The result defaults to ACCOUNT_WEB_BASE. That default stands when the package is not
     * installed, because NameNotFoundException is caught, and when its version is below both
     * thresholds. Example: versionCode 140000 is under 150200 but at least 13044, so the result is
     * ACCOUNT_APP_BASE.
     */
    public static AccountType getAccountType(Context context) {
        AccountType accountType = AccountType.ACCOUNT_WEB_BASE;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.osp.app.signin", PackageManager.GET_META_DATA);
            if(pi == null){
                return AccountType.ACCOUNT_WEB_BASE;
            }
            if (pi.versionCode >= MIN_AIDL_APP_BASE_VERSION_CODE) {
                accountType = AccountType.ACCOUNT_AIDL_APP_BASE;
            } else if (pi.versionCode >= MIN_APP_BASE_VERSION_CODE) {
                accountType = AccountType.ACCOUNT_APP_BASE;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accountType;
    }

    /**
     * With the permission, the answer is true when at least one account of type SIGNIN_PACKAGE
     * exists. Without it, the answer is true only if the provider query returns a row. A null
     * cursor, an empty cursor or any exception gives false, and the cursor is closed in finally on
     * every path.
     */
    public static boolean hasSamsungAccount(Context context) {
        if (hasAccountPermission(context)) {
            AccountManager am = AccountManager.get(context);
            Account[] account = am.getAccountsByType(SIGNIN_PACKAGE);
            return account.length > 0;
        } else {
            Cursor c = null;
            final Uri URI_SAMSUNGACCOUNT = Uri.parse("content://com.msc.openprovider.openContentProvider/tncRequest");
            try {
                c = context.getContentResolver().query(URI_SAMSUNGACCOUNT, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    if (c.moveToNext()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return false;
        }
    }
}
