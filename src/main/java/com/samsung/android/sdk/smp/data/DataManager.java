/*
 * Schedules and runs client uploads and clears or reads stored SMP data. Timing rests on the last
 * try time in preferences plus the upload period: triggerUploadClients sends at once through the
 * task dispatcher when that time has passed, otherwise it sets an alarm. requestUploadClientsData
 * performs the upload, stamping a new try time and choosing the initial or normal handler from
 * isInitialUploadDone. Two static flags hold shared state across calls in the process: an
 * in-progress flag for uploads and a flag that blocks the init alarm. The app filter helpers open
 * and close the database on each call.
 */
package com.samsung.android.sdk.smp.data;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.smp.SmpResult;
import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.network.NetworkErrorCodeParser;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.marketing.Marketing;
import com.samsung.android.sdk.smp.marketing.MarketingManager;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;
import com.samsung.android.sdk.smp.testmode.TestModeChecker;

import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 *
 * This class is for data management such as clients upload and basic smp data handling
 *
 */
public class DataManager {
    private static final String TAG = "DataManager";

    /**
     * Set for the duration of requestUploadClientsData; triggerUploadClientsNow consults it only
     * when asked to check.
     */
    private static boolean mIsClientsUploading = false;
    /**
     * Once true, setUploadClientsAlarmForInit returns without scheduling; only
     * setUploadAlarmForInitCanceled(false) turns it back.
     */
    private static boolean mIsCanceledUploadAlarmForInit = false;

    private static boolean isClientsUploading() {
        return mIsClientsUploading;
    }

    private static void setClientsUploading(boolean isUploading) {
        mIsClientsUploading = isUploading;
    }

    private static boolean isUploadAlarmForInitCanceled() {
        return mIsCanceledUploadAlarmForInit;
    }

    public static void setUploadAlarmForInitCanceled(boolean isCanceled) {
        mIsCanceledUploadAlarmForInit = isCanceled;
    }

    /**
     * timestamp is an absolute time in milliseconds; every caller here passes a value based on
     * System.currentTimeMillis().
     */
    protected static void setUploadClientsAlarm(Context context, long timestamp) {
        STaskDispatcher.setDispatchAlarm(context, new STask(STask.CommonAction.UPLOAD_CLIENTS, null), timestamp, 1);
    }

    protected static void cancelUploadClientsAlarm(Context context) {
        STaskDispatcher.cancelDispatchAlarm(context, new STask(STask.CommonAction.UPLOAD_CLIENTS, null));
    }

    /**
     * Nothing is rescheduled until the first upload has finished; passing true keeps a running
     * upload from being started twice.
     */
    public static void handleBootOrUpdateEvent(Context context) {
        if (!isInitialUploadDone(context)) {
            // initial upload is not finished
            return;
        }

        triggerUploadClients(context, true);
    }

    /**
     * Server deletion runs first unless skipped; a network failure returns the parsed error and
     * leaves local data untouched. Local clearing cancels the pending alarm, wipes the database,
     * then preferences; a database that cannot be opened returns SMP_0401 before preferences are
     * removed.
     */
    public static SmpResult clearSmpData(Context context, String aid, String smpid, String uid, boolean userBasedOptIn, int timeoutSec, boolean skipServerRequest, String testDeviceName) {
        if (!skipServerRequest) {
            DeleteRequest request = new DeleteRequest(aid, smpid, uid, userBasedOptIn, testDeviceName);
            NetworkResult result = NetworkManager.request(context, request, timeoutSec);
            if (!result.isSuccess()) {
                return NetworkErrorCodeParser.parseErrorToSmpResult(result.getResponseCode(), result.getResponseMsg());
            }
        }

        cancelUploadClientsAlarm(context);

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler != null) {
            dbHandler.deleteAll();
            dbHandler.close();
        } else {
            SmpLog.e(TAG, "clear data fail. dbHandler is null");
            Bundle retBundle = new Bundle();
            retBundle.putString("error_code", "SMP_0401");
            retBundle.putString("error_message", "Internal error");
            return new SmpResult(false, retBundle);
        }

