/*
 * Routes addon handler messages by their what code to one of two static UPTsmAddon routines, and
 * reports which codes it handled.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1 implements Handler.Callback {
    UPTsmAddon$1(UPTsmAddon _this) {
    }

    @Override
    public final synchronized boolean handleMessage(Message msg) {
        boolean handled;
        switch (msg.what) {
            case 0:
                UPTsmAddon.access$3400();
                handled = true;
                break;
            case 1:
                UPTsmAddon.onHandlerCallback();
                handled = true;
                break;
            default:
                // Returning false marks the message as unhandled, so the Handler passes it on to
                // its own handleMessage.
                handled = false;
                break;
        }
        return handled;
    }
}
