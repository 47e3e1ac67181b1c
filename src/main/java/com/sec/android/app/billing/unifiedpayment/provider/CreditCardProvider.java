/*
 * Content provider over one table of country codes, reached only through notSupportCountryUri.
 * onCreate builds the database helper, empties the table through delete, and reseeds it through
 * addCountry, which calls insert. Every operation opens the writable database, acts only when
 * uriMatcher returns code 1, and logs exceptions instead of throwing them, returning 0 or null.
 * delete and update notify observers of the given URI; insert does not.
 */
package com.sec.android.app.billing.unifiedpayment.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.slf4j.helpers.CommonHelpers;

import storage.AccountWebViewClient;

public class CreditCardProvider extends ContentProvider {
    /**
     * Built with NO_MATCH (-1) as the root code, so any URI other than the one registered below
     * matches -1 and each operation skips its table work.
     */
    public static final UriMatcher uriMatcher;
    public static final Uri notSupportCountryUri = Uri.parse("content://unifiedpayment.provider.CreditCardProvider/BillingCardNotSupportCountry");
    /**
     * Null until onCreate runs. Because each operation calls getWritableDatabase on it, a call
     * made before onCreate throws NullPointerException inside the try and ends in the logged-error
     * path.
     */
    public AccountWebViewClient dbHelper = null;

    static {
        UriMatcher matcher = new UriMatcher(-1);
        uriMatcher = matcher;
        matcher.addURI("unifiedpayment.provider.CreditCardProvider", "BillingCardNotSupportCountry", 1);
    }

    /**
     * Adds one country row through insert. Failures are swallowed, and a null result from insert
     * shows up only in the text passed to CommonHelpers.logInfo.
     */
    public final void addCountry(String country) {
        // country must not be null, because concat then throws NullPointerException before the try
        // and that exception reaches the caller.
        CommonHelpers.logInfo("CreditCardProvider setCreditcardSupportCountry : ".concat(country));
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("country", country);
            CommonHelpers.logInfo("CreditCardProvider setUri : " + insert(notSupportCountryUri, contentValues));
        } catch (Exception e) {
            CommonHelpers.logInfo("CreditCardProvider setCreditcardNotSupportCountry error : " + e);
        }
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete = 0;
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 1) {
                // A null selection deletes every row, and onCreate relies on this to clear the
                // table.
                delete = writableDatabase.delete("BillingCardNotSupportCountry", selection, selectionArgs);
            }
            // Runs even when the URI did not match and nothing was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            CommonHelpers.logInfo("CreditCardProvider delete error : " + e);
        }
        return delete;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final synchronized Uri insert(Uri uri, ContentValues contentValues) {
        CommonHelpers.logInfo("CreditCardProvider insert : " + contentValues);
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 1) {
                long insert = writableDatabase.insert("BillingCardNotSupportCountry", null, contentValues);
                // SQLite returns -1 on failure, which leads to the null below; a row id such as 7
                // gives the base URI with /7 appended.
                if (insert > 0) {
                    return ContentUris.withAppendedId(notSupportCountryUri, insert);
                }
            }
        } catch (Exception e) {
            CommonHelpers.logInfo("CreditCardProvider insert error : " + e);
        }
        return null;
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        CommonHelpers.logInfo("CreditCardProvider onCreate");
        try {
            this.dbHelper = new AccountWebViewClient(getContext());
            // Must follow the helper creation, since delete reads dbHelper; clearing first keeps a
            // restart from adding CHN and IRN twice.
            delete(notSupportCountryUri, null, null);
            addCountry("CHN");
            addCountry("IRN");
        } catch (Exception e) {
            CommonHelpers.logInfo("CreditCardProvider onCreate error : " + e);
        }
        // True whenever the helper was constructed, even if clearing or seeding failed, because
        // delete and insert catch their own exceptions.
        return this.dbHelper != null;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) != 1) {
                return null;
            }
            // Ignores projection, selection, arguments and sort order, and returns every row.
            return writableDatabase.rawQuery("SELECT * from BillingCardNotSupportCountry", null);
        } catch (Exception e) {
            CommonHelpers.logInfo("CreditCardProvider query error : " + e);
            return null;
        }
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int update = 0;
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 1) {
                update = writableDatabase.update("BillingCardNotSupportCountry", contentValues, selection, selectionArgs);
            }
            // As in delete, observers are notified even when nothing matched.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            CommonHelpers.logInfo("CreditCardProvider update error : " + e);
        }
        return update;
    }
}
