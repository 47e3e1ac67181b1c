/*
 * Fills in missing device and locale fields of request objects, and rejects requests whose user
 * identity fields are blank by throwing UnifiedPaymentException with a logged message. The
 * UnifiedPaymentData entry point runs the device check before the user check, while the
 * CreditCardData entry point runs only the strict user check. Device defaults come from the build
 * model, the current locale and the telephony service. Each field is filled only when
 * isNullOrEmpty reports it blank, so values the caller supplied are kept. Every check mutates and
 * returns the same object it was given.
 */
package com.sec.android.app.billing.requestparam;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentUtils;
import com.sec.android.app.billing.util.UnifiedPaymentException;

public class RequestParamValidator
{

  /**
   * Requires userID, userEmail and accessToken all to be set. The user check runs before the
   * language default, so a rejected request leaves language unchanged.
   */
  public static CreditCardData check( CreditCardData creditCardData, Context context )
    throws UnifiedPaymentException
  {
    creditCardData.userInfo = check( creditCardData.userInfo );
    if ( isNullOrEmpty( creditCardData.language ) )
    {
      // Built as the language code, an underscore, then the country code of the context locale;
      // for example "en" and "US" give "en_US".
      creditCardData.language = ( context.getResources().getConfiguration().locale.getLanguage() + "_" + context.getResources().getConfiguration().locale.getCountry() );
      BillingLogger.log("[RequestParamValidator] language is changed");
    }
    return creditCardData;
  }

  public static DeviceInfo check( DeviceInfo info, Context context )
  {
    if ( isNullOrEmpty( info.deviceID ) )
    {
      info.deviceID = Build.MODEL;
      BillingLogger.log("[RequestParamValidator] deviceID is changed");
    }
    
    // The Filipino locale is sent as Tagalog
    if ( isNullOrEmpty( info.language ) )
    {
      info.language = ( context.getResources().getConfiguration().locale.getLanguage() + "_" + context.getResources().getConfiguration().locale.getCountry() );
      if(info.language.equals("fil_PH")){
    	  info.language = "tl_PH";
      }
      BillingLogger.log("[RequestParamValidator] language is changed");
      
    }else if(info.language.equals("fil_PH")){
    	info.language = "tl_PH";
    	BillingLogger.log("[RequestParamValidator] language is updated");
    }
    
    
    // Both the usimType default and the mcc/mnc extraction below read the SIM state from this one
    // manager.
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if ( isNullOrEmpty( info.usimType ) )
    {
      // Any SIM state other than absent, including not-ready or locked states, counts as present
      // and yields "1".
      if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
    	  info.usimType = "0";
      }else{
    	  info.usimType = "1";
      }
      
      BillingLogger.log("getSimState() : " +telephonyManager.getSimState() );
      BillingLogger.log("[RequestParamValidator] usimType is changed");
    }

    // The SIM operator code is the MCC (first three digits) followed by the MNC
    String mcc = "";
    String mnc = "";
    // With no SIM, mcc and mnc stay "" and are used as the defaults below.
    if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT){
        String simOperator = PaymentUtils.getSimOperator(context);
        
        BillingLogger.logDebug("getSimOperator() : " + simOperator );
        
        if (simOperator != null)
        {
          // mnc is reset to null so that a code too short to split leaves it null rather than "".
          // For example, "12345" gives mcc "123" and mnc "45"; "123" gives mnc ""; "12" throws on
          // the first substring, giving mcc "12" and mnc null.
          mnc = null;
          try
          {
            mcc = simOperator.substring(0, 3);
            mnc = simOperator.substring(3);
          }
          catch ( IndexOutOfBoundsException e )
          {
            // Too short to split: the whole code is used as MCC
            mcc = simOperator;
          }
        }
     }
    
    // Caller-supplied mcc and mnc win over the SIM values, and each is replaced independently.
    if ( isNullOrEmpty( info.mcc ) )
    {
      info.mcc = mcc;
      BillingLogger.log("[RequestParamValidator] mcc is changed");
    }
    if ( isNullOrEmpty( info.mnc ) )
    {
      info.mnc = mnc;
      BillingLogger.log("[RequestParamValidator] mnc is changed");
    }

    return info;
  }

  public static UnifiedPaymentData check( UnifiedPaymentData unifiedPaymentData, Context context )
    throws UnifiedPaymentException
  {
    // paymentInfo is dereferenced here, so it must be non-null. Its confirmPasswordYN flag decides
    // whether the access token is required.
    unifiedPaymentData.deviceInfo = check( unifiedPaymentData.deviceInfo, context );
    unifiedPaymentData.userInfo = check( unifiedPaymentData.userInfo, unifiedPaymentData.paymentInfo.confirmPasswordYN );
    return unifiedPaymentData;
  }

  /**
   * Fields are checked in the order userID, userEmail, accessToken, and the first blank one aborts
   * with its own message.
   */
  public static UserInfo check( UserInfo userInfo )
    throws UnifiedPaymentException
  {
    if ( isNullOrEmpty( userInfo.userID ) )
    {
      String errorMessage = "The value of userID is null or empty.";
      BillingLogger.log(errorMessage);
      throw UnifiedPaymentException.create( errorMessage );
    }
    
    if ( isNullOrEmpty( userInfo.userEmail ) )
    {
      String errorMessage = "The value of userEmail is null or empty.";
      BillingLogger.log(errorMessage);
      throw UnifiedPaymentException.create( errorMessage );
    }
    
    if ( isNullOrEmpty( userInfo.accessToken ) )
    {
      String errorMessage = "The value of accessToken is null or empty.";
      BillingLogger.log(errorMessage);
      throw UnifiedPaymentException.create( errorMessage );
    }
    return userInfo;
  }
  
  public static UserInfo check( UserInfo userInfo, String confirmPasswordYN )
    throws UnifiedPaymentException
  {
    if ( isNullOrEmpty( userInfo.userID ) )
    {
      String errorMessage = "The value of userID is null or empty.";
      BillingLogger.log(errorMessage);
      throw UnifiedPaymentException.create( errorMessage );
    }  
     
    if ( isNullOrEmpty( userInfo.userEmail ) )
    {
      String errorMessage = "The value of userEmail is null or empty.";
      BillingLogger.log(errorMessage);
      throw UnifiedPaymentException.create( errorMessage );
    }
      
    // The access token is only required when the password is to be confirmed
    if ( !"N".equals( confirmPasswordYN ) && !"X".equals( confirmPasswordYN ) )
    {
      if ( isNullOrEmpty( userInfo.accessToken ) )
      {
        String errorMessage = "The value of accessToken is null or empty.";
        BillingLogger.log(errorMessage);
        throw UnifiedPaymentException.create( errorMessage );
      }
    }
    return userInfo;
  }

  /**
   * Whitespace-only strings count as empty, so "  " returns true; the value itself is never
   * trimmed in place.
   */
  public static boolean isNullOrEmpty(String value)
  {
    return ( value == null ) || ( value.trim().equals( "" ) );
  }
}
