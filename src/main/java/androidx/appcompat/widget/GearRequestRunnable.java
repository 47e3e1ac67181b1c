package androidx.appcompat.widget;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.billing.iap.activity.GearActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import zalvalia.payment.ZalvaLiaData;

/**
 * Runs a watch's in-app purchase request for GearActivity (kind 4), off the main thread: a
 * purchase (method 1) starts on the UI thread; an item list (2), the inbox (3) or the inbox by
 * item ids (4) is asked of the in-app purchase service, and its answer goes back to the watch as
 * JSON (mErrorCode, mErrorString, mExtraString, _items, mJsonString), then the activity finishes.
 */
public final class GearRequestRunnable implements Runnable {
    public final GearActivity activity;
    public final int kind;

    public GearRequestRunnable(GearActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        final ZalvaLiaData request = activity.purchaseRequest;
        if (request.method == ZalvaLiaData.Start_Payment) {
            activity.runOnUiThread(() -> activity.startPurchase(request.packageName, request.itemId));
            return;
        }
        Bundle result = null;
        try {
            if (request.method == ZalvaLiaData.Get_Item_List) {
                result = activity.iapConnection.getItemList(request.mode, request.packageName, null,
                        request.startNumber, request.endNumber, request.type);
            } else if (request.method == ZalvaLiaData.Get_Item_Inbox_List) {
                result = activity.iapConnection.getItemsInbox(request.packageName, null, request.startNumber,
                        request.endNumber, request.startDate, request.endDate);
            } else {
                result = activity.iapConnection.getItemsInbox2(request.packageName, request.itemIds);
            }
        } catch (RemoteException e) {
            Log.e("GearActivity", "request failed: " + e.getMessage());
        }
        JSONObject root = new JSONObject();
        try {
            int status = result == null ? 100001 : result.getInt("STATUS_CODE");
            root.put("mErrorCode", String.valueOf(status));
            root.put("mErrorString", result == null ? "" : result.getString("ERROR_STRING"));
            root.put("mExtraString", result == null ? "" : result.getString("IAP_UPGRADE_URL"));
            JSONArray items = new JSONArray();
            ArrayList<String> list = result == null ? null : result.getStringArrayList("RESULT_LIST");
            if (list != null) {
                for (String item : list) {
                    items.put(new JSONObject(item));
                }
            }
            root.put("_items", items);
            root.put("mJsonString", root.toString());
        } catch (Exception e) {
            Log.e("GearActivity", "reply failed: " + e.getMessage());
        }
        if (activity.gearService != null) {
            activity.gearService.sendMessage(activity.gearService.doCheckEntryption(root.toString()));
        }
        activity.finish();
    }
}
