/*
 * Moves settings out of an older ppmt.db into the SMP preferences and app filter table. onCreate
 * does nothing, so a missing ppmt.db is just created empty. Only an existing file whose stored
 * version is below 3 reaches onUpgrade. It reads the cs rows of update_data, decodes each key and
 * value with SecurityUtil, and writes them through PrefManager or DBHandler.
 */
package com.samsung.android.sdk.smp.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.samsung.android.sdk.smp.common.preference.PrefManager;
import com.samsung.android.sdk.smp.common.util.SecurityUtil;
import com.samsung.android.sdk.smp.common.util.SmpLog;

class PpmtDBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;
    private final static String TAG = PpmtDBHelper.class.getSimpleName();
    private final Context context;

    PpmtDBHelper(Context context) {
        super(context, "ppmt.db", null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SmpLog.d(TAG, "migrate ppmt data");
        Cursor cursor = null;
        // The handler is opened before the try, so the finally block closes it together with the
        // cursor on every exit, including the early return below.
        DBHandler handler = DBHandler.open(context);
        try {
            if (context == null) {
                return;
            }
            cursor = db.query("update_data", new String[] {"key", "value"},
                    "type=?", new String[] {"cs"}, null, null, null);

            while (cursor.moveToNext()) {
                String key = SecurityUtil.decode(context, cursor.getString(0));
                String value = SecurityUtil.decode(context, cursor.getString(1));

                // Rows whose key or value decodes to null or empty are skipped rather than stored.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                // The bAgreement entry becomes the opt-in flag, which is true only for the exact
                // string "true". Every other pair becomes an app filter entry, and it is dropped
                // when no handler was opened.
                if ("bAgreement".equals(key)) {
                    PrefManager.getInstance(context).setOptIn("true".equals(value));
                } else if (handler != null) {
                    handler.setAppFilter(key, value);
                }
            }
        } catch (SQLException e) {
            SmpLog.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (handler != null) {
                handler.close();
            }
        }
    }
}
