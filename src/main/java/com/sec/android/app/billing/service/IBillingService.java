/*
 * Carries requestBilling across a binder. On the caller's side, Proxy writes the interface token,
 * apiVersion, the request Bundle and etc into a Parcel and sends one transaction. On the service
 * side, Stub reads them back in the same order, calls its own requestBilling and writes the
 * returned Bundle into the reply. asInterface returns the local object itself when the service
 * lives in the caller's process, so no parcel is made then.
 */
package com.sec.android.app.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder API of BillingService: one call, requestBilling(int apiVersion, Bundle requestData,
 * String etc), answered with the response Bundle (RESPONSE_CODE, RESPONSE_MESSAGE, BILLING_INTENT).
 */
public interface IBillingService extends IInterface
{
	String DESCRIPTOR = "com.sec.android.app.billing.service.IBillingService";
	/**
	 * This is the only code Stub handles itself; onTransact passes any other code to Binder's own
	 * handling.
	 */
	int TRANSACTION_requestBilling = IBinder.FIRST_CALL_TRANSACTION;

	Bundle requestBilling(int apiVersion, Bundle requestData, String etc) throws RemoteException;

	abstract class Stub extends Binder implements IBillingService
	{
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IBillingService asInterface(IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			// queryLocalInterface finds the object attached in the Stub constructor only when the
			// binder belongs to this process; a remote binder is wrapped in a new Proxy instead.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IBillingService)
			{
				return (IBillingService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			if (code != TRANSACTION_requestBilling)
			{
				return super.onTransact(code, data, reply, flags);
			}
			// A parcel whose first item is not this DESCRIPTOR token is refused. The reads that
			// follow must keep Proxy's write order: int, Bundle, then String.
			data.enforceInterface(DESCRIPTOR);
			int apiVersion = data.readInt();
			Bundle requestData = data.readBundle(getClass().getClassLoader());
			String etc = data.readString();
			Bundle responseData = requestBilling(apiVersion, requestData, etc);
			// The no-exception marker must come before the Bundle, because Proxy calls
			// readException first and only then reads the Bundle.
			reply.writeNoException();
			reply.writeBundle(responseData);
			return true;
		}
	}

	class Proxy implements IBillingService
	{
		private final IBinder remote;

		Proxy(IBinder remote)
		{
			this.remote = remote;
		}

		@Override
		public IBinder asBinder()
		{
			return remote;
		}

		@Override
		public Bundle requestBilling(int apiVersion, Bundle requestData, String etc) throws RemoteException
		{
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeBundle(requestData);
				data.writeString(etc);
				remote.transact(TRANSACTION_requestBilling, data, reply, 0);
				reply.readException();
				return reply.readBundle(getClass().getClassLoader());
			}
			finally
			{
				// Both parcels go back to the pool whether transact or readException threw or not.
				reply.recycle();
				data.recycle();
			}
		}
	}
}
