/*
 * Models one landing action of a marketing message: a link type ("app", "url", "intent" or
 * "ignore") plus the package, URL, redirection URL, referrer lists, intent action, data, class,
 * component flag and extras that the type needs. Links are built from server JSON by
 * parse(JSONObject), then stored with toBundle and rebuilt with parse(Bundle), so those two must
 * keep using the same keys. isValid checks that every link in a list has the fields its type
 * requires, and getLinkUri picks the one string that identifies a link's target.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingLink {
    private static final String TAG = "MarketingLink";

    private String mAction;
    private String mClassName;
    private int mComponent;
    private String mData;
    private Bundle mExtra;

    private String mPackageName;
    private ArrayList<String> mReffererAppfilter;
    private ArrayList<String> mReferrer;
    private String mType;
    private String mUrl;
    private String mRedirectionUrl;

    private String appendReferrerDelimiter(String referrerStr) {
        return !TextUtils.isEmpty(referrerStr) ? referrerStr + "|" : referrerStr;
    }

    /**
     * The argument is the message's marketing type, not the link type. The rules are: "app" needs
     * a package, "url" needs a URL, "intent" needs a package and mComponent == 1, and any other
     * mType passes only when it is "ignore" and the marketing type is "2". For example, mType
     * "ignore" with type "1" gives false, and a null mType falls to the last branch and gives
     * false even for type "2".
     */
    private boolean isValid(String type) {
        boolean valid = false;
        if ("app".equals(this.mType)) {
            if (!TextUtils.isEmpty(this.mPackageName)) {
                valid = true;
            }
            return valid;
        } else if ("url".equals(this.mType)) {
            if (!TextUtils.isEmpty(this.mUrl)) {
                valid = true;
            }
            return valid;
        } else if ("intent".equals(this.mType)) {
            if (TextUtils.isEmpty(this.mPackageName) || this.mComponent != 1) {
                return false;
            }
            return true;
        } else {
            // "ignore" links are only accepted for marketing type "2"
            if ("2".equals(type)) {
                return "ignore".equals(this.mType);
            }
            return false;
        }
    }

    /**
     * A null or empty list is invalid. Otherwise each link is checked in order against the same
     * version value, and the first failure ends the loop with false, so one bad link rejects the
     * whole list.
     */
    static boolean isValid(ArrayList<MarketingLink> links, String version) {
        if (links == null || links.size() <= 0) {
            return false;
        }
        Iterator<MarketingLink> it = links.iterator();
        while (it.hasNext()) {
            if (!it.next().isValid(version)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the keys that toBundle writes. Missing strings come back null and a missing "comp"
     * becomes 0, so an "intent" link restored without it later fails both isValid and
     * getClickIntentForIntent.
     */
    protected static MarketingLink parse(Bundle b) {
        MarketingLink marketingLink = new MarketingLink();
        marketingLink.mType = b.getString("type");
        marketingLink.mUrl = b.getString("url");
        marketingLink.mRedirectionUrl = b.getString("redirectionUrl");
        marketingLink.mPackageName = b.getString("pkg");
        marketingLink.mReferrer = b.getStringArrayList("ref");
        marketingLink.mReffererAppfilter = b.getStringArrayList("refAppFilter");
        marketingLink.mAction = b.getString("action");
        marketingLink.mComponent = b.getInt("comp", 0);
        marketingLink.mData = b.getString("data");
        marketingLink.mClassName = b.getString("cls");
        marketingLink.mExtra = b.getBundle("extra");
        return marketingLink;
    }

    /**
     * The "action" array and each entry's "type" are required: a missing one throws JSONException,
     * and nothing is returned for the entries already parsed. The optional string fields use
     * optString, which gives "" rather than null when a key is absent. That is why the code tests
     * them with TextUtils.isEmpty, which treats both the same.
     */
    protected static ArrayList<MarketingLink> parse(JSONObject jObject) throws JSONException {
        ArrayList<MarketingLink> actions = new ArrayList();
        JSONArray jsonArrayAction = jObject.getJSONArray("action");
        for (int idx = 0; idx < jsonArrayAction.length(); idx++) {
            int j;
            JSONObject actionObject = jsonArrayAction.getJSONObject(idx);
            MarketingLink link = new MarketingLink();
            link.mType = actionObject.getString("type");
            link.mPackageName = actionObject.optString("pkg");
            link.mUrl = actionObject.optString("url");
            link.mRedirectionUrl = actionObject.optString("redirectionUrl");
            JSONArray jsonArrayRef = actionObject.optJSONArray("ref");
            // A missing or empty "ref" array leaves mReferrer null, not an empty list;
            // "refAppFilter" below follows the same rule.
            if (!(jsonArrayRef == null || jsonArrayRef.length() <= 0)) {
                link.mReferrer = new ArrayList();
                for (j = 0; j < jsonArrayRef.length(); j++) {
                    link.mReferrer.add(jsonArrayRef.getString(j));
                }
            }
            JSONArray jsonRefAppFilterArray = actionObject.optJSONArray("refAppFilter");
            if (!(jsonRefAppFilterArray == null || jsonRefAppFilterArray.length() <= 0)) {
                link.mReffererAppfilter = new ArrayList();
                for (j = 0; j < jsonRefAppFilterArray.length(); j++) {
                    link.mReffererAppfilter.add(jsonRefAppFilterArray.getString(j));
                }
            }
            link.mAction = actionObject.optString("action");
            link.mComponent = actionObject.optInt("comp", 0);
            link.mData = actionObject.optString("data");
            link.mClassName = actionObject.optString("cls");
            link.mExtra = parseIntentExtras(actionObject);
            actions.add(link);
        }
        return actions;
    }

    // Each extra is [valueType, key, value]
    private static Bundle parseIntentExtras(JSONObject jObject) throws JSONException {
        // Returns null when "extra" is absent or empty. Each item must itself be an array, and the
        // key at index 1 is read before the type code at index 0 is checked, so a missing key
        // throws even for an unknown code. Codes outside 1 to 11 are skipped silently. For
        // example, [2, "count", 5] becomes putInt("count", 5). Code 10 narrows a double to a
        // float, and code 11 cuts an int to a short, so 70000 becomes 4464 (70000 - 65536).
        Bundle bundleExtra = null;
        JSONArray jsonArrayExtra = jObject.optJSONArray("extra");
        if (!(jsonArrayExtra == null || jsonArrayExtra.length() <= 0)) {
            bundleExtra = new Bundle();
            for (int idx = 0; idx < jsonArrayExtra.length(); idx++) {
                JSONArray item = jsonArrayExtra.getJSONArray(idx);
                String key = item.getString(1);
                switch (item.getInt(0)) {
                    case 1:
                        boolean value = item.getBoolean(2);
                        bundleExtra.putBoolean(key, value);
                        break;
                    case 2:
                        bundleExtra.putInt(key, item.getInt(2));
                        break;
                    case 3:
                        bundleExtra.putIntArray(key, parseToIntArray(item.getJSONArray(2)));
                        break;
                    case 4:
                        bundleExtra.putIntegerArrayList(key, parseToIntArrayList(item.getJSONArray(2)));
                        break;
                    case 5:
                        long longValue = item.getLong(2);
                        bundleExtra.putLong(key, longValue);
                        break;
                    case 6:
                        String stringValue = item.getString(2);
                        bundleExtra.putString(key, stringValue);
                        break;
                    case 7:
                        bundleExtra.putStringArray(key, parseToStringArray(item.getJSONArray(2)));
                        break;
                    case 8:
                        bundleExtra.putStringArrayList(key, parseToStringArrayList(item.getJSONArray(2)));
                        break;
                    case 9:
                        double doubleValue = item.getDouble(2);
                        bundleExtra.putDouble(key, doubleValue);
                        break;
                    case 10:
                        float floatValue = (float) item.getDouble(2);
                        bundleExtra.putFloat(key, floatValue);
                        break;
                    case 11:
                        short s = (short) item.getInt(2);
                        bundleExtra.putShort(key, s);
                        break;
                }
            }
        }
        return bundleExtra;
    }

    /**
     * This helper and the three below reject an empty array with JSONException, so an array-typed
     * extra given as [] fails the parse of the whole action list, not just that extra. Any element
     * that cannot be read as the target type throws as well.
     */
    private static int[] parseToIntArray(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }
        int[] list = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            list[i] = array.getInt(i);
        }
        return list;
    }

    private static ArrayList<Integer> parseToIntArrayList(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }
        ArrayList<Integer> list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(Integer.valueOf(array.getInt(i)));
        }
        return list;
    }

    private static String[] parseToStringArray(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }
        String[] list = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            list[i] = array.getString(i);
        }
        return list;
    }

    private static ArrayList<String> parseToStringArrayList(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            throw new JSONException("Invalid JSONArray");
        }
        ArrayList<String> list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getAction() {
        return this.mAction;
    }

    public String getClassName() {
        return this.mClassName;
    }

    public int getComponent() {
        return this.mComponent;
    }

    public String getData() {
        return this.mData;
    }

    public Bundle getExtra() {
        return this.mExtra;
    }

    /**
     * The first switch maps mType to a case number by hash, and equals guards against hash
     * collisions; c stays 65535 when nothing matches, and no case below handles that value. "app"
     * yields the package and "url" the URL. "intent" yields the data string, or the package when
     * the data is empty. "ignore", any other type and a null type all give null.
     */
    protected String getLinkUri() {
        if (this.mType != null) {
            char c = 65535;
            switch (this.mType.hashCode()) {
                case 96801:
                    if (this.mType.equals("app")) {
                        c = 0;
                        break;
                    }
                    break;
                case 116079:
                    if (this.mType.equals("url")) {
                        c = 1;
                        break;
                    }
                    break;
                case -1183762788:
                    if (this.mType.equals("intent")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    return this.mPackageName;
                case 1:
                    return this.mUrl;
                case 2:
                    if (TextUtils.isEmpty(this.mData)) {
                        return this.mPackageName;
                    }
                    return this.mData;
            }
        }
        return null;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getRedirectionUrl() {
        return this.mRedirectionUrl;
    }

    public String getReferrerAppfilterString(Context context) {
        return null;
    }

    public String getReferrerString(Context context, String mid) {
        return null;
    }

    public String getType() {
        return this.mType;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public void setExtra(Bundle extra) {
        this.mExtra = extra;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Writes the same keys that parse(Bundle) reads, null fields included, so a link survives the
     * round trip with its fields unchanged.
     */
    protected Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", this.mType);
        bundle.putString("url", this.mUrl);
        bundle.putString("redirectionUrl", this.mRedirectionUrl);
        bundle.putString("pkg", this.mPackageName);
        bundle.putStringArrayList("ref", this.mReferrer);
        bundle.putStringArrayList("refAppFilter", this.mReffererAppfilter);
        bundle.putString("action", this.mAction);
        bundle.putInt("comp", this.mComponent);
        bundle.putString("data", this.mData);
        bundle.putString("cls", this.mClassName);
        bundle.putBundle("extra", this.mExtra);
        return bundle;
    }
}
