/*
 * Transitional state while the engine starts. It accepts only CE_WAIT and completes any other
 * request as invalid. The start-engine completion moves the engine to CE_STATE_INITIALIZED and
 * pops the head.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStateInitializing extends AbstractCeState
{
	private static final String TAG = "CeStateInitializing";

	public CeStateInitializing( OCREngine ocrEngine, CeRequestQueue requestQueue, int id )
	{
		super( ocrEngine, requestQueue, id );
	}

	@Override
	public void handleMessage( Message message )
	{
		Log.v( TAG, "HandleMessage - " + message.what );

		switch( message.what )
		{
		case CeRequest.CE_START_ENGINE_COMPLETED:
			// state transition
			getOCREngine().changeEngineState( AbstractCeState.CE_STATE_INITIALIZED );
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_WAIT_COMPLETED:
			getRequestQueue().completeRequest();
			break;
		}
	}

	@Override
	public boolean handleRequest( CeRequest request )
	{
		Log.v( TAG, "HandleRequest - " + request.getRequest() );

		boolean ret = true;
		switch( request.getRequest() )
		{
		case CeRequest.CE_WAIT:
			getOCREngine().doWaitAsync((Integer)request.getParam() );
			break;
		default:
			Log.e( TAG, "invalid request id for current state" );
			getRequestQueue().completeRequest();
			ret = false;
			break;
		}

		return ret;

	}

	@Override
	public void cancelRequest( CeRequest request )
	{
		
	}

}
