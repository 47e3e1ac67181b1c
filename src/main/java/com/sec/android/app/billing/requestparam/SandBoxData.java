/*
 * Parcelable holder for a test mode and a test user key, written and read as two strings in the
 * same fixed order.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SandBoxData implements Parcelable
{
  /**
   * Both CREATOR methods go through readFromParcel, so the parcel layout is defined in one place.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public SandBoxData createFromParcel( Parcel parcel )
    {
      return SandBoxData.readFromParcel( parcel );
    }

    public SandBoxData[] newArray( int size )
    {
      return new SandBoxData[size];
    }
  };
  public String testMode;
  public String testUserAuthKey;

  /**
   * Read order must match writeToParcel, testMode then testUserAuthKey; changing only one side
   * swaps the two values.
   */
  public static SandBoxData readFromParcel( Parcel parcel )
  {
    SandBoxData sandBoxData = new SandBoxData();
    sandBoxData.testMode = parcel.readString();
    sandBoxData.testUserAuthKey = parcel.readString();
    return sandBoxData;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( this.testMode );
    dest.writeString( this.testUserAuthKey );
  }
}
