/*
 * Moves one marketing message from download to display. requestDownloadResource fetches and unzips
 * its contents, then onResourceDownloadSuccess parses them and schedules alarms.
 * requestGetMarketingStatus asks the server whether to go ahead, and displayMarketing hands the
 * parsed data to a DisplayManager. Progress is stored as a MarketingState per mid through
 * DBHandler, and each later step is queued as an SMarketingTask alarm through STaskDispatcher
 * instead of being called directly. Before each network step and before the first display, filters
 * check opt-in, TTL, display window, do-not-disturb time, frequency capping and installed
 * packages. A fail count kept in the database drives retries for both the download and the status
 * call.
 */
package com.samsung.android.sdk.smp.marketing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingConstants;
import com.samsung.android.sdk.smp.common.constants.MarketingState;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariableManager;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.FileIOUtil;
import com.samsung.android.sdk.smp.common.util.FilePathUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.common.util.TimeUtil;
import com.samsung.android.sdk.smp.display.DisplayManager;
import com.samsung.android.sdk.smp.display.DisplayMeta;
import com.samsung.android.sdk.smp.display.DisplayResultHandler;
import com.samsung.android.sdk.smp.task.SMarketingTask;
import com.samsung.android.sdk.smp.task.STask;
import com.samsung.android.sdk.smp.task.STaskDispatcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed metadata of one marketing message and the steps that advance its stored state.
 * Instances come from getMarketingByMarketingType, and DisplayMeta lets a DisplayManager read the
 * bundle built by getDisplayMeta.
 */
public class Marketing implements DisplayMeta {

    private static final String TAG = Marketing.class.getSimpleName();

    /**
     * Marketing id. It keys the database row, the resource directory, feedback entries and every
     * scheduled SMarketingTask for this message, so the same value must reach all of them.
     */
    private final String mMid;
    private final String mMsgType;
    private final String mMarketingType;
    /**
     * Sent to the DisplayManager through getDisplayMeta and used again by clearDisplayedMarketing,
     * so the id that shows the message is also the one that clears it.
     */
    private final int mDisplayId;
    private int mChannelType;
    private MarketingFilter mFilter;
    /**
     * Lead time in minutes before the expected display time at which the status call is scheduled.
     * It also scales the status retry delays. The value -1 skips the status call altogether (see
     * needToCallGetMarketingStatusApi).
     */
    private int mCctimeMinutes;
    /**
     * Lead time in minutes before the expected display time at which screen-on listening starts.
     * Zero or a negative value turns the listener off in setAlarmForScreenOnListener.
     */
    private int mScreenOnTimeMinutes;
    /**
     * When this is "local", the stored TTL, clear time and display window are device-local values.
     * For any other value, including null, they are treated as UTC, and the getters below convert
     * on every read.
     */
    private String mTimeBase;
    /**
     * Raw TTL values as set by the parser. Read them only through getTtlStartMillis and
     * getTtlEndMillis, which apply the time base.
     */
    private long mTtlStartMillis;
    private long mTtlEndMillis;
    /**
     * Display window kept as separate hour and minute ints in the raw time base.
     * getDisplayTimeStart and getDisplayTimeEnd rebuild them as local times.
     */
    private int mDisplayTimeHourStart;
    private int mDisplayTimeMinStart;
    private int mDisplayTimeHourEnd;
    private int mDisplayTimeMinEnd;
    /**
     * Do-not-disturb window. A start hour of -1 means it is off (isDoNotDisturbTimeOff). Unlike
     * the display window, these values are never converted between time bases.
     */
    private int mDoNotDisturbTimeHourStart;
    private int mDoNotDisturbTimeMinStart;
    private int mDoNotDisturbTimeHourEnd;
    private int mDoNotDisturbTimeMinEnd;
    /**
     * Upper bound, in minutes, of the random delay added to the display time.
     * applyRandomTimeForDisplay shortens it further to fit the window end and the TTL.
     */
    private int mRandomMinutes;
    /**
     * Absolute epoch millis at which the display alarm fires. It is written through
     * setExpectedDisplayTime so memory and database agree, and isOverTtl rejects it when it lies
     * beyond the TTL end.
     */
    private long mExpectedDisplayTimeMillis;
    /**
     * Raw clear time. getClearTimeMillis converts it with the time base before it reaches
     * DisplayResultHandler.
     */
    private long mClearTimeMillis;
    /**
     * Feedback dispersion bounds are only stored here and exposed through public getters; nothing
     * in this class reads them.
     */
    private int mFeedbackDispersionMin;
    private int mFeedbackDispersionMax;
    /**
     * JSON from which MarketingParser.parseResourceUrl picks the contents zip URL in
     * requestDownloadResource.
     */
    private JSONObject mContentsUrl;
    private JSONObject mStyle;
    /**
     * Frequency capping as two pairs: a window length (days or hours) and the count of displayed
     * marketings allowed in it. Capping is skipped only when all four values are -1.
     */
    private int mFreqCapping_Day;
    private int mFreqCapping_DayLimit;
    private int mFreqCapping_Hour;
    private int mFreqCapping_HourLimit;
    /**
     * Once true, displayMarketing uses the already parsed resource instead of calling
     * parseResource again.
     */
    private boolean mIsResourceParsed;

    /**
     * Status retry delay is cctime divided by one of these, picked by retry count, then raised to
     * the matching minimum below and capped at CANCEL_RETRY_DELAY_TIME_MAX. Index 0 serves retries
     * 0 and 1, index 1 serves retry 2, and index 2 serves later retries.
     */
    private static final int[] CANCEL_DELAY_TIME_DIVIDER = {6, 3, 2};
    private static final long CANCEL_RETRY_DELAY_TIME_MAX = Constants.HOURMILLIS;
    private static final long[] CANCEL_RETRY_DELAY_TIME_MIN = {
            5 * Constants.MINMILLIS,
            10 * Constants.MINMILLIS,
            15 * Constants.MINMILLIS,
    };

    /**
     * Protected so that instances are built through getMarketingByMarketingType. All other
     * metadata is filled later through the setters.
     */
    protected Marketing(String mid, String msgType, String marketingType, int displayId) {
        mMid = mid;
        mMsgType = msgType;
        mMarketingType = marketingType;
        mDisplayId = displayId;
    }

    /* *************************************************************************************************
     * Public Method
     * *************************************************************************************************/
    protected static Marketing getMarketingByMarketingType(Context context, String mid, String msgType, String marketingType, int displayId) throws InternalException.NotSupportedTypeException {
        // Type "1" always gives NotificationMarketing. Type "2" gives PopupMarketing only off
        // Android Wear. Any other type, or "2" on a Wear device, is logged and throws
        // NotSupportedTypeException.
        if ("1".equals(marketingType)) {
            return new NotificationMarketing(mid, msgType, marketingType, displayId);
        } else if (!DeviceInfoUtil.isAndroidWear(context) && "2".equals(marketingType)) {
            return new PopupMarketing(mid, msgType, marketingType, displayId);
        }

        SmpLog.e(TAG, mid, "invalid marketingtype : " + marketingType);
        throw new InternalException.NotSupportedTypeException();
    }

    /**
     * A message counts as a test either by its type or by a mid ending in "test" in any case:
     * "Promo_TEST" matches, and a null mid falls back to the type check alone. Test messages skip
     * the status call, frequency capping and random delay.
     */
    protected static boolean isTestMsg(String mid, String msgType) {
        return "test".equals(msgType) || (mid != null && mid.toLowerCase().endsWith("test"));
    }

    /**
     * Instance shortcut for the static setToFail with this marketing's mid. The state guard there
     * still applies.
     */
    protected void setToFail(Context context, FeedbackEvent fbEvent, String fbDetail) {
        setToFail(context, mMid, fbEvent, fbDetail);
    }

    protected void setToResourceParsed() {
        mIsResourceParsed = true;
    }

    /**
     * Runs opt-in and TTL/display-window filters against the expected display time, sends the
     * status request, and routes the outcome to the success or failure handler. Those handlers
     * decide whether to display, cancel, retry or fail.
     */
    public void requestGetMarketingStatus(Context context) {
        if (!filterBeforeGetMarketingStatus(context)) {
            return;
        }

        String appId = InitOptionsHolder.getInstance().getAppId(context);
        String did = null;
        // The UID is sent only under user-based opt-in. Otherwise the request goes out with a null
        // did.
        if (InitOptionsHolder.getInstance().isUserBasedOptIn(context)) {
            did = PrefManager.getInstance(context).getUID();
        }

        // Without an app id the request cannot be built, so the marketing is failed at once and
        // nothing is retried.
        if (TextUtils.isEmpty(appId)) {
            SmpLog.e(TAG, mMid, "fail to get marketing status. appid null");
            setToFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, "appid_error");
            return;
        }

