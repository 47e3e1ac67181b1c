/*
 * Plays short vibration patterns for UI events, choosing once, at construction, between a platform
 * vibrate method found by reflection and a newer Vibrator API. The constructor runs initVibrate,
 * which asks isApplyNewVibratorAPI which path to take and stores the Vibrator service, the
 * resolved vibrate Method, a magnitude enum value and the isSystemVibrate flag in fields.
 * playHaptic reads those fields and vibrates only when isSystemVibrate is true; on the other path
 * it only logs. closeHaptic clears the Vibrator and Method, after which the play methods return
 * early.
 */
package com.samsung.android.sps.client.ui.card.ccr.utils;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HapticUtils {
    public static final String VIBE_COMMON_A = "A";
    public static final String VIBE_COMMON_B = "B";
    public static final String VIBE_COMMON_C = "C";
    public static final String VIBE_COMMON_E = "E";
    public static final String VIBE_COMMON_F = "F";

    /**
     * Haptic type codes for playHaptic. A code with no matching case in its switch, HAPTIC_SIMPLE
     * included, produces no vibration and no log.
     */
    public static final int HAPTIC_CARD_SWIPE = 0;
    public static final int HAPTIC_ERROR = 1;
    public static final int HAPTIC_FAIL = 2;
    public static final int HAPTIC_MEASURE = 3;
    public static final int HAPTIC_SUCCESS = 4;
    public static final int HAPTIC_SIMPLE = 5;
    public static final int HAPTIC_NFILTER = 6;

    /*************** Vibration patterns ****************/
    private static final String TAG = "Sps_HapticUtils";
    /**
     * Android Vibrator pattern form: the first value is the delay before starting, then on and off
     * durations in milliseconds alternate. {0, 20} starts at once and vibrates 20 ms; {0, 10, 60,
     * 15} vibrates 10 ms, pauses 60 ms, then vibrates 15 ms.
     */
    public static final long[] VIBE_COMMON_A_PATTERNS = {0, 20};
    public static final long[] VIBE_COMMON_B_PATTERNS = {0, 30};
    public static final long[] VIBE_COMMON_E_PATTERNS = {0, 10, 60, 15};
    public static final long[] VIBE_COMMON_F_PATTERNS = {0, 10};

    private Vibrator mVibrator = null;
    private Context mContext;
    /**
     * Holds whichever vibrate overload initVibrate resolved, or null if the lookup failed or
     * closeHaptic ran.
     */
    private Method mVibrateMethod = null;
    /**
     * Set to true only after the SystemVibrator vibrate method is found; it picks the branch taken
     * in playHaptic.
     */
    private boolean isSystemVibrate = false;
    /**
     * The static MaxMagnitude constant of the nested magnitude type. It is passed as the last
     * argument of the reflected call and stays null if that lookup failed.
     */
    private Object enumObject = null;

    public HapticUtils(Context context) {
        Log.d(TAG,"MultimediaController - HapticUtils - context");
        mContext = context;
        initVibrate();
    }

    private void initVibrate() {
        // The service is fetched before the path is chosen, so mVibrator is set on both paths
        // unless the outer catch clears it.
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        try {
            if(!isApplyNewVibratorAPI()) {
                Log.d(TAG,"New Vibrate API is not applied");
                //class android.os.SystemVibrator
                Class<?> mSystemVibratorClass = null;

                //class android.os.SystemVibrator MagnitudeType
                Class<?> mSystemVibratorMagnitudeTypeClass = null;

                //Instance of android.os.SystemVibrator
                Object mSystemVibrator = null;
                Log.d(TAG,"MultimediaController - initVibrate try");

                try{
                    mSystemVibratorClass = Class.forName("android.os.SystemVibrator");

                    Class<?>[] arrClasses = mSystemVibratorClass.getDeclaredClasses();
                    for ( Class<?> cls : arrClasses ) {
                        // Nested classes report their binary name with '$', so the match has to
                        // use that form.
                        if(cls.getName().equals("android.os.SystemVibrator$MagnitudeType")){
                            mSystemVibratorMagnitudeTypeClass = cls;
                            break;
                        }
                    }

                    // If no nested class matched, the variable is still null and this throws
                    // NullPointerException. The catch below absorbs it and leaves enumObject null.
                    Field field =mSystemVibratorMagnitudeTypeClass.getField("MaxMagnitude");
                    // Passing null works here because the field is static.
                    enumObject =field.get(null);

                    Log.d(TAG,enumObject.toString());
                }catch(ClassNotFoundException e){
                    e.printStackTrace();
                }catch(NoSuchFieldException noField){
                    noField.printStackTrace();
                }catch(IllegalAccessException illegal){
                    illegal.printStackTrace();
                }catch(IllegalArgumentException llegArg){
                    llegArg.printStackTrace();
                }catch(NullPointerException ex){
                    ex.printStackTrace();
                }

                if (mSystemVibratorClass != null) {
                    try {
                        // This instance is made only to confirm the class can be constructed. The
                        // vibrate method is later invoked on mVibrator, not on this object.
                        mSystemVibrator = mSystemVibratorClass.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                if(mSystemVibratorClass != null && mSystemVibrator != null) {
                    try {
                        mVibrateMethod = mSystemVibratorClass.getMethod("vibrate", long[].class, int.class,
                                mSystemVibratorMagnitudeTypeClass);
                        isSystemVibrate = true;
                        Log.d(TAG, "system vibrate");
                    }catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // AudioAttributes exists only from Lollipop onward, which is why the
                        // lookup is guarded by the version check. Below that version
                        // mVibrateMethod stays null.
                        mVibrateMethod  = Vibrator.class.getMethod("vibrate", int.class, int.class, android.media.AudioAttributes.class,
                                Vibrator.SemMagnitudeTypes.class);
                        // On this path playHaptic takes its logging-only branch.
                        isSystemVibrate = false;
                        Log.d(TAG,"New Vibrate API is applied");
                    } else {
                        Log.d(TAG,"New Vibrate API is not supported for kitkat.");
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            // Any other failure discards both the service and the method, so both play methods
            // return early from then on.
            e.printStackTrace();
            mVibrator = null;
            mVibrateMethod = null;
        }
    }

    /**
     * Returns true on Marshmallow and later without further checks. Below that, it returns true
     * only if SystemVibrator can be loaded and instantiated and exposes a public no-argument
     * isEnableIntensity. Any failure leaves vibrateMethod null, so the result is false.
     */
    private boolean isApplyNewVibratorAPI(){
        boolean bReturn = false;
        Method vibrateMethod = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "isApplyNewVibratorAPI : M os case");
            return true;
        }
        try{
            Class<?> mSystemVibratorClass = Class.forName("android.os.SystemVibrator");
            mSystemVibratorClass.newInstance();
            vibrateMethod = mSystemVibratorClass.getMethod("isEnableIntensity");
        } catch(NoSuchMethodException e){
            Log.d(TAG, "isApplyNewVibratorAPI : " + "isEnableIntensity is not applied");
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d(TAG,"New vibrateMethod : "+vibrateMethod);

        bReturn = ((vibrateMethod == null)? false : true);

        return bReturn;
    }

    /**
     * Only the Vibrator and Method are cleared; isSystemVibrate and enumObject are kept. The
     * instance cannot be re-initialised, so a new HapticUtils is needed to vibrate again.
     */
    public void closeHaptic() {
        Log.d(TAG,"MultimediaController - playHaptic closeHaptic");
        mVibrator = null;
        mVibrateMethod = null;
    }

    /**
     * Failures are caught and printed, never thrown. A vibration happens only on the system path,
     * and only when the resolved method and the Vibrator are both present.
     */
    public void playHaptic(int haptictype) {

        if (isSystemVibrate) {
            if (mVibrateMethod == null || mVibrator == null) {
                Log.d(TAG, "MultimediaController - play viberate NULL");
                return;
            } else {
                try {
                    switch (haptictype) {
                        case HAPTIC_CARD_SWIPE:
                            // Card swipe vibrates only when the system haptic feedback setting is
                            // non-zero. A missing setting defaults to 0, so it counts as off.
                            if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                                    android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
                                Log.d(TAG, "MultimediaController - play viberate HAPTIC_CARD_SWIPE");
                                // A repeat index of -1 plays the pattern once and does not loop.
                                mVibrateMethod.invoke(mVibrator, VIBE_COMMON_A_PATTERNS, -1, enumObject);
                            }
                            break;
                        case HAPTIC_ERROR:
                            Log.d(TAG, "MultimediaController - play viberate HAPTIC_ERROR");
                            // Error and fail share the same pattern, E, a double pulse; measure
                            // and success use the single 20 ms pattern A.
                            mVibrateMethod.invoke(mVibrator, VIBE_COMMON_E_PATTERNS, -1, enumObject);
                            break;
                        case HAPTIC_FAIL:
                            Log.d(TAG, "MultimediaController - play viberate HAPTIC_FAIL");
                            mVibrateMethod.invoke(mVibrator, VIBE_COMMON_E_PATTERNS, -1, enumObject);
                            break;
                        case HAPTIC_MEASURE:
                            Log.d(TAG, "MultimediaController - play viberate HAPTIC_MEASURE");
                            mVibrateMethod.invoke(mVibrator, VIBE_COMMON_A_PATTERNS, -1, enumObject);
                            break;
                        case HAPTIC_SUCCESS:
                            Log.d(TAG, "MultimediaController - play viberate HAPTIC_SUCCESS");
                            mVibrateMethod.invoke(mVibrator, VIBE_COMMON_A_PATTERNS, -1, enumObject);
                            break;
                        case HAPTIC_NFILTER:
                            // This case calls Vibrator.vibrate(long[], int) directly instead of
                            // the reflected method, so no magnitude value is passed.
                            mVibrator.vibrate(VIBE_COMMON_A_PATTERNS, -1);
                            Log.d(TAG, "MultimediaController - play viberate HAPTIC_NFILTER");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } else {
            // On this path only the Vibrator is checked; each case below only logs.
            if (mVibrator == null){
                Log.d(TAG, "MultimediaController - play viberate NULL");
                return;
            }
            try {
                switch (haptictype) {
                    case HAPTIC_CARD_SWIPE:
                        if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                                android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
                            Log.d(TAG, "MultimediaController - play viberate HAPTIC_CARD_SWIPE");
                        }
                        break;
                    case HAPTIC_ERROR:
                        Log.d(TAG, "MultimediaController - play viberate HAPTIC_ERROR");
                        break;
                    case HAPTIC_FAIL:
                        Log.d(TAG, "MultimediaController - play viberate HAPTIC_FAIL");
                        break;
                    case HAPTIC_MEASURE:
                        Log.d(TAG, "MultimediaController - play viberate HAPTIC_MEASURE");
                        break;
                    case HAPTIC_SUCCESS:
                        Log.d(TAG, "MultimediaController - play viberate HAPTIC_SUCCESS");
                        break;
                    case HAPTIC_NFILTER:
                        Log.d(TAG, "MultimediaController - play viberate HAPTIC_NFILTER");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Both branches apply the same null check on the Vibrator and the resolved method and then
     * return; nDuration is not read.
     */
    public void playHapticDuration(long nDuration) {
        if(isSystemVibrate){
            if(mVibrateMethod == null || mVibrator == null){
                Log.d(TAG, "MultimediaController - play viberate NULL");
                return;
            }
        }else{
            if(mVibrateMethod == null || mVibrator == null) {
                Log.d(TAG, "MultimediaController - play viberate NULL");
                return;
            }
        }
    }

}
