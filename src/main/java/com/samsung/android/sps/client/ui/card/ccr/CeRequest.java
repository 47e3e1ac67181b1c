/*
 * One camera-engine request: an id from the request constants plus an optional parameter.
 * obtainCeRequest recycles up to ten pooled instances. Each one stays marked reserved until
 * CeRequestQueue clears the flag when the request is completed, removed or cleared.
 */
package com.samsung.android.sps.client.ui.card.ccr;

public class CeRequest
{
	// ----- Camera Engine Request ID ----- //
	public static final int CE_START_ENGINE              = 0;
	public static final int CE_STOP_ENGINE               = 1;
	public static final int CE_POST_INIT                 = 2;
	public static final int CE_START_PREVIEW             = 3;
	public static final int CE_STOP_PREVIEW              = 4;
	public static final int CE_DO_AUTOFOCUS              = 5;
	public static final int CE_DO_CAPTURE                = 6;
	public static final int CE_CHANGE_PARAM              = 7;
	public static final int CE_SET_PARAM                 = 8;
	public static final int CE_SET_ALL_PARAM             = 10;
	
	public static final int CE_START_PREVIEW_DUMMY       = 27;
	public static final int CE_STOP_PREVIEW_DUMMY        = 25;
	public static final int CE_PREPARE_RECORDING_COMPLETED = 101;
	public static final int CE_START_RECORDING_COMPLETED = 102;
	
	public static final int CE_WAIT                      = 13;
	
	public static final int CE_RESET_SETTINGS			 = 21;
	
	public static final int CE_SWITCH_CAMERA             = 20;
	
	/**
	 * These completion codes and CE_SURFACE_CREATED are matched against Message.what in the
	 * states' handleMessage, not against request ids, so their numbers can repeat request ids.
	 */
	public static final int CE_START_ENGINE_COMPLETED    = 0;
	public static final int CE_START_PREVIEW_COMPLETED   = 1;
	public static final int CE_DO_AUTOFOCUS_COMPLETED    = 2;
	public static final int CE_WAIT_COMPLETED            = 8;
	public static final int CE_SURFACE_CREATED           = 100;
	
	private static final int REQUEST_POOL_SIZE = 10;
	/**
	 * Shared by all callers; a slot is free when it is null or its request is not reserved.
	 */
	private static CeRequest[] mPool = new CeRequest[REQUEST_POOL_SIZE];

	private int mRequest;
	private Object mParam = null;
	public boolean mReserved = false;

	public CeRequest( int request, Object param )
	{
		mRequest = request;
		mParam = param;
	}

	/**
	 * Slots are scanned in order. The first null slot gets a new reserved instance; otherwise the
	 * first unreserved instance is overwritten. If all ten are reserved, a new instance is
	 * returned that is never stored in the pool.
	 */
	public static CeRequest obtainCeRequest( int request, Object param )
	{
		CeRequest msg = null;
		for( int i = 0; i < REQUEST_POOL_SIZE; i++ )
		{
			msg = mPool[i];
			if( msg == null )
			{
				msg = new CeRequest( request, param );
				msg.mReserved = true;
				mPool[i] = msg;
				return msg;
			}
			else if( !msg.mReserved )
			{
				msg.mRequest = request;
				msg.mParam = param;
				msg.mReserved = true;
				return msg;
			}
		}
		return new CeRequest( request, param );
	}

	public int getRequest()
	{
		return mRequest;
	}
	
	public void setRequest( int request )
	{
		mRequest = request;
	}

	public Object getParam()
	{
		return mParam;
	}

	/**
	 * Two requests are equal when their ids match, whatever their params; CeRequestQueue removes
	 * entries by instance instead.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if( obj == null )
		{
			return false;
		}
		if( this.getClass() != obj.getClass() )
		{
			return false;
		}

		if( ((CeRequest)obj).mRequest != this.mRequest )
		{
			return false;
		}
		return true;
	}
}
