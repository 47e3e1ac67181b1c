/*
 * Holds the details of one payment card and moves them between processes as a Parcelable: id,
 * brand, source, last four digits, art URL, billing address, whether a CVV is needed, and a
 * metadata Bundle. Instances are built either through Builder, which copies each field it
 * collected, or from a Parcel via CREATOR, which calls readFromParcel. writeToParcel and
 * readFromParcel must list the fields in the same order, because a Parcel carries no field names.
 */
package com.samsung.android.sps.sdk.card;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sps.sdk.Address;

public class SpsCardInfo
  implements Parcelable
{
  /**
   * Parcel readers use this to rebuild SpsCardInfo objects and arrays of them.
   */
  public static final Parcelable.Creator<SpsCardInfo> CREATOR = new Parcelable.Creator<SpsCardInfo>()
  {
    public SpsCardInfo createFromParcel(Parcel parcel)
    {
      return new SpsCardInfo(parcel);
    }
    
    public SpsCardInfo[] newArray(int size)
    {
      return new SpsCardInfo[size];
    }
  };
  private SpaySdk.Brand brand;
  private Address billingAddr;
  private String cardArtUrl;
  private Bundle cardMetaData;
  private String cardId;
  private int cardSrc;
  private boolean cvvRequired;
  private String last4;
  
  public SpsCardInfo() {}
  
  public SpsCardInfo(Parcel parcel)
  {
    // Starts from the default field values, then overwrites each one from the parcel.
    this();
    readFromParcel(parcel);
  }
  
  private SpsCardInfo(Builder builder)
  {
    this.brand = builder.brand;
    this.cardSrc = builder.cardSrc;
    this.cardId = builder.cardId;
    this.last4 = builder.last4;
    this.cardArtUrl = builder.cardArtUrl;
    this.billingAddr = builder.billingAddr;
    this.cvvRequired = builder.cvvRequired;
    this.cardMetaData = builder.cardMetaData;
  }
  
  public int describeContents()
  {
    // 0 means the parcel carries no file descriptors.
    return 0;
  }
  
  public Address getBillingAddr()
  {
    return this.billingAddr;
  }
  
  public SpaySdk.Brand getBrand()
  {
    return this.brand;
  }
  
  public String getCardArtUrl()
  {
    return this.cardArtUrl;
  }
  
  public String getCardId()
  {
    return this.cardId;
  }
  
  public Bundle getCardMetaData()
  {
    return this.cardMetaData;
  }
  
  public int getCardSrc()
  {
    return this.cardSrc;
  }
  
  public String getLast4()
  {
    return this.last4;
  }
  
  public boolean isCvvRequired()
  {
    return this.cvvRequired;
  }
  
  public void readFromParcel(Parcel parcel)
  {
    this.cardId = parcel.readString();
    // Brand and Address go through readValue, which reads the type tag written by writeValue; the
    // class loader lets the parcelled class be found.
    this.brand = ((SpaySdk.Brand)parcel.readValue(SpaySdk.Brand.class.getClassLoader()));
    this.cardSrc = parcel.readInt();
    this.last4 = parcel.readString();
    this.cardArtUrl = parcel.readString();
    this.billingAddr = ((Address)parcel.readValue(Address.class.getClassLoader()));
    // writeToParcel stores cvvRequired boxed, so it is read back as a Boolean value and unboxed.
    this.cvvRequired = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
    this.cardMetaData = parcel.readBundle();
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.cardId);
    parcel.writeValue(this.brand);
    parcel.writeInt(this.cardSrc);
    parcel.writeString(this.last4);
    parcel.writeString(this.cardArtUrl);
    parcel.writeValue(this.billingAddr);
    // The write order is id, brand, source, last four, art URL, address, CVV flag, metadata, and
    // readFromParcel reads in that same order.
    parcel.writeValue(Boolean.valueOf(this.cvvRequired));
    parcel.writeBundle(this.cardMetaData);
  }
  
  public static class Builder
  {
    private Address billingAddr;
    private SpaySdk.Brand brand;
    private String cardArtUrl;
    private Bundle cardMetaData;
    private String cardId;
    private int cardSrc;
    private boolean cvvRequired;
    private String last4;
    
    /**
     * Fields that were never set keep Java defaults: null references, cardSrc 0 and cvvRequired
     * false.
     */
    public SpsCardInfo build()
    {
      return new SpsCardInfo(this);
    }
    
    public Builder setBillingAddr(Address billingAddr)
    {
      this.billingAddr = billingAddr;
      return this;
    }
    
    public Builder setBrand(SpaySdk.Brand brand)
    {
      this.brand = brand;
      return this;
    }
    
    public Builder setCVVRequired(boolean cvvRequired)
    {
      this.cvvRequired = cvvRequired;
      return this;
    }
    
    public Builder setCardArtUrl(String cardArtUrl)
    {
      this.cardArtUrl = cardArtUrl;
      return this;
    }
    
    public Builder setCardId(String cardId)
    {
      this.cardId = cardId;
      return this;
    }
    
    public Builder setCardMetaData(Bundle cardMetaData)
    {
      this.cardMetaData = cardMetaData;
      return this;
    }
    
    public Builder setCardSrc(int cardSrc)
    {
      this.cardSrc = cardSrc;
      return this;
    }
    
    public Builder setLastFour(String last4)
    {
      this.last4 = last4;
      return this;
    }
  }
}
