/*
 * Carries either an account sign-in result or the state for an update check, using one set of
 * loosely typed fields. The Uri and Bundle constructors parse an account response into a result
 * code, an access token, a login id and its type, a country code and an API server URL. The
 * Context constructor records the app's own version and its application object, which
 * requestUpdateCheck then reads to build the update-check request and to store the parsed
 * response.
 */
package app.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.iap.util.DeviceInfoCollector;
import app.payment.util.PaymentUtil;
import billing.cardinfo.StubApiClient;
import billing.vault.VaultTask;

import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.CodeResponse;

import zalvalia.payment.ServerConfig;


public final class AccountResult {
    // The update-check form (Context constructor) and the account-result forms (Uri, Bundle)
    // share these fields: versionCode also holds the result code, systemId the error message,
    // context the access token, countryCode the update-check response and loginIdType the application.
    public Object apiServerUrl;
    public Object countryCode;
    public Object context;
    public Object loginId;
    public Object loginIdType;
    public int versionCode;
    public String systemId;

    public AccountResult() {
        this.versionCode = 999;
        this.systemId = "";
        this.context = "";
        this.apiServerUrl = "";
        this.countryCode = "NONE";
        this.loginId = "";
        this.loginIdType = "";
    }

    /**
     * Strips an underscore-plus-suffix tail from the device id when a suffix is set, e.g. id
     * "ABC_X1" with suffix "X1" gives "ABC". split takes the joined text as a regular expression;
     * when the tail is absent the whole id comes back, and an empty or null suffix returns the id
     * unchanged.
     */
    public static String getDeviceId() {
        ServerConfig serverConfig = DeviceInfoCollector.deviceInfo;
        String str = serverConfig.deviceIdSuffix;
        if (str != null && !"".equalsIgnoreCase(str)) {
            return serverConfig.deviceId.split("_" + serverConfig.deviceIdSuffix)[0];
        }
        return serverConfig.deviceId;
    }

