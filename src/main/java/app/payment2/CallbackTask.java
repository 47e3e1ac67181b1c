/*
 * Runs one of several deferred callbacks, chosen by type, against the owner in target with the
 * payload in value. Types 0 to 4 continue card registration: they read vault card ids or card
 * lists from server JSON, or they build the query for the registration page and open it in
 * SimpleCustomTabActivity under request code 2000. Type 5 queries an order's state over HTTP and
 * answers a ResultCallback. Type 6 applies a loaded typeface to a text view, and any other type
 * hands value to a Consumer. target and value are cast differently for each type, so both must
 * match the chosen type.
 */
package app.payment2;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.StringHelpers;
import androidx.appcompat.widget.PendingFontLoad;
import androidx.appcompat.widget.TextFontState;

import app.payment.PaymentCallbacks;
import app.payment.util.PaymentUtil;
import callback.ResultCallback;
import com.google.gson.JsonSyntaxException;
import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.SimpleCustomTabActivity;
import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;
import java.util.function.Consumer;
import pay.PayResult;
import org.slf4j.helpers.CommonHelpers;
import pay.order.ErrorReporter;
import success.SuccessResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackTask implements Runnable
{
  /**
   * Picks the branch in run(); types 0 to 6 each have their own case, and every other value falls
   * to the Consumer branch.
   */
  public final int type;
  public final Object target;
  public final Object value;

  public CallbackTask(int type, Object target, Object value)
  {
    this.type = type;
    this.target = target;
    this.value = value;
  }

  public final void run()
  {
    switch (this.type)
    {
      case 0:
      {
        // Web view reported the vault card id of the registered card
        final CardRegisterResultCallback registerCallback = (CardRegisterResultCallback) this.target;
        final CreditCardRegisterActivity activity = registerCallback.activity;
        final String response = (String) this.value;
        try {
          CommonHelpers.logInfo("[CreditCardRegisterActivity] setCallingWebViewType responseData: " + response);

          // A null response, a missing or JSON-null vaultCardId, or an empty id all fall through
          // to cancelPayment; malformed JSON reaches the same call through the catch.
          if (response != null)
          {
            JSONObject retrieveObj = new JSONObject(response);
            if (!retrieveObj.isNull("vaultCardId"))
            {
              activity.vaultIdFor3DS = retrieveObj.getString("vaultCardId");
              CommonHelpers.logInfo("[CreditCardRegisterActivity] setCallingWebViewType m_vaultId3DS2: " + activity.vaultIdFor3DS);

              if (!TextUtils.isEmpty(activity.vaultIdFor3DS))
              {
                activity.setupWebView();
                return;
              }
            }
          }
          activity.cancelPayment();
        }
        catch (Exception e)
        {
          CommonHelpers.logError("[CreditCardRegisterActivity] setCallingWebViewType error" + e.toString());
          activity.cancelPayment();
        }
        return;
      }

      case 1:
      {
        // Opens the card registration page in a custom tab
        final CardRegisterResultCallback registerCallback = (CardRegisterResultCallback) this.target;
        final CreditCardRegisterActivity activity = registerCallback.activity;
        final int upVersion = registerCallback.code;

        // The user id is derived from the value string; if it comes back null or empty, or the
        // server URL is empty, error 1002 is sent and no page opens.
        final String customTabUID = CommonUtil.getCheckoutUserId((String) this.value);
        activity.m_customTabUUID = customTabUID;

        StringBuffer params = new StringBuffer();

        String serverURL = activity.creditCardInfo.getUpServerURL();
        if ((TextUtils.isEmpty(serverURL)) || (customTabUID == null) || (customTabUID.isEmpty()))
        {
          BaseActivity.sendErrorMessage(activity, "1002", "Invalid Parameter Error");
          return;
        }

        // When serverURL contains legacy-payment.example, it is replaced by the fixed checkout
        // URL, which already carries its own upServerURL value and is appended once on the next
        // line. Otherwise a server URL S produces
        // S/up-web/register_creditcard_usa.do?upServerURL=S.
        if (serverURL.contains("legacy-payment.example"))
            serverURL = "https://checkout.example/up-web/register_creditcard_usa.do?upServerURL=https://checkout.example";
        else
            params.append(serverURL).append("/up-web/register_creditcard_usa.do").append("?upServerURL=");

        params.append(serverURL);
        params.append("&x-up-version=").append(upVersion);
        // Values are appended in their string form, so a getter that returns null puts the text
        // null into the query.
        params.append("&accessToken=").append(activity.creditCardInfo.getUserInfo().getAccessToken());
        params.append("&authAppID=").append(activity.creditCardInfo.getUserInfo().getAuthAppID());
        params.append("&userId=").append(activity.m_customTabUUID);
        params.append("&serviceID=").append(activity.creditCardInfo.getAppServiceID());
        params.append("&countryCode=").append(activity.creditCardInfo.getCountry());
        params.append("&languageCode=").append(activity.creditCardInfo.getLanguage());
        params.append("&mcc=").append(activity.creditCardInfo.getMcc());
        params.append("&mnc=").append(activity.creditCardInfo.getMnc());
        params.append("&darkMode=").append(activity.isDarkThemeOn());

        params.append("&maxDiscntAmt=");
        CommonHelpers.logInfo("[PaymentActivity] getMaxDiscountAmountOnlyThisProduct");
        String extraData = activity.creditCardInfo.getExtraData();
        String maxDiscountAmount;
        // The amount is looked up only when extraData mentions the key. If the text is not JSON,
        // is not an object, or lacks the key at top level, the catches leave the value empty, and
        // the query then carries &maxDiscntAmt= with nothing after it.
        if (!TextUtils.isEmpty(extraData) && extraData.contains("maxDiscountAmountOnlyThisProduct"))
        {
          try {
            maxDiscountAmount = CommonHelpers.parseJson(extraData).getAsJsonObject().get("maxDiscountAmountOnlyThisProduct").getAsString();
          } catch (JsonSyntaxException e) {
            CommonHelpers.logError("[PaymentActivity] getDirectPaymentMethod, extraData is not JSON format.");
            maxDiscountAmount = "";
          } catch (Exception e) {
            CommonHelpers.logError("[PaymentActivity] getDirectPaymentMethod, extraData is Exception.");
            maxDiscountAmount = "";
          }
          StringHelpers.logInfo("[PaymentActivity] getDirectPaymentMethod, getMaxDiscountAmountOnlyThisProduct : ", maxDiscountAmount);
        }
        else
        {
          maxDiscountAmount = "";
        }
        params.append(maxDiscountAmount);

        params.append("&maxDiscntSym=");
        CommonHelpers.logInfo("[PaymentActivity] getMaxDiscountSymbolOnlyThisProduct");
        String symbolExtraData = activity.creditCardInfo.getExtraData();
        String maxDiscountSymbol;
        // The symbol is extracted the same way, from maxDiscountSymbolOnlyThisProduct, with the
        // same empty fallback.
        if (!TextUtils.isEmpty(symbolExtraData) && symbolExtraData.contains("maxDiscountSymbolOnlyThisProduct"))
        {
          try {
            maxDiscountSymbol = CommonHelpers.parseJson(symbolExtraData).getAsJsonObject().get("maxDiscountSymbolOnlyThisProduct").getAsString();
          } catch (JsonSyntaxException e) {
            CommonHelpers.logError("[PaymentActivity] getDirectPaymentMethod, extraData is not JSON format.");
            maxDiscountSymbol = "";
          } catch (Exception e) {
            CommonHelpers.logError("[PaymentActivity] getDirectPaymentMethod, extraData is Exception.");
            maxDiscountSymbol = "";
          }
          StringHelpers.logInfo("[PaymentActivity] getDirectPaymentMethod, getMaxDiscountAmountOnlyThisProduct : ", maxDiscountSymbol);
        }
        else
        {
          maxDiscountSymbol = "";
        }
        params.append(maxDiscountSymbol);

        params.append("&directPay=").append(activity.directPayStatus);
        params.append("&requestId=").append(CommonUtil.getProperty(activity.creditCardInfo.getAppServiceKey(), "requestId"));

        try {
          String pgParam = params.toString();
          CommonHelpers.logInfo("[CreditCardRegisterActivity] setCreditCardRegisterCustomTab");

          Intent intent = new Intent(activity, SimpleCustomTabActivity.class);
          intent.putExtra("PG_PARAM", pgParam);
          // The finished query travels as the PG_PARAM extra, and the activity receives the result
          // under request code 2000.
          activity.startActivityForResult(intent, 2000);
        } catch (Exception e) {
          BaseActivity.sendErrorMessage(activity, "1002", "Invalid Parameter Error-2");
        }
        return;
      }

      case 2:
      {
        final GuestCardRegisterResultCallback guestCallback = (GuestCardRegisterResultCallback) this.target;
        final GuestCreditCardRegisterActivity activity = guestCallback.activity;
        final String response = (String) this.value;

        try
        {
          // If the response has a vault card id, the flow goes straight to the registration page.
          // No response or no id sends the activity to setUserIdForCustomTab, and a parse failure
          // cancels the payment.
          if (response != null)
          {
            JSONObject retrieveObj = new JSONObject(response);
            if (!retrieveObj.isNull("vaultCardId"))
            {
              activity.vaultCardId = retrieveObj.getString("vaultCardId");
              activity.callCreditCardRegisterPage();
              return;
            }
          }
          activity.setUserIdForCustomTab();
        }
        catch (Exception e)
        {
          StringHelpers.appendAndLogError(e, new StringBuilder().append("[GuestCreditCardRegisterActivity] setCallingWebViewType error"));
          activity.cancelPayment();
        }
        return;
      }

      case 3:
      {
        final String responseStr = (String) this.value;
        // Here target is a PaymentCallbacks whose own target field holds the guest activity.
        final GuestCreditCardRegisterActivity activity = (GuestCreditCardRegisterActivity) ((PaymentCallbacks) this.target).target;

        StringBuilder logBuilder = new StringBuilder("[CommonUtil] getCardIdResult ");
        StringHelpers.appendAndLogInfo(logBuilder, responseStr);
        String cardId = "";
        try
        {
          JSONObject object = new JSONObject(responseStr);
          JSONArray cardList = object.getJSONArray("cardList");
          // In org.json, isNull also returns true for an index past the end, so an empty cardList
          // leaves cardId empty; a missing cardList throws a JSONException, which is caught below.
          if ((cardList != null) && (!cardList.isNull(0)))
          {
            JSONObject card = cardList.getJSONObject(0);
            cardId = (String)card.get("cardId");
          }
        }
        catch (NullPointerException e)
        {
          e.printStackTrace();
          CommonHelpers.logError("[CommonUtil] getCardIdResult, NullPointerException");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          CommonHelpers.logError("[CommonUtil] getCardIdResult, JSONException");
        }

        // Only a non-empty card id goes on to payment; each parse failure ends in cancelPayment.
        if (!TextUtils.isEmpty(cardId)) {
          activity.callPaymentActivity();
        } else {
          activity.cancelPayment();
        }
        return;
      }

      case 4:
      {
        // Opens the guest card registration page in a custom tab
        final GuestCardRegisterResultCallback guestCallback = (GuestCardRegisterResultCallback) this.target;
        final GuestCreditCardRegisterActivity activity = guestCallback.activity;
        int upVersion = guestCallback.code;
        final String response = (String) this.value;

        // The guest URL is always getUpServerURL plus the fixed path, with x-up-version as the
        // first parameter; it has none of the upServerURL, discount or directPay fields of type 1.
        activity.customTabUuid = CommonUtil.getCheckoutUserId(response);

        StringBuffer buffer = new StringBuffer();
        buffer.append(activity.guestInfo.getBillingServerInfo().getUpServerURL());

        buffer.append("/up-web/register_creditcard_usa.do");

        buffer.append("?x-up-version=").append(upVersion);

        buffer.append("&accessToken=").append(activity.guestInfo.getUserInfo().getAccessToken());
        buffer.append("&authAppID=").append(activity.guestInfo.getUserInfo().getAuthAppID());
        buffer.append("&userId=").append(activity.customTabUuid);
        buffer.append("&serviceID=").append(activity.guestInfo.getAppServiceID());
        buffer.append("&countryCode=").append(activity.guestInfo.getServiceStoreInfo().getCountry());
        buffer.append("&languageCode=").append(activity.guestInfo.getDeviceInfo().getLanguage());
        buffer.append("&mcc=").append(activity.guestInfo.getDeviceInfo().getMcc());
        buffer.append("&mnc=").append(activity.guestInfo.getDeviceInfo().getMnc());
        buffer.append("&darkMode=").append(activity.isDarkThemeOn());
        buffer.append("&requestId=").append(CommonUtil.getProperty(activity.guestInfo.getAppServiceKey(), "requestId"));

        try {
          String pgParam = buffer.toString();
          CommonHelpers.logInfo("[GuestCreditCardRegisterActivity] setCreditCardRegisterCustomTab");

          Intent intent = new Intent(activity, SimpleCustomTabActivity.class);
          intent.putExtra("PG_PARAM", pgParam);
          activity.startActivityForResult(intent, 2000);
          // The loading bar is hidden only after the custom tab has started; if building or
          // starting the intent throws, error 1002 is sent instead.
          activity.loadingBarOff();
        }
        catch (Exception e)
        {
          BaseActivity.sendErrorMessage(activity, "1002", "Invalid Parameter Error-2");
        }
        return;
      }

      case 5:
      {
        // Queries the order state on the payment server
        final ResultCallback resultCallback = (ResultCallback) this.target;
        String query;
        try {
          // The order id is URL-encoded as UTF-8 into cporderid; a failure here, such as a null
          // id, answers the callback with result 5007 before any connection is opened.
          query = "cporderid=" + URLEncoder.encode((String) this.value, "UTF-8");
        } catch (Exception e) {
          PayResult error = PayResult.fromCode(5007);
          error.message = "\u6570\u636e\u5f02\u5e38";
          Log.e("orderquery", "Check Order Request URLDecoder Error");
          resultCallback.onResult(null, error);
          return;
        }
        // The server is the system property partnerpay.server.url when it is set.
        String urlPath = System.getProperty("partnerpay.server.url", "https://orders.example") + "/order/query.do?";
        Log.e("orderquery_checkorder_resp", urlPath + query);
        HttpURLConnection connection = null;
        try {
          // The parameters travel in the URL and the POST body is empty, because the output stream
          // is closed without being written; connect and read timeouts are 20 seconds each.
          connection = (HttpURLConnection) new URL(urlPath + query).openConnection();
          connection.setRequestMethod("POST");
          connection.setConnectTimeout(20000);
          connection.setReadTimeout(20000);
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          connection.getOutputStream().close();
          int responseCode = connection.getResponseCode();
          // Any status other than 200 is reported as a NetworkErrorException that carries the
          // code, for example HTTP 503.
          if (responseCode == HttpURLConnection.HTTP_OK) {
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
              String line;
              while ((line = reader.readLine()) != null) {
                builder.append(line);
              }
            }
            String body = builder.toString();
            Log.e("orderquery_resp", "orderquery_checkorder_resp");
            Log.e("orderquery_checkorder_resp", body);

            PayResult error;
            boolean success;
            String code;
            try {
              JSONObject object = new JSONObject(body);
              // Both fields are required: a body that is not JSON, or that lacks success or code,
              // yields result 5005.
              success = object.getBoolean("success");
              code = object.getString("code");
            } catch (Exception e) {
              error = PayResult.fromCode(5005);
              error.message = "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38";
              resultCallback.onResult(null, error);
              return;
            }
            if (success) {
              SuccessResult result = new SuccessResult();
              result.success = true;
              resultCallback.onResult(result, null);
              return;
            }
            int errorCode;
            try {
              // A code that is not an integer is passed to PaymentUtil.mapServerCode as 0; for
              // example, "E12" maps as 0.
              errorCode = Integer.parseInt(code);
            } catch (Exception e) {
              errorCode = 0;
            }
            error = PaymentUtil.mapServerCode(errorCode);
            resultCallback.onResult(null, error);
            return;
          }
          new ErrorReporter(resultCallback, true).reportError(new NetworkErrorException("HTTP " + responseCode));
          connection.disconnect();
        } catch (Exception e) {
          // Connection and read failures, timeouts included, are wrapped in a
          // NetworkErrorException for the ErrorReporter, and the finally block disconnects once a
          // connection exists.
          new ErrorReporter(resultCallback, true).reportError(new NetworkErrorException(e));
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
        return;
      }

      case 6:
      {
        // Applies the loaded typeface to the text view
        final PendingFontLoad fontCallback = (PendingFontLoad) this.target;
        final TextFontState textHelper = (TextFontState) fontCallback.textState;

        // The typeface is stored only while a load is still pending; the view is held weakly, so
        // if it has been collected the typeface is kept but not applied.
        if (textHelper.loadPending) {
          Typeface typeface = textHelper.typeface = (Typeface) this.value;
          final TextView textView = (TextView) ((WeakReference) fontCallback.textView).get();
          if (textView != null)
            textView.setTypeface(typeface, textHelper.style);
        }
        return;
      }

      default:
        ((Consumer) ((androidx.appcompat.app.CardErrorRunnable) this.target).consumer).accept(this.value);
        return;
    }
  }

  /**
   * Shorthand for an order query: it builds a type 5 task for the given order id and callback.
   */
  public CallbackTask(String orderId, ResultCallback resultCallback)
  {
    this.type = 5;
    this.value = orderId;
    this.target = resultCallback;
  }
}
