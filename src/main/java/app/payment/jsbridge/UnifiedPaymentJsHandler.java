/*
 * Dispatches JavaScript prompt() calls from a WebView page to native bridge methods on the screen
 * that hosts it. Each constructor binds one screen object and fills apiCategories with the
 * function names that screen accepts, grouped under category strings. onJsPrompt then picks one of
 * four handler methods by handlerType. A handler checks that the prompt message looks like a JSON
 * object, parses it through CallbackHelper into a function name and a parameter list, looks the
 * name up, and calls the matching bridge method inside that category's switch. A string result
 * goes back to the page Base64-encoded through JsPromptResult.confirm, and messages not shaped
 * like JSON go to the superclass.
 */
package app.payment.jsbridge;

import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.appcompat.app.StringHelpers;

import app.payment.CallbackHelper;

import com.sec.android.app.billing.unifiedpayment.activity.BaseActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity;
import com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;
import com.sec.android.app.billing.unifiedpayment.interfaces.ICreditCardRegisterBridge;
import com.sec.android.app.billing.unifiedpayment.interfaces.ICreditCardRetrieveBridge;
import com.sec.android.app.billing.unifiedpayment.interfaces.IGuestPaymentBridge;
import com.sec.android.app.billing.unifiedpayment.interfaces.IPaymentBridge;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.helpers.CommonHelpers;

/**
 * One instance serves one kind of screen for its whole life. handlerType, activity and
 * apiCategories are final and set together by whichever constructor runs, so the routing and the
 * set of accepted names never change after construction. Each handler casts activity to the bridge
 * interface of its screen kind. Those casts only work because each constructor is paired with the
 * handlerType whose handler casts to an interface that the constructor's activity type must
 * implement. A mismatch would throw ClassCastException on the first call.
 */
public final class UnifiedPaymentJsHandler extends BaseJsPromptHandler {
    // 0 = credit card register, 1 = credit card retrieve, 2 = guest payment, 3 = payment
    public final int handlerType;
    /**
     * Stored as the common base type and cast to a bridge interface at each call, rather than
     * once. As a result, the handler methods can share this single field.
     */
    public final BaseActivity activity;
    /**
     * Maps a JavaScript function name to its category string. The map is a raw HashMap whose
     * values are read back with a String cast. A name missing from the map yields null, and null
     * matches no category test, so that call only reaches the undefined-API log. The same name can
     * therefore be accepted by one screen's instance and be rejected as undefined by another's.
     */
    public final HashMap apiCategories;

    /**
     * Builds the largest name table, for the full payment screen. Each name's category must equal
     * the category branch in onPaymentJsPrompt that holds its case. If a name is filed under a
     * category whose switch has no case for it, the call invokes nothing but still confirms the
     * prompt with no value.
     */
    public UnifiedPaymentJsHandler(PaymentActivity activity) {
        this.handlerType = 3;
        this.activity = activity;
        HashMap<String, String> hashMap = new HashMap<>();
        this.apiCategories = hashMap;
        // The three result names report the outcome of a payment back to the screen. They take
        // four, zero and two parameters respectively.
        hashMap.put("receivePaymentResult", "result");
        hashMap.put("receivePaymentResultPending", "result");
        hashMap.put("receivePaymentResultError", "result");

        // Each auth name has its own case in the auth switch, and they read one, five, one and two
        // parameters.
        hashMap.put("androidAuthCarrier", "auth");
        hashMap.put("androidAuthPG", "auth");
        hashMap.put("androidAuthKCB", "auth");
        hashMap.put("androidAuthGPS", "auth");

        // Each sdk name needs a case in the sdk switch of onPaymentJsPrompt. Adding an entry here
        // without one makes the call a silent no-op.
        hashMap.put("androidStartPengtai", "sdk");
        hashMap.put("androidStartSamsungPay", "sdk");
        hashMap.put("androidStartMomoPay", "sdk");
        hashMap.put("androidStartAirPay", "sdk");

        // Among the payment names, only loadPayment, getSamsungPayCardInfo and
        // getPaymentMethodNumber produce a string that is returned to the page.
        hashMap.put("loadPayment", "payment");
        hashMap.put("loadComplete", "payment");
        hashMap.put("cancelPayment", "payment");
        hashMap.put("cancelPaymentForFamilyRequest", "payment");
        hashMap.put("recentPaymentInfo", "payment");
        hashMap.put("deletePaymentInfo", "payment");
        hashMap.put("getPaymentMethodNumber", "payment");
        hashMap.put("setPaymentMethodNumber", "payment");
        hashMap.put("getProductImage", "payment");
        hashMap.put("getSamsungPayCardInfo", "payment");

        hashMap.put("registerCreditCard", "creditCard");
        hashMap.put("retrieveCreditCard", "creditCard");
        hashMap.put("updateTokenResult", "creditCard");

        // In the status switch, checkPermission and setDeviceWIFI return nothing. Every other name
        // here returns a string to the page.
        hashMap.put("checkSession", "status");
        hashMap.put("checkPermission", "status");
        hashMap.put("getWIFIStatus", "status");
        hashMap.put("getMobileNetWorkStatus", "status");
        hashMap.put("isDarkThemeOn", "status");
        hashMap.put("getMobileData", "status");
        hashMap.put("setDeviceWIFI", "status");

        hashMap.put("confirmPassword", "reqUi");
        hashMap.put("loadingBarOn", "reqUi");
        hashMap.put("loadingBarOff", "reqUi");
        hashMap.put("showToast", "reqUi");
        hashMap.put("callBrowser", "reqUi");

        // getClientInformation is accepted only by this payment table. The other three tables do
        // not list it, so a call to it from those screens is logged as undefined.
        hashMap.put("setProperty", "general");
        hashMap.put("getProperty", "general");
        hashMap.put("getClientInformation", "general");
        hashMap.put("putUrecaLog", "general");
    }