    /**
     * Needs an instance built with the Context constructor, since it casts context to Context and
     * loginIdType to the application; on any other instance the cast throws, and the catch below
     * only prints the stack trace.
     */
    public void requestUpdateCheck() {
        try {
            // The server base comes from the system property "stub.server.url", falling back to
            // the fixed default host.
            Uri.Builder buildUpon = Uri.parse(System.getProperty("stub.server.url", "https://update.example") + "/stub/stubUpdateCheck.as").buildUpon();
            buildUpon.appendQueryParameter("appId", "com.sec.android.app.billing");
            buildUpon.appendQueryParameter("callerId", "com.samsung.android.iap");
            buildUpon.appendQueryParameter("versionCode", String.valueOf(this.versionCode));
            buildUpon.appendQueryParameter("deviceId", getDeviceId());
            ServerConfig serverConfig = DeviceInfoCollector.deviceInfo;
            // mcc and mnc are sent only together; if either is empty, both are sent as empty
            // strings.
            if (!TextUtils.isEmpty(serverConfig.mcc) && !TextUtils.isEmpty(serverConfig.mnc)) {
                buildUpon.appendQueryParameter("mcc", serverConfig.mcc);
                buildUpon.appendQueryParameter("mnc", serverConfig.mnc);
            } else {
                buildUpon.appendQueryParameter("mcc", "");
                buildUpon.appendQueryParameter("mnc", "");
            }
            buildUpon.appendQueryParameter("csc", serverConfig.csc);
            buildUpon.appendQueryParameter("cc", (String) ((IAPApplication) this.loginIdType).iapResult.countryCode);
            buildUpon.appendQueryParameter("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
            buildUpon.appendQueryParameter("pd", "0");
            // Wall-clock time minus time since boot gives the boot moment in milliseconds, e.g.
            // 1,000,000 minus 400,000 is 600,000; it is kept in systemId and sent as a parameter.
            String bootTime = String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
            this.systemId = bootTime;
            buildUpon.appendQueryParameter("systemId", bootTime);
            buildUpon.toString();
            StubApiClient stubMgr = new StubApiClient((Context) this.context, buildUpon.toString());
            VaultTask vaultTask = stubMgr.requestStub("stubUpdateCheck");
            if (vaultTask == null) {
                return;
            }
            // The parsed response is stored in countryCode even when it is null, replacing the
            // earlier value; a null task from the stub request returns before this and leaves
            // countryCode as it was.
            CodeResponse parseStubUpdateCheckResponse = PaymentUtil.parseStubUpdateCheck((String) vaultTask.target);
            this.countryCode = parseStubUpdateCheckResponse;
            if (parseStubUpdateCheckResponse == null) {
                return;
            }
            Log.i("c", "Result Code : " + ((CodeResponse) this.countryCode).name + ", Result Message : " + ((CodeResponse) this.countryCode).value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares an update check: versionCode becomes this package's own version, or -1 when the
     * package info is missing or the package is not found.
     */
    public AccountResult(Context context) {
        this.apiServerUrl = null;
        this.countryCode = null;
        this.loginId = null;
        this.versionCode = 0;
        this.systemId = "";
        this.loginIdType = null;
        this.context = context;
        PackageManager packageManager = context.getPackageManager();
        int ownVersion = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                ownVersion = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays -1.
        }
        this.versionCode = ownVersion;
        this.loginIdType = (IAPApplication) context.getApplicationContext();
    }

    /**
     * A null uri keeps the default result code 999. closedAction "signInSuccess" sets -1 and reads
     * the token and ids; any other value, including a missing one, sets 1.
     */
    public AccountResult(Uri uri) {
        this.versionCode = 999;
        this.systemId = "";
        this.context = "";
        this.apiServerUrl = "";
        this.countryCode = "NONE";
        this.loginId = "";
        this.loginIdType = "";
        if (uri != null) {
            String closedAction = uri.getQueryParameter("closedAction");
            if ("signInSuccess".equals(closedAction)) {
                this.versionCode = -1;
                String accessToken = uri.getQueryParameter("access_token");
                String emailId = uri.getQueryParameter("inputEmailID");
                String phoneId = uri.getQueryParameter("inputPhoneID");
                if (accessToken != null && !"".equals(accessToken)) {
                    this.context = accessToken;
                }
                if (emailId != null) {
                    "".equals(emailId);
                }
                // A phone id takes precedence over an email id. Phone "123" and email "a@b" give
                // loginId "123" with type "001"; with no phone id the email id is used with type
                // "003", and with neither, loginId stays empty while the type is still "003".
                if (!TextUtils.isEmpty(phoneId)) {
                    if (phoneId != null && !"".equals(phoneId)) {
                        this.loginId = phoneId;
                    }
                    this.loginIdType = "001";
                } else {
                    if (emailId != null && !"".equals(emailId)) {
                        this.loginId = emailId;
                    }
                    this.loginIdType = "003";
                }
                return;
            }
            this.versionCode = 1;
        }
    }

    /**
     * Parses an account response bundle; a bundle key that is missing or empty leaves that field
     * at its default, except "cc", which marks a failure.
     */
    public AccountResult(Bundle bundle) {
        this.systemId = "";
        this.context = "";
        this.apiServerUrl = "";
        this.countryCode = "NONE";
        this.loginId = "";
        this.loginIdType = "";
        try {
            // The code is set to -1 first, so when parsing throws, the catch reports -1 as the
            // code returned by the account app.
            this.versionCode = -1;
            String accessToken = bundle.getString("access_token");
            if (accessToken != null && !"".equals(accessToken)) {
                this.context = accessToken;
            }
            String birthday = bundle.getString("birthday");
            if (birthday != null) {
                "".equals(birthday);
            }
            String emailId = bundle.getString("email_id");
            if (emailId != null) {
                "".equals(emailId);
            }
            String mcc = bundle.getString("mcc");
            if (mcc != null) {
                "".equals(mcc);
            }
            String apiServer = bundle.getString("api_server_url");
            if (apiServer != null && !"".equals(apiServer)) {
                this.apiServerUrl = apiServer;
            }
            String authServerUrl = bundle.getString("auth_server_url");
            if (authServerUrl != null) {
                "".equals(authServerUrl);
            }
            String country = bundle.getString("cc");
            // A missing or empty "cc" value sets countryCode to "FAIL", which differs from the
            // default "NONE".
            if (country == null || "".equals(country)) {
                this.countryCode = "FAIL";
            } else {
                this.countryCode = country;
            }
            String loginId = bundle.getString("login_id");
            if (loginId != null && !"".equals(loginId)) {
                this.loginId = loginId;
            }
            String loginIdType = bundle.getString("login_id_type");
            if (loginIdType != null && !"".equals(loginIdType)) {
                this.loginIdType = loginIdType;
            }
            String serverUrl = bundle.getString("server_url");
            if (serverUrl != null) {
                "".equals(serverUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result code becomes 999 and systemId gets the fixed default message,
            // since it is still empty here, followed by the previous code, e.g. "... (... returned
            // -1)" for a null bundle.
            int previousCode = this.versionCode;
            this.versionCode = 999;
            String message = this.systemId;
            if (TextUtils.isEmpty(message)) {
                message = "Failed to parsing the samsung account's intent.";
            }
            this.systemId = message;
            this.systemId = this.systemId + " (Samsung account is returned " + previousCode + ")";
        }
    }
}
