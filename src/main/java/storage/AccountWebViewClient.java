package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the card provider (CreditCardProvider): table BillingCardNotSupportCountry, one
 * row per country (ISO 3166 alpha-3) where cards cannot be used.
 */
public final class AccountWebViewClient extends SQLiteOpenHelper {
    public AccountWebViewClient(Context context) {
        super(context, "CreditCard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BillingCardNotSupportCountry (_id INTEGER PRIMARY KEY AUTOINCREMENT, country TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS BillingCardNotSupportCountry");
        onCreate(db);
    }
}
