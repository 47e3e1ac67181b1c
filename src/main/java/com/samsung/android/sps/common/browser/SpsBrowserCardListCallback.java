/*
 * Receives the result of a card list request: the card items or a processor error.
 */
package com.samsung.android.sps.common.browser;

import java.util.ArrayList;

public interface SpsBrowserCardListCallback {
    void onSuccess(ArrayList<SpsBrowserCardListItem> cardListItems);
    void onFailure(SpsBrowserProcessorError error);
}
