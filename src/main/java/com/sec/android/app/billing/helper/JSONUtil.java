/*
 * Two unrelated static helpers. One removes selected string-valued JSON pairs from text before
 * logging. The other turns an object into a JSONObject by reflecting over its declared fields and
 * recursing into non-String values and object arrays. toJSONString wraps that conversion and turns
 * any failure into a null result.
 */
package com.sec.android.app.billing.helper;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil
{
  // Strips sensitive key/value pairs from JSON text before it is printed
  public static String makeJsonDataToPrint(String stringdata)
  {
    // Each pattern matches the quoted key, optional whitespace, a colon and a quoted value that
    // stops lazily at the first quote followed by "},", "," or a quote. Only that pair text is
    // removed; all other keys are left as they are.
    stringdata = stringdata.replaceAll("\"msisdn\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"deviceUID\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"userEmail\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"appServiceID\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"authAppID\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"accessToken\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"mnc\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    stringdata = stringdata.replaceAll("\"mcc\"\\s*:\\s*\".*?(?=\"\\},|\",|\")\"", "");
    return stringdata;
  }

  /**
   * Returns null instead of throwing, for example when obj is null and getClass fails inside
   * valueOf.
   */
  public static String toJSONString(Object obj)
  {
    String resultStr = null;

    try
    {
      resultStr = valueOf(obj).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return resultStr;
  }

  public static JSONObject valueOf(Object o) throws IllegalAccessException, JSONException
  {
    JSONObject json = new JSONObject();
    Class c = o.getClass();

    // getDeclaredFields returns only this class's own fields, including private and static ones,
    // and none inherited from a superclass.
    Field[] fieldList = c.getDeclaredFields();
    for (Field field : fieldList) {
      field.setAccessible(true);

      String fieldName = field.getName();
      Object fieldValue = field.get(o);

      // Skips the Parcelable CREATOR field so it is not serialized as data.
      if (fieldName.equals("CREATOR"))
        continue;
      // Null fields are left out of the JSON entirely, not written as JSON null.
      if (fieldValue != null)
      {
        if (fieldValue instanceof String) {
          json.put(fieldName, fieldValue);
        }
        else if (fieldValue instanceof Object[]) {
          Object[] fv = (Object[])field.get(o);
          if (fv != null) {
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < fv.length; i++)
            {
              if (fv[i] instanceof String) {
                jsonArr.put(fv[i]);
              } else {
                // Null non-String elements are dropped, so the JSON array can be shorter than the
                // Java array.
                if (fv[i] == null)
                  continue;
                jsonArr.put(valueOf(fv[i]));
              }

            }

            json.put(fieldName, jsonArr);
          }
        } else {
          // Any other non-null value, such as a nested UserInfo, becomes a nested object built
          // from that value's own declared fields.
          json.put(fieldName, valueOf(fieldValue));
        }
      }
    }
    return json;
  }
}
