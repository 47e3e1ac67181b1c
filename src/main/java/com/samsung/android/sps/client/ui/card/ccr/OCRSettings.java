/*
 * Holds the OCR camera settings. Focus mode and quality are read from the default
 * SharedPreferences, with fixed defaults when nothing is stored, while the camera id and shooting
 * mode live in fields. A focus change is written to the preferences and then posted to a Handler,
 * which later calls each registered observer on the Handler's thread. Registering, removing,
 * resetting and dispatching to observers all lock the same list. The camera id stays 0 until
 * initializeCamera or setCameraId runs, and isBackCamera compares that id with CameraHolder's back
 * camera id.
 */
package com.samsung.android.sps.client.ui.card.ccr;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OCRSettings {

    protected static final String TAG = "OCRSettings";

    /** Defines notification center */
    protected class NotificationHandler extends Handler {
        /**
         * Runs on the thread whose Looper this Handler is bound to. The no-argument Handler
         * constructor binds to the constructing thread's Looper, so OCRSettings must be created on
         * a thread that has one. Messages with other codes are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_SETTINGS_NOTOFICATION:
                    handleNotification(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /** Receives settings change notifications */
    public interface OnOCRSettingsChangedObserver {
        /**
         * Called with a MENUID_ value and the new value, for example MENUID_FOCUSMODE and a
         * FOCUSMODE_ constant.
         */
        public void onOCRSettingsChanged(int menuId, int value);
    }

    /** KEY*/
    protected static final String KEY_CAMERA_QUALITY = "pref_camera_quality_key";
    protected static final String KEY_CAMERA_FOCUS = "pref_camera_focus_key";
    protected static final String KEY_CAMERA_ID = "pref_camera_id_key";

    /** default value*/
    protected static final int CAMERA_SETTINGS_NOTOFICATION = 0;
    /**
     * Continuous-picture focus is the default: it is returned when no focus is stored, and it
     * replaces a stored FOCUSMODE_OFF.
     */
    protected static final int DEFAULT_BACK_CAMERA_FOCUS = OCRSettings.FOCUSMODE_CONTINUOUS_PICTURE;
    protected static final int DEFAULT_CAMERA_QUALITY = OCRSettings.QUALITY_SUPERFINE;
    protected static final int DEFAULT_SHOOTINGMODE = OCRSettings.SHOOTINGMODE_SINGLE;

    /** Defines Camera quality */
    public static final int QUALITY_SUPERFINE = 0;
    public static final int QUALITY_FINE = 1;
    public static final int QUALITY_NORMAL = 2;

    /** Defines Shooting Mode */
    public static final int SHOOTINGMODE_SINGLE = 0;

    /** Defines Camera Setting menu index for ID */
    public static final int MENUID_SHOOTINGMODE = 1;
    public static final int MENUID_FOCUSMODE = 2;
    public static final int MENUID_ISO = 3;

    /** Defines Settings menus */
    public static String getModeString(int menuId) {
        // Ids that are not listed give the string unknown, never null.
        switch (menuId) {
            case MENUID_FOCUSMODE:
                return "focus-mode";
            case MENUID_SHOOTINGMODE:
                return "shot-mode";
            case MENUID_ISO:
                return "iso";
        }
        return "unknown";
    }

    /** Defines focus modes */
    public static final int FOCUSMODE_OFF = 0;

    public static final int FOCUSMODE_AF = 1;

    public static final int FOCUSMODE_MACRO = 2;

    public static final int FOCUSMODE_FACEDETECTION = 3;

    public static final int FOCUSMODE_CONTINUOUS_VIDEO = 4;

    public static final int FOCUSMODE_CONTINUOUS_PICTURE = 5;

    public static final int FOCUSMODE_CONTINUOUS_PICTURE_MACRO = 6;

    public static String getFocusModeString(int focusMode) {
        // Maps a FOCUSMODE_ constant to a camera focus-mode string. FOCUSMODE_OFF becomes
        // infinity, and two modes use literal strings that have no Camera.Parameters constant.
        // FOCUSMODE_AF and any unlisted value fall back to auto.
        switch (focusMode) {
            case FOCUSMODE_OFF:
                return Camera.Parameters.FOCUS_MODE_INFINITY;
            case FOCUSMODE_MACRO:
                return Camera.Parameters.FOCUS_MODE_MACRO;
            case FOCUSMODE_FACEDETECTION:
                return "face-priority";
            case FOCUSMODE_CONTINUOUS_VIDEO:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            case FOCUSMODE_CONTINUOUS_PICTURE:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            case FOCUSMODE_CONTINUOUS_PICTURE_MACRO:
                return "continuous-picture-macro";
            case FOCUSMODE_AF:
            default:
                return Camera.Parameters.FOCUS_MODE_AUTO;
        }
    }

    /** Defines ISO modes */
    public static final int ISO_AUTO = 0;

    /**
     * Ignores its argument and always returns auto.
     */
    public static String getIsoString(int isoMode) {
        return "auto";
    }

    /**
     * Each method that touches this list locks it first. handleNotification iterates the list
     * while holding the lock. An observer must therefore not register or unregister from inside
     * onOCRSettingsChanged: the same thread re-enters the lock, and changing the list during
     * iteration throws ConcurrentModificationException.
     */
    protected final List<OnOCRSettingsChangedObserver> mObservers =
            new ArrayList<OnOCRSettingsChangedObserver>();

    /** Defines notification handler */
    protected NotificationHandler mNotificationHandler = new NotificationHandler();

    protected SharedPreferences mPreferences;

    /**
     * Reads use only this field. setCameraId also writes the id to the preferences, but no code
     * here reads that stored value back.
     */
    private int mCameraId = 0; // default - back camera

    /**
     * Working copy of the focus mode; getCameraFocusMode reads the preferences, not this field.
     */
    private int mFocusMode;

    public int mShootingMode = DEFAULT_SHOOTINGMODE;

    protected Properties mProp;

    /** Defines constructor */
    public OCRSettings(Context context) {

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Defines destructor */
    public void clear() {
        // Only drops the observers; the preferences and any pending Handler messages are left as
        // they are.
        resetObservers();
    }

    public int getCameraFocusMode() {
        return mPreferences.getInt(KEY_CAMERA_FOCUS, getDefaultCameraFocusMode());
    }

    /** Defines get the camera id */
    public int getCameraId() {
        return mCameraId;
    }

    public int getCameraQuality() {
        return mPreferences.getInt(KEY_CAMERA_QUALITY, getDefaultCameraQuality());
    }

    public int getDefaultCameraFocusMode() {
        return DEFAULT_BACK_CAMERA_FOCUS;
    }

    public int getDefaultCameraQuality() {
        return DEFAULT_CAMERA_QUALITY;
    }

    public int getShootingMode() {
        return mShootingMode;
    }

    /**
     * For SHOOTINGMODE_SINGLE, returns 1 on the back camera and 0 otherwise; every other mode
     * gives 0.
     */
    public int getShootingModeValueForISPset(int shootingMode) {
        int value = 0;
        switch (shootingMode) {
            case SHOOTINGMODE_SINGLE:
                if (isBackCamera()) {
                    value = 1;
                } else {
                    value = 0;
                }
                break;
            default:
                break;
        }
        return value;
    }

    protected void handleNotification(int menuId, int value) {
        synchronized (mObservers) {
            for (final OnOCRSettingsChangedObserver observer : mObservers) {
                observer.onOCRSettingsChanged(menuId, value);
            }
        }
    }

    private void initializeBackCamera() {
        // A stored FOCUSMODE_OFF is overwritten with the continuous-picture default. When nothing
        // is stored, the getter already returns that default, so nothing is written.
        if (getCameraFocusMode() == FOCUSMODE_OFF) {
            mFocusMode = DEFAULT_BACK_CAMERA_FOCUS;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(KEY_CAMERA_FOCUS, mFocusMode);
            editor.apply();
        }
        // If CameraHolder reports -1, setCameraId logs it and keeps the previous id.
        setCameraId(CameraHolder.instance().getBackCameraId());
    }

    public void initializeCamera() {
        initializeBackCamera();
    }

    public boolean isBackCamera() {
        return getCameraId() == CameraHolder.instance().getBackCameraId();
    }

    protected void notifyOCRSettingsChanged(int menuId, int value) {
        // Posting instead of calling the observers directly makes delivery asynchronous and moves
        // it to the Handler's thread.
        mNotificationHandler.sendMessage(Message.obtain(mNotificationHandler,
                CAMERA_SETTINGS_NOTOFICATION, menuId, value));
    }

    public void registerOCRSettingsChangedObserver(OnOCRSettingsChangedObserver observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    public void resetObservers() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    public void setCameraFocusMode(int FOCUSMODE) {
        // Compares against the stored value, not the field, so a repeated call with the same mode
        // writes nothing and sends no notification.
        mFocusMode = mPreferences.getInt(KEY_CAMERA_FOCUS, getDefaultCameraFocusMode());
        if (mFocusMode != FOCUSMODE) {
            Log.v(TAG, "setCameraFocusMode " + FOCUSMODE);
            mFocusMode = FOCUSMODE;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(KEY_CAMERA_FOCUS, mFocusMode);
            editor.apply();

            notifyOCRSettingsChanged(MENUID_FOCUSMODE, FOCUSMODE);
        }

    }

    /** Defines the set of camera id */
    public void setCameraId(int cameraId) {
        // Only -1 is rejected, with a log; every other id, including other negative values, is
        // accepted. The preference stores the id as a string.
        if (cameraId == -1) {
            Log.e(TAG, "setCameraId - wrong camera id : " + cameraId);
        } else {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
            editor.apply();

            mCameraId = cameraId;
        }
    }

    /** Removes a settings change observer */
    public void unregisterOCRSettingsChangedObserver(OnOCRSettingsChangedObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

}
