/*
 * Carries one call, onComplete, with a ClientInfoRequest and an SpsResult across processes over
 * Binder. Stub is the receiving side: onTransact unpacks the parcel and calls the local
 * onComplete. Proxy is the sending side: it packs the same arguments and transacts code 1. Each
 * argument travels as an int presence flag (1 present, 0 null) followed by the object's own parcel
 * form. Both objects are written back in the reply, so the caller can read back any changes the
 * receiver made.
 */
package com.samsung.android.sps.sdk.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.SpsResult;

public interface ISpsCardListListener
  extends IInterface
{
  public abstract void onComplete(ClientInfoRequest request, SpsResult result)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISpsCardListListener
  {
    private static final String DESCRIPTOR = "com.samsung.android.sps.sdk.card.ISpsCardListListener";
    /**
     * Proxy.onComplete passes this transaction code and onTransact switches on it, so both sides
     * must use the same value for the call to be dispatched.
     */
    static final int TRANSACTION_onComplete = 1;
    
    public Stub()
    {
      // Registers this object as the local implementation, so asInterface on a binder in the same
      // process returns it directly instead of wrapping it in a Proxy.
      attachInterface(this, "com.samsung.android.sps.sdk.card.ISpsCardListListener");
    }
    
    public static ISpsCardListListener asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // A non-null result means the binder lives in this process; otherwise calls go through a
      // Proxy that parcels them.
      IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sps.sdk.card.ISpsCardListListener");
      if ((localInterface != null) && ((localInterface instanceof ISpsCardListListener))) {
        return (ISpsCardListListener)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // answer with the interface descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.samsung.android.sps.sdk.card.ISpsCardListListener");
        return true;
      case 1: 
        // Throws SecurityException when the caller's interface token differs from this descriptor,
        // so a parcel meant for another interface is rejected before anything is read.
        data.enforceInterface("com.samsung.android.sps.sdk.card.ISpsCardListListener");
        ClientInfoRequest request;
        if (data.readInt() != 0) {
          request = ClientInfoRequest.CREATOR.createFromParcel(data);
        } else {
          request = null;
        }
        SpsResult result;
        if (data.readInt() != 0) {
          result = SpsResult.CREATOR.createFromParcel(data);
        } else {
          result = null;
        }
        // The reply is written only after onComplete returns, and the request and result are
        // serialized after the call so that changes the implementation made to them reach the
        // caller.
        onComplete(request, result);
        reply.writeNoException();
        if (request != null)
        {
          reply.writeInt(1);
          // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return value
          // rather than an argument.
          request.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        if (result != null)
        {
          reply.writeInt(1);
          result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
    }
    
    private static class Proxy
      implements ISpsCardListListener
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.samsung.android.sps.sdk.card.ISpsCardListListener";
      }
      
      public void onComplete(ClientInfoRequest request, SpsResult result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sps.sdk.card.ISpsCardListListener");
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (result != null)
          {
            data.writeInt(1);
            result.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows an exception recorded by the remote onTransact before any of the reply's own
          // data is read.
          reply.readException();
          // Reads the flags and objects in the order the stub wrote them and copies the returned
          // state into the caller's own objects.
          if (reply.readInt() != 0) {
            request.readFromParcel(reply);
          }
          if (reply.readInt() != 0) {
            result.readFromParcel(reply);
          }
        }
        finally
        {
          // Both parcels go back to the pool even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
