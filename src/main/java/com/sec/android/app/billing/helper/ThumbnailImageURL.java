/*
 * Parcelable holding one image URL string for each of three screen densities. readFromParcel and
 * writeToParcel both use the order mdpi, xhdpi, xxhdpi, which differs from the order the fields
 * are declared in. Any change to one method's order has to be made in the other as well.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailImageURL implements Parcelable
{
  public String xxhdpi;
  public String xhdpi;
  public String mdpi;
  public static final Parcelable.Creator<ThumbnailImageURL> CREATOR = new Parcelable.Creator(){
      @Override
      public ThumbnailImageURL createFromParcel(Parcel parcel){return readFromParcel(parcel);}

      @Override
      public ThumbnailImageURL[] newArray(int size){return new ThumbnailImageURL[size];}
  };

  @Override
  public int describeContents(){return 0;}

  public static ThumbnailImageURL readFromParcel(Parcel in){
      ThumbnailImageURL vo = new ThumbnailImageURL();
      vo.mdpi = in.readString();
      vo.xhdpi = in.readString();
      vo.xxhdpi = in.readString();
      return vo;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags){
      dest.writeString(this.mdpi);
      dest.writeString(this.xhdpi);
      dest.writeString(this.xxhdpi);
  }
}
