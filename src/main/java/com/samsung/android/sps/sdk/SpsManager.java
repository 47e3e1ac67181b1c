/*
 * Runs a client's status, card, payment, profile and setup requests by handing each one to a
 * helper object that the constructor builds from the given ClientInfoRequest. Each public request
 * method returns an SpsTask that does nothing until addOnCompleteListener is called. At that point
 * the task passes itself to a helper, and the result comes back through SpsSubTask.setResult and
 * the listener. getSpsStatus chains two StatusListener callbacks: the payment app check first,
 * then the billing check, with a server lookup for update details when billing fails while
 * supportCode is 3. supportCode, extraReason and mAppId are shared by all these callbacks, so
 * later requests use whatever mAppId the last status check left, or 2 if none ran.
 */
package com.samsung.android.sps.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.card.SpsCardManager;
import com.samsung.android.sps.sdk.internal.SamsungPaymentService;
import com.samsung.android.sps.sdk.internal.SpsCommonUtils;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;
import com.samsung.android.sps.sdk.payment.SpsPaymentManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one set of status fields, and every task it creates reads and writes those
 * same fields.
 */
public final class SpsManager {

    private final String TAG = "SpsSDK|SpsManager";

    protected List<SpsCardInfo> mCardList;
    /**
     * Flag from the latest check. checkSamsungPay sets it to 3 before calling the helper, the
     * callbacks overwrite it, and getSpsStatus reports it in its result.
     */
    protected int supportCode;
    /**
     * Secondary code reported with supportCode. It is taken from a callback bundle's extra_reason
     * key, or set to fixed values here such as -106, -113 or 0.
     */
    protected int extraReason = 0;
    protected ClientInfoRequest mRequest;
    /**
     * Status callbacks pass this field to onComplete instead of capturing their own task, so it
     * always points at the task from the most recent getSpsStatus call.
     */
    private SpsTask<SpsStatus> mStatusTask;
    /**
     * Body published by the request thread of getUpdateInfoFromServer. It is volatile so the
     * polling thread sees the write.
     */
    private volatile String mServerResponse;
    // Identifies the lookup whose request thread may still report a response
    private volatile Object mRequestToken;
    /**
     * Passed to every helper call. checkSamsungPay resets it to 2, and the billing callback sets
     * it to 1 when billing reports flag 5, or flag 4 in one branch.
     */
    private int mAppId = 2; // Default
    private PackageInfo packageInfo;
    /**
     * Held weakly so the manager does not keep the activity alive. getUpdateInfoFromServer reads
     * it again and may get null once the context has been collected.
     */
    private WeakReference<Context> mContextWR;
    private SpsCardManager mSpsCardManager;
    private SpsPaymentManager mSpsPaymentManager;
    private OnCompletionListener<List<SpsCardInfo>> cardListener;
    private SamsungPaymentService mSpsHelper;
    private SamsungPay mSamsungPay;
    // Flag to keep of tracking parallel request
    private volatile boolean mIsWaiting = true;
    /**
     * Feature config read by getUpdateInfoFromServer. It is expected to be JSON with the keys
     * spsSupported, defaultApp, appStore and appStoreProd.
     */
    private static final String SERVER_URL = "https://cdn-device.samsungpayment.com/sps-sdk/v1/features.json";
    /**
     * Update URL returned whenever the config does not name spay together with GOOGLE_PLAY.
     */
    private static final String BILLING_URL = "https://vas.samsungapps.com/jupiter/stub/stubUpdateCheck.as";

    // SERVER TIME OUT
    private int TIME_OUT = 10 * 1000;

    /**
     * Constructor.
     *
     * @param context The activity context.
     * @param request The client app information.
     */
    public SpsManager(Context context, ClientInfoRequest request) {

        // The context is read back right after wrapping it, so this null check only guards against
        // a null argument.
        mContextWR = new WeakReference<>(context);
        Context mContext = mContextWR.get();

        if (mContext != null) {
            mRequest = request;
            // All three helpers share the same request object, and setClientInfoRequest later
            // replaces it in each of them.
            this.mSamsungPay = new SamsungPay(mContext, mRequest.getSpayPartnerInfo());
            this.mSpsHelper = new SamsungPaymentService(mContext, request);
            this.mSpsCardManager = new SpsCardManager(mContext, request);
            this.mSpsPaymentManager = new SpsPaymentManager(mContext, request);
        }

        try {
            // Records the host app's versionName on the request. NameNotFoundException is only
            // logged, which leaves the version unset.
            PackageInfo pInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);

            mRequest.setClientVersionName(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Instance exception!!!");
            e.printStackTrace();
        }
    }

