/*
 * Pulls a JSON object out of a longer string and copies its order fields into public strings. The
 * object is taken from the first "={" to the last "}". Each key is read with optString, so a
 * missing key yields an empty string rather than a failure.
 */
package com.sec.android.app.billing.requestparam;

import com.sec.android.app.billing.util.BillingLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PengTaiRequest {
    public String appid;

    public String waresid;

    public String waresname;

    public String cporderid;

    public String price;

    public String currency;

    public String appuserid;
    public String redirecturl;
    public String noticeurl;
    public String paytype;
    public String srorderid;

    public boolean parseJson(String inputStr) {
        int begin = inputStr.indexOf("={");
        int end = inputStr.lastIndexOf("}");

        // Rejects input whose "={" is absent or found before index 9, or whose last "}" comes
        // before it. Example: in a 20-character input with "={" at index 10 and the last "}" at
        // 19, substring(11, 20) keeps the brace-delimited object at indexes 11 through 19.
        if (begin < 9 || end < begin || end > inputStr.length()) {
            return false;
        }

        String result = inputStr.substring(begin + 1, end + 1);
        BillingLogger.logInfo("Extracted result : " + result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            appid = jsonObject.optString("appid");
            waresid = jsonObject.optString("waresid");
            waresname = jsonObject.optString("waresname");
            // waresname is replaced by its UTF-8 form-encoded value, so spaces become "+" and
            // non-ASCII characters become %XX escapes.
            waresname = URLEncoder.encode(waresname, "UTF-8");
            cporderid = jsonObject.optString("cporderid");
            price = jsonObject.optString("price");
            currency = jsonObject.optString("currency");
            appuserid = jsonObject.optString("appuserid");
            redirecturl = jsonObject.optString("redirecturl");
            noticeurl = jsonObject.optString("noticeurl");
            paytype = jsonObject.optString("paytype");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
