/*
 * Takes a remote startActivity request and passes it on to a callback stored in the addon, then
 * drops that callback from the addon's collection.
 */
package com.unionpay.tsmservice.mi;

import android.os.Bundle;

public final class ActivityCallbackProxy extends ITsmActivityCallback.Stub {
    private int callbackId;
    final UPTsmAddon addon;

    public ActivityCallbackProxy(UPTsmAddon addon2) {
        this.addon = addon2;
        // Fixed at 1000, so every instance reads and removes entries in the same addon collection.
        this.callbackId = 1000;
    }

    @Override
    public final void startActivity(String packageName, String className, int code, Bundle bundle) {
        UPTsmAddon.access$3500((ITsmActivityCallback) UPTsmAddon.access$3800(this.addon, this.callbackId).get(UPTsmAddon.access$4000(this.addon)), packageName, className, code, bundle);
        // Removal runs only after forwarding returns, so if forwarding throws, the entry stays
        // stored.
        UPTsmAddon.access$3800(this.addon, this.callbackId).remove(UPTsmAddon.access$4000(this.addon));
    }
}
