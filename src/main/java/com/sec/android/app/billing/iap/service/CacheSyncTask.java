/*
 * Runnable that carries one of two jobs behind a kind code and keeps its inputs as untyped fields,
 * which run() casts. Kind 0 runs on a background thread that IAPService.fetchItemsInbox starts
 * after it returns a cached inbox. It fetches the same inbox from the server again and reconciles
 * the cache table: it adds server items the cached list lacks and deletes cached rows the server
 * no longer reports. Any other kind closes a submenu's menu while the popup state is flagged as
 * showing a submenu. Then, for an enabled item that has a submenu, it performs that item's action
 * on the given menu builder.
 */
package com.sec.android.app.billing.iap.service;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;
import androidx.appcompat.view.menu.MenuBuilder;
import menu.MenuPopupState;
import menu.SubMenuHelper;
import app.payment.util.ResponseXmlParser;
import app.payment.PaymentCallbacks;
import zalvalia.payment.IapSession;
import app.iap.util.InboxCacheDbHelper;
import billing.vault.VaultTask;

import java.util.ArrayList;
import java.util.Iterator;

public final class CacheSyncTask implements Runnable {
    /**
     * Selects the branch in run(): 0 for inbox reconciliation, any other value for the menu
     * branch.
     */
    public final int kind;
    /**
     * For kind 0 these fields hold the IAPService, the IapSession, the function code and the
     * cached ItemList; for other kinds they hold a PaymentCallbacks, a SubMenuHelper that may be
     * null, a MenuItem and a MenuBuilder.
     */
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                IAPService iAPService = (IAPService) target;
                IapSession session = (IapSession) arg1;
                String function = (String) arg2;
                ItemList itemList = (ItemList) arg3;
                // Goes through requestInboxWithRetry, so a response code of 4102 here empties the
                // whole Inbox table and refreshes the token before one retry.
                VaultTask inboxResponse = iAPService.requestInboxWithRetry(session, function);
                // Reconciles only on a zero response code with a non-empty body; a null response,
                // any other code or an empty body leaves the cache untouched.
                if (inboxResponse != null && inboxResponse.size == 0 && !TextUtils.isEmpty((String) inboxResponse.target)) {
                    ItemList parseItemInfo = ResponseXmlParser.parseItemInfo((String) inboxResponse.target);
                    if (parseItemInfo != null) {
                        IAPApplication iAPApplication = iAPService.iapApplication;
                        InboxCacheDbHelper iAPDBHelper = new InboxCacheDbHelper(iAPApplication);
                        Iterator it = ((ArrayList) parseItemInfo.items).iterator();
                        while (it.hasNext()) {
                            PaymentItem paymentItem = (PaymentItem) it.next();

                            // Server items that the cached list does not contain are added to the
                            // cache table.
                            if (!itemList.containsPayment(paymentItem)) {
                                Log.i("d", "Cache not include in Server-side data!");
                                paymentItem.describe();
                                iAPDBHelper.insertInboxItem(paymentItem);
                            }
                        }
                        Iterator it2 = ((ArrayList) itemList.items).iterator();
                        while (it2.hasNext()) {
                            PaymentItem paymentItem2 = (PaymentItem) it2.next();
                            // Cached items the server did not return are removed: the matching row
                            // ids are looked up, then deleted one row at a time.
                            if (!parseItemInfo.containsPayment(paymentItem2)) {
                                Log.i("d", "Server-side data not include in Cache!");
                                paymentItem2.describe();
                                // Two placeholders are appended to the helper's whereClause, and
                                // four bind values follow in the order packageName,
                                // hashedUserToken, itemId, paymentId, so whereClause has to hold
                                // exactly the first two placeholders.
                                String selection = StringHelpers.appendToString(new StringBuilder(), iAPDBHelper.whereClause, " AND itemId=? AND paymentId=?");
                                String[] columns = {"_id"};
                                String[] whereArgs = new String[4];
                                String itemId = paymentItem2.itemInfo.itemId;
                                String paymentId = paymentItem2.paymentId;
                                whereArgs[0] = iAPDBHelper.packageName;
                                whereArgs[1] = iAPDBHelper.hashedUserToken;
                                whereArgs[2] = itemId;
                                whereArgs[3] = paymentId;
                                // try-with-resources closes the cursor even if a delete throws.
                                try (Cursor query = iAPDBHelper.queryInbox(columns, selection, whereArgs, null)) {
                                    if (query != null) {
                                        while (query.moveToNext()) {
                                            String deleteClause = "_id=" + query.getInt(query.getColumnIndex("_id"));
                                            iAPDBHelper.getWritableDatabase().delete("Inbox", deleteClause, null);
                                        }
                                    }
                                }
                            }
                        }
                        // The helper is closed only on the path where the server body parsed; the
                        // earlier returns never created one.
                        iAPDBHelper.close();
                        return;
                    }
                    return;
                }
                return;
            default:
                SubMenuHelper subMenuHelper = (SubMenuHelper) arg1;
                if (subMenuHelper != null) {
                    PaymentCallbacks paymentCallbacks = (PaymentCallbacks) target;
                    ((MenuPopupState) paymentCallbacks.target).isShowingSubMenu = true;
                    subMenuHelper.menu.close(false);
                    ((MenuPopupState) paymentCallbacks.target).isShowingSubMenu = false;
                }
                MenuItem menuItem = (MenuItem) arg2;
                // The item action runs whether or not a submenu helper was given, but only for an
                // enabled item that has a submenu; otherwise the task ends after the close.
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuBuilder) arg3).performItemAction(menuItem, null, 4);
                    return;
                }
                return;
        }
    }

    public CacheSyncTask(int kind, Object target, Object arg1, Object arg2, Object arg3) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
}