    /**
     * Builds the table for the card registration screen. It differs from the payment table in
     * several ways. isCardCaptureAvailable is filed under result, and the vault card names are
     * under creditCard. Two names, vaultId3DS2 and customerUUID, each have a category equal to the
     * name itself, and those are answered without any switch.
     */
    public UnifiedPaymentJsHandler(CreditCardRegisterActivity activity) {
        this.handlerType = 0;
        this.activity = activity;
        HashMap<String, String> hashMap = new HashMap<>();
        this.apiCategories = hashMap;
        // receiveCreditCardResult accepts one or two parameters. isCardCaptureAvailable accepts
        // zero or one; the handler fills the missing values with "".
        hashMap.put("receiveCreditCardResult", "result");
        hashMap.put("receivePaymentResultError", "result");
        hashMap.put("isCardCaptureAvailable", "result");

        hashMap.put("loadPayment", "payment");
        hashMap.put("loadComplete", "payment");
        hashMap.put("cancelPayment", "payment");
        hashMap.put("deletePaymentInfo", "payment");

        hashMap.put("updateVaultCardInfo", "creditCard");
        hashMap.put("getVaultCardInfo", "creditCard");

        hashMap.put("isDarkThemeOn", "status");

        // Here confirmPassword is dispatched to a one-argument bridge method. In the payment table
        // the same name takes an optional boolean flag.
        hashMap.put("confirmPassword", "reqUi");
        hashMap.put("loadingBarOn", "reqUi");
        hashMap.put("loadingBarOff", "reqUi");
        hashMap.put("loadOcr", "reqUi");
        hashMap.put("callBrowser", "reqUi");
        hashMap.put("showToast", "reqUi");
        hashMap.put("showDatePicker", "reqUi");
        hashMap.put("showApplicationSetting", "reqUi");

        hashMap.put("setProperty", "general");
        hashMap.put("getProperty", "general");
        hashMap.put("putUrecaLog", "general");

        hashMap.put("androidAuthPG", "auth");

        // The category equals the name here. The handler's vaultId3DS2 branch ignores funcName and
        // parameters, so any other name filed under this category would return the same getter
        // result.
        hashMap.put("vaultId3DS2", "vaultId3DS2");

        // Same pattern as vaultId3DS2. The branch calls getCustomTabUUID, and its string goes back
        // to the page.
        hashMap.put("customerUUID", "customerUUID");
    }

    /**
     * Builds the table for the guest card screen. It is the registration table without
     * isCardCaptureAvailable, the vault card names, confirmPassword and showApplicationSetting,
     * but with callPaymentActivity added. No name is filed under creditCard, so the empty
     * creditCard branch in onGuestPaymentJsPrompt is never entered through this table.
     */
    public UnifiedPaymentJsHandler(GuestCreditCardRegisterActivity activity) {
        this.handlerType = 2;
        this.activity = activity;
        HashMap<String, String> hashMap = new HashMap<>();
        this.apiCategories = hashMap;
        hashMap.put("receiveCreditCardResult", "result");
        hashMap.put("receivePaymentResultError", "result");

        hashMap.put("loadPayment", "payment");
        hashMap.put("loadComplete", "payment");
        hashMap.put("cancelPayment", "payment");
        hashMap.put("deletePaymentInfo", "payment");
        hashMap.put("callPaymentActivity", "payment");

        hashMap.put("isDarkThemeOn", "status");

        hashMap.put("loadingBarOn", "reqUi");
        hashMap.put("loadingBarOff", "reqUi");
        hashMap.put("loadOcr", "reqUi");
        hashMap.put("callBrowser", "reqUi");
        hashMap.put("showToast", "reqUi");
        hashMap.put("showDatePicker", "reqUi");

        hashMap.put("setProperty", "general");
        hashMap.put("getProperty", "general");
        hashMap.put("putUrecaLog", "general");

        hashMap.put("androidAuthPG", "auth");

        hashMap.put("vaultId3DS2", "vaultId3DS2");

        hashMap.put("customerUUID", "customerUUID");
    }

    /**
     * Builds the smallest table, for the card retrieve screen. Its only status name is
     * isDarkThemeOn, and its creditCard names are registerCreditCard and
     * removeCreditCardVaultInfo. Names such as checkSession or getClientInformation fall through
     * to the undefined-API log here.
     */
    public UnifiedPaymentJsHandler(CreditCardRetrieveActivity activity) {
        this.handlerType = 1;
        this.activity = activity;
        HashMap<String, String> hashMap = new HashMap<>();
        this.apiCategories = hashMap;

        hashMap.put("receivePaymentResultError", "result");

        hashMap.put("loadPayment", "payment");
        hashMap.put("loadComplete", "payment");
        hashMap.put("cancelPayment", "payment");
        hashMap.put("deletePaymentInfo", "payment");

        hashMap.put("registerCreditCard", "creditCard");
        hashMap.put("removeCreditCardVaultInfo", "creditCard");

        hashMap.put("isDarkThemeOn", "status");

        hashMap.put("loadingBarOn", "reqUi");
        hashMap.put("loadingBarOff", "reqUi");
        hashMap.put("showToast", "reqUi");
        hashMap.put("callBrowser", "reqUi");

        hashMap.put("setProperty", "general");
        hashMap.put("getProperty", "general");
        hashMap.put("putUrecaLog", "general");
    }

