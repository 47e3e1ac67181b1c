/*
 * A process-wide singleton wrapping the report cache; setmUploadDelegate and uploadStatus pass
 * straight through to it. process turns each event into JSON, nests the client context under
 * "context", stores it in the cache by its event id, then asks the cache to upload once per call.
 */
package com.samsung.android.datacollectionfw.sps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.datacollectionfw.sps.cache.AnalyticsReportCache;
import com.samsung.android.datacollectionsdk.sps.ISPSAUploadDelegate;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticContext;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Takes the events the framework service receives, stamps each with its context, keeps them in
 * the report cache and has the cache upload them through the client's upload delegate.
 */
public class SPSAAnalyticsFrameworkProcessor {
    private static final String TAG = "SPSAAnalyticsFrameworkProcessor";

    /**
     * Created lazily under the class lock; only the context of the first getInstance call builds
     * the cache, and later contexts are ignored.
     */
    private static SPSAAnalyticsFrameworkProcessor sInstance;
    private final AnalyticsReportCache mCache;

    private SPSAAnalyticsFrameworkProcessor(Context context) {
        mCache = AnalyticsReportCache.getInstance(context);
    }

    public static synchronized SPSAAnalyticsFrameworkProcessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPSAAnalyticsFrameworkProcessor(context);
        }
        return sInstance;
    }

    public void setmUploadDelegate(ISPSAUploadDelegate uploadDelegate) {
        mCache.setUploadDelegate(uploadDelegate);
    }

    public void process(SPSAAnalyticEvent event, SPSAAnalyticContext context) throws RemoteException {
        // A single event is wrapped in a list, so it takes the same path, including the one upload
        // call.
        process(Collections.singletonList(event), context);
    }

    /**
     * An event whose fields cannot be written as JSON is dropped.
     */
    public void process(List<SPSAAnalyticEvent> events, SPSAAnalyticContext context) throws RemoteException {
        for (SPSAAnalyticEvent event : events) {
            // A null event and an event that yields no JSON are handled alike. getmEventId is
            // reached only for a non-null event.
            JSONObject eventJson = event == null ? null : event.toJSONObject();
            if (eventJson == null) {
                Log.e(TAG, "process: invalid event dropped");
                continue;
            }
            try {
                // With a null context the event is stored without a "context" key.
                if (context != null) {
                    eventJson.put("context", context.toJSONObject());
                }
            } catch (JSONException e) {
                // A failure here does not drop the event: it is still cached, without the context.
                Log.e(TAG, "process: could not add the context");
            }
            mCache.addEvent(event.getmEventId(), eventJson);
        }
        // Called after the loop, once per call, even when the list is empty or every event was
        // dropped.
        mCache.uploadEvents();
    }

    public void uploadStatus(String uploadId, String uploadStatus, Bundle info) {
        mCache.uploadStatus(uploadId, uploadStatus, info);
    }
}
