/*
 * Drives one upload of client data to the server. request() first asks the subclass hook
 * beforeRequest, then builds a ClientsRequest from preferences, device info and database rows, and
 * sends it with NetworkManager only when the data changed, the active period has passed or test
 * data is present. Failures while building go to afterBuildRequestError and network failures go to
 * afterError; both record an upload failure through UsageManager by default. Subclasses supply
 * afterSuccess and can call adjustDataAfterUploadDone to reset counters, delete what was sent and
 * save the new baseline for the next change check. handleConfigResponse stores server config
 * values into preferences.
 */
package com.samsung.android.sdk.smp.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.database.DBHandler;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkManager;
import com.samsung.android.sdk.smp.common.network.NetworkResult;
import com.samsung.android.sdk.smp.common.preference.InitOptionsHolder;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.BroadcastUtil;
import com.samsung.android.sdk.smp.common.util.DeviceInfoUtil;
import com.samsung.android.sdk.smp.common.util.JSONUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.marketing.FeedbackManager;
import com.samsung.android.sdk.smp.spsclient.SpsUtil;
import com.samsung.android.sdk.smp.testmode.TestModeChecker;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deals with UPLOAD_CLIENTS request.
 * An abstract superclass of ClientsInitialHandler and ClientsNormalHandler.
 *
 */
abstract class ClientsRequestHandler {
    static final String TAG = "ClientsRequestHandler";
    // response parse
    private static final String RESPONSE_CONFIG = "config";
    /**
     * Keys read by handleConfigResponse: version, uploadperiod, activeperiod and session inside
     * the config object, and spspolicy at the top level of the response.
     */
    private static final String RESPONSE_CONFIG_VERSION = "version";
    private static final String RESPONSE_UPLOAD_PERIOD = "uploadperiod";
    private static final String RESPONSE_ACTIVE_PERIOD = "activeperiod";
    private static final String RESPONSE_SESSION = "session";
    private static final String RESPONSE_SPS_POLICY = "spspolicy";

    /**
     * Appended to the model name when the build is not a ship build, so a model string "X" is sent
     * as "X_eng".
     */
    private static final String POSTFIX_NOT_SHIPBUILD = "_eng";

    /**
     * Response keys for subclasses; this class does not read them.
     */
    protected static final String RESPONSE_INIT_STS = "initsts";
    protected static final String RESPONSE_WEBID = "webid";

    private final Context mContext;
    private final String mAppid;
    /**
     * Not final because updateSmpId can replace it, and buildRequest reads the current value
     * through getSmpId, so an id set before request() is the one that gets sent.
     */
    private String mSmpid;
    private final PrefManager mPrefManager;

