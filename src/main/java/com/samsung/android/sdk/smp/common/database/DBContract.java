package com.samsung.android.sdk.smp.common.database;

/**
 * Table names, column names and CREATE statements shared by DBHelper. Queries must use these
 * constants, because several stored names differ from the constant names.
 */
public class DBContract {
    /**
     * Table names as stored. The marketing table is stored as "card", and the app start table as
     * "start", the same name as its only data column.
     */
    interface Tables {
        /**
         * Marketing Table Schema
         * _ID INTEGER : primary key, auto increment
         * MID TEXT(String) : Message ID
         * MSG_TYPE TEXT(String) : Message Type
         * USER_DATA TEXT(String) : user data
         * RECEIVED_TIME INTEGER(long) : Push Received Time
         * DISPLAYED_TIME INTEGER(long) : Displayed Time
         * EXPECTED_DISPLAY_TIME INTEGER(long) : Expected Display Time
         * CLICKED_TIME INTEGER(long) : Clicked Time
         * IS_LANDING_REDIRECTED INTEGER(boolean) : Is Landing Redirected
         * FAIL INTEGER(int) : Fail Count
         * */
        String MARKETING = "card";

        /**
         * Feedback Table Schema
         * _ID INTEGER : primary key, auto increment
         * MID TEXT(String) : Message ID
         * LFBID INTEGER(long): last feedback id
         * LTS INTEGER(long): last feedback timstamp
         * FEEDBACKS TEXT(String): feedback data
         * STATE TEXT(String): state of feedback
         * */
        String FEEDBACK = "feedback";

        /**
         * Ack Table Schema
         * _ID INTEGER : primary key, auto increment
         * RID TEXT(String) : request ID
         * TS INTEGER(long): request time
         * TYPE TEXT(String): push type
         * FAIL INTEGER: fail count
         * ERRORCODE TEXT: error code
         * ERRORMSG TEXT: error message
         * */
        String ACK = "ack";

        /**
         * AppFilter Table Schema
         * _ID INTEGER : primary key, auto increment
         * KEY TEXT(String) : key of filter
         * VALUE TEXT(String): value of filter
         * */
        String APPFILTER = "appfilter";

        /**
         * AppStart Table Schema
         * _ID INTEGER : primary key, auto increment
         * START TEXT(String) : app start data
         * FAIL INTEGER : fail count
         * */
        String APPSTART = "start";

        /**
         * Session Table Schema
         * _ID INTEGER : primary key, auto increment
         * SESSION TEXT(String) : Session data
         * SESSION_COUNT INTEGER : current count of session
         * FAIL INTEGER : fail count
         * */
        String SESSION = "session";

        /**
         * External Feedback Table Schema
         * _ID INTEGER : primary key, auto increment
         * PATH TEXT(String) : feedback/share url path
         * TIMESTAMP INTEGER : current time
         * FAIL INTEGER : fail count
         * */
        String EXTERNAL_FEEDBACK = "externalfeedback";
    }

    /**
     * One row per message. MID is UNIQUE, and feedback rows point at it by MID.
     */
    interface MarketingColumns {
        String _ID = "_id";
        /* Message ID */
        String MID = "mid";
        /*Message Type*/
        String MSG_TYPE = "msgtype";


        /**
         * User data is stored in column "data", not "userdata".
         */
        String USER_DATA = "data";

        String STATE = "state";
        String EXTRA_DATA = "extra";

        /*Received time of push msg*/
        String RECEIVED_TIME = "mrt";
        /*Displayed time of push msg*/
        String DISPLAYED_TIME = "mdt";
        /*Clicked time of push msg*/
        String CLICKED_TIME = "mct";
        /*Epected Display time of push msg*/
        String EXPECTED_DISPLAY_TIME = "expdt";

        /**
         * Added in version 3 by ALTER TABLE, so rows kept from older databases hold NULL here.
         */
        String IS_LANDING_REDIRECTED = "landingredirected";
        String FAIL_COUNT = "fail";
    }

    /**
     * IS_APP_UPDATE_FEEDBACK_ADDED and IS_REBOOT_FEEDBACK_ADDED were added in version 3 and may be
     * NULL on rows kept from older databases.
     */
    interface FeedbackColumns {
        String _ID = "_id";
        String MID = "mid";
        String LAST_FBID = "lfbid";
        String LAST_TIMESTAMP = "lts";
        String FEEDBACKS = "feedbacks";
        String STATE = "state";
        String IS_APP_UPDATE_FEEDBACK_ADDED = "appupdateadded";
        String IS_REBOOT_FEEDBACK_ADDED = "rebootadded";
    }

    interface ExternalFeedbackColumns {
        String _ID = "_id";
        String PATH = "path";
        String TIMESTAMP = "timestamp";
        String FAIL_COUNT = "fail";
    }

    interface SessionColumns {
        String _ID = "_id";
        String SESSION = "session";
        String SESSION_COUNT = "count";
        String FAIL_COUNT = "fail";
    }

    /**
     * ERROR_CODE and ERROR_MSG were added in version 2 and are nullable; every other column is
     * required on insert.
     */
    interface AckColumns {
        String _ID = "_id";
        String RID = "rid";
        String TIMESTAMP = "ts";
        String PUSH_TYPE = "type";
        String FAIL_COUNT = "fail";

        String ERROR_CODE = "errorcode";
        String ERROR_MSG = "errormsg";
    }

    interface AppFilterColumns {
        String _ID = "_id";
        String KEY = "key";
        String VALUE = "value";
    }

    interface AppStartColumns {
        String _ID = "_id";
        String APPSTART = "start";
        String FAIL_COUNT = "fail";
    }

