/*
 * Caches purchase inbox rows in a local SQLite table named Inbox. Every row is scoped by the
 * calling package and by a hash of a session value, so lookups return only that pair's purchases.
 * The constructor captures packageName and hashedUserToken once, and every query goes through
 * queryInbox with whereClause and those two values as its first arguments. Rows are written by
 * insertInboxItem, either as state-1 placeholders through insertIfAbsentItem or deduplicated by
 * payment id through insertIfPaymentAbsent. getCachedInboxData reads rows back through
 * parseCursorItems into an ItemList. Raising the schema version drops the table and loses every
 * cached row.
 */
package app.iap.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import account.signin.DateFormatHolder;
import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo2;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class InboxCacheDbHelper extends SQLiteOpenHelper {
    /**
     * Holds two placeholders. Callers append further conditions and must pass arguments in order:
     * package name, token, then their own values.
     */
    public final String whereClause = "pkgName=? AND hashedUserToken=?";
    public String packageName = "";
    public String hashedUserToken = "";
    public final IAPApplication application;

    public InboxCacheDbHelper(IAPApplication application) {
        // The database file is "InboxCache.db" at schema version 3. A higher version triggers
        // onUpgrade's drop-and-recreate.
        super(application, "InboxCache.db", null, 3);
        Log.i("d", "InboxCacheDbManager");
        this.application = application;
        packageName = application.iapSession.packageName;
        // Stores String.hashCode() of the session value as decimal text. For example, "abc"
        // becomes "96354". The cast throws ClassCastException if that value is not a String.
        hashedUserToken = String.valueOf(((String) application.iapResult.context).hashCode());
    }

    /**
     * A missing column gives "". cursor.getString can still return null for an SQL NULL value,
     * which is why callers check for null.
     */
    public static String getColumnString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if(index != -1) {
            return cursor.getString(index);
        }
        return "";
    }

    /**
     * Returns null for a null or empty cursor, otherwise one PaymentItem per row. It reads with
     * moveToNext from the cursor's current position, so a fresh cursor yields every row.
     */
    public static ArrayList parseCursorItems(Cursor cursor) {
        ArrayList<PaymentItem> items = null;
        String itemPriceString;
        String purchaseDate;
        String paymentId;
        if(cursor != null && cursor.getCount() > 0) {
            items = new ArrayList<>();
            while(cursor.moveToNext()) {
                PaymentItem paymentItem = new PaymentItem();
                ItemInfo2 itemInfo2 = new ItemInfo2();
                String itemId = getColumnString(cursor, "itemId");
                if(itemId != null) {
                    itemInfo2.itemId = itemId;
                }
                String itemName = getColumnString(cursor, "name");
                if(itemName != null) {
                    itemInfo2.itemName = itemName;
                }
                String itemPrice = getColumnString(cursor, "price");
                if(itemPrice != null) {
                    SimpleDateFormat[] localObject = DateFormatHolder.dateFormats;
                    // The price defaults to -1. For example, "  4.99 " trims and parses to 4.99,
                    // while an empty value keeps -1 and "abc" keeps -1 after printing a stack
                    // trace.
                    double price = -1L;
                    itemPrice = itemPrice.trim();
                    if (itemPrice.length() > 0) {
                        try {
                            price = Double.parseDouble(itemPrice);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    itemInfo2.itemPrice = price;
                }
                itemPriceString = getColumnString(cursor, "priceString");
                if(itemPriceString != null) {
                    itemInfo2.itemPriceString = itemPriceString;
                }
                String currencyUnit = getColumnString(cursor, "currencyUnit");
                if(currencyUnit != null) {
                    itemInfo2.currencyUnit = currencyUnit;
                }
                String currencyCode = getColumnString(cursor, "currencyCode");
                if(currencyCode != null) {
                    itemInfo2.currencyCode = currencyCode;
                }
                String itemDesc = getColumnString(cursor, "description");
                if(itemDesc != null) {
                    itemInfo2.itemDesc = itemDesc;
                }
                String itemImageUrl = getColumnString(cursor, "imageUrl");
                if(itemImageUrl != null) {
                    itemInfo2.itemImageUrl = itemImageUrl;
                }
                String type = getColumnString(cursor, "productType");
                if(type != null) {
                    itemInfo2.type = type;
                }
                paymentItem.itemInfo = itemInfo2;
                paymentId = getColumnString(cursor, "paymentId");
                // The paymentId is assigned only when non-empty, so placeholder rows keep
                // PaymentItem's default value.
                if(!TextUtils.isEmpty(paymentId)) {
                    paymentItem.paymentId = paymentId;
                }
                purchaseDate = getColumnString(cursor, "purchaseDate");
                SimpleDateFormat[] localObject = DateFormatHolder.dateFormats;
                // Dates are stored as the text of a long and parsed back. A missing or unparseable
                // value becomes -1.
                long dat =-1L;
                if (!TextUtils.isEmpty(purchaseDate)) {
                    purchaseDate = purchaseDate.trim();
                    try {
                        dat = Long.parseLong(purchaseDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                paymentItem.purchaseDate = dat;
                purchaseDate = getColumnString(cursor, "subscriptionEndDate");
                long subscriptionEnd=-1L;
                if(!TextUtils.isEmpty(purchaseDate)) {
                    purchaseDate = purchaseDate.trim();
                    try {
                        subscriptionEnd = Long.parseLong(purchaseDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                paymentItem.subscriptionEndDate = subscriptionEnd;
                // The purchaseDate variable is reused here to carry the purchaseId column.
                purchaseDate = getColumnString(cursor, "purchaseId");
                if(!TextUtils.isEmpty(purchaseDate)) {
                    paymentItem.purchaseId = purchaseDate;
                }
                items.add(paymentItem);
            }
        }
        return items;
    }

    /**
     * Takes comma-separated ids. For example, "a,b" builds "pkgName=? AND hashedUserToken=? AND
     * itemId IN(?,?)" with arguments [pkg, token, "a", "b"]. It returns null for empty input, for
     * no matching rows, or when any requested id has no row.
     */
    public final ItemList getCachedInboxData(String itemIds) {
        int i;
        Log.i("d", (new StringBuilder("getCachedInboxData ")).append(itemIds).toString());
        if(true == TextUtils.isEmpty(itemIds))
            return null;
        ItemList itemList = new ItemList(0);
        String itemIdList[] = itemIds.split(",");
        String selection = StringHelpers.appendToString(new StringBuilder(), whereClause, " AND itemId IN(");
        // Item ids are bound as arguments after the package name and token
        String whereArgs[] = new String[itemIdList.length + 2];
        whereArgs[0] = packageName;
        whereArgs[1] = hashedUserToken;
        for(i = 0; i < itemIdList.length; i++) {
            selection = selection + "?";
            whereArgs[i + 2] = itemIdList[i];
            if(i < itemIdList.length - 1) {
                selection = StringHelpers.concat(selection, ",");
            } else {
                selection = StringHelpers.concat(selection, ")");
            }
        }

        // Rows come newest purchase first. The try-with-resources block closes the cursor on every
        // path, including the early returns.
        try (Cursor queryInbox = queryInbox(new String[] {
                "*"
        }, selection, whereArgs, "purchaseDate DESC")){
            ArrayList arraylist = parseCursorItems(queryInbox);
            if(arraylist == null || arraylist.size() == 0)
                return null;
            ((ArrayList) itemList.items).addAll(arraylist);
            int j = itemIdList.length;
            for(int k = 0; k < j; k++) {
                String itemId = itemIdList[k];
                // The presence check runs before unpaid rows are dropped, so placeholder rows
                // count here. If every matching row is a placeholder, the result is a non-null
                // ItemList with no items.
                if(!itemList.containsItemId(itemId))
                    return null;
            }

            // Drop entries that have no payment id yet
            ArrayList<PaymentItem> itemsCopy = new ArrayList<>();
            // Iterates over a copy so removing from the live list cannot throw
            // ConcurrentModificationException.
            itemsCopy.addAll((ArrayList) itemList.items);
            for(PaymentItem paymentitem : itemsCopy) {
                if(true == TextUtils.isEmpty(paymentitem.paymentId))
                    ((ArrayList) itemList.items).remove(paymentitem);
            }

        }catch (Exception e) {
            // Exceptions are only printed, and the ItemList is returned with whatever had been
            // added before the failure.
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Adds a placeholder row carrying just the item id, unless this package and token already have
     * a state-1 row for that item. The state is bound as the string "1".
     */
    public final void insertIfAbsentItem(String itemId)
    {
        String selection = StringHelpers.appendToString(new StringBuilder(), whereClause, " AND itemId=? AND state=?");
        boolean hasUnpaidRow;
        try (Cursor cursor = queryInbox(new String[] {
                "*"
        }, selection, new String[] {
                packageName, hashedUserToken, itemId, "1"
        }, null)){
            if(cursor != null) {
                hasUnpaidRow = cursor.getCount() > 0;
                cursor.close();
            } else {
                if(cursor != null) {
                    cursor.close();
                }
                hasUnpaidRow = false;
            }
        }

        if(!hasUnpaidRow) {
            PaymentItem paymentItem = new PaymentItem();
            ItemInfo2 itemInfo = paymentItem.itemInfo;
            if (itemId != null) {
                itemInfo.itemId =itemId;
            }
            // The new PaymentItem has no payment id, so insertInboxItem writes it with state 1.
            insertInboxItem(paymentItem);
        }
    }

    /**
     * Inserts unconditionally with no duplicate check; the two insertIf methods do that checking.
     * The package name is read from the session at insert time, and the token comes from the
     * field.
     */
    public final void insertInboxItem(PaymentItem paymentItem)
    {
        int state=1;
        ContentValues contentvalues = new ContentValues();
        ItemInfo2 itemInfo = paymentItem.itemInfo;
        contentvalues.put("pkgName", application.iapSession.packageName);
        contentvalues.put("hashedUserToken", hashedUserToken);
        contentvalues.put("itemId", itemInfo.itemId);
        contentvalues.put("name", itemInfo.itemName);
        // The price is stored as text, for example 4.99 as "4.99" and the default -1.0 as "-1.0".
        // Both parse back with parseDouble.
        contentvalues.put("price", itemInfo.itemPrice.toString());
        contentvalues.put("priceString", itemInfo.itemPriceString);
        contentvalues.put("currencyUnit", itemInfo.currencyUnit);
        contentvalues.put("currencyCode", itemInfo.currencyCode);
        contentvalues.put("description", itemInfo.itemDesc);
        contentvalues.put("imageUrl", itemInfo.itemImageUrl);
        contentvalues.put("productType", itemInfo.type);
        contentvalues.put("paymentId", paymentItem.paymentId);
        // The long dates go into TEXT columns, and SQLite's text affinity stores them as their
        // decimal text.
        contentvalues.put("purchaseDate", paymentItem.purchaseDate);
        contentvalues.put("subscriptionEndDate", paymentItem.subscriptionEndDate);
        // State 1: no payment id yet, state 2: paid
        if(true != TextUtils.isEmpty(paymentItem.paymentId))state=2;

        contentvalues.put("state", state);
        contentvalues.put("purchaseId", paymentItem.purchaseId);
        getWritableDatabase().insert("Inbox", null, contentvalues);
    }

    /**
     * Inserts the item only if no row for this package and token already has the same paymentId.
     * An empty paymentId therefore matches existing placeholder rows whose paymentId is empty.
     */
    public final void insertIfPaymentAbsent(PaymentItem paymentItem) {
        boolean alreadyCached = false;
        Cursor cursor = queryInbox(new String[] {
                "*"
        }, StringHelpers.appendToString(new StringBuilder(), whereClause, " AND paymentId=?"), new String[] {
                packageName,
                hashedUserToken, paymentItem.paymentId
        }, null);
        if(cursor != null) {
            int rowCount;
            try {
                rowCount = cursor.getCount();
            } catch (Throwable e) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e.addSuppressed(e2);
                }
                // Closes the cursor before rethrowing, so a failing getCount does not leak it.
                throw e;
            }
            if(rowCount > 0) {
                alreadyCached = true;
            }
            cursor.close();
        } else if(cursor != null) {
            cursor.close();
        }
        if(!alreadyCached) {
            insertInboxItem(paymentItem);
        }
    }

    /**
     * All reads use the readable database. The caller owns the returned cursor and must close it.
     */
    public final Cursor queryInbox(String fields[], String whereClause, String whereArgs[], String orderBy) {
        return getReadableDatabase().query("Inbox", fields, whereClause, whereArgs, null, null, orderBy);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqliteDatabase) {
        Log.i("d", "onCreate");
        // Each cached row gets an auto-increment _id. Apart from the integer state, all data
        // columns are TEXT.
        sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Inbox(_id INTEGER PRIMARY KEY AUTOINCREMENT, pkgName TEXT, hashedUserToken TEXT, itemId TEXT, name TEXT , price TEXT , priceString TEXT , currencyUnit TEXT , currencyCode TEXT , description TEXT , imageUrl TEXT , productType TEXT , paymentId TEXT , purchaseDate TEXT , subscriptionEndDate TEXT , state INTEGER, purchaseId TEXT ); ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
    {
        Log.i("d", "onUpgrade");
        // Any version increase drops the table and all cached purchases. A downgrade is left to
        // SQLiteOpenHelper's default onDowngrade, which throws.
        if(oldVersion < newVersion)
        {
            Log.i("d", "IAP Inbox Cache DB Table Drop!");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS Inbox");
            onCreate(sqlitedatabase);
        }
    }
}
