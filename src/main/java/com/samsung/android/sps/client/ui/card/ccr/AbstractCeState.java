/*
 * Base class for the engine's states. Each state holds the OCREngine, the shared CeRequestQueue
 * and one of the CE_STATE_* ids below. The queue passes its head request to the current state's
 * handleRequest. The engine's completion codes arrive through handleMessage, where a state calls
 * completeRequest so the queue can move on.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Message;

public abstract class AbstractCeState
{
	public static final int CE_STATE_IDLE = 0;
	public static final int CE_STATE_INITIALIZING = 1;
	public static final int CE_STATE_INITIALIZED = 2;
	public static final int CE_STATE_STARTING_PREVIEW = 3;
	public static final int CE_STATE_PREVIEWING = 4;
	public static final int CE_STATE_RECORDING = 5;
	public static final int CE_STATE_WAIT_FOR_SURFACE = 6;
	public static final int CE_STATE_SHUTDOWN = 7;
	public static final int CE_STATE_END_OF_DEF = 7;
	
	/**
	 * Set once in the constructor and returned by getId; callers pass one of the CE_STATE_*
	 * values.
	 */
	private int mId;
	private OCREngine mOCREngine;
	private CeRequestQueue mRequestQueue;
	protected static final String TAG = "AbstractCeState";

	public AbstractCeState(OCREngine ocrEngine, CeRequestQueue requestQueue, int id)
	{
		mOCREngine = ocrEngine;
		mRequestQueue = requestQueue;
		mId = id;
	}
	
	public int getId()
	{
		return mId;
	}

	public abstract void handleMessage( Message msg );
	
	public abstract boolean handleRequest( CeRequest request );
	
	public abstract void cancelRequest( CeRequest request );
	
	protected OCREngine getOCREngine()
	{
		return mOCREngine;
	}
	
	protected CeRequestQueue getRequestQueue()
	{
		return mRequestQueue;
	}
}
