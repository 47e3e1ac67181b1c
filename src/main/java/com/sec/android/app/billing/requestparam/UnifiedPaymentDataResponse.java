/*
 * Holds a payment-method listing response. parseJSON fills it from a JSON string, and the object
 * is parceled as five strings followed by the PaymentMethodList array. parseJSON reports success
 * through its return value and leaves the object partly filled on its early-exit path.
 * readFromParcel and writeToParcel share one layout, so the two must change together.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedPaymentDataResponse implements Parcelable
{
  public static final Parcelable.Creator<UnifiedPaymentDataResponse> CREATOR = new Parcelable.Creator<UnifiedPaymentDataResponse>()
  {
    public UnifiedPaymentDataResponse createFromParcel( Parcel parcel )
    {
      return UnifiedPaymentDataResponse.readFromParcel( parcel );
    }

    public UnifiedPaymentDataResponse[] newArray( int size )
    {
      return new UnifiedPaymentDataResponse[size];
    }
  };
  public String appServiceID;
  public String buildDate;
  public PaymentMethodList[] paymentMethodList;
  public String requestID;
  public String resultCode;
  public String resultMessage;

  public static UnifiedPaymentDataResponse readFromParcel( Parcel parcel )
  {
    UnifiedPaymentDataResponse unifiedPaymentDataResponse = new UnifiedPaymentDataResponse();
    unifiedPaymentDataResponse.appServiceID = parcel.readString();
    unifiedPaymentDataResponse.buildDate = parcel.readString();
    unifiedPaymentDataResponse.requestID = parcel.readString();
    unifiedPaymentDataResponse.resultCode = parcel.readString();
    unifiedPaymentDataResponse.resultMessage = parcel.readString();

    // Read back the array the way writeToParcel writes it (writeArray)
    Object[] items = parcel.readArray( PaymentMethodList.class.getClassLoader() );
    // A null array written by writeArray reads back as null, leaving paymentMethodList null.
    if ( items != null )
    {
      unifiedPaymentDataResponse.paymentMethodList = new PaymentMethodList[items.length];
      for ( int i = 0; i < items.length; i++ )
      {
        // Each element is cast on its own because readArray returns Object[], which cannot be cast
        // to PaymentMethodList[] as a whole.
        unifiedPaymentDataResponse.paymentMethodList[i] = (PaymentMethodList) items[i];
      }
    }
    return unifiedPaymentDataResponse;
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * Missing keys become "" through optString. Result code "1201", compared ignoring case, stops
   * after resultCode and resultMessage are set and returns false; malformed JSON also returns
   * false.
   */
  public boolean parseJSON( String inputStringData )
  {
    boolean result = false;
    try
    {
      JSONObject jsonObject = new JSONObject( inputStringData );
      this.resultCode = jsonObject.optString( "resultCode" );
      this.resultMessage = jsonObject.optString( "resultMessage" );

      if (!resultCode.equalsIgnoreCase("1201")) {
        appServiceID = jsonObject.optString("appServiceID");
        buildDate = jsonObject.optString("buildDate");

        if (jsonObject.has("paymentMethodList")) {
          JSONArray jsonArray = jsonObject
                  .optJSONArray("paymentMethodList");

          // An empty array sets the list to null, while an absent key leaves any earlier list
          // untouched.
          if (jsonArray.length() > 0) {
            paymentMethodList = new PaymentMethodList[jsonArray.length()];

            for (int i = 0; i <= jsonArray.length() - 1; i++) {
              PaymentMethodList item = new PaymentMethodList();
              JSONObject itemJsonObject = jsonArray.optJSONObject(i);
              // An entry that fails its own parse leaves a null slot, so the array keeps the JSON
              // length.
              if (item.parseJSON(itemJsonObject)) {
                paymentMethodList[i] = item;
              }
            }
          } else {
            paymentMethodList = null;
          }
        }

        this.requestID = jsonObject.optString("requestID");
        result = true;

      }
    } catch (JSONException e) {
        e.printStackTrace();
    }

    return result;
  }

  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( this.appServiceID );
    dest.writeString( this.buildDate );
    dest.writeString( this.requestID );
    dest.writeString( this.resultCode );
    dest.writeString( this.resultMessage );
  
    // A null list is written as a marker that readArray turns back into null.
    dest.writeArray(this.paymentMethodList);
  }
}
