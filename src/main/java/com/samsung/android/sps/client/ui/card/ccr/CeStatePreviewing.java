/*
 * Handles requests while preview runs. Stop, dummy-stop and parameter requests run synchronously
 * and complete at once; autofocus and wait finish later through handleMessage. Any other id,
 * including capture and start preview, is completed with no work and returns false.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStatePreviewing extends AbstractCeState
{
	private static final String TAG = "CeStatePreviewing";

	public CeStatePreviewing( OCREngine ocrEngine, CeRequestQueue requestQueue, int id )
	{
		super( ocrEngine, requestQueue, id );
	}

	@Override
	public void handleMessage( Message message )
	{
		Log.v( TAG, "HandleMessage - " + message.what );
		switch( message.what )
		{
		case CeRequest.CE_DO_AUTOFOCUS_COMPLETED:
			// The check scans the whole queue, so the head is popped only while an autofocus
			// request is still queued somewhere.
			if( getRequestQueue().searchRequest( CeRequest.CE_DO_AUTOFOCUS ) )
			{
				getRequestQueue().completeRequest();
			}
			break;
		case CeRequest.CE_PREPARE_RECORDING_COMPLETED:
			// A recording-prepare completion pops whatever request is at the head.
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
		// Starts as false; each accepted case sets it to true.
		boolean ret = false;

		switch( request.getRequest() )
		{
		case CeRequest.CE_STOP_PREVIEW_DUMMY:
			getOCREngine().doStopPreviewDummySync();
			getRequestQueue().completeRequest();
			ret = true;
			break;
		case CeRequest.CE_STOP_ENGINE:
			// Stops the preview first, then the engine, both within this one request.
			getOCREngine().doStopPreviewSync();

			getOCREngine().doStopEngineSync();
			getRequestQueue().completeRequest();
			ret = true;
			break;
		case CeRequest.CE_STOP_PREVIEW:
			getOCREngine().doStopPreviewSync();
			getRequestQueue().completeRequest();
			ret = true;
			break;
		case CeRequest.CE_CHANGE_PARAM:
			getOCREngine().doChangeParameterSync( request.getParam() );
			getRequestQueue().completeRequest();
			ret = true;
			break;
		case CeRequest.CE_SET_PARAM:
			getOCREngine().doSetParametersSync( request.getParam() );
			getRequestQueue().completeRequest();
			ret = true;
			break;
		case CeRequest.CE_SET_ALL_PARAM:
			getOCREngine().doSetAllParamsSync();
			getRequestQueue().completeRequest();
			ret = true;
			break;
		case CeRequest.CE_DO_AUTOFOCUS:
			getOCREngine().doAutoFocusAsync();
			ret = true;
			break;
		case CeRequest.CE_WAIT:
			getOCREngine().doWaitAsync( (Integer)request.getParam() );
			ret = true;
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