    /**
     * App id and SMP id are read once here; a later change to the stored SMP id is not seen unless
     * updateSmpId is called.
     */
    protected ClientsRequestHandler(Context context) {
        mContext = context;
        mPrefManager = PrefManager.getInstance(mContext);
        mAppid = InitOptionsHolder.getInstance().getAppId(mContext);
        mSmpid = mPrefManager.getSmpID();
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getAppId() {
        return mAppid;
    }

    protected String getSmpId() {
        return mSmpid;
    }

    protected void updateSmpId(String smpid) {
        mSmpid = smpid;
    }

    protected PrefManager getPrefManager() {
        return mPrefManager;
    }

    /**
     * Runs first in request(); returning false stops the upload before anything is built, and no
     * error hook is called.
     */
    protected abstract boolean beforeRequest();

    /**
     * Called only when the network result reports success, with the raw response body.
     */
    protected abstract void afterSuccess(ClientsRequest request, String responseMsg);

    /**
     * Every error code except 1002 counts as an upload failure in UsageManager; for 1002 nothing
     * is recorded.
     */
    protected void afterError(int errorCode, String errorMsg){
        if (errorCode != 1002) {
            UsageManager.handleUploadFail(getContext());
        }
    }

    /**
     * The code and message are not used by this default; only the failure is recorded.
     */
    protected void afterBuildRequestError(String iErrorCode, String iErrorMsg) {
        UsageManager.handleUploadFail(getContext());
    }

    /**
     * Order matters: the request is built before the change check because isRequestAvailableNow
     * compares the built data, and the Samsung push service step runs after that check, so the
     * notify call happens only when an upload will actually be sent.
     */
    protected void request() {
        if (!beforeRequest()) {
            return;
        }

        // build request
        ClientsRequest request = buildRequest();
        // buildRequest has already reported the error through afterBuildRequestError, so only
        // logging is left here.
        if(request == null){
            SmpLog.e(TAG, "request fail. fail to build request");
            return;
        }

        // A skipped request calls no hook, so it is not counted as a failure.
        if(!isRequestAvailableNow(request)){
            return;
        }

        // On the Samsung push service path the app filter built earlier is replaced by a freshly
        // read one after the init notification; a false return has already been reported.
        if (DeviceInfoUtil.isSamsungPushService(getContext())) {
            if(!notifyInitAndUpdateAppFilterForSps(request)) {
                return;
            }
        }

        // send request
        NetworkResult result = NetworkManager.request(getContext(), request, 30);
        if (result.isSuccess()) {
            afterSuccess(request, result.getResponseMsg());
        } else {
            afterError(result.getResponseCode(), result.getResponseMsg());
        }
    }

    /**
     * Checks app id, SMP id and database in that order, reporting SMP_0401 and returning null on
     * the first one missing. buildBasicData and buildAppFilterData can throw
     * BuildClientsException, whose own code and message are passed on unchanged, while JSON errors
     * map to SMP_0401. buildTestData returns null when no device nickname is set.
     */
    private ClientsRequest buildRequest() {
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmpLog.he(TAG, "build request fail. appId null");
            afterBuildRequestError("SMP_0401", "Internal error");
            return null;
        }

        String smpId = getSmpId();
        if (TextUtils.isEmpty(smpId)) {
            SmpLog.he(TAG, "build request fail. smpId null");
            afterBuildRequestError("SMP_0401", "Internal error");
            return null;
        }

        DBHandler dbHandler = DBHandler.open(getContext());
        if (dbHandler == null) {
            SmpLog.he(TAG, "build request fail. dbHandler null");
            afterBuildRequestError("SMP_0401", "Internal error");
            return null;
        }

        // handleConfigResponse can change this flag from the server's session value, so the next
        // request carries the updated setting.
        boolean initWithActivityTrackingOption = getPrefManager().getActivityTrackingEnabled();

        ClientsRequest request = new ClientsRequest(getContext(), appId, smpId, initWithActivityTrackingOption);
        try {
            request.setData(
                    buildBasicData(),
                    buildAppFilterData(dbHandler),
                    dbHandler.getAppStartData(),
                    dbHandler.getSessionData(),
                    buildMarketingData(dbHandler),
                    buildTestData());
            return request;
        } catch (JSONException e) {
            SmpLog.he(TAG, "build request fail. JSONError : " + e.toString());
            afterBuildRequestError("SMP_0401", "Internal error");
            return null;
        } catch (InternalException.BuildClientsException e) {
            SmpLog.he(TAG, "build request fail. " + e.getErrorCode());
            afterBuildRequestError(e.getErrorCode(), e.getErrorMessage());
            return null;
        } finally {
            // Runs on success and on both exception paths, so the database handle is released
            // however the build ends.
            dbHandler.close();
        }
    }

    /**
     * true : request
     * false : data is not changed. so request is not necessary.
     */
    private boolean isRequestAvailableNow(ClientsRequest request) {

        // Three reasons allow sending, checked in order: changed data, an expired active period,
        // or test data in the request.
        if (request.hasDataChanged()) {
            SmpLog.i(TAG, "UPLOAD_CLIENTS available : data changed");
            return true;
        }

        long prevUploadTime = getPrefManager().getLastUploadCompleteTime();
        // The active period is stored in minutes and converted with MINMILLIS; with a period of 60
        // the next upload time is the last completion time plus 60 * MINMILLIS.
        long activePeriodMillis = getPrefManager().getActivePeriod() * Constants.MINMILLIS;

        long currentTime = System.currentTimeMillis();
        long nextUploadTime = prevUploadTime + activePeriodMillis;

        // Strictly greater: at exactly nextUploadTime the request is still held back unless test
        // data is present.
        if (currentTime > nextUploadTime) {
            SmpLog.i(TAG, "UPLOAD_CLIENTS available : active period");
            return true;
        }

        if(request.hasTestData()) {
            SmpLog.i(TAG, "UPLOAD_CLIENTS available : test device");
            return true;
        }

        // Integer division rounds down, so less than a minute remaining logs 0.
        long remainingMinute = (nextUploadTime - System.currentTimeMillis()) / Constants.MINMILLIS;
        SmpLog.i(TAG, "data not changed. next active period will be after " + remainingMinute + " minutes");
        return false;
    }

