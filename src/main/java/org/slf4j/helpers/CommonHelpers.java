package org.slf4j.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sec.android.app.billing.iap.activity.ComplexColor;
import com.sec.android.app.billing.iap.network.response.vo.AccountWebViewClient;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo2;
import com.sec.android.app.billing.unifiedpayment.util.PaymentAuthRunnable;
import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;
import com.sec.android.app.billing.unifiedpayment.util.exception.EmptyParameterException;
import com.sec.android.app.billing.util.BillingLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The program's hub of shared helpers: logging, the mandatory-parameter check, the string
 * preferences, JSON and stream reading, and the parts of a vault request. The response parsers
 * extend it.
 */
public abstract class CommonHelpers {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Logs an info line. */
    public static void logInfo(String msg) {
        BillingLogger.info(msg);
    }

    /** Logs an error line. */
    public static void logError(String msg) {
        BillingLogger.error(msg);
    }

    /** Logs a warning line. */
    public static void logWarning(String msg) {
        BillingLogger.warning(msg);
    }

    /**
     * The mandatory-parameter check: a null value, an empty string, an empty array or an empty
     * collection throws.
     */
    public static void checkMandatory(Object value) throws EmptyParameterException {
        if (value == null
                || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value.getClass().isArray() && Array.getLength(value) == 0)
                || (value instanceof Collection && ((Collection) value).isEmpty())) {
            throw new EmptyParameterException();
        }
    }

    /** Reads a string preference of the named file; "" when it is not set. */
    public static String getStringPreference(Context context, String prefName, String key) {
        logInfo("[SharedPreferencesUtil] getSharedPreferences, type = " + prefName);
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Stores a string preference in the named file. */
    public static void setStringPreference(Context context, String prefName, String key, String value) {
        logInfo("[SharedPreferencesUtil] setSharedPreferences, type = " + prefName);
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /** Parses JSON text; malformed text throws JsonSyntaxException. */
    public static JsonElement parseJson(String json) {
        return JsonParser.parseString(json);
    }

    /** Reads a whole stream as UTF-8 text. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The device id sent as "encImei": the SHA-256 digest of the IMEI and the serial, in Base64,
     * so the identifier itself never leaves the device.
     */
    public static String encImei(String imei, String serial) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((String.valueOf(imei) + String.valueOf(serial)).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            logError("[CommonHelpers] encImei : " + e.getMessage());
            return "";
        }
    }

    /** A random key of the given length, of letters and digits. */
    public static String randomKey(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The request of a vault call, before its path and body: the JSON headers and the account's
     * token, user, app and country.
     */
    public static Bundle vaultHeaders(String userId, String appId, String countryCode, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("headerType", new String[]{"Content-Type", "Accept", "x-osp-authToken",
                "x-osp-userId", "x-osp-appId", "x-osp-country"});
        bundle.putStringArray("headerValue", new String[]{"application/json", "application/json", accessToken,
                userId, appId, countryCode});
        return bundle;
    }

    /*
     * In-app purchase server replies are XML: the root element carries the header as attributes
     * (transactionId, functionId, functionName, returnCode, errorString, totalCount, startNum,
     * endNum, numList), and each list element holds entries whose first attribute names the field,
     * e.g. <list><entry name="itemID">a</entry></list>.
     */

    /** The reply's result code (returnCode) and error text; an empty reply is code 0, no text. */
    public static ComplexColor readReplyResult(String xml) {
        ComplexColor result = new ComplexColor();
        result.errorString = "";
        if (xml == null || xml.trim().isEmpty()) {
            return result;
        }
        try {
            Element root = parseXml(xml).getDocumentElement();
            String code = root.getAttribute("returnCode");
            result.statusCode = code.isEmpty() ? 0 : Integer.parseInt(code.trim());
            result.errorString = root.getAttribute("errorString");
        } catch (Exception e) {
            logError("[CommonHelpers] reply is not readable : " + e.getMessage());
            result.statusCode = 100001;
        }
        return result;
    }

    /** Copies the reply's header into the response object. */
    public static void readReplyHeader(Document document, AccountWebViewClient response) {
        Element root = document.getDocumentElement();
        response.transactionId = root.getAttribute("transactionId");
        response.functionId = root.getAttribute("functionId");
        response.functionName = root.getAttribute("functionName");
        response.returnCode = root.getAttribute("returnCode");
        response.totalCount = root.getAttribute("totalCount");
        response.startNum = root.getAttribute("startNum");
        response.endNum = root.getAttribute("endNum");
        response.numList = root.getAttribute("numList");
    }

    /** The item an entry list describes, or null when the list names no item. */
    public static ItemInfo2 readItem(Node listNode) {
        if (listNode == null) {
            return null;
        }
        ItemInfo2 item = new ItemInfo2();
        boolean found = false;
        NodeList children = listNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            NamedNodeMap attrs = children.item(i).getAttributes();
            if (attrs == null || attrs.getLength() == 0) {
                continue;
            }
            String name = attrs.item(0).getNodeValue().trim();
            String value = children.item(i).getTextContent().trim();
            switch (name) {
                case "itemID":
                    item.itemId = value;
                    found = true;
                    break;
                case "itemName":
                    item.itemName = value;
                    break;
                case "itemPrice":
                    try {
                        item.itemPrice = Double.valueOf(value);
                    } catch (NumberFormatException e) {
                        item.itemPrice = 0.0d;
                    }
                    break;
                case "itemPriceString":
                    item.itemPriceString = value;
                    break;
                case "currencyUnit":
                    item.currencyUnit = value;
                    break;
                case "currencyCode":
                    item.currencyCode = value;
                    break;
                case "itemDesc":
                    item.itemDesc = value;
                    break;
                case "itemImageURL":
                    item.itemImageUrl = value;
                    break;
                case "itemDownloadURL":
                    item.itemDownloadUrl = value;
                    break;
                case "reserved1":
                    item.reserved1 = value;
                    break;
                case "reserved2":
                    item.reserved2 = value;
                    break;
                case "itemType":
                    item.type = value;
                    break;
                case "subscriptionDurationUnit":
                    item.subscriptionDurationUnit = value;
                    break;
                case "subscriptionDurationMultiplier":
                    item.subscriptionDurationMultiplier = value;
                    break;
                default:
                    break;
            }
        }
        return found ? item : null;
    }

    private static Document parseXml(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /*
     * Card vault. The card screens get the vault's public key (requestVaultPublicKey, reply
     * what 1), then send it a new data-encryption key under that public key and get the HMAC key
     * (requestVaultHmacKey, reply what 2); with both they hand the card-manage service
     * (billing.vault2.VaultTask) the request built by registerCardRequest (register),
     * deleteCardRequest (delete), readCardRequest (read) or updateCardRequest (update), each signed
     * with the HMAC key (dataMac).
     */
    static final String CIPHER_SUITE = "RSA-OAEP/HMAC-SHA256";

    /** Asks the vault server for its public key; the reply goes to handler as message 1. */
    public static void requestVaultPublicKey(String upServerUrl, String userId, String appId, String country, String saToken,
                         String requestId, String language, Handler handler) {
        vaultKeyRequest(upServerUrl + "/up-api/payment/vault/card/getPublicKey", userId, appId, country, saToken,
                requestId, language, new JSONObject(), handler, 1);
    }

    /**
     * Sends the data-encryption key under the vault's public key and asks for the HMAC key; the
     * reply goes to handler as message 2.
     */
    public static void requestVaultHmacKey(String upServerUrl, String publicKey, String dataEncryptKey, String userId, String appId,
                         String country, String saToken, String requestId, String language, Handler handler) {
        JSONObject vaultData = new JSONObject();
        try {
            vaultData.put("cipherSuite", CIPHER_SUITE);
            vaultData.put("encryptedKey", encryptWithPublicKey(publicKey, dataEncryptKey));
        } catch (Exception e) {
            logError("[CommonHelpers] getHmacKey : " + e.getMessage());
        }
        vaultKeyRequest(upServerUrl + "/up-api/payment/vault/card/getHmacKey", userId, appId, country, saToken,
                requestId, language, vaultData, handler, 2);
    }

    private static void vaultKeyRequest(String path, String userId, String appId, String country, String saToken,
                                        String requestId, String language, JSONObject vaultData, Handler handler, int what) {
        Bundle bundle = vaultHeaders(userId, appId, country, saToken);
        bundle.putString("path", path);
        JSONObject billingVo = new JSONObject();
        try {
            billingVo.put("requestId", requestId);
            billingVo.put("languageCode", language);
            billingVo.put("vaultData", vaultData);
        } catch (Exception e) {
            logError("[CommonHelpers] vault request : " + e.getMessage());
        }
        bundle.putString("billingVoInfo", billingVo.toString());
        new Thread(new RequestRunnable(handler, what, bundle)).start();
    }

    /** Register (1001): the card as the page encrypted it, signed with the HMAC key. */
    public static String registerCardRequest(String publicKey, String hmacKey, String billingCardId, String appId, String userId,
                           String country, String language, String creditCardInfo, String extraCreditCardInfo,
                           String upServerUrl, String requestId) {
        return updateCardRequest(publicKey, hmacKey, null, billingCardId, appId, userId, country, language, creditCardInfo,
                extraCreditCardInfo, upServerUrl, requestId);
    }

    /** Update (1007): as registerCardRequest, for the vault card vaultCardId. */
    public static String updateCardRequest(String publicKey, String hmacKey, String vaultCardId, String billingCardId, String appId,
                            String userId, String country, String language, String creditCardInfo,
                            String extraCreditCardInfo, String upServerUrl, String requestId) {
        JSONObject json = vaultRequest(appId, userId, country, language, upServerUrl, requestId);
        try {
            json.put("encryptedCreditCard", creditCardInfo);
            json.put("extraCardData", extraCreditCardInfo);
            json.put("cipherSuite", CIPHER_SUITE);
            json.put("dataMac", hmac(hmacKey, creditCardInfo));
            json.put("billingCardId", billingCardId == null ? "" : billingCardId);
            if (vaultCardId != null) {
                json.put("vaultCardId", vaultCardId);
            }
        } catch (Exception e) {
            logError("[CommonHelpers] vault card data : " + e.getMessage());
        }
        return json.toString();
    }

    /** Delete (1003) of the vault card vaultCardId. */
    public static String deleteCardRequest(String hmacKey, String vaultCardId, String appId, String userId, String country,
                           String language, String upServerUrl, String requestId) {
        JSONObject json = vaultRequest(appId, userId, country, language, upServerUrl, requestId);
        try {
            json.put("vaultCardId", vaultCardId);
            json.put("dataMac", hmac(hmacKey, vaultCardId));
        } catch (Exception e) {
            logError("[CommonHelpers] vault delete : " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Read (1006) of the vault card vaultCardId with its full number (panYn), to be returned under
     * the data-encryption key.
     */
    public static String readCardRequest(String hmacKey, String vaultCardId, String dataEncryptKey, String publicKey, String appId,
                           String userId, String country, String language, String upServerUrl, String requestId) {
        JSONObject json = vaultRequest(appId, userId, country, language, upServerUrl, requestId);
        try {
            json.put("vaultCardId", vaultCardId);
            json.put("cipherSuite", CIPHER_SUITE);
            json.put("panYn", "Y");
            json.put("dataMac", hmac(hmacKey, vaultCardId));
        } catch (Exception e) {
            logError("[CommonHelpers] vault read : " + e.getMessage());
        }
        return json.toString();
    }

    private static JSONObject vaultRequest(String appId, String userId, String country, String language,
                                           String upServerUrl, String requestId) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("userId", userId);
            json.put("countryCode", country);
            json.put("languageCode", language);
            json.put("upServerURL", upServerUrl);
            json.put("requestId", requestId);
        } catch (Exception e) {
            logError("[CommonHelpers] vault request : " + e.getMessage());
        }
        return json;
    }

    /** HMAC-SHA256 of the data under the key, in Base64; "" when either is missing. */
    static String hmac(String key, String data) {
        if (key == null || data == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            logError("[CommonHelpers] hmac : " + e.getMessage());
            return "";
        }
    }

    /** The text under an X.509 (Base64) RSA public key, RSA-OAEP, in Base64. */
    static String encryptWithPublicKey(String publicKey, String text) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** A payment-gateway step of a card screen (PaymentAuthRunnable type 0). */
    public static PaymentAuthRunnable gatewayRunnable(Context context, String upServerUrl, String requestType, String url,
                                        String param, String encoding, String pgOption) {
        return new PaymentAuthRunnable(context, upServerUrl, requestType, url, encoding, pgOption, param, 0);
    }
}
