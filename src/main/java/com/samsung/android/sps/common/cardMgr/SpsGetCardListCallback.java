/*
 * Callback that delivers a card-list reply as an Android Message, which may be null.
 */
package com.samsung.android.sps.common.cardMgr;

import android.os.Message;

public interface SpsGetCardListCallback {
    void onComplete(Message message);
}
