/*
 * Records and clears per-message feedback events in the local database through DBHandler.
 * addFeedback drops repeats and ignore-after-click, stores the event, and asks DataManager to
 * upload when the insert succeeds. deleteFeedbacks removes the events listed for each message in
 * an array of objects, each holding a "mid" and a "feedback" array. hasFeedbacksToSend reports
 * whether any stored events are waiting. Each method opens and closes its own handle.
 */
package com.samsung.android.sdk.smp.feedback;

import android.content.Context;

import com.samsung.android.sdk.smp.common.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.storage.DBHandler;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackManager {
    private static final String TAG = "FeedbackManager";

    public static final String STATUS_FEEDBACK_WAIT = "wait";
    public static final String STATUS_FEEDBACK_DONE = "done";

    public static void addFeedback(Context context, String mid, FeedbackEvent fid, String custom) {
        SmpLog.i(TAG, mid, "==== << " + fid + " >> ====");

        // custom may be null. Only context, mid and fid are required.
        if (context == null || mid == null || fid == null) {
            SmpLog.e(TAG, mid, "fail to add feedback. invalid params");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);

        if (dbHandler != null) {
            try {
                FeedbackEvent lastFb = dbHandler.getLastFbid(mid);
                // Compared only with the last event for this message. DELIVER twice in a row is
                // dropped, but DELIVER, CLICKED, DELIVER stores the second DELIVER.
                if (fid.equals(lastFb)) {
                    SmpLog.i(TAG, mid, "the feedback is already added");
                    return;
                }

                // Only IGNORED is blocked, and only right after CLICKED. A button click (81 to 83)
                // as the last event does not block it.
                if (FeedbackEvent.CLICKED.equals(lastFb) && FeedbackEvent.IGNORED.equals(fid)) {
                    SmpLog.w(TAG, mid, "not add click/ignore feedback after click feedback");
                    return;
                }

                if (dbHandler.addFeedbackData(mid, fid, custom)) {
                    DataManager.triggerUploadClientsForFeedback(context);
                }
            } finally {
                // Runs on the early returns too, so the handle is closed on every path after a
                // successful open.
                dbHandler.close();
            }

        } else {
            SmpLog.e(TAG, mid, "fail to add feedback. db open fail.");
        }
    }

    public static void deleteFeedbacks(Context context, JSONArray marketings) {
        if (marketings == null) {
            SmpLog.e(TAG, "deleteFeedbacks. error : marketings empty");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);

        if (dbHandler != null) {
            for (int i = 0; i < marketings.length(); i++) {
                // Each entry has its own try, so a malformed entry is logged and skipped while the
                // rest are still deleted. The "feedback" value is read as text and parsed again as
                // a JSON array.
                try {
                    JSONObject feedback = marketings.getJSONObject(i);
                    String mid = feedback.getString("mid");
                    String fids = feedback.getString("feedback");
                    dbHandler.deleteFeedbacks(mid, new JSONArray(fids));
                } catch (Exception e) {
                    SmpLog.e(TAG, "deleteFeedbacks. error : " + e.toString());
                }
            }

            dbHandler.close();
        } else {
            SmpLog.e(TAG, "deleteFeedbacks. error : dbhandler null");
        }
    }

    public static boolean hasFeedbacksToSend(Context context) {
        DBHandler dbHandler = DBHandler.open(context);

        if (dbHandler != null) {
            Map<String, JSONArray> allFeedbackData = dbHandler.getAllFeedbacksToSend();
            dbHandler.close();
            // An empty map, or a failed open, means nothing is waiting.
            return (allFeedbackData.size() > 0);
        }

        return false;
    }

}
