/*
 * Queues analytics events in one preferences file and tracks in-flight uploads in a second, so an
 * event is in at most one upload at a time and is deleted only after an upload of it reports
 * success. addEvent stores events. uploadEvents gathers every stored event that no open batch
 * holds, records the batch under a fresh random id, then calls the delegate outside the lock.
 * uploadStatus closes that batch: on success it deletes the batch's events; otherwise it leaves
 * them for the next upload and, given a positive retry delay, stores a retry time and sets an
 * alarm. The retry time stored through Utils gates uploadEvents until it passes.
 */
package com.samsung.android.datacollectionfw.sps.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.datacollectionfw.sps.receiver.UploadAlarmReceiver;
import com.samsung.android.datacollectionfw.sps.util.Utils;
import com.samsung.android.datacollectionsdk.sps.ISPSAUploadDelegate;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the analytics events until an upload of them succeeds. Events wait in the
 * "spsa_event_cache" preferences (event id to JSON); each upload takes the waiting events as one
 * batch under a new upload id ("spsa_upload_batches"). A successful upload drops its events, a
 * failed one hands them back and, when the client asks for a delay, waits that long before the
 * upload alarm fires.
 */
public class AnalyticsReportCache {
    private static final String TAG = "AnalyticsReportCache";
    private static final String EVENT_CACHE = "spsa_event_cache";
    private static final String UPLOAD_BATCHES = "spsa_upload_batches";

    /**
     * Single shared instance that getInstance creates on the first call under the class lock, so
     * every caller shares the same two preference files and delegate.
     */
    private static AnalyticsReportCache sInstance;

    private final Context mContext;
    private final SharedPreferences mEvents;
    private final SharedPreferences mBatches;
    /**
     * Null until setUploadDelegate is called, and uploadEvents does nothing while it is null; it
     * is read and written under the instance lock.
     */
    private ISPSAUploadDelegate mUploadDelegate;

    private AnalyticsReportCache(Context context) {
        // Keeping the application context lets the singleton outlive whichever component first
        // asked for it.
        mContext = context.getApplicationContext();
        mEvents = mContext.getSharedPreferences(EVENT_CACHE, Context.MODE_PRIVATE);
        mBatches = mContext.getSharedPreferences(UPLOAD_BATCHES, Context.MODE_PRIVATE);
    }

