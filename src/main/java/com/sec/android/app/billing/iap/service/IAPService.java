/*
 * Bound service that answers purchase-inbox requests and keeps an on-device inbox cache in step
 * with the server. onCreate builds the binder stub, and onBind returns it after collecting device
 * info. fetchItemsInbox first makes sure an access token sits in iapApplication.iapResult.context
 * and refreshes it if it is empty. For function "6033" it tries the cache; otherwise it asks the
 * server through requestInboxWithRetry, which on code 4102 wipes the cache, refreshes the token
 * and retries once. Token refresh and its waiters meet on this service's monitor:
 * waitForAccessToken blocks for at most 5 seconds, notifyWaiters wakes every waiter, and the
 * refreshing flag sends concurrent callers to the waiting side.
 */
package com.sec.android.app.billing.iap.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import billing.cardinfo.StubApiClient;
import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;
import com.sec.android.app.billing.iap.util.AccountUtil;
import app.install.AccountResult;
import org.slf4j.helpers.CommonHelpers;
import app.payment.util.ResponseXmlParser;
import aidl.ISAService;
import aidl.SAServiceProxy;
import request.RequestParams;
import zalvalia.payment.IapSession;
import zalvalia.payment.ServerConfig;
import account.signin.AccountSigninHelper;
import app.iap.util.DeviceInfoCollector;
import app.iap.util.IapErrorUtils;
import app.iap.util.InboxCacheDbHelper;
import billing.vault.VaultTask;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;

public class IAPService extends Service {
    public static final int defaultCode = 0;
    /**
     * Its iapResult holds the current token and API server URL, and its iapSession holds the
     * request parameters; the request methods here and in ServiceCallable read both.
     */
    public IAPApplication iapApplication = null;
    /**
     * The binder stub handed out by onBind; created in onCreate and cleared in onDestroy.
     */
    public IAPConnectorStub getItemsInbox = null;
    /**
     * Set while the account service is bound, and set back to null at the end of
     * refreshAccessToken after the callback is unregistered and the service unbound.
     */
    public ISAService tokenCallback = null;
    public ServiceConnection accountConnection = null;
    /**
     * Passed to tokenCallback.unregisterCallback when a refresh finishes.
     */
    public String accessToken = "";
    /**
     * True while a refresh runs; a second caller that sees it set waits instead of starting
     * another bind.
     */
    public boolean refreshing = false;
    public final AccessTokenCallback binder = new AccessTokenCallback(this);

