/*
 * Callable that runs one of three service requests for IAPService and returns a Bundle for the
 * client. Mode 0 fetches the item list from the server and turns each item into a JSON string.
 * Mode 1 returns the inbox by number and date range (function "6024"), and any other mode returns
 * the inbox for specific item ids (function "6033"); both go through IAPService.fetchItemsInbox.
 * Every mode reads the request parameters from the shared iapApplication.iapSession when call()
 * runs, so that session must be filled in first.
 */
package com.sec.android.app.billing.iap.service;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import billing.cardinfo.StubApiClient;
import com.sec.android.app.billing.iap.activity.ComplexColor;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo2;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import app.payment.util.ResponseXmlParser;
import request.RequestParams;
import zalvalia.payment.IapSession;
import app.iap.util.IapErrorUtils;
import billing.vault.VaultTask;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceCallable implements Callable {
    public final int mode;
    public final IAPService service;

    public ServiceCallable(IAPService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object call() {
        IAPService service = this.service;
        switch (this.mode) {
            case 0:
                IapSession session = service.iapApplication.iapSession;
                Log.i("IAPService", "getItemList");
                ArrayList<String> localArrayList = null;
                // Starts at 100001, so a null response or any exception is reported with that
                // code.
                int code = 100001;
                ItemList listInfo = null;
                try {
                    StubApiClient apiClient = new StubApiClient(service.getApplicationContext(), null);
                    VaultTask task = apiClient.requestWithRetry("getItemList", RequestParams.buildItemListRequest(session), false);
                    if (task == null) {
                        Log.e("IAPService", "getItemList response is empty");
                    } else if (task.size != 0) {
                        int responseCode = task.size;
                        // Code 9441 returns a result bundle built from the client's raw response
                        // body instead of the list bundle.
                        if (responseCode == 9441) {
                            return IapErrorUtils.createResultBundle(service.getApplicationContext(), task.size, "getItemList", apiClient.mResultBody);
                        }
                        Log.e("IAPService", "Error : \n" + (String) IapErrorUtils.buildResult(service.getApplicationContext(), responseCode, "6005", null).errorString);
                        code = responseCode;
                    } else {
                        Log.i("IAPService", "error none");
                        // A zero code counts as success even if parsing yields null; the bundle
                        // then carries the status for code 0 but no RESULT_LIST.
                        listInfo = ResponseXmlParser.parseItemList((String) task.target);
                        if (listInfo != null) {
                            listInfo.describe();
                        }
                        code = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Context context = service.getApplicationContext();
                String billingId = session.packageName;
                int transactionId = IapSession.getTransactionId();
                // STATUS_CODE is the statusCode that buildResult derives from code, not code
                // itself.
                ComplexColor result = IapErrorUtils.buildResult(context, code, "6005", null);
                Bundle bundle = new Bundle();
                bundle.putString("THIRD_PARTY_NAME", billingId);
                bundle.putInt("TRANSACTION_ID", transactionId);
                bundle.putInt("STATUS_CODE", result.statusCode);
                bundle.putString("ERROR_STRING", (String) result.errorString);
                if (listInfo != null) {
                    ArrayList items = (ArrayList) listInfo.items;
                    if (items != null) {
                        // A JSONException stops the loop, but the items converted so far are still
                        // stored under RESULT_LIST. Each entry is one item's fields as JSON object
                        // text indented by 4 spaces.
                        try {
                            localArrayList = new ArrayList<>();
                            for (ItemInfo2 localItemInfo : (ArrayList<ItemInfo2>) items) {
                                JSONObject localJSONObject = new JSONObject();
                                localJSONObject.put("mItemId", localItemInfo.itemId);
                                localJSONObject.put("mItemName", localItemInfo.itemName);
                                localJSONObject.put("mItemPrice", localItemInfo.itemPrice);
                                localJSONObject.put("mItemPriceString", localItemInfo.itemPriceString);
                                localJSONObject.put("mCurrencyUnit", localItemInfo.currencyUnit);
                                localJSONObject.put("mCurrencyCode", localItemInfo.currencyCode);
                                localJSONObject.put("mItemDesc", localItemInfo.itemDesc);
                                localJSONObject.put("mItemImageUrl", localItemInfo.itemImageUrl);
                                localJSONObject.put("mItemDownloadUrl", localItemInfo.itemDownloadUrl);
                                localJSONObject.put("mReserved1", localItemInfo.reserved1);
                                localJSONObject.put("mReserved2", localItemInfo.reserved2);
                                localJSONObject.put("mType", localItemInfo.type);
                                localJSONObject.put("mSubscriptionDurationUnit", localItemInfo.subscriptionDurationUnit);
                                localJSONObject.put("mSubscriptionDurationMultiplier", localItemInfo.subscriptionDurationMultiplier);
                                localArrayList.add(localJSONObject.toString(4));
                            }
                        } catch (JSONException localJSONException) {
                            localJSONException.printStackTrace();
                        }
                        bundle.putStringArrayList("RESULT_LIST", localArrayList);
                    }
                }
                // Only a server code of -1001 adds the upgrade link.
                if (-1001 == code) {
                    bundle.putString("IAP_UPGRADE_URL", "samsungapps://ProductDetail/com.sec.android.app.billing");
                }
                return bundle;
            case 1:
                // Modes other than 0 delegate entirely, so token refresh, caching and error codes
                // follow fetchItemsInbox.
                return service.fetchItemsInbox(service.iapApplication.iapSession, "6024");
            default:
                return service.fetchItemsInbox(service.iapApplication.iapSession, "6033");
        }
    }
}