    /**
     * Returns false only while supportCode is exactly 3, for example between checkSamsungPay and
     * its first callback.
     */
    private boolean canUseSamsungPay() {

        return !(supportCode == 3);
    }

    /**
     * Blocking GET that returns the whole body as one string. Line breaks are dropped because
     * readLine strips them and the lines are appended directly. Any status other than 200, a
     * MalformedURLException or an IOException yields an empty string, and the connection is
     * disconnected in finally in every case.
     */
    private String getConfigFromServer(String inputUrl) {

        Log.d(TAG, "getFeatureConfigFromServer()...");

        String response = "";
        mIsWaiting = true;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(inputUrl);
            connection = (HttpURLConnection)
                    url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Connect and read each have their own TIME_OUT limit, so this call can outlast the
            // 10-second polling window in getUpdateInfoFromServer.
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);

            connection.connect();

            int status = connection.getResponseCode();
            // Only HTTP_OK enters the read branch; every other code leaves response empty.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    response = sb.toString();
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Fetches the feature config on a worker thread and waits at most TIME_OUT for it. When
     * spsSupported is true it sets supportCode to 4 and extraReason to -106, then returns a Bundle
     * with extra_reason, packageName, url and updateRequired. It returns null on interruption, a
     * timeout or empty body, unparsable JSON, any missing key, an empty download URL, or
     * spsSupported not being true.
     */
    private Bundle getUpdateInfoFromServer() {

        Context context = mContextWR.get();
        String packageName, updateUrl, updateType;

        // Get Starting time
        long startTime = System.currentTimeMillis();

        // A new token on every call lets the locked publish step tell this lookup's worker apart
        // from an older one that is still running.
        final Object requestToken = new Object();
        // These fields are reset under the same lock the worker publishes under, so an older
        // worker cannot write between these assignments.
        synchronized (this) {
            mRequestToken = requestToken;
            mServerResponse = null;
            mIsWaiting = true;
        }

        // Spawn a new thread and make HTTP request
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs outside the lock; only the publish step below is
                // synchronized.
                String response = getConfigFromServer(SERVER_URL);
                synchronized (SpsManager.this) {
                    // A superseded worker drops its response here and leaves mIsWaiting true for
                    // the current lookup.
                    if (mRequestToken == requestToken) {
                        mServerResponse = response;
                        mIsWaiting = false;
                    }
                }
            }
        }).start();

        // Wait for the server response
        while (System.currentTimeMillis() < startTime + TIME_OUT) {
            // Polls every 100 ms until the worker publishes or TIME_OUT has passed since
            // startTime. Example: a response published 2.35 s in is seen on the next poll, about
            // 2.4 s in.
            if (!mIsWaiting) {
                break;
            } else {
                try {
                    Thread.sleep(100);
                    Log.d(TAG, "Waiting for server response.");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Returns at once, but the worker can still publish later because its token is
                    // still current.
                    return null;
                }
            }
        }

        // A timeout usually leaves mServerResponse null, and that is handled the same way as an
        // empty body.
        if (!TextUtils.isEmpty(mServerResponse)) {
        } else {
            Log.e(TAG, "Server response is empty.");
            return null;
        }

        Log.d(TAG, "Return not supported status with extra data:" + (!mIsWaiting));

        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(mServerResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // optString gives an empty string for absent keys and optBoolean gives false, so missing
        // fields fail the check below instead of throwing.
        String spsSupported = jsonObj.optString("spsSupported");
        String defaultApp = jsonObj.optString("defaultApp");
        String appStore = jsonObj.optString("appStore");
        boolean useProduction = jsonObj.optBoolean("appStoreProd");

        if (!TextUtils.isEmpty(spsSupported)
                && !TextUtils.isEmpty(defaultApp)
                && !TextUtils.isEmpty(appStore)) {
        } else {
            Log.e(TAG, "Invalid server response data.");
            return null;
        }

        // Only the word true, in any letter case, continues; any other value returns null without
        // touching supportCode.
        if ("true".equals(spsSupported.toLowerCase())) {
            Log.d(TAG, "Change status to need update...");
            updateType = defaultApp;
            // These are set before the URL check below, so they stay changed even when null is
            // returned for an empty download URL.
            supportCode = 4;
            extraReason = -106;
            Bundle bundle = new Bundle();
            bundle.putInt("extra_reason", extraReason);
            // Both comparisons ignore case, and every other pair falls back to the billing
            // package. Example: defaultApp "spay" with appStore "other" returns the billing
            // package and BILLING_URL, yet updateRequired is still "spay".
            if ("spay".equals(updateType.toLowerCase())
                    && "GOOGLE_PLAY".equals(appStore.toUpperCase())) {
                // Samsung Pay check and get download URL
                packageName = "com.samsung.android.spay";
                updateUrl = SpsCommonUtils.makeCheckDownloadURL(context, packageName, useProduction);

                if (TextUtils.isEmpty(updateUrl)) {
                    // Can't get app download url
                    Log.e(TAG, "Update URL is empty. Please check parameter and permissions.");
                    return null;
                }
            } else {
                // Samsung Billing check
                packageName = "com.sec.android.app.billing";
                updateUrl = BILLING_URL;
            }
            bundle.putString("packageName", packageName);
            bundle.putString("url", updateUrl);
            // Holds defaultApp in lower case, whichever package was chosen above.
            bundle.putString("updateRequired", updateType.toLowerCase());

            return bundle;
        } else {
            return null;
        }

    }

    /**
     * Leaves supportCode as the first callback set it, because billingStatusListener compares the
     * billing flag against that value.
     */
    private void checkBilling(StatusListener listener) {
        Log.d(TAG, "check Billing");
        // Check billing
        mSpsHelper.getBillingStatus(listener);
    }

    /**
     * Resets supportCode to 3 and mAppId to 2 before asking the helper, so no value from an
     * earlier check reaches the callbacks. supportCode stays 3 only if the first callback itself
     * reports 3, which is what the billing onFail tests before the server lookup.
     */
    private void checkSamsungPay(StatusListener listener) {
        Log.d(TAG, "checkSamsungPay");
        supportCode = 3;
        mAppId = 2;
        mSpsHelper.getSamsungPayStatus(listener);
    }

    /**
     * get the Card list.
     *
     * @param transactionId get the transaction ID for marking the
     *                      request
     * @param serviceType   serviceType of the client
     * @return asynchronous task SpsResult type is a list of card
     */
    @Nullable
    public SpsTask<SpsResult> getCardList(String transactionId, int serviceType) {
        Log.i(TAG, "SPS<==> getCardList...");
        // The card request starts only in addOnCompleteListener, and the task is handed to the
        // card manager so it can store the list through setResult.
        return new SpsSubTask<SpsResult>() {
            @Override
            public SpsTask<SpsResult> addOnCompleteListener(OnCompletionListener<SpsResult> listener) {
                mSpsCardManager.getPaymentCards(this, mAppId, transactionId, serviceType, listener);
                // Logs only when getPaymentCards stored a result before returning.
                if (resultObj != null) {
                    List<SpsCardInfo> cards = (List<SpsCardInfo>) resultObj.getItem();
                    if (cards != null && cards.size() > 0) {
                        Log.d(TAG, "SPS<==> card size2 = " + cards.size() + ",1st card=" + cards.get(0).getLast4());
                    }
                }
                return this;
            }

            @Override
            public <T extends Throwable> SpsResult getResult(Class<T> exceptionType) {
                Log.d(TAG, "SPS<==> getResults");
                // Returns what setResult stored, or null before that; exceptionType is not
                // consulted.
                return resultObj;
            }
        };
    }

    public SpsTask<SpsStatus> getSpsStatus() {
        Log.i(TAG, "SPS<==> getSpsStatus...");
        // After a listener is added, runs the chained checks and reports through that listener.
        // getResult then builds a status from the shared fields as they stand at that moment.
        mStatusTask = new SpsTask<SpsStatus>() {
            // Extra data for the result: either the first check's bundle when it has extra_data,
            // or the server update bundle from the billing onFail.
            Bundle dataBundle = null;

            @Override
            public SpsTask<SpsStatus> addOnCompleteListener(final OnCompletionListener<SpsStatus> listener) {
                try {
                    /*
                        Listener for the billing status check
                     */
                    final StatusListener billingStatusListener = new StatusListener() {
                        @Override
                        public void onSuccess(int flags, Bundle bundle) {
                            // A billing flag of 5 always wins: it becomes supportCode, resets
                            // extraReason to 0 when a bundle arrives, and selects mAppId 1.
                            if (flags == 5) {
                                supportCode = flags;
                                if (bundle != null) {
                                    extraReason = 0;
                                }
                                mAppId = 1;
                            } else {
                                // Otherwise the billing flag replaces supportCode only when the
                                // first check left something other than 4 or 1. Example: first
                                // check 3 and billing 4 give supportCode 4, the billing
                                // extra_reason and mAppId 1, while first check 4 and billing 4
                                // only log.
                                if (supportCode != 4
                                        && supportCode != 1) {
                                    if (flags == 4) {
                                        supportCode = flags;
                                        if (bundle != null) {
                                            extraReason = bundle.getInt("extra_reason");
                                            Log.d(TAG, "billingStatusListener-billingFlags: extraReason:" + extraReason);
                                        }
                                        mAppId = 1;
                                    } else {
                                        Log.d(TAG, "billingStatusListener supportCode: " + supportCode);
                                        // Any other billing flag overwrites supportCode without
                                        // changing extraReason or mAppId.
                                        supportCode = flags;
                                    }
                                } else {
                                    if (bundle != null) {
                                        Log.d(TAG, "billingStatusListener: extraReason: " + bundle.getInt("extra_reason"));
                                    }
                                }
                            }
                            listener.onComplete(mStatusTask);
                        }

                        @Override
                        public void onFail(int flags, Bundle bundle) {
                            Log.d(TAG, "onFail: flags = " + flags);
                            // The server lookup runs only while supportCode is still 3 and blocks
                            // this callback for up to TIME_OUT before onComplete. A non-null
                            // bundle has also set supportCode to 4 and extraReason to -106.
                            if (supportCode == 3) {
                                Bundle rt = getUpdateInfoFromServer();
                                if (rt != null) {
                                    dataBundle = rt;
                                }
                            }
                            listener.onComplete(mStatusTask);
                        }
                    };

                    /*
                        Listener for the Samsung Pay status check
                     */
                    StatusListener listenerSPay = new StatusListener() {
                        @Override
                        public void onSuccess(int flags, Bundle bundle) {
                            Log.d(TAG, "onSuccess: flags = " + flags);
                            // The first check's flag always replaces supportCode.
                            supportCode = flags;

                            // Flags 5 and 2 finish without a billing check; every other success
                            // flag records extra_reason and goes on to checkBilling.
                            if (supportCode == 5 || supportCode == 2) {
                                listener.onComplete(mStatusTask);
                            } else {
                                if (bundle != null) {
                                    extraReason = bundle.getInt("extra_reason");
                                    Log.d(TAG, "checkSamsungPay: supportCode: " + supportCode + " reason: " + extraReason);
                                    // dataBundle is kept only when extra_data is present and
                                    // cleared otherwise. A null bundle leaves both dataBundle and
                                    // extraReason unchanged.
                                    if (bundle.containsKey("extra_data")) {
                                        Log.d(TAG, "checkSamsungPay: extraData: " + bundle.getString("extra_data"));
                                        dataBundle = bundle;
                                    } else {
                                        Log.d(TAG, "checkSamsungPay: extraData: is null");
                                        dataBundle = null;
                                    }

                                } else {
                                    Log.e(TAG, "checkSamsungPay: supportCode: " + supportCode + " reason: missed!");
                                }
                                checkBilling(billingStatusListener);
                            }
                        }

                        @Override
                        public void onFail(int flags, Bundle bundle) {
                            Log.d(TAG, "onFail: flags = " + flags);
                            supportCode = flags;
                            if (bundle != null) {
                                extraReason = bundle.getInt("extra_reason");
                            }

                            // A failure flag of 4 completes at once, with extraReason forced to
                            // -113 over the bundle value; other failure flags go on to the billing
                            // check.
                            if (supportCode == 4) {
                                extraReason = -113;
                                listener.onComplete(mStatusTask);
                            } else {
                                Log.d(TAG, "CheckSamsungPay Failed! Call checkBilling ");
                                checkBilling(billingStatusListener);
                            }

                        }
                    };

                    checkSamsungPay(listenerSPay);
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                    supportCode = 4;
                    listener.onComplete(mStatusTask);
                }
                return this;
            }

            @Override
            public <T extends Throwable> SpsStatus getResult(Class<T> exceptionType) {
                Log.d(TAG, "get SPS status result");
                SpsStatus result;

                // Built fresh on every call from the shared fields, so calling it before the
                // listener fires returns whatever an earlier check left.
                result = new SpsStatus.Builder()
                        .setStatsFlag(supportCode)
                        .setExtraReason(extraReason)
                        .build();
                if (dataBundle != null) {
                    result.setData(dataBundle);
                }

                return result;
            }

        };
        return mStatusTask;
    }

    /**
     * Make a payment for the selected item.
     *
     * @param paymentInfo the payment information
     * @return asynchronous task for result
     */
    public SpsTask<SpsStatus> makePayment(final SpsPaymentInfo paymentInfo) {
        Log.i(TAG, "SPS<==> makePayment...");
        // Nothing is sent until addOnCompleteListener runs, and mAppId is read at that moment
        // rather than when makePayment was called.
        return new SpsSubTask<SpsStatus>() {
            @Override
            public SpsTask<SpsStatus> addOnCompleteListener(OnCompletionListener<SpsStatus> listener) {
                mSpsPaymentManager.payWithSamsung(this, mAppId, paymentInfo, listener);
                return this;
            }

            @Override
            public <T extends Throwable> SpsStatus getResult(Class<T> exceptionType) {
                return resultObj;
            }
        };
    }

    public SpsTask<SpsStatus> manageProfile(final String gspId) {
        Log.i(TAG, "SPS<==> manageProfile...");
        return new SpsSubTask<SpsStatus>() {
            @Override
            public SpsTask<SpsStatus> addOnCompleteListener(OnCompletionListener<SpsStatus> listener) {
                // Any exception from the helper is only printed; this method never calls the
                // listener itself and still returns the task.
                try {
                    mSpsHelper.manageProfile(this, mAppId, gspId, listener);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                return this;
            }

            @Override
            public <T extends Throwable> SpsStatus getResult(Class<T> exceptionType) {
                return resultObj;
            }
        };
    }

    public SpsTask<SpsStatus> registerCard(final String gspId) {
        Log.i(TAG, "SPS<==> registerCard...");
        return new SpsSubTask<SpsStatus>() {
            @Override
            public SpsTask<SpsStatus> addOnCompleteListener(OnCompletionListener<SpsStatus> listener) {
                mSpsCardManager.registerCard(this, mAppId, gspId, listener);
                return this;
            }

            @Override
            public <T extends Throwable> SpsStatus getResult(Class<T> exceptionType) {
                return resultObj;
            }
        };
    }

    /**
     * to change ClientInformation needed for SPSHelper
     *
     * @param request ClientInformation
     */
    public void setClientInfoRequest(ClientInfoRequest request) {
        // Replaces the request in this manager and in each helper that exists. The helpers are
        // null when the constructor got a null context, hence the checks. The version name set in
        // the constructor is not applied to the new request.
        mRequest = request;
        if (mSpsHelper != null) {
            Log.d(TAG, "Resetting ClientInfoRequest.... SpsHelper ");
            mSpsHelper.setRequest(request);
        }

        if (mSpsCardManager != null) {
            Log.d(TAG, "Resetting ClientInfoRequest.... cardmanager ");

            mSpsCardManager.setRequest(request);
        }

        if (mSpsPaymentManager != null) {
            Log.d(TAG, "Resetting ClientInfoRequest.... paymentmanager ");

            mSpsPaymentManager.setRequest(request);
        }
    }

    /**
     * Starts the setup.
     *
     * @return Asynchronous task for result
     */
    public SpsTask<SpsStatus> triggerSetup() {
        Log.i(TAG, "SPS<==> triggerSetup...");
        return new SpsSubTask<SpsStatus>() {
            @Override
            public SpsTask<SpsStatus> addOnCompleteListener(final OnCompletionListener<SpsStatus> listener) {

                // This helper call takes mAppId before the task, unlike the other helper calls in
                // this class.
                mSpsHelper.setupApplication(mAppId, this, listener);
                return this;
            }

            @Override
            public <T extends Throwable> SpsStatus getResult(Class<T> exceptionType) {
                return resultObj;
            }

        };
    }

    /**
     * Base for the request tasks. Helpers deliver results by calling setResult on the task they
     * were given, and each getResult returns resultObj.
     */
    public abstract class SpsSubTask<T> extends SpsTask<T> {

        /**
         * Null until a helper calls setResult.
         */
        T resultObj;

        public void setResult(T result) {
            Log.d(TAG, "setResultCode = " + result);
            // For SpsResult values only the card count is logged; the value is stored unchanged in
            // every case.
            if (result instanceof SpsResult) {
                List<SpsCardInfo> cards = (List<SpsCardInfo>) ((SpsResult) result).getItem();
                if (cards != null) {
                    Log.d(TAG, "SPS<==> cards size = " + cards.size());
                } else {
                    Log.d(TAG, "SPS<==> null card size!");
                }
            }
            resultObj = result;
        }
    }

}
