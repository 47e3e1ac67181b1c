/*
 * Reads and writes values through a content provider under a fixed authority, using one path per
 * value: device id, policy, test device name and an app-client-init notice. Each query reads the
 * first row's column named after the path. Failures come back as null or as a zero update count
 * rather than as exceptions. The class also stores a device id as an app filter through
 * DataManager.
 */
package com.samsung.android.sdk.smp.spsclient;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;
import com.samsung.android.sdk.smp.data.DataManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpsUtil {

    private static final String TAG = SpsUtil.class.getSimpleName();
    private static final String AUTHORITY_SPS_PROVIDER = "com.sec.spp.smpc.provider";
    private static final String PATH_DEVICE_ID = "deviceid";
    private static final String PATH_SPS_POLICY = "spspolicy";
    private static final String PATH_TEST_DEVICE = "testdevice";
    private static final String PATH_APP_CLIENT_INIT = "appclientinit";
    private static final String APP_FILTER_KEY_DEVICE_ID = "p_deviceId";


    /**
     * Look up device Id from SPS
     */
    public static String getSeedFromSps(Context context) {
        return queryValueFromSps(context, PATH_DEVICE_ID);
    }

    /**
     * Look up the SPS policy
     *
     * @return null when error occurs or policy is not set
     */
    public static JSONObject getSpsPolicy(Context context) {

        // The raw value is parsed as JSON. Null or empty means no policy is set or the query
        // failed.
        String sysUUID = queryValueFromSps(context, PATH_SPS_POLICY);

        if (TextUtils.isEmpty(sysUUID)) {
            return null;
        }

        try {
            // Text that is not valid JSON is logged and reported as null, the same as no policy.
            JSONObject obj = new JSONObject(sysUUID);
            SmpLog.i(TAG, "getSpsPolicy success. policy : " + sysUUID);
            return obj;
        } catch (JSONException e) {
            SmpLog.e(TAG, "getSpsPolicy error. " + e.toString());
            return null;
        }
    }

    /**
     * Look up test devices name from SPS
     */
    public static String getTestDeviceName(Context context) {
        return queryValueFromSps(context, PATH_TEST_DEVICE);
    }

    public static boolean isDeviceIdAppFilterIncluded(Map<String, String> appFilters) {
        // True only when the map holds a non-empty value under p_deviceId; a missing key yields
        // null, which counts as empty.
        return !TextUtils.isEmpty(appFilters.get(APP_FILTER_KEY_DEVICE_ID));
    }

    /**
     * notify SPS that appclient init is done
     */
    public static int notifyAppClientInit(Context context) {
        // Returns the number of rows the provider reports as updated, or 0 when the call throws.
        return updateToSps(context, PATH_APP_CLIENT_INIT);
    }

    private static String queryValueFromSps(Context context, String pathSegmentToQuery) {
        // make URI
        Uri uri = Uri.parse("content://" + AUTHORITY_SPS_PROVIDER + "/" + pathSegmentToQuery);

        Cursor cursor = null;

        try {
            // query sps
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or an empty result is logged and falls through to return null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(pathSegmentToQuery));
            }

            SmpLog.e(TAG, "queryValueFromSps error. query fail");
        } catch (Exception e) {
            // Any exception from the resolver or cursor is logged and reported as null.
            SmpLog.e(TAG, "queryValueFromSps error. " + e.toString());
        } finally {
            if (cursor != null) {
                // Runs on every path, including the early return of a value.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Store the device id as an app filter and mark the random SMP ID as generated on success
     */
    public static boolean setDeviceIdAppFilter(Context context, String deviceId) {
        SmpLog.i(TAG, "setDeviceIdAppFilter. deviceId:" + deviceId);

        Bundle b = new Bundle();
        b.putString(APP_FILTER_KEY_DEVICE_ID, deviceId);

        // The random-id flag is set only when storing the filter succeeds.
        boolean result = DataManager.setAppFilterData(context, b);
        if (result) {
            PrefManager.getInstance(context).setRandomSmpIdGenerated(true);
        }
        return result;
    }

    private static int updateToSps(Context context, String pathSegmentToUpdate) {
        // make URI
        Uri uri = Uri.parse("content://" + AUTHORITY_SPS_PROVIDER + "/" + pathSegmentToUpdate);

        int count = 0;
        try {
            // No values or selection are sent. The update call itself is the notice, and its count
            // is the result.
            count = context.getContentResolver().update(uri, null, null, null);
        } catch (Exception e) {
            SmpLog.e(TAG, "updateToSps error. " + e.toString());
        }

        return count;
    }
}
