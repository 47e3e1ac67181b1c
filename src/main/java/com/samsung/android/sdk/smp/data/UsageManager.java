/*
 * Measures app foreground time and per-activity sessions from activity lifecycle callbacks on a
 * shared singleton. activityStarted counts visible activities and records start times keyed by
 * activity hashCode; the first start opens a foreground period. activityStopped turns those times
 * into session records, flushing every 25 through a SAVE_APP_USAGE task. The last stop dispatches
 * the app start time and duration, then may trigger a client upload. saveAppUsage later writes
 * those bundles into the database. A configuration change skips both counting and session
 * bookkeeping, so the recreated activity continues the earlier session.
 */
package com.samsung.android.sdk.smp.data;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.push.PushHelper;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageManager {

    private static final String TAG = "UsageManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UsageManager sUsageManager;
    private static final String BNDKEY_SESSIONS = "sessions";
    private static final String BNDKEY_SESSION_COUNT = "session_count";
    private static final String BNDKEY_APP_START = "app_start";
    private static final String BNDKEY_APP_DURATION = "app_duration";

    private boolean mIsTrackingEnabled;
    private boolean mIsAppUsageEnabled;
    private long mAppStartTime;
    private long mAppStartElapsedTime;
    private JSONArray mSessions = new JSONArray();
    private final SparseArray<Long> mSessionStartTimes = new SparseArray<>();
    private final SparseArray<Long> mSessionStartElapsedTime = new SparseArray<>();
    /**
     * Number of started but not stopped activities; 0 to 1 marks app start and 1 to 0 marks app
     * end.
     */
    private int mActivityCount = 0;
    /**
     * Set by activityStopped when the stopping activity is changing configuration; read by the
     * following activityStarted.
     */
    private boolean mScreenOrientationChanged;
    /**
     * Hash of the activity instance stopped for a configuration change, so the recreated instance
     * with a new hash can still find its start times; 0 means none saved.
     */
    private int mSavedSessionHashCode;


    public static UsageManager getInstance(Context context) {
        if (sUsageManager == null) {
            synchronized (UsageManager.class) {
                if (sUsageManager == null) {
                    sUsageManager = new UsageManager(context);
                }
            }
        }
        return sUsageManager;
    }

    private UsageManager(Context context) {
        // On Wear devices app usage is never recorded, and session tracking is off too.
        mIsAppUsageEnabled = !DeviceInfoUtil.isAndroidWear(context);
    }

    public void activityCreated(Activity activity) {
        // Acts only when no activity is started, i.e. the app is being opened. It cancels the
        // pending upload alarm and, in data or power saver mode, uploads at once if push
        // registration is done and the allowed upload time has passed.
        if (mActivityCount == 0) {
            Context context = activity.getApplicationContext();
            DataManager.setUploadAlarmForInitCanceled(true);
            DataManager.cancelUploadClientsAlarm(context);

            if (DeviceInfoUtil.isDataSaverMode(context) || DeviceInfoUtil.isPowerSaveMode(context)) {
                if (!PushHelper.isPushRegComplete(context)) {
                    return;
                }
                long availableUploadPeriod = DataManager.getAvailableUploadPeriod(context);
                if (System.currentTimeMillis() >= availableUploadPeriod) {
                    SmpLog.i(TAG, "upload clients because data/power save mode on");
                    DataManager.triggerUploadClientsNow(context, true);
                }
            }
        }
    }

    public void activityStarted(Activity activity) {
        // Wall-clock time is reported as the session start, while elapsedRealtime is used for
        // durations because it is unaffected by clock changes.
        long timeInMillis = System.currentTimeMillis();
        long elapsedTimeInMillis = SystemClock.elapsedRealtime();

        //case for screen orientation change
        if(mScreenOrientationChanged) {
            return ;
        }

        // Post-increment, so this branch runs only on the 0 to 1 transition.
        if (mActivityCount++ == 0) {
            Context context = activity.getApplicationContext();
            PrefManager prefManager = PrefManager.getInstance(context);

            mAppStartTime = timeInMillis;
            mAppStartElapsedTime = elapsedTimeInMillis;
            mSessions = new JSONArray();
            // Tracking is decided once per foreground period, from both the device check and the
            // stored preference.
            mIsTrackingEnabled = mIsAppUsageEnabled && prefManager.getActivityTrackingEnabled();

            prefManager.setUploadFailCount(0);
        }

        if (mIsTrackingEnabled) {
            mSessionStartTimes.put(activity.hashCode(), timeInMillis);
            mSessionStartElapsedTime.put(activity.hashCode(), elapsedTimeInMillis);
        }
    }


    public void activityStopped(Activity activity) {
        long elapsedTimeInMillis = SystemClock.elapsedRealtime();
        Context context = activity.getApplicationContext();

        //case for screen orientation change
        if(mScreenOrientationChanged = activity.isChangingConfigurations()) {
            // Only the first hash is kept, so repeated rotations still point at the original start
            // times; it is reset after the session is recorded.
            if (mSavedSessionHashCode == 0) {
                mSavedSessionHashCode = activity.hashCode();
            }
            return ;
        }

        if (mIsTrackingEnabled) {
            try {
                int mapKey = activity.hashCode();

                // Falls back to the saved hash when the recreated activity's own hash has no
                // entry.
                Long startTime = mSessionStartTimes.get(mapKey) != null ? mSessionStartTimes.get(mapKey)
                        : mSessionStartTimes.get(mSavedSessionHashCode);
                Long startElapsedTime = mSessionStartElapsedTime.get(mapKey) != null ?
                        mSessionStartElapsedTime.get(mapKey) : mSessionStartElapsedTime.get(mSavedSessionHashCode);

                if (startElapsedTime != null && startTime != null && startTime > 0) {
                    JSONObject session = new JSONObject();
                    session.put("dts", startTime);
                    // Duration comes from elapsed time; a start at 10000 and a stop at 13500 give
                    // dur 3500.
                    session.put("dur", elapsedTimeInMillis - startElapsedTime);
                    session.put("id", activity.getClass().getSimpleName());

                    mSessions.put(session);

                    // At 25 sessions the batch is handed to the service and a fresh array is
                    // started, which keeps the in-memory list small.
                    if (mSessions.length() >= 25) {
                        Bundle bundle = new Bundle();
                        bundle.putString(BNDKEY_SESSIONS, mSessions.toString());
                        bundle.putInt(BNDKEY_SESSION_COUNT, mSessions.length());

                        STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.SAVE_APP_USAGE, bundle));

                        mSessions = new JSONArray();
                    }
                }

                // Only this activity's keys are removed here; entries left under a saved hash are
                // cleared on the last stop.
                mSessionStartTimes.remove(mapKey);
                mSessionStartElapsedTime.remove(mapKey);
            } catch (Exception e) {
                SmpLog.e(TAG, "error while handling session. " + e.toString());
            }

            //case for screen orientation change
            mSavedSessionHashCode = 0;
        }

        // Pre-decrement: if other activities are still started, the app is still in the
        // foreground.
        if (--mActivityCount > 0) {
            return;
        }

        // Without completed push registration nothing is dispatched, and the reset below discards
        // the period's data.
        if (PushHelper.isPushRegComplete(context)) {
            if (mIsAppUsageEnabled) {
                Bundle bundle = new Bundle();
                bundle.putLong(BNDKEY_APP_START, mAppStartTime);
                bundle.putLong(BNDKEY_APP_DURATION, elapsedTimeInMillis - mAppStartElapsedTime);
                if (mIsTrackingEnabled && mSessions.length() > 0) {
                    bundle.putString(BNDKEY_SESSIONS, mSessions.toString());
                    bundle.putInt(BNDKEY_SESSION_COUNT, mSessions.length());
                }

                STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.SAVE_APP_USAGE, bundle));
            }

            // In saver modes the upload is left to activityCreated's check on the next open.
            if (!DeviceInfoUtil.isPowerSaveMode(context) && !DeviceInfoUtil.isDataSaverMode(context)) {
                DataManager.triggerUploadClients(context, true);
            }
        }

        // Resets per-period state unconditionally, so the next first start begins clean.
        mSessions = new JSONArray();
        mSessionStartTimes.clear();
        mSessionStartElapsedTime.clear();
        mAppStartTime = 0;
        mAppStartElapsedTime = 0;
    }

    /**
     * Deletes all app start and session rows; does nothing if the database cannot be opened.
     */
    protected static void clearAppUsage(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler != null) {
            dbHandler.deleteAllAppStartData();
            dbHandler.deleteAllSessionData();
            dbHandler.close();
        }
    }

    /**
     * Each failed upload raises the retry count on every stored row and drops rows whose count
     * exceeds 3.
     */
    protected static void handleUploadFail(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler != null) {
            dbHandler.incrementAppStartFailCount();
            dbHandler.deleteOverRetryAppStart(3);

            dbHandler.incrementSessionFailCount();
            dbHandler.deleteOverRetrySession(3);

            dbHandler.close();
        }
    }

    /**
     * Runs for SAVE_APP_USAGE tasks. A batch-only bundle from a 25-session flush lacks the app
     * keys, so getLong returns 0 and only the session part runs.
     */
    public static void saveAppUsage(Context context, Bundle bundle) {
        long appStartTime = bundle.getLong(BNDKEY_APP_START);
        long appDuration = bundle.getLong(BNDKEY_APP_DURATION);
        String sessions = bundle.getString(BNDKEY_SESSIONS);

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler != null) {
            // App Start
            if (appStartTime > 0 && appDuration > 0) {
                // Direct and indirect message ids linked to this start time are attached only when
                // non-empty.
                JSONArray directIds = dbHandler.getDirectMids(appStartTime);
                JSONArray indirectIds = dbHandler.getIndirectMids(appStartTime);
                try {
                    JSONObject appStart = new JSONObject();
                    appStart.put("dts", appStartTime);
                    appStart.put("dur", appDuration);
                    if (directIds.length() > 0) {
                        appStart.put("direct", directIds);
                        SmpLog.d(TAG, "Direct App Start : " + directIds);
                    }
                    if (indirectIds.length() > 0) {
                        appStart.put("indirect", indirectIds);
                        SmpLog.d(TAG, "Indirect App Start : " + indirectIds);
                    }

                    dbHandler.addAppStartData(appStart);
                } catch (JSONException e) {
                    SmpLog.e(TAG, e.toString());
                }

                // Prunes the oldest rows after the insert so the table stays bounded.
                dbHandler.deleteOldestAppStartData();
            }

            // Session
            if (!TextUtils.isEmpty(sessions)) {
                // Defaults to 25, the flush size used by activityStopped, when the count key is
                // missing.
                int sessionCount = bundle.getInt(BNDKEY_SESSION_COUNT, 25);

                dbHandler.addSessionData(sessions, sessionCount);
                dbHandler.deleteOldestSessionData();
            }

            dbHandler.close();
        }
    }
}