        PrefManager.getInstance(context).removeData();
        return new SmpResult(true, new Bundle());
    }

    /**
     * Preferences are removed before the database is opened, so a database failure still leaves
     * them cleared.
     */
    public static void deactivate(Context context) {
        PrefManager prefManager = PrefManager.getInstance(context);
        prefManager.removeData();

        DBHandler dbhandler = DBHandler.open(context);
        if (dbhandler == null) {
            SmpLog.e(TAG, "deactivate. fail to delete db. dbHandler is null");
            return;
        }

        dbhandler.deleteAll();
        dbhandler.close();
    }

    /**
     * Needs a positive first upload time; on the Samsung push service path a generated random SMP
     * id is also required, so until both hold requestUploadClientsData keeps choosing the initial
     * handler.
     */
    public static boolean isInitialUploadDone(Context context) {
        PrefManager pManager = PrefManager.getInstance(context);
        long initsts = pManager.getSmpFirstUploadTime();

        if (initsts <= 0) {
            return false;
        }

        if (DeviceInfoUtil.isSamsungPushService(context)) {
            return pManager.isRandomSmpIdGenerated();

        } else {
            return true;
        }
    }

    /**
     * Example: a last try at T with an upload period of 1440 sends now at or after T + 1440 *
     * MINMILLIS, otherwise sets the alarm for that time.
     */
    public static void triggerUploadClients(Context context, boolean checkUploadingStatus) {
        if (DeviceInfoUtil.hasSppForceActivationFeature()) {
            SmpLog.i(TAG, "do not proceed upload clients request. spp force activation mode");
            return;
        }

        long availableTime = getAvailableUploadPeriod(context);
        long now = System.currentTimeMillis();

        if (now >= availableTime) {
            triggerUploadClientsNow(context, checkUploadingStatus);
        } else {
            setUploadClientsAlarm(context, availableTime);
        }
    }

    /**
     * Result is in milliseconds; test mode forces 60 minutes regardless of the stored period.
     */
    private static long getUploadPeriodTime(Context context) {
        long period;
        if (TestModeChecker.isTestMode()) {
            period = 60L;
        } else {
            period = PrefManager.getInstance(context).getUploadPeriod();
        }
        return period * Constants.MINMILLIS;
    }

    /**
     * Based on the last try time, not completion, so failed attempts also push the next allowed
     * upload back.
     */
    public static long getAvailableUploadPeriod(Context context) {
        PrefManager pref = PrefManager.getInstance(context);
        return pref.getLastUploadTryTime() + getUploadPeriodTime(context);
    }


    /**
     * Records when the alarm was set, then schedules the upload UPLOAD_ALARM_FOR_INIT_MILLIS from
     * now.
     */
    public static void setUploadClientsAlarmForInit(Context context) {
        if (isUploadAlarmForInitCanceled()) {
            SmpLog.d(TAG, "uploadAlarmForInit is already canceled");
            return;
        }

        PrefManager.getInstance(context).setLastSetUploadAlarmForInitTime(System.currentTimeMillis());
        STaskDispatcher.setDispatchAlarm(context, new STask(STask.CommonAction.UPLOAD_CLIENTS, null), System.currentTimeMillis() + Constants.UPLOAD_ALARM_FOR_INIT_MILLIS, 1);
    }

    /**
     * Returns null when the database cannot be opened.
     */
    public static String getAppFilterData(Context context, String key) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            return null;
        }
        String result = dbHandler.getAppFilter(key);
        dbHandler.close();
        return result;
    }

    /**
     * Every key is written even after a failure, and the result is false if any write failed.
     * Bundle.getString gives null for a non-string value, so such a value is passed on as null.
     */
    public static boolean setAppFilterData(Context context, Bundle bundle) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "setAppFilterData. db null");
            return false;
        }

        boolean result = true;
        Set<String> keys = bundle.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = bundle.getString(key);

            boolean isSet = dbHandler.setAppFilter(key, value);
            if (!isSet) {
                result = false;
            }
        }
        dbHandler.close();

        return result;
    }

    public static void clearAllAppFilterData(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            return;
        }
        dbHandler.deleteAllAppFilter();
        dbHandler.close();
    }

    // main method for request
    public static void requestUploadClientsData(Context context) {

        SharedMemoryVariableManager sharedMemoryVariableManager = SharedMemoryVariableManager.getInstance(context);

        // The cleared-data flag in shared memory ends the call before any upload state is touched.
        if (sharedMemoryVariableManager.isDataCleared()) {
            SmpLog.i(TAG, "Upload clients request is no more valid. This may because smp data is cleared");
            return;
        }

        setClientsUploading(true);
        // The pending alarm is cancelled and the try time stamped before sending, so
        // getAvailableUploadPeriod measures the next period from this attempt.
        cancelUploadClientsAlarm(context);
        PrefManager.getInstance(context).setLastUploadTryTime(System.currentTimeMillis());

        boolean isInitialUploadDone = isInitialUploadDone(context);

        SmpLog.d(TAG, "initial upload : " + !isInitialUploadDone);

        ClientsRequestHandler requestHandler = (!isInitialUploadDone)
                ? new ClientsInitialHandler(context)
                : new ClientsNormalHandler(context);

        requestHandler.request();

        setClientsUploading(false);
    }

    /**
     * Resets the fail count and always ends by setting an alarm: at the end of the upload period
     * if it has not passed, otherwise after a random delay taken from the message's marketing
     * dispersion, defaulting to 1 to 10 minutes.
     */
    public static void triggerUploadClientsForFeedback(Context context, String mid) {

        PrefManager.getInstance(context).setUploadFailCount(0);

        int dispersionMin = 1;
        int dispersionMax = 10;
        int dispersion;

        long availableTime = getAvailableUploadPeriod(context);
        long now = System.currentTimeMillis();

        if (now >= availableTime) {
            try {
                Marketing marketing = MarketingManager.getMarketing(context, mid);
                dispersionMin = marketing.getFeedbackDispersionMin();
                dispersionMax = marketing.getFeedbackDispersionMax();

            } catch (Exception e) {
                SmpLog.e(TAG, e.toString());
            }

            Random rand = new Random();
            // Inclusive range: min 2 and max 5 gives nextInt(4) + 2, so 2 to 5 minutes.
            dispersion = rand.nextInt(dispersionMax - dispersionMin + 1) + dispersionMin;
            SmpLog.i(TAG, "Feedback dispersion - min: " + dispersion);

            availableTime = System.currentTimeMillis() + dispersion * Constants.MINMILLIS;
        }

        setUploadClientsAlarm(context, availableTime);
    }

    /**
     * Dispatches the upload task at once; with checkUploadingStatus true, an upload already in
     * progress makes this a no-op.
     */
    public static void triggerUploadClientsNow(Context context, boolean checkUploadingStatus) {
        if (DeviceInfoUtil.hasSppForceActivationFeature()) {
            SmpLog.i(TAG, "do not proceed upload clients request. spp force activation mode");
            return;
        }

        if (checkUploadingStatus) {
            if (isClientsUploading()) {
                SmpLog.i(TAG, "do not proceed upload clients request. isClientsUploading : " + isClientsUploading());
                return;
            }
        }

        cancelUploadClientsAlarm(context);
        STaskDispatcher.dispatchOnService(context, new STask(STask.CommonAction.UPLOAD_CLIENTS, null));
        // The try time is stamped here as well as in requestUploadClientsData, so
        // triggerUploadClients calls made before the task runs see the period as already started.
        PrefManager.getInstance(context).setLastUploadTryTime(System.currentTimeMillis());
    }
}
