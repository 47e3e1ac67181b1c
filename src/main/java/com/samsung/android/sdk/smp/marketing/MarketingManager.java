/*
 * Drives SMP marketing messages through their stored state, using DBHandler for each read or
 * write. An incoming message is parsed, stored once per mid with a display id, and reported as
 * delivered. It is then either failed as ignored or dispatched as a BASIC SMarketingTask that
 * carries a deliver sub-action and the stored fields. getMarketing rebuilds a Marketing from its
 * stored row, doIncompleteRequest and handleBootOrUpdateEvent resume cards left in an incomplete
 * state, and handleMarketingExceptions maps errors to failure feedback. Each database use opens a
 * handler and closes it in a finally block, including on early return or throw.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.constants.MarketingState;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry of marketing messages: stores a received message as a card, rebuilds a Marketing from its
 * card, and moves stored cards on after a restart.
 */
public class MarketingManager {
    private static final String TAG = MarketingManager.class.getSimpleName();

    /**
     * Stores a new SMP message and dispatches its delivery. A mid already stored is ignored; with
     * skipDisplay the message is stored and reported ignored instead.
     */
    public static void handleMessage(Context context, String msg, boolean skipDisplay) {
        // If parsing fails or the mid is missing, the message is only logged and nothing is stored
        // or reported.
        MarketingParser.AppData appData = MarketingParser.parseAppData(msg);
        if (appData == null || TextUtils.isEmpty(appData.mid)) {
            SmpLog.e(TAG, "fail to handle message. invalid app data");
            return;
        }
        String mid = appData.mid;

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mid, "fail to handle message. db open fail");
            return;
        }
        int displayId;
        try {
            // A mid already stored returns before any insert. It is logged with hi, so it shows
            // even while logging is off, and the finally block still closes the handler.
            if (dbHandler.isMarketingExist(mid)) {
                SmpLog.hi(TAG, mid, "duplicated message. ignore it");
                return;
            }
            // The insert returns the new display id; a negative value means the insert failed and
            // is checked below.
            displayId = dbHandler.insertMarketingData(mid, appData.userdata, appData.msgType);
        } finally {
            dbHandler.close();
        }
        if (displayId < 0) {
            SmpLog.e(TAG, mid, "fail to handle message. insert fail");
            return;
        }

        // Delivery feedback is recorded only after a successful insert, so a message skipped for
        // display is still reported as delivered before it is failed as ignored.
        FeedbackManager.addFeedback(context, mid, FeedbackEvent.DELIVER, null);

        // With skipDisplay the card stays stored, but no task is dispatched and setToFail records
        // the IGNORED feedback.
        if (skipDisplay) {
            SmpLog.hi(TAG, mid, "display is disabled by the app");
            Marketing.setToFail(context, mid, FeedbackEvent.IGNORED, null);
            return;
        }

        // These keys and values match the bundle that redeliver builds, so a resumed card
        // dispatches the same task as a fresh one.
        Bundle data = new Bundle();
        data.putString("marketing_sub_action", "deliver");
        data.putString("msg_type", appData.msgType);
        data.putString("userdata", appData.userdata);
        data.putInt("display_id", displayId);
        STaskDispatcher.dispatchOnService(context, new SMarketingTask(STask.MarketingAction.BASIC, data, mid));
    }

    /**
     * The deliver step: parses the user data, works out when to display and requests the
     * resources.
     */
    public static void handleMessage(Context context, String mid, String msgType, String userdata, int displayId)
            throws InternalException.DBException, InternalException.NotSupportedTypeException,
            InternalException.WrongMarketingDataException, InternalException.DisplayErrorDueToDoNotDisturbTimeException {
        // Parse errors propagate to the caller. The expected display time is worked out before the
        // resource download is requested.
        Marketing marketing = MarketingParser.parseAppData(context, mid, msgType, userdata, displayId);
        marketing.updateExpectedDisplayTime(context);
        marketing.requestDownloadResource(context);
    }

    /**
     * Rebuilds the marketing of a stored card, with the expected display time stored for it.
     */
    public static Marketing getMarketing(Context context, String mid)
            throws InternalException.DBException, InternalException.InvalidArgumentException,
            InternalException.NotSupportedTypeException, InternalException.WrongMarketingDataException {
        // A null context or an empty mid fails before the database is opened.
        if (context == null || TextUtils.isEmpty(mid)) {
            throw new InternalException.InvalidArgumentException();
        }
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            throw new InternalException.DBException();
        }
        String msgType;
        String userdata;
        int displayId;
        long expectedDisplayTime;
        try {
            // An unknown mid is also reported as an invalid argument. It is thrown inside the try,
            // so the handler is still closed.
            if (!dbHandler.isMarketingExist(mid)) {
                throw new InternalException.InvalidArgumentException();
            }
            msgType = dbHandler.getMarketingMsgType(mid);
            userdata = dbHandler.getMarketingUserdata(mid);
            displayId = dbHandler.getMarketingDisplayId(mid);
            // All four values are read while the handler is open. Parsing happens only after it is
            // closed.
            expectedDisplayTime = dbHandler.getExpectedDisplayTime(mid);
        } finally {
            dbHandler.close();
        }
        Marketing marketing = MarketingParser.parseAppData(context, mid, msgType, userdata, displayId);
        // The stored display time is set back on the rebuilt object instead of being worked out
        // again.
        marketing.setExpectedDisplayTimeMillis(expectedDisplayTime);
        return marketing;
    }

    /**
     * Fails the marketing with the feedback that matches the exception.
     */
    public static void handleMarketingExceptions(Exception e, Context context, String mid) {
        // The first matching type decides the feedback. For example, a DBException gives
        // CLIENT_INTERNAL_ERROR with detail "dberror", while an InvalidArgumentException or any
        // unlisted type gives CLIENT_INTERNAL_ERROR with no detail.
        SmpLog.e(TAG, mid, "marketing error. " + e.toString());
        if (e instanceof InternalException.WrongMarketingDataException) {
            Marketing.setToFail(context, mid, FeedbackEvent.WRONG_META_DATA, null);
        } else if (e instanceof InternalException.NotSupportedTypeException) {
            Marketing.setToFail(context, mid, FeedbackEvent.UNSUPPORTED_TYPE, null);
        } else if (e instanceof InternalException.DisplayErrorDueToDoNotDisturbTimeException) {
            Marketing.setToFail(context, mid, FeedbackEvent.CONSUME_FAIL, "fail_due_to_do_not_disturb_time");
        } else if (e instanceof InternalException.DBException) {
            Marketing.setToFail(context, mid, FeedbackEvent.CLIENT_INTERNAL_ERROR, "dberror");
        } else {
            Marketing.setToFail(context, mid, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
        }
    }

    /**
     * Returns 0 when the database cannot be opened, which looks the same as having no unfinished
     * cards.
     */
    public static long numberOfIncompletedMarketings(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            return 0;
        }
        try {
            return dbHandler.countIncompletedMarketings();
        } finally {
            dbHandler.close();
        }
    }

    /**
     * Takes each unfinished card up again at its step: delivery (which downloads the resources),
     * the status alarm, or the display alarm.
     */
    public static void doIncompleteRequest(Context context) {
        // The states are read once up front. Each card has its own try, so one failure fails only
        // that card, and states other than the three incomplete ones are skipped.
        for (Map.Entry<String, MarketingState> entry : getMarketingStates(context).entrySet()) {
            String mid = entry.getKey();
            MarketingState state = entry.getValue();
            try {
                if (MarketingState.INCOMP_RESOURCE.equals(state)) {
                    redeliver(context, mid);
                } else if (MarketingState.INCOMP_GET_STATUS_API.equals(state)) {
                    getMarketing(context, mid).setAlarmForGetMarketingStatus(context);
                } else if (MarketingState.INCOMP_DISPLAY.equals(state)) {
                    getMarketing(context, mid).setAlarmForDisplay(context);
                }
            } catch (Exception e) {
                handleMarketingExceptions(e, context, mid);
            }
        }
    }

    /**
     * Reads the stored type, user data and display id and dispatches the same deliver task that
     * handleMessage sends for a new message.
     */
    private static void redeliver(Context context, String mid) throws InternalException.DBException {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            throw new InternalException.DBException();
        }
        Bundle data = new Bundle();
        try {
            data.putString("marketing_sub_action", "deliver");
            data.putString("msg_type", dbHandler.getMarketingMsgType(mid));
            data.putString("userdata", dbHandler.getMarketingUserdata(mid));
            data.putInt("display_id", dbHandler.getMarketingDisplayId(mid));
        } finally {
            dbHandler.close();
        }
        STaskDispatcher.dispatchOnService(context, new SMarketingTask(STask.MarketingAction.BASIC, data, mid));
    }

    /**
     * Alarms do not survive a reboot or an app update: the unfinished cards are reported with the
     * event ("reboot" or "app_update", once per card) and taken up again.
     */
    public static void handleBootOrUpdateEvent(Context context, boolean isBoot) {
        // For example, isBoot true reports "reboot" for each card in INCOMP_RESOURCE,
        // INCOMP_GET_STATUS_API or INCOMP_DISPLAY. All reports are added before
        // doIncompleteRequest reads the states again and resumes the cards.
        String detail = isBoot ? "reboot" : "app_update";
        for (Map.Entry<String, MarketingState> entry : getMarketingStates(context).entrySet()) {
            MarketingState state = entry.getValue();
            if (MarketingState.INCOMP_RESOURCE.equals(state) || MarketingState.INCOMP_GET_STATUS_API.equals(state)
                    || MarketingState.INCOMP_DISPLAY.equals(state)) {
                FeedbackManager.addFeedback(context, entry.getKey(), FeedbackEvent.SYSTEM_EVENT_RECEIVED, detail);
            }
        }
        doIncompleteRequest(context);
    }

    /**
     * A displayed notification that is no longer shown was dismissed or tapped: it is cleared
     * (which reports it and marks it gone). One still shown is checked again later.
     */
    public static void checkNotificationCleared(Context context, String mid)
            throws InternalException.DBException, InternalException.InvalidArgumentException,
            InternalException.NotSupportedTypeException, InternalException.WrongMarketingDataException {
        Marketing marketing = getMarketing(context, mid);
        // A marketing that is not a notification returns without any alarm or clearing.
        if (!(marketing instanceof NotificationMarketing)) {
            return;
        }
        // While the notification is still visible, the check is scheduled again at the current
        // time plus the initial delay. Otherwise the card is cleared right away.
        if (((NotificationMarketing) marketing).checkNotificationVisible(context)) {
            STaskDispatcher.setDispatchAlarm(context,
                    new SMarketingTask(STask.MarketingAction.CHECK_NOTIFICATION_CLEARED, null, mid),
                    System.currentTimeMillis()
                            + MarketingConstants.INITIAL_CHECK_NOTIFICATION_CLEARED_DELAY_MILLIS,
                    0);
        } else {
            marketing.clearDisplayedMarketing(context);
        }
    }

    /**
     * Displayed notifications still shown, of the notice channel or of the marketing channel.
     */
    public static ArrayList<Marketing> getVisibleNotifications(Context context, boolean notice) {
        ArrayList<Marketing> result = new ArrayList<>();
        // Channel type 1 selects notice notifications and 2 selects marketing ones.
        int channelType = notice ? 1 : 2;
        for (Map.Entry<String, MarketingState> entry : getMarketingStates(context).entrySet()) {
            // Only cards in the DISPLAYED state are checked; all others are skipped before any
            // parsing.
            if (!MarketingState.DISPLAYED.equals(entry.getValue())) {
                continue;
            }
            try {
                Marketing marketing = getMarketing(context, entry.getKey());
                if (marketing instanceof NotificationMarketing && marketing.getChannelType() == channelType
                        && ((NotificationMarketing) marketing).checkNotificationVisible(context)) {
                    result.add(marketing);
                }
            } catch (Exception e) {
                // A card that cannot be rebuilt is only logged and left out of the result, without
                // the failure feedback that doIncompleteRequest records.
                SmpLog.e(TAG, entry.getKey(), "fail to read displayed marketing. " + e.toString());
            }
        }
        return result;
    }

    /**
     * Shows the given marketings again, as repeat displays.
     */
    public static void redisplayMarketing(Context context, ArrayList<Marketing> marketings) {
        // A null list is a no-op; each marketing is displayed with false as its second argument.
        if (marketings == null) {
            return;
        }
        for (Marketing marketing : marketings) {
            marketing.displayMarketing(context, false);
        }
    }

    private static Map<String, MarketingState> getMarketingStates(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "db open fail");
            // An empty map on database failure lets each caller's loop simply do nothing.
            return new HashMap<>();
        }
        try {
            return dbHandler.getAllMarketingStates();
        } finally {
            dbHandler.close();
        }
    }
}
