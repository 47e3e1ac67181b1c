/*
 * Keeps one shared SQLite connection for marketing messages (the card table), their feedback
 * lists, acknowledgements, app start and session records, external feedback paths and app filter
 * key/value pairs, and offers synchronized read, write, trim and delete calls over them. Callers
 * get the handler from open, which counts users under a static lock, and must pair each open with
 * close; the database is released only when that count drops to zero. Many single-column reads by
 * mid go through a few private helpers that return -1, false or null when the mid is empty, no row
 * matches or the query throws. Most failures are logged and turned into default return values
 * rather than exceptions.
 */
package com.samsung.android.sdk.smp.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.constants.Constants;
import com.samsung.android.sdk.smp.common.constants.FeedbackEvent;
import com.samsung.android.sdk.smp.common.constants.MarketingState;
import com.samsung.android.sdk.smp.common.database.entity.AckDataEntity;
import com.samsung.android.sdk.smp.common.database.entity.ExternalFeedbackUrlDataEntity;
import com.samsung.android.sdk.smp.common.util.JSONUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods synchronize on the one shared handler object, so calls from different threads
 * through that handler run one at a time; open and close use the separate static DB_LOCK instead.
 */
public class DBHandler {
	private static final String TAG = "DBHandler";

	/**
	 * Feedback row states: "wait" marks a row with feedback still to send, which
	 * getAllFeedbacksToSend selects; "done" is written by deleteFeedbacks once a row's list is
	 * empty.
	 */
	private static final String DB_FEEDBACK_STATUS_WAIT = "wait";
	private static final String DB_FEEDBACK_STATUS_DONE = "done";

	/**
	 * Sentinel for "not found" in int and long lookups; it also equals what Cursor.getColumnIndex
	 * returns for an absent column, which getStringFromCursor relies on.
	 */
	private static final int INVALID_INT = -1;

	/**
	 * The single live handler, created by the first open and cleared by the final close;
	 * mReferCount is the number of opens not yet matched by close, and both are guarded by
	 * DB_LOCK.
	 */
	private static DBHandler mHandler;
	private static final Object DB_LOCK = new Object();
	private static int mReferCount = 0;

	private SQLiteDatabase mDb;

	private DBHelper mDbHelper;

