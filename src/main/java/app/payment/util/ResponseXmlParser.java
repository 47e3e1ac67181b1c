/*
 * Turns XML reply strings into response objects. Each public method returns null for a null or
 * empty message, encodes it as UTF-8 bytes and parses it into a DOM with a factory from
 * newDocumentBuilderFactory. It then passes the document and its result object to
 * CommonHelpers.readReplyHeader before reading any body. Body values come either from child
 * elements whose index-0 attribute names a field and whose text holds its value, or from whole
 * list elements given to CommonHelpers.readItem and PaymentUtil.fillPaymentDetails. Any exception
 * is printed and mapped to a null return, so a caller gets a filled object or null.
 */
package app.payment.util;

import android.text.TextUtils;

import com.sec.android.app.billing.iap.network.response.vo.AccountWebViewClient;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo2;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo;
import com.sec.android.app.billing.iap.network.response.vo.ItemList;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.helpers.CommonHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ResponseXmlParser extends CommonHelpers {
    /**
     * Reads the direct children of the first list element into ItemInfo by name. For example, a
     * child whose index-0 attribute value is " itemPrice " and whose text is " 0.99 " sets
     * itemPrice to "0.99". Names are matched after trimming and are case-sensitive.
     */
    public static ItemInfo parseItem(String message) {
        Document document;
        // TextUtils.isEmpty is true for both null and "", so neither one reaches getBytes or the
        // parser.
        if (true == TextUtils.isEmpty(message)) {
            return null;
        }
        ItemInfo itemInfo = new ItemInfo();
        try {
            // try-with-resources closes the byte stream before the return below. An
            // UnsupportedEncodingException or a parse error lands in the outer catch.
            try (InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"))) {
                document = newDocumentBuilderFactory().newDocumentBuilder().parse(is);
                // The header is read before the body, but callers only see it if the body also
                // parses, since any later exception returns null.
                CommonHelpers.readReplyHeader(document, itemInfo);
                NodeList nodeList = document.getElementsByTagName("list");
                // getElementsByTagName searches the whole document in order, so item(0) is the
                // first list element anywhere. With no list element it is null, and getChildNodes
                // throws a NullPointerException that the outer catch turns into null.
                NodeList nodeList2 = nodeList.item(0).getChildNodes();
                // getChildNodes also yields the whitespace Text nodes between elements; their
                // getAttributes is null, and the check below filters them out.
                for (int i = 0; i < nodeList2.getLength(); i++) {
                    Node node = nodeList2.item(i);
                    NamedNodeMap attrs = node.getAttributes();
                    if (attrs != null && attrs.getLength() > 0) {
                        // The DOM does not order NamedNodeMap entries, so the name is found
                        // reliably only on elements that carry a single attribute.
                        Node labelNode = attrs.item(0);
                        String targetName = labelNode.getNodeValue().trim();
                        // getTextContent joins the text of all descendants, so any nested markup
                        // inside a value is flattened into one string.
                        String targetValue = node.getTextContent().trim();
                        // A name repeated among the children overwrites the field, so the last
                        // occurrence wins. carrierOfferType, emailID and any unlisted name leave
                        // itemInfo unchanged.
                        switch (targetName) {
                            case "addGiftCardURL":
                                itemInfo.addGiftCardUrl = targetValue;
                                break;
                            case "appServiceID":
                                itemInfo.appServiceId = targetValue;
                                break;
                            case "authAppID":
                                itemInfo.authAppId = targetValue;
                                break;
                            case "baseString":
                                itemInfo.baseString = targetValue;
                                break;
                            case "carrierOfferType":
                                break;
                            case "countryCode":
                                itemInfo.countryCode = targetValue;
                                break;
                            case "currencyCode":
                                itemInfo.currencyCode = targetValue;
                                break;
                            case "currencySymbol":
                                itemInfo.currencySymbol = targetValue;
                                break;
                            case "currencyUnitPrecedes":
                                itemInfo.currencyUnitPrecedes = targetValue;
                                break;
                            case "decimalFractionPosition":
                                itemInfo.decimalFractionPosition = targetValue;
                                break;
                            case "emailID":
                                break;
                            case "exceptionPaymentMethods":
                                itemInfo.exceptionPaymentMethods = targetValue;
                                break;
                            case "extraData":
                                itemInfo.extraData = targetValue;
                                break;
                            case "freeTrialPeriod":
                                itemInfo.freeTrialPeriod = targetValue;
                                break;
                            case "freeTrialUsed":
                                itemInfo.freeTrialUsed = targetValue;
                                break;
                            case "getGiftCardURL":
                                itemInfo.getGiftCardUrl = targetValue;
                                break;
                            case "getTaxInfoURL":
                                itemInfo.getTaxInfoUrl = targetValue;
                                break;
                            case "itemID":
                                itemInfo.itemId = targetValue;
                                break;
                            case "itemName":
                                itemInfo.itemName = targetValue;
                                break;
                            case "itemPrice":
                                itemInfo.itemPrice = targetValue;
                                break;
                            case "itemPriceString":
                                itemInfo.itemPriceString = targetValue;
                                break;
                            case "itemType":
                                itemInfo.itemType = targetValue;
                                break;
                            case "mcc":
                                itemInfo.mcc = targetValue;
                                break;
                            case "notiPaymentResultURL":
                                itemInfo.notiPaymentResultUrl = targetValue;
                                break;
                            case "optional1":
                                itemInfo.optional1 = targetValue;
                                break;
                            case "requestOrderURL":
                                itemInfo.requestOrderUrl = targetValue;
                                break;
                            case "signature":
                                itemInfo.signature = targetValue;
                                break;
                            case "storeRequestID":
                                itemInfo.storeRequestId = targetValue;
                                break;
                            case "subscriptionPeriod":
                                itemInfo.subscriptionPeriod = targetValue;
                                break;
                            case "subscriptionPeriodType":
                                itemInfo.subscriptionPeriodType = targetValue;
                                break;
                            case "subscriptionStartDate":
                                itemInfo.subscriptionStartDate = targetValue;
                                break;
                            case "taxAmount":
                                itemInfo.taxAmount = targetValue;
                                break;
                            case "taxIncluded":
                                itemInfo.taxIncluded = targetValue;
                                break;
                            case "telNoForCS":
                                itemInfo.telNoForCs = targetValue;
                                break;
                            case "testUserAuthKey":
                                itemInfo.testUserAuthKey = targetValue;
                                break;
                            case "timeStamp":
                                itemInfo.timeStamp = targetValue;
                                break;
                            case "unifiedPaymentType":
                                itemInfo.unifiedPaymentType = targetValue;
                                break;
                            case "upServerURL":
                                itemInfo.upServerUrl = targetValue;
                                break;
                            case "userID":
                                itemInfo.userId = targetValue;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Fields with no matching child keep whatever value new ItemInfo() gave them.
            return itemInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds an ItemList from a reply that has an itemInfo block and list elements. Every list
     * element becomes a PaymentItem, appended to itemList.items in document order.
     */
    public static ItemList parseItemInfo(String message) {
        Document document;
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        ItemList itemList = new ItemList(0);
        try {
            try (InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"))) {
                document = newDocumentBuilderFactory().newDocumentBuilder().parse(is);
                CommonHelpers.readReplyHeader(document, itemList);
                NodeList nodeList = document.getElementsByTagName("itemInfo");
                // An itemInfo element is required. Without one, item(0) is null, this call throws,
                // and the whole reply yields null even when list elements exist.
                NodeList childNodes = nodeList.item(0).getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node node = childNodes.item(i);
                    NamedNodeMap attrs = node.getAttributes();
                    if (attrs != null && attrs.getLength() > 0) {
                        Node labelNode = attrs.item(0);
                        String targetName = labelNode.getNodeValue().trim();
                        // userID, mcc and shopID are read but not kept
                        node.getTextContent().trim();
                        if (!"userID".equals(targetName) && !"mcc".equals(targetName)) {
                            "shopID".equals(targetName);
                        }
                    }
                }
                // The search covers the whole document, so list elements nested inside other list
                // elements each produce their own PaymentItem; three list elements anywhere give
                // three items.
                NodeList listNodes = document.getElementsByTagName("list");
                for (int i = 0; i < listNodes.getLength(); i++) {
                    Node listNode = listNodes.item(i);
                    // Each entry is added to itemList.items, which must be an ArrayList; any other
                    // type makes the cast throw, and the method then returns null.
                    PaymentItem paymentItem = new PaymentItem(null);
                    ItemInfo2 info = CommonHelpers.readItem(listNode);
                    // When CommonHelpers.readItem returns null, the PaymentItem keeps its constructed itemInfo
                    // and is still filled and added.
                    if (info != null) {
                        paymentItem.itemInfo = info;
                    }
                    // This is called after itemInfo is assigned, so the item it receives already
                    // carries the info from CommonHelpers.readItem, together with the same list
                    // node.
                    PaymentUtil.fillPaymentDetails(listNode, paymentItem);
                    ((ArrayList) itemList.items).add(paymentItem);
                }
            }
            return itemList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the direct children of the first list element and puts the purchaseID text into
     * itemList.items.
     */
    public static ItemList parseVerifyResponse(String message) {
        Document document;
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        ItemList itemList = new ItemList(2);
        try {
            try (InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"))) {
                document = newDocumentBuilderFactory().newDocumentBuilder().parse(is);
                CommonHelpers.readReplyHeader(document, itemList);
                NodeList nodeList = document.getElementsByTagName("list");
                // As in parseItem, a reply without a list element throws here and the method
                // returns null.
                NodeList childNodes = nodeList.item(0).getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node node = childNodes.item(i);
                    NamedNodeMap attrs = node.getAttributes();
                    if (attrs != null && attrs.getLength() > 0) {
                        Node labelNode = attrs.item(0);
                        String nodeValue = labelNode.getNodeValue();
                        String targetName = nodeValue.trim();
                        String targetValue = node.getTextContent().trim();
                        // Only purchaseID is kept; verifyURL and param1 to param3 are ignored
                        if (!"verifyURL".equals(targetName)) {
                            if ("purchaseID".equals(targetName)) {
                                if (targetValue != null) {
                                    // items receives a String here, not the list that other
                                    // parsers append to. With several purchaseID children the last
                                    // one wins; with none, items keeps the value set by
                                    // ItemList(2).
                                    itemList.items = targetValue;
                                }
                            } else if (!"param1".equals(targetName) && !"param2".equals(targetName)) {
                                "param3".equals(targetName);
                            }
                        }
                    }
                }
            }
            return itemList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a reply holding a single entry into one PaymentItem. The item is created with itemList
     * as its constructor argument and also receives the reply header.
     */
    public static PaymentItem parseListEntry(ItemList itemList, String message) {
        Document document;
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        PaymentItem paymentItem = new PaymentItem(itemList);
        try {
            try (InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"))) {
                document = newDocumentBuilderFactory().newDocumentBuilder().parse(is);
                // Header fields are written to the PaymentItem, not to itemList.
                CommonHelpers.readReplyHeader(document, paymentItem);
                // Only the first list element is read, and any later ones are ignored. With none,
                // null is what CommonHelpers.readItem and fillPaymentInfo receive.
                Node listNode = document.getElementsByTagName("list").item(0);
                ItemInfo2 info = CommonHelpers.readItem(listNode);
                if (info != null) {
                    paymentItem.itemInfo = info;
                }
                // Runs after the itemInfo assignment and on the same first list node, so both
                // readers see the same element.
                PaymentUtil.fillPaymentDetails(listNode, paymentItem);
            }
            return paymentItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects one ItemInfo2 per list element at any depth. Entries for which CommonHelpers.readItem returns null
     * are dropped, so the size can be below the number of list elements.
     */
    public static ItemList parseItemList(String message) {
        Document document;
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        ItemList itemList = new ItemList(1);
        try {
            try (InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"))) {
                document = newDocumentBuilderFactory().newDocumentBuilder().parse(is);
                CommonHelpers.readReplyHeader(document, itemList);
                NodeList nodeList = document.getElementsByTagName("list");
                // Every list element is visited, nested ones too. For example, a list holding
                // another list calls CommonHelpers.readItem twice, outer element first.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    ItemInfo2 item = CommonHelpers.readItem(nodeList.item(i));
                    // items is cast to ArrayList before adding; if ItemList(1) left it as another
                    // type, the ClassCastException makes the whole reply return null.
                    if (item != null) {
                        ((ArrayList) itemList.items).add(item);
                    }
                }
            }
            return itemList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills only the response header of the given response, for responses whose body nothing reads.
     */
    public static <T extends AccountWebViewClient> T parseHeader(String message, T response) {
        // For an empty message this returns null rather than response, so callers must use the
        // return value instead of the object they passed in.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        // A single try covers stream creation, factory, builder and parse, so an exception from
        // any of them yields null.
        try (InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"))) {
            CommonHelpers.readReplyHeader(newDocumentBuilderFactory().newDocumentBuilder().parse(is), response);
            // This is the same instance that was passed in, now with its header filled.
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new factory is created on every call, so no parser configuration is shared between parses
     * or threads.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With this feature set, a message that contains a DOCTYPE fails in parse, and the public
        // methods return null for it.
        try {
            // Rejects DOCTYPE declarations so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser
        }
        // The factory is returned even when setFeature failed; parsing then uses the factory's
        // default settings.
        return factory;
    }
}
