/*
 * Checks the card provider through the application's ContentResolver, reading every row's country
 * before and after one insert so the whole ordered list can be compared each time.
 */
package com.sec.android.app.billing.unifiedpayment.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card provider, queried by its authority as another app queries it: it answers the countries
 * where cards are not supported, seeded with CHN and IRN, plus what a caller inserts.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardProviderJobTest {
    /**
     * Both the query and the insert go through this one Uri, so the row Uri returned by the insert
     * is expected to extend it.
     */
    private static final Uri COUNTRIES = Uri.parse("content://unifiedpayment.provider.CreditCardProvider/BillingCardNotSupportCountry");

    /**
     * Collects the country column of each row in cursor order; getColumnIndexOrThrow turns a
     * missing column into an error instead of index -1, and try-with-resources closes the cursor
     * even when the assertion fails.
     */
    private static List<String> countries(ContentResolver resolver) {
        List<String> found = new ArrayList<>();
        try (Cursor cursor = resolver.query(COUNTRIES, null, null, null, null)) {
            assertNotNull(cursor);
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndexOrThrow("country")));
            }
        }
        return found;
    }

    @Test
    public void answersTheSeededCountriesAndAnInsertedOne() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(List.of("CHN", "IRN"), countries(resolver));

        ContentValues values = new ContentValues();
        values.put("country", "PRK");
        Uri row = resolver.insert(COUNTRIES, values);

        // The new row's Uri is the table Uri plus its id: with two seeded rows, the insert is
        // expected to get id 3. String.valueOf keeps a null result comparable, so it fails the
        // comparison instead of throwing.
        assertEquals(COUNTRIES.toString() + "/3", String.valueOf(row));
        assertEquals(List.of("CHN", "IRN", "PRK"), countries(resolver));
    }
}
