/*
 * Holds one payment record together with the item it paid for, and dumps both as text for logging.
 * describe prints the inherited header fields first, then the nested ItemInfo2's own block, then
 * this record's payment fields. The second constructor builds a record from a kind-2 ItemList,
 * which carries only a purchase id.
 */
package com.sec.android.app.billing.iap.network.response.vo;

import android.text.TextUtils;

public final class PaymentItem extends AccountWebViewClient {
    public String orderId = "";
    public String paymentId = "";
    public String paymentStatusCd = "";
    public String purchaseId = "";
    public long purchaseDate = 0;
    public long subscriptionEndDate = 0;
    public String successYn = "";
    /**
     * Created up front, so describe and ItemList.containsItemId can dereference it on a new
     * instance without a null check.
     */
    public ItemInfo2 itemInfo = new ItemInfo2();

    public final String describe() {
        StringBuilder sb = new StringBuilder("##### VoPaymentItem ####\n");
        sb.append("TransactionId  = " + this.transactionId + "\n");
        sb.append("TotalCount     = " + this.totalCount + "\n");
        sb.append("StartNum       = " + this.startNum + "\n");
        sb.append("EndNum         = " + this.endNum + "\n");
        sb.append("NumList        = " + this.numList + "\n");
        sb.append("FunctionId     = " + this.functionId + "\n");
        sb.append("FunctionName   = " + this.functionName + "\n");
        sb.append("ReturnCode     = " + this.returnCode + "\n\n");
        sb.append("\n");
        sb.append(this.itemInfo.describe());
        sb.append("\n");
        sb.append("PaymentId           = " + this.paymentId + "\n");
        sb.append("PurchaseDate        = " + this.purchaseDate + "\n");
        sb.append("OrderId             = " + this.orderId + "\n");
        sb.append("SuccessYn           = " + this.successYn + "\n");
        sb.append("PaymentStatusCd     = " + this.paymentStatusCd + "\n");
        sb.append("PurchaseId          = " + this.purchaseId + "\n");
        sb.append("VerifyUrl           = https://iap.billing.example/iap/appsItemVerifyIAPReceipt.as?protocolVersion=2.0\n");
        sb.append("SubscriptionEndDate = " + this.subscriptionEndDate + "\n");
        sb.append("----------------------------------------------\n");
        return sb.toString();
    }

    public PaymentItem() {
    }

    /**
     * Casts items to String, so the list must come from the kind-2 constructor; a null list or an
     * empty id leaves purchaseId as "".
     */
    public PaymentItem(ItemList itemList) {
        if (itemList != null) {
            String id = (String) itemList.items;
            if (!TextUtils.isEmpty(id)) {
                this.purchaseId = id;
            }
        }
    }
}
