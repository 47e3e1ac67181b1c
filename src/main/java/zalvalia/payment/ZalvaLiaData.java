/*
 * Parses a JSON request string into public fields that describe one of four payment operations.
 * parseJson resets every field, stores the raw text, and reads the transaction id and package
 * name. It then maps mMethod to a numeric code through setMethod and reads only the keys that
 * code's operation needs. Both constructors set the same defaults, and the String constructor also
 * parses at once.
 */
package zalvalia.payment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZalvaLiaData {

    /**
     * Codes assigned by setMethod; 0 means the method name was not recognised.
     */
    public static final int Start_Payment = 1;
    public static final int Get_Item_List = 2;
    public static final int Get_Item_Inbox_List = 3;
    public static final int Get_Item_Inbox_List_By_Item_Ids = 4;

    public String rawJson;
    public int method;
    public String packageName;

    public int mode;
    public String itemId;
    public String itemIds;

    public int startNumber;
    public int endNumber;
    public String type;

    // Get_Item_Inbox_List
    public String startDate;
    public String endDate;

    /**
     * Set true only after a startPayment request has supplied both mMode and mItemId.
     */
    public boolean startPaymentRequested = false;

    public ZalvaLiaData(String json) {
        super();
        rawJson = "";
        method = 0;
        packageName = "";
        mode = 0;
        startNumber = 1;
        endNumber = 10;
        type = "";
        itemId = "";
        itemIds = "";
        startDate = "";
        endDate = "";
        startPaymentRequested = false;
        parseJson(json);
    }

    public ZalvaLiaData() {
        super();
        rawJson = "";
        method = 0;
        packageName = "";
        mode = 0;
        startNumber = 1;
        endNumber = 10;
        type = "";
        itemId = "";
        itemIds = "";
        startDate = "";
        endDate = "";
        startPaymentRequested = false;
    }

    public final void parseJson(String json) {
        // 초기화
        method = 0;
        packageName = "";
        mode = 0;
        startNumber = 1;
        endNumber = 10;
        type = "";
        itemId = "";
        itemIds = "";
        startDate = "";
        endDate = "";
        startPaymentRequested = false;

        // rawJson keeps the input even when parsing later fails; the reset above ensures a reused
        // instance carries nothing from its previous request.
        rawJson = json;
        try {
            JSONObject obj = new JSONObject(json);

            // The transaction id value is discarded, but getString throws JSONException when the
            // key is missing, which ends parsing with every field still at its reset default.
            obj.getString("mTransactionId");
            packageName = obj.getString("mPackageName");

            setMethod(obj.getString("mMethod"));
            Log.v("ZalvaLiaData", "method : " + method);
            // A failure partway keeps the fields read so far: a startPayment request without
            // mItemId leaves mode set, itemId empty and startPaymentRequested false.
            switch (method) {
                case Start_Payment:
                    // 구매 요청
                {
                    mode = obj.getInt("mMode");
                    itemId = obj.getString("mItemId");

                    startPaymentRequested = true;
                }
                break;

                case Get_Item_List:
                    // 상품 리스트 요청
                {
                    mode = obj.getInt("mMode");
                    type = obj.getString("mType");
                    startNumber = obj.getInt("mStartNumber");
                    endNumber = obj.getInt("mEndNumber");
                }
                break;

                case Get_Item_Inbox_List:
                    // 구매/결제 내역 리스트 요청
                {
                    startNumber = obj.getInt("mStartNumber");
                    endNumber = obj.getInt("mEndNumber");
                    startDate = obj.getString("mStartDate");
                    endDate = obj.getString("mEndDate");
                }
                break;

                case Get_Item_Inbox_List_By_Item_Ids:
                    // 구매된 상품 리스트 요청
                {
                    itemIds = obj.getString("mItemIds");
                }
                break;

                // Reached for method 0, when mMethod matched none of the four names; only
                // packageName is filled.
                default:
                    Log.e("ZalvaLiaData", "undefined method : " + method);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching ignores case, so GETITEMLIST yields 2; any unmatched string resets method to 0
     * instead of keeping the previous code.
     */
    public final void setMethod(String methodString) {
        int method = 0;

        if (methodString.equalsIgnoreCase("startPayment")) {
            method = Start_Payment;
        } else if (methodString.equalsIgnoreCase("getItemList")) {
            method = Get_Item_List;
        } else if (methodString.equalsIgnoreCase("getItemInboxList")) {
            method = Get_Item_Inbox_List;
        } else if (methodString.equalsIgnoreCase("getItemInboxListByItemIds")) {
            method = Get_Item_Inbox_List_By_Item_Ids;
        }

        this.method = method;
    }
}