    /**
     * IF NOT EXISTS makes this a no-op on an existing table, so a column change here also needs an
     * ALTER step in DBHelper.onUpgrade. A second insert with the same MID breaks the UNIQUE
     * constraint. STATE, RECEIVED_TIME and FAIL_COUNT must always be given.
     */
    protected static final String CREATE_TABLE_MARKETING = "CREATE TABLE IF NOT EXISTS " + Tables.MARKETING
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + MarketingColumns.MID + " TEXT NOT NULL UNIQUE"
            + "," + MarketingColumns.MSG_TYPE + " TEXT"
            + "," + MarketingColumns.USER_DATA + " TEXT"
            + "," + MarketingColumns.STATE + " TEXT NOT NULL"
            + "," + MarketingColumns.EXTRA_DATA + " TEXT"
            + "," + MarketingColumns.RECEIVED_TIME + " INTEGER NOT NULL"
            + "," + MarketingColumns.DISPLAYED_TIME + " INTEGER"
            + "," + MarketingColumns.CLICKED_TIME + " INTEGER"
            + "," + MarketingColumns.EXPECTED_DISPLAY_TIME + " INTEGER"
            + "," + MarketingColumns.IS_LANDING_REDIRECTED + " INTEGER"
            + "," + MarketingColumns.FAIL_COUNT + " INTEGER NOT NULL"
            + " );";


    /**
     * UNIQUE MID allows at most one feedback row per message. The REFERENCES clause only cascades
     * when SQLite foreign keys are switched on for the connection, which they are not by default.
     */
    protected static final String CREATE_TABLE_FEEDBACK = "CREATE TABLE IF NOT EXISTS " + Tables.FEEDBACK
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + FeedbackColumns.MID + " TEXT NOT NULL UNIQUE CONSTRAINT fk_cardtable_mid REFERENCES "
            + Tables.MARKETING + "(" + MarketingColumns.MID + ") ON DELETE CASCADE"
            + "," + FeedbackColumns.LAST_FBID + " INTEGER NOT NULL"
            + "," + FeedbackColumns.LAST_TIMESTAMP + " INTEGER NOT NULL"
            + "," + FeedbackColumns.FEEDBACKS + " TEXT NOT NULL"
            + "," + FeedbackColumns.STATE + " TEXT NOT NULL"
            + "," + FeedbackColumns.IS_APP_UPDATE_FEEDBACK_ADDED + " INTEGER"
            + "," + FeedbackColumns.IS_REBOOT_FEEDBACK_ADDED + " INTEGER"
            + " );";

    /**
     * Deletes a message's feedback row before the card row goes, so cleanup works even without
     * foreign key enforcement. It needs the card table to exist first.
     */
    protected static final String CREATE_TRIGGER_DELETE_FEEDBACK = "CREATE TRIGGER IF NOT EXISTS trigger_delete_fb BEFORE DELETE ON"
            + " " + Tables.MARKETING + " FOR EACH ROW BEGIN "
            + " DELETE FROM " + Tables.FEEDBACK + " WHERE " + Tables.FEEDBACK + "." + FeedbackColumns.MID
            + "= OLD.mid; END";

    protected static final String CREATE_TABLE_ACK = "CREATE TABLE IF NOT EXISTS " + Tables.ACK
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + AckColumns.RID + " TEXT NOT NULL UNIQUE"
            + "," + AckColumns.TIMESTAMP + " INTEGER NOT NULL"
            + "," + AckColumns.PUSH_TYPE + " TEXT NOT NULL"
            + "," + AckColumns.FAIL_COUNT + " INTEGER NOT NULL"
            + "," + AckColumns.ERROR_CODE + " TEXT"
            + "," + AckColumns.ERROR_MSG + " TEXT"
            + " );";

    /**
     * Column order differs from the interface (fail before timestamp). This does not matter for
     * inserts and reads done by column name.
     */
    protected static final String CREATE_TABLE_EXTERNAL_FEEDBACK = "CREATE TABLE IF NOT EXISTS " + Tables.EXTERNAL_FEEDBACK
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + ExternalFeedbackColumns.PATH  + " TEXT NOT NULL UNIQUE"
            + "," + ExternalFeedbackColumns.FAIL_COUNT + " INTEGER NOT NULL"
            + "," + ExternalFeedbackColumns.TIMESTAMP + " INTEGER NOT NULL"
            + " );";

    /**
     * No UNIQUE column, so any number of session rows may be stored.
     */
    protected static final String CREATE_TABLE_SESSION = "CREATE TABLE IF NOT EXISTS " + Tables.SESSION
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + SessionColumns.SESSION + " TEXT NOT NULL"
            + "," + SessionColumns.SESSION_COUNT + " INTEGER NOT NULL"
            + "," + SessionColumns.FAIL_COUNT + " INTEGER NOT NULL"
            + " );";

    /**
     * One row per filter key. Inserting an existing key breaks the UNIQUE constraint unless a
     * conflict algorithm replaces the row.
     */
    protected static final String CREATE_TABLE_APPFILTER = "CREATE TABLE IF NOT EXISTS " + Tables.APPFILTER
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + AppFilterColumns.KEY + " TEXT NOT NULL UNIQUE"
            + "," + AppFilterColumns.VALUE + " TEXT"
            + " );";

    protected static final String CREATE_TABLE_APPSTART = "CREATE TABLE IF NOT EXISTS " + Tables.APPSTART
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + "," + AppStartColumns.APPSTART + " TEXT NOT NULL"
            + "," + AppStartColumns.FAIL_COUNT + " INTEGER NOT NULL"
            + " );";
}