	/**
	 * getWritableDatabase may create or upgrade the schema through DBHelper; a failure here
	 * reaches open, which undoes its count increment and returns null.
	 */
	private DBHandler(Context context) throws SQLException {
		mDbHelper = new DBHelper(context);
		mDb = mDbHelper.getWritableDatabase();
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns 0 both for an empty table and for any failure, so deleteOldestAppStartData does
	 * nothing when the count cannot be read.
	 */
	private synchronized int countAppStartData() {
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT (*) FROM start";
			cursor = mDb.rawQuery(sql, null);

			if (cursor == null || !cursor.moveToFirst()) {
				SmpLog.d(TAG, "fail to find and move cursor.");
				return 0;
			}

			return cursor.getInt(0);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling app start. " + e.toString());
			return 0;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Sums the count column over all rows instead of counting rows, so rows with counts 3 and 5
	 * give 8; any failure returns the sum read so far, starting from 0.
	 */
	private synchronized int countSessionData() {
		Cursor cursor = null;
		int totalCount = 0;
		try {
			cursor = mDb.query("session", new String[] {"count"}, null, null, null, null,
					null);

			while (cursor.moveToNext()) {
				totalCount += cursor.getInt(0);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling session. " + e.toString());
		} finally {
			closeCursor(cursor);
		}

		return totalCount;
	}

	/**
	 * Removes every ack row with this rid; a failure is only logged.
	 */
	private synchronized void deleteAckData(String requestId) {
		try {
			String where = "rid=?";
			mDb.delete("ack", where, new String[] {requestId});
		} catch (Exception e) {
			SmpLog.e(TAG, "[" + requestId + "] fail to delete ack data. database delete exception. "
					+ e.toString());
		}
	}

	/**
	 * Reached only through deleteAll.
	 */
	private synchronized void deleteAllFeedbacks() {
		try {
			mDb.delete("feedback", null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling feedback data. " + e.toString());
		}
	}

	/**
	 * Reached only through deleteAll.
	 */
	private synchronized void deleteAllMarketingData() {
		try {
			mDb.delete("card", null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling marketing data. " + e.toString());
		}
	}

	private synchronized boolean getBooleanValueFromDbWithMid(String tableName, String column, String midColumn,
			String mid, String errorMsg) {
		// True only when the stored value is exactly 1; a missing row (-1), an empty mid and a
		// stored 0 all give false.
		return 1 == getIntValueFromDbWithMid(tableName, column, midColumn, mid, errorMsg);
	}

	/**
	 * Reads the column from the first row whose mid column matches; returns -1 for an empty mid,
	 * no match or a query error, so a stored -1 cannot be told apart from "not found".
	 */
	private synchronized int getIntValueFromDbWithMid(String tableName, String column, String midColumn, String mid,
			String errorMsg) {
		if (!TextUtils.isEmpty(mid)) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(tableName, new String[] {column}, midColumn + "=?", new String[] {mid}, null, null,
						null, null);
				if (cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			} catch (Exception e) {
				SmpLog.e(TAG, mid, errorMsg + " db error. " + e.toString());
			} finally {
				closeCursor(cursor);
			}
		}
		return INVALID_INT;
	}

	/**
	 * Same lookup as getIntValueFromDbWithMid but reads a long; the -1 sentinel is widened to
	 * long.
	 */
	private synchronized long getLongValueFromDbWithMid(String tableName, String column, String midColumn, String mid,
			String errorMsg) {
		if (!TextUtils.isEmpty(mid)) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(tableName, new String[] {column}, midColumn + "=?", new String[] {mid}, null, null,
						null, null);
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} catch (Exception e) {
				SmpLog.e(TAG, mid, errorMsg + " db error. " + e.toString());
			} finally {
				closeCursor(cursor);
			}
		}
		return INVALID_INT;
	}

	/**
	 * A column missing from the cursor makes getColumnIndex return -1, so rows read from a table
	 * without that column still load with the default value.
	 */
	private static String getStringFromCursor(Cursor cursor, String column, String defaultValue) {
		int colIndex = cursor.getColumnIndex(column);
		if (colIndex == INVALID_INT) {
			return defaultValue;
		}
		return cursor.getString(colIndex);
	}

	/**
	 * Reads the first matching row only; the value comes from column index 0, the single projected
	 * column, unless indexedName is given, in which case its index is looked up. Returns null when
	 * nothing matches or the query throws.
	 */
	private synchronized String getStringValueFromDb(String tableName, String column, String whereClause,
			String whereValue, String indexedName, String errorMessage) {
		String stringValue = null;
		int indexedColumn = 0;
		Cursor cursor = null;
		try {
			cursor = mDb.query(tableName, new String[] {column}, whereClause, new String[] {whereValue}, null, null,
					null);
			if (cursor.moveToFirst()) {
				if (!TextUtils.isEmpty(indexedName)) {
					indexedColumn = cursor.getColumnIndex(indexedName);
				}
				stringValue = cursor.getString(indexedColumn);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, errorMessage + " db error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}

		return stringValue;
	}

	/**
	 * Not synchronized itself, but the lookup it delegates to is; the mid is put in front of the
	 * error text so the log names the message.
	 */
	private String getStringValueFromDbWithMid(String tableName, String column, String midColumn, String mid,
			String errorMsg) {
		if (TextUtils.isEmpty(mid)) {
			return null;
		}
		errorMsg = mid + " " + errorMsg;
		return getStringValueFromDb(tableName, column, midColumn + "=?", mid, null, errorMsg);
	}

	/**
	 * True when at least one row has this mid; false for an empty mid, no match or a query error.
	 */
	private synchronized boolean hasValueFromDbWithMid(String tableName, String column, String midColumn, String mid,
			String errorMsg) {
		if (!TextUtils.isEmpty(mid)) {
			Cursor cursor = null;
			try {
				cursor = mDb.query(tableName, new String[] {column}, midColumn + "=?", new String[] {mid}, null, null,
						null, null);
				return cursor.moveToFirst();
			} catch (Exception e) {
				SmpLog.e(TAG, mid, errorMsg + " db error. " + e.toString());
			} finally {
				closeCursor(cursor);
			}
		}
		return false;
	}

	// Maps the row id into a display id range starting at 9000000
	private synchronized int modDisplayId(int originId) {
		// Example: row id 1000 gives 1000 % 999 = 1, so display id 9000001; ids 1 and 1000 map to
		// the same value, since the range repeats every 999 rows.
		return (originId % 999) + 9000000;
	}

	/**
	 * A null context returns null without touching the count. The context is used only when no
	 * handler exists yet; later calls return the same instance whatever context they pass.
	 */
	public static DBHandler open(Context context) {
		if (context == null) {
			SmpLog.e(TAG, "db open fail : context null");
			return null;
		}

		synchronized (DB_LOCK) {
			// The count is raised before construction and lowered again if construction throws, so
			// a failed open leaves no open to be matched by close.
			DBHandler.mReferCount++;
			SmpLog.v(TAG, "db open : " + DBHandler.mReferCount);

			if (mHandler == null) {
				try {
					mHandler = new DBHandler(context);
				} catch (Exception e) {
					DBHandler.mReferCount--;
					SmpLog.e(TAG, "db open fail : " + e.toString());
					return null;
				}
			}
			return mHandler;
		}
	}

	/**
	 * Picks the ContentValues overload from the exact runtime class of colValue; a Boolean is
	 * stored as 1 or 0, matching getBooleanValueFromDbWithMid. Any other type returns false
	 * without writing, and a null value throws inside the try, is logged, and also returns false.
	 */
	private boolean updateMarketingDbValueWithMid(String colName, Object colValue, String mid, String errorMsg) {
		if (!TextUtils.isEmpty(mid)) {
			try {
				ContentValues contentValues = new ContentValues();

				if (colValue.getClass() == Integer.class) {
					contentValues.put(colName, (Integer) colValue);
				} else if (colValue.getClass() == Float.class) {
					contentValues.put(colName, (Float) colValue);
				} else if (colValue.getClass() == Boolean.class) {
					contentValues.put(colName, (Boolean) colValue ? 1 : 0);
				} else if (colValue.getClass() == Double.class) {
					contentValues.put(colName, (Double) colValue);
				} else if (colValue.getClass() == Long.class) {
					contentValues.put(colName, (Long) colValue);
				} else if (colValue.getClass() == String.class) {
					contentValues.put(colName, (String) colValue);
				} else {
					return false;
				}

				int result = mDb.update("card", contentValues, "mid = ?",
						new String[] {mid});
				// True when at least one card row with this mid was changed, false when the mid
				// has no row.
				return (result != 0);
			} catch (Exception e) {
				SmpLog.e(TAG, mid, errorMsg + " db error. " + e.toString());
			}
		}
		return false;
	}

	/**
	 * Every new ack starts with fail 0 and a non-null type, an empty string when none is given.
	 * Error code and message are put only when non-empty, so otherwise those columns take the
	 * table default.
	 */
	public synchronized long addAckData(String requestId, long timestamp, String type, String errorcode,
			String errormsg) {
		ContentValues values = new ContentValues();
		values.put("rid", requestId);
		values.put("ts", timestamp);
		values.put("fail", 0);
		values.put("type", TextUtils.isEmpty(type) ? "" : type);
		if (!TextUtils.isEmpty(errorcode)) {
			values.put("errorcode", errorcode);
		}
		if (!TextUtils.isEmpty(errormsg)) {
			values.put("errormsg", errormsg);
		}

		try {
			// With CONFLICT_IGNORE a row rejected by a constraint leaves the existing row as it is
			// and the call returns -1, the same value returned on an exception.
			return mDb.insertWithOnConflict("ack", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			SmpLog.e(TAG, "fail to add ack. database insert exception." + e.toString());
			return -1;
		}

	}

	/**
	 * Stores the JSON text of one app start event with fail 0; a null appStart throws inside the
	 * try and is only logged.
	 */
	public synchronized void addAppStartData(JSONObject appStart) {
		try {
			ContentValues values = new ContentValues();
			values.put("start", appStart.toString());
			values.put("fail", 0);
			mDb.insert("start", null, values);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling app start. " + e.toString());
		}
	}

	/**
	 * The insert time is stored with each path; fail starts at 0 and is later changed by
	 * updateExternalFeedbackFailCount.
	 */
	public synchronized void addExternalFeedbackData(String encryptURL) {
		try {
			ContentValues values = new ContentValues();
			values.put("path", encryptURL);
			values.put("fail", 0);
			values.put("timestamp", System.currentTimeMillis());
			mDb.insert("externalfeedback", null, values);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling external feedback data. " + e.toString());
		}
	}

	/**
	 * Appends one feedback entry to the mid's JSON list, inserting the feedback row the first time
	 * and updating it after that. The mid must already exist in the card table, otherwise nothing
	 * is written and false is returned.
	 */
	public synchronized boolean addFeedbackData(String mid, FeedbackEvent fbid, String extra) {
		if (TextUtils.isEmpty(mid) || fbid == null) {
			SmpLog.e(TAG, mid, "error while handling feedback. invalid params");
			return false;
		}

		if (!isMarketingExist(mid)) {
			SmpLog.w(TAG, mid, "error while adding feedback. " + mid + " not exists.");
			return false;
		}

		try {
			JSONArray fbList;
			// A feedback row exists exactly when its state can be read, so this choice decides
			// between update and insert below.
			boolean isAdd = getFeedbackState(mid) != null;
			long timestamp = System.currentTimeMillis();

			JSONObject newFeedback = new JSONObject();
			newFeedback.put("fbid", fbid.value());
			newFeedback.put("dts", timestamp);
			if (extra != null) {
				newFeedback.put("detail", extra);
			}

			if (isAdd) {
				// getFeedbackData returns an empty array for unreadable text, so a corrupt stored
				// list is replaced by one holding only the new entry. Example: stored [{fbid:1}]
				// plus event 2 becomes [{fbid:1},{fbid:2}].
				fbList = getFeedbackData(mid);
			} else {
				fbList = new JSONArray();
			}
			fbList.put(newFeedback);

			ContentValues values = new ContentValues();
			values.put("mid", mid);
			// Do not update last feedback for custom event
			if (!FeedbackEvent.CUSTOM_FEEDBACK.equals(fbid)) {
				values.put("lfbid", fbid.value());
			}
			values.put("lts", timestamp);
			values.put("feedbacks", fbList.toString());
			// Every added feedback sets the row back to wait, even one marked done earlier, so it
			// is picked up again for sending.
			values.put("state", DB_FEEDBACK_STATUS_WAIT);
			// The app update and reboot flags are only ever set to 1 here;
			// isAppUpdateFeedbackAdded and isRebootFeedbackAdded read them back.
			if ("app_update".equals(extra)) {
				values.put("appupdateadded", 1);
			} else if ("reboot".equals(extra)) {
				values.put("rebootadded", 1);
			}

			if (isAdd) {
				int result =
						mDb.update("feedback", values, "mid = ?", new String[] {mid});
				return (result != 0);
			} else {
				long result = mDb.insert("feedback", null, values);
				if (result == -1) {
					SmpLog.e(TAG, mid, "error while handling feedback. insert fail");
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			SmpLog.e(TAG, mid, "error while handling feedback. " + e.toString());
		}
		return false;
	}

	/**
	 * The count is stored next to the session JSON; countSessionData and deleteOldestSessionData
	 * sum it to enforce the 500 limit.
	 */
	public synchronized void addSessionData(String session, int count) {
		try {
			ContentValues values = new ContentValues();
			values.put("session", session);
			values.put("count", count);
			values.put("fail", 0);
			mDb.insert("session", null, values);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling session. " + e.toString());
		}
	}

	/**
	 * Each close matches one open. When the count reaches zero or less, the connection and helper
	 * are closed and the shared handler cleared, so the next open builds a new one.
	 */
	public void close() {
		synchronized (DB_LOCK) {
			DBHandler.mReferCount--;
			if (DBHandler.mReferCount <= 0) {
				try {
					if (mDb != null) {
						mDb.close();
					}
					if (mDbHelper != null) {
						mDbHelper.close();
					}
				} catch (Exception e) {
					SmpLog.e(TAG, "close fail. " + e.toString());
				}
				// After the final close this object keeps no connection: any reference still held
				// makes later queries fail inside their try blocks and return default values.
				mDb = null;
				mDbHelper = null;
				mHandler = null;
				// Resetting to 0 keeps extra close calls from driving the count negative and
				// throwing off later opens.
				DBHandler.mReferCount = 0;
			}
			SmpLog.v(TAG, "db close : " + DBHandler.mReferCount);
		}
	}

	/**
	 * Returns 0 both for an empty table and for any failure.
	 */
	public synchronized int countExternalFeedbackData() {
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT (*) FROM externalfeedback";
			cursor = mDb.rawQuery(sql, null);

			if (cursor == null || !cursor.moveToFirst()) {
				SmpLog.d(TAG, "fail to find and move cursor.");
				return 0;
			}

			return cursor.getInt(0);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling external feedback. " + e.toString());
			return 0;
		} finally {
			closeCursor(cursor);
		}
	}

	public synchronized long countIncompletedMarketings() {
		Cursor cursor = null;
		try {
			String selection = "state=? OR state=? OR state=? OR state=?";
			String[] selectionArgs = new String[] {MarketingState.INCOMP_DISPLAY.name(),
					MarketingState.INCOMP_RESOURCE.name(), MarketingState.INCOMP_GET_STATUS_API.name()};
			cursor = mDb.query("card", new String[] {"mid"}, selection,
					selectionArgs, null, null, null, null);
			return cursor.getCount();
		} catch (Exception e) {
			SmpLog.e(TAG, "db error. " + e.toString());
			return 0;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Counts card rows displayed after now minus millisecond, e.g. 24 hours gives rows with mdt in
	 * the last day. Rows with a null mdt or null msgtype fail the SQL comparisons and are not
	 * counted. In LIKE the underscore matches any one character, so the pattern skips every mid
	 * ending in one character plus "test". Returns -1 on failure.
	 */
	public synchronized int countMarketingsDisplayedIn(long millisecond) {
		Cursor cursor = null;
		try {
			long currentTime = System.currentTimeMillis();
			long displayedTimeLimit = currentTime - millisecond;
			String selectionArgs[] = new String[] {String.valueOf(displayedTimeLimit), "test",
					"%_test"};
			String sql = "SELECT COUNT (*) FROM card WHERE mdt> ? AND msgtype!=? AND mid NOT LIKE ?";
			cursor = mDb.rawQuery(sql, selectionArgs);

			if (cursor == null || !cursor.moveToFirst()) {
				SmpLog.d(TAG, "fail to find and move cursor.");
				return INVALID_INT;
			}

			// Integer division, so the logged hour count is rounded down.
			SmpLog.d(TAG, cursor.getInt(0) + " marketings displayed in " + millisecond / Constants.HOURMILLIS
					+ " hours");
			return cursor.getInt(0);
		} catch (Exception e) {
			SmpLog.w(TAG, "fail to count marketings displayed in " + millisecond / Constants.HOURMILLIS + " hours:"
					+ e.toString());
			return INVALID_INT;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Deletes one rid at a time; a null list throws NullPointerException to the caller, since the
	 * loop is outside any try.
	 */
	public synchronized void deleteAckList(ArrayList<AckDataEntity> ackList) {
		for (AckDataEntity ackData : ackList) {
			deleteAckData(ackData.getRequestId());
		}
	}

	/**
	 * Clears every table in turn; the app filter table keeps its keys, only their values are
	 * emptied.
	 */
	public synchronized void deleteAll() {
		deleteAllMarketingData();
		deleteAllFeedbacks();
		deleteAllAckData();
		deleteAllAppFilter();
		deleteAllAppStartData();
		deleteAllSessionData();
		deleteAllExternalFeedbackData();
	}

	public synchronized void deleteAllAckData() {
		try {
			mDb.delete("ack", null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling ack data. " + e.toString());
		}
	}

	/**
	 * Rows are kept with an empty value, so getAppFilterKeySet still returns every key after this.
	 */
	public synchronized void deleteAllAppFilter() {
		try {
			ContentValues values = new ContentValues();
			values.put("value", "");
			mDb.update("appfilter", values, null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "clear all app filter error. " + e.toString());
		}
	}

	public synchronized void deleteAllAppStartData() {
		try {
			mDb.delete("start", null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling app start. " + e.toString());
		}
	}

	public synchronized void deleteAllExternalFeedbackData() {
		try {
			mDb.delete("externalfeedback", null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling external feedback data. " + e.toString());
		}
	}

	public synchronized void deleteAllSessionData() {
		try {
			mDb.delete("session", null, null);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling session. " + e.toString());
		}
	}

	/**
	 * False for an empty path, a path with no row, or a query error.
	 */
	public synchronized boolean deleteExternalFeedbackData(String encryptURL) {
		if (TextUtils.isEmpty(encryptURL)) {
			return false;
		}
		try {
			String where = "path=?";
			int rows = mDb.delete("externalfeedback", where, new String[] {encryptURL});
			return (rows != 0);
		} catch (Exception e) {
			SmpLog.e(TAG, "db error. " + e.toString());
		}
		return false;
	}

	/**
	 * For each entry in fb, removes only the first stored entry with the same fbid. Example:
	 * stored [1,2,1] and fb [1] leave [2,1] and state wait; an empty result sets state done. A row
	 * that does not exist gives an empty list, so the method returns early with no write. An entry
	 * without an integer fbid throws JSONException to the caller.
	 */
	public synchronized void deleteFeedbacks(String mid, JSONArray fb) throws JSONException {
		if (TextUtils.isEmpty(mid) || fb == null) {
			SmpLog.e(TAG, "deleteFeedbacks. error : mid or feedback null");
			return;
		}

		JSONArray existFb = getFeedbackData(mid);

		if (existFb.length() == 0) {
			return;
		}

		for (int i = 0; i < fb.length(); i++) {
			int fbIdToDelete = fb.getJSONObject(i).getInt("fbid");
			for (int j = 0; j < existFb.length(); j++) {
				int existFbId = existFb.getJSONObject(j).getInt("fbid");
				if (fbIdToDelete == existFbId) {
					existFb = JSONUtil.removeItemFromJsonArray(existFb, j);
					break;
				}
			}
		}

		String state = DB_FEEDBACK_STATUS_DONE;

		ContentValues contentValues = new ContentValues();
		contentValues.put("feedbacks", existFb.toString());

		if (existFb.length() > 0) {
			state = DB_FEEDBACK_STATUS_WAIT;
			SmpLog.d(TAG, mid, "feedbacks left : " + existFb.toString());
		}

		contentValues.put("state", state);

		try {
			String whereClause = "mid = ?";
			mDb.update("feedback", contentValues, whereClause, new String[] {mid});
		} catch (Exception e) {
			SmpLog.e(TAG, mid, "error while handling feedback. " + e.toString());
		}
	}

	/**
	 * False for an empty mid, no matching row, or a query error.
	 */
	public synchronized boolean deleteMarketingData(String mid) {
		if (!TextUtils.isEmpty(mid)) {
			try {
				String where = "mid=?";
				int rows = mDb.delete("card", where, new String[] {mid});
				return (rows != 0);
			} catch (Exception e) {
				SmpLog.e(TAG, mid, "db error. " + e.toString());
			}
		}
		return false;
	}

	/**
	 * Keeps the newest 100 rows by _id; in SQLite LIMIT -1 means no limit, so OFFSET 100 over the
	 * descending order picks every row after the 100 newest. Example: 130 rows delete the 30
	 * lowest ids.
	 */
	public synchronized void deleteOldestAppStartData() {
		try {
			// leave up to 100 app start data
			int count = countAppStartData();
			if (count > 100) {
				String sql = "DELETE FROM start WHERE _id IN (SELECT _id FROM start ORDER BY _id DESC LIMIT -1 OFFSET 100)";
				mDb.execSQL(sql);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling app start. " + e.toString());
		}
	}

	/**
	 * Removes whole rows, oldest _id first, until the summed count is at most 500. Example: total
	 * 520 with oldest counts 15 and 10 gives 505 then 495, so 2 rows go. A large row can take the
	 * total well below 500.
	 */
	public synchronized void deleteOldestSessionData() {
		Cursor cursor = null;
		try {
			// leave up to 500 session data
			int totalCount = countSessionData();
			int deleteRows = 0;

			cursor = mDb.query("session", new String[] {"count"}, null, null, null, null,
					"_id asc");
			while (totalCount > 500 && cursor.moveToNext()) {
				deleteRows++;
				totalCount -= cursor.getInt(0);
			}

			if (deleteRows > 0) {
				SmpLog.d(TAG, "over max count of sessions. " + deleteRows + " row(s) will be deleted");
				String sql = "DELETE FROM session WHERE _id IN (SELECT _id FROM session ORDER BY _id ASC LIMIT "
						+ deleteRows + ")";
				mDb.execSQL(sql);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling session. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Acks go only when fail is strictly above the limit, while app start and session rows go once
	 * fail reaches it. With a limit of 3, an ack with fail 3 stays but a start or session row with
	 * fail 3 is deleted.
	 */
	public synchronized void deleteOverRetryAck(int maxRetryCount) {
		try {
			String where = "fail>?";
			mDb.delete("ack", where, new String[] {String.valueOf(maxRetryCount)});
		} catch (Exception e) {
			SmpLog.e(TAG, "delete max ack retry. database delete exception. " + e.toString());
		}
	}

	public synchronized void deleteOverRetryAppStart(int maxRetryCount) {
		try {
			String where = "fail>=?";
			mDb.delete("start", where, new String[] {String.valueOf(maxRetryCount)});
		} catch (Exception e) {
			SmpLog.e(TAG, "delete max ack retry. database delete exception. " + e.toString());
		}
	}

	public synchronized void deleteOverRetrySession(int maxRetryCount) {
		try {
			String where = "fail>=?";
			mDb.delete("session", where, new String[] {String.valueOf(maxRetryCount)});
		} catch (Exception e) {
			SmpLog.e(TAG, "delete max ack retry. database delete exception. " + e.toString());
		}
	}

	/**
	 * Reads every ack row. If reading fails part way, the rows collected before the error are
	 * still returned.
	 */
	public synchronized ArrayList<AckDataEntity> getAckList() {
		ArrayList<AckDataEntity> ackList = new ArrayList<AckDataEntity>();
		Cursor cursor = null;
		try {
			cursor = mDb.query("ack", null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				String requestId = cursor.getString(cursor.getColumnIndex("rid"));
				long timestamp = cursor.getLong(cursor.getColumnIndex("ts"));
				long failCount = cursor.getLong(cursor.getColumnIndex("fail"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String error_code = getStringFromCursor(cursor, "errorcode", null);
				String error_msg = getStringFromCursor(cursor, "errormsg", null);

				ackList.add(new AckDataEntity(requestId, timestamp, failCount, type, error_code, error_msg));
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "get ack error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return ackList;
	}

	/**
	 * mdt >= 0 matches only rows whose display time is set, since a null mdt fails the comparison.
	 */
	public synchronized ArrayList<String> getAllDisplayedMarketingList() {
		ArrayList<String> displayedMarketingList = new ArrayList<String>();
		Cursor cursor = null;
		String selection = "mdt>=?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(0);
		try {
			cursor = mDb.query("card", new String[] {"mid"}, selection,
					selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				String mid = cursor.getString(0);
				displayedMarketingList.add(mid);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "db error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return displayedMarketingList;
	}

	/**
	 * Picks rows in wait state whose last feedback is newer than now minus the retry deadline and
	 * whose list is not the empty text "[]". Older rows are skipped here but not deleted. Text
	 * that is not a JSON array throws, ends the loop, and leaves the map with the rows read so
	 * far.
	 */
	public synchronized Map<String, JSONArray> getAllFeedbacksToSend() {
		Map<String, JSONArray> toBeSentFeedbacks = new HashMap<String, JSONArray>();

		Cursor cursor = null;
		try {
			String sql = "SELECT mid,feedbacks FROM feedback WHERE state= ? AND lts> ? AND feedbacks!= ?";

			String[] selectionArgs =
					new String[] {DB_FEEDBACK_STATUS_WAIT,
							String.valueOf(System.currentTimeMillis() - Constants.FEEDBACK_RETRY_DEADLINE_MILLIS),
							"[]"};
			cursor = mDb.rawQuery(sql, selectionArgs);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String mid = cursor.getString(0);
					String rawJson = cursor.getString(1);

					if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(rawJson)) {
						continue;
					}

					toBeSentFeedbacks.put(mid, new JSONArray(rawJson));
				}
			} else {
				SmpLog.d(TAG, "error: cursor is null.");
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling feedback. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return toBeSentFeedbacks;
	}

	public synchronized ArrayList<String> getAllMarketingList() {
		ArrayList<String> marketingList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mDb.query("card", new String[] {"mid"}, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				String mid = cursor.getString(0);
				marketingList.add(mid);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "db error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return marketingList;
	}

	/**
	 * Rows with a null mid or state are skipped; each remaining state string is turned into the
	 * enum by MarketingState.fromString.
	 */
	public synchronized Map<String, MarketingState> getAllMarketingStates() {
		Map<String, MarketingState> marketingStates = new HashMap<String, MarketingState>();
		Cursor cursor = null;
		try {
			cursor = mDb.query("card", new String[] {"mid",
					"state"}, null, null, null, null, null);

			while (cursor.moveToNext()) {
				String mid = cursor.getString(0);
				String state = cursor.getString(1);

				if (mid == null || state == null) {
					continue;
				}

				marketingStates.put(mid, MarketingState.fromString(state));
			}
		} catch (Exception e) {
			SmpLog.e(TAG, e.toString());
		} finally {
			closeCursor(cursor);
		}

		return marketingStates;
	}

	/**
	 * The value of the first row with this key, or null when the key has no row; after
	 * deleteAllAppFilter it is an empty string.
	 */
	public synchronized String getAppFilter(String key) {
		return getStringValueFromDb("appfilter", "value",
				"key=?", key, "value", "get app filter error.");
	}

	/**
	 * Builds a key-to-value map from all rows; for a repeated key the row read last wins.
	 */
	public synchronized Map<String, String> getAppFilter() {
		Map<String, String> appFilter = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = mDb.query("appfilter", new String[] {"key",
					"value"}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				appFilter.put(cursor.getString(cursor.getColumnIndex("key")),
						cursor.getString(cursor.getColumnIndex("value")));
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "get app filter error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return appFilter;
	}

	public synchronized Set<String> getAppFilterKeySet() {
		Cursor cursor = null;
		Set<String> keySet = new HashSet<String>();
		try {
			cursor = mDb.query("appfilter", new String[] {"key"}, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				String key = cursor.getString(cursor.getColumnIndex("key"));
				keySet.add(key);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "get app filter keySet error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return keySet;
	}

	/**
	 * Parses each row into a JSONObject; a row that does not parse throws, stops the loop, and
	 * leaves the array with the rows read before it.
	 */
	public synchronized JSONArray getAppStartData() {
		JSONArray appStartJsonArray = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = mDb.query("start", new String[] {"start"}, null, null, null,
					null, null);

			while (cursor.moveToNext()) {
				String json = cursor.getString(0);
				appStartJsonArray.put(new JSONObject(json));
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling app start. " + e.toString());
		} finally {
			closeCursor(cursor);
		}

		return appStartJsonArray;
	}


	/**
	 * Mids whose clicked time lies strictly between appStartTime minus DIRECT_TIME_BOUNDARY and
	 * appStartTime; a null mct fails both comparisons. Empty mids are dropped.
	 */
	public synchronized JSONArray getDirectMids(long appStartTime) {
		JSONArray mids = new JSONArray();
		Cursor cursor = null;
		String sql = "SELECT mid FROM card WHERE mct< ? AND mct> ?";
		try {
			String[] selectionArgs = new String[] {String.valueOf(appStartTime),
					String.valueOf(appStartTime - Constants.DIRECT_TIME_BOUNDARY)};

			cursor = mDb.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String mid = cursor.getString(0);
					if (!TextUtils.isEmpty(mid)) {
						mids.put(mid);
					}
				}
			} else {
				SmpLog.d(TAG, "error: cursor is null");
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "fail to get direct mids. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return mids;
	}

	/**
	 * -1 when the mid is empty, has no row, or the query fails.
	 */
	public synchronized long getExpectedDisplayTime(String mid) {
		return getLongValueFromDbWithMid("card", "expdt",
				"mid", mid, "");
	}

	/**
	 * -1 when the path has no row or the query fails; otherwise the stored fail count.
	 */
	public synchronized int getExternalFeedbackFailCount(String encryptedPath) {
		Cursor cursor = null;
		try {
			String selection = "path=?";
			String[] selectionArgs = new String[] {encryptedPath};
			cursor = mDb.query("externalfeedback", new String[] {"fail"}, selection,
					selectionArgs, null, null, null, null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			return -1;
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling external feedback." + e.toString());
			return -1;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * If reading fails part way, the entries collected before the error are returned.
	 */
	public synchronized ArrayList<ExternalFeedbackUrlDataEntity> getExternalFeedbackList() {
		ArrayList<ExternalFeedbackUrlDataEntity> externalFeedbackList = new ArrayList<ExternalFeedbackUrlDataEntity>();
		Cursor cursor = null;
		try {
			cursor = mDb.query("externalfeedback", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String encryptedPath = cursor.getString(cursor.getColumnIndex("path"));
				int failCount = cursor.getInt(cursor.getColumnIndex("fail"));
				long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
				externalFeedbackList.add(new ExternalFeedbackUrlDataEntity(encryptedPath, failCount, timestamp));
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "get external feedback error. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return externalFeedbackList;
	}

	/**
	 * Never returns null: an empty mid, no row or unreadable text all give an empty array, because
	 * JSONArray fails on null text and the catch replaces it.
	 */
	public synchronized JSONArray getFeedbackData(String mid) {
		String rawFeedbacks =
				getStringValueFromDbWithMid("feedback", "feedbacks", "mid",
						mid, "error while handling feedback.");
		try {
			return new JSONArray(rawFeedbacks);
		} catch (Exception e) {
			SmpLog.e(TAG, mid, "error while handling feedback. " + e.toString());
			return new JSONArray();
		}
	}

	/**
	 * Non-null only when a feedback row exists for the mid; addFeedbackData relies on this to
	 * choose between insert and update.
	 */
	public synchronized String getFeedbackState(String mid) {
		return getStringValueFromDbWithMid("feedback", "state", "mid",
				mid, "error while handling feedback.");
	}

	/**
	 * Mids displayed strictly between appStartTime minus INDIRECT_TIME_BOUNDARY and appStartTime
	 * that do not meet the direct click test of getDirectMids. A row with a null mct passes the
	 * NOT clause, and no mid can be in both lists.
	 */
	public synchronized JSONArray getIndirectMids(long appStartTime) {
		JSONArray mids = new JSONArray();
		Cursor cursor = null;
		String sql = "SELECT mid FROM card WHERE NOT (mct NOT NULL  AND mct< ? AND mct> ? ) AND mdt< ? AND mdt> ?";
		try {
			String[] selectionArgs = new String[] {String.valueOf(appStartTime),
					String.valueOf(appStartTime - Constants.DIRECT_TIME_BOUNDARY), String.valueOf(appStartTime),
					String.valueOf(appStartTime - Constants.INDIRECT_TIME_BOUNDARY)};

			cursor = mDb.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String mid = cursor.getString(0);
					if (!TextUtils.isEmpty(mid)) {
						mids.put(mid);
					}
				}
			} else {
				SmpLog.d(TAG, "error: cursor is null.");
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "fail to get indirect mids. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return mids;
	}

	public synchronized FeedbackEvent getLastFbid(String mid) {
		int fbid =
				getIntValueFromDbWithMid("feedback", "lfbid", "mid",
						mid, "error while handling feedback.");
		// A lookup result of -1 is returned as null instead of being converted to an event.
		return (fbid == INVALID_INT) ? null : FeedbackEvent.fromInt(fbid);
	}

	public synchronized long getLastFeedbackTime(String mid) {
		return getLongValueFromDbWithMid("feedback", "lts",
				"mid", mid, "error while handling feedback.");
	}

	public synchronized int getMarketingDisplayId(String mid) {
		// Reads the row's _id and maps it through modDisplayId; -1 when the mid has no row.
		int order = getIntValueFromDbWithMid("card",
				"_id", "mid",
				mid, "");
		if (order == INVALID_INT) {
			return INVALID_INT;
		}
		return modDisplayId(order);
	}

	public synchronized int getMarketingFailCount(String mid) {
		return getIntValueFromDbWithMid("card", "fail", "mid",
				mid, "");
	}

	/**
	 * Returns null for a null state or a query error, and an empty list when no card row has that
	 * state.
	 */
	public synchronized ArrayList<String> getMarketingList(MarketingState state) {
		if (state == null) {
			SmpLog.e(TAG, "fail to get marketing list. state null");
			return null;
		}

		ArrayList<String> marketingList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String selection = "state=?";
			String[] selectionArgs = new String[] {state.name()};
			cursor = mDb.query("card", new String[] {"mid"}, selection,
					selectionArgs, null, null, null, null);
			while (cursor.moveToNext()) {
				String mid = cursor.getString(0);
				marketingList.add(mid);
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "fail to get marketing list. " + e.toString());
			marketingList = null;
		} finally {
			closeCursor(cursor);
		}
		return marketingList;
	}

	public synchronized String getMarketingMsgType(String mid) {
		return getStringValueFromDbWithMid("card",
				"msgtype", "mid", mid, "");
	}

	public synchronized long getMarketingReceivedTime(String mid) {
		return getLongValueFromDbWithMid("card", "mrt",
				"mid",
				mid, "");
	}

	/**
	 * Null when the mid has no row or its state is empty; otherwise the stored enum name converted
	 * back by fromString.
	 */
	public synchronized MarketingState getMarketingState(String mid) {
		String state = getStringValueFromDbWithMid("card", "state",
				"mid", mid, "");
		return TextUtils.isEmpty(state) ? null : MarketingState.fromString(state);
	}

	public synchronized String getMarketingUserdata(String mid) {
		return getStringValueFromDbWithMid("card",
				"data", "mid", mid, "");
	}

	/**
	 * Concatenates each row's JSON array into one array. A row whose text does not parse is
	 * skipped alone by the inner catch, so later rows are still added.
	 */
	public synchronized JSONArray getSessionData() {
		JSONArray sessionJson = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = mDb.query("session", new String[] {"session"}, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				try {
					sessionJson = JSONUtil.combineJSONArrays(sessionJson, new JSONArray(cursor.getString(0)));
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling session. " + e.toString());
		} finally {
			closeCursor(cursor);
		}
		return sessionJson;
	}

	/**
	 * Reads all acks first, then writes each stored fail count plus one in one transaction. If any
	 * update throws, the transaction is not marked successful and endTransaction rolls back every
	 * increment. Holding the handler's lock keeps other synchronized calls on this handler out
	 * between the read and the writes.
	 */
	public synchronized void incrementAckFailCount() {
		ArrayList<AckDataEntity> ackDataList = getAckList();

		try {
			mDb.beginTransaction();
			for (AckDataEntity ackData : ackDataList) {
				ContentValues values = new ContentValues();
				values.put("fail", ackData.getFailCount() + 1);
				mDb.update("ack", values, "rid=?",
						new String[] {ackData.getRequestId()});
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			SmpLog.e(TAG, "fail to update ack retry count. database update exception. " + e.toString());
		} finally {
			try {
				mDb.endTransaction();
			} catch (Exception e) {
				SmpLog.e(TAG, "fail to update ack retry count. endTransaction exception. " + e.toString());
			}
		}
	}

	/**
	 * Raises fail on every app start row at once; deleteOverRetryAppStart later removes rows that
	 * reach the limit.
	 */
	public synchronized void incrementAppStartFailCount() {
		try {
			String query = "UPDATE start SET fail=fail+1";
			mDb.execSQL(query);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling app start. " + e.toString());
		}
	}

	/**
	 * Raises fail on every session row at once; deleteOverRetrySession compares against the same
	 * column.
	 */
	public synchronized void incrementSessionFailCount() {
		try {
			String query = "UPDATE session SET fail=fail+1";
			mDb.execSQL(query);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling session. " + e.toString());
		}
	}

	/**
	 * A new message starts in INCOMP_RESOURCE with fail 0 and the current time as received time.
	 * Returns the display id derived from its new _id, or -1 for an empty mid or a failed insert.
	 */
	public synchronized int insertMarketingData(String mid, String userdata, String msgType) {
		if (TextUtils.isEmpty(mid)) {
			return INVALID_INT;
		}
		ContentValues values = new ContentValues();
		values.put("mid", mid);
		values.put("msgtype", msgType);
		values.put("data", userdata);
		values.put("state", MarketingState.INCOMP_RESOURCE.name());
		values.put("fail", 0);
		values.put("mrt", System.currentTimeMillis());
		try {
			if (mDb.insert("card", null, values) == -1) {
				SmpLog.e(TAG, mid, "db error. fail to insert marketing");
				return INVALID_INT;
			}
			return getMarketingDisplayId(mid);
		} catch (Exception e) {
			SmpLog.e(TAG, mid, "db error. " + e.toString());
		}
		return INVALID_INT;
	}

	/**
	 * True only when addFeedbackData has stored 1 in the app update flag for this mid.
	 */
	public synchronized boolean isAppUpdateFeedbackAdded(String mid) {
		return getBooleanValueFromDbWithMid("feedback", "appupdateadded",
				"mid", mid, "");
	}

	/**
	 * Existence test by any card row whose mid matches.
	 */
	public synchronized boolean isMarketingExist(String mid) {
		return hasValueFromDbWithMid("card", "_id", "mid", mid,
				"");
	}

	/**
	 * True only when the stored flag is 1, as written for Boolean true by
	 * updateMarketingLandingRedirected.
	 */
	public synchronized boolean isMarketingLandingRedirected(String mid) {
		return getBooleanValueFromDbWithMid("card",
				"landingredirected",
				"mid", mid, "");
	}

	public synchronized boolean isRebootFeedbackAdded(String mid) {
		return getBooleanValueFromDbWithMid("feedback", "rebootadded",
				"mid", mid, "");
	}

	/**
	 * Opens ppmt.db through PpmtDBHelper first, then deletes the file and closes the handle. Only
	 * SQLException is caught here; other exceptions reach the caller.
	 */
	public synchronized void migratePpmtData(Context context) {
		try {
			PpmtDBHelper ppmtDb = new PpmtDBHelper(context);
			SQLiteDatabase db = ppmtDb.getReadableDatabase();

			context.deleteDatabase("ppmt.db");
			db.close();
		} catch (SQLException e) {
			SmpLog.e(TAG, "error while migrating ppmt data." + e.toString());
		}
	}

	/**
	 * With CONFLICT_REPLACE a row that conflicts with an existing one replaces it. True whenever
	 * no exception is thrown; the row id returned by the insert is not checked.
	 */
	public synchronized boolean setAppFilter(String key, String value) {
		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("value", value);
			mDb.insertWithOnConflict("appfilter", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			return true;
		} catch (Exception e) {
			SmpLog.e(TAG, "set app filter error. " + e.toString());
		}
		return false;
	}

	/**
	 * False when no row has this path or the update throws.
	 */
	public synchronized boolean updateExternalFeedbackFailCount(String encryptedPath, int count) {
		try {
			ContentValues values = new ContentValues();
			values.put("fail", count);
			String whereClause = "path = ?";
			int result = mDb.update("externalfeedback", values, whereClause, new String[] {encryptedPath});
			return (result != 0);
		} catch (Exception e) {
			SmpLog.e(TAG, "error while handling external feedback. " + e.toString());
			return false;
		}
	}

	public synchronized boolean updateMarketingClickedTime(String mid, long clickedTime) {
		// The long is boxed to Long, so the helper stores it as a long column value.
		return updateMarketingDbValueWithMid("mct", clickedTime, mid, "");
	}

	public synchronized boolean updateMarketingDisplayedTime(String mid, long displayedTime) {
		return updateMarketingDbValueWithMid("mdt", displayedTime, mid, "");
	}

	public synchronized boolean updateMarketingExpectedDisplayTime(String mid, long expTime) {
		return updateMarketingDbValueWithMid("expdt", expTime, mid, "");
	}

	public synchronized boolean updateMarketingFailCount(String mid, int failCount) {
		return updateMarketingDbValueWithMid("fail", failCount, mid, "");
	}

	public synchronized boolean updateMarketingLandingRedirected(String mid, Boolean isRedirected) {
		// Boolean true is stored as 1 and false as 0; a null argument throws inside the helper and
		// gives false.
		return updateMarketingDbValueWithMid("landingredirected", isRedirected, mid, "");
	}

	public synchronized boolean updateMarketingReceivedTime(String mid, long viewableTime) {
		return updateMarketingDbValueWithMid("mrt", viewableTime, mid, "");
	}

	public synchronized boolean updateMarketingState(String mid, MarketingState state) {
		// Logged before the null check, so a null state is logged and then rejected with false.
		// The enum name stored here is what getMarketingState and getMarketingList match against.
		SmpLog.i(TAG, mid,"state - " + state);
		if (state == null) {
			return false;
		}
		return updateMarketingDbValueWithMid("state", state.name(), mid, "");
	}

}
