/*
 * Handles requests after the engine has started. Dummy preview, stop engine and parameter requests
 * run synchronously and complete at once. Start preview, wait and autofocus are asynchronous and
 * complete only when handleMessage receives their completion code. Unknown ids are completed and
 * reported with false.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;
import android.util.Log;

public class CeStateInitialized extends AbstractCeState
{
	private static final String TAG = "CeStateInitialized";

	public CeStateInitialized( OCREngine ocrEngine, CeRequestQueue requestQueue, int id )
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
			// searchRequest scans the whole queue, not just the head. A focus completion therefore
			// pops the head whenever an autofocus is queued anywhere, and is ignored when none is
			// queued.
			if( getRequestQueue().searchRequest( CeRequest.CE_DO_AUTOFOCUS ) )
			{
				getRequestQueue().completeRequest();
			}
			break;
		case CeRequest.CE_PREPARE_RECORDING_COMPLETED:
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_WAIT_COMPLETED:
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_START_PREVIEW_COMPLETED:
			// Pops the CE_START_PREVIEW head; no state change is made here.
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
		case CeRequest.CE_START_PREVIEW:
			getOCREngine().doStartPreviewAsync();
			break;
		case CeRequest.CE_START_PREVIEW_DUMMY:
			getOCREngine().doStartPreviewDummySync();
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_POST_INIT:
			// Does no engine work; completing it only lets the next request run.
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_STOP_ENGINE:
			getOCREngine().doStopEngineSync();
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_WAIT:
			getOCREngine().doWaitAsync( (Integer)request.getParam() );
			break;
		case CeRequest.CE_CHANGE_PARAM:
			getOCREngine().doChangeParameterSync( request.getParam() );
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_SET_PARAM:
			getOCREngine().doSetParametersSync( request.getParam() );
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_SET_ALL_PARAM:
			getOCREngine().doSetAllParamsSync();
			getRequestQueue().completeRequest();
			break;
		case CeRequest.CE_DO_AUTOFOCUS:
			getOCREngine().doAutoFocusAsync();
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
