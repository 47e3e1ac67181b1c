/*
 * Sends two requests to a remote service over Binder: fetching payment cards and registering a
 * card. Stub is the receiving side and Proxy the sending side. getPaymentCards uses code 1 and
 * sends the request (presence flag, then parcel), a support code, a transaction id and the
 * listener's binder; it returns an int written by the service, and the card result arrives later
 * through ISpsCardListListener.onComplete. registerCard uses code 2 and passes an ISpsCallback
 * binder instead of returning a value. Unlike ISpsCardListListener, neither call writes the
 * request back in the reply.
 */
package com.samsung.android.sps.sdk.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;

public interface ISpsCardManager
  extends IInterface
{
  public abstract int getPaymentCards(ClientInfoRequest request, int supportCode, String transactionId, ISpsCardListListener listener)
    throws RemoteException;
  
  public abstract void registerCard(ClientInfoRequest request, ISpsCallback callback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISpsCardManager
  {
    private static final String DESCRIPTOR = "com.samsung.android.sps.sdk.card.ISpsCardManager";
    /**
     * Codes 1 and 2 must match both the values the Proxy methods pass to transact and the cases in
     * onTransact.
     */
    static final int TRANSACTION_getPaymentCards = 1;
    static final int TRANSACTION_registerCard = 2;
    
    public Stub()
    {
      attachInterface(this, "com.samsung.android.sps.sdk.card.ISpsCardManager");
    }
    
    public static ISpsCardManager asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sps.sdk.card.ISpsCardManager");
      if ((localInterface != null) && ((localInterface instanceof ISpsCardManager))) {
        return (ISpsCardManager)localInterface;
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
      case 1: 
      {
        data.enforceInterface("com.samsung.android.sps.sdk.card.ISpsCardManager");
        ClientInfoRequest request;
        if (data.readInt() != 0) {
          request = ClientInfoRequest.CREATOR.createFromParcel(data);
        } else {
          request = null;
        }
        // Arguments are read in the order Proxy wrote them: support code, transaction id, then the
        // listener binder. asInterface turns that binder into a local object or a Proxy, or into
        // null if no binder was sent.
        int paymentCards = getPaymentCards(request, data.readInt(), data.readString(), ISpsCardListListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        // The implementation's int goes after the no-exception marker, which is where
        // Proxy.getPaymentCards reads it.
        reply.writeInt(paymentCards);
        return true;
      }
      case 2: 
      {
        data.enforceInterface("com.samsung.android.sps.sdk.card.ISpsCardManager");
        ClientInfoRequest request;
        if (data.readInt() != 0) {
          request = ClientInfoRequest.CREATOR.createFromParcel(data);
        } else {
          request = null;
        }
        // The callback binder is wrapped the same way; nothing beyond the no-exception marker is
        // written back.
        registerCard(request, ISpsCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      // answer with the interface descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.samsung.android.sps.sdk.card.ISpsCardManager");
        return true;
      }
    }
    
    private static class Proxy
      implements ISpsCardManager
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
        return "com.samsung.android.sps.sdk.card.ISpsCardManager";
      }
      
      public int getPaymentCards(ClientInfoRequest request, int supportCode, String transactionId, ISpsCardListListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sps.sdk.card.ISpsCardManager");
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeInt(supportCode);
          data.writeString(transactionId);
          // A null listener is sent as a null binder, and the stub turns that back into a null
          // listener.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Flags 0 makes this a blocking two-way call, so it returns only after the stub has
          // written the reply.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // The returned int is read before the finally block recycles the reply.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerCard(ClientInfoRequest request, ISpsCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.samsung.android.sps.sdk.card.ISpsCardManager");
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