        NetworkResult result = NetworkManager.request(
                context, new GetMarketingStatusRequest(mMid, appId, did), 60);
        if (result.isSuccess()) {
            onGetMarketingStatusSuccess(context, result.getResponseMsg());
        } else {
            onGetMarketingStatusFail(context, result.getResponseCode());
        }
    }

    /**
     * Downloads the contents zip into the resource directory for this mid and unzips it there.
     * Success advances to parsing and alarms; any failure goes to onResourceDownloadFail or fails
     * the marketing outright.
     */
    public void requestDownloadResource(Context context) {
        if (!filterBeforeResourceDownload(context)) return;

        String contentsZipUrl;
        String zipFileName;
        String resPath;

        try {
            // Both the JSON lookup and the substring below can throw. They share one catch so that
            // a malformed URL ends in WRONG_META_DATA instead of a crash.
            contentsZipUrl = MarketingParser.parseResourceUrl(context, mContentsUrl);
            if (TextUtils.isEmpty(contentsZipUrl)) {
                SmpLog.e(TAG, mMid, "fail to request resource. contents url not found");
                setToFail(context, FeedbackEvent.WRONG_META_DATA, "contents_url_not_found");
                return;
            }
            // Takes the text after the last slash, so "a/b/res.zip" saves as "res.zip". With no
            // slash, lastIndexOf gives -1 and the whole URL becomes the file name.
            zipFileName = contentsZipUrl.substring(contentsZipUrl.lastIndexOf("/") + 1);
            resPath = FilePathUtil.getResDirectory(context, mMid);
        } catch (JSONException | IndexOutOfBoundsException e) {
            SmpLog.e(TAG, mMid, "fail to request resource. invalid contents url. " + e.toString());
            setToFail(context, FeedbackEvent.WRONG_META_DATA, "contents_url_not_found");
            return;
        }

        NetworkResult result = NetworkManager.downloadResource(
                context, contentsZipUrl, zipFileName, resPath, 60);

        int errorCode;
        // Three outcomes. The download worked but unzip failed; the download itself failed; or
        // both worked. Only the last goes to onResourceDownloadSuccess.
        if (result.isSuccess() && !FileIOUtil.unzip(resPath, zipFileName, resPath)) {
            // A file that does not end in "zip" could never be unzipped, so it fails at once as
            // bad metadata instead of going through retries.
            if (!zipFileName.toLowerCase().endsWith("zip")) {
                setToFail(context, FeedbackEvent.WRONG_META_DATA, null);
                return;
            }
            // A file named like a zip that would not unzip goes through the retrying failure path
            // with the code 1007.
            errorCode = 1007;

        } else if (!result.isSuccess()) {
            errorCode = result.getResponseCode();

        } else {
            onResourceDownloadSuccess(context);
            return;
        }

        onResourceDownloadFail(context, errorCode);
    }

    /**
     * A first display runs all pre-display filters, and these may fail the marketing or reschedule
     * it. A repeated display (isFirstDisplay false) skips them and just shows it again.
     */
    public void displayMarketing(Context context, boolean isFirstDisplay) {
        if (isFirstDisplay && !filterBeforeDisplay(context)) return;

        // The manager is looked up by marketing type, so an unknown type ends in
        // CLIENT_INTERNAL_ERROR instead of a null dereference.
        DisplayManager displayManager = DisplayManager.getDisplayManager(mMarketingType);
        if (displayManager == null) {
            SmpLog.e(TAG, mMid, "fail to display. displaymanager null");
            setToFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, null);
            return;
        }

        // Parsing happens lazily here if the flag is still false, for example in a new process. A
        // failed parse has already set the marketing to failed, so nothing is shown.
        if (isResourceParsed() || parseResource(context)) {
            displayManager.display(context, getDisplayMeta(),
                    new DisplayResultHandler(getMid(), getClearTimeMillis(), isFirstDisplay));
        }
    }

    /**
     * Chooses between calling the status API before display and going straight to display. Test
     * messages and a cctime of -1 skip the status call.
     */
    protected void setAlarmForGetMarketingStatus(Context context) {
        if (!needToCallGetMarketingStatusApi()) {
            // set alarm for display
            SmpLog.d(TAG, "skip get status");
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler == null) {
                SmpLog.e(TAG, getMid(), "db open fail");
                return;
            }
            // The state must be INCOMP_DISPLAY before the display alarm is set, because
            // forceDisplay and setToFail act on that state.
            dbHandler.updateMarketingState(getMid(), MarketingState.INCOMP_DISPLAY);
            dbHandler.close();

            setAlarmForDisplay(context);
        } else {
            Bundle actionBundle = new Bundle();
            actionBundle.putString("marketing_sub_action", "get_marketing_status");

            SMarketingTask smtask = new SMarketingTask(STask.MarketingAction.BASIC, actionBundle, getMid());
            // Fires cctime minutes before the expected display time. For example, a display at
            // 18:00 with cctime 60 calls the status API at 17:00.
            STaskDispatcher.setDispatchAlarm(context, smtask, getMarketingStatusAlarmTime(), 0);
        }
    }

    /**
     * The task carries is_first_display=true, so the pre-display filters run again when the alarm
     * fires.
     */
    protected void setAlarmForDisplay(Context context) {
        Bundle actionBundle = new Bundle();
        actionBundle.putString("marketing_sub_action", "display");
        actionBundle.putBoolean("is_first_display", true);

        SMarketingTask smTask = new SMarketingTask(STask.MarketingAction.BASIC, actionBundle, getMid());
        // Always uses the stored expected display time. Callers that change it must do so through
        // setExpectedDisplayTime first.
        STaskDispatcher.setDispatchAlarm(context, smTask, mExpectedDisplayTimeMillis, 0);
    }

    /**
     * Checks the expected display time (checkDisplayTime with false), not the current time,
     * because the status call runs ahead of display.
     */
    protected boolean filterBeforeGetMarketingStatus(Context context) {
        return checkOptIn(context)
                && checkDisplayTime(context, false);
    }

    /**
     * Order matters. The && stops at the first failing check, and each check has already set the
     * failure or rescheduled by then, so later checks must not run on a marketing that is already
     * failed.
     */
    protected boolean filterBeforeDisplay(Context context) {
        return checkOptIn(context)
                && checkFrequencyCapping(context)
                && checkDisplayTime(context, true)
                && checkFilterPkg(context);
    }

    /**
     * Same checks as before the status call. Both run ahead of display and look at the expected
     * display time.
     */
    protected boolean filterBeforeResourceDownload(Context context) {
        return checkOptIn(context)
                && checkDisplayTime(context, false);
    }

    /**
     * Removes the shown message through its DisplayManager and, if the stored state is DISPLAYED,
     * moves it to GONE without a click time. Other states are left unchanged.
     */
    public void clearDisplayedMarketing(Context context) {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, "fail to clear. db open fail");
            return;
        }

        DisplayManager displayManager = DisplayManager.getDisplayManager(getMarketingType());
        if (displayManager != null) {
            displayManager.clear(context, getDisplayId());
        }

        if (MarketingState.DISPLAYED.equals(dbHandler.getMarketingState(mMid))) {
            // setToGone opens its own DBHandler while this one is still open. This handler is
            // closed only after that call returns.
            setToGone(context, mMid, false);
        }
        dbHandler.close();
    }

    /**
     * Sets the expected display time to now and runs whichever step the stored state is waiting
     * on. Throws DBException when the database cannot be opened or the new time cannot be saved.
     */
    public void forceDisplay(Context context) throws InternalException.DBException {
        SmpLog.i(TAG, mMid, "force display");
        // Saving the time as now makes the display-window and TTL checks judge the current moment,
        // and setAlarmForDisplay would fire immediately.
        setExpectedDisplayTime(context, System.currentTimeMillis());

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mMid, "forceDisplay. db open fail");
            throw new InternalException.DBException();
        }

        MarketingState state = dbHandler.getMarketingState(mMid);
        dbHandler.close();

        // Only the two waiting states can be advanced here. States such as FAILED, DISPLAYED or
        // GONE are only logged.
        if (MarketingState.INCOMP_GET_STATUS_API.equals(state)) {
            requestGetMarketingStatus(context);

        } else if (MarketingState.INCOMP_DISPLAY.equals(state)) {
            displayMarketing(context, true);

        } else {
            SmpLog.w(TAG, "forceDisplay. state not supported : " + state);
        }
    }


    /* *************************************************************************************************
     * Notification Setting Option Method
     * *************************************************************************************************/
    boolean checkNotificationSettingOption(Context context, int channelType) {
        // Returns true only when a notification can be posted. On both failure paths the marketing
        // has already been set to failed, so callers only need to stop.
        try {
            // No stored id means the default channel, created at display. A stored channel that
            // no longer exists surfaces as IllegalPushChannelException and fails the marketing
            // with PUSH_CHANNEL_NOT_CREATED.
            String channelId = PrefManager.getInstance(context).getNotiChannelId(channelType);
            if (DeviceInfoUtil.isNotiSettingOptionDisabled(context, channelId)) {
                SmpLog.e(TAG, getMid(), "cannot show notification : disabled notification option");
                setToFail(context, FeedbackEvent.DISABLE_NOTI_OPTION, null);
                return false;
            }
        } catch (InternalException.IllegalPushChannelException e) {
            SmpLog.e(TAG, getMid(), "cannot show notification : channel not created");
            setToFail(context, FeedbackEvent.PUSH_CHANNEL_NOT_CREATED, null);
            return false;

        }
        return true;
    }

    /* *************************************************************************************************
     * Alarm Process Method
     * *************************************************************************************************/
    protected void setAlarmForScreenOnListener(Context context) {
        // A lead time of zero or less means no screen-on listening is wanted.
        if (mScreenOnTimeMinutes <= 0) {
            return;
        }

        // If the display time has already passed, the display alarm fires at once, so a listener
        // window would be empty.
        if (getExpectedDisplayTimeMillis() < System.currentTimeMillis()) {
            SmpLog.i(TAG, "already display time. skip screen on listening");
            return;
        }

        TimeUtil.Time displayTimeStart = getDisplayTimeStart();
        TimeUtil.Time displayTimeEnd = getDisplayTimeEnd();

        TimeUtil.Time doNotDisturbTimeStart = getDoNotDisturbTimeStart();
        TimeUtil.Time doNotDisturbTimeEnd = getDoNotDisturbTimeEnd();

        // The bundle carries the local display window and the raw do-not-disturb window so the
        // screen-on task can check them without reloading this object.
        Bundle actionBundle = new Bundle();
        actionBundle.putString("marketing_sub_action", "listening_start");

        actionBundle.putInt("display_start_hour", displayTimeStart.getHour());
        actionBundle.putInt("display_start_min", displayTimeStart.getMin());
        actionBundle.putInt("display_end_hour", displayTimeEnd.getHour());
        actionBundle.putInt("display_end_min", displayTimeEnd.getMin());

        actionBundle.putInt("do_not_disturb_start_hour", doNotDisturbTimeStart.getHour());
        actionBundle.putInt("do_not_disturb_start_min", doNotDisturbTimeStart.getMin());
        actionBundle.putInt("do_not_disturb_end_hour", doNotDisturbTimeEnd.getHour());
        actionBundle.putInt("do_not_disturb_end_min", doNotDisturbTimeEnd.getMin());

        // Listening stops at the expected display time, the point where the regular display alarm
        // takes over.
        actionBundle.putLong("screen_on_end_time", getExpectedDisplayTimeMillis());

        SMarketingTask smtask = new SMarketingTask(STask.MarketingAction.SCREEN_ON, actionBundle, getMid());
        // Starts screenOn minutes before display. For example, with expected 18:00 and a lead of
        // 30, the alarm fires at 17:30.
        STaskDispatcher.setDispatchAlarm(context, smtask, getScreenOnAlarmTime(), 0);
    }

    /* *************************************************************************************************
     * Pared Metadata Method
     * *************************************************************************************************/
    public boolean isSupportType(Context context) {
        // Only these three message types are handled; the context parameter is not used.
        return "passive".equals(getMsgType())
                || "test".equals(getMsgType())
                || "marketing".equals(getMsgType());
    }

    protected int getCctimeMinutes() {
        return mCctimeMinutes;
    }

    protected String getMid() {
        return mMid;
    }

    protected String getMsgType() {
        return mMsgType;
    }

    protected String getMarketingType() {
        return mMarketingType;
    }

    protected int getChannelType() {
        return mChannelType;
    }

    protected int getDisplayId() {
        return mDisplayId;
    }

    protected JSONObject getStyle() {
        return mStyle;
    }

    protected MarketingFilter getFilter() {
        return mFilter;
    }

    protected String getTimeBase() {
        return mTimeBase;
    }

    protected long getTtlStartMillis() {
        // With a local time base, the stored TTL is converted to UTC epoch millis so it compares
        // directly with System.currentTimeMillis().
        return isLocalTimeBase() ? TimeUtil.adjustLocalTimeToUtc0(mTtlStartMillis) : mTtlStartMillis;
    }

    protected long getTtlEndMillis() {
        return isLocalTimeBase() ? TimeUtil.adjustLocalTimeToUtc0(mTtlEndMillis) : mTtlEndMillis;
    }

    protected TimeUtil.Time getDisplayTimeStart() {
        // The conversion runs the other way here: the display window is always returned in local
        // time, either as stored or converted from UTC.
        return isLocalTimeBase() ? new TimeUtil.Time(mDisplayTimeHourStart, mDisplayTimeMinStart) : TimeUtil.adjustUtc0ToLocalTime(mDisplayTimeHourStart, mDisplayTimeMinStart);
    }

    protected TimeUtil.Time getDisplayTimeEnd() {
        return isLocalTimeBase() ? new TimeUtil.Time(mDisplayTimeHourEnd, mDisplayTimeMinEnd) : TimeUtil.adjustUtc0ToLocalTime(mDisplayTimeHourEnd, mDisplayTimeMinEnd);
    }

    protected TimeUtil.Time getDoNotDisturbTimeStart() {
        // Returned exactly as stored, whatever the time base.
        return new TimeUtil.Time(mDoNotDisturbTimeHourStart, mDoNotDisturbTimeMinStart);
    }

    protected TimeUtil.Time getDoNotDisturbTimeEnd() {
        return new TimeUtil.Time(mDoNotDisturbTimeHourEnd, mDoNotDisturbTimeMinEnd);
    }

    protected int getRandomMinutes() {
        return mRandomMinutes;
    }

    protected long getExpectedDisplayTimeMillis() {
        return mExpectedDisplayTimeMillis;
    }

    protected long getClearTimeMillis() {
        // Converted like the TTL, so DisplayResultHandler receives absolute epoch millis.
        return isLocalTimeBase() ? TimeUtil.adjustLocalTimeToUtc0(mClearTimeMillis) : mClearTimeMillis;
    }

    public int getFeedbackDispersionMin() {
        return mFeedbackDispersionMin;
    }

    public int getFeedbackDispersionMax() {
        return mFeedbackDispersionMax;
    }


    protected boolean isResourceParsed() {
        return mIsResourceParsed;
    }

    protected boolean isTestMsg() {
        return isTestMsg(getMid(), getMsgType());
    }

    @Override
    public Bundle getDisplayMeta() {
        Bundle displayMeta = new Bundle();

        displayMeta.putString("mid", getMid());
        displayMeta.putInt("displayid", getDisplayId());
        displayMeta.putInt("channel_type", getChannelType());

        return displayMeta;
    }


    /* *************************************************************************************************
     * Parsed Metadata Set Method
     * *************************************************************************************************/
    protected void setChannelType(int channelType) {
        mChannelType = channelType;
    }

    protected void setCctimeMinutes(int cctimeMinutes) {
        mCctimeMinutes = cctimeMinutes;
    }


    protected void setFilter(MarketingFilter filter) {
        mFilter = filter;
    }

    protected void setTimeBase(String timeBase) {
        mTimeBase = timeBase;
    }

    protected void setTtlStartMillis(long ttlStartMillis) {
        mTtlStartMillis = ttlStartMillis;
    }

    protected void setTtlEndMillis(long ttlEndMillis) {
        mTtlEndMillis = ttlEndMillis;
    }

    protected void setRandomMinutes(int randomMinutes) {
        mRandomMinutes = randomMinutes;
    }

    /**
     * Setters store the raw hour and minute. Time base conversion happens only in the getters, so
     * setTimeBase can be called in any order with these.
     */
    protected void setDisplayTimeStart(TimeUtil.Time displayTimeStart) {
        mDisplayTimeHourStart = displayTimeStart.getHour();
        mDisplayTimeMinStart = displayTimeStart.getMin();

    }

    protected void setDisplayTimeEnd(TimeUtil.Time displayTimeEnd) {
        mDisplayTimeHourEnd = displayTimeEnd.getHour();
        mDisplayTimeMinEnd = displayTimeEnd.getMin();
    }

    protected void setDoNotDisturbTimeStart(TimeUtil.Time doNotDisturbTimeStart) {
        mDoNotDisturbTimeHourStart = doNotDisturbTimeStart.getHour();
        mDoNotDisturbTimeMinStart = doNotDisturbTimeStart.getMin();

    }

    protected void setDoNotDisturbTimeEnd(TimeUtil.Time doNotDisturbTimeEnd) {
        mDoNotDisturbTimeHourEnd = doNotDisturbTimeEnd.getHour();
        mDoNotDisturbTimeMinEnd = doNotDisturbTimeEnd.getMin();

    }

    protected void setExpectedDisplayTimeMillis(long expectedDisplayTimeMillis) {
        mExpectedDisplayTimeMillis = expectedDisplayTimeMillis;
    }

    protected void setClearTimeMillis(long clearTimeMillis) {
        mClearTimeMillis = clearTimeMillis;
    }

    protected void setContentsUrl(JSONObject contentsUrl) {
        mContentsUrl = contentsUrl;
    }

    protected void setStyle(JSONObject style) {
        mStyle = style;
    }

    protected void setFeedbackDispersionMin(int feedbackDispersionMin) {
        mFeedbackDispersionMin = feedbackDispersionMin;
    }

    protected void setFeedbackDispersionMax(int feedbackDispersionMax) {
        mFeedbackDispersionMax = feedbackDispersionMax;
    }

    protected void setScreenOnTimeMinutes(int screenOnTimeMinutes) {
        mScreenOnTimeMinutes = screenOnTimeMinutes;
    }

    /**
     * Set all four together. A -1 in only some of them does not turn capping off, and the window
     * still counts with that value.
     */
    protected void setFreqCapping(int day, int daylimit, int hour, int hourlimit) {
        mFreqCapping_Day = day;
        mFreqCapping_DayLimit = daylimit;
        mFreqCapping_Hour = hour;
        mFreqCapping_HourLimit = hourlimit;
    }

    /* *************************************************************************************************
     * Private Method
     * *************************************************************************************************/
    private long getScreenOnAlarmTime() {
        // Minutes scaled to millis and subtracted. An expected time of T with a lead of 30 gives T
        // - 30 * MINMILLIS.
        return mExpectedDisplayTimeMillis - mScreenOnTimeMinutes * Constants.MINMILLIS;
    }

    private long getMarketingStatusAlarmTime() {
        // Same pattern with cctime: T - cctime * MINMILLIS is when the status call is scheduled.
        return mExpectedDisplayTimeMillis - mCctimeMinutes * Constants.MINMILLIS;
    }

    private long getMarketingStatusRetryDelayTime(int currentRetryCount) {
        // Example with cctime 60: retries 0 and 1 give 60/6 = 10 minutes (above the 5 minute
        // minimum), retry 2 gives 60/3 = 20, later retries give 60/2 = 30. With cctime 12 the
        // first result, 2 minutes, is raised to 5.
        long cctimeMillis = mCctimeMinutes * Constants.MINMILLIS;
        long delayTime;

        switch (currentRetryCount) {
            case 0:
            case 1:
                delayTime = cctimeMillis / CANCEL_DELAY_TIME_DIVIDER[0];
                delayTime = (delayTime < CANCEL_RETRY_DELAY_TIME_MIN[0]) ? CANCEL_RETRY_DELAY_TIME_MIN[0] : delayTime;
                break;
            case 2:
                delayTime = cctimeMillis / CANCEL_DELAY_TIME_DIVIDER[1];
                delayTime = (delayTime < CANCEL_RETRY_DELAY_TIME_MIN[1]) ? CANCEL_RETRY_DELAY_TIME_MIN[1] : delayTime;
                break;
            default:
                delayTime = cctimeMillis / CANCEL_DELAY_TIME_DIVIDER[2];
                delayTime = (delayTime < CANCEL_RETRY_DELAY_TIME_MIN[2]) ? CANCEL_RETRY_DELAY_TIME_MIN[2] : delayTime;
        }

        // Every delay is capped at CANCEL_RETRY_DELAY_TIME_MAX. With cctime 600, 600/2 = 300
        // minutes would be cut down to one HOURMILLIS.
        delayTime = (delayTime > CANCEL_RETRY_DELAY_TIME_MAX) ? CANCEL_RETRY_DELAY_TIME_MAX : delayTime;


        return delayTime;
    }

    private boolean isLocalTimeBase() {
        // Only the exact string "local" counts; null or any other value means UTC.
        return "local".equals(getTimeBase());
    }

    private boolean isDoNotDisturbTimeOff() {
        // Only the start hour is the off marker. The other do-not-disturb fields are not checked.
        return getDoNotDisturbTimeStart().getHour() == -1;
    }

    private boolean isFreqCappingOff() {
        // All four must be -1 for capping to be off.
        return mFreqCapping_Day == -1
                && mFreqCapping_DayLimit == -1
                && mFreqCapping_Hour == -1
                && mFreqCapping_HourLimit == -1;
    }

    private boolean needRandomDisplay(Context context) {
        // A test message, or a mid the FCM service marks as real time, is shown at its computed
        // time without a random delay.
        if (isTestMsg()) {
            SmpLog.i(TAG, mMid, "skip random display : test message");
        } else if (SharedMemoryVariableManager.getInstance(context).isRunningRealtimeMidInFcmService(getMid())) {
            SmpLog.i(TAG, mMid, "skip random display : real time marketing");
        } else {
            return true;
        }
        return false;
    }

    private boolean needToCallGetMarketingStatusApi() {
        // Test messages never call the status API, and a cctime of -1 turns the call off for
        // others.
        return !isTestMsg() && getCctimeMinutes() != -1;
    }

    private static boolean canChangeStateToFail(MarketingState state) {
        // Only the three incomplete states can become FAILED. DISPLAYED, GONE, CANCELED and FAILED
        // are left as they are, so a late failure cannot overwrite a final state.
        return MarketingState.INCOMP_GET_STATUS_API.equals(state)
                || MarketingState.INCOMP_RESOURCE.equals(state)
                || MarketingState.INCOMP_DISPLAY.equals(state);
    }

    public static void setToFail(Context context, String marketingId, FeedbackEvent fbEvent, String fbDetail) {
        // Does nothing on a null context, an empty id or a null event. Otherwise it fails the
        // marketing only if its row exists and is in an incomplete state, records the feedback,
        // and deletes its resource files.
        if (context == null || TextUtils.isEmpty(marketingId) || fbEvent == null) {
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, marketingId, "db open fail");
            return;
        }

        try {
            if (!dbHandler.isMarketingExist(marketingId)) return;

            MarketingState currentState = dbHandler.getMarketingState(marketingId);

            if (canChangeStateToFail(currentState)) {
                dbHandler.updateMarketingState(marketingId, MarketingState.FAILED);
                // Feedback is added only when the state actually changed, so repeated failures do
                // not produce duplicate feedback.
                FeedbackManager.addFeedback(context, marketingId, fbEvent, fbDetail);

                FileIOUtil.deleteFiles(FilePathUtil.getResDirectory(context, marketingId));
            } else {
                // A missing state is logged as an empty name, so the name() call never sees null.
                String stateName = currentState != null ? currentState.name() : "";
                SmpLog.w(TAG, marketingId, "Fail to change to [fail] - current state : " + stateName);
            }
        } finally {
            dbHandler.close();
        }
    }

    /**
     * Moves a DISPLAYED marketing to GONE and deletes its resources. If clicked, it first records
     * the click time. A row that is already GONE returns silently; other states only log a
     * warning.
     */
    public static void setToGone(Context context, String marketingId, boolean clicked) {
        String logTag;
        String logText;

        if (context == null) {
            logTag = TAG;
            logText = "Fail to change to [gone] - invalid params";

        } else {
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler != null) {
                try {
                    MarketingState originalState = dbHandler.getMarketingState(marketingId);
                    if (MarketingState.GONE.equals(originalState)) return;

                    if (MarketingState.DISPLAYED.equals(originalState)) {
                        if(clicked) {
                            dbHandler.updateMarketingClickedTime(marketingId, System.currentTimeMillis());
                        }
                        dbHandler.updateMarketingState(marketingId, MarketingState.GONE);
                        FileIOUtil.deleteFiles(FilePathUtil.getResDirectory(context, marketingId));

                        // Once the message is gone, the pending clear and notification-cleared
                        // checks have nothing to act on, so both alarms are cancelled.
                        STaskDispatcher.cancelDispatchAlarm(context,
                                new SMarketingTask(STask.MarketingAction.CLEAR, null, marketingId));
                        STaskDispatcher.cancelDispatchAlarm(context,
                                new SMarketingTask(STask.MarketingAction.CHECK_NOTIFICATION_CLEARED, null, marketingId));
                        return;

                    } else {
                        SmpLog.w(TAG, marketingId, "Fail to change to [gone] - not displayed/incomp_api");
                        return;
                    }
                } finally {
                    dbHandler.close();
                }
            } else {
                logTag = TAG;
                logText = "Fail to change to [gone] - db open fail";
            }
        }
        // Reached only on a null context or a failed database open. Every DB path returns inside
        // the try, and the finally closes the handler.
        SmpLog.e(logTag, marketingId, logText);
    }

    private boolean checkFrequencyCapping(Context context) {
        // Test messages and fully disabled capping skip the database lookup.
        if (isTestMsg() || isFreqCappingOff()) {
            return true;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler != null) {
            try {
                // day check
                long startTime = mFreqCapping_Day * Constants.DAYMILLIS;
                int valueOfDisplayedCapa = dbHandler.countMarketingsDisplayedIn(startTime);

                if (valueOfDisplayedCapa >= mFreqCapping_DayLimit) {
                    SmpLog.w(TAG, mMid, "over frequency capping rule(day)");
                    setToFail(context, FeedbackEvent.FC_LIMIT_OVER, null);
                    return false;
                }

                // hour check
                startTime = mFreqCapping_Hour * Constants.HOURMILLIS;
                valueOfDisplayedCapa = dbHandler.countMarketingsDisplayedIn(startTime);

                // The hour window is checked only after the day window passes. The same >= rule
                // applies, so a limit of 0 always fails.
                if (valueOfDisplayedCapa >= mFreqCapping_HourLimit) {
                    SmpLog.w(TAG, mMid, "over frequency capping rule(hour)");
                    setToFail(context, FeedbackEvent.FC_LIMIT_OVER, null);
                    return false;
                }

                return true;

            } finally {
                dbHandler.close();
            }
        }

        // If the database cannot be opened, the check passes and display continues.
        return true;
    }

    private boolean checkFilterPkg(Context context) {
        // With no filter, both package checks are skipped.
        if (mFilter == null) {
            SmpLog.d(TAG, "mFilter is null");
            return true;
        }

        // Install conditions are checked before not-install conditions. Only the first failing one
        // is reported as the feedback event.
        if (!checkFilterInstall(context)) {
            setToFail(context, FeedbackEvent.INSTALL_CHECK_FAIL, null);

        } else if (!checkFilterNotInstall(context)) {
            setToFail(context, FeedbackEvent.NOT_INSTALL_CHECK_FAIL, null);

        } else {
            return true;
        }
        return false;
    }

    private boolean checkFilterInstall(Context context) {
        // Counts installed packages from the list and passes as soon as installCount of them are
        // found. Example: count 2 with packages A, B, C where A and C are installed passes at C. A
        // null list passes, but an empty list, too few installed packages or an exception returns
        // false.
        JSONArray installArray = mFilter.getInstallPkg();
        int condition = mFilter.getInstallCount();
        if (installArray == null) {
            SmpLog.d(TAG, "installArray is null");
            return true;
        }

        try {
            for (int i = 0; i < installArray.length(); i++) {
                if (DeviceInfoUtil.isPkgInstalled(context, installArray.getString(i))) {
                    if (--condition <= 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            SmpLog.e(TAG, "checkFilterInstall exception: " + e.toString());
        }

        return false;
    }

    private boolean checkFilterNotInstall(Context context) {
        JSONArray notInstallArray = mFilter.getNotInstallPkg();
        int condition = mFilter.getNotInstallCount();
        if (notInstallArray == null) {
            SmpLog.d(TAG, "notInstallArray is null");
            return true;
        }

        try {
            for (int i = 0; i < notInstallArray.length(); i++) {
                // Mirror of checkFilterInstall: it counts packages that are not installed and
                // passes once notInstallCount of them are absent.
                if (!DeviceInfoUtil.isPkgInstalled(context, notInstallArray.getString(i))) {
                    if (--condition <= 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            SmpLog.e(TAG, "checkFilterNotInstall exception: " + e.toString());
        }

        return false;
    }

    private boolean checkDisplayTime(Context context, boolean checkedBeforeDisplay) {
        // A TTL already past fails the marketing before any window check. isOverTtl has set the
        // failure itself.
        if (isOverTtl(context)) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();

        // Before display, the calendar keeps the current time. Before the status call or download,
        // it is moved to the expected display time, so the planned moment is what gets checked.
        if (!checkedBeforeDisplay) {
            calendar.setTimeInMillis(getExpectedDisplayTimeMillis());
        }

        // Outside the window (display range minus do-not-disturb), the expected time is recomputed
        // instead of failing at once.
        if (!isValidDisplayTimeRange(calendar.getTimeInMillis())) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            SmpLog.w(TAG, mMid, "not valid display time range. " + TimeUtil.timeToString(hour, minute)
                    + " is not in " + getDisplayTimeStart().toString() + "~" + getDisplayTimeEnd().toString());

            try {
                // A database error fails with CLIENT_INTERNAL_ERROR. A do-not-disturb window
                // covering the whole display window fails with CONSUME_FAIL, because no valid time
                // exists.
                updateExpectedDisplayTime(context);

            } catch (InternalException.DBException e) {
                setToFail(context, FeedbackEvent.CLIENT_INTERNAL_ERROR, "dberror");
                return false;
            } catch (InternalException.DisplayErrorDueToDoNotDisturbTimeException e) {
                setToFail(context, FeedbackEvent.CONSUME_FAIL, "fail_due_to_do_not_disturb_time");
                return false;
            }

            // The recomputed time may fall past the TTL end. isOverTtl compares against the new
            // expected time and fails the marketing then.
            if (isOverTtl(context)) return false;

            // Before display, a new display alarm is set and this attempt stops. Before the status
            // call or download, the new time is kept and the step goes on.
            if (checkedBeforeDisplay) {
                setAlarmForDisplay(context);
                return false;
            }
        }

        return true;
    }

    private boolean checkOptIn(Context context) {
        // Only "marketing" messages need the user's opt-in; passive and test messages pass.
        if ("marketing".equals(getMsgType())) {
            boolean isOptIn = PrefManager.getInstance(context).getOptIn();
            if (!isOptIn) {
                SmpLog.w(TAG, mMid, "fail to display. currently opt out.");
                setToFail(context, FeedbackEvent.DISAGREE, null);
            }
            return isOptIn;
        }
        return true;
    }

    /**
     * Fails with CONSUME_FAIL when the TTL end is before now or before the expected display time.
     * Example: TTL ending at 18:00 with display planned for 19:00 fails even if it is only 12:00
     * now.
     */
    private boolean isOverTtl(Context context) {
        long ttlEndMillis = getTtlEndMillis();
        if (ttlEndMillis < System.currentTimeMillis()
                || ttlEndMillis < getExpectedDisplayTimeMillis()) {
            SmpLog.i(TAG, mMid, "current:" + TimeUtil.getString(System.currentTimeMillis())
                    + ", until:" + TimeUtil.getString(ttlEndMillis));
            SmpLog.e(TAG, mMid, "over display time");
            setToFail(context, FeedbackEvent.CONSUME_FAIL, null);
            return true;
        }
        return false;
    }

    private boolean isValidDisplayTimeRange(long tryDisplayTimeMillis) {
        // Combines the local display window and the do-not-disturb window for one instant, using
        // TimeUtil.isTimeInBetween.
        return TimeUtil.isTimeInBetween(getDisplayTimeStart(), getDisplayTimeEnd(),
                getDoNotDisturbTimeStart(), getDoNotDisturbTimeEnd(), tryDisplayTimeMillis);
    }

    /**
     * Returns true when MarketingParser accepts the resource. Each exception type maps to its own
     * feedback event, and the marketing is set to failed before false is returned.
     */
    private boolean parseResource(Context context) {
        FeedbackEvent fbEvent;
        String fbDetail = null;

        try {
            MarketingParser.parseResource(context, this);
            return true;

        } catch (InternalException.LocaleNotMatchException e) {
            SmpLog.e(TAG, mMid, "fail to parse resource. no matched locale");
            fbEvent = FeedbackEvent.LOCALE_NOT_MATCHED;
        } catch (InternalException.NotSupportedTypeException e) {
            SmpLog.e(TAG, mMid, "fail to parse resource. not supported type");
            fbEvent = FeedbackEvent.UNSUPPORTED_TYPE;
        } catch (InternalException.WrongMarketingDataException e) {
            SmpLog.e(TAG, mMid, "fail to parse resource. invalid data");
            fbEvent = FeedbackEvent.CONTENTS_FILE_ERROR;
        } catch (InternalException.InvalidArgumentException e) {
            SmpLog.e(TAG, mMid, "fail to parse resource");
            fbEvent = FeedbackEvent.CLIENT_INTERNAL_ERROR;
        } catch (IOException e) {
            // A missing contents file is a content error with its own detail. Other IO problems
            // are internal errors.
            if (e instanceof FileNotFoundException) {
                SmpLog.e(TAG, mMid, "fail to parse resource. file not found" + e.toString());
                fbEvent = FeedbackEvent.CONTENTS_FILE_ERROR;
                fbDetail = "txt_file_not_found";
            } else {
                SmpLog.e(TAG, mMid, "fail to parse resource. IOException");
                fbEvent = FeedbackEvent.CLIENT_INTERNAL_ERROR;
                fbDetail = "file_io_error";
            }
        } catch (Exception e) {
            SmpLog.e(TAG, mMid, "fail to parse resource." + e.toString());
            fbEvent = FeedbackEvent.CLIENT_INTERNAL_ERROR;
        }

        setToFail(context, fbEvent, fbDetail);
        return false;
    }

    private long calculateDisplayTimeForOneRange(Context context, TimeUtil.Time startTime, TimeUtil.Time endTime, Calendar calendar) {
        // Puts the calendar inside one daily range. If the current calendar time is outside it,
        // the time moves to the range start on the same day, then a day later if that moment is
        // before TTL start or already past. Example: at 22:30 with range 09:00–21:00, today's
        // 09:00 is past, so tomorrow 09:00 is used.
        long ttlStartMillis = getTtlStartMillis();
        long ttlEndMillis = getTtlEndMillis();
        int randomMinutes = getRandomMinutes();

        if (!TimeUtil.isTimeInBetween(startTime, endTime, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
            TimeUtil.setTime(calendar, startTime.getHour(), startTime.getMin(), 0);

            if (calendar.getTimeInMillis() < ttlStartMillis || calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + Constants.DAYMILLIS);
            }
        }

        // The random delay is applied after the day choice and bounded by this range's end, so it
        // never pushes the time past the window end.
        if (needRandomDisplay(context)) {
            applyRandomTimeForDisplay(calendar, endTime.getHour(), endTime.getMin(), ttlEndMillis, randomMinutes);
        }

        return calendar.getTimeInMillis();
    }

    private long calculateDisplayTimeForTwoRanges(Context context,
                                                  TimeUtil.TimeRange range1,
                                                  TimeUtil.TimeRange range2, Calendar calendar) {

        // The hour and minute are read before any shift, so the skip check below sees the
        // unshifted time.
        int expectedDisplayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int expectedDisplayMin = calendar.get(Calendar.MINUTE);

        // If the time already lies between the end of range1 and the end of range2, range1 is over
        // for today and only range2 is used.
        if (canIgnoreRange1(range1, range2, expectedDisplayHour, expectedDisplayMin)) {
            SmpLog.v(TAG, "can ignore range " + range1.toString()
                    + ". calculate display time with range " + range2.toString());
            return calculateDisplayTimeForOneRange(context, range2.getStartTime(), range2.getEndTime(), calendar);
        }

        // The gap between range1 end and range2 start is added to both the calendar and range1's
        // start. The two ranges are then handled as one continuous span ending at range2's end.
        int marginMin = TimeUtil.getTimeDiffMin(range1.getEndTime(), range2.getStartTime());
        long marginMillis = marginMin * Constants.MINMILLIS;

        calendar.setTimeInMillis(calendar.getTimeInMillis() + marginMillis);
        TimeUtil.Time shiftedRange2StartTime = TimeUtil.shiftTime(range1.getStartTime(), marginMillis);

        SmpLog.v(TAG, "shift " + range1.getStartTime().toString()
                + " to " + shiftedRange2StartTime.toString() + ". shifted:" + marginMin + "(m)");

        long displayTimeMillis = calculateDisplayTimeForOneRange(context, shiftedRange2StartTime, range2.getEndTime(), calendar);
        // If the result lands in the gap between the ranges, it is moved back by the gap. Results
        // outside the gap are kept as computed.
        if (TimeUtil.isTimeInBetween(range1.getEndTime(), range2.getStartTime(), displayTimeMillis)) {
            SmpLog.v(TAG, "calculated display time is not in display time range. shift time back");
            displayTimeMillis -= marginMillis;
        }

        return displayTimeMillis;
    }

    private boolean canIgnoreRange1(TimeUtil.TimeRange range1, TimeUtil.TimeRange range2,
                                    int hourOfDay, int min) {
        // True when the time falls from range1 end up to range2 end.
        return TimeUtil.isTimeInBetween(range1.getEndTime(), range2.getEndTime(), hourOfDay, min);
    }

    private void applyRandomTimeForDisplay(Calendar calendar, int endHour, int endMin, long ttlEndMillis, int randomMinutes) {

        // Randomizing needs more than 30 minutes left before the TTL end. That reserve stays free
        // so the randomized time cannot reach the TTL end.
        long displayTimeTtlDiff = ttlEndMillis - calendar.getTimeInMillis();
        boolean canRandom = displayTimeTtlDiff > 30 * Constants.MINMILLIS;

        if (canRandom) {
            // Millis left until the window end today. Example: at 21:10:30 with end 22:00, this is
            // 1 hour - 10 min - 30 s = 49.5 minutes.
            long remainingTime = (endHour - calendar.get(Calendar.HOUR_OF_DAY)) * Constants.HOURMILLIS
                    + (endMin - calendar.get(Calendar.MINUTE)) * Constants.MINMILLIS
                    - calendar.get(Calendar.SECOND) * Constants.SECMILLIS;

            // A negative value means the window end is on the next day, so one DAYMILLIS is added.
            // At 21:00 with end 02:00, -19 hours becomes 5 hours.
            remainingTime = remainingTime < 0 ? (remainingTime + Constants.DAYMILLIS) : remainingTime;
            long randomMargin = randomMinutes * Constants.MINMILLIS;

            long range = (randomMargin <= remainingTime) ? randomMargin : remainingTime;
            // The random range is the smallest of randomMinutes, the time left in the window, and
            // the TTL gap minus 30 minutes. Example: random 60, window 49.5, TTL gap 60 gives 30
            // minutes.
            range = range > (displayTimeTtlDiff - 30 * Constants.MINMILLIS) ? (displayTimeTtlDiff - 30 * Constants.MINMILLIS) : range;

            long random = TimeUtil.getRandomMillis(0, range);

            // The offset from TimeUtil.getRandomMillis over [0, range] is added, so the time can
            // only move later.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + random);

            SmpLog.i(TAG, mMid, "random display(s):" + (random / Constants.SECMILLIS)
                    + ", display(m):" + (random / Constants.MINMILLIS)
                    + ", range(m) : [0," + (range / Constants.MINMILLIS) + "]");
        } else {
            SmpLog.i(TAG, mMid, "do not random display. less than 30 min left until ttlEnd");
        }
    }

    private void onResourceDownloadSuccess(Context context) {
        // The handler stays open through parsing and alarm setup and is closed only at the end,
        // also when parsing fails.
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mMid, "db open fail");
            return;
        }

        // The state is set before parsing so that a parse failure (an incomplete state) can still
        // be turned into FAILED by setToFail. Resetting the fail count gives the status call a
        // fresh retry budget.
        dbHandler.updateMarketingState(mMid, MarketingState.INCOMP_GET_STATUS_API);
        dbHandler.updateMarketingFailCount(mMid, 0);

        FeedbackManager.addFeedback(context, mMid, FeedbackEvent.DOWNLOADED, null);

        // Alarms are set only for a resource that parsed; a failed parse leaves no pending tasks.
        if (parseResource(context)) {
            setAlarmForScreenOnListener(context);
            setAlarmForGetMarketingStatus(context);
        }

        dbHandler.close();
    }

    private void onResourceDownloadFail(Context context, int httpErrorCode) {
        // A 4xx response will not get better on retry, so it fails at once with the code as
        // detail.
        if (400 <= httpErrorCode && httpErrorCode < 500) {
            setToFail(context, mMid, FeedbackEvent.DOWNLOAD_FAIL, "" + httpErrorCode);
            return;
        }

        // In power save or data saver mode, the marketing fails with its own event instead of
        // retrying.
        if (DeviceInfoUtil.isPowerSaveMode(context)) {
            setToFail(context, mMid, FeedbackEvent.POWER_SAVING_MODE, null);
            return;
        }

        if (DeviceInfoUtil.isDataSaverMode(context)) {
            setToFail(context, mMid, FeedbackEvent.DATA_SAVER_MODE, null);
            return;
        }

        // These three codes also fail at once, with a "C" prefix in the detail.
        if (httpErrorCode == 1004
                || httpErrorCode == 1008
                || httpErrorCode == 1011) {
            setToFail(context, mMid, FeedbackEvent.DOWNLOAD_FAIL, "C" + httpErrorCode);
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mMid, "db open fail");
            return;
        }

        try {
            int failCount = dbHandler.getMarketingFailCount(mMid);

            // The stored count runs 0 through 4, each failure adding one and rescheduling. A
            // failure that reads 5 gives up, so there are up to five delayed retries after the
            // first failure.
            if (failCount >= 5) {
                String networkResultDetail = "C1009_" + httpErrorCode + "_" + DeviceInfoUtil.getNetworkConnectionValue(context);
                setToFail(context, mMid, FeedbackEvent.DOWNLOAD_FAIL, networkResultDetail);
                return;
            } else {
                dbHandler.updateMarketingFailCount(mMid, ++failCount);
            }
        } finally {
            dbHandler.close();
        }

        Bundle actionBundle = new Bundle();
        actionBundle.putString("marketing_sub_action", "download_res");

        SMarketingTask task = new SMarketingTask(STask.MarketingAction.BASIC, actionBundle, mMid);
        // The retry is queued as a task after REQUEST_RESOURCE_DELAY_MILLIS instead of looping
        // here.
        STaskDispatcher.setDispatchAlarm(context, task,
                System.currentTimeMillis() + MarketingConstants.REQUEST_RESOURCE_DELAY_MILLIS, 0);
    }

    private void onGetMarketingStatusSuccess(Context context, String responseMsg) {
        // A missing body goes down the same path as an unreadable one, with code 1015.
        if (responseMsg == null) {
            onGetMarketingStatusFail(context, 1015);
            return;
        }

        int responseCode;
        long sts;
        JSONObject responseJson;
        int tip;

        try {
            // status, sts and tip are all required. A missing key throws JSONException and is
            // treated as code 1015.
            responseJson = new JSONObject(responseMsg);
            responseCode = responseJson.getInt("status");
            sts = responseJson.getLong("sts");
            tip = responseJson.getInt("tip");

        } catch (JSONException e) {
            SmpLog.e(TAG, mMid, "fail to get marketing status. " + e.toString());
            onGetMarketingStatusFail(context, 1015);
            return;
        }

        switch (responseCode) {
            case 200:
            case 300:
                DBHandler dbHandler = DBHandler.open(context);
                if (dbHandler != null) {
                    // Fails when more than tip seconds have passed since sts, or sts is already at
                    // or past the TTL end. Example: sts 10 seconds ago with tip 30 passes; 40
                    // seconds ago fails.
                    if ((System.currentTimeMillis() - sts) > tip * Constants.SECMILLIS
                            || sts >= getTtlEndMillis()) {
                        setToFail(context, FeedbackEvent.USER_CHANGE_DATE_AND_TIME_ERROR, null);
                        dbHandler.close();
                        return;
                    }

                    // Moving to INCOMP_DISPLAY and resetting the fail count come before the
                    // display alarm, since forceDisplay and setToFail act on that state.
                    dbHandler.updateMarketingState(mMid, MarketingState.INCOMP_DISPLAY);
                    dbHandler.updateMarketingFailCount(mMid, 0);

                    dbHandler.close();
                    setAlarmForDisplay(context);
                }
                // If the database cannot be opened, the state is left as it was and no display
                // alarm is set.
                return;

            case 400:
                // 400 cancels instead of failing: the state becomes CANCELED with its own
                // feedback.
                setToCanceled(context);
                return;

            case 301:
                setToFail(context, mMid, FeedbackEvent.DISAGREE, null);
                return;

            default:
                // Unlisted status values go through the failure path with code 1015, so they retry
                // or fall through to display.
                onGetMarketingStatusFail(context, 1015);
        }
    }

    private void onGetMarketingStatusFail(Context context, int httpErrorCode) {
        // Power save and data saver fail the marketing outright, before the fail count is touched.
        if (DeviceInfoUtil.isPowerSaveMode(context)) {
            setToFail(context, mMid, FeedbackEvent.POWER_SAVING_MODE, null);
            return;
        }

        if (DeviceInfoUtil.isDataSaverMode(context)) {
            setToFail(context, mMid, FeedbackEvent.DATA_SAVER_MODE, null);
            return;
        }

        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mMid, "db open fail");
            return;
        }

        try {
            int failCount = dbHandler.getMarketingFailCount(mMid);

            // Code 1002 does not add to the count, so it keeps retrying at the stored count's
            // delay stage without ever running out.
            if (httpErrorCode != 1002) {
                dbHandler.updateMarketingFailCount(mMid, ++failCount);
            }

            // A 4xx response drops the status step. The marketing still goes on to display, with
            // feedback carrying the code.
            if (400 <= httpErrorCode && httpErrorCode < 500) {
                dbHandler.updateMarketingState(mMid, MarketingState.INCOMP_DISPLAY);
                dbHandler.updateMarketingFailCount(mMid, 0);
                FeedbackManager.addFeedback(context, mMid, FeedbackEvent.GET_MARKETING_STATUS_FAIL, "" + httpErrorCode);

            } else if (failCount <= 3) {
                // Counts 1 to 3 retry after the cctime-based delay and return without a display
                // alarm. With cctime 60 that is 10, 20, then 30 minutes. The fourth counted
                // failure falls through to display.
                long delayTime = getMarketingStatusRetryDelayTime(failCount);
                long alarmTime = System.currentTimeMillis() + delayTime;

                Bundle actionBundle = new Bundle();
                actionBundle.putString("marketing_sub_action", "get_marketing_status");

                SMarketingTask task = new SMarketingTask(STask.MarketingAction.BASIC, actionBundle, mMid);
                STaskDispatcher.setDispatchAlarm(context, task, alarmTime, 0);
                return;

            } else {
                // After retries run out, the marketing is displayed anyway and the network state
                // is added to the feedback detail.
                dbHandler.updateMarketingState(mMid, MarketingState.INCOMP_DISPLAY);
                dbHandler.updateMarketingFailCount(mMid, 0);

                String networkResultDetail = "C1009_" + httpErrorCode + "_" + DeviceInfoUtil.getNetworkConnectionValue(context);
                FeedbackManager.addFeedback(context, mMid, FeedbackEvent.GET_MARKETING_STATUS_FAIL, networkResultDetail);
            }
        } finally {
            dbHandler.close();
        }

        // Reached from the 4xx branch and from the retry-limit branch, never from the retry
        // branch, which returns early.
        setAlarmForDisplay(context);
    }

    /**
     * Unlike setToFail, this does not check the current state; it sets CANCELED, records feedback
     * and deletes resources for any state. A null context or failed DB open does nothing.
     */
    private void setToCanceled(Context context) {
        if (context != null) {
            DBHandler dbHandler = DBHandler.open(context);
            if (dbHandler == null) {
                SmpLog.e(TAG, mMid, "db open fail");
                return;
            }

            dbHandler.updateMarketingState(mMid, MarketingState.CANCELED);
            FeedbackManager.addFeedback(context, mMid, FeedbackEvent.MARKETING_CANCELED, null);

            FileIOUtil.deleteFiles(FilePathUtil.getResDirectory(context, mMid));
            dbHandler.close();
        }
    }

    /**
     * The field is updated before the database write. If the write fails, the in-memory value has
     * already changed when DBException is thrown.
     */
    private void setExpectedDisplayTime(Context context, long expectedDisplayTime) throws InternalException.DBException {
        DBHandler dbHandler = DBHandler.open(context);
        if (dbHandler == null) {
            SmpLog.e(TAG, mMid, "updateExpectedDisplayTime. db open fail");
            throw new InternalException.DBException();
        }

        try {
            setExpectedDisplayTimeMillis(expectedDisplayTime);

            if (!dbHandler.updateMarketingExpectedDisplayTime(mMid, expectedDisplayTime)) {
                SmpLog.e(TAG, mMid, "updateExpectedDisplayTime. update fail");
                throw new InternalException.DBException();
            }
        } finally {
            dbHandler.close();
        }
    }

    /**
     * Returns one or two local daily ranges: the display window with the do-not-disturb window
     * removed. Example: window 09:00–21:00 with do-not-disturb 12:00–13:00 splits into 09:00–12:00
     * and 13:00–21:00. If do-not-disturb covers the whole window, it throws instead.
     */
    private List<TimeUtil.TimeRange> adjustDisplayTimeRange() throws InternalException.DisplayErrorDueToDoNotDisturbTimeException {
        List<TimeUtil.TimeRange> newDisplayTimeRanges = new ArrayList<>();

        // check do not disturb time
        TimeUtil.Time displayTimeStart = getDisplayTimeStart();
        TimeUtil.Time displayTimeEnd = getDisplayTimeEnd();
        TimeUtil.Time doNotDisturbTimeStart = getDoNotDisturbTimeStart();
        TimeUtil.Time doNotDisturbTimeEnd = getDoNotDisturbTimeEnd();

        SmpLog.i(TAG, getMid(), "displayTime in local : [" + displayTimeStart.toString() + "~" + displayTimeEnd.toString()
                + "), doNotDisturbTime : [" + doNotDisturbTimeStart.toString() + "~" + doNotDisturbTimeEnd.toString() + ")");

        // With do-not-disturb off, the display window is used unchanged.
        if (isDoNotDisturbTimeOff()) {
            newDisplayTimeRanges.add(new TimeUtil.TimeRange(displayTimeStart, displayTimeEnd));
            SmpLog.i(TAG, getMid(), "doNotDisturbTime is off. display range : " + newDisplayTimeRanges.get(0).toString());
            return newDisplayTimeRanges;
        }

        // The cases depend on whether each end of the do-not-disturb window lies inside the
        // display window; the comments below follow each combination.
        if (TimeUtil.isTimeInBetween(displayTimeStart, displayTimeEnd, doNotDisturbTimeStart)) {
            // displayTime 안에 doNotDisturbTimeStart 가 포함될 경우

            if (!isDoNotDisturbEndInBetweenDisplayTime(displayTimeStart, displayTimeEnd, doNotDisturbTimeEnd)) {
                // displayTime 안에 doNotDisturbTime 이 포함되고 doNotDisturbTimeEnd 가 displayTime 안에 있지 않은 경우
                newDisplayTimeRanges.add(new TimeUtil.TimeRange(displayTimeStart, doNotDisturbTimeStart));
            } else if (TimeUtil.isTimeInBetween(doNotDisturbTimeStart, doNotDisturbTimeEnd, displayTimeStart)) {
                // displayTime 안에 doNotDisturbTime 이 포함되고 doNotDisturbTimeEnd 가 displayTime 안에 있으며
                // doNotDisturbTime 이 displayTimeStart 를 포함한 형태로 하나의 displayTimeRange 생성
                newDisplayTimeRanges.add(new TimeUtil.TimeRange(doNotDisturbTimeEnd, doNotDisturbTimeStart));
            } else {
                // displayTime 안에 doNotDisturbTime 이 포함되고 doNotDisturbTimeEnd 가 displayTime 안에 있어
                // displayTime 이 두개의 displayTimeRange 로 쪼개진 경우
                newDisplayTimeRanges.add(new TimeUtil.TimeRange(displayTimeStart, doNotDisturbTimeStart));
                newDisplayTimeRanges.add(new TimeUtil.TimeRange(doNotDisturbTimeEnd, displayTimeEnd));
            }

        } else if (!isDoNotDisturbEndInBetweenDisplayTime(displayTimeStart, displayTimeEnd, doNotDisturbTimeEnd)) {
            // doNotDisturbTime 의 시작과 끝이 모두 displayTime 내부에 있지 않을 경우
            // displayTime 하나만 사용하면 됨

            if (TimeUtil.isTimeInBetween(doNotDisturbTimeStart, doNotDisturbTimeEnd, displayTimeStart)) {
                // doNotDisturbTime 이 displayTime 전체를 덮는 경우: 하루종일 display 못함.
                SmpLog.e(TAG, "display not available after applying doNotDisturbTime");
                throw new InternalException.DisplayErrorDueToDoNotDisturbTimeException();
            }

            newDisplayTimeRanges.add(new TimeUtil.TimeRange(displayTimeStart, displayTimeEnd));
        } else {
            // doNotDisturbTimeStart 는 displayTime 밖에 있는데 displayTime 내부에 doNotDisturbTimeEnd 가 있어 displayTime 이 줄어든 경우
            newDisplayTimeRanges.add(new TimeUtil.TimeRange(doNotDisturbTimeEnd, displayTimeEnd));
        }

        // The list always has at least one entry here; every branch that reaches this point adds
        // one or two ranges.
        SmpLog.i(TAG, getMid(), "updated display range : " + newDisplayTimeRanges.get(0).toString()
                + (newDisplayTimeRanges.size() == 2 ? ", " + newDisplayTimeRanges.get(1).toString() : ""));

        return newDisplayTimeRanges;
    }

    /**
     * The do-not-disturb end counts as inside the window only if it differs from the window start.
     * An end that exactly matches the start does not shorten the window.
     */
    private boolean isDoNotDisturbEndInBetweenDisplayTime(TimeUtil.Time displayTimeStart,
                                                          TimeUtil.Time displayTimeEnd,
                                                          TimeUtil.Time doNotDisturbTimeEnd) {
        return TimeUtil.isTimeInBetween(displayTimeStart, displayTimeEnd, doNotDisturbTimeEnd) &&
                !TimeUtil.equals(displayTimeStart, doNotDisturbTimeEnd);
    }

    /**
     * Recomputes the next valid display time from the adjusted ranges, starting at now or at TTL
     * start if that is later, and saves it. Exceptions from range adjustment or saving reach the
     * caller, which sets the failure.
     */
    protected void updateExpectedDisplayTime(Context context) throws InternalException.DBException, InternalException.DisplayErrorDueToDoNotDisturbTimeException {
        List<TimeUtil.TimeRange> newDisplayTimeRanges = adjustDisplayTimeRange();
        long ttlStartTime = getTtlStartMillis();
        Calendar displayTime = Calendar.getInstance();

        long expectedDisplayTime;

        // Before TTL start, the search begins from TTL start so the result cannot come earlier.
        if (System.currentTimeMillis() < ttlStartTime) {
            displayTime.setTimeInMillis(ttlStartTime);
        }

        // Two ranges only arise when do-not-disturb splits the window; every other case gives one.
        if (newDisplayTimeRanges.size() == 1) {
            TimeUtil.TimeRange newDisplayTimeRange = newDisplayTimeRanges.get(0);

            expectedDisplayTime = calculateDisplayTimeForOneRange(
                    context, newDisplayTimeRange.getStartTime(), newDisplayTimeRange.getEndTime(), displayTime);

        } else {
            expectedDisplayTime = calculateDisplayTimeForTwoRanges(
                    context, newDisplayTimeRanges.get(0), newDisplayTimeRanges.get(1), displayTime);
        }

        // Saving both sets the field and persists the time. Later alarms and TTL checks read the
        // field, so this must come before them.
        setExpectedDisplayTime(context, expectedDisplayTime);
        SmpLog.i(TAG, getMid(), "update expected display time:" + expectedDisplayTime + "(" + TimeUtil.getString(expectedDisplayTime) + ")");

    }
}
