/*
 * Final state. Each of the three stop requests runs synchronously, sets CE_STATE_SHUTDOWN and then
 * completes. Any other id is completed and returns false.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStateShutdown extends AbstractCeState
{
	private static final String TAG = "CeStateShuttingDown";

	public CeStateShutdown( OCREngine ocrEngine, CeRequestQueue requestQueue, int id )
	{
		super( ocrEngine, requestQueue, id );
	}

	@Override
	public void handleMessage( Message message )
	{
		Log.v( TAG, "handleMessage - " + message.what );
		Log.v( TAG, "message-coming means engine is still alive.." );

		Log.v( TAG, "stopping engine.." );

		// Every message, whatever its code, stops the engine again and re-enters shutdown; no
		// queued request is completed here.
		getOCREngine().doStopEngineSync();
		getOCREngine().changeEngineState( AbstractCeState.CE_STATE_SHUTDOWN );
	}

	@Override
	public boolean handleRequest( CeRequest request )
	{
		boolean ret = true;
		Log.v( TAG, "HandleRequest - " + request.getRequest() );
		switch( request.getRequest() )
		{
		case CeRequest.CE_STOP_ENGINE:
			getOCREngine().doStopEngineSync();
			// The state is set before the head is popped, the same order the other two stop cases
			// follow.
			getOCREngine().changeEngineState( AbstractCeState.CE_STATE_SHUTDOWN );
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_STOP_PREVIEW_DUMMY:
			getOCREngine().doStopPreviewDummySync();
			getOCREngine().changeEngineState( AbstractCeState.CE_STATE_SHUTDOWN );
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_STOP_PREVIEW:
			getOCREngine().doStopPreviewSync();
			getOCREngine().changeEngineState( AbstractCeState.CE_STATE_SHUTDOWN );
			getRequestQueue().completeRequest();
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
