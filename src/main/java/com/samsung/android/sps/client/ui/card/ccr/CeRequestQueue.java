/*
 * Runs camera-engine requests one at a time in FIFO order. The head stays queued while the current
 * state handles it, and is popped only by completeRequest, which then schedules the next head.
 * Dispatch goes through START_FIRST_REQUEST messages on MainHandler, which hold off while
 * landscape is not active or a resume is pending. Public mutators are synchronized, and they clear
 * mReserved on each dropped request so CeRequest's pool can reuse it.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class CeRequestQueue
{
	private static final String TAG = "CeRequestQueue";
	
	private static final int START_FIRST_REQUEST = 1;
	private static final int WINDOW_FOCUS_CHANGE_DURATION = 200;
	private static final int ORIENTATION_CHANGE_DURATION = 200;
	
	private OCREngine mOCREngine = null;
	private Queue<CeRequest> mRequestQueue = new LinkedList<CeRequest>();
	/**
	 * Built with Handler's no-argument constructor, so it runs on the looper of the thread that
	 * creates this queue.
	 */
	private MainHandler mMainHandler = null;
	private StringBuilder mLogBuilder = new StringBuilder();
	
	private class MainHandler extends Handler
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
			case START_FIRST_REQUEST:
				removeMessages( START_FIRST_REQUEST );
				// Re-posts itself every 200 ms until landscape is active and no resume is pending.
				// On a resume-pending pass, the pending flag is cleared unless the keyguard is
				// locked, so a later pass can start the request.
				if( false == mOCREngine.getLandscapeActive() )
				{
					if( null != mMainHandler )
					{
						mMainHandler.sendEmptyMessageDelayed( START_FIRST_REQUEST, ORIENTATION_CHANGE_DURATION );
					}
				}
				else if( mOCREngine.isOnResumePending() )
				{
					if( null != mMainHandler )
					{
						mMainHandler.sendEmptyMessageDelayed( START_FIRST_REQUEST, ORIENTATION_CHANGE_DURATION );
					}
					if( !mOCREngine.mOCRContext.isKeyguardLocked() )
						mOCREngine.mOCRContext.mOnResumePending = false;
				}
				else
				{
					startFirstRequest();
				}
				break;
			}
		}
	}
	
	/**
	 * Hands the head to the current state without removing it. An empty queue or a null state
	 * handler means nothing is dispatched.
	 */
	private void startFirstRequest()
	{
		Log.v( TAG, "startFirstRequest" );
		if( null != mMainHandler )
		{
			mMainHandler.removeMessages( START_FIRST_REQUEST );
		}

		try
		{
			if(	mOCREngine.getCurrentStateHandler() != null )
			{
				mOCREngine.getCurrentStateHandler().handleRequest( mRequestQueue.element() );
			}
		}
		catch( NoSuchElementException e )
		{
			// queue is empty
		}
		catch( StackOverflowError e )
		{
		}
	}

	public CeRequestQueue( OCREngine engine )
	{
		mOCREngine = engine;
		mMainHandler = new MainHandler();
	}

	public synchronized void addRequest( CeRequest request )
	{
		Log.v( TAG, "addRequest" );
		mRequestQueue.add( request );
		Log.d( TAG, dumpQueue() );

		// Only an add to an empty queue starts dispatch; later adds wait for completeRequest.
		// Capture and start-engine are dispatched at once on the calling thread, and other
		// requests are posted to the handler.
		if( mRequestQueue.size() == 1 )
		{
			Log.v( TAG, "sending START_FIRST_REQUEST" );
			if( request.getRequest() == CeRequest.CE_DO_CAPTURE )
			{
				startFirstRequest();
			}
			else if( request.getRequest() == CeRequest.CE_START_ENGINE )
			{
				startFirstRequest();
			}
			else
			{
				if( null != mMainHandler )
				{
					mMainHandler.sendEmptyMessage( START_FIRST_REQUEST );
				}
			}
		}
	}
	
	public synchronized void clear()
	{
		Iterator<CeRequest> iter = mRequestQueue.iterator();

		for( ; iter.hasNext(); )
		{
			CeRequest request = iter.next();
			request.mReserved = false;
		}
		
		mRequestQueue.clear();
	}
	
	/**
	 * Pops the head, so [0 3 5] becomes [3 5]. While landscape is not active, a start is posted
	 * after 200 ms even if the queue is empty; otherwise a start is posted only when requests
	 * remain.
	 */
	public synchronized void completeRequest()
	{
		Log.v( TAG, "completeRequest" );
		Iterator<CeRequest> iter = mRequestQueue.iterator();
		try
		{
			if( iter.hasNext() )
			{
				CeRequest request = iter.next();
				request.mReserved = false;
				mRequestQueue.remove();
			}
		}
		catch( NoSuchElementException e )
		{
			// queue is empty
		}

		Log.d( TAG, dumpQueue() );
		if( false == mOCREngine.getLandscapeActive() )
		{
			if( null != mMainHandler )
			{
				mMainHandler.sendEmptyMessageDelayed( START_FIRST_REQUEST, WINDOW_FOCUS_CHANGE_DURATION );
			}
		}
		else if( mRequestQueue.size() > 0 )
		{
			mMainHandler.sendEmptyMessage( START_FIRST_REQUEST );
		}
	}

	/**
	 * Lists ids in queue order, each followed by a space, for example "[3 5 ]"; the builder is
	 * reused on every call.
	 */
	public synchronized String dumpQueue()
	{
		mLogBuilder.setLength( 0 );
		mLogBuilder.append( "[" );
		Iterator<CeRequest> iter = mRequestQueue.iterator();
		for( ; iter.hasNext(); )
		{
			CeRequest req = iter.next();
			mLogBuilder.append( req.getRequest() );
			mLogBuilder.append( ' ' );
		}
		mLogBuilder.append( "]" );
		return mLogBuilder.toString();
	}

	public synchronized CeRequest firstElement()
	{
		try
		{
			return mRequestQueue.element();
		}
		catch( NoSuchElementException e )
		{
			return null;
		}
	}

	public synchronized boolean isFirstRequest( int request )
	{
		try
		{
			return (mRequestQueue.element().getRequest() == request);
		}
		catch( NoSuchElementException e )
		{
			return false;
		}
	}

	public void removeRequest( int requestID )
	{
		removeRequest( requestID, true );
	}

	/**
	 * The head is removed only when removeFirst is set and its id matches. Later entries with that
	 * id are removed unless they are CE_START_ENGINE. Only removing the head posts a new start.
	 * Example: [3 5 5 4] with id 5 gives [3 4] and no start, while id 3 gives [5 5 4] and posts a
	 * start.
	 */
	public synchronized void removeRequest( int requestID, boolean removeFirst )
	{
		Log.v( TAG, "removeRequest - deleteFirst:" + requestID + " deleteFirst:" + removeFirst );
		if( mRequestQueue.size() < 1 )
		{
			// removing an element from an empty queue would fail
			Log.e( TAG, "removeRequest queue empty" );
			return;
		}
		
		ArrayList<CeRequest> deleteList = new ArrayList<CeRequest>();
		boolean sendFirst = false;
		try
		{
			Iterator<CeRequest> iter = mRequestQueue.iterator();

			if( iter.hasNext() )
			{
				CeRequest request = iter.next();
				if( removeFirst && request.getRequest() == requestID )
				{
					request.mReserved = false;
					deleteList.add( request );

					sendFirst = true;
				}
			}
			try {
			for( ; iter.hasNext(); )
			{
				CeRequest request = iter.next();
				if( request.getRequest() != CeRequest.CE_START_ENGINE )
				{
					if( request.getRequest() == requestID )
					{
						request.mReserved = false;
						deleteList.add( request );
					}
				}
			}

			Iterator<CeRequest> delIter = mRequestQueue.iterator();
			for( ; delIter.hasNext(); )
			{
				CeRequest request = delIter.next();
				// Matches by instance, not by id (see CeRequest.equals), so only the requests
				// collected above are removed.
				for( CeRequest deleted : deleteList )
				{
					if( deleted == request )
					{
						delIter.remove();
						break;
					}
				}
			}
			} catch( NoSuchElementException e ) {
				
			}
		}
		catch( NoSuchElementException e )
		{
		}
		
		if( true == sendFirst )
		{
			if( null != mMainHandler )
			{
				mMainHandler.sendEmptyMessage( START_FIRST_REQUEST );
			}
		}
	}
	
	/**
	 * Returns true once requestID has been seen twice; queues with zero or one entry return false
	 * at once.
	 */
	public synchronized boolean searchDuplicateRequest( int requestID )
	{
		Iterator<CeRequest> iter = mRequestQueue.iterator();
		if( mRequestQueue.size() <= 1 )
		{
			return false;
		}
		int count = 0;
		for( ; iter.hasNext(); )
		{
			CeRequest req = iter.next();
			if( req.getRequest() == requestID )
			{
				count++;
			}
			if( count >= 2 )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if any entry has requestID; the size check keeps the first next() off an empty
	 * queue.
	 */
	public synchronized boolean searchRequest( int requestID )
	{
		Iterator<CeRequest> iter = mRequestQueue.iterator();
		if( mRequestQueue.size() < 1 )
		{
			return false;
		}
		do
		{
			if( iter.next().getRequest() == requestID )
			{
				return true;
			}
		} while( iter.hasNext() );
		return false;
	}
}
