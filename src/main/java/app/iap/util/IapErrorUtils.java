/*
 * Turns billing status codes into a user-facing message, a numeric status for the calling app, and
 * result Bundles. buildResult is the hub: getErrorMessage picks a string resource, getErrorSuffix
 * appends an "(E<code>/...)" tag built from the session's app id or package name, and mapErrorCode
 * converts the code into the status returned to the caller. The create*Bundle methods copy that
 * status and message into a Bundle under STATUS_CODE and ERROR_STRING, and each adds its own extra
 * keys. Purchase records are serialised to indented JSON with m-prefixed keys. Reading the session
 * requires the application context to be an IAPApplication.
 */
package app.iap.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import account.signin.DateFormatHolder;
import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.activity.ComplexColor;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo2;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import zalvalia.payment.IapSession;

/**
 * Declared abstract and holding only static methods, so it is used through the class name and
 * never instantiated.
 */
public abstract class IapErrorUtils {
    /**
     * Resolves errorCode through the if-chain to a string resource id, and any code not listed
     * falls to the unknown-error message. Code 0 gets id 0, and because messageId > 0 fails later,
     * the result is the empty string. Only code 9441 uses paramString, and only as a date
     * argument. For example, 9201, 9202 and 9207 all give the product-missing message, and 1 gives
     * the payment-cancelled message.
     */
    public static String getErrorMessage(Context context, int errorCode, String paramString) {
        int messageId;
        if (errorCode == -1001)
            messageId = R.string.mids_sapps_pop_a_new_version_of_samsung_in_app_purchase_is_available_update_q;
        else if (errorCode == -1000)
            messageId = R.string.mids_sapps_pop_an_error_has_occurred_while_resetting_samsung_in_app_purchase;
        else if (errorCode == 0)
            messageId = 0;
        else if (errorCode == 1)
            messageId = R.string.mids_sapps_pop_payment_cancelled;
        else if (errorCode == 2)
            messageId = R.string.mids_sapps_pop_verification_failed;
        else if ((errorCode == 9207) || (errorCode == 9201) || (errorCode == 9202))
            messageId = R.string.mids_sapps_pop_product_does_not_exist_in_this_store;
        else if (errorCode == 9205)
            messageId = R.string.mids_sapps_pop_invalid_card_number;
        else if (errorCode == 9219)
            messageId = R.string.DREAM_IF_YOU_DONT_GET_YOUR_IN_GAME_ITEMS_TRY_RESTARTING_THE_GAME_APP_THERE_MIGHT_BE_A_DELAY_IN_GETTING_YOUR_ITEMS_IF_YOUR_PAYMENT_IS_STILL_BEING_PROCESSED;
        else if (errorCode == 9224)
            messageId = R.string.mids_sapps_pop_already_purchased;
        else if ((errorCode == 9242) || (errorCode == 9243) || (errorCode == 300000))
            messageId = R.string.mids_sapps_pop_the_payment_Request_has_been_declined_by_the_payment_gateway;
        else if ((errorCode == 9245))
            messageId = R.string.mids_sapps_pop_you_do_not_have_sufficient_funds_to_complete_this_purchase_top_up_your_account_and_try_again;
        else if ((errorCode == 9259))
            messageId = R.string.DREAM_PH_BODY_ITEMS_FROM_APPS_DOWNLOADED_IN_THE_GALAXY_STORE_CAN_NO_LONGER_BE_PURCHASED_IN_YOUR_COUNTRY;
        else if ((errorCode == 9260))
            messageId = R.string.DREAM_PH_BODY_ITEMS_CAN_NO_LONGER_BE_PURCHASED_IN_THIS_APP;
        else if ((errorCode == 9330))
            messageId = R.string.mids_sapps_pop_invalid_security_code;
        else if ((errorCode == 9331))
            messageId = R.string.mids_sapps_pop_you_do_not_have_sufficient_funds_to_complete_this_purchase_top_up_your_account_and_try_again;
        else if ((errorCode == 9320))
            messageId = R.string.mids_sapps_pop_this_gift_card_has_expired_enter_another_code_and_try_again;
        else if ((errorCode == 9321))
            messageId = R.string.mids_sapps_pop_the_code_entered_is_invalid_check_and_try_again;
        else if ((errorCode == 9322))
            messageId = R.string.mids_sapps_pop_this_gift_card_has_already_been_registered_check_the_code;
        else if ((errorCode == 9323))
            messageId = R.string.mids_sapps_pop_this_gift_card_cannot_be_registered_in_this_country;
        else if ((errorCode == 9440))
            messageId = R.string.mids_sapps_pop_your_device_is_using_an_older_version_of_android_msg;
        else if ((errorCode == 9441))
            messageId = R.string.mids_sapps_pop_unable_to_purchase_this_item_the_server_is_unavailable_try_again_after_ps;
        else if ((errorCode == 9998))
            messageId = R.string.mids_sapps_pop_check_the_info_you_have_entered_and_try_again;
        else if ((errorCode == 9999))
            messageId = R.string.mids_sapps_pop_the_information_entered_is_invalid_check_your_credit_card_details_and_try_again;
        else if ((errorCode == 999))
            messageId = R.string.mids_sapps_pop_invalid_password;
        else if ((errorCode == 100000))
            messageId = R.string.mids_sapps_pop_network_unavailable;
        else if ((errorCode == 100002))
            messageId = R.string.mids_sapps_pop_network_error_occurred_try_later;
        else if ((errorCode == 100008))
            messageId = R.string.mids_sapps_pop_permission_to_purchase_items_in_this_app_has_been_denied;
        else if ((errorCode == 100006) || (errorCode == 100007))
            messageId = R.string.mids_sapps_pop_network_error_occurred_try_later;
        else if ((errorCode == 100009)) {
            // The permission-message variant for code 100009 is chosen by a brand check at call
            // time, not by the code itself.
            if (BrandUtils.isGalaxyBrand())
                messageId = R.string.DREAM_PH_BODY_TO_OPEN_GALAXY_CHECKOUT_YOU_NEED_TO_ALLOW_THE_PERMISSIONS_IN_SETTINGS_THEN_TRY_AGAIN;
            else
                messageId = R.string.DREAM_PH_BODY_TO_OPEN_SAMSUNG_CHECKOUT_YOU_NEED_TO_ALLOW_THE_PERMISSIONS_IN_SETTINGS_THEN_TRY_AGAIN;
        } else {
            // Codes from 200000 to 299999 also land here, but the range check below returns before
            // this unknown-error id is used.
            messageId = R.string.mids_sapps_pop_unknown_error_occurred;
        }
        String string = "";
        // Codes 200000-299999 always map to the generic network error message
        if ((errorCode >= 200000) && (errorCode < 300000)) {
            // The upper bound is exclusive. For example, 250000 returns the network message, while
            // 300000 keeps the gateway-declined message chosen in the chain above.
            return context.getString(R.string.mids_sapps_pop_network_error_occurred_try_later);
        }

        // When 9441 arrives with an empty paramString, it skips this block and gets the message
        // through the plain getString call below, with no date substituted.
        if ((errorCode == 9441) && (!TextUtils.isEmpty(paramString))) {
            SimpleDateFormat outputFormat;

            SimpleDateFormat[] arrayOfSimpleDateFormat = DateFormatHolder.dateFormats;
            int formatCount = arrayOfSimpleDateFormat.length;
            // Input times are read as UTC and shown in the device's default zone at minute
            // precision, so the user sees their local time.
            outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            outputFormat.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;

            try {
                // The strict "yyyy-MM-dd'T'HH:mm:ss" pattern is tried first. A parse failure
                // surfaces as an exception, which moves on to the fallback list.
                date = inputFormat.parse(paramString);
            } catch (Exception e) {
                // Fall back to the other known date formats
                for (int i = 0; i < formatCount; i++) {
                    // This sets UTC on the shared instances in DateFormatHolder.dateFormats, so the
                    // change stays for every other user of that array.
                    SimpleDateFormat dateFormat = arrayOfSimpleDateFormat[i];
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        date = dateFormat.parse(paramString);
                        // Stops at the first fallback format that parses, so later formats in the
                        // array are neither tried nor switched to UTC.
                        break;
                    } catch (Exception ignored) {
                    }
                }
            }

            // If no format parses, an empty string is substituted so the message is still shown,
            // just without a date.
            if (date != null)
                paramString = outputFormat.format(date);
            else
                paramString = "";
            // Passes the formatted date as the format argument for the resource's placeholder.
            string = context.getString(messageId, paramString);
        } else if (messageId > 0)
            string = context.getString(messageId);