    /**
     * notifyAppClientInit must return 1; any other value is reported as SMP_0401. The filter is
     * then read again from the database and swapped into the request, so the deviceid check in
     * buildAppFilterData runs a second time against the current rows.
     */
    private boolean notifyInitAndUpdateAppFilterForSps(ClientsRequest request) {
        if (SpsUtil.notifyAppClientInit(getContext()) != 1) {
            SmpLog.he(TAG, "notifyInitAndUpdateAppFilterForSps. notify fail");
            afterBuildRequestError("SMP_0401", "Internal error");
            return false;
        }

        DBHandler dbHandler = DBHandler.open(getContext());
        if (dbHandler == null) {
            SmpLog.he(TAG, "notifyInitAndUpdateAppFilterForSps fail. db null");
            afterBuildRequestError("SMP_0401", "Internal error");
            return false;
        }
        try {
            JSONObject appFilterData = buildAppFilterData(dbHandler);
            request.setAppFilterData(appFilterData);
            return true;
        } catch (JSONException e) {
            SmpLog.he(TAG, "notifyInitAndUpdateAppFilterForSps JSON error. " + e.toString());
            afterBuildRequestError("SMP_0401", "Internal error");
            return false;
        } catch (InternalException.BuildClientsException e) {
            SmpLog.he(TAG, "notifyInitAndUpdateAppFilterForSps fail. update app filters error");
            afterBuildRequestError(e.getErrorCode(), e.getErrorMessage());
            return false;
        } finally {
            dbHandler.close();
        }
    }


