/*
 * Holds the entries of a list response and searches them, either by item id or by payment id. Both
 * searches walk the entries in order and stop at the first match. The two searches read each entry
 * as a PaymentItem, while describe reads each entry as an ItemInfo2, so a list can only serve the
 * methods that match the type of entry it holds. PaymentItem's second constructor reads the kind-2
 * String form of items.
 */
package com.sec.android.app.billing.iap.network.response.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The constructor's kind decides what items holds: kind 2 holds a purchase id String, and every other
 * kind holds an empty ArrayList. The methods below cast items to ArrayList, so on a kind-2 list they
 * throw ClassCastException.
 */
public final class ItemList extends AccountWebViewClient {

    /* A list of entries, or for kind 2 a purchase id string. */
    public Serializable items;

    /**
     * Kind 1 and any unlisted kind give the same empty ArrayList.
     */
    public ItemList(int kind) {
        switch (kind) {
            case 1:
                this.items = new ArrayList();
                return;
            case 2:
                this.items = "";
                return;
            default:
                this.items = new ArrayList();
                return;
        }
    }

    /**
     * Concatenates each entry's ItemInfo2.describe under a fixed header, so an empty list yields
     * only the header line.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("##### VoItemList ####\n");
        StringBuilder sb2 = new StringBuilder();
        Iterator it = ((ArrayList) this.items).iterator();
        while (it.hasNext()) {
            sb2.append(((ItemInfo2) it.next()).describe());
        }
        sb.append(sb2.toString());
        return sb.toString();
    }

    /**
     * Returns false for a null or empty id and for an empty list without touching any entries;
     * otherwise each PaymentItem's itemInfo.itemId is compared with equals.
     */
    public boolean containsItemId(String itemId) {
        boolean found = false;
        if (true != TextUtils.isEmpty(itemId)) {
            ArrayList arrayList = (ArrayList) this.items;
            if (arrayList.size() > 0) {
                Iterator it = arrayList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        // With entries whose item ids are "a" and "b", a search for "b" returns
                        // true on the second entry; a search for "c" runs through both and returns
                        // false.
                        if (true == ((PaymentItem) it.next()).itemInfo.itemId.equals(itemId)) {
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns false for a null argument or an empty list, and otherwise matches on paymentId
     * alone.
     */
    public boolean containsPayment(PaymentItem paymentItem) {
        boolean found = false;
        if (paymentItem != null) {
            ArrayList arrayList = (ArrayList) this.items;
            if (arrayList.size() > 0) {
                Iterator it = arrayList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        PaymentItem listedItem = (PaymentItem) it.next();
                        String listedPaymentId = listedItem.paymentId;
                        String paymentId = paymentItem.paymentId;
                        // An empty paymentId on either side never matches, so two entries that
                        // both have "" as their id are not treated as the same payment.
                        if (!TextUtils.isEmpty(listedPaymentId) && !TextUtils.isEmpty(paymentId) && true == listedPaymentId.equals(paymentId)) {
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return found;
    }
}
