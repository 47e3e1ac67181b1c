/*
 * Runs camera-based card recognition: it opens and configures a camera, takes preview frames
 * through a reusable callback buffer, and hands each accepted frame to a worker thread that runs
 * OcrEngine and reports to the listener. onPreviewFrame (producer) and nativeDetectRunnable
 * (consumer) share nativeBuffer, which is both the frame copy and the monitor they wait and notify
 * on; processingInProgress and requestStop coordinate the two threads. Expected order: set a
 * listener, optionally call hardwareSupported, call prepareScanner, then resumeScanning with the
 * SurfaceHolder. makePreviewGo, reached from resumeScanning or surfaceCreated, starts the worker
 * and the preview. pauseScanning or surfaceDestroyed stop the worker, which destroys the engine
 * when it exits.
 */
package com.sec.android.app.billing.unifiedpayment.feature.quram.ocr;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sec.android.app.billing.unifiedpayment.feature.quram.DetectionInfo;
import com.sec.android.app.billing.unifiedpayment.feature.quram.OcrEngine;
import com.sec.android.app.billing.unifiedpayment.feature.quram.Result;
import com.sec.android.app.billing.unifiedpayment.feature.quram.ocr.listener.CardScannerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the camera's preview and autofocus callback and as the preview surface's callback, so
 * the camera and surface lifecycles drive the methods below.
 */
class CardScanner implements Camera.PreviewCallback, Camera.AutoFocusCallback, SurfaceHolder.Callback {
	static final int CREDIT_CARD_TARGET_HEIGHT = 604;
	static final int CREDIT_CARD_TARGET_WIDTH = 960;
	/**
	 * Total milliseconds that connectToCamera keeps retrying after a RuntimeException;
	 * prepareScanner passes it in.
	 */
	private static final int CAMERA_CONNECT_TIMEOUT = 5000;
	private static final String TAG = "CardScannerLOG";
	/**
	 * Milliseconds connectToCamera sleeps between retries, so a 5000 ms budget allows roughly a
	 * hundred attempts.
	 */
	private static final int CAMERA_CONNECT_RETRY_INTERVAL = 50;

	/**
	 * Filled in by OcrEngine.RecognizeCardPreview on each worker iteration and passed to the
	 * listener; resetResult swaps in a fresh instance.
	 */
	private Result result = new Result();
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; resumeScanning starts the preview
	 * itself only while this is true.
	 */
	private boolean isSurfaceValid;
	/**
	 * While true, the next frame bypasses the 50 ms throttle, restarts the throttle clock and
	 * triggers setOverlayViewGuide.
	 */
	private boolean mFirstPreviewFrame = true;
	/**
	 * Its array is registered with the camera as the callback buffer; onPreviewFrame copies from
	 * it into nativeBuffer.
	 */
	private ByteBuffer mPreviewBuffer = null;
	/**
	 * Frame copy read by the worker, and also the monitor both threads synchronize on; it must be
	 * allocated (in resumeScanning) before the worker starts.
	 */
	private ByteBuffer nativeBuffer = null;
	private Thread nativeThread = null;
	private boolean mReverseCamera;
	/**
	 * Uptime of the last accepted frame; later frames arriving less than 50 ms after it are
	 * dropped.
	 */
	private long mLastPreviewTime;
	/**
	 * Zero until the worker's first iteration stamps it; 10 s after that, one iteration is flagged
	 * as a timeout.
	 */
	private long mCamStartTime;

	/**
	 * When false, every camera step in prepareScanner, resumeScanning and makePreviewGo is
	 * skipped.
	 */
	protected boolean useCamera = true;

	private Camera mCamera;
	Context mContext;
	OcrConfig mOcrConfig;

	CardScannerListener mListener;

	boolean requestStop = false; //have we been asked to stop the thread by system life cycle events?
	/**
	 * Set the first time the 10 s timeout fires, so the timeOut flag reaches the engine only once.
	 */
	boolean mTimeCheckEnd = false;

	/**
	 * setGuideRect stores its third and fourth arguments as right and bottom, so all four values
	 * are edge coordinates in preview pixels, passed unchanged to the engine and scaled by
	 * getPreviewGuide.
	 */
	Rect mGuideRect = new Rect();

	/**
	 * Counts frames that arrive while the worker is recognizing; reset by prepareScanner and after
	 * each failed recognition.
	 */
	private int numFramesSkipped;
	/**
	 * Set by the worker before recognition; while true, onPreviewFrame re-queues the buffer but
	 * copies nothing.
	 */
	private boolean processingInProgress = false;
	
