/*
 * Collects usage log entries and device details in one process-wide instance, then posts them as a
 * single JSON body to a log collection endpoint. Callers pick the server with selectLogServer, set
 * the version with setVersionInfo, and add entries through putValue or putJson. They then call
 * sendLogToServer, which fills in the device fields, builds the root object from the shared map
 * and list, starts a RequestRunnable on a new thread, and clears the collected state. LogHandler
 * only logs whether a response's result field contains "success". The numbers "0" to "6" in the
 * log messages follow that call order.
 */
package com.sec.android.app.billing.unifiedpayment.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.unifiedpayment.util.RequestRunnable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public class UrecaLogInfo {
    /**
     * Created on the first getInstance call and then returned to every caller, so entries added
     * anywhere go into the same batch.
     */
    private static UrecaLogInfo sUniqueInstance = null;
    private String TAG = "[URECA_LogInfo] ";
    private String clientVersion = "";
    /**
     * Becomes the top-level fields of the request body: guid, hashedImei, mcc, mnc, csc,
     * modelName, logVersion and clientVersion.
     */
    private HashMap<String, String> mMapDeviceValues;
    /**
     * Each element becomes one item of the "logSet" array in the request body.
     */
    private ArrayList<JSONObject> mAryLogValues;
    /**
     * When false, sendLogToServer posts to the test server URL instead of the production one.
     */
    private Boolean mIsPrdServer = true;
    private JSONObject mJSONRoot = null;
    private final LogHandler handler = new LogHandler();

    /**
     * Reads msg.obj as a response body and only logs the outcome; nothing is retried or returned
     * to callers.
     */
    public static class LogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A null obj becomes the text "null", which is not empty, so it fails in the JSON
            // parse below and is caught.
            String result = String.valueOf(msg.obj);
            if (result.isEmpty()) {
                CommonHelpers.logInfo("[URECA_LogInfo] handleMessage, Failed to save URECA Log, The Response 'result' value is empty");
                return;
            }
            CommonHelpers.logInfo("[URECA_LogInfo] handleMessage, message.what=" + msg.what + " result = " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // get throws JSONException when there is no "result" key. The check is a substring
                // match, so a value such as "success_partial" also counts as success.
                if (jsonObject.get("result").toString().contains("success")) {
                    CommonHelpers.logInfo("[URECA_LogInfo] handleMessage, Success to save the URECA Log");
                } else {
                    CommonHelpers.logInfo("[URECA_LogInfo] handleMessage, Failed to save URECA Log");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the parsed object as a logSet entry exactly as given, whereas putValue wraps its data
     * under logName and logData.
     */
    public void putJson(String strJson) {
        if (TextUtils.isEmpty(strJson)) {
            CommonHelpers.logInfo("[URECA_LogInfo] putJson, empty strJson return ");
            return;
        }
        StringHelpers.logInfo("[URECA_LogInfo] putJson, strJson=", strJson);
        initAryLogValue();
        // \p{Z} removes every Unicode separator character, including those inside string values,
        // so {"a": "b c"} becomes {"a":"bc"}.
        strJson = strJson.replaceAll("\\p{Z}", "");
        try {
            // Invalid JSON is only printed and dropped, but the list stays created, so a later
            // send still goes out without a logSet.
            JSONObject jsonData = new JSONObject(strJson);
            mAryLogValues.add(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonHelpers.logInfo(TAG + "4 putJson()");
    }

    public void selectLogServer(String server_url) {
        mIsPrdServer = false;
        // The flag is true only for a non-empty URL that contains the production marker; a null or
        // empty URL selects the test server.
        if (!(TextUtils.isEmpty(server_url) || !server_url.contains("prd.payment.example"))) {
            mIsPrdServer = true;
        }
        StringBuilder builder = new StringBuilder();
        StringHelpers.appendAll(builder, TAG, "1 selectLogServer(server_url: ", server_url, ") mIsPrdServer:");
        CommonHelpers.logInfo(builder.append(mIsPrdServer).toString());
    }

    public void setDeviceInfo(String guid, String imei, String mccValue, String mncValue, String cscValue, String modelNameValue) {
        initMapDeviceValue();
        if (TextUtils.isEmpty(guid)) {
            guid = "";
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        if (TextUtils.isEmpty(mccValue)) {
            mccValue = "";
        }
        if (TextUtils.isEmpty(mncValue)) {
            mncValue = "";
        }
        if (TextUtils.isEmpty(cscValue)) {
            cscValue = "";
        }
        if (TextUtils.isEmpty(modelNameValue)) {
            modelNameValue = "";
        }
        // Only the IMEI's String.hashCode is kept, as a decimal string that may be negative.
        String hashedImei = "" + imei.hashCode();
        mMapDeviceValues.put("guid", guid);
        mMapDeviceValues.put("hashedImei", hashedImei);
        mMapDeviceValues.put("mcc", mccValue);
        mMapDeviceValues.put("mnc", mncValue);
        mMapDeviceValues.put("csc", cscValue);
        mMapDeviceValues.put("modelName", modelNameValue);
        StringBuilder builder = new StringBuilder();
        StringHelpers.appendAll(builder, TAG, "3 setDeviceInfo(hashedImei:", hashedImei, ", mcc:");
        StringHelpers.appendAll(builder, mccValue, ", mnc:", mncValue, ", csc:");
        CommonHelpers.logInfo(builder.append(cscValue).append(", modelName:").append(modelNameValue).toString());
    }

    public void setVersionInfo(int frontVersion) {
        // For example, frontVersion 12 gives clientVersion "12.568400003".
        clientVersion = frontVersion + ".568400003";
        StringHelpers.appendAndLogInfo(new StringBuilder().append(TAG).append("2 setVersionInfo(frontVersion: ").append(frontVersion)
                .append(", apkVersionCode:568400003, clientVersion:"), clientVersion);
    }

    private UrecaLogInfo() {
        mIsPrdServer = true;
        CommonHelpers.logInfo(TAG + "0 Created UrecaLogInfo()");
    }

    /**
     * Runs on every send, so logVersion "1" is always present. clientVersion stays "" if
     * setVersionInfo was never called.
     */
    private void applyClientVersion() {
        initMapDeviceValue();
        mMapDeviceValues.put("logVersion", "1");
        mMapDeviceValues.put("clientVersion", clientVersion);
    }

    public static UrecaLogInfo getInstance() {
        if (sUniqueInstance == null) {
            sUniqueInstance = new UrecaLogInfo();
        }
        return sUniqueInstance;
    }

    private synchronized void initAryLogValue() {
        if (mAryLogValues == null) {
            mAryLogValues = new ArrayList();
        }
    }

    private synchronized void initMapDeviceValue() {
        if (mMapDeviceValues == null) {
            mMapDeviceValues = new HashMap();
        }
    }

    /**
     * Runs after every send, so device info and entries must be supplied again. clientVersion and
     * mIsPrdServer are kept.
     */
    private void initValues() {
        mMapDeviceValues = null;
        mAryLogValues = null;
        mJSONRoot = null;
    }

    /**
     * Returns false only when no putValue or putJson call created the list since the last reset.
     */
    private boolean setLogData() {
        JSONArray jsonAryLogdata = new JSONArray();
        if (mAryLogValues == null) {
            return false;
        }
        applyClientVersion();
        try {
            // The root is built from a copy of the map entries, and logSet is added only when at
            // least one entry parsed.
            mJSONRoot = new JSONObject(mMapDeviceValues);
            for (JSONObject jsonLogData : mAryLogValues) {
                jsonAryLogdata.put(jsonLogData);
            }
            if (jsonAryLogdata.length() > 0) {
                mJSONRoot.put("logSet", jsonAryLogdata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mJSONRoot == null) {
            return false;
        }
        CommonHelpers.logInfo(TAG + "5 setLogData() : ");
        return true;
    }

    /**
     * Stores {"logName": name, "logData": [parsed data]}; a null or empty name becomes "".
     */
    public void putValue(String logName, String jsonLogData) {
        if (TextUtils.isEmpty(logName)) {
            logName = "";
        }
        if (TextUtils.isEmpty(jsonLogData)) {
            CommonHelpers.logInfo("[URECA_LogInfo] putValue, empty jsonLogData return ");
            return;
        }
        CommonHelpers.logInfo("[URECA_LogInfo] putValue, LogName=" + logName + " LogData = " + jsonLogData);
        initAryLogValue();
        logName = logName.replaceAll("\\p{Z}", "");
        jsonLogData = jsonLogData.replaceAll("\\p{Z}", "");
        try {
            JSONObject jsonTmpLogData = new JSONObject(jsonLogData);
            JSONArray arrayValue = new JSONArray();
            arrayValue.put(jsonTmpLogData);
            JSONObject jsonData = new JSONObject();
            jsonData.put("logName", logName);
            jsonData.put("logData", arrayValue);
            mAryLogValues.add(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonHelpers.logInfo(TAG + "4 putValue()");
    }

    /**
     * Always resets the collected state at the end, even when there was nothing to send.
     */
    public void sendLogToServer(String guid, String imei, String mccValue, String mncValue, String cscValue, String modelNameValue) {
        setDeviceInfo(guid, imei, mccValue, mncValue, cscValue, modelNameValue);
        String send_url = "https://logs.example/collect/billing_usage_log";
        if (!this.mIsPrdServer) {
            // The test log server; the system property ureca.server.url names another.
            send_url = System.getProperty("ureca.server.url", "http://203.0.113.10:3000") + "/collect/billing_usage_log";
        }
        if (setLogData()) {
            String jsonRootBody = mJSONRoot.toString();
            Bundle b = new Bundle();
            b.putString("path", send_url);
            // Header names and values are paired by index: Content-Type and Accept are both
            // application/json.
            b.putStringArray("headerType", new String[]{"Content-Type", "Accept"});
            b.putStringArray("headerValue", new String[]{"application/json", "application/json"});
            b.putString("billingVoInfo", jsonRootBody);
            // The body string was taken before initValues runs below, so clearing the fields does
            // not change what this request sends.
            new Thread(new RequestRunnable(handler, 4, b)).start();
            CommonHelpers.logInfo(TAG + "6 sendLogToServer() - isPRD = " + mIsPrdServer + " send_url=" + send_url);
        } else {
            CommonHelpers.logInfo(this.TAG + "6 sendLogToServer() - Empty Log : There is no log to print");
        }
        initValues();
    }
}
