/*
 * Starting state that accepts only CE_START_ENGINE and CE_WAIT. Both are asynchronous, so the head
 * stays queued until a completion message arrives. Any other request is logged, dropped by
 * completing it, and reported with false.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStateIdle extends AbstractCeState
{
	private static final String TAG = "CeStateIdle";

	public CeStateIdle( OCREngine ocrEngine, CeRequestQueue requestQueue, int id )
	{
		super( ocrEngine, requestQueue, id );
	}

	@Override
	public void handleMessage( Message message )
	{
		Log.v( TAG, "HandleMessage - " + message.what );
		switch( message.what )
		{
		// Only the wait completion is handled here; it pops the CE_WAIT head.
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
		case CeRequest.CE_START_ENGINE:
			getOCREngine().doStartEngineAsync();
			break;
		case CeRequest.CE_WAIT:
			// The param must be an Integer, or the cast throws.
			getOCREngine().doWaitAsync( (Integer)request.getParam() );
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
