/*
 * Parcelable carrying a base string, its signature and a timestamp, each as a plain string.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignatureInfo implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public SignatureInfo createFromParcel( Parcel parcel )
    {
      return SignatureInfo.readFromParcel( parcel );
    }

    public SignatureInfo[] newArray( int size )
    {
      return new SignatureInfo[size];
    }
  };
  public String baseString;
  public String signature;
  public String timeStamp;

  /**
   * Reads baseString, signature and timeStamp in the order writeToParcel writes them. Because all
   * three are strings, a mismatched order would silently swap values instead of failing.
   */
  public static SignatureInfo readFromParcel( Parcel parcel )
  {
    SignatureInfo signatureInfo = new SignatureInfo();
    signatureInfo.baseString = parcel.readString();
    signatureInfo.signature = parcel.readString();
    signatureInfo.timeStamp = parcel.readString();
    return signatureInfo;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( this.baseString );
    dest.writeString( this.signature );
    dest.writeString( this.timeStamp );
  }
}
