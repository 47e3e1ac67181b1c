/*
 * Drives the device camera for card recognition: it opens the camera, sizes and starts the preview
 * on a SurfaceView, runs touch and continuous autofocus, and hands a single preview frame to a
 * recognition listener on demand. Callers mostly enqueue numbered requests on CeRequestQueue
 * through the schedule methods, while the do methods do the camera work, and mCurrentState, picked
 * from mStateDepot by changeEngineState, receives every message posted to StateMessageHandler.
 * Opening the camera and the blocking startPreview call run on their own threads and report back
 * by posting messages 0 and 1; autofocus completion posts 2, surface creation 100 and wait
 * timeouts 8. mCameraDevice and mParameters are shared by all these paths, most methods skip work
 * while either is null, and every parameter change is written back with setParameters. Fatal
 * errors reach ErrorMessageHandler, which finishes the OCR context with the error code.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.android.sps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OCREngine implements SurfaceHolder.Callback, OCRSettings.OnOCRSettingsChangedObserver {
    /**
     * Gates the extra preview-detection log lines in CameraPreviewCallback and
     * setOCRPreviewDetectStart.
     */
    private boolean DEBUG = false;

    private static final String TAG = "OCREngine";

    /**
     * FOCUS_* values are what mFocusState holds and what updateFocusIndicator passes to
     * OnFocusStateChangedListener.
     */
    public static final int FOCUS_NOT_STARTED = 0;

    public static final int FOCUSING = 1;

    public static final int FOCUS_SUCCESS = 2;

    public static final int FOCUS_FAIL = 3;

    public static final int FOCUS_CANCELLED = 4;

    public static final int FOCUS_RESTART = 5;

    public static final int RES_AUTOFOCUS_FAIL = 0;

    public static final int RES_AUTOFOCUS_SUCCESS = 1;

    public static final int RES_AUTOFOCUS_CANCELED = 2;

    public static final int RES_AUTOFOCUS_FOCUSING = 3;

    public static final int RES_AUTOFOCUS_RESTART = 4;

    public static final int RES_AUTOFOCUS_PRE_FAIL = 5;

    public static final int RES_AUTOFOCUS_PRE_SUCCESS = 6;

    /**
     * Negative codes passed to ErrorMessageHandler and from there to finishOnError.
     */
    public static final int ERROR_CAMERA_OPEN = -1;

    public static final int ERROR_START_PREVIEW = -2;

    public static final int ERROR_INVALID_FIRMWARE_VERSION = -3;

    public static final int ERROR_MEDIA_SERVER_DIED = -4;

    /**
     * With the value 0, openCameraDevice never retries: after the first failure mRetry is 1, which
     * is not below 0, so ERROR_CAMERA_OPEN is posted at once.
     */
    public static final int OPEN_RETRY_NUMBER = 0;

    /**
     * what value for MainHandler; posted after a touch autofocus so the OCR context resets touch
     * focus.
     */
    protected static final int RESET_TOUCH_FOCUS = 1;

    protected static final int HIDE_FOCUS_RECT = 2;

    /**
     * Milliseconds between a finished touch autofocus and the RESET_TOUCH_FOCUS message.
     */
    protected static final int DELAY_TIME_TO_RESET_TOUCH_FOCUS = 3000;

    /**
     * Compared with TelephonyManager.getDeviceId in ErrorCallback when the wrong-firmware error
     * arrives; only a match ends the OCR context.
     */
    protected static final String DEFAULT_IMEI_SKT = "357858010034783";

    protected static final String DEFAULT_IMEI_KTF = "004400152020002";

    protected OCR mOCRContext;
    protected SurfaceView mSurfaceView;

    private Camera mCameraDevice;
    /**
     * One Parameters object fetched right after opening; every setter edits it and then pushes the
     * whole object back with setParameters.
     */
    private Camera.Parameters mParameters;

    protected OCRSettings mOCRSettings = null;

    /**
     * Surface size last reported by surfaceChanged; setTouchFocusPosition uses it as the pixel
     * space for touch coordinates.
     */
    protected int mOriginalViewFinderWidth;

    protected int mOriginalViewFinderHeight;

    /**
     * Chosen by resetPreviewSize; keeps its previous value (0 at first) when no supported size can
     * be chosen.
     */
    protected int mPreviewWidth;

    protected int mPreviewHeight;

    protected SurfaceHolder mSurfaceHolder = null;

    protected AbstractCeState mCurrentState = null;

    /**
     * Created in the field initializer with this engine, so it exists before the constructor fills
     * mStateDepot.
     */
    protected CeRequestQueue mRequestQueue = new CeRequestQueue(this);

    /**
     * Set once the wrong-firmware finish has been triggered so it happens at most once per engine.
     */
    protected boolean mInformedAboutFirmwareVersion = false;

    protected int mFocusState = FOCUS_NOT_STARTED;

    /**
     * Count of failed open attempts; reset to 0 after a success or after the open error is posted.
     */
    protected int mRetry = 0;

    /**
     * Kept so waitForEngineStartingThread can join the open thread.
     */
    protected Thread mOpenCameraThread = null;

    protected Thread mStartPreviewThread = null;

    /**
     * Both handlers and MainHandler use the no-argument Handler constructor, so they deliver on
     * the looper of the thread that built this engine, which therefore needs a Looper.
     */
    protected StateMessageHandler mStateMessageHandler;
    protected ErrorMessageHandler mErrorMessageHandler;

    protected MainHandler mMainHandler;

    private AutoFocusCallback mAutoFocusCallback;

    private ErrorCallback mErrorCallback;

    /**
     * Static, so these touch-focus flags are shared by every OCREngine instance, not held per
     * engine.
     */
    private static boolean m_bIsTouchAutoFocusing = false;
    private static boolean m_bIsTouchFocusPositioned = false;
    /**
     * Cleared each time scheduleAutoFocus queues a new autofocus request.
     */
    public static boolean m_bRestartTouchAF = false;
    
    private boolean mAeLockSupported;
    private boolean mAwbLockSupported;
    /**
     * Set to the last lock value whenever AE or AWB lock is supported; otherwise stays false.
     */
    private boolean bIsAeAwbLocked = false;
    private boolean mFocusIndicatorUpdated = false;
    /**
     * Tracks whether the black background set in onPause has already been replaced by transparent
     * after the first preview frame.
     */
    private boolean isSurfaceTransparent = false;
    
    /**
     * Static and public; written by setCameraDisplayOrientation and read back through
     * getCameraDisplayOrientation.
     */
    public static int mOrientDegree = 0;

    /**
     * Integer key and value carried by request 7 and read by doChangeParameterSync; key 1 is the
     * shot mode and key 2 the focus mode.
     */
    public static class CeSettingsParameter {

        private int mKey;

        private int mValue;

        public CeSettingsParameter(int key, int value) {
            mKey = key;
            mValue = value;
        }

        public int getKey() {
            return mKey;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Raw string key and value carried by request 8 and written straight into mParameters by
     * doSetParametersSync.
     */
    public static class CeSecCameraParameter {

        private String mKey;

        private String mValue;

        public CeSecCameraParameter(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Maps state ids to state objects: 0 idle, 1 initializing, 2 initialized, 3 starting preview,
     * 4 previewing, 7 shutdown; ids 5 and 6 have no entry.
     */
    protected SparseArray<AbstractCeState> mStateDepot = new SparseArray<AbstractCeState>();

    private boolean mLandscapeActive = true;

    /**
     * False while a one-shot frame is awaited after setOCRPreviewDetectStart, true once
     * CameraPreviewCallback has run.
     */
    private boolean mIsFinishOneShotPreviewCallback = false;

    /**
     * Latest frame delivered by the one-shot callback; the listener reads it after being notified.
     */
    public byte[] mPreviewData = null;

    protected OnFocusStateChangedListener mOnFocusStateChangedListener = null;

    protected OnErrorCallbackListener mOnErrorCallbackListener = null;
    
    public interface OnRecognitionStateChangedListener {

        public void onRecognitionStateChanged();
    }

    protected OnRecognitionStateChangedListener mOnRecogStateChangedListener = null;

    /**
     * Installed as a one-shot callback, so it runs for a single frame per setOCRPreviewDetectStart
     * call.
     */
    class CameraPreviewCallback implements Camera.PreviewCallback {

        public void onPreviewFrame(byte[] data, Camera camera) {

            if (DEBUG) {
                Log.e(TAG, "[mycheck]detect 2 : CameraPreviewCallback");
            }
            // The first frame after onPause switches the surface from black to transparent so the
            // live preview shows; later frames skip this.
            if (!isSurfaceTransparent) {
                isSurfaceTransparent = true;
                mSurfaceView.setBackgroundColor(mOCRContext.getResources().getColor(
                        android.R.color.transparent));
            }
            mIsFinishOneShotPreviewCallback = true;
            mPreviewData = data;
            // Called without a null check, so a listener must be set before
            // setOCRPreviewDetectStart; the constructor leaves it null.
            mOnRecogStateChangedListener.onRecognitionStateChanged();
        }
    }

    public OCREngine(OCR context) {

        // Each state gets this engine, the shared queue and its own id, which getCurrentStateId
        // reads back.
        mStateDepot.put(0, new CeStateIdle(this, mRequestQueue, 0));
        mStateDepot.put(1, new CeStateInitializing(this, mRequestQueue, 1));
        mStateDepot.put(2, new CeStateInitialized(this, mRequestQueue, 2));
        mStateDepot.put(3, new CeStateStartingPreview(this, mRequestQueue, 3));
        mStateDepot.put(4, new CeStatePreviewing(this, mRequestQueue, 4));
        mStateDepot.put(7, new CeStateShutdown(this, mRequestQueue, 7));

        // Handlers are created here, on the constructing thread, which fixes the looper all state
        // messages run on.
        mStateMessageHandler = new StateMessageHandler();
        mErrorMessageHandler = new ErrorMessageHandler();
        mAutoFocusCallback = new AutoFocusCallback();
        mErrorCallback = new ErrorCallback();

        mMainHandler = new MainHandler();
        
        mOnRecogStateChangedListener = null;

        mOCRContext = context;

        mOCRSettings = mOCRContext.getOCRSettings();
        
        mSurfaceView = (SurfaceView) mOCRContext.findViewById(R.id.camera_preview);

        // Registering makes onOCRSettingsChanged receive later setting changes from mOCRSettings.
        mOCRSettings.registerOCRSettingsChangedObserver(this);
        // Starts in the idle state so getCurrentStateId works before any request runs.
        changeEngineState(0);
    }

    /**
     * Clamps a value to a specified range
     * 
     * @param x the value to be clamped
     * @param min the minimum value of the range
     * @param max the maximum value of the range
     * @return the clamped value
     */
    public static int clamp(int x, int min, int max) {

        // Checks max first, so when min is greater than max the result is max; for example
        // clamp(5, 10, 0) returns 0.
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    /**
     * Throws if mCurrentState is null, which happens after changeEngineState is given 5 or 6.
     */
    private int getCurrentStateId() {

        return getCurrentStateHandler().getId();

    }

    /**
     * Registered on the camera by openCameraDevice and removed in closeCamera.
     */
    public final class ErrorCallback implements Camera.ErrorCallback {

        /**
         * Error code the camera reports for a firmware mismatch; 0 means no error and is ignored.
         */
        private static final int CAMERA_ERROR_WRONG_FW = 1000;

        private static final int CAMERA_ERROR_MSG_NO_ERROR = 0;

        public void onError(int error, Camera camera) {

            Log.e(TAG, "ErrorCallback.onError (" + error + ")");

            // During shutdown any error just releases the camera instead of being reported.
            if (getCurrentStateId() == 7) {
                closeCamera();
            } else {
                // HANDLE ERROR
                if ((mOCRContext != null) && (!mOCRContext.isFinishing())) {
                    switch (error) {

                        case CAMERA_ERROR_MSG_NO_ERROR:
                            break;

                        case CAMERA_ERROR_WRONG_FW:
                            TelephonyManager telManager = ((TelephonyManager) mOCRContext
                                    .getSystemService(Context.TELEPHONY_SERVICE));
                            Log.e(TAG, "onError : CAMERA_ERROR_WRONG_FW");
                            // The context is finished only the first time and only when the device
                            // id matches one of the two constants; every other case just logs.
                            if (!mInformedAboutFirmwareVersion
                                    && (DEFAULT_IMEI_SKT.equals(telManager.getDeviceId())
                                    || DEFAULT_IMEI_KTF.equals(telManager.getDeviceId()))) {
                                mOCRContext.finishOnError(ERROR_INVALID_FIRMWARE_VERSION);
                                mInformedAboutFirmwareVersion = true;
                            } else {
                                Log.i(TAG, "onError : CAMERA_ERROR_WRONG_FW");
                            }
                            break;

                        default:
                            // Other codes go to the registered error listener, if any, with the
                            // raw camera error code.
                            if (mOnErrorCallbackListener != null) {
                                mOnErrorCallbackListener.onErrorCallback(error);
                            }
                            break;

                    }
                }
            }
        }
    };

    /**
     * Result of Camera.autoFocus started by doAutoFocusAsync; runs on the looper the camera
     * delivers callbacks to.
     */
    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

        public void onAutoFocus(boolean msg, Camera camera) {

            Log.v(TAG, "AutoFocusCallback.onAutoFocus : " + "msg[" + msg + "] focusState[" + mFocusState + "]");
            
            Log.e("AXLOG",
                    "Shot2Shot-Autofocus**EndU[" + System.currentTimeMillis() + "]**");
            
            // In shutdown the camera is closed only when an autofocus request (5) is at the head
            // of the queue and the camera is still open.
            if (getCurrentStateId() == 7) {
                if ((mRequestQueue.firstElement() != null)
                        && (mRequestQueue.firstElement().getRequest() == 5)
                        && (mCameraDevice != null)) {
                    closeCamera();
                }

            } else {

                // msg is the focus result: true gives FOCUS_SUCCESS, false FOCUS_FAIL.
                if (msg) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }

                // After a touch autofocus with continuous AF enabled, touch focus is reset 3000 ms
                // later, unless the finger is still down.
                if (Feature.CAMERA_CONTINUOUS_AF && mOCRContext.getTouchAutoFocusActive()) {
                    if (!mOCRContext.isTouchDown() && mMainHandler != null) {
                        mMainHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS,
                                DELAY_TIME_TO_RESET_TOUCH_FOCUS);
                    }
                }

                // Message 2 lets the current state finish the autofocus request; it is sent only
                // when that request heads the queue.
                if (mRequestQueue.isFirstRequest(5)) {
                    mStateMessageHandler.sendEmptyMessage(2);
                }

            }
        }
    }

    /**
     * Every message's what is treated as an error code and ends the OCR context with it.
     */
    protected class ErrorMessageHandler extends Handler {

        public void handleMessage(Message msg) {

            Log.e(TAG, "ErrorMessageHandler.handleMessage (" + msg.what + ")");

            mOCRContext.finishOnError(msg.what);
        }
    };

    /**
     * Forwards each message to whichever state is current when it is handled; with no current
     * state the message is dropped.
     */
    protected class StateMessageHandler extends Handler {

        public void handleMessage(Message msg) {

            Log.v(TAG, "got message..." + msg);

            if (mCurrentState != null) {
                mCurrentState.handleMessage(msg);
            }
        }
    };

    protected class MainHandler extends Handler {

        public void handleMessage(Message msg) {

            Log.v(TAG, "handleMessage : " + msg.what);

            switch (msg.what) {
                case RESET_TOUCH_FOCUS:
                    mOCRContext.resetTouchFocus();
                    break;
                    
                default:
                    break;
            }
        }
    }

    /**
     * Nothing is queued while preview is starting (focus state is also cleared), when focus mode 0
     * is set, or when an autofocus request is already queued.
     */
    public final void scheduleAutoFocus() {

        if (isStartingPreview()) {
            Log.e(TAG, "[EdgeCapture] scheduleAutoFocus is skipped");
            clearFocusState();
        } else if (mOCRSettings.getCameraFocusMode() == 0) {
            Log.e(TAG, "[EdgeCapture] scheduleAutoFocus - current focus mode is off");
        } else if (isAutoFocusing()) {
            Log.e(TAG, "[EdgeCapture] scheduleAutoFocus - focusing");
        } else {
            // Reaching this branch means isAutoFocusing found no request 5, and the new one
            // follows a removeRequest call for that code.
            mRequestQueue.removeRequest(5, false);
            mRequestQueue.addRequest(CeRequest.obtainCeRequest(5,
                    null));
            m_bRestartTouchAF = false;
        }
    }

    /**
     * Each schedule method only enqueues a request code with an optional payload on mRequestQueue
     * and touches no camera state itself.
     */
    public final void scheduleStartEngine() {

        Log.v(TAG, "scheduleStartEngine");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(0, null));
    }

    public final void scheduleStopEngine() {

        Log.v(TAG, "scheduleStopEngine");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(1, null));
    }

    public final void scheduleSetParameters(String key, String value) {

        Log.v(TAG, "scheduleSetParameter");
        // Request 8 carries a raw string pair for doSetParametersSync.
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(8,
                new CeSecCameraParameter(key, value)));
    }

    public final void scheduleStartPreview() {

        Log.v(TAG, "scheduleStartPreview");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(3, null));
    }

    public final void scheduleStopPreview() {

        Log.v(TAG, "scheduleStopPreview");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(4, null));
    }

    public final void scheduleStartPreviewDummy() {

        Log.v(TAG, "scheduleStartPreviewDummy");
        mRequestQueue
                .addRequest(CeRequest.obtainCeRequest(27, null));
    }

    public final void scheduleStopPreviewDummy() {

        Log.v(TAG, "scheduleStopPreviewDummy");
        mRequestQueue
                .addRequest(CeRequest.obtainCeRequest(25, null));
    }

    public final void scheduleChangeParameter(int key, int value) {

        Log.v(TAG, "scheduleChangeParameter key=" + key + " value=" + value);
        // Request 7 carries a CeSettingsParameter; doChangeParameterSync defers setParameters
        // while another request 7 is queued.
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(7,
                new CeSettingsParameter(key, value)));
    }

    public final void scheduleSetAllParams() {

        Log.v(TAG, "scheduleSetAllParams");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(10, null));
    }

   	/**
   	 * Walks the supported ranges from the last entry back, stopping at the first with the
   	 * requested max, then scanning further back for a min equal to or below the requested one.
   	 * Example: ranges [7000,30000], [15000,30000], [30000,30000] and request (15000, 30000) stop
   	 * at index 2, then the scan hits index 1 and returns [15000, 30000].
   	 */
   	protected int[] findBestFpsRange(Camera.Parameters parameters, int requestedMin, int requestedMax) {
    	Log.i(TAG, "Requsted fps range : " + requestedMin + ", " + requestedMax);
	
    	int[] result = new int[2];
        List<int []> ranges = parameters.getSupportedPreviewFpsRange();
        // A null list gives null, and the caller then leaves the frame rate alone.
        if (ranges == null) {
        	Log.v(TAG, "supported preview fps range is null");
        	result = null;
        } else {
        	// An empty list leaves the result at {0, 0}.
        	for (int i = ranges.size()-1; i >= 0; i--) {
            	result[0] = ranges.get(i)[0];
            	result[1] = ranges.get(i)[1];
            	if (requestedMax == result[1]) {
            		if (requestedMin == result[0]) {
            			break;
            		} else if (i == 0) {
            			break;
            		} else {
            			// This inner scan does not check the max, so it stops at the first range
            			// with a min at or below requestedMin, or ends at index 0, whatever those
            			// ranges' max values are.
            			for (int j = i; j >= 0; j--) {
							result[0] = ranges.get(j)[0];
            				result[1] = ranges.get(j)[1];
            				if (requestedMin == result[0]) {
            					break;
            				} else if (requestedMin > result[0]) {
            					break;
            				}
            			}
            			break;
            		}
            	} else if (requestedMax > result[1]) {
            		break;
            	}
            }

            Log.i(TAG, "find best fps range : " + result[0] + ", " + result[1]);
        }
    
        return result;
    }

    /**
     * Applies the initial camera setup in one setParameters call; does nothing until both the
     * camera and its parameters exist.
     */
    public void initialize() {

        final OCRSettings settings = mOCRSettings;

        if ((mParameters != null) && (mCameraDevice != null)) {

            if (settings.isBackCamera()) {

                List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
                if (supportedFocusModes != null) {
                	// When focus mode 5 is not among the supported focus modes, the stored setting
                	// falls back to mode 1 before it is written.
                	if (!supportedFocusModes.contains(OCRSettings.getFocusModeString(5))) {
                		settings.setCameraFocusMode(1);
                	}
                }
                
                // Both branches write the same value: the focus mode held in settings under mode
                // key 2.
                if (Feature.CAMERA_CONTINUOUS_AF) {
                    final int paramValue = settings.getCameraFocusMode();
                    mParameters.set(OCRSettings.getModeString(2),
                            OCRSettings.getFocusModeString(paramValue));
                } else {
                    mParameters.set(OCRSettings.getModeString(2),
                            OCRSettings.getFocusModeString(settings.getCameraFocusMode()));
                }

                mParameters.set(OCRSettings.getModeString(3),
                        OCRSettings.getIsoString(0));

                mParameters.setVideoStabilization(false);
            }

            // Lock support is read from the raw string parameters; anything other than "true",
            // including a missing key, counts as unsupported.
            mAeLockSupported = "true".equals(mParameters.get("auto-exposure-lock-supported"));
            mAwbLockSupported = "true".equals(mParameters.get("auto-whitebalance-lock-supported"));
                    
            // Adds two vendor string parameters before the single write below.
            setCompanionChipStatsControl();

            mCameraDevice.setParameters(mParameters);
        }
    }

    public void doSetAllParamsSync() {

        Log.v(TAG, "doSetAllParamsSync");
        initialize();

    }

    /**
     * parameter setter
     */
    public void doChangeParameterSync(int key, int value) {

        // Wraps the pair so it follows the same path as a queued request 7.
        doChangeParameterSync(new CeSettingsParameter(key, value));
    }

    public void doChangeParameterSync(Object obj) {

        Log.v(TAG, "doChangeParameterSync");

        if (mCameraDevice == null) {
            Log.w(TAG, "returning because mCameraDevice is null!");
            return;
        }

        if (mParameters == null) {
            Log.e(TAG, "mParameters is null");
            return;
        }

        // The payload must be a CeSettingsParameter; any other type throws ClassCastException.
        CeSettingsParameter param = (CeSettingsParameter) obj;

        switch (param.getKey()) {
            case 1: {

            	// Shot-mode changes also reset the preview frame rate to the best range for the
            	// feature limits.
            	int[] fps = findBestFpsRange(mParameters, Feature.CAMERA_PREVIEW_FPS_MIN, Feature.CAMERA_PREVIEW_FPS_MAX);
            	if (fps != null)
            		mParameters.setPreviewFpsRange(fps[0], fps[1]);
            	// The settings object turns the stored menu value into the number the camera
            	// expects for the shot-mode key.
            	int cameraShotMode = mOCRContext.getOCRSettings().getShootingModeValueForISPset(param.getValue());
        		Log.i(TAG, "Shot mode : " + cameraShotMode);
                mParameters.set(OCRSettings.getModeString(param.getKey()), cameraShotMode);
                break;
            }
            case 2: {
                mParameters.set(OCRSettings.getModeString(param.getKey()),
                        OCRSettings.getFocusModeString(param.getValue()));
                break;
            }
        }

        // While another request 7 is still queued the write is skipped; the edited mParameters is
        // pushed by the next call that writes parameters.
        if (!mRequestQueue.searchDuplicateRequest(7)) {
            mCameraDevice.setParameters(mParameters);
        } else {
            Log.e(TAG, "parameter will set next operation coming");
        }
    }

    /**
     * Writes any string key and value and applies them at once; the payload must be a
     * CeSecCameraParameter.
     */
    public void doSetParametersSync(Object obj) {

        Log.v(TAG, "doSetParametersSync");

        CeSecCameraParameter param;
        if (mCameraDevice != null) {
            param = (CeSecCameraParameter) obj;
            mParameters.set(param.getKey(), param.getValue());
            mCameraDevice.setParameters(mParameters);
        }
    }

    public void doStartEngineAsync() {

        Log.v(TAG, "doStartEngineAsync");

        // The state changes to initializing first so message 0, sent when the open ends, is
        // handled by that state.
        changeEngineState(1);

        // An already open camera is reused and message 0 is sent at once, with no new thread.
        if (mCameraDevice != null) {
            Log.e(TAG,
                    "camera device is already conntected for some reason (eg. onResume is called twice without calling onPause)");
            Log.e(TAG, "skip connecting");
            mStateMessageHandler.sendEmptyMessage(0);
        } else {
            // Opening runs off the calling thread; openCameraDevice reports failures through
            // ErrorMessageHandler, and message 0 is sent either way.
            mOpenCameraThread = new Thread(new Runnable() {

                public void run() {

                    openCameraDevice();
                    mStateMessageHandler.sendEmptyMessage(0);
                }
            });
            mOpenCameraThread.setName("openCameraThread");
            mOpenCameraThread.start();
        }
    }

    /**
     * Touch focus is undone while the camera is still open, since stopTouchAutoFocus needs it,
     * then the camera is closed and the state returns to idle.
     */
    public void doStopEngineSync() {

        Log.v(TAG, "doStopEngineSync");
        if (m_bIsTouchAutoFocusing) {
            stopTouchAutoFocus();
        }

        closeCamera();

        changeEngineState(0);
    }

    public void doStartPreviewAsync() {

    	Log.v(TAG, "doStartPreviewAsync");
    	long startTime = System.currentTimeMillis();
    	
        // Without a surface the start request (3) is removed and preview is not started;
        // surfaceCreated later posts message 100.
        if (mSurfaceHolder == null) {
            Log.i(TAG, "return because mSurfaceHolder is null.");

            if (mRequestQueue != null) {
                mRequestQueue.removeRequest(3);
            }

            return;
        }

        // With no camera the request is left as it is and nothing starts.
        if (mCameraDevice == null) {
            Log.i(TAG, "return because mCameraDevice is null.");

            return;
        }
        
   		// The preview size must be set before the display and preview start.
   		resetPreviewSize();
        try {
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            closeCamera();
            mRequestQueue.completeRequest();
            mErrorMessageHandler.sendEmptyMessage(ERROR_START_PREVIEW);
            return;
        }

        // startPreview blocks, so it runs on its own thread and posts message 1 when it returns; a
        // failure posts ERROR_START_PREVIEW instead.
        mStartPreviewThread = new Thread(new Runnable() {

            // startPreview call style async mode
            public void run() {
                Log.e("AXLOG",
                        "StartPreview**StartU[" + System.currentTimeMillis() + "]**");                
                Log.v(TAG, "starting preview...");

                try {

                    Log.v(TAG, "mCameraDevice.startPreview()");

                    mCameraDevice.startPreview(); // blocking

                }
                catch (Exception e) {
                    mErrorMessageHandler.sendEmptyMessage(ERROR_START_PREVIEW);
                    return;
                }

                mStateMessageHandler.sendEmptyMessage(1);
                Log.e("AXLOG",
                        "StartPreview**EndU[" + System.currentTimeMillis() + "]**");
                Log.e("AXLOG", "Total-CameraPreviewLoading**EndU[" + System.currentTimeMillis()
                        + "]**");
                Log.e("AXLOG",
                        "Total-Shot2Shot**EndU[" + System.currentTimeMillis() + "]**");
            }
        });
        mStartPreviewThread.setName("startPreviewThread");

        mStartPreviewThread.start();

        // The state becomes starting preview right after the thread starts; isStartingPreview and
        // scheduleAutoFocus read this.
        changeEngineState(3);
        
        long endTime = System.currentTimeMillis();
		Log.e("AXLOG", "PrepareStartPreview-End**End[" + endTime + "]**[" + (endTime-startTime) + "]**[]**");
    }

    /**
     * Stops the preview if a camera exists and always moves to state 2, the initialized state.
     */
    public void doStopPreviewSync() {

        Log.v(TAG, "doStopPreviewSync");
    	long startTime = System.currentTimeMillis();

        if (mCameraDevice != null) {
            mCameraDevice.stopPreview();
        }

        changeEngineState(2);
        
        long endTime = System.currentTimeMillis();
		Log.e("AXLOG", "StopPreview**End[" + endTime + "]**[" + (endTime-startTime) + "]**[]**");
    }

    /**
     * Attaches this engine as the surface callback so surfaceCreated and surfaceChanged fire, and
     * makes the view visible again.
     */
    public void onResume() {

        if (mSurfaceView != null) {
            SurfaceHolder sh = mSurfaceView.getHolder();

            Log.e("AXLOG",
                    "surfaceCreate**StartU[" + System.currentTimeMillis() + "]**");

            if (sh != null) {
                sh.addCallback(this);
                sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels a pending touch-focus reset, detaches the surface callback and shows a black, hidden
     * surface until the next first preview frame.
     */
    public void onPause() {
        
        if (mMainHandler != null) {
            mMainHandler.removeMessages(RESET_TOUCH_FOCUS);
        }

        if (mSurfaceView != null) {
            SurfaceHolder sh = mSurfaceView.getHolder();

            if (sh != null) {
                sh.removeCallback(this);
            }
            mSurfaceView.setBackgroundColor(mOCRContext.getResources().getColor(
                    android.R.color.black));
            isSurfaceTransparent = false;
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The dummy preview calls only switch between states 4 and 2 without touching the camera.
     */
    public void doStartPreviewDummySync() {

        Log.v(TAG, "doStartPreviewDummySync");
        changeEngineState(4);
    }

    public void doStopPreviewDummySync() {

        Log.v(TAG, "doStopPreviewDummySync");
        changeEngineState(2);
    }

    /**
     * Only acts on an open camera; clears the preview callback, releases it through CameraHolder,
     * clears the listeners and drops the reference, while mParameters is kept.
     */
    public void closeCamera() {

        if (mCameraDevice != null) {
            Log.v(TAG, "closeCamera");

            mCameraDevice.setPreviewCallback(null);
            
            CameraHolder.instance().release();

            mCameraDevice.setZoomChangeListener(null);
            mCameraDevice.setFaceDetectionListener(null);
            mCameraDevice.setErrorCallback(null);
            mCameraDevice = null;
        }
    }

    /**
     * Runs on mOpenCameraThread. On success it broadcasts an intent naming the camera's facing,
     * registers ErrorCallback, fetches parameters and sets display orientation.
     */
    private void openCameraDevice() {

        Log.v(TAG, "opening camera device...");
        
        Log.e("AXLOG", "HW Open**StartU[" + System.currentTimeMillis() + "]**");

        try {

            int cameraId = mOCRSettings.getCameraId();
            Log.i(TAG, "openCamera - Dual_OFF cameraId: " + cameraId);

            Log.i(TAG, "openCamera - cameraId: " + cameraId);
            mCameraDevice = Util.openCamera(mOCRContext, cameraId);
            if (mOCRSettings.isBackCamera()) {
                mOCRContext.sendBroadcast(new Intent("com.sec.android.app.ccr.ACTION_START_BACK_CAMERA"));                    
            } else {
                mOCRContext.sendBroadcast(new Intent("com.sec.android.app.ccr.ACTION_START_FRONT_CAMERA"));
            }

        } catch (Exception ex) {
            // Each failure counts toward OPEN_RETRY_NUMBER; a retry calls this method again
            // recursively.
            mRetry++;

            if ((mCameraDevice == null) && (mRetry < OPEN_RETRY_NUMBER)) {
                Log.v(TAG, "service cannot connect. retry " + mRetry);
                openCameraDevice();
            }

            if (mCameraDevice != null) {
                return;
            }

            // Once retries are used up the counter resets and ERROR_CAMERA_OPEN is posted; the
            // caller thread still sends message 0 afterwards.
            if ((mCameraDevice == null) && (mRetry >= OPEN_RETRY_NUMBER)) {
                Log.e(TAG, "service cannot connect. critical exception occured.");
                mRetry = 0;
                mErrorMessageHandler.sendEmptyMessage(ERROR_CAMERA_OPEN);
                return;
            }

            if ((mCameraDevice == null) && (mRetry < OPEN_RETRY_NUMBER)) {
                return;
            }
        }

        mRetry = 0;

        if (mCameraDevice != null) {
            mCameraDevice.setErrorCallback(mErrorCallback);

            Log.v(TAG, "camera device is opened.");

            mParameters = mCameraDevice.getParameters();

            // Missing parameters are treated as an open failure, and the camera stays referenced.
            if (mParameters == null) {
                Log.e(TAG, "CameraParameters is null");
                mErrorMessageHandler.sendEmptyMessage(ERROR_CAMERA_OPEN);
                return;
            }
            
            setCameraDisplayOrientation();
        }
        Log.e("AXLOG", "HW Open**EndU[" + System.currentTimeMillis() + "]**");
    }

    /**
     * True when any autofocus request (5) is found in the queue, not only at its head.
     */
    public boolean isAutoFocusing() {

        return mRequestQueue.searchRequest(5);
    }

    /**
     * Drops pending state messages 0, 1, 2, 8, 100 and 101 before emptying the queue, so no stale
     * completion reaches a state after the requests are gone.
     */
    public void clearRequest() {

        Log.v(TAG, "clearRequest");
        mStateMessageHandler.removeMessages(0);
        mStateMessageHandler.removeMessages(1);
        mStateMessageHandler.removeMessages(2);
        mStateMessageHandler.removeMessages(8);
        mStateMessageHandler.removeMessages(101);
        mStateMessageHandler.removeMessages(100);

        mRequestQueue.clear();
    }

    public boolean isPreviewStarted() {

        return isCurrentState(4);
    }

    /**
     * True while in state 3 or while a start-preview request (3) heads the queue.
     */
    public boolean isStartingPreview() {

        return (isCurrentState(3))
                || (mRequestQueue.isFirstRequest(3));
    }

    /**
     * Ids outside 0 to 7 are ignored; ids 5 and 6 have no depot entry, so they set mCurrentState
     * to null.
     */
    public void changeEngineState(int newState) {

        if ((newState < 0) || (newState > 7)) {
            return;
        }

        mCurrentState = mStateDepot.get(newState);

        if (mCurrentState != null) {
            Log.v(TAG, "changeEngineState => " + newState + "("
                    + mCurrentState.getClass().getSimpleName() + ")");
        }

    }

    /**
     * Blocks the caller until the open thread ends; an interrupt ends the wait early without
     * rethrowing.
     */
    public void waitForEngineStartingThread() {

        try {
            if (mOpenCameraThread != null) {
                mOpenCameraThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    public void waitForStartPreviewThreadComplete() {

        try {
            if (mStartPreviewThread != null) {
                mStartPreviewThread.join();
            }
        } catch (InterruptedException ex) {
        }
    }

    public void startingPreviewCompleted() {

        mOCRContext.onStartingPreviewCompleted();
    }

    /**
     * After timeout milliseconds message 8 reaches the current state; clearRequest removes it if
     * still pending.
     */
    public final void doWaitAsync(int timeout) {

        mStateMessageHandler.sendEmptyMessageDelayed(8, timeout);
    }

    public boolean isCurrentState(int state) {

        return getCurrentStateId() == state;

    }

    /**
     * Sets FOCUSING and cancels a pending touch reset. With continuous AF enabled the focus mode
     * becomes 1 for touch focus and 5 otherwise. autoFocus is called only for touch focus, so
     * without it no callback arrives and the state stays FOCUSING.
     */
    public void doAutoFocusAsync() {

        Log.v(TAG, "doAutoFocusAsync");
        
        Log.e("AXLOG",
                "Shot2Shot-Autofocus**StartU[" + System.currentTimeMillis() + "]**");

        mFocusState = FOCUSING;

        if (mMainHandler != null)
            mMainHandler.removeMessages(RESET_TOUCH_FOCUS);

        if ((Feature.CAMERA_CONTINUOUS_AF) && (mParameters != null) && (mCameraDevice != null)) {
            if (mOCRContext.getTouchAutoFocusActive()) {
                mParameters.set(OCRSettings.getModeString(2),
                        OCRSettings.getFocusModeString(1));
            } else {
                mParameters.set(OCRSettings.getModeString(2),
                        OCRSettings.getFocusModeString(5));
            }
            mCameraDevice.setParameters(mParameters);
        }

        if (mCameraDevice != null) {
            if (mOCRContext.getTouchAutoFocusActive()) {
                mCameraDevice.autoFocus(mAutoFocusCallback);
            }
        }
    }

    /**
     * The actual cancel and the focus-mode restore are posted to the state handler's thread and
     * run only while previewing (state 4).
     */
    public void cancelAutoFocus() {

        if (mCameraDevice == null) {
            Log.e(TAG, "cancelAutoFocus - this cmd is skiped because mCameraDevice is null");
        } else {
            if (mStateMessageHandler != null && isCurrentState(4)) {
                mStateMessageHandler.post(new Runnable() {

                    public void run() {
                        if (mCameraDevice != null) {
                            mCameraDevice.cancelAutoFocus();
                        }
                        setFocusParameter(mOCRSettings.getCameraFocusMode());
                    }
                });
            }

            // RES_AUTOFOCUS_CANCELED is 2, the same what value the autofocus callback sends, so
            // the state handles a cancel like a finished focus.
            if (isAutoFocusing() && mStateMessageHandler != null) {
                mStateMessageHandler.sendEmptyMessage(RES_AUTOFOCUS_CANCELED);
            }
        }
    }

    public void clearFocusState() {

        mFocusState = FOCUS_NOT_STARTED;
    }

    public void cancelFocusing() {

        mFocusState = FOCUS_CANCELLED;
    }

    public int getFocusState() {

        return mFocusState;
    }

    public int getCameraDisplayOrientation() {
        return mOrientDegree;
    }
    
    public int getPreviewWidth() {
        return mPreviewWidth;
    }
    
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void setLandscapeActive(boolean mode) {

        mLandscapeActive = mode;
    }

    public boolean getLandscapeActive() {

        return mLandscapeActive;
    }

    public boolean isFinishOneShotPreviewCallback() {

        return mIsFinishOneShotPreviewCallback;
    }
    
    public boolean isParamChanging() {
        return getRequestQueue().searchRequest(7);
    }

    /**
     * True only in state 1 with a start-engine request (0) at the head of the queue.
     */
    public boolean isStartingEngine() {
        return (isCurrentState(1) && mRequestQueue
                .isFirstRequest(0));
    }

    public final void setOnFocusStateChangedListener(OnFocusStateChangedListener listener) {

        mOnFocusStateChangedListener = listener;
    }

    public void updateFocusIndicator() {

        if (mOnFocusStateChangedListener != null) {
            mOnFocusStateChangedListener.onFocusStateChanged(mFocusState);
        }
    }

    public interface OnFocusStateChangedListener {

        public void onFocusStateChanged(int state);
    }

    public interface OnErrorCallbackListener {

        public void onErrorCallback(int errorCode);
    }

    public final void setOnErrorCallbackListener(OnErrorCallbackListener listener) {

        mOnErrorCallbackListener = listener;
    }

    public CeRequestQueue getRequestQueue() {

        return mRequestQueue;
    }

    public AbstractCeState getCurrentStateHandler() {

        return mCurrentState;
    }

    public Camera getCameraDevice() {

        return mCameraDevice;
    }

    public SurfaceView getSurfaceView() {

        return mSurfaceView;
    }

    /**
     * Clears focus areas, restores the focus mode from settings and resets both touch flags;
     * nothing changes unless the camera and parameters exist.
     */
    public void stopTouchAutoFocus() {

        if ((mParameters != null) && (mCameraDevice != null)) {
            mParameters.setFocusAreas(null);
            mCameraDevice.setParameters(mParameters);
            setFocusParameter(mOCRSettings.getCameraFocusMode());
            m_bIsTouchAutoFocusing = false;
            m_bIsTouchFocusPositioned = false;
        } else {
            Log.e(TAG, "Parameters or CameraDevice is null");
        }
    }

    /**
     * Only stops a pending reset and sets the flag; the focus area comes from
     * setTouchFocusPosition.
     */
    public void startTouchAutoFocus() {
    	if (mMainHandler != null)
    		mMainHandler.removeMessages(RESET_TOUCH_FOCUS);
        m_bIsTouchAutoFocusing = true;
    }

    public boolean isTouchAutoFocusing() {

        return m_bIsTouchAutoFocusing;
    }

    public boolean getTouchFocusPositioned() {
        return m_bIsTouchFocusPositioned;
    }

    /**
     * Centers a fixed-size rectangle on the touch point and keeps it inside the surface. centerX
     * and centerY hold its top-left corner: with width 200, a touch at x 20 gives 20 - 100 = -80,
     * clamped to 0.
     */
    public void setTouchFocusPosition(int touchX, int touchY) {

        if ((mCameraDevice != null) && (mParameters != null)) {

            int width = (int)mOCRContext.getResources().getDimension(R.dimen.af_touch_rect_width);
            int height = (int)mOCRContext.getResources().getDimension(R.dimen.af_touch_rect_height);
            int surfaceW = mOriginalViewFinderWidth;
            int surfaceH = mOriginalViewFinderHeight;

            int centerX = clamp(touchX - width / 2, 0, surfaceW - width);
            int centerY = clamp(touchY - height / 2, 0, surfaceH - height);

            // Without touch focus mode support the focus mode is forced to mode 1 before the area
            // is set.
            if (!Feature.CAMERA_SUPPORT_TOUCH_FOCUSMODE) {
                mParameters.set(OCRSettings.getModeString(2),
                        OCRSettings.getFocusModeString(1));
            }

            // Areas are sent only when the camera supports focus areas and the surface size is
            // known; otherwise any area is cleared.
            if (mParameters.getMaxNumFocusAreas() > 0 && surfaceW > 0 && surfaceH > 0) {
                mParameters.setFocusAreas(buildTouchFocusAreas(centerX, centerY, width, height,
                        surfaceW, surfaceH));
            } else {
                mParameters.setFocusAreas(null);
            }

            mCameraDevice.setParameters(mParameters);

            m_bIsTouchFocusPositioned = true;
        }
    }

    /**
     * Maps surface pixels to the camera's -1000 to 1000 area space. With surfaceW 1080, left 440
     * and width 200: 440*2000/1080 - 1000 = -186 and 640*2000/1080 - 1000 = 185, using integer
     * division. Weight 1000 is the highest.
     */
    private List<Camera.Area> buildTouchFocusAreas(int left, int top, int width, int height,
            int surfaceW, int surfaceH) {
        Rect rect = new Rect(clamp(left * 2000 / surfaceW - 1000, -1000, 1000),
                clamp(top * 2000 / surfaceH - 1000, -1000, 1000),
                clamp((left + width) * 2000 / surfaceW - 1000, -1000, 1000),
                clamp((top + height) * 2000 / surfaceH - 1000, -1000, 1000));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(rect, 1000));
        return areas;
    }

    public boolean isOnResumePending() {

        return mOCRContext.mOnResumePending;
    }

    /**
     * Focus mode (2) is applied at once; key 3 is queued as request 7, and doChangeParameterSync
     * has no case for it, so that request only pushes the current parameters.
     */
    public void onOCRSettingsChanged(int keyCode, int value) {

        Log.v(TAG, "onOCRSettingsChanged" + " menuid=" + keyCode + " modeid=" + value);

        switch (keyCode) {
            case 2:
                doChangeParameterSync(keyCode, value);
                break;

            case 3:
                scheduleChangeParameter(keyCode, value);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the holder for doStartPreviewAsync and posts message 100 so the current state can
     * react to the new surface.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        Log.v(TAG, "surfaceCreated");

        mSurfaceHolder = holder;
        
        mStateMessageHandler.sendEmptyMessage(100);
    }

    /**
     * Only stops the preview and drops the holder in states 3 or 4; in other states the old holder
     * is kept.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {

        Log.v(TAG, "surfaceDestroyed");

        if (isCurrentState(3) || isCurrentState(4)) {
            doStopPreviewSync();
            mSurfaceHolder = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        Log.v(TAG, "surfaceChanged w=" + w + " h=" + h);

        Log.e("AXLOG",
                "surfaceCreate**EndU[" + System.currentTimeMillis() + "]**");

        // Assigning when equal would change nothing, so the check only skips identical writes.
        if ((mOriginalViewFinderWidth != w) || (mOriginalViewFinderHeight != h)) {
            mOriginalViewFinderWidth = w;
            mOriginalViewFinderHeight = h;
        }
    }

    /**
     * Preview Size
     */
    public Camera.Size findOptimalPreviewSize(List<Camera.Size> sizes, double ratio) {

        final double ASPECT_TOLERANCE = 0.001;
        
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiffHeight = Double.MAX_VALUE;

        Display display = mOCRContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int targetHeight = Math.min(size.y, size.x);
        Log.v(TAG, "display.getHeight() = " + size.y + " display.getWidth() = " + size.x);
        // min of the two sides is 0 or less only if a side is non-positive; then the display
        // height is used.
        if (targetHeight <= 0) {
            targetHeight = size.y;
        }

        // Try to find an size match aspect ratio and size.
        for (Camera.Size s : sizes) {
            double aspectRatio = (double) s.width / (double) s.height;

            if (Math.abs(aspectRatio - ratio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(s.height - targetHeight) < minDiffHeight) {
                optimalSize = s;
                minDiffHeight = Math.abs(s.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            minDiffHeight = Double.MAX_VALUE;
            for (Camera.Size s : sizes) {
                if (Math.abs(s.height - targetHeight) < minDiffHeight) {
                    optimalSize = s;
                    minDiffHeight = Math.abs(s.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Recording hint is cleared and the chosen size is written even when op is null, using the
     * previous width and height.
     */
    protected void resetPreviewSize() {
        
        Log.v(TAG, "resetPreviewSize()" + "- WH: " + mOriginalViewFinderWidth + " "
                + mOriginalViewFinderHeight);

        if (mParameters != null) {
            List<Camera.Size> supportedSizes = mParameters.getSupportedPreviewSizes();

            if (supportedSizes == null) {
                Log.v(TAG, "supported preview size is null");
            } else {

                mParameters.setRecordingHint(false);

                Camera.Size op = findOptimalPreviewSize(supportedSizes, Feature.WIDE_SCREEN_RATIO);

                if (op != null) {
                	mPreviewWidth = op.width;
                	mPreviewHeight = op.height;
                }

                mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

                if (mCameraDevice != null) {
                    // During initializing (state 1) the size is only stored in mParameters and
                    // sent by a later setParameters call.
                    if (isCurrentState(1)) {
                        Log.e(TAG, "resetPreviewSize()" + "- isCurrentState is INITIALIZING");
                    } else {
                        mCameraDevice.setParameters(mParameters);
                    }
                } else {
                    Log.e(TAG, "resetPreviewSize()" + "- mCameraDevice is null");
                }
            }
        } else {
            Log.e(TAG, "resetPreviewSize()" + "- mParameters is null");
        }
    }

    /**
     * Turns display rotation into degrees and combines it with the sensor mounting angle. Back
     * camera at 90 with display at 0 gives (90 - 0 + 360) % 360 = 90; a front camera at 270 gives
     * (360 - 270 % 360) % 360 = 90, mirrored for the front lens.
     */
    public void setCameraDisplayOrientation() {

       int degrees = 0;
		
       int rotation = mOCRContext.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
           case Surface.ROTATION_0:
              degrees = 0;
              break;
           case Surface.ROTATION_90:
              degrees = 90;
              break;
           case Surface.ROTATION_180:
              degrees = 180;
              break;
           case Surface.ROTATION_270:
              degrees = 270;
              break;
        }

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

        // Without an open camera, info keeps its default values, so the result is computed from
        // facing and orientation of 0.
        if (mCameraDevice != null) {
            Camera.getCameraInfo(mOCRSettings.getCameraId(), info);
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mOrientDegree = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            mOrientDegree = (info.orientation - degrees + 360) % 360;
        }

        Log.v(TAG, "setCameraDisplayOrientation : mOrientDegree is " + degrees + " " + "rotation "
                + rotation + " " + "result " + mOrientDegree);
        
        if (mCameraDevice != null) {
            mCameraDevice.setDisplayOrientation(mOrientDegree);
        }
    }

    /**
     * Writes two raw string parameters and relies on the caller to push them; initialize does so
     * right after.
     */
    public void setCompanionChipStatsControl() {
        mParameters.set("phase-af", "on");
        mParameters.set("dynamic-range-control", "on");

    }

    /**
     * Writes focus mode key 2 and applies it at once; skipped unless camera and parameters exist.
     */
    public void setFocusParameter(int focusMode) {

        if ((mCameraDevice != null) && (mParameters != null)) {
            mParameters.set(OCRSettings.getModeString(2),
                    OCRSettings.getFocusModeString(focusMode));
            mCameraDevice.setParameters(mParameters);
            Log.i(TAG, "setFocusParameter : " + OCRSettings.getFocusModeString(focusMode));
        }
    }

    public void lockAEAWB() {

        if ((mCameraDevice != null) && (mParameters != null)) {
            setAEAWBLockParameter(true);
            mCameraDevice.setParameters(mParameters);
        }
    }

    public void unlockAEAWB() {

        if ((mCameraDevice != null) && (mParameters != null)) {
            setAEAWBLockParameter(false);
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * Each lock is set only if the camera reported support; lockAEAWB and unlockAEAWB push the
     * change afterwards.
     */
    public void setAEAWBLockParameter(boolean en) {

        Log.v(TAG, "setAEAWBLockParameter : " + en);
        if (mParameters != null) {
            if (mAeLockSupported) {
                mParameters.setAutoExposureLock(en);
                bIsAeAwbLocked = en;
            }
            if (mAwbLockSupported) {
                mParameters.setAutoWhiteBalanceLock(en);
                bIsAeAwbLocked = en;
            }
        }
    }

    public void stopLongTouchAutoFocus() {
        if (mCameraDevice != null) {
        }
    }
    
    /**
     * Arms a single-frame capture: the flag resets to false and a fresh one-shot callback sets it
     * true and notifies the listener when a frame arrives.
     */
    public void setOCRPreviewDetectStart() {

        if (DEBUG) {
            Log.e(TAG, "[mycheck]detect 1 : setOCRPreviewDetectStart");
        }
        mIsFinishOneShotPreviewCallback = false;

        if (mCameraDevice != null) {
            mCameraDevice.setOneShotPreviewCallback(new CameraPreviewCallback());
        }
    }

    public final void setOnRecognitionStateChangedListener(OnRecognitionStateChangedListener listener) {

        mOnRecogStateChangedListener = listener;
    }
}
