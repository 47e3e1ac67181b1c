/*
 * Exposes the SDK's preferences and in-memory shared variables through a content provider whose
 * URIs carry the operation type in the first path segment and the key in the second. query reads
 * one value and wraps it in a cursor via createCursor, update writes the KEY/VALUE pair taken from
 * ContentValues, and delete removes a preference key or an entry from a string set. Each of these
 * checks the context and URI first, then calls matchUri, which rejects any authority other than
 * the package name plus ".smp.provider". insert and getType store nothing and return null.
 */
package com.samsung.android.sdk.smp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.android.sdk.smp.common.preference.PrefInteractor;
import com.samsung.android.sdk.smp.common.sharedvariable.SharedMemoryVariable;
import com.samsung.android.sdk.smp.common.util.SmpLog;

import java.util.List;
import java.util.Set;

public class SmpPrefProvider extends ContentProvider {

    /**
     * Codes returned by matchUri, one per known first path segment; URI_MATCHER_INVALID covers a
     * wrong authority, a wrong segment count and an unknown segment alike.
     */
    private static final int URI_MATCHER_INVALID = -1;
    private static final int URI_MATCHER_PREF_STRING = 1;
    private static final int URI_MATCHER_PREF_BOOLEAN = 2;
    private static final int URI_MATCHER_PREF_INTEGER = 3;
    private static final int URI_MATCHER_PREF_LONG = 4;
    private static final int URI_MATCHER_PREF_DELETE = 5;
    private static final int URI_MATCHER_VARIABLE_STRING_SET = 6;
    private static final int URI_MATCHER_VARIABLE_DELETE_STRING_SET = 7;
    private static final int URI_MATCHER_VARIABLE_BOOLEAN = 8;
    private static final int URI_MATCHER_VARIABLE_INTEGER = 9;


    /**
     * KEY and VALUE are the ContentValues keys read by update; VALUE is also the single column of
     * every cursor that query builds.
     */
    public static final String KEY = "key";
    public static final String VALUE = "value";

    private static final String TAG = SmpPrefProvider.class.getSimpleName();

    /**
     * Wraps one value in a one-row cursor under the VALUE column; a null value yields a null
     * cursor, which query relies on to report a missing integer or long.
     */
    private <T> MatrixCursor createCursor(T retObj) {
        if (retObj == null) {
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {VALUE}, 1);
        MatrixCursor.RowBuilder rb = matrixCursor.newRow();
        rb.add(retObj);

        return matrixCursor;
    }

    /**
     * Builds one row per set element, so a set of three strings gives a three-row cursor; an empty
     * set gives a cursor with no rows, and a null set gives null.
     */
    private <T> MatrixCursor createCursor(Set<T> retSet) {
        if (retSet == null) {
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {VALUE}, 1);
        for (T str : retSet) {
            MatrixCursor.RowBuilder rb = matrixCursor.newRow();
            rb.add(str);
        }
        return matrixCursor;
    }

    /**
     * The authority must equal the calling package name plus ".smp.provider", e.g.
     * "com.example.app.smp.provider" for package com.example.app. Only URIs with two or three path
     * segments get past the size check; callers then read segment 1 as the key and, for boolean
     * reads and string-set deletes, segment 2 as well.
     */
    private int matchUri(Context context, Uri uri) {
        if (!(context.getPackageName() + ".smp.provider").equals(uri.getAuthority())) {
            SmpLog.e(TAG, "Error : invalid authority");
            return URI_MATCHER_INVALID;
        }


        List<String> pathSegments = uri.getPathSegments();
        if ((pathSegments.size() != 2) && (pathSegments.size() != 3)) {
            return URI_MATCHER_INVALID;
        }

        switch (pathSegments.get(0)) {
            case "pref_string":
                return URI_MATCHER_PREF_STRING;
            case "pref_boolean":
                return URI_MATCHER_PREF_BOOLEAN;
            case "pref_integer":
                return URI_MATCHER_PREF_INTEGER;
            case "pref_long":
                return URI_MATCHER_PREF_LONG;
            case "pref_delete":
                return URI_MATCHER_PREF_DELETE;
            case "variable_string_set":
                return URI_MATCHER_VARIABLE_STRING_SET;
            case "variable_delete_string_set":
                return URI_MATCHER_VARIABLE_DELETE_STRING_SET;
            case "variable_boolean":
                return URI_MATCHER_VARIABLE_BOOLEAN;
            case "variable_integer":
                return URI_MATCHER_VARIABLE_INTEGER;
            default:
                return URI_MATCHER_INVALID;
        }
    }

