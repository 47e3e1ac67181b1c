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

import java.util.Locale;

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

    /**
     * Defaults describe a failure: code 999 and country "NONE".
     */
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
     * Cuts the id at the first "_" + suffix, e.g. "abc_x1" with suffix "x1" gives "abc". split
     * takes a regex, so regex characters in the suffix change the match; a null or empty suffix
     * returns the id whole.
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
     * Only valid on an object from the Context constructor: context must be a Context and
     * loginIdType an IAPApplication, or the casts throw and only a stack trace is printed.
     */
    public void requestUpdateCheck() {
        try {
            Uri.Builder buildUpon = Uri.parse(System.getProperty("stub.server.url", "https://update.example") + "/stub/stubUpdateCheck.as").buildUpon();
            buildUpon.appendQueryParameter("appId", "com.sec.android.app.billing");
            buildUpon.appendQueryParameter("callerId", "com.samsung.android.iap");
            buildUpon.appendQueryParameter("versionCode", String.valueOf(this.versionCode));
            buildUpon.appendQueryParameter("deviceId", getDeviceId());
            ServerConfig serverConfig = DeviceInfoCollector.deviceInfo;
            // mcc and mnc are sent only as a pair; if either is empty both go as empty strings.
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
            // Wall-clock time minus uptime gives the boot time in ms, e.g. 1,000,000 − 400,000 =
            // 600,000; it is also kept in systemId.
            String valueOf = String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
            this.systemId = valueOf;
            buildUpon.appendQueryParameter("systemId", valueOf);
            buildUpon.toString();
            StubApiClient stubMgr = new StubApiClient((Context) this.context, buildUpon.toString());
            VaultTask vaultTask = stubMgr.requestStub("stubUpdateCheck");
            // A null task or a failed parse leaves the response unset or null, and the caller must
            // check for that.
            if (vaultTask == null) {
                return;
            }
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
     * versionCode is this package's own version, sent by requestUpdateCheck.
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
        int i = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                i = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays -1.
        }
        this.versionCode = i;
        this.loginIdType = (IAPApplication) context.getApplicationContext();
    }

    /**
     * Codes: -1 sign-in success, 1 any other or missing closedAction, 999 for a null uri. A phone
     * ID wins over an email ID: type "001" for phone, "003" otherwise, set even when the email is
     * empty.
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
            String queryParameter = uri.getQueryParameter("closedAction");
            if ("signInSuccess".equals(queryParameter)) {
                this.versionCode = -1;
                String queryParameter2 = uri.getQueryParameter("access_token");
                String queryParameter3 = uri.getQueryParameter("inputEmailID");
                String queryParameter4 = uri.getQueryParameter("inputPhoneID");
                if (queryParameter2 != null && !"".equals(queryParameter2)) {
                    this.context = queryParameter2;
                }
                if (queryParameter3 != null) {
                    "".equals(queryParameter3);
                }
                if (!TextUtils.isEmpty(queryParameter4)) {
                    if (queryParameter4 != null && !"".equals(queryParameter4)) {
                        this.loginId = queryParameter4;
                    }
                    this.loginIdType = "001";
                } else {
                    if (queryParameter3 != null && !"".equals(queryParameter3)) {
                        this.loginId = queryParameter3;
                    }
                    this.loginIdType = "003";
                }
                return;
            }
            this.versionCode = 1;
        }
    }

    /**
     * versionCode -1 means success. On any exception, including a null bundle, it becomes 999 and
     * systemId ends with the prior code, e.g. " (Samsung account is returned -1)".
     */
    public AccountResult(Bundle bundle) {
        this.systemId = "";
        this.context = "";
        this.apiServerUrl = "";
        this.countryCode = "NONE";
        this.loginId = "";
        this.loginIdType = "";
        try {
            this.versionCode = -1;
            String string = bundle.getString("access_token");
            if (string != null && !"".equals(string)) {
                this.context = string;
            }
            String string2 = bundle.getString("birthday");
            if (string2 != null) {
                "".equals(string2);
            }
            String string3 = bundle.getString("email_id");
            if (string3 != null) {
                "".equals(string3);
            }
            String string4 = bundle.getString("mcc");
            if (string4 != null) {
                "".equals(string4);
            }
            String string5 = bundle.getString("api_server_url");
            if (string5 != null && !"".equals(string5)) {
                this.apiServerUrl = string5;
            }
            String string6 = bundle.getString("auth_server_url");
            if (string6 != null) {
                "".equals(string6);
            }
            String string7 = bundle.getString("cc");
            // A missing or empty cc is recorded as "FAIL", not left as "NONE".
            if (string7 == null || "".equals(string7)) {
                this.countryCode = "FAIL";
            } else {
                this.countryCode = string7;
            }
            String string8 = bundle.getString("login_id");
            if (string8 != null && !"".equals(string8)) {
                this.loginId = string8;
            }
            String string9 = bundle.getString("login_id_type");
            if (string9 != null && !"".equals(string9)) {
                this.loginIdType = string9;
            }
            String string10 = bundle.getString("server_url");
            if (string10 != null) {
                "".equals(string10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            int i = this.versionCode;
            this.versionCode = 999;
            String str = this.systemId;
            if (TextUtils.isEmpty(str)) {
                str = "Failed to parsing the samsung account's intent.";
            }
            this.systemId = str;
            Locale locale = Locale.US;
            this.systemId = this.systemId + " (Samsung account is returned " + i + ")";
        }
    }
}
