/*
 * Records marketing feedback events in the local database and decides how each is uploaded.
 * addFeedback rejects repeats, stores the event, then picks an upload path: user actions and some
 * CONSUMED cases upload at once, mids running in the FCM service wait for that service, and the
 * rest go to dispersed upload. External click feedback goes a separate way: the path from a click
 * intent is stored, and sendExternalFeedbacks later sends each stored path, drops rows that
 * succeed, get a 4xx or fail more than five times, and sets one alarm to retry the rest. Each
 * method opens and closes its own DBHandler.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.database.entity.ExternalFeedbackUrlDataEntity;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages Feedbacks
 */
public class FeedbackManager {

    private static final String TAG = FeedbackManager.class.getSimpleName();

    /**
     * Mids whose external click intent was already handled in this process; it is kept only in
     * memory and nothing here removes entries, so the check starts empty after a process restart.
     */
    private static final HashSet<String> sExternalClickFeedbackMids = new HashSet<>();

    /**
     * getUploadType returns one of these, and addFeedback acts on the last two;
     * SKIP_NOW_AND_UPLOAD_LATER_IN_FCM_SERVICE falls to the switch default and triggers nothing.
     */
    private enum UploadType {
        SKIP_NOW_AND_UPLOAD_LATER_IN_FCM_SERVICE,
        DISPERSION_IN_SMP_SERVICE,
        UPLOAD_NOW_IN_SMP_SERVICE
    }

    /**
     * add feedback
     *
     * @param context context
     * @param mid     marketing id
     * @param fbid    feedback id
     */
    public static void addFeedback(Context context, String mid, FeedbackEvent fbid, String fbDetail) {
        SmpLog.i(TAG, mid, "==== << " + fbid + " >> ====");

        // fbDetail is not checked and is stored as given.
        if (context == null || TextUtils.isEmpty(mid) || fbid == null) {
            SmpLog.e(TAG, mid, "fail to add feedback. invalid params");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mid, "fail to add feedback. db open fail.");
            return;
        }

