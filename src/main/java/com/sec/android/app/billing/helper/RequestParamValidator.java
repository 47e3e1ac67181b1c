/*
 * Checks the user credentials of a payment request before it is used. Each request-type overload
 * only unwraps userInfo and passes it to the UserInfo check. That check tests userID, then
 * userEmail, then accessToken, logs the first one that fails and throws a plain Exception with the
 * same message.
 */
package com.sec.android.app.billing.helper;

import android.content.Context;
import android.util.Log;

public class RequestParamValidator
{
  private static final String TAG = "RequestParamValidator";

  public static void check(CreditCardData requestObj, Context context)
    throws Exception
  {
    // A null requestObj fails here with a NullPointerException before any field is checked.
    check(requestObj.userInfo, context);
  }

  public static void check(GiftCardData requestObj, Context context) throws Exception {
    check(requestObj.userInfo, context);
  }

  public static void check(UnifiedPaymentData requestObj, Context context) throws Exception {
    check(requestObj.userInfo, context);
  }

  public static void check(UserInfo userInfo, Context context)
    throws Exception
  {
    if (isNullOrEmpty(userInfo.userID)) {
      Log.v("RequestParamValidator", "The value of userID is null or empty.");
      throw new Exception("The value of userID is null or empty.");
    }

    if (isNullOrEmpty(userInfo.userEmail)) {
      Log.v("RequestParamValidator", "The value of userEmail is null or empty.");
      throw new Exception("The value of userEmail is null or empty.");
    }

    if (isNullOrEmpty(userInfo.accessToken)) {
      Log.v("RequestParamValidator", "The value of accessToken is null or empty.");
      throw new Exception("The value of accessToken is null or empty.");
    }
  }

  /**
   * Whitespace-only text counts as empty: "  " trims to "" and returns true.
   */
  public static boolean isNullOrEmpty(String str) {
    return (str == null) || (str.trim().equals(""));
  }
}
