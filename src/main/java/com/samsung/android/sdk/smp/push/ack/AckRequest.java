/*
 * Builds the upload for a batch of stored acknowledgements. The JSON body holds the push type, the
 * push token and one entry per ack, and it is sent without gzip to the app id's ack path under the
 * shared base URL.
 */
package com.samsung.android.sdk.smp.push.ack;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.database.entity.AckDataEntity;
import com.samsung.android.sdk.smp.common.exception.InternalException;
import com.samsung.android.sdk.smp.common.network.NetworkJSonRequest;
import com.samsung.android.sdk.smp.common.network.NetworkRequest;
import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AckRequest extends NetworkJSonRequest {

	private static final String TAG = AckRequest.class.getSimpleName();
	private final Context mContext;
	private final String mAppId;
	private final ArrayList<AckDataEntity> mAckList;

	AckRequest(Context context, String appId, ArrayList<AckDataEntity> ackList) {

		mContext = context;
		mAppId = appId;
		mAckList = ackList;
	}

	/**
	 * A null request id becomes an empty string. Empty error code or message fields are left out,
	 * so an ack without errors carries only requestID and timestamp.
	 */
	private JSONObject convertAckDataToJson(AckDataEntity data) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("requestID",
				data.getRequestId() == null ? "" : data.getRequestId());
		jsonObject.put("timestamp", data.getTimestamp());
		if (!TextUtils.isEmpty(data.getErrorCode())) {
			jsonObject.put("errorCode", data.getErrorCode());
		}
		if (!TextUtils.isEmpty(data.getErrorMsg())) {
			jsonObject.put("errorMsg", data.getErrorMsg());
		}
		return jsonObject;
	}

	@Override
	protected JSONObject getJsonRequestBody() throws InternalException.InvalidDataException {

		// Push type and token are read from preferences when the body is built, not when the
		// request is constructed.
		PrefManager prefManager = PrefManager.getInstance(mContext);
		String pushToken = prefManager.getPushToken();
		String pushType = prefManager.getPushType();

		JSONObject jsonObject = new JSONObject();
		try {
			// Null preference values are sent as empty strings so both keys are always present.
			jsonObject.put("ptype", pushType == null ? "" : pushType);
			jsonObject.put("pushtoken", pushToken == null ? "" : pushToken);
			JSONArray jsonArray = new JSONArray();
			// Entries keep the list's order; an empty list still yields an empty data array.
			for (AckDataEntity data : mAckList) {
				jsonArray.put(convertAckDataToJson(data));
			}
			jsonObject.put("data", jsonArray);
		} catch (JSONException e) {
			// Any JSON failure is logged and turned into InvalidDataException, the only checked
			// exception this method declares.
			SmpLog.e(TAG, e.toString());
			throw new InternalException.InvalidDataException();
		}

		return jsonObject;
	}

	@Override
	public String getServerUrl() {
		// With app id "abc", the URL is the base URL followed by /abc/ack.
		return NetworkRequest.getBaseUrl().buildUpon()
				.appendPath(mAppId)
				.appendPath("ack")
				.toString();
	}

	@Override
	public int getRequestMethod() {

		// POST
		return 1;
	}

	@Override
	public boolean isGzipEnabled() {
		return false;
	}
}
