/*
 * Static helpers that convert between Maps, Lists and org.json values.
 */
package com.samsung.android.sdk.smp.common.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static JSONObject getJSONObjectFromMap(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Null or empty keys are skipped and null values are stored as "", so every key that is
        // kept gets a string value.
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key))
                continue;
            String value = params.get(key);
            if (value == null)
                value = "";
            jsonObject.put(key, value);
        }

        return jsonObject;
    }

    public static List<String> getStringListFromJsonArray(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    public static JSONArray removeItemFromJsonArray(JSONArray jsonArray, int index) throws JSONException {
        // From KitKat on, the given array is changed in place and returned. On older builds a new
        // array is built and the input is left as is. Callers must therefore use the return value.
        // On older builds an out-of-range index simply yields a full copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            jsonArray.remove(index);
            return jsonArray;
        } else {
            JSONArray result = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i != index)
                    result.put(jsonArray.get(i));
            }
            return result;
        }
    }

    /**
     * Returns a new array holding the items of first, then those of second; neither input changes.
     */
    public static JSONArray combineJSONArrays(JSONArray first, JSONArray second) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray array : new JSONArray[] {first, second}) {
            // A null array adds nothing, so combining null with [a] gives [a].
            for (int i = 0; array != null && i < array.length(); i++) {
                result.put(array.get(i));
            }
        }
        return result;
    }
}
