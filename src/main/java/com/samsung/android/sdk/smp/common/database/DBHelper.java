/*
 * Creates and migrates the SQLite database smp.db through the SQLiteOpenHelper callbacks, using
 * the table and trigger statements held in DBContract. A new install gets every table from
 * onCreate at version 3. An existing database runs only the onUpgrade steps newer than its stored
 * version, so both paths end with the same tables and columns.
 */
package com.samsung.android.sdk.smp.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.smp.common.util.SmpLog;

class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "smp.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so each
     * bump needs a matching oldVersion block there and the new schema in onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private final static String TAG = DBHelper.class.getSimpleName();

    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SmpLog.d(TAG, "create tables");
        try {
            // If any statement throws, the remaining ones are skipped and the error is only
            // logged, not rethrown.
            db.execSQL(DBContract.CREATE_TABLE_MARKETING);
            db.execSQL(DBContract.CREATE_TABLE_FEEDBACK);
            // From here on, deleting a card row also deletes the feedback rows with the same mid.
            // The trigger is created after the card table, which it is attached to.
            db.execSQL(DBContract.CREATE_TRIGGER_DELETE_FEEDBACK);
            db.execSQL(DBContract.CREATE_TABLE_ACK);
            db.execSQL(DBContract.CREATE_TABLE_APPFILTER);
            db.execSQL(DBContract.CREATE_TABLE_APPSTART);
            db.execSQL(DBContract.CREATE_TABLE_SESSION);
            db.execSQL(DBContract.CREATE_TABLE_EXTERNAL_FEEDBACK);
        } catch (Exception e) {
            SmpLog.e(TAG, "create db fail. " + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SmpLog.i(TAG, "onUpgrade. oldVersion : " + oldVersion + ", newVersion : " + newVersion);

        // The steps are cumulative: from version 1 both blocks run, and from version 2 only the
        // version 3 block runs. A failure in one block is logged and does not stop the next.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE " + DBContract.Tables.ACK
                        +  " ADD COLUMN " + DBContract.AckColumns.ERROR_CODE + " TEXT;");
                db.execSQL("ALTER TABLE " + DBContract.Tables.ACK
                        +  " ADD COLUMN " + DBContract.AckColumns.ERROR_MSG + " TEXT;");
            } catch (Exception e) {
                SmpLog.e(TAG, "upgrade db fail. " + e.toString());
            }
        }

        if (oldVersion < 3) {
            try {
                db.execSQL("ALTER TABLE " + DBContract.Tables.MARKETING
                        +  " ADD COLUMN " + DBContract.MarketingColumns.IS_LANDING_REDIRECTED + " INTEGER;");
                db.execSQL("ALTER TABLE " + DBContract.Tables.FEEDBACK
                        +  " ADD COLUMN " + DBContract.FeedbackColumns.IS_APP_UPDATE_FEEDBACK_ADDED + " INTEGER;");
                db.execSQL("ALTER TABLE " + DBContract.Tables.FEEDBACK
                        +  " ADD COLUMN " + DBContract.FeedbackColumns.IS_REBOOT_FEEDBACK_ADDED + " INTEGER;");

                db.execSQL(DBContract.CREATE_TABLE_EXTERNAL_FEEDBACK);
            } catch (Exception e) {
                SmpLog.e(TAG, "upgrade db fail. " + e.toString());
            }
        }
    }
}