    /**
     * The AIDL account type binds the account service and waits up to 5 seconds; the web type clears the stored
     * token; other types do nothing. Callers read the outcome from
     * iapApplication.iapResult.context afterwards.
     */
    public final void refreshAccessToken() {
        // Only one caller drives a refresh. A concurrent caller takes the else branch, waits until
        // notified or for at most 5 seconds, and returns with whatever token is present by then.
        if (!refreshing) {
            refreshing = true;
            boolean bound;
            synchronized (this) {
                AccountUtil.AccountType type = AccountSigninHelper.getAccountType(getApplicationContext());
                Log.i("IAPService", "requestAccessToken() type : " + type);
                switch (type) {
                    case ACCOUNT_AIDL_APP_BASE:
                        accountConnection = new ServiceConnectionDispatcher(this, 0);
                        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
                        intent.setPackage("com.osp.app.signin");
                        // BIND_AUTO_CREATE starts the account service if it is not already
                        // running.
                        bindService(intent, accountConnection, Context.BIND_AUTO_CREATE);
                        bound = true;
                        break;
                    case ACCOUNT_WEB_BASE:
                        // The web type leaves an empty token, so fetchItemsInbox returns its 9132
                        // bundle right after this call unless the token is filled in elsewhere.
                        iapApplication.iapResult.context = "";
                        bound = false;
                        break;
                    default:
                        bound = false;
                        break;
                }
            }
            // wait for the account service to deliver the token, otherwise release any waiters
            if (bound) {
                waitForAccessToken();
            } else {
                notifyWaiters();
            }
            // Cleanup runs after the wait whether or not a token arrived, so the account service
            // is unbound even after a 5-second timeout. A RemoteException from unregistering is
            // only logged and does not stop the unbind.
            if (accountConnection != null) {
                if (tokenCallback != null) {
                    try {
                        tokenCallback.unregisterCallback(accessToken);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (accountConnection != null) {
                    unbindService(accountConnection);
                }
                tokenCallback = null;
                accountConnection = null;
            }
            // Cleared last, after the unbind, so a new refresh cannot start a second bind before
            // this connection is released.
            refreshing = false;
        } else {
            // A caller arriving mid-refresh waits here and returns without checking whether the
            // token changed.
            waitForAccessToken();
            Log.e("IAPService", "doRefreshAccessToken unlock process for exceptional case");
        }
    }

    /**
     * Builds the purchase-list bundle for an inbox request. Function "6033" queries by
     * session.itemId and may be served from the cache; any other function goes to the server every
     * time.
     */
    public final Bundle fetchItemsInbox(IapSession session, String function) {
        Log.i("IAPService", "getItemsInbox function = " + function);
        boolean isEmpty = TextUtils.isEmpty((String) iapApplication.iapResult.context);
        if (isEmpty) {
            refreshAccessToken();
            Object context = iapApplication.iapResult.context;
        }
        // Still no token after the refresh: answer with code 9132 and no items, without contacting
        // the server.
        if (TextUtils.isEmpty((String) iapApplication.iapResult.context)) {
            return IapErrorUtils.createPurchaseListBundle(getApplicationContext(), session.packageName, IapSession.getTransactionId(), 9132, function, null);
        }
        ItemList itemList = null;
        // Stays 0 on success and on a cache hit; it takes the server's code on an unhandled error
        // code, or 100001 if anything in the try throws.
        int resultCode = 0;
        try {
            // Only "6033" uses the cache, keyed by session.itemId.
            if ("6033".equals(function)) {
                IAPApplication application = iapApplication;
                InboxCacheDbHelper cacheDbHelper = new InboxCacheDbHelper(application);
                itemList = cacheDbHelper.getCachedInboxData(session.itemId);
                cacheDbHelper.close();
            }
            if (itemList == null) {
                VaultTask vaultTask = requestInboxWithRetry(session, function);
                // A null result from requestInboxWithRetry, for example after a network or TLS
                // exception in requestItemsInbox2, is reported as 100001.
                if (vaultTask == null) {
                    Log.e("IAPService", "getItemsInbox(" + function + ") response is empty");
                    return IapErrorUtils.createPurchaseListBundle(getApplicationContext(), session.packageName, IapSession.getTransactionId(), 100001, function, null);
                }
                int responseCode = vaultTask.size;
                if (responseCode == 0) {
                    Log.i("IAPService", "error none");
                    ItemList parseItemInfo = ResponseXmlParser.parseItemInfo((String) vaultTask.target);
                    itemList = parseItemInfo;
                    // Only a fresh "6033" answer is written to the cache; "6024" results are never
                    // cached.
                    if ("6033".equals(function)) {
                        saveItemInboxToCache2(parseItemInfo, session.itemId);
                    }
                } else if (responseCode == 9441) {
                    String message = (String) CommonHelpers.readReplyResult((String) vaultTask.target).errorString;
                    return IapErrorUtils.createResultBundle(getApplicationContext(), responseCode, function, message);
                } else {
                    Log.e("IAPService", "Error : \n" + (String) IapErrorUtils.buildResult(getApplicationContext(), responseCode, function, null).errorString);
                    // Any other code reaches the common return with that code and a null item
                    // list.
                    resultCode = responseCode;
                }
            } else {
                Log.i("IAPService", "ItemInbox cached result");
                // A cached list with items is returned at once, while a background CacheSyncTask
                // fetches it again and reconciles the cache. An empty cached list is returned as
                // it is, with no refresh.
                if (((ArrayList) itemList.items).size() > 0) {
                    Log.i("IAPService", "refresh cache");
                    Log.i("IAPService", "refreshCachedItemInboxData() function = " + function);
                    new Thread(new CacheSyncTask(0, this, session, function, itemList)).start();
                } else {
                    Log.i("IAPService", "no payment item list");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception comes after itemList was set, for example inside
            // saveItemInboxToCache2, the bundle still carries those items together with code
            // 100001.
            resultCode = 100001;
        }
        return IapErrorUtils.createPurchaseListBundle(getApplicationContext(), session.packageName, IapSession.getTransactionId(), resultCode, function, itemList == null ? null : (ArrayList) itemList.items);
    }

    /**
     * Returns the given package name only when the binder caller's uid maps to this app's own
     * package or to that same name, compared case-insensitively; otherwise it returns null.
     * Binder.getCallingUid reflects the incoming transaction, so this check is meaningful only
     * while handling a binder call.
     */
    public final String validateThirdPartyPackageName(String thirdPartyPackageName) {
        String nameForUid = getPackageManager().getNameForUid(Binder.getCallingUid());
        if (nameForUid == null) {
            Log.e("IAPService", "Failed to validate the thirdPartyPackageName: " + thirdPartyPackageName);
            return null;
        } else if (nameForUid.equalsIgnoreCase(getPackageName())) {
            Log.i("IAPService", "getThirdPartyPackageName() for Watch: " + thirdPartyPackageName);
            return thirdPartyPackageName;
        } else if (nameForUid.equalsIgnoreCase(thirdPartyPackageName)) {
            Log.i("IAPService", "Valid ThirdPartyPackageName: " + thirdPartyPackageName);
            return thirdPartyPackageName;
        } else {
            Log.e("IAPService", "Invalid ThirdPartyPackageName: " + thirdPartyPackageName);
            return null;
        }
    }

    public final String getThirdPartyVersion(String packageName) {
        String versionName = "";
        Log.i("IAPService", "getThirdPartyVersion");
        try {
            // The version is read only below API 30; on API 30 and later the method returns an
            // empty string. A missing package throws NameNotFoundException, which is caught and
            // also yields an empty string; a null versionName becomes the text "null" through
            // String.valueOf.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                versionName = String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IAPService", "packageName does not exist");
        }
        return versionName;
    }

    /**
     * Synchronized because wait() needs the monitor. It returns on notifyAll or after 5000 ms, and
     * an interrupt is logged and also ends the wait, so callers must read the token again
     * themselves.
     */
    public final synchronized void waitForAccessToken() {
        try {
            Log.i("IAPService", "wait()");
            wait(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final VaultTask requestInboxWithRetry(IapSession session, String function) {
        Log.i("IAPService", "requestInboxToServerEx() function = " + function);
        VaultTask requestItemsInbox = requestItemsInbox2(session, function);
        if (requestItemsInbox == null) {
            return null;
        }
        // On code 4102 the whole Inbox table is emptied, not only this package's rows, and the
        // token is refreshed. The request is repeated once, and only if the new token is non-empty
        // and differs from the old one; otherwise the 4102 response is returned.
        if (4102 == requestItemsInbox.size) {
            IAPApplication application = iapApplication;
            String originalToken = (String) application.iapResult.context;
            new InboxCacheDbHelper(application).getWritableDatabase().delete("Inbox", null, null);
            refreshAccessToken();
            String updatedToken = (String) iapApplication.iapResult.context;
            if (!TextUtils.isEmpty(updatedToken) && !updatedToken.equals(originalToken)) {
                requestItemsInbox = requestItemsInbox2(session, function);
            }
        }
        return requestItemsInbox;
    }

    /**
     * Builds the XML request for one inbox call and sends it through
     * StubApiClient.requestWithRetry. Mode "6033" asks by item ids; any other mode asks by a
     * number range and a date range under header code 6024.
     */
    public final VaultTask requestItemsInbox2(IapSession session, String mode) {
        ServerConfig deviceInfo = DeviceInfoCollector.deviceInfo;
        StubApiClient stubClient = new StubApiClient(getApplicationContext(), null);
        Log.i("IAPService", "requestItemsInbox() function = " + mode);
        AccountResult account = iapApplication.iapResult;
        String request;
        if (true == "6033".equals(mode)) {
            String body = RequestParams.element("imei", deviceInfo.deviceId) + RequestParams.element("HashedIMEI", deviceInfo.hashedDeviceId)
                    + RequestParams.element("itemGroupID", session.itemGroupId) + RequestParams.element("itemIDs", session.itemId)
                    + RequestParams.element("token", (String) account.context) + RequestParams.element("accountUrl", (String) account.apiServerUrl)
                    + RequestParams.element("mode", "" + session.mode);
            // The header is computed from the body through bodyAttribute, the body is appended
            // after the header, and envelope wraps the result; the 6024 branch follows the same
            // order.
            String xml = RequestParams.header("6033", "getItemsInbox", session, RequestParams.bodyAttribute(body)) + body;
            Log.i("RequestXmlHelper", "item = " + session.itemId + ", mode = " + session.mode);
            request = RequestParams.envelope(xml);
        } else {
            String body = RequestParams.element("imei", deviceInfo.deviceId) + RequestParams.element("HashedIMEI", deviceInfo.hashedDeviceId)
                    + RequestParams.element("itemGroupID", session.itemGroupId) + RequestParams.element("startNum", "" + session.startNum)
                    + RequestParams.element("endNum", "" + session.endNum) + RequestParams.element("startDate", session.startDate)
                    + RequestParams.element("endDate", session.endDate) + RequestParams.element("token", (String) account.context)
                    + RequestParams.element("accountUrl", (String) account.apiServerUrl) + RequestParams.element("mode", "" + session.mode);
            String xml = RequestParams.header("6024", "getItemsInbox", session, RequestParams.bodyAttribute(body)) + body;
            Log.i("RequestXmlHelper",
                    "number = " + session.startNum + " - " + session.endNum + ", date = " + session.startDate + " - " + session.endDate + ", mode = " + session.mode);
            request = RequestParams.envelope(xml);
        }
        try {
            VaultTask requestWithRetry = stubClient.requestWithRetry("getItemsInbox", request, false);
            return requestWithRetry;
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | CertificateException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a server answer for a comma-separated id list into the cache: ids without a payment
     * are recorded through insertIfAbsentItem, and every payment item is inserted. For example,
     * "A,B" with payments only for A records B through insertIfAbsentItem and stores A's payments,
     * while a null list records both A and B that way. String.split drops trailing empty entries,
     * so "A,B," yields the same two ids.
     */
    public final void saveItemInboxToCache2(ItemList itemList, String item) {
        Log.i("IAPService", "saveItemInboxToCache() item = " + item);
        IAPApplication application = iapApplication;
        InboxCacheDbHelper dbHelper = new InboxCacheDbHelper(application);
        int length;
        int i = 0;
        if (itemList != null) {
            Log.i("IAPService", "item inbox exists");
            ArrayList<PaymentItem> arrayList = (ArrayList) itemList.items;
            Iterator<PaymentItem> it = arrayList.iterator();
            // This first pass only calls describe on each item; nothing is stored until the ids
            // have been checked.
            while (it.hasNext()) {
                PaymentItem paymentItem = it.next();
                paymentItem.describe();
            }
            String[] split = item.split(",");
            length = split.length;
            while (i < length) {
                String id = split[i];
                if (!itemList.containsItemId(id)) {
                    dbHelper.insertIfAbsentItem(id);
                }
                i++;
            }
            for (PaymentItem paymentItem : arrayList) {
                dbHelper.insertInboxItem(paymentItem);
            }
            return;
        }
        Log.i("IAPService", "item inbox null");
        String[] split = item.split(",");
        length = split.length;
        while (i < length) {
            dbHelper.insertIfAbsentItem(split[i]);
            i++;
        }
    }

    /**
     * Wakes every thread blocked in waitForAccessToken on this service, whether it came through
     * the bind path or as a concurrent refresh caller.
     */
    public final synchronized void notifyWaiters() {
        Log.i("IAPService", "notifyAll()");
        notifyAll();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.i("IAPService", "onBind()");
        // Device info is gathered on every bind, before the stub is returned, because
        // requestItemsInbox2 reads DeviceInfoCollector.deviceInfo.
        DeviceInfoCollector.collectDeviceInfo(this);
        return getItemsInbox;
    }

    @Override
    public final void onCreate() {
        Log.i("IAPService", "onCreate");
        super.onCreate();
        getItemsInbox = new IAPConnectorStub(this);
    }

    @Override
    public final void onDestroy() {
        Log.i("IAPService", "onDestroy");
        super.onDestroy();
        getItemsInbox = null;
    }
}