    /**
     * Nothing is set up here; PrefInteractor and SharedMemoryVariable instances are fetched on
     * each call instead.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Context context = getContext();
        if (context == null) {
            SmpLog.e(TAG, "query error : context is null");
            return null;
        }
        if (uri == null) {
            SmpLog.e(TAG, "query error : uri is null");
            return null;
        }

        PrefInteractor prefInteractor = PrefInteractor.getInstance(context);

        switch (matchUri(context, uri)) {
            case URI_MATCHER_PREF_STRING:
                // A missing string comes back as the null default, so the caller gets a null
                // cursor.
                return createCursor(prefInteractor.getString(uri.getPathSegments().get(1), null));
            case URI_MATCHER_PREF_BOOLEAN:
                // The third path segment supplies the default: only the exact text "true" gives
                // true, so /pref_boolean/k/TRUE defaults to false.
                boolean defValue = "true".equals(uri.getPathSegments().get(2));
                return createCursor(prefInteractor.getBoolean(uri.getPathSegments().get(1), defValue));
            case URI_MATCHER_PREF_INTEGER:
                // -99999999 serves as the not-found marker: when it comes back, the value is boxed
                // as null and no cursor is returned. A stored value equal to the marker is
                // reported the same way.
                int retInt = prefInteractor.getInteger(uri.getPathSegments().get(1), -99999999);
                return createCursor(retInt != -99999999 ? retInt : null);
            case URI_MATCHER_PREF_LONG:
                // Same marker scheme as the integer case, using the long form of -99999999.
                long retLong = prefInteractor.getLong(uri.getPathSegments().get(1), -99999999L);
                return createCursor(retLong != -99999999L ? retLong : null);
            case URI_MATCHER_VARIABLE_STRING_SET:
                // Each element of the shared string set becomes its own row.
                return createCursor(SharedMemoryVariable.getInstance().getStringSet(uri.getPathSegments().get(1)));
            case URI_MATCHER_VARIABLE_BOOLEAN:
                defValue = "true".equals(uri.getPathSegments().get(2));
                return createCursor(SharedMemoryVariable.getInstance().getBoolean(
                        uri.getPathSegments().get(1), defValue));
            case URI_MATCHER_VARIABLE_INTEGER:
                // Here -1 is passed as the default, and whatever comes back is returned as an
                // ordinary row, with no not-found check.
                return createCursor(SharedMemoryVariable.getInstance().getInteger(uri.getPathSegments().get(1), -1));

            default:
                break;
        }

        // Reached for an invalid match and for the two delete codes, which query does not serve.
        SmpLog.e(TAG, "query error : not supported uri - " + uri.toString());
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes go through update; this method stores nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Returns 1 once a supported delete has been handed to the store, whether or not anything
     * existed under that key, and 0 on a missing context or URI or an unsupported URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Context context = getContext();
        if (context == null) {
            SmpLog.e(TAG, "delete error : context is null");
            return 0;
        }
        if (uri == null) {
            SmpLog.e(TAG, "delete error : uri is null");
            return 0;
        }

        switch (matchUri(context, uri)) {
            case URI_MATCHER_PREF_DELETE:
                PrefInteractor.getInstance(getContext()).remove(uri.getPathSegments().get(1));
                return 1;
            case URI_MATCHER_VARIABLE_DELETE_STRING_SET:
                // Segments 1 and 2 are passed in that order, e.g.
                // /variable_delete_string_set/ids/abc passes "ids" and "abc".
                SharedMemoryVariable.getInstance().removeStringSet(
                        uri.getPathSegments().get(1), uri.getPathSegments().get(2));
                return 1;
            default:
                SmpLog.e(TAG, "delete error : not supported uri - " + uri.toString());
                return 0;
        }
    }

    /**
     * Unlike query, the key comes from the KEY entry in ContentValues, not from the URI, which
     * only selects the type. Boolean, integer and long writes return 1 only when VALUE converts to
     * that type; otherwise they break out to the error log and return 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context context = getContext();
        if (context == null) {
            SmpLog.e(TAG, "update error : context is null");
            return 0;
        }
        if (uri == null) {
            SmpLog.e(TAG, "update error : uri is null");
            return 0;
        }
        if (values == null) {
            SmpLog.e(TAG, "update error : values are null");
            return 0;
        }

        PrefInteractor prefInteractor = PrefInteractor.getInstance(context);
        // Read once before matching; it is null when KEY is absent and is passed on unchecked.
        String key = values.getAsString(KEY);

        switch (matchUri(context, uri)) {
            case URI_MATCHER_PREF_STRING:
                // The string is stored even when VALUE is missing or null, so this case always
                // returns 1.
                prefInteractor.putString(key, values.getAsString(VALUE));
                return 1;
            case URI_MATCHER_PREF_BOOLEAN:
                Boolean b = values.getAsBoolean(VALUE);
                if (b != null) {
                    prefInteractor.putBoolean(key, b);
                    return 1;
                }
                break;
            case URI_MATCHER_PREF_INTEGER:
                Integer i = values.getAsInteger(VALUE);
                if (i != null) {
                    prefInteractor.putInteger(key, i);
                    return 1;
                }
                break;
            case URI_MATCHER_PREF_LONG:
                Long l = values.getAsLong(VALUE);
                if (l != null) {
                    prefInteractor.putLong(key, l);
                    return 1;
                }
                break;
            case URI_MATCHER_VARIABLE_STRING_SET:
                // VALUE is read as one string and passed on unchecked, so this case also always
                // returns 1.
                String newSet = values.getAsString(VALUE);
                SharedMemoryVariable.getInstance().putStringSet(key, newSet);
                return 1;
            case URI_MATCHER_VARIABLE_BOOLEAN:
                Boolean value = values.getAsBoolean(VALUE);
                if (value != null) {
                    SharedMemoryVariable.getInstance().putBoolean(key, value);
                    return 1;
                }
                break;
            case URI_MATCHER_VARIABLE_INTEGER:
                Integer intValue = values.getAsInteger(VALUE);
                if (intValue != null) {
                    SharedMemoryVariable.getInstance().putInteger(key, intValue);
                    return 1;
                }
                break;
            default:
                break;
        }

        // Reached for an unknown URI, for the delete codes, and for a typed value that could not
        // be converted, so this message also covers bad values.
        SmpLog.e(TAG, "update error : not supported uri - " + uri.toString());
        return 0;
    }
}