    /**
     * Lets optional country and carrier fields be sent as empty strings instead of null.
     */
    private String convertNullToEmpty(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Preference channels 1 and 2 are reported as the notice and marketing flags.
     */
    private JSONObject getChannel() throws JSONException {
        boolean noticeEnabled = isChannelEnabled(getContext(), 1);
        boolean marketingEnabled = isChannelEnabled(getContext(), 2);

        JSONObject channel = new JSONObject();
        channel.put("notice", noticeEnabled);
        channel.put("marketing", marketingEnabled);
        return channel;
    }

    /**
     * Returns the negation of isNotiSettingOptionDisabled for the channel id stored in
     * preferences.
     */
    private boolean isChannelEnabled(Context context, int channel) {
        String channelId = getPrefManager().getNotiChannelId(channel);
        boolean result;
        try {
            result = DeviceInfoUtil.isNotiSettingOptionDisabled(context, channelId);
        } catch (InternalException.IllegalPushChannelException e) {
            // an illegal channel counts as disabled
            return false;
        }
        return !result;
    }



    /**
     * Push type and push token are required and throw SMP_0401 when empty. Country data needs at
     * least one of the device country code and SIM MCC, or SMP_0103 is thrown, which buildRequest
     * forwards with its own message.
     */
    private JSONObject buildBasicData() throws InternalException.BuildClientsException, JSONException {
        Context context = getContext();
        BasicData basicData = new BasicData();
        basicData.setInitsts(getPrefManager().getSmpFirstUploadTime());
        basicData.setLc(DeviceInfoUtil.getLocale());
        basicData.setOs(DeviceInfoUtil.getPlatform(context));
        basicData.setOsv(DeviceInfoUtil.getPlatformVersionCode());

        String ptype = getPrefManager().getPushType();
        if (TextUtils.isEmpty(ptype)) {
            SmpLog.he(TAG, "buildBasicData error. push type null");
            throw new InternalException.BuildClientsException("SMP_0401", "Internal error");
        }
        basicData.setPtype(ptype);

        String pid = getPrefManager().getPushToken();
        if (TextUtils.isEmpty(pid)) {
            SmpLog.he(TAG, "buildBasicData error. push token null");
            throw new InternalException.BuildClientsException("SMP_0401", "Internal error");
        }
        basicData.setPid(pid);

        String dcc = convertNullToEmpty(DeviceInfoUtil.getCountryIsoCode());
        String smcc = convertNullToEmpty(DeviceInfoUtil.getSimMcc(context));
        // Only both empty fails; for example a present dcc with an empty smcc passes, and smcc is
        // sent as an empty string.
        if (TextUtils.isEmpty(dcc) && TextUtils.isEmpty(smcc)) {
            SmpLog.hi(TAG, "buildBasicData error. country code and sim mcc null");
            throw new InternalException.BuildClientsException("SMP_0103",
                    "Fail to init. device and sim country code are empty");
        }

        basicData.setDcc(dcc);
        basicData.setSmcc(smcc);
        basicData.setNmcc(convertNullToEmpty(DeviceInfoUtil.getNetMcc(context)));
        basicData.setSmnc(convertNullToEmpty(DeviceInfoUtil.getSimMnc(context)));
        basicData.setNmnc(convertNullToEmpty(DeviceInfoUtil.getNetMnc(context)));

        StringBuilder builder = new StringBuilder();
        builder.append(DeviceInfoUtil.getModelName());
        if (!DeviceInfoUtil.isShipBuild()) {
            builder.append(POSTFIX_NOT_SHIPBUILD);
        }
        basicData.setModel(builder.toString());

        basicData.setCsc(DeviceInfoUtil.getCscCode());
        basicData.setSdkv(DeviceInfoUtil.getSmpSdkVersion(context));
        basicData.setAppv(DeviceInfoUtil.getAppVersion(context));
        basicData.setTargetSdkLevel(DeviceInfoUtil.getTargetSdkVersion(context));
        basicData.setChannel(getChannel());

        // setSpspolicy is called only on the Samsung push service path.
        if (DeviceInfoUtil.isSamsungPushService(context)) {
            basicData.setSpspolicy(SpsUtil.getSpsPolicy(context));
        }
        basicData.setConfv(getPrefManager().getConfigVersion());
        basicData.setUid(getPrefManager().getUID());
        basicData.setOptin(getPrefManager().getOptIn());
        basicData.setOptintime(getPrefManager().getOptInTime());
        basicData.setDatasaver(DeviceInfoUtil.isDataSaverMode(context));
        basicData.setPowersaver(DeviceInfoUtil.isPowerSaveMode(context));
        basicData.setTimezone(TimeZone.getDefault().getID());
        basicData.setConnectedOs(DeviceInfoUtil.getConnectedOS(context));

        // Standby buckets exist only from Android P (API 28), so older devices send no value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            basicData.setStandByBucket(DeviceInfoUtil.getStandByBucket(context));
        }

        return basicData.toJSONObject();
    }

    /**
     * Returns every stored app filter as a JSON object; on the Samsung push service path the map
     * must already hold the device id entry checked by SpsUtil, or SMP_0401 is thrown.
     */
    private JSONObject buildAppFilterData(DBHandler dbHandler) throws JSONException,
            InternalException.BuildClientsException {
        Map<String, String> appFilterData = dbHandler.getAppFilter();

        if (DeviceInfoUtil.isSamsungPushService(getContext())) {
            if (!SpsUtil.isDeviceIdAppFilterIncluded(appFilterData)) {
                SmpLog.he(TAG, "buildAppFilter error. deviceid null");
                throw new InternalException.BuildClientsException("SMP_0401", "Internal error");
            }
        }

        return JSONUtil.getJSONObjectFromMap(appFilterData);
    }

    /**
     * Each message id with queued feedback becomes one item holding mid and its feedback array;
     * with no feedback the result is an empty array, not null.
     */
    private JSONArray buildMarketingData(DBHandler dbHandler) throws JSONException {
        JSONArray marketingArray = new JSONArray();
        Map<String, JSONArray> feedbackData = dbHandler.getAllFeedbacksToSend();
        if (feedbackData.size() > 0) {
            for (Map.Entry<String, JSONArray> entry : feedbackData.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("mid", entry.getKey());
                item.put("feedback", entry.getValue());
                marketingArray.put(item);
            }
        }
        return marketingArray;
    }

