/*
 * Parcelable user identity made of five strings: access token, auth app ID, email, ID and name.
 * RequestParamValidator requires userID and userEmail to be non-blank, and also accessToken unless
 * the password flag is "N" or "X".
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public UserInfo createFromParcel( Parcel parcel )
    {
      return UserInfo.readFromParcel( parcel );
    }

    public UserInfo[] newArray( int size )
    {
      return new UserInfo[size];
    }
  };
  public String accessToken;
  public String authAppID;
  public String userEmail;
  public String userID;
  public String userName;

  /**
   * Reads in write order: accessToken, authAppID, userEmail, userID, userName. Because all five
   * are strings, changing only one side swaps values between fields without any error.
   */
  public static UserInfo readFromParcel( Parcel parcel )
  {
    UserInfo userInfo = new UserInfo();
    userInfo.accessToken = parcel.readString();
    userInfo.authAppID = parcel.readString();
    userInfo.userEmail = parcel.readString();
    userInfo.userID = parcel.readString();
    userInfo.userName = parcel.readString();
    return userInfo;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( this.accessToken );
    dest.writeString( this.authAppID );
    dest.writeString( this.userEmail );
    dest.writeString( this.userID );
    dest.writeString( this.userName );
  }
}
