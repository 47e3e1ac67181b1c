/*
 * Holds one process-wide camera device behind a lazily created singleton. The constructor reads
 * every camera's info once and remembers the first back-facing and first front-facing ids. open
 * reuses, swaps or retries the device, and release stops preview and frees it. Both are
 * synchronized on the holder, so only one caller at a time changes the held device.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.hardware.Camera;
import android.util.Log;

/*
 * To avoid multiple camera instances, we need to hold the single camera
 * instance.
 */

public class CameraHolder
{
	private static final String TAG = "CameraHolder";

	private static final int RELEASE_CAMERA = 1;

	private static CameraHolder sHolder;

	private android.hardware.Camera mCameraDevice;
	/**
	 * Stays -1 while no device is held; open and release keep it in step with mCameraDevice.
	 */
	private int mCameraId = -1;

	private int mNumberOfCameras;
	private int mBackCameraId = -1;
	private int mFrontCameraId = -1;

	private Camera.CameraInfo[] mInfo;
	
	private boolean mIsCameraInfoError = false;

	private CameraHolder() 
	{
		mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
		mInfo = new Camera.CameraInfo[mNumberOfCameras];
		
		for (int i = 0; i < mNumberOfCameras; i++) 
		{
			mInfo[i] = new Camera.CameraInfo();
			
			try 
			{
				android.hardware.Camera.getCameraInfo(i, mInfo[i]);
			} 
			catch (RuntimeException e) 
			{
				Log.e( TAG, "Get camera info failed!!" );
				// A failed info query ends the scan here. Entries after this index stay null, and
				// the facing ids keep whatever was found so far, which can still be -1.
				mIsCameraInfoError = true;
				return;
			}
			
			if( mBackCameraId == -1 && mInfo[i].facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK ) 
			{
				mBackCameraId = i;
			}
			
			if( mFrontCameraId == -1 && mInfo[i].facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT )
			{
				mFrontCameraId = i;
			}
		}
	}

	public static synchronized CameraHolder instance()
	{
		if( sHolder == null )
		{
			sHolder = new CameraHolder();
		}

		return sHolder;
	}

	public synchronized android.hardware.Camera open(int cameraId ) 
	{
		// Asking for a different id first releases the held device, so at most one camera is held
		// at a time.
		if( mCameraDevice != null && mCameraId != cameraId )
		{
			mCameraDevice.release();
			mCameraDevice = null;
			mCameraId = -1;
		}

		if( mCameraDevice == null ) 
		{
			try 
			{
				Log.v( TAG, "open camera " + cameraId );
				// Up to three open attempts are made, 200 ms apart. If all of them throw,
				// mCameraDevice stays null and null is returned.
				mCameraDevice = android.hardware.Camera.open( cameraId );
				mCameraId = cameraId;
			}
			catch( RuntimeException e )
			{
				try 
				{
					Thread.sleep( 200 );
					// try opening the camera again
					mCameraDevice = android.hardware.Camera.open( cameraId );
					mCameraId = cameraId;
				} 
				catch( Exception exception ) 
				{
					try 
					{
						Thread.sleep( 200 );
						mCameraDevice = android.hardware.Camera
								.open( cameraId );
						mCameraId = cameraId;
					} 
					catch( Exception exception0 )
					{
						exception0.printStackTrace();
					}
				}
			}
		}
		else
		{
			try 
			{
				Log.v( TAG, "reconnect camera " + cameraId );
				// When the same id is already held, the device is reconnected instead of reopened;
				// a failure here is only printed.
				mCameraDevice.reconnect();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		return mCameraDevice;
	}
	
	public synchronized void release()
	{
		Util.Assert( mCameraDevice != null );
		// Preview is stopped before release, and the id is reset to -1 so the next open starts
		// fresh.
		mCameraDevice.stopPreview();
		Log.v( TAG, "mCameraDevice.release();" );
		mCameraDevice.release();
		mCameraDevice = null;
		mCameraId = -1;
	}
	
	public int getNumberOfCameras() 
	{
		return mNumberOfCameras;
	}
	
	public int getBackCameraId() 
	{
		return mBackCameraId;
	}
	
	public int getFrontCameraId() 
	{
		return mFrontCameraId;
	}
	
	public boolean isCameraInfoError() {
		return mIsCameraInfoError;
		
	}
	public Camera.CameraInfo[] getCameraInfo() {
		return mInfo;
		
	}
}
