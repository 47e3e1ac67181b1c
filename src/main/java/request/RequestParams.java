package request;

import android.text.TextUtils;

import app.install.AccountResult;
import app.iap.util.DeviceInfoCollector;
import zalvalia.payment.IapSession;
import zalvalia.payment.ServerConfig;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Builds the XML bodies posted to the in-app purchase server: an envelope holding a header (the
 * function id and name, the transaction id and a checksum of the body) followed by the body's
 * elements.
 */
public final class RequestParams {

    private RequestParams() {
    }

    /**
     * One element; a null value gives an empty element. Markup characters are escaped.
     */
    public static String element(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /**
     * The checksum of the finished body that the header carries, as 8 hex digits of its CRC-32.
     */
    public static String bodyAttribute(String body) {
        CRC32 crc = new CRC32();
        crc.update((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        return String.format("%08x", crc.getValue());
    }

    public static String header(String functionId, String functionName, IapSession session, String checksum) {
        ServerConfig config = DeviceInfoCollector.deviceInfo;
        return "<header functionId=\"" + functionId + "\" functionName=\"" + functionName + "\" transactionId=\""
                + IapSession.getTransactionId() + "\" checksum=\"" + checksum + "\">"
                + element("packageName", session.packageName) + element("appVersion", session.thirdPartyVersion)
                + element("mcc", config.mcc) + element("mnc", config.mnc) + element("csc", config.csc)
                + element("deviceModel", config.model) + element("language", config.languageCode) + "</header>";
    }

    public static String envelope(String xml) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + xml + "</request>";
    }

    private static String build(String functionId, String functionName, IapSession session, String body) {
        return envelope(header(functionId, functionName, session, bodyAttribute(body)) + body);
    }

    /**
     * Function 6005: the items of a group, numbered startNum to endNum, of the session's type.
     */
    public static String buildItemListRequest(IapSession session) {
        ServerConfig config = DeviceInfoCollector.deviceInfo;
        String body = element("imei", config.deviceId) + element("HashedIMEI", config.hashedDeviceId)
                + element("itemGroupID", session.itemGroupId) + element("startNum", "" + session.startNum)
                + element("endNum", "" + session.endNum) + element("itemType", session.type)
                + element("mode", "" + session.mode);
        return build("6005", "getItemList", session, body);
    }

    /**
     * Function 6051 step one: starts the purchase of the session's item for the signed-in account.
     */
    public static String buildInitParams(AccountResult account, IapSession session) {
        ServerConfig config = DeviceInfoCollector.deviceInfo;
        String body = element("imei", config.deviceId) + element("HashedIMEI", config.hashedDeviceId)
                + element("itemGroupID", session.itemGroupId) + element("itemID", session.itemId)
                + element("token", (String) account.context) + element("accountUrl", (String) account.apiServerUrl)
                + element("mode", "" + session.mode);
        return build("6050", "initUnifiedPurchase", session, body);
    }

    /**
     * Function 6051 step two: confirms the paid purchase so the server records it.
     */
    public static String buildCompleteParams(String itemId, String itemGroupId, IapSession session) {
        ServerConfig config = DeviceInfoCollector.deviceInfo;
        String body = element("imei", config.deviceId) + element("HashedIMEI", config.hashedDeviceId)
                + element("itemGroupID", TextUtils.isEmpty(itemGroupId) ? session.itemGroupId : itemGroupId)
                + element("itemID", TextUtils.isEmpty(itemId) ? session.itemId : itemId)
                + element("mode", "" + session.mode);
        return build("6051", "completeUnifiedPurchase", session, body);
    }
}
