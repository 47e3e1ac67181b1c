/*
 * Parcelable store description holding a country, a service URL, a support phone number and a
 * nested BillingInterfaceURL. The three strings travel first, then the nested object, and
 * readFromParcel mirrors writeToParcel exactly.
 */
package com.sec.android.app.billing.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceStoreInfo implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public ServiceStoreInfo createFromParcel( Parcel parcel )
    {
      return ServiceStoreInfo.readFromParcel( parcel );
    }

    public ServiceStoreInfo[] newArray( int size )
    {
      return new ServiceStoreInfo[size];
    }
  };
  public BillingInterfaceURL billingInterfaceURL;
  public String country;
  public String serviceURL;
  public String telNoForCS;

  /**
   * Field assignment order here follows the parcel layout, not the declaration order;
   * billingInterfaceURL is read last because it is written last.
   */
  public static ServiceStoreInfo readFromParcel( Parcel parcel )
  {
    ServiceStoreInfo serviceStoreInfo = new ServiceStoreInfo();
    serviceStoreInfo.country = parcel.readString();
    serviceStoreInfo.serviceURL = parcel.readString();
    serviceStoreInfo.telNoForCS = parcel.readString();
    // The class loader of BillingInterfaceURL lets the parcel rebuild the nested object, and a
    // null written on the other side comes back as null.
    serviceStoreInfo.billingInterfaceURL = ( (BillingInterfaceURL)parcel.readParcelable( BillingInterfaceURL.class.getClassLoader() ) );
    return serviceStoreInfo;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel( Parcel dest, int flags )
  {
    dest.writeString( this.country );
    dest.writeString( this.serviceURL );
    dest.writeString( this.telNoForCS );
    dest.writeParcelable( this.billingInterfaceURL, 0 );
  }
}
