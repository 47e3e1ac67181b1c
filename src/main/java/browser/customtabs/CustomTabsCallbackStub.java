/*
 * Turns a binder into a CustomTabsCallback. Null stays null, and a same-process object registered
 * under the callback descriptor is returned as is. Any other binder is wrapped in a new
 * AccountWebViewClient.
 */
package browser.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

    public static CustomTabsCallback asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
        if (iin != null && iin instanceof CustomTabsCallback) return (CustomTabsCallback)iin;
        return new AccountWebViewClient(obj);
    }
}