        return string;
    }
    /**
     * Builds a tag such as "\n(E9224/init/com.x)" from the code, the optional detail, and the
     * session's app id, or its package name when the app id is empty. With both empty it ends at
     * ")", for example "\n(E1)". Codes 9440 and 9441 get no tag and return "".
     */
    public static String getErrorSuffix(Context context, int errorCode, String errorDetail)
    {
        if(errorCode != 9441 && errorCode != 9440)
        {
            String codeTag;
            if(true == TextUtils.isEmpty(errorDetail))
                codeTag = (new StringBuilder()).append("\n(E").append(errorCode).toString();
            else
                codeTag = (new StringBuilder()).append("\n(E").append(errorCode).append("/").append(errorDetail).toString();
            // Casts the application context to IAPApplication, so this throws ClassCastException
            // in any other application class.
            IapSession iapSession = ((IAPApplication)context.getApplicationContext()).iapSession;
            String appId = iapSession.appId;
            String s3 = iapSession.packageName;
            // The app id takes precedence over the package name, and only one of the two is
            // appended.
            if(true == TextUtils.isEmpty(appId))
                if(true == TextUtils.isEmpty(s3))
                    s3 = StringHelpers.concat(codeTag, ")");
                else
                    s3 = (new StringBuilder()).append(codeTag).append("/").append(s3).append(")").toString();
            else
                s3 = (new StringBuilder()).append(codeTag).append("/").append(appId).append(")").toString();
            return s3;
        } else
        {
            return "";
        }
    }

    /**
     * errorDetail goes into the code tag, and dateArgument is the date argument used only by code
     * 9441.
     */
    public static Bundle createResultBundle(Context context, int errorCode, String errorDetail, String dateArgument)
    {
        // Only the status and the message with its tag are exported here. The dateArgument reaches
        // the message only for code 9441.
        ComplexColor iapResult = buildResult(context, errorCode, errorDetail, dateArgument);
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS_CODE", iapResult.statusCode);
        bundle.putString("ERROR_STRING", (String)iapResult.errorString);
        return bundle;
    }

    /**
     * items must hold only PaymentItem objects, or the loop throws ClassCastException.
     */
    public static Bundle createPurchaseListBundle(Context context, String packageName, int transactionId, int errorCode, String errorDetail, ArrayList items)
    {
        // The date argument is null, so a 9441 code here gets its message without a date
        // substituted.
        ComplexColor iapResult = buildResult(context, errorCode, errorDetail, null);
        Bundle bundle = new Bundle();
        // THIRD_PARTY_NAME and TRANSACTION_ID echo the caller's values back unchanged, next to the
        // status.
        bundle.putString("THIRD_PARTY_NAME", packageName);
        bundle.putInt("TRANSACTION_ID", transactionId);
        bundle.putInt("STATUS_CODE", iapResult.statusCode);
        bundle.putString("ERROR_STRING", (String)iapResult.errorString);
        ArrayList<String> resultList = null;
        // RESULT_LIST is null when items is null. An empty input list gives an empty, non-null
        // list.
        if(items != null)
            try
            {
                resultList = new ArrayList<>();
                // The unchecked cast is resolved per element inside the loop, which is where a
                // non-PaymentItem element fails.
                for(PaymentItem paymentitem : (ArrayList<PaymentItem>) items)
                {
                    ItemInfo2 itemInfo2 = paymentitem.itemInfo;
                    // Items without itemInfo are skipped silently, so RESULT_LIST can be shorter
                    // than items.
                    if(itemInfo2 != null)
                    {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("mPaymentId", paymentitem.paymentId);
                        jsonobject.put("mPurchaseDate", paymentitem.purchaseDate);
                        jsonobject.put("mPurchaseId", paymentitem.purchaseId);
                        jsonobject.put("mItemId", itemInfo2.itemId);
                        jsonobject.put("mItemName", itemInfo2.itemName);
                        jsonobject.put("mItemPrice", itemInfo2.itemPrice);
                        jsonobject.put("mItemPriceString", itemInfo2.itemPriceString);
                        jsonobject.put("mCurrencyUnit", itemInfo2.currencyUnit);
                        jsonobject.put("mCurrencyCode", itemInfo2.currencyCode);
                        jsonobject.put("mItemDesc", itemInfo2.itemDesc);
                        jsonobject.put("mItemImageUrl", itemInfo2.itemImageUrl);
                        jsonobject.put("mItemDownloadUrl", itemInfo2.itemDownloadUrl);
                        jsonobject.put("mReserved1", itemInfo2.reserved1);
                        jsonobject.put("mReserved2", itemInfo2.reserved2);
                        jsonobject.put("mType", itemInfo2.type);
                        jsonobject.put("mSubscriptionEndDate", paymentitem.subscriptionEndDate);
                        // toString(4) pretty-prints each record with four-space indentation, one
                        // JSON string per list entry.
                        resultList.add(jsonobject.toString(4));
                    }
                }

            }
            catch(JSONException jsonexception)
            {
                // A JSONException ends the loop, and the partly filled list built so far is still
                // stored under RESULT_LIST.
                jsonexception.printStackTrace();
            }
        bundle.putStringArrayList("RESULT_LIST", resultList);
        return bundle;
    }

    public static Bundle createErrorBundle(Context context, int errorCode)
    {
        // Uses "init" as the detail, so the tag reads like "\n(E100000/init/<appId>)".
        ComplexColor iapResult = buildResult(context, errorCode, "init", null);
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS_CODE", iapResult.statusCode);
        bundle.putString("ERROR_STRING", (String)iapResult.errorString);
        // Only code -1001 adds IAP_UPGRADE_URL, a deep link to this billing package's own detail
        // page.
        if(-1001 == errorCode)
        {
            String upgradeUrl = (new StringBuilder()).append("samsungapps://ProductDetail/com.sec.android.app.billing").toString();
            bundle.putString("IAP_UPGRADE_URL", upgradeUrl);
        }
        return bundle;
    }

    /**
     * Returns one purchase as indented JSON. It returns null when the item has no itemInfo or when
     * JSON building fails. Unlike the list records, the output adds mVerifyUrl and omits mType and
     * mSubscriptionEndDate.
     */
    public static String toJsonString(PaymentItem paymentItem)
    {
        if(paymentItem == null)
            paymentItem = new PaymentItem(null);
        String result= null;
        ItemInfo2 itemInfo2 = paymentItem.itemInfo;
        if(itemInfo2 != null)
            try
            {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("mPaymentId", paymentItem.paymentId);
                jsonobject.put("mPurchaseDate", paymentItem.purchaseDate);
                jsonobject.put("mPurchaseId", paymentItem.purchaseId);
                jsonobject.put("mItemId", itemInfo2.itemId);
                jsonobject.put("mItemName", itemInfo2.itemName);
                jsonobject.put("mItemPrice", itemInfo2.itemPrice);
                jsonobject.put("mItemPriceString", itemInfo2.itemPriceString);
                jsonobject.put("mCurrencyUnit", itemInfo2.currencyUnit);
                jsonobject.put("mCurrencyCode", itemInfo2.currencyCode);
                jsonobject.put("mItemDesc", itemInfo2.itemDesc);
                jsonobject.put("mItemImageUrl", itemInfo2.itemImageUrl);
                jsonobject.put("mItemDownloadUrl", itemInfo2.itemDownloadUrl);
                // The verification endpoint is a fixed constant, the same for every item.
                jsonobject.put("mVerifyUrl", "https://iap.billing.example/iap/appsItemVerifyIAPReceipt.as?protocolVersion=2.0");
                jsonobject.put("mReserved1", itemInfo2.reserved1);
                jsonobject.put("mReserved2", itemInfo2.reserved2);
                result = jsonobject.toString(4);
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
        return result;
    }

    /**
     * Maps codes to the status the calling app receives. Code 0 stays 0, and 1, 4102, -1000 and
     * -1001 pass through unchanged. Every other unlisted code becomes -1002. For example, 9245
     * gives -1002 even though it has its own message. Also, 9201 gives -1007 while 9202 and 9207
     * give -1005, although getErrorMessage shows all three the same text.
     */
    public static int mapErrorCode(int errorCode) {
        switch(errorCode) {
            default:
                return -1002;
            case 100007:
                return -1011;
            case 100002:
                return -1009;
            case 100000:
                return -1008;
            case 100006:
                return -1010;
            case 9134:
                return -1012;
            case 9207:
            case 9202:
                return -1005;
            case 9224:
                return -1003;
            case 9219:
                return -1006;
            case 9260:
            case 9201:
                return -1007;
            case 9259:
                return -1013;
            case 3:
                return -1004;
            case 0:
                return 0;
            case 1:
            case 4102:
            case -1000:
            case -1001:
                return errorCode;
        }
    }

    /**
     * Combines the message and the mapped status. The message argument is the date used only by
     * code 9441. The tag is appended only to a non-empty message, so code 0 yields an empty
     * errorString with no tag.
     */
    public static ComplexColor buildResult(Context context, int errorCode, String errorDetail, String message) {
        ComplexColor iapResult;
        String messageStr = getErrorMessage(context, errorCode, message);
        if(!TextUtils.isEmpty(messageStr)) {
            messageStr = messageStr + getErrorSuffix(context, errorCode, errorDetail);
        }
        iapResult = new ComplexColor();
        iapResult.statusCode = mapErrorCode(errorCode);
        if(messageStr != null) {
            iapResult.errorString = messageStr;
        }
        // Any non-zero status is logged at error level. That includes pass-through codes such as
        // 1, which maps to status 1.
        if(iapResult.statusCode != 0) {
            Log.e("!!! IAP ERROR : ", (String)iapResult.errorString);
        }
        return iapResult;
    }
}