	/**
	 * The worker calls onAutoFocus whenever more than 3000 ms have passed since this stamp, then
	 * restamps it.
	 */
	private long refocusTime = 0;
	/**
	 * Stamped only at worker start, so once 60000 ms have passed pendingDetect is called on every
	 * later loop iteration.
	 */
	private long pendingTime = 0;

	/**
	 * Makes sure the files directory and its tessdata subdirectory exist, and copies the asset
	 * tessdata/<dataName>.traineddata there if it is absent. Returns the tessdata path with a
	 * trailing slash, or "" only when a directory cannot be created; copy errors are logged and
	 * the path is still returned.
	 */
	public String checkTesseractFile(Context context, String dataName) {
		Log.v(TAG, "checkTesseractFile : " + dataName);

		String[] path = {
				context.getFilesDir().toString(),
				context.getFilesDir() + "/tessdata/"
		};

		// The directories are created in order, parent first; a single mkdirs failure aborts the
		// method before any copy.
		for (String p : path) {
			File file = new File(p);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					Log.v(TAG, "[QCR] ERROR: Creation of directory " + p + " on sdcard failed");
					return "";
				}
			}
		}

        File datafile = new File(path[1] + dataName + ".traineddata");
        // An existing file is left as is, so the asset is copied only on the first call after the
        // file is missing.
        if (!datafile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getAssets().open("tessdata/"+dataName+".traineddata");
                out = new FileOutputStream(path[1]+dataName+".traineddata");
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, so the > 0 test ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.e("billing.quram.ocr", "Was unable to copy " + dataName + " traineddata " + e.toString());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                }
                catch (IOException e) {
                    Log.v(TAG, "[QCR] ERROR: Creation of directory " + e.toString());
                }

                try {
                    if (out != null) {
                        out.close();
                    }
                }
                catch (IOException e) {
                    Log.v(TAG, "[QCR] ERROR: Creation of directory "+ e.toString());
                }
            }
        }    

		return path[1];
	}

	/**
	 * Same copy-if-missing scheme as checkTesseractFile, but under files/weights/ and for each
	 * listed asset name, which is used as the file name without adding an extension. Returns the
	 * weights path or "" if the directory cannot be made.
	 */
	public String checkWeightFile(Context context, List<String> str) {
		Log.v(TAG, "checkWeightFile : " + str);

		String[] path = {
				context.getFilesDir() + "/weights/"
		};

		for (String p: path) {
			File file = new File(p);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					Log.v(TAG, "[QCR] ERROR: Creation of directory " + p + " on sdcard failed");
					return "";
				}
			}
		}

		for (String s: str) {

			File datafile = new File(path[0] + s);
			// Each name is handled independently; a failed copy is logged and the loop moves on to
			// the next name.
			if (!datafile.exists()) {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = context.getAssets().open("weights/"+ s);
					out = new FileOutputStream(path[0] + s);
					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} catch (IOException e) {
					Log.v(TAG, "[QCR] ERROR: Exceptin in checkWeightFile " + e.toString());
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					}
					catch (IOException e) {
						Log.v(TAG, "[QCR] ERROR: Exceptin in checkWeightFile " + e.toString());
					}

					try {
						if (out != null) {
							out.close();
						}
					}
					catch (IOException e) {
						Log.v(TAG, "[QCR] ERROR: Exceptin in checkWeightFile " + e.toString());
					}
				}
			}
		}

		return path[0];
	}

	// SDK public functions
	public CardScanner(Context context, OcrConfig ocrConfig) {
		this.mContext = context;
		this.mOcrConfig = ocrConfig;
		this.mReverseCamera = false;

		// The guide rectangle starts out as the config's guideLineOnView; setGuideRect can replace
		// it later.
		Rect rect = this.mOcrConfig.guideLineOnView;
		setGuideRect(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Returns whatever openCamera gives, including null, on the first call that does not throw.
	 * openCamera already catches failures of Camera.open, so only other RuntimeExceptions lead to
	 * a sleep and a retry until the timeout elapses. Any other Exception sets the timeout to 0 so
	 * the loop condition fails at once. When useCamera is false, it returns null without trying.
	 */
	private Camera connectToCamera(int cameraConnectWaitRetry, int cameraConnectRetryTimeout) {
		Log.v(TAG, "connectToCamera");
		long connectAutoFocusStartTime = System.currentTimeMillis();
		if (this.useCamera) {
			do {
				try {
					return openCamera(this.mOcrConfig.cameraIdx);
				} catch (RuntimeException e) {
					Log.e(TAG, "RuntimeException in connectToCamera");
					e.printStackTrace();
					try {
							Thread.sleep((long) cameraConnectWaitRetry);
					} catch (InterruptedException ioe) {
                                                Log.e(TAG, "InterruptedException in connectToCamera");
                                                ioe.printStackTrace();
					}
				} catch (Exception e) {
                                        Log.e(TAG, "Exception in connectToCamera");
                                        e.printStackTrace();
					cameraConnectRetryTimeout = 0;
				}
			} while (System.currentTimeMillis() - connectAutoFocusStartTime < ((long) cameraConnectRetryTimeout));
		}
		Log.w(TAG, "camera connect timeout");
		return null;
	}

	/**
	 * Runs on the worker thread at the start of each detection run: it ensures the "card" training
	 * data and the fourteen weight files are in app storage, then initialises the engine with the
	 * files root. The return values of the two checks are ignored.
	 */
	private synchronized void createOcrEngine() {
		Log.v(TAG, "createOcrEngine");
		String filesDir = mContext.getFilesDir().toString();

		checkTesseractFile(mContext, "card");
		checkWeightFile(mContext, Arrays.asList("1_vseg", "2_vseg", "1_number", "2_number",
				"3_number", "4_number", "1_expr", "2_expr", "1_slash","2_slash", "3_slash", "1_apo", "1_blank",
				"1_dash"));
		OcrEngine.InitEngine(mContext, filesDir);
	}

	/**
	 * Briefly opens the configured camera to read its preview sizes, then releases it before
	 * choosing. A RuntimeException is rethrown wrapped, so the caller gets an exception rather
	 * than false.
	 */
	private boolean hardwareSupportCheck(OcrConfig ocrConfig) {
			Log.v(TAG, "hardwareSupportCheck");
			if (!CardScanner.processorSupported()) {
					Log.w(TAG, "- Processor type is not supported");
					return false;
			}
			Camera openCamera = null;
			try {
					openCamera = openCamera(ocrConfig.cameraIdx);
			} catch (RuntimeException e) {
					Log.w(TAG, "- Error opening camera: " + e);
					throw new RuntimeException(e);
			}
			if (openCamera != null) {
					List<Camera.Size> supportedPreviewSizes = openCamera.getParameters().getSupportedPreviewSizes();
					openCamera.release();
					int h = 10000;
					int w = 10000;
					Camera.Size bestPreview = null;
					// Picks the size with the smallest width difference; ties go to the smallest
					// non-negative height excess, and sizes shorter than requested are penalised
					// with 10000. Example for a 1280x720 request: 1280x720 gives (0,0) and beats
					// 1280x768 at (0,48).
					Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
					while (it.hasNext()) {
							Camera.Size size = it.next();
							int abs = Math.abs(size.width - ocrConfig.cameraPreviewWidth);
							int i = size.height - ocrConfig.cameraPreviewHeight;
							if (i < 0) {
									i = 10000;
							}
							if (w > abs || (w == abs && h > i)) {
									h = i;
									w = abs;
									bestPreview = size;
							}
							Log.v(TAG, "supported camera preview : " + size.width + ", " + size.height);
					}
					if (bestPreview != null) {
							ocrConfig.cameraPreviewWidth = bestPreview.width;
							ocrConfig.cameraPreviewHeight = bestPreview.height;
					}

					boolean fullHD = false;
					boolean hd = false;
					boolean sd = false;
					// This tier check then overrides the closest-size pick with 1920x1080,
					// 1280x720 or 640x480, the first of these that is supported.
					for (Camera.Size size: supportedPreviewSizes) {
							if (size.width == 1920 && size.height == 1080) {
									fullHD = true;
							}
							if (size.width == 1280 && size.height == 720) {
									hd = true;
							}
							if (size.width == 640 && size.height == 480) {
									sd = true;
							}
					}
					if (fullHD) {
							ocrConfig.cameraPreviewWidth = 1920;
							ocrConfig.cameraPreviewHeight = 1080;
					} else if (hd) {
							ocrConfig.cameraPreviewWidth = 1280;
							ocrConfig.cameraPreviewHeight = 720;
					} else if (sd) {
							ocrConfig.cameraPreviewWidth = 640;
							ocrConfig.cameraPreviewHeight = 480;
					} else {
							Log.w(TAG, "- Camera resolution is insufficient");
					}
					Log.v(TAG, "Selected camera Preview : " + ocrConfig.cameraPreviewWidth + ", " + ocrConfig.cameraPreviewHeight);
					// Whatever was selected above, the config leaves here set to 1920x1080;
					// prepareScanner passes that to setPreviewSize and resumeScanning uses it to
					// size the buffers.
					ocrConfig.cameraPreviewWidth = 1920;
					ocrConfig.cameraPreviewHeight = 1080;

					return true;
			}
			Log.w(TAG, "- No camera found");
			return false;
	}
    
	/**
	 * Returns true only if the camera lists the given focus mode; it is used for both
	 * FOCUS_MODE_AUTO and FOCUS_MODE_CONTINUOUS_PICTURE.
	 */
	private boolean isCameraSupportAutoFocus(Camera.Parameters cameraParameters, String mode) {
					boolean forcusModes = false;
					Log.v("CardScannerLOG", "isCameraSupportAutoFocus");
					List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
					if (supportedFocusModes.contains(mode)) {
									forcusModes = true;
					}
					Log.v("CardScannerLOG", "forcusModes = " + forcusModes);
					return forcusModes;
	}
	
	/**
	 * Binds the surface, starts the worker if none is alive and starts preview plus a one-shot
	 * autofocus whose callback is onAutoFocus. A false return is ignored by both callers. The
	 * worker synchronizes on nativeBuffer, which resumeScanning allocates before this object is
	 * registered as the surface callback.
	 */
	private synchronized boolean makePreviewGo(SurfaceHolder holder) {
		Log.v(TAG, "makePreviewGo");
		// Resetting this makes the first frame of the new preview pass the throttle and redraw the
		// overlay guide.
		this.mFirstPreviewFrame = true;
		if (this.useCamera) {
			try {
				this.mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e("billing.quram.ocr", "can't set preview display", e);
				return false;
			}
			this.processingInProgress = false;
			try {
				if (this.nativeThread == null || !this.nativeThread.isAlive()) {
					// requestStop must be cleared before the new thread starts, or its loop would
					// exit at once after a previous pause.
					this.requestStop = false;
					this.nativeThread = new Thread(this.nativeDetectRunnable);
					this.nativeThread.start();
				}

				this.mCamera.startPreview();
				this.mCamera.autoFocus(this);
			} catch (RuntimeException e2) {
				Log.e("billing.quram.ocr", "startPreview failed on camera. Error: ", e2);
				return false;
			}
		}
		return true;
	}

	/**
	 * cameraNo 0 selects facing 0 (back); any other value selects facing 1 (front). Opens the
	 * first camera with that facing, moves on to the next match if Camera.open throws, and returns
	 * null if none opens.
	 */
	private static Camera openCamera(int cameraNo) {
		Log.v(TAG, "openCamera : " + cameraNo);
		Camera camera = null;
		int facing = 1;
		if (cameraNo == 0) {
			facing = 0;
		}
		boolean open = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i=0; (i<Camera.getNumberOfCameras()) && !open; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				try {
                	camera = Camera.open(i);
                    open = true;
                    Log.v(TAG, "open " + i + " camera");
                } catch (RuntimeException e) {
                    Log.v(TAG, "RuntimeException in openCamera : ");
                    e.printStackTrace();
				}
            }
		}

		return camera;
	}

	public static boolean processorSupported() {
		Log.v(TAG, "processorSupported");
		return true;
	}

	/**
	 * The field is cleared before the camera is stopped, so onAutoFocus and onPreviewFrame, which
	 * test mCamera for null, stop touching it. The callback is removed and the camera released
	 * even if setPreviewDisplay(null) throws IOException.
	 */
	private synchronized void releaseCamera() {
		Log.v(TAG, "releaseCamera");

		Camera cameraTmp = this.mCamera;
		this.mCamera = null;

		if (cameraTmp != null) {
			try {
				cameraTmp.stopPreview();
				cameraTmp.setPreviewDisplay(null);
			} catch (IOException e) {
				Log.w("billing.quram.ocr", "can't stop preview display", e);
			}
			cameraTmp.setPreviewCallback(null);
			cameraTmp.release();
		}
	}

	private synchronized void releaseOcrEngine() {
		Log.v(TAG, "releaseOcrEngine");
		OcrEngine.DestroyEngine();
	}

	/**
	 * Adds dimen to the current exposure compensation; if the sum exceeds the maximum, it wraps to
	 * the minimum rather than clamping. prepareScanner passes 0, which reapplies the current
	 * value. A rejected setParameters is only logged.
	 */
	private void setCameraBrightness(Camera camera, int dimen) {
		Log.v(TAG, "setCameraBrightness : " + dimen);
		Camera.Parameters parameters = camera.getParameters();
		int minimumExposure = parameters.getMinExposureCompensation();
		int maximumExposure = parameters.getMaxExposureCompensation();
		int currentExposure = parameters.getExposureCompensation();
		currentExposure += dimen;
		if (currentExposure > maximumExposure) {
			currentExposure = minimumExposure;
		}
		parameters.setExposureCompensation(currentExposure);

		try {					
				camera.setParameters(parameters);
		} catch (RuntimeException e) {
				Log.v(TAG, "RunetimeException in setCameraBrightness");
				e.printStackTrace();
		}
	}

	private void setCameraDisplayOrientation(Camera camera) {
		Log.v(TAG, "setCameraDisplayOrientation");
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		// The angle math below uses the CameraInfo of camera id 0, not of mOcrConfig.cameraIdx.
		Camera.getCameraInfo(0, camInfo);

		int previewDegrees = 0;
		int realDegrees = 0;

		if(this.mOcrConfig.useCustomPreviewDegree) {
			previewDegrees = this.mOcrConfig.customPreviewDegrees;
		} else {

			// Maps config orientation 0 to 270 degrees and 2 to 90 degrees; any other value maps
			// to 0.
			switch (this.mOcrConfig.orientation) {
				case 0:
					previewDegrees = 270;
					break;
				case 2:
					previewDegrees = 90;
					break;
				default:
					previewDegrees = 0;
					break;
			}

		}

		Log.i("QURAM_SET", "info.orientation = " + camInfo.orientation);

		if(camInfo.orientation == 270)
		{
			 OcrEngine.setReverseCamera(true);
		}

		// Front cameras are mirrored: with a sensor at 270 and a preview angle of 90, (270+90)%360
		// is 0 and (360-0)%360 is 0. Back cameras subtract instead: a sensor at 90 with a preview
		// angle of 270 gives (90-270+360)%360, which is 180.
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			realDegrees = (camInfo.orientation + previewDegrees) % 360;
			realDegrees = (360 - realDegrees) % 360;
		} else {
			realDegrees = (camInfo.orientation - previewDegrees + 360) % 360;
		}

		// mReverseCamera is copied into mOcrConfig.reverseCamera by the worker on every iteration;
		// it is also forced true when cameraIdx is 1.
		if(camInfo.orientation == 270) {
			this.mReverseCamera = true;
		} else {
			this.mReverseCamera = false;
		}

		if(this.mOcrConfig.cameraIdx == 1) {
			this.mReverseCamera = true;
		}

		camera.setDisplayOrientation(realDegrees); 
	}

	// SDK public functions
	public void cardScannerStartListener(CardScannerListener listener) {
        Log.v(TAG, "cardScannerStartListener");
		// Must be set before the preview starts: onPreviewFrame and the worker call the listener
		// without a null check.
		this.mListener =listener;
	}

	public void endScanning() {
        Log.v(TAG, "endScanning");
		pauseScanning();
	}

	/**
	 * width and height are not used; only the original dimensions reach getPreviewGuide.
	 */
	public Rect getGuideFrame(int width, int height, int origWidth, int origHeight) {
        Log.v(TAG, "getGuideFrame : " + width + ", " + height + ", " + origWidth + ", " + origHeight);
		return getPreviewGuide(origWidth, origHeight);
	}
	
	public Rect getPreviewGuide(int width, int height) {
        Log.v(TAG, "getPreviewGuide : " + width +", " + height);
		Rect previewGuide = new Rect();
		// The view width is divided by the preview height and the view height by the preview
		// width. Example: a 720x1280 view with a 1920x1080 preview gives min(0.667, 0.667), so a
		// guide left edge of 100 becomes 66 after truncation.
		float scale = Math.min((((float) width) / ((float) this.mOcrConfig.cameraPreviewHeight)),
				(((float) height) / ((float) this.mOcrConfig.cameraPreviewWidth)));
		previewGuide.left = (int) (((float) this.mGuideRect.left) * scale);
		previewGuide.top = (int) (((float) this.mGuideRect.top) * scale);
		previewGuide.right = (int) (((float) this.mGuideRect.right) * scale);
		previewGuide.bottom = (int) (((float) this.mGuideRect.bottom) * scale);
		return previewGuide;
	}

	public boolean hardwareSupported(OcrConfig ocrConfig) {
        Log.v(TAG, "hardwareSupported");
		return hardwareSupportCheck(ocrConfig);
	}

	@Override
	public void onAutoFocus(boolean arg0, Camera arg1) {
                Log.v(TAG, "onAutoFocus");
		// Returns early once releaseCamera has cleared the field; this method is reached both from
		// the camera after autoFocus and from the worker every 3 s.
		if (this.mCamera == null) {
			return;
		}
		try {						
			// Cancels the one-shot autofocus, then switches to continuous-picture focus when it is
			// supported. setParameters is called even when the mode is unchanged, and errors are
			// only logged.
			arg1.cancelAutoFocus();
			Camera.Parameters parameters = arg1.getParameters();												
			if (this.isCameraSupportAutoFocus(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			arg1.setParameters(parameters);
		} catch (RuntimeException e) {
                        Log.e(TAG, "RuntieException in onAutoFocus : ", e);
		}
	}

	@Override
	public synchronized void onPreviewFrame(byte[] frame, Camera arg1) {
		if (frame == null) {
			Log.w(TAG, "frame is null! skipping");
		} else {
			// With setPreviewCallbackWithBuffer, the camera delivers frames only into buffers
			// queued with addCallbackBuffer, so the buffer is queued again on every frame,
			// including skipped ones.
			if (!(this.mCamera == null || this.mPreviewBuffer == null)) {
				this.mPreviewBuffer.rewind();
				this.mCamera.addCallbackBuffer(this.mPreviewBuffer.array());
			}
			if (this.processingInProgress) {
				this.numFramesSkipped++;
			} else {
				if (this.mFirstPreviewFrame) {
					this.mLastPreviewTime = SystemClock.uptimeMillis();
					this.mFirstPreviewFrame = false;
					this.mListener.setOverlayViewGuide();
				} else {
					long nowTime = SystemClock.uptimeMillis();
					// Accepts at most one frame per 50 ms; a dropped frame does not advance
					// mLastPreviewTime.
					if (nowTime - this.mLastPreviewTime < 50) {
						return;
					}
					this.mLastPreviewTime = nowTime;
				}

				// Both buffers are rewound so put copies all of mPreviewBuffer from index 0;
				// resumeScanning gives them equal capacity. notify wakes the worker from its
				// wait(50).
				synchronized(this.nativeBuffer) {
					this.mPreviewBuffer.rewind();
					this.nativeBuffer.rewind();
					this.nativeBuffer.put(this.mPreviewBuffer);
					this.nativeBuffer.notify();
				}
			}
		}
	}

    public void pauseScanning() {
        Log.v(TAG, "pauseScanning");
        // The worker checks this flag after each recognition and at the loop head, then destroys
        // the engine on exit; the camera is released right away.
        this.requestStop = true;
        this.mFirstPreviewFrame = true;		
		this.releaseCamera();
	}

	public synchronized void prepareScanner() {
        Log.v(TAG, "prepareScanner");
		this.mFirstPreviewFrame = true;
		this.numFramesSkipped = 0;
		if (this.useCamera && this.mCamera == null) {
			this.mCamera = connectToCamera(CAMERA_CONNECT_RETRY_INTERVAL, CAMERA_CONNECT_TIMEOUT);
			if (this.mCamera == null) {
				Log.e("billing.quram.ocr", "prepare scanner couldn't connect to camera!");
				return;
			}
			Log.v(TAG, "camera is connected");
			setCameraDisplayOrientation(this.mCamera);
			setCameraBrightness(this.mCamera, 0);

			// Preview size comes from the config, which hardwareSupportCheck may have rewritten;
			// zoom is reset to 0.
			Camera.Parameters cameraParameters = this.mCamera.getParameters();
            cameraParameters.setPreviewSize(this.mOcrConfig.cameraPreviewWidth, this.mOcrConfig.cameraPreviewHeight);
			cameraParameters.setZoom(0);
			if (this.isCameraSupportAutoFocus(cameraParameters, Camera.Parameters.FOCUS_MODE_AUTO)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// pick the range with the highest maximum fps
			int[] previewfpsrange = new int[]{1, 1};
			// Keeps the first range with the largest maximum, because later ranges with an equal
			// maximum are not greater. Example: [15000,15000], [7000,30000], [30000,30000] yields
			// [7000,30000]. If no range exceeds 1, {1,1} is applied.
			for (int[] fpsRange : cameraParameters.getSupportedPreviewFpsRange()) {

				if (fpsRange[1] > previewfpsrange[1]) {
					previewfpsrange[1] = fpsRange[1];
					previewfpsrange[0] = fpsRange[0];
				}
			}

			cameraParameters.setPreviewFpsRange(previewfpsrange[0], previewfpsrange[1]);
			try {
				// A rejected parameter set is only logged, so the camera keeps its previous
				// settings and the method still returns normally.
				this.mCamera.setParameters(cameraParameters);
			} catch (RuntimeException e) {
                                Log.e(TAG, "RuntimeException in prepareScanner");
                                e.printStackTrace();
			}
		} else if (!this.useCamera) {
			Log.w(TAG, "useCamera is false!");
		} else if (this.mCamera != null) {
			Log.v(TAG, "we already have a camera instance: " + this.mCamera);
		}
	}

	public void resetResult() {
            Log.v(TAG, "resetResult");
            this.result = new Result();
	}

	public synchronized boolean resumeScanning(SurfaceHolder surfaceHolder) {
        Log.v(TAG, "resumeScanning");
        // A connection failure in prepareScanner leaves mCamera null, which the next check turns
        // into a false return.
        if (this.mCamera == null) {
			prepareScanner();
		}
		if (this.useCamera && this.mCamera == null) {
			Log.i(TAG, "null camera. failure");
			return false;
		}
		if (this.useCamera && this.mPreviewBuffer == null) {
			// Integer division makes bits-per-pixel/8 equal 1 for a 12-bit format, so 1920x1080
			// gives 1920*1080*1*3/2 = 3110400 bytes. The buffers are allocated only once and
			// reused on later resumes.
			int bufferLength = (((this.mOcrConfig.cameraPreviewWidth * this.mOcrConfig.cameraPreviewHeight)
						* (ImageFormat.getBitsPerPixel(this.mCamera.getParameters().getPreviewFormat()) / 8)) * 3) / 2;
			this.mPreviewBuffer = ByteBuffer.allocateDirect(bufferLength);
			this.nativeBuffer = ByteBuffer.allocateDirect(bufferLength);
		}
		if (this.useCamera) {
			this.mCamera.addCallbackBuffer(this.mPreviewBuffer.array());
		}
		// Adding the callback here means surfaceCreated can only arrive after the buffers above
		// exist. The value 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(3);
		if (this.useCamera) {
			this.mCamera.setPreviewCallbackWithBuffer(this);
		}
		// If the surface already exists (resuming without it being recreated), surfaceCreated will
		// not fire again, so the preview is started here instead.
		if (this.isSurfaceValid) {
			makePreviewGo(surfaceHolder);
		}
		return true;
	}

	public void setFlash(boolean torchOn) throws Exception {
        // "torch" and "off" are the Camera.Parameters flash mode values. With no camera it returns
        // silently; a RuntimeException is logged and rethrown as a checked Exception.
        Log.v(TAG, "setFalsh : " + torchOn);
        if (this.mCamera == null) {
            return;
        }
        try {
            Camera.Parameters cameraParam = this.mCamera.getParameters();
            String flashMode = "off";
            if (torchOn) {
                flashMode = "torch";
            }
            cameraParam.setFlashMode(flashMode);
            this.mCamera.setParameters(cameraParam);
        } catch (RuntimeException e) {
                        Log.e(TAG, "RuntimeException in setFalsh");
                        e.printStackTrace();
                        throw new Exception("RuntimeException in setFalsh");
        }
	}

	public void setGuideRect(int x, int y, int width, int height) {
		Log.v(TAG, "setGuideRect : " + x + ", " + y + ", " + width + ", " + height);
		mGuideRect.left = x;
		mGuideRect.top = y;
		mGuideRect.right = width;
		mGuideRect.bottom = height;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, String.format("Preview.surfaceChanged(holder?:%b, f:%d, w:%d, h:%d )", (holder != null), format, width, height));
	}

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated");
        // Without a camera, the surface is not marked valid, so a later resumeScanning will not
        // start the preview on it until surfaceCreated runs again.
        if (this.mCamera == null && this.useCamera) {
            Log.wtf("billing.quram.ocr", "CardScanner.surfaceCreated() - camera is null!");
        } else {
            this.isSurfaceValid = true;
            makePreviewGo(holder);
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
        if (this.mCamera != null) {
            try {
                // The interrupt wakes the worker from wait(50); it logs the InterruptedException,
                // then sees requestStop and exits. Clearing nativeThread lets makePreviewGo start
                // a new worker. The camera is only stopped here, not released.
                this.requestStop = true;
                if (this.nativeThread != null) {
                    this.nativeThread.interrupt();
                }
                this.nativeThread = null;
				this.mCamera.stopPreview();
            } catch (Exception e) {
                Log.e("billing.quram.ocr", "error stopping camera", e);
            }
        }
        this.isSurfaceValid = false;
    }

	/**
	 * Body of the worker thread. Each run creates the engine on entry and destroys it on exit, and
	 * it holds the nativeBuffer monitor for a whole iteration, including recognition. It ends when
	 * requestStop is set or after the first successful detection.
	 */
	Runnable nativeDetectRunnable = new Runnable() {
		@Override
		public void run() {
            Log.v(TAG, "nativeDetectRunnable");
			DetectionInfo dInfo = new DetectionInfo();
			boolean isSuccess = false;
			boolean timeOut = false;
            CardScanner.this.createOcrEngine();
			CardScanner.this.refocusTime = SystemClock.uptimeMillis();
			CardScanner.this.pendingTime = SystemClock.uptimeMillis();
			while (!CardScanner.this.requestStop) {
				synchronized(CardScanner.this.nativeBuffer) {
					// Autofocus is re-triggered every 3 s from this thread using whatever mCamera
					// holds at that moment.
					if(SystemClock.uptimeMillis() - CardScanner.this.refocusTime > 3000) {
						CardScanner.this.onAutoFocus(false, CardScanner.this.mCamera);
						CardScanner.this.refocusTime = SystemClock.uptimeMillis();
					}
					if(SystemClock.uptimeMillis() - CardScanner.this.pendingTime > 60000) {
						CardScanner.this.mListener.pendingDetect();
					}
					isSuccess = false;
					timeOut = false;
					if(CardScanner.this.mCamStartTime == 0) {
						CardScanner.this.mCamStartTime = SystemClock.uptimeMillis();
					}
					if(SystemClock.uptimeMillis() - CardScanner.this.mCamStartTime > 10000
								&& !CardScanner.this.mTimeCheckEnd) {
						CardScanner.this.mTimeCheckEnd = true;
						timeOut = true;
					}
					// wait releases the monitor so onPreviewFrame can copy a frame in. It returns
					// on notify or after 50 ms, so recognition may run again on the previous
					// buffer contents.
					try {
						CardScanner.this.nativeBuffer.wait(50);
					} catch (InterruptedException e1) {
                        Log.e(TAG, "InterruptedException in nativeDetectRunnable");
                        e1.printStackTrace();
					}
					// From here to the end of the iteration, onPreviewFrame only re-queues buffers
					// and counts skips.
					CardScanner.this.processingInProgress = true;

					CardScanner.this.mOcrConfig.reverseCamera = CardScanner.this.mReverseCamera;
					CardScanner.this.mOcrConfig.frameBuffer = CardScanner.this.nativeBuffer;
					CardScanner.this.mOcrConfig.dInfo = dInfo;
					CardScanner.this.mOcrConfig.timeOut = timeOut;

                    int ret = 0;
						//During camera preview
						 ret = OcrEngine.RecognizeCardPreview(
								 CardScanner.this.nativeBuffer.array(),
								 CardScanner.this.mGuideRect.left,
								 CardScanner.this.mGuideRect.top,
								 CardScanner.this.mGuideRect.right,
								 CardScanner.this.mGuideRect.bottom,
								 CardScanner.this.mOcrConfig.cameraPreviewWidth,
								 CardScanner.this.mOcrConfig.cameraPreviewHeight,
								 CardScanner.this.result);

                    // Any nonzero return from the engine counts as a detection.
                    isSuccess = ret != 0;

					// A stop requested during recognition skips both listener callbacks.
					if (CardScanner.this.requestStop) {
							break;
					}
					// The guide colour is updated after every recognition, successful or not.
					CardScanner.this.mListener.changeGuideColor(CardScanner.this.result);
					if (!isSuccess || ret == 0) {
							CardScanner.this.processingInProgress = false;
							CardScanner.this.numFramesSkipped = 0;
							Thread.yield();
					} else {
							if (!CardScanner.this.requestStop) {
									CardScanner.this.mListener.onCardDetected(CardScanner.this.result);
							}
							break;
					}
				}
			}
            CardScanner.this.releaseOcrEngine();
		}
	};
}