    /**
     * checkModeAndEnableLog runs before the nickname is read, so the nickname comes from the
     * current test mode check; isRequestAvailableNow consults hasTestData as a reason to send.
     */
    private JSONObject buildTestData() throws JSONException {
        // check test mode & set log info
        TestModeChecker.checkModeAndEnableLog(getContext());
        String devicename = TestModeChecker.getDeviceNickname();

        if (!TextUtils.isEmpty(devicename)) {
            JSONObject test = new JSONObject();
            test.put("devicename", devicename);
            return test;
        }

        return null;
    }

    /**
     * For subclasses after a successful upload: resets the fail count, stamps the completion time
     * read by isRequestAvailableNow, then deletes what was sent before saving the new baseline.
     */
    protected void adjustDataAfterUploadDone(ClientsRequest request) {
        // set state for upload success situation
        getPrefManager().setUploadFailCount(0);
        getPrefManager().setLastUploadCompleteTime(System.currentTimeMillis()); // to calculate period in next request
        clearSentData(request);
        saveSentData(request);
    }

    private void clearSentData(ClientsRequest request) {
        if(request != null){
            // Only the feedback carried in this request is passed for deletion, so feedback queued
            // after the build is not in that set; clearAppUsage takes no request data.
            FeedbackManager.deleteFeedbacks(getContext(), request.getMarketingData());
            UsageManager.clearAppUsage(getContext());
        }
    }

    /**
     * save sent data in preference.
     * This is to check 'any change' when request is called.
     * This should be done only when a requests is send successfully.
     */
    private void saveSentData(ClientsRequest request) {
        // A null part is skipped, so the previously saved value stays as the baseline for that
        // part.
        if(request.getBasicData() != null){
            getPrefManager().setPrevBasicData(request.getBasicData().toString());
        }

        if (request.getAppFilterData() != null) {
            getPrefManager().setPrevAppFilterData(request.getAppFilterData().toString());
        }
    }

    /**
     * Each key is optional and applied on its own, in the order session, uploadperiod,
     * activeperiod, version, then spspolicy; a JSON error stops at that point, so values written
     * before it stay saved and later ones are skipped. An empty or null message does nothing.
     */
    protected void handleConfigResponse(String responseMsg) {
        if (!TextUtils.isEmpty(responseMsg)) {
            try {
                JSONObject json = new JSONObject(responseMsg);
                if (json.has(RESPONSE_CONFIG)) {
                    JSONObject config = json.getJSONObject(RESPONSE_CONFIG);

                    if (config.has(RESPONSE_SESSION)) {
                        boolean newStatus = config.getBoolean(RESPONSE_SESSION);
                        getPrefManager().setActivityTrackingEnabled(newStatus);
                    }

                    if (config.has(RESPONSE_UPLOAD_PERIOD)) {
                        long newPeriod = config.getLong(RESPONSE_UPLOAD_PERIOD);
                        getPrefManager().setUploadPeriod(newPeriod);
                    }

                    if (config.has(RESPONSE_ACTIVE_PERIOD)) {
                        long newPeriod = config.getLong(RESPONSE_ACTIVE_PERIOD);
                        getPrefManager().setActivePeriod(newPeriod);
                    }

                    if(config.has(RESPONSE_CONFIG_VERSION)) {
                        int newVersion = config.getInt(RESPONSE_CONFIG_VERSION);
                        getPrefManager().setConfigVersion(newVersion);
                    }
                }

                // The policy object is broadcast as a string only on the Samsung push service
                // path; elsewhere it is ignored.
                if (json.has(RESPONSE_SPS_POLICY) && DeviceInfoUtil.isSamsungPushService(getContext())) {
                    JSONObject spspolicy = json.getJSONObject(RESPONSE_SPS_POLICY);
                    BroadcastUtil.broadcastSPSPolicy(getContext(), spspolicy.toString());
                }
            } catch (JSONException e) {
                SmpLog.e(TAG, e.toString());
            }
        }
    }

}