    public static synchronized AnalyticsReportCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsReportCache(context);
        }
        return sInstance;
    }

    public synchronized void setUploadDelegate(ISPSAUploadDelegate uploadDelegate) {
        mUploadDelegate = uploadDelegate;
    }

    public synchronized void addEvent(String eventId, JSONObject event) {
        // commit writes synchronously; an existing id is overwritten, so adding the same id twice
        // keeps only the newer event.
        mEvents.edit().putString(eventId, event.toString()).commit();
    }

    /**
     * Uploads the events no batch holds yet. Nothing happens without a delegate, while a retry
     * delay runs, or when no event waits.
     */
    public void uploadEvents() {
        String uploadId;
        String payload;
        ISPSAUploadDelegate delegate;
        synchronized (this) {
            // The delegate is copied under the lock so the remote call below uses the one seen
            // here, even if setUploadDelegate runs meanwhile.
            delegate = mUploadDelegate;
            long now = System.currentTimeMillis();
            if (delegate == null) {
                Log.d(TAG, "uploadEvents: no upload delegate yet");
                return;
            }
            if (Utils.getretryTime(mContext) > now) {
                Log.d(TAG, "uploadEvents: waiting for the retry time");
                return;
            }
            // Events already in an open batch are skipped. For example, if batch U1 holds [a, b]
            // and the cache holds a, b and c, only c goes into this upload; a and b become free
            // again only when uploadStatus ends U1.
            Set<String> batched = batchedEventIds();
            JSONArray ids = new JSONArray();
            JSONArray events = new JSONArray();
            for (Map.Entry<String, ?> entry : mEvents.getAll().entrySet()) {
                if (batched.contains(entry.getKey())) {
                    continue;
                }
                try {
                    events.put(new JSONObject((String) entry.getValue()));
                    ids.put(entry.getKey());
                } catch (JSONException e) {
                    Log.e(TAG, "uploadEvents: dropping an unreadable event");
                    // A value that is not valid JSON can never be sent, so it is removed instead
                    // of being skipped on every upload.
                    mEvents.edit().remove(entry.getKey()).commit();
                }
            }
            if (events.length() == 0) {
                return;
            }
            // A fresh random id per upload keeps batches apart in the batches file, where the id
            // is the key.
            uploadId = UUID.randomUUID().toString();
            try {
                payload = new JSONObject().put("uploadId", uploadId).put("events", events).toString();
            } catch (JSONException e) {
                Log.e(TAG, "uploadEvents: could not build the payload");
                return;
            }
            // The batch is recorded before the upload starts, so a concurrent uploadEvents, or a
            // status arriving before upload returns, already sees these ids as taken.
            mBatches.edit().putString(uploadId, ids.toString()).commit();
            Utils.setLastUploadTrialTime(mContext, now);
        }
        Log.d(TAG, "uploadEvents: " + uploadId);
        // The remote call runs outside the lock, so uploadStatus, which takes the same lock, is
        // not blocked while the delegate works.
        try {
            delegate.upload(uploadId, payload);
        } catch (RemoteException e) {
            Log.e(TAG, "uploadEvents: delegate failed");
            // A failed call ends the batch as a failed upload, which frees its events for the next
            // attempt; passing no info bundle means no retry delay.
            uploadStatus(uploadId, SPSAAnalyticsTracker.UPLOAD_STATUS_FAILED, null);
        }
    }

    /**
     * Ends the batch of the upload id: on success its events are gone, otherwise they wait for
     * the next upload, after the delay the info bundle asks for, if any.
     */
    public synchronized void uploadStatus(String uploadId, String uploadStatus, Bundle info) {
        // An unknown or already ended id finds no batch and the method returns, so a second status
        // for the same upload changes nothing.
        String ids = mBatches.getString(uploadId, null);
        Log.d(TAG, "uploadStatus: " + uploadId + " " + uploadStatus);
        if (ids == null) {
            return;
        }
        mBatches.edit().remove(uploadId).commit();
        if (SPSAAnalyticsTracker.UPLOAD_STATUS_SUCCESS.equals(uploadStatus)) {
            SharedPreferences.Editor editor = mEvents.edit();
            for (String id : toSet(ids)) {
                editor.remove(id);
            }
            editor.commit();
            return;
        }
        // The delay is in milliseconds and is added to the wall clock. For example, 60000 at time
        // T gives a retry time of T + 60000; until then uploadEvents returns early, and the alarm
        // at that time triggers the next try. Zero, a negative value or a missing key means no
        // wait.
        long retryAfter = info == null ? 0 : info.getLong(SPSAAnalyticsTracker.UPLOAD_ERROR_RETRY_AFTER, 0);
        if (retryAfter > 0) {
            long retryTime = System.currentTimeMillis() + retryAfter;
            Utils.setRetryTime(mContext, retryTime);
            scheduleUpload(retryTime);
        }
    }

    private void scheduleUpload(long time) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The same request code and receiver are used each time, so a new schedule replaces the
        // alarm already set rather than adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(mContext, UploadAlarmReceiver.REQUEST_CODE,
                new Intent(mContext, UploadAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC alarms use wall-clock time, matching the stored retry time, and do not wake a
        // sleeping device.
        alarmManager.set(AlarmManager.RTC, time, operation);
    }

    /**
     * Returns the union of the ids of every open batch.
     */
    private Set<String> batchedEventIds() {
        Set<String> ids = new HashSet<>();
        for (Object batch : mBatches.getAll().values()) {
            ids.addAll(toSet((String) batch));
        }
        return ids;
    }

    /**
     * Parses a JSON array of ids; when parsing fails it returns the ids read before the failure,
     * possibly none.
     */
    private static Set<String> toSet(String jsonArray) {
        Set<String> ids = new HashSet<>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "unreadable batch");
        }
        return ids;
    }
}
