/*
 * Parcelable container for a gift-card request: app service ID, country, language, server URL,
 * user and device info, time offset and UX version. The CREATOR builds instances through
 * readFromParcel, and writeToParcel writes the same nine values in the same order, so the two
 * methods must change together or every later field is read into the wrong slot. The userInfo it
 * carries is what RequestParamValidator checks before the request is used.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

import com.sec.android.app.billing.requestparam.DeviceInfo;
import com.sec.android.app.billing.requestparam.UserInfo;

public class GiftCardData implements Parcelable
{
  public String appServiceID;
  public String country;
  public String language;
  public String upServerURL;
  public UserInfo userInfo;
  /**
   * Starts as "A" for a newly built object, but readFromParcel replaces it with whatever string
   * was parceled.
   */
  private String platformCode = "A";
  public DeviceInfo deviceInfo;
  public String timeOffset;
  public String uxVersion;
  public static final Parcelable.Creator<GiftCardData> CREATOR = new Parcelable.Creator(){
      @Override
      public GiftCardData createFromParcel(Parcel parcel){return readFromParcel(parcel);}

      @Override
      public GiftCardData[] newArray(int size){return new GiftCardData[size];}
  };

  @Override
  public int describeContents(){return 0;}

  public static GiftCardData readFromParcel(Parcel in){
      GiftCardData vo = new GiftCardData();
      vo.appServiceID = in.readString();
      vo.country = in.readString();
      vo.language = in.readString();
      vo.upServerURL = in.readString();
      // Nested Parcelables are read back with the class loader of the expected type; this only
      // works because writeToParcel writes userInfo at this same position.
      vo.userInfo = ((UserInfo)in.readParcelable(UserInfo.class.getClassLoader()));
      vo.platformCode = in.readString();
      vo.deviceInfo = ((DeviceInfo)in.readParcelable(DeviceInfo.class.getClassLoader()));
      vo.timeOffset = in.readString();
      vo.uxVersion = in.readString();
      return vo;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags){
      dest.writeString(this.appServiceID);
      dest.writeString(this.country);
      dest.writeString(this.language);
      dest.writeString(this.upServerURL);
      // Flags 0 are passed to the nested object rather than the caller's flags.
      dest.writeParcelable(this.userInfo, 0);
      dest.writeString(this.platformCode);
      dest.writeParcelable(this.deviceInfo, 0);
      dest.writeString(this.timeOffset);
      dest.writeString(this.uxVersion);
  }
}