        // The finally block closes the handler on every return below, including the early
        // validation returns.
        try {
            if (!isValidFeedback(dbHandler, mid, fbid, fbDetail)) {
                return;
            }

            // A failed insert stops here, so no upload is triggered for an event that wasn't
            // stored.
            if (!dbHandler.addFeedbackData(mid, fbid, fbDetail)) {
                return;
            }

            switch (getUploadType(context, mid, fbid)) {
                case UPLOAD_NOW_IN_SMP_SERVICE:
                    DataManager.triggerUploadClientsNow(context, false);
                    break;
                case DISPERSION_IN_SMP_SERVICE:
                    DataManager.triggerUploadClientsForFeedback(context, mid);
                    break;
                default:
                    break;
            }

        } finally {
            dbHandler.close();
        }
    }

    /**
     * Delete feedback data
     *
     * @param context  context
     * @param sentMarketings marketings
     */
    public static void deleteFeedbacks(Context context, JSONArray sentMarketings) {

        // A null array is rejected; an empty one still opens and closes the database.
        if (sentMarketings == null) {
            SmpLog.e(TAG, "deleteFeedbacks. error : marketings empty");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "deleteFeedbacks. error : dbhandler null");
            return;
        }

        // Each element needs a mid and a feedback field holding JSON array text; a bad element is
        // logged and skipped, so the remaining elements are still deleted.
        for (int i = 0; i < sentMarketings.length(); i++) {
            try {
                JSONObject jo_sentMarketing = sentMarketings.getJSONObject(i);
                String mid = jo_sentMarketing.getString("mid");
                String fbidData = jo_sentMarketing.getString("feedback");

                dbHandler.deleteFeedbacks(mid, new JSONArray(fbidData));
            } catch (Exception e) {
                SmpLog.e(TAG, "deleteFeedbacks. error : " + e.toString());
            }
        }

        // Exceptions are caught inside the loop, so every element is tried before this close is
        // reached.
        dbHandler.close();
    }


    /**
     * Get external feedback data count.
     *
     * @param context the context
     * @return the external feedback data count
     */
    public static int getExternalFeedbackDataCount(Context context) {
        // -1 reports a failed database open, so callers can tell it apart from a real count of 0.
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "db open fail");
            return -1;
        }

        int result = dbHandler.countExternalFeedbackData();
        dbHandler.close();
        return result;
    }


    private static UploadType getUploadType(Context context, String mid, FeedbackEvent fbid) {

        // Checked first, so a click or IGNORED is uploaded at once even while the mid is running
        // in the FCM service.
        if (isUserActionFbid(fbid)) {
            SmpLog.i(TAG, "user action fbid. upload type: UPLOAD_NOW_IN_SMP_SERVICE");
            return UploadType.UPLOAD_NOW_IN_SMP_SERVICE;
        }

        try {
            // While the mid runs in the FCM service, feedback is left for that service, except
            // CONSUMED on a marketing whose type is "2", which is uploaded now.
            if (SharedMemoryVariableManager.getInstance(context).isRunningRealtimeMidInFcmService(mid)) {
                if (fbid == FeedbackEvent.CONSUMED
                        && "2".equals(MarketingManager.getMarketing(context, mid).getMarketingType())) {
                    SmpLog.i(TAG, "popup and fbid is CONSUMED. upload type: UPLOAD_NOW_IN_SMP_SERVICE");
                    return UploadType.UPLOAD_NOW_IN_SMP_SERVICE;
                }

                SmpLog.i(TAG, "running in fcm service. upload type: SKIP_NOW_AND_UPLOAD_LATER_IN_FCM_SERVICE");
                return UploadType.SKIP_NOW_AND_UPLOAD_LATER_IN_FCM_SERVICE;
            }

            // For example, CONSUMED with getRandomMinutes() of 3 uploads now, while CONSUMED with
            // 0, or any other event that isn't a user action, falls through to dispersion.
            if (fbid == FeedbackEvent.CONSUMED && MarketingManager.getMarketing(context, mid).getRandomMinutes() > 0) {
                SmpLog.i(TAG, "random is over 0 and fbid is CONSUMED. upload type: UPLOAD_NOW_IN_SMP_SERVICE");
                return UploadType.UPLOAD_NOW_IN_SMP_SERVICE;
            }

            SmpLog.i(TAG, "upload type: DISPERSION_IN_SMP_SERVICE");
            return UploadType.DISPERSION_IN_SMP_SERVICE;

        } catch (Exception e) {
            SmpLog.e(TAG, e.toString());
            SmpLog.i(TAG, "default upload type: DISPERSION_IN_SMP_SERVICE");
            return UploadType.DISPERSION_IN_SMP_SERVICE;
        }

    }

    /**
     * Covers the same click events as isDuplicatesAllowed plus IGNORED, but not
     * SYSTEM_EVENT_RECEIVED; the two lists are kept separately.
     */
    private static boolean isUserActionFbid(FeedbackEvent fbid) {

        if (fbid == FeedbackEvent.CLICKED ||
                fbid == FeedbackEvent.CLICKED_BUTTON_1 ||
                fbid == FeedbackEvent.CLICKED_BUTTON_2 ||
                fbid == FeedbackEvent.CLICKED_BUTTON_3 ||
                fbid == FeedbackEvent.IGNORED) {
            return true;
        }

        return false;
    }

    /**
     * Handle feedback click
     *
     * @param context context
     * @param intent  Intent
     */
    public static void handleClickFeedbackIntent(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // An intent without a feedback path is not external click feedback and returns before its
        // mid is recorded.
        String externalFeedbackPath = intent.getStringExtra("com.samsung.android.sdk.smp.EXTRA_FEEDBACK_PATH");
        if (TextUtils.isEmpty(externalFeedbackPath)) {
            return;
        }

        String senderPkg = intent.getStringExtra("com.samsung.android.sdk.smp.EXTRA_SENDER_PACKAGE");
        String mid = intent.getStringExtra("com.samsung.android.sdk.smp.EXTRA_MID");
        String linkType = intent.getStringExtra("com.samsung.android.sdk.smp.LINK_TYPE");

        // The mid is recorded before the feedback is saved, so a second intent for the same mid is
        // ignored even if the first save failed. HashSet accepts null, so all intents without a
        // mid share one entry.
        if (sExternalClickFeedbackMids.contains(mid)) {
            SmpLog.i(TAG, mid, "handleClickFeedbackIntent. click feedback is already generated. ignore this");
            return;
        }

        sExternalClickFeedbackMids.add(mid);

        SmpLog.i(TAG, mid, "handleClickFeedbackIntent. feedback path : " + externalFeedbackPath + ", sender:" + senderPkg + ", linkType:" + linkType);

        // A click sent by this app becomes a normal CLICKED feedback with the link type as detail;
        // a click from another package is stored as an external path and sent by an
        // UPLOAD_EXTERNAL_FEEDBACK task. A null sender fails equals and takes the external branch.
        if (context.getPackageName().equals(senderPkg)) {
            Marketing.setToGone(context, mid, true);
            addFeedback(context, mid, FeedbackEvent.CLICKED, linkType);
        } else {
            saveExternalFeedback(context, externalFeedbackPath);
            STaskDispatcher.dispatchOnService(context.getApplicationContext(), new STask(STask.CommonAction.UPLOAD_EXTERNAL_FEEDBACK, null));
        }
    }

    /**
     * Is there any pending feedbacks to send
     *
     * @param context context
     * @return true if there is at least one pending feedback
     */
    public static boolean hasFeedbacksToSend(Context context) {
        // A failed database open is reported as nothing to send.
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            return false;
        }

        Map<String, JSONArray> sendingFeedbacks = dbHandler.getAllFeedbacksToSend();
        dbHandler.close();

        return sendingFeedbacks.size() > 0;
    }

    /**
     * Events that may follow themselves for the same mid; any other event is rejected when it
     * equals the last stored one.
     */
    private static boolean isDuplicatesAllowed(FeedbackEvent fbid) {
        return fbid == FeedbackEvent.CLICKED ||
                FeedbackEvent.CLICKED_BUTTON_1 == fbid ||
                FeedbackEvent.CLICKED_BUTTON_2 == fbid ||
                FeedbackEvent.CLICKED_BUTTON_3 == fbid ||
                FeedbackEvent.SYSTEM_EVENT_RECEIVED == fbid;
    }

    private static boolean isValidFeedback(DBHandler dbHandler, String mid, FeedbackEvent fbid, String fbDetail) {

        // Only the latest stored event is compared, so A, B, A is accepted while A, A is rejected
        // when A may not repeat. When lastFbid is null, equals is false and the event passes this
        // check.
        FeedbackEvent lastFbid = dbHandler.getLastFbid(mid);

        if (fbid.equals(lastFbid) && !isDuplicatesAllowed(fbid)) {
            SmpLog.i(TAG, mid, "the feedback " + fbid + " is already added");
            return false;
        }

        // These lookups are separate from the last-event check, so they apply even to events that
        // may repeat.
        if ("app_update".equals(fbDetail) && dbHandler.isAppUpdateFeedbackAdded(mid)) {
            SmpLog.i(TAG, mid, "app update feedback is already added");
            return false;
        }

        if ("reboot".equals(fbDetail) && dbHandler.isRebootFeedbackAdded(mid)) {
            SmpLog.i(TAG, mid, "reboot feedback is already added");
            return false;
        }
        return true;
    }


    /**
     * Save external feedback.
     *
     * @param context the context
     * @param path    the path
     */
    public static void saveExternalFeedback(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            SmpLog.e(TAG, "save external feedback fail. ");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "save external feedback fail. dbHandler null");
            return;
        }
        dbHandler.addExternalFeedbackData(path);
        dbHandler.close();
    }

    /**
     * Send external feedback.
     *
     * @param context the context
     */
    public static void sendExternalFeedbacks(Context context) {
        if (context == null) {
            SmpLog.e(TAG, "send external feedbacks fail. context null");
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "db open fail");
            return;
        }

        // Each stored path is tried once per call, in list order, with the handler kept open
        // across all the network calls.
        ArrayList<ExternalFeedbackUrlDataEntity> externalFeedbackUrlDataEntities = dbHandler.getExternalFeedbackList();
        // Holds the count of the last failed path that is kept, not a running total. This count
        // alone decides the reschedule below.
        int failCount = 0;
        String path;
        for (int i = 0; i < externalFeedbackUrlDataEntities.size(); i++) {
            path = externalFeedbackUrlDataEntities.get(i).getPath();
            NetworkResult networkResult = NetworkManager.request(context, new ExternalFeedbackRequest(path), 60);
            // A 4xx response is handled like success: the row is deleted and never retried. Any
            // other result, such as a 5xx, counts as a failure.
            if (networkResult.isSuccess() || (networkResult.getResponseCode() >= 400 && networkResult.getResponseCode() < 500)) {
                //success or valid fail
                dbHandler.deleteExternalFeedbackData(path);
            } else {
                // save fail count if server error
                int count = dbHandler.getExternalFeedbackFailCount(path) + 1;
                // The new count is stored before the limit check; a stored count of 5 becomes 6,
                // is saved, and then the row is deleted on that sixth failure.
                dbHandler.updateExternalFeedbackFailCount(path, count);

                if (count > 5) {
                    // delete external feedback info
                    dbHandler.deleteExternalFeedbackData(path);
                } else {
                    failCount = count;
                }
            }
        }

        // A reschedule happens only for counts 1 to 5. Counts 1 to 3 use the first delay, and 4 or
        // 5 use the second. Deleted entries do not set the count, so they set no alarm.
        if (failCount > 0 && failCount <= 5) {
            long delay;
            if (failCount <= 3) {
                // The alarm time is absolute epoch milliseconds: now plus the chosen delay.
                delay = System.currentTimeMillis() + MarketingConstants.UPLOAD_EXTERNAL_FEEDBACK_FIRST_DELAY_MILLIS;
            } else {
                delay = System.currentTimeMillis() + MarketingConstants.UPLOAD_EXTERNAL_FEEDBACK_SECOND_DELAY_MILLIS;
            }

            // One alarm covers every remaining failed path; the next run sends all stored paths
            // again, whatever their counts.
            STaskDispatcher.setDispatchAlarm(context, new STask(STask.CommonAction.UPLOAD_EXTERNAL_FEEDBACK, null), delay, 1);
        }

        dbHandler.close();
    }
}