    /**
     * Chooses the handler for this instance's screen kind and returns that handler's result
     * unchanged. All four handlers follow the same flow: log, check the message shape, parse it,
     * look up the category, dispatch, then confirm.
     */
    @Override
    public final boolean onJsPrompt(final WebView webView, String url, String message,
                                    String defaultValue, JsPromptResult jsResult) {
        switch (this.handlerType) {
            case 0:
                return onCreditCardRegisterJsPrompt(webView, url, message, defaultValue, jsResult);
            case 1:
                return onCreditCardRetrieveJsPrompt(webView, url, message, defaultValue, jsResult);
            case 2:
                return onGuestPaymentJsPrompt(webView, url, message, defaultValue, jsResult);
            // Covers handlerType 3 and any value not matched above.
            default:
                return onPaymentJsPrompt(webView, url, message, defaultValue, jsResult);
        }
    }

    /**
     * Payment-screen handler. It routes every category in the payment table to IPaymentBridge
     * methods. The value returned is true for every JSON-shaped message, whatever happens during
     * dispatch. For other messages, it returns whatever the superclass returns.
     */
    private boolean onPaymentJsPrompt(final WebView webView, String url, String message,
                                      String defaultValue, JsPromptResult jsPromptResult) {
        // Starts true and is changed only by the fallback call below. Every early return and every
        // dispatched call therefore reports true.
        boolean isParsing = true;
        // The url and the full raw message are logged before any check, so non-JSON prompts handed
        // to the superclass are logged as well.
        CommonHelpers.logInfo("[PaymentHandler] onJsPrompt, called by JavaScript");
        CommonHelpers.logInfo("[PaymentHandler] onJsPrompt, 1. url = " + url);
        CommonHelpers.logInfo("[PaymentHandler] onJsPrompt, 2. message = " + message);
        StringHelpers.logInfo("[PaymentHandler] onJsPrompt, 3. defaultValue = ", defaultValue);
        // This is only a shape test on the first and last characters, not a JSON validation. For
        // example, "{x}" passes and reaches the parser, while "", "abc" and a message ending in a
        // space or newline go to the superclass.
        if (message == null || !message.startsWith("{") || !message.endsWith("}")) {
            // The superclass decides both the handling and the return value for prompts that are
            // not function calls.
            isParsing = super.onJsPrompt(
                    webView, url, message, defaultValue, jsPromptResult
            );
        } else {
            // The message is a JSON call description: function name and its parameters
            final CallbackHelper callerHelper = CallbackHelper.parseFunctionCall(message);
            // A null parse result ends the call here, returning true and skipping the confirm step
            // at the end of this method.
            if (callerHelper == null) {
                return isParsing;
            }
            // The parsed object carries the function name in delegate and the parameter list in
            // host. Both casts assume these types, and a value of another type would throw
            // ClassCastException.
            final String funcName = (String) callerHelper.delegate;
            final ArrayList parameters = (ArrayList) callerHelper.host;

            // With no name, this path only logs. The confirm step lives inside the else branch, so
            // it is not reached here.
            if (funcName == null) {
                CommonHelpers.logInfo("[PaymentHandler] funcName is null");
            } else {
                // A missing name gives null. Because every category test below calls equals on the
                // constant, null matches nothing and flows to the undefined-API branch.
                final String category = (String) this.apiCategories.get(funcName);
                // Set only by methods that return data. It stays null for action calls, which
                // selects the bare confirm at the end.
                String jsResult = null;
                if ("result".equals(category)) {
                    switch (funcName) {
                        // Requires at least four parameters. A shorter list throws
                        // IndexOutOfBoundsException from get before the bridge method is called,
                        // and a longer list has its extra entries ignored.
                        case "receivePaymentResult": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.receivePaymentResult(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2),
                                    (String) parameters.get(3)
                            );
                            break;
                        }
                        case "receivePaymentResultPending": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.receivePaymentResultPending();
                            break;
                        }
                        // Reads exactly the first two parameters, which must be strings. The same
                        // two-parameter shape is used by the other three handlers.
                        case "receivePaymentResultError": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.receivePaymentResultError(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("auth".equals(category)) {
                    switch (funcName) {
                        case "androidAuthCarrier": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidAuthCarrier((String) parameters.get(0));
                            break;
                        }
                        // Requires five string parameters. This same five-parameter call appears
                        // in the register and guest handlers.
                        case "androidAuthPG": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidAuthPG(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2),
                                    (String) parameters.get(3),
                                    (String) parameters.get(4)
                            );
                            break;
                        }
                        case "androidAuthKCB": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidAuthKCB((String) parameters.get(0));
                            break;
                        }
                        case "androidAuthGPS": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidAuthGPS(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("sdk".equals(category)) {
                    switch (funcName) {
                        case "androidStartPengtai": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidStartPengtai(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                        // Requires six string parameters, the most of any call in this class.
                        case "androidStartSamsungPay": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidStartSamsungPay(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2),
                                    (String) parameters.get(3),
                                    (String) parameters.get(4),
                                    (String) parameters.get(5)
                            );
                            break;
                        }
                        case "androidStartMomoPay": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.androidStartMomoPay((String) parameters.get(0));
                            break;
                        }
                        // The second parameter is optional here, unlike the other sdk calls. For
                        // example, ["a"] passes ("a", "N"), while ["a", "KR"] passes ("a", "KR").
                        // An empty list still throws on get(0).
                        case "androidStartAirPay": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            String countryCode = "N";
                            if (parameters.size() > 1) {
                                countryCode = (String) parameters.get(1);
                            }
                            bridge.androidStartAirPay((String) parameters.get(0), countryCode);
                            break;
                        }
                    }
                } else if ("payment".equals(category)) {
                    switch (funcName) {
                        // The returned string is sent back to the page Base64-encoded by the
                        // confirm step below.
                        case "loadPayment": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.loadPayment();
                            break;
                        }
                        case "loadComplete": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.loadComplete();
                            break;
                        }
                        // A null list skips the call entirely. Otherwise, three or more parameters
                        // pass the first three, and fewer pass the first two plus "". For example,
                        // ["a", "b"] becomes ("a", "b", ""), while ["a", "b", "c", "d"] drops "d".
                        // A single-element list throws on get(1).
                        case "recentPaymentInfo": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            if (parameters != null) {
                                if (parameters.size() > 2) {
                                    bridge.recentPaymentInfo(
                                            (String) parameters.get(0),
                                            (String) parameters.get(1),
                                            (String) parameters.get(2)
                                    );
                                } else {
                                    bridge.recentPaymentInfo(
                                            (String) parameters.get(0),
                                            (String) parameters.get(1),
                                            ""
                                    );
                                }
                            }
                            break;
                        }
                        case "getProductImage": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.getProductImage();
                            break;
                        }
                        case "getSamsungPayCardInfo": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.getSamsungPayCardInfo();
                            break;
                        }
                        // Requires one parameter, and the bridge's string result is returned to
                        // the page.
                        case "getPaymentMethodNumber": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.getPaymentMethodNumber((String) parameters.get(0));
                            break;
                        }
                        case "setPaymentMethodNumber": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.setPaymentMethodNumber(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                        case "cancelPayment": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.cancelPayment();
                            break;
                        }
                        case "cancelPaymentForFamilyRequest": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.cancelPaymentForFamilyRequest();
                            break;
                        }
                        case "deletePaymentInfo": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            // Requires one parameter. This case is the same in all four handlers.
                            bridge.deletePaymentInfo((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("creditCard".equals(category)) {
                    switch (funcName) {
                        // Only a list of exactly one element selects the vault variant. For
                        // example, ["v"] calls registerCreditCardWidthVault("v"), while null, []
                        // or ["a", "b"] call registerCreditCard() with no arguments, and the extra
                        // values are dropped.
                        case "registerCreditCard": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            if (parameters == null || parameters.isEmpty()
                                    || parameters.size() != 1) {
                                bridge.registerCreditCard();
                            } else {
                                bridge.registerCreditCardWidthVault((String) parameters.get(0));
                            }
                            break;
                        }
                        case "retrieveCreditCard": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.retrieveCreditCard();
                            break;
                        }
                        case "updateTokenResult": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            // Requires one parameter and returns nothing to the page.
                            bridge.updateTokenResult((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("status".equals(category)) {
                    switch (funcName) {
                        // These getters return strings that become the prompt's Base64 result. If
                        // a getter returns null, the prompt is confirmed with no value.
                        case "getWIFIStatus": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.getWIFIStatus();
                            break;
                        }
                        case "getMobileNetWorkStatus": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.getMobileNetWorkStatus();
                            break;
                        }
                        case "getMobileData": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.getMobileData();
                            break;
                        }
                        case "isDarkThemeOn": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.isDarkThemeOn();
                            break;
                        }
                        // Requires two parameters. Nothing is returned to the page from here.
                        case "checkPermission": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.checkPermission(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                        case "checkSession": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.checkSession();
                            break;
                        }
                        case "setDeviceWIFI": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.setDeviceWIFI((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("reqUi".equals(category)) {
                    switch (funcName) {
                        // The optional second parameter is parsed with Boolean.parseBoolean, so
                        // only "true" in any letter case yields true. For example, ["p", "TRUE"]
                        // passes true, ["p", "yes"] passes false, and ["p"] alone defaults to
                        // true. An empty list throws on get(0).
                        case "confirmPassword": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            if (parameters.size() > 1) {
                                bridge.confirmPassword(
                                        (String) parameters.get(0),
                                        Boolean.parseBoolean((String) parameters.get(1))
                                );
                            } else {
                                bridge.confirmPassword((String) parameters.get(0), true);
                            }
                            break;
                        }
                        // A null or empty list shows the loading bar with "" instead of failing.
                        // The other three handlers treat loadingBarOn the same way.
                        case "loadingBarOn": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            if (parameters != null && parameters.size() > 0) {
                                bridge.loadingBarOn((String) parameters.get(0));
                            } else {
                                bridge.loadingBarOn("");
                            }
                            break;
                        }
                        case "loadingBarOff": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.loadingBarOff();
                            break;
                        }
                        case "showToast": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            // Requires one parameter. An empty list throws on get(0) before
                            // anything is shown.
                            bridge.showToast((String) parameters.get(0));
                            break;
                        }
                        case "callBrowser": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            bridge.callBrowser((String) parameters.get(0));
                            break;
                        }
                    }
                } else if (!"general".equals(category)) {
                    CommonHelpers.logInfo("[PaymentHandler] onJsPrompt, undefined API = "
                            + funcName);
                } else {
                    switch (funcName) {
                        case "getProperty": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            jsResult = bridge.getProperty((String) parameters.get(0));
                            break;
                        }
                        case "getClientInformation": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            // Requires one parameter and returns the bridge's string to the page.
                            jsResult = bridge.getClientInformation((String) parameters.get(0));
                            break;
                        }
                        // With two or more parameters, the first two go to the two-argument
                        // method. With exactly one, the one-argument overload is used. For
                        // example, ["e"] calls putUrecaLog("e"), and ["e", "d", "x"] drops "x". An
                        // empty list throws on get(0).
                        case "putUrecaLog": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            if (parameters.size() > 1) {
                                bridge.putUrecaLog(
                                        (String) parameters.get(0),
                                        (String) parameters.get(1)
                                );
                            } else {
                                bridge.putUrecaLog((String) parameters.get(0));
                            }
                            break;
                        }
                        case "setProperty": {
                            IPaymentBridge bridge = (IPaymentBridge) this.activity;
                            // Requires two parameters. Only getProperty in this group returns a
                            // value.
                            bridge.setProperty(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                }

                // The result string is encoded with getBytes, which on Android uses UTF-8, and
                // then with Base64 NO_WRAP, so the output has no line breaks. For example, "Y" is
                // sent as "WQ==" and "N" as "Tg==". The page must decode it before use.
                if (jsResult != null) {
                    jsPromptResult.confirm(
                            Base64.encodeToString(jsResult.getBytes(), Base64.NO_WRAP)
                    );
                } else {
                    // Action calls and null results still confirm, so the JavaScript prompt()
                    // returns without a value instead of waiting.
                    jsPromptResult.confirm();
                }
            }
        }

        // This is the superclass's answer for non-JSON messages; otherwise it is true.
        return isParsing;
    }


    /**
     * Handler for the card retrieve screen. It mirrors onPaymentJsPrompt with the smaller name
     * table and casts to ICreditCardRetrieveBridge. The undefined-API branch here is the last
     * else, not placed before general.
     */
    private boolean onCreditCardRetrieveJsPrompt(
            final WebView webView,
            String url,
            String message,
            String defaultValue,
            JsPromptResult jsResult) {
        boolean isParsing = true;
        CommonHelpers.logInfo("[CreditCardRetrieveHandler] onJsPrompt, called by JavaScript");
        CommonHelpers.logInfo("[CreditCardRetrieveHandler] onJsPrompt, 1. url = " + url);
        CommonHelpers.logInfo("[CreditCardRetrieveHandler] onJsPrompt, 2. message = " + message);
        StringHelpers.logInfo(
                "[CreditCardRetrieveHandler] onJsPrompt, 3. defaultValue = ",
                defaultValue
        );
        // This is the same first-and-last-character test as in the payment handler. Failing
        // messages go to the superclass, whose return value becomes this method's result.
        if (message == null || !message.startsWith("{") || !message.endsWith("}")) {
            isParsing = super.onJsPrompt(webView, url, message, defaultValue, jsResult);
        } else {
            final CallbackHelper callbackHelper = CallbackHelper.parseFunctionCall(message);
            // A null parse ends here with true, and the prompt is not confirmed on this path.
            if (callbackHelper == null) {
                return isParsing;
            }
            final String funcName = (String) callbackHelper.delegate;
            final ArrayList parameters = (ArrayList) callbackHelper.host;
            if (funcName == null) {
                CommonHelpers.logInfo("[CreditCardRetrieveHandler] funcName is null");
            } else {
                // Only names in the retrieve table resolve. For example, "checkSession" maps to
                // null here and is logged as undefined even though the payment screen accepts it.
                final String category = (String) this.apiCategories.get(funcName);
                // Remains null unless loadPayment, isDarkThemeOn or getProperty sets it.
                String jsResultData = null;
                if ("result".equals(category)) {
                    switch (funcName) {
                        case "receivePaymentResultError": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.receivePaymentResultError(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("payment".equals(category)) {
                    switch (funcName) {
                        case "loadPayment": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            jsResultData = bridge.loadPayment();
                            break;
                        }
                        case "loadComplete": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.loadComplete();
                            break;
                        }
                        case "cancelPayment": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.cancelPayment();
                            break;
                        }
                        case "deletePaymentInfo": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.deletePaymentInfo((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("creditCard".equals(category)) {
                    switch (funcName) {
                        // The same exactly-one-element rule as in the payment handler: ["v"]
                        // selects the vault variant, and any other list size, or null, selects the
                        // no-argument call.
                        case "registerCreditCard": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            if (parameters == null || parameters.isEmpty()
                                    || parameters.size() != 1) {
                                bridge.registerCreditCard();
                            } else {
                                bridge.registerCreditCardWidthVault((String) parameters.get(0));
                            }
                            break;
                        }
                        // A null list does nothing. Three or more parameters pass the first three
                        // plus the fourth, or "" if there is no fourth; fewer pass the first two
                        // plus "" and "". For example, ["a", "b", "c"] becomes ("a", "b", "c",
                        // ""), and ["a", "b"] becomes ("a", "b", "", ""). A list with one element
                        // throws on get(1).
                        case "removeCreditCardVaultInfo": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            if (parameters != null) {
                                if (parameters.size() > 2) {
                                    bridge.removeCreditCardVaultInfo(
                                            (String) parameters.get(0),
                                            (String) parameters.get(1),
                                            (String) parameters.get(2),
                                            parameters.size() > 3 ? (String) parameters.get(3) : ""
                                    );
                                } else {
                                    bridge.removeCreditCardVaultInfo(
                                            (String) parameters.get(0),
                                            (String) parameters.get(1),
                                            "",
                                            ""
                                    );
                                }
                            }
                            break;
                        }
                    }
                } else if ("status".equals(category)) {
                    // The only status name in the retrieve table. Any other status name would not
                    // be in the table to begin with.
                    if (funcName.equals("isDarkThemeOn")) {
                        ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                        jsResultData = bridge.isDarkThemeOn();
                    }
                } else if ("reqUi".equals(category)) {
                    switch (funcName) {
                        case "loadingBarOn": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            // A null or empty list shows the bar with "", so a bare loadingBarOn()
                            // call from the page is accepted.
                            if (parameters != null && parameters.size() > 0) {
                                bridge.loadingBarOn((String) parameters.get(0));
                            } else {
                                bridge.loadingBarOn("");
                            }
                            break;
                        }
                        case "loadingBarOff": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.loadingBarOff();
                            break;
                        }
                        case "showToast": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.showToast((String) parameters.get(0));
                            break;
                        }
                        case "callBrowser": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.callBrowser((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("general".equals(category)) {
                    switch (funcName) {
                        case "getProperty": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            jsResultData = bridge.getProperty((String) parameters.get(0));
                            break;
                        }
                        case "putUrecaLog": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            // The same one-or-two parameter choice as in the payment handler. An
                            // empty list throws on get(0).
                            if (parameters.size() > 1) {
                                bridge.putUrecaLog(
                                        (String) parameters.get(0),
                                        (String) parameters.get(1)
                                );
                            } else {
                                bridge.putUrecaLog((String) parameters.get(0));
                            }
                            break;
                        }
                        case "setProperty": {
                            ICreditCardRetrieveBridge bridge = (ICreditCardRetrieveBridge) this.activity;
                            bridge.setProperty(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else {
                    // This branch is reached for names missing from the retrieve table, since
                    // their category is null.
                    CommonHelpers.logInfo(
                            "[CreditCardRetrieveHandler] onJsPrompt, undefined API = " + funcName
                    );
                }

                // The same Base64 NO_WRAP return as in the payment handler. A null result confirms
                // without a value.
                if (jsResultData != null) {
                    jsResult.confirm(
                            Base64.encodeToString(jsResultData.getBytes(), Base64.NO_WRAP)
                    );
                } else {
                    jsResult.confirm();
                }
            }
        }

        return isParsing;
    }


    /**
     * Handler for the card registration screen, casting to ICreditCardRegisterBridge. Beyond the
     * shared categories, it answers the vaultId3DS2 and customerUUID categories directly, without
     * a switch. It also offers OCR loading, a date picker and an application settings call.
     */
    private boolean onCreditCardRegisterJsPrompt(final WebView webView, String url, String message,
                                                 String defaultValue, JsPromptResult jsResult) {
        boolean isParsing = true;
        CommonHelpers.logInfo(
                "[CreditCardRegisterHandler] onJsPrompt, called by JavaScript"
        );
        CommonHelpers.logInfo("[CreditCardRegisterHandler] onJsPrompt, 1. url = " + url);
        CommonHelpers.logInfo(
                "[CreditCardRegisterHandler] onJsPrompt, 2. message = " + message
        );
        StringHelpers.logInfo(
                "[CreditCardRegisterHandler] onJsPrompt, 3. defaultValue = ",
                defaultValue
        );

        // Non-JSON-shaped messages, including null and "", are handed to the superclass.
        if (message == null || !message.startsWith("{") || !message.endsWith("}")) {
            isParsing = super.onJsPrompt(webView, url, message, defaultValue, jsResult);
        } else {
            final CallbackHelper callbackHelper = CallbackHelper.parseFunctionCall(message);
            // A null parse result returns true here without reaching the confirm step.
            if (callbackHelper == null) {
                return isParsing;
            }
            final String funcName = (String) callbackHelper.delegate;
            final ArrayList parameters = (ArrayList) callbackHelper.host;
            if (funcName == null) {
                CommonHelpers.logInfo(
                        "[CreditCardRegisterHandler] funcName is null"
                );
            } else {
                // A miss gives null, and null reaches the final undefined-API else after every
                // category test fails.
                final String category = (String) this.apiCategories.get(funcName);
                String jsResultData = null;
                if ("result".equals(category)) {
                    switch (funcName) {
                        // The second parameter is optional. For example, ["ok"] calls
                        // receiveCreditCardResult("ok", ""), and ["ok", "d"] passes both. An empty
                        // list throws on get(0).
                        case "receiveCreditCardResult": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            if (parameters.size() > 1) {
                                bridge.receiveCreditCardResult(
                                        (String) parameters.get(0),
                                        (String) parameters.get(1)
                                );
                            } else {
                                bridge.receiveCreditCardResult((String) parameters.get(0), "");
                            }
                            break;
                        }
                        // An empty list passes "". The list is not checked for null here, so a
                        // null list would throw NullPointerException on size().
                        case "isCardCaptureAvailable": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            if (parameters.size() > 0) {
                                bridge.isCardCaptureAvailable((String) parameters.get(0));
                            } else {
                                bridge.isCardCaptureAvailable("");
                            }
                            break;
                        }
                        case "receivePaymentResultError": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.receivePaymentResultError(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("payment".equals(category)) {
                    switch (funcName) {
                        case "loadPayment": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            jsResultData = bridge.loadPayment();
                            break;
                        }
                        case "loadComplete": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.loadComplete();
                            break;
                        }
                        case "cancelPayment": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.cancelPayment();
                            break;
                        }
                        case "deletePaymentInfo": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.deletePaymentInfo((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("creditCard".equals(category)) {
                    switch (funcName) {
                        // Requires two parameters. The bridge method's return is not used, so the
                        // prompt is confirmed with no value.
                        case "getVaultCardInfo": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.getVaultCardInfo(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                        case "updateVaultCardInfo": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            // Requires one parameter and returns nothing to the page.
                            bridge.updateVaultCardInfo((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("status".equals(category)) {
                    switch (funcName) {
                        case "isDarkThemeOn": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            jsResultData = bridge.isDarkThemeOn();
                            break;
                        }
                    }
                } else if ("reqUi".equals(category)) {
                    switch (funcName) {
                        case "showApplicationSetting": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.showApplicationSetting();
                            break;
                        }
                        case "confirmPassword": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            // This screen's bridge takes only the first parameter, and any flag
                            // the page sends is ignored.
                            bridge.confirmPassword((String) parameters.get(0));
                            break;
                        }
                        case "loadingBarOn": {
                            // A null or empty list shows the bar with "", as in the other
                            // handlers.
                            if (parameters != null && parameters.size() > 0) {
                                ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                                bridge.loadingBarOn((String) parameters.get(0));
                            } else {
                                ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                                bridge.loadingBarOn("");
                            }
                            break;
                        }
                        case "loadingBarOff": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.loadingBarOff();
                            break;
                        }
                        // A missing parameter defaults to "N", and the bridge's returned string is
                        // sent back Base64-encoded. For example, [] calls loadOcr("N"), and ["Y"]
                        // calls loadOcr("Y").
                        case "loadOcr": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            jsResultData = bridge.loadOcr(
                                    (parameters != null && parameters.size() > 0)
                                            ? (String) parameters.get(0) : "N"
                            );
                            break;
                        }
                        case "callBrowser": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.callBrowser((String) parameters.get(0));
                            break;
                        }
                        case "showToast": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.showToast((String) parameters.get(0));
                            break;
                        }
                        case "showDatePicker": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            // Requires three parameters. Fewer throw on get before the picker is
                            // requested.
                            bridge.showDatePicker(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2)
                            );
                            break;
                        }
                    }
                } else if ("general".equals(category)) {
                    switch (funcName) {
                        case "getProperty": {
                            ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            jsResultData = bridge.getProperty((String) parameters.get(0));
                            break;
                        }
                        case "putUrecaLog": {
                            final ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            // The same one-or-two parameter choice as in the other handlers. An
                            // empty list throws on get(0).
                            if (parameters.size() > 1) {
                                bridge.putUrecaLog(
                                        (String) parameters.get(0),
                                        (String) parameters.get(1)
                                );
                            } else {
                                bridge.putUrecaLog((String) parameters.get(0));
                            }
                            break;
                        }
                        case "setProperty": {
                            final ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            bridge.setProperty(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("auth".equals(category)) {
                    switch (funcName) {
                        case "androidAuthPG": {
                            final ICreditCardRegisterBridge bridge = (ICreditCardRegisterBridge) this.activity;
                            // Requires five string parameters, as in the payment handler.
                            bridge.androidAuthPG(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2),
                                    (String) parameters.get(3),
                                    (String) parameters.get(4)
                            );
                            break;
                        }
                    }
                } else if ("vaultId3DS2".equals(category)) {
                    // Every name filed under this category lands here. Parameters are not read,
                    // and the getter's string is returned to the page.
                    jsResultData = ((ICreditCardRegisterBridge) this.activity).getVaultId3DS2();
                } else if ("customerUUID".equals(category)) {
                    // The same direct dispatch as above, but it returns getCustomTabUUID's string.
                    jsResultData = ((ICreditCardRegisterBridge) this.activity).getCustomTabUUID();
                } else {
                    CommonHelpers.logInfo(
                            "[CreditCardRegisterHandler] onJsPrompt, undefined API = " + funcName
                    );
                }

                // The same Base64 NO_WRAP return as in the other handlers. A null result confirms
                // without a value.
                if (jsResultData != null) {
                    jsResult.confirm(
                            Base64.encodeToString(jsResultData.getBytes(), Base64.NO_WRAP)
                    );
                } else {
                    jsResult.confirm();
                }
            }
        }

        return isParsing;
    }


    /**
     * Handler for the guest card screen, casting to IGuestPaymentBridge. Its flow matches
     * onCreditCardRegisterJsPrompt, plus callPaymentActivity and without the vault card and
     * settings calls.
     */
    private boolean onGuestPaymentJsPrompt(final WebView webView, String url, String message, String defaultValue, JsPromptResult jsResult) {
        boolean isParsing = true;
        CommonHelpers.logInfo(
                "[GuestPaymentHandler] onJsPrompt, called by JavaScript"
        );
        CommonHelpers.logInfo("[GuestPaymentHandler] onJsPrompt, 1. url = " + url);
        CommonHelpers.logInfo(
                "[GuestPaymentHandler] onJsPrompt, 2. message = " + message
        );
        StringHelpers.logInfo(
                "[GuestPaymentHandler] onJsPrompt, 3. defaultValue = ",
                defaultValue
        );
        // Only messages that start with "{" and end with "}" are parsed; all others go to the
        // superclass.
        if (message == null || !message.startsWith("{") || !message.endsWith("}")) {
            isParsing = super.onJsPrompt(webView, url, message, defaultValue, jsResult);
        } else {
            final CallbackHelper callbackHelper = CallbackHelper.parseFunctionCall(message);
            if (callbackHelper == null) {
                // A null parse result returns true here without confirming the prompt.
                return isParsing;
            }
            final String funcName = (String) callbackHelper.delegate;
            final ArrayList parameters = (ArrayList) callbackHelper.host;
            if (funcName == null) {
                CommonHelpers.logInfo(
                        "[GuestPaymentHandler] funcName is null"
                );
            } else {
                // Names outside the guest table give null and reach the undefined-API log at the
                // end of the chain.
                final String category = (String) this.apiCategories.get(funcName);
                String jsResultData = null;
                if ("result".equals(category)) {
                    switch (funcName) {
                        case "receiveCreditCardResult": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            // The second parameter is optional, and "" is substituted when it is
                            // missing. An empty list throws on get(0).
                            if (parameters.size() > 1) {
                                bridge.receiveCreditCardResult(
                                        (String) parameters.get(0),
                                        (String) parameters.get(1)
                                );
                            } else {
                                bridge.receiveCreditCardResult(
                                        (String) parameters.get(0),
                                        ""
                                );
                            }
                            break;
                        }
                        case "receivePaymentResultError": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.receivePaymentResultError(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("payment".equals(category)) {
                    switch (funcName) {
                        // Takes no parameters and returns nothing, so the prompt is confirmed
                        // without a value.
                        case "callPaymentActivity": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.callPaymentActivity();
                            break;
                        }
                        case "loadPayment": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            jsResultData = bridge.loadPayment();
                            break;
                        }
                        case "loadComplete": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.loadComplete();
                            break;
                        }
                        case "cancelPayment": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.cancelPayment();
                            break;
                        }
                        case "deletePaymentInfo": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.deletePaymentInfo((String) parameters.get(0));
                            break;
                        }
                    }
                } else if ("creditCard".equals(category)) {
                    // No creditCard API is handled for guest payment.
                } else if ("status".equals(category)) {
                    switch (funcName) {
                        case "isDarkThemeOn": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            jsResultData = bridge.isDarkThemeOn();
                            break;
                        }
                    }
                } else if ("reqUi".equals(category)) {
                    switch (funcName) {
                        case "loadingBarOn": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            // A null or empty list shows the bar with "".
                            if (parameters != null && parameters.size() > 0) {
                                bridge.loadingBarOn((String) parameters.get(0));
                            } else {
                                bridge.loadingBarOn("");
                            }
                            break;
                        }
                        case "loadingBarOff": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.loadingBarOff();
                            break;
                        }
                        // A missing parameter defaults to "N". The returned string goes back to
                        // the page, as on the register screen.
                        case "loadOcr": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            jsResultData = bridge.loadOcr(
                                    (parameters != null && parameters.size() > 0)
                                            ? (String) parameters.get(0) : "N"
                            );
                            break;
                        }
                        case "callBrowser": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.callBrowser((String) parameters.get(0));
                            break;
                        }
                        case "showToast": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.showToast((String) parameters.get(0));
                            break;
                        }
                        case "showDatePicker": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            // Requires three parameters, as in the register handler.
                            bridge.showDatePicker(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2)
                            );
                            break;
                        }
                    }
                } else if ("general".equals(category)) {
                    switch (funcName) {
                        case "getProperty": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            jsResultData = bridge.getProperty((String) parameters.get(0));
                            break;
                        }
                        case "putUrecaLog": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            // The same one-or-two parameter choice as in the other handlers.
                            if (parameters.size() > 1) {
                                bridge.putUrecaLog(
                                        (String) parameters.get(0),
                                        (String) parameters.get(1)
                                );
                            } else {
                                bridge.putUrecaLog((String) parameters.get(0));
                            }
                            break;
                        }
                        case "setProperty": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            bridge.setProperty(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1)
                            );
                            break;
                        }
                    }
                } else if ("auth".equals(category)) {
                    switch (funcName) {
                        case "androidAuthPG": {
                            final IGuestPaymentBridge bridge = (IGuestPaymentBridge) this.activity;
                            // Requires five string parameters.
                            bridge.androidAuthPG(
                                    (String) parameters.get(0),
                                    (String) parameters.get(1),
                                    (String) parameters.get(2),
                                    (String) parameters.get(3),
                                    (String) parameters.get(4)
                            );
                            break;
                        }
                    }
                } else if ("vaultId3DS2".equals(category)) {
                    // Unlike the rest of this method, this call casts to the concrete
                    // GuestCreditCardRegisterActivity rather than to IGuestPaymentBridge. It
                    // therefore depends on this instance having been built by the guest
                    // constructor.
                    jsResultData = ((GuestCreditCardRegisterActivity) this.activity).getVaultId3DS2();
                } else if ("customerUUID".equals(category)) {
                    // Also casts to the concrete guest activity. It returns getCustomTabUUID's
                    // string without reading parameters.
                    jsResultData = ((GuestCreditCardRegisterActivity) this.activity).getCustomTabUUID();
                } else {
                    CommonHelpers.logInfo(
                            "[GuestPaymentHandler] onJsPrompt, undefined API = " + funcName
                    );
                }

                // The same Base64 NO_WRAP return as in the other handlers. A null result confirms
                // without a value.
                if (jsResultData != null) {
                    jsResult.confirm(
                            Base64.encodeToString(jsResultData.getBytes(), Base64.NO_WRAP)
                    );
                } else {
                    jsResult.confirm();
                }
            }
        }

        // This is the superclass's answer for non-JSON messages, and true otherwise.
        return isParsing;
    }
}
