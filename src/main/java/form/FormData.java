package form;

import org.json.JSONObject;

/**
 * The card a registration page sent back (its JSON result): card number, expiry date, holder name
 * and zip code, and the first six and last four digits of the number.
 */
public final class FormData {
    private final JSONObject fields;

    public FormData(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json == null ? "{}" : json);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        this.fields = parsed;
    }

    public String getValue(String key) {
        String number = fields.optString("cardNumber", "").replaceAll("\\D", "");
        if ("first6Digits".equals(key)) {
            return number.length() >= 6 ? number.substring(0, 6) : number;
        }
        if ("last4Digits".equals(key)) {
            return number.length() >= 4 ? number.substring(number.length() - 4) : number;
        }
        return fields.optString(key, "");
    }
}
