/*
 * Holds a Context and a cardRegistered flag that starts false and that CardInfoCallback sets true
 * once cards are found.
 */
package app.samsungpay;

import android.content.Context;

public final class CardRegistrationState {
    public final Context context;
    public boolean cardRegistered;

    public CardRegistrationState(Context context) {
        this.cardRegistered = false;
        this.context = context;
    }
}
