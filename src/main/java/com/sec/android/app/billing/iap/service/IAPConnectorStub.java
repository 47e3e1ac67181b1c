/*
 * Binder stub for the IAPConnector interface. onTransact checks the caller's interface token, then
 * dispatches codes 1 to 6. Codes 1 and 2 add or remove a callback; codes 3 to 6 call init,
 * getItemList, getItemsInbox or getItemsInbox2 and write the returned Bundle into the reply. Each
 * query checks its arguments, has IAPService validate the package name, and writes the request
 * into the application's shared IapSession. It then blocks on a ServiceCallable, run on a new
 * single-thread executor, that receives only the service and a number (0, 1 or 2). The session
 * must therefore be filled before the callable is submitted.
 */
package com.sec.android.app.billing.iap.service;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.billing.iap.IAPApplication;
import connector.IAPCallbackProxy;
import connector.IapConnector;
import app.iap.util.IapErrorUtils;
import org.slf4j.helpers.CommonHelpers;
import zalvalia.payment.IapSession;
import app.payment.util.PaymentUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public final class IAPConnectorStub extends Binder implements IapConnector {
    /**
     * Callbacks added by transaction code 1 and removed by code 2.
     */
    public final RemoteCallbackList callbacks;
    public final Context context;
    /**
     * Held weakly, so the stub does not keep the service reachable by itself.
     */
    public final WeakReference serviceRef;

    public IAPConnectorStub(IAPService iAPService) {
        // Registering under the descriptor lets queryLocalInterface in the same process return
        // this object instead of a proxy.
        attachInterface(this, "com.sec.android.app.billing.iap.IAPConnector");
        this.callbacks = new RemoteCallbackList();
        this.serviceRef = new WeakReference(iAPService);
        this.context = iAPService.getApplicationContext();
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /** The caller's callback binder as the list keeps it; null for a null binder. */
    private static IAPCallbackProxy callbackOf(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A same-process binder whose local interface is already an IAPCallbackProxy is used as
        // is; any other binder is wrapped in a new proxy.
        IInterface local = binder.queryLocalInterface("com.sec.android.app.billing.iap.IAPServiceCallback");
        return local instanceof IAPCallbackProxy ? (IAPCallbackProxy) local : new IAPCallbackProxy(binder);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bundle bundle;
        // enforceInterface reads the descriptor token the caller wrote first and throws
        // SecurityException on a mismatch. It must run before any argument is read, because it
        // consumes that token; system codes outside the call range skip it.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.sec.android.app.billing.iap.IAPConnector");
        }
        // INTERFACE_TRANSACTION asks for the descriptor and is answered before the switch.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.sec.android.app.billing.iap.IAPConnector");
            return true;
        }
        switch (code) {
            case 1:
                // The caller's callback joins the callback list (code 2 takes it out again); the
                // bundle is read but carries no command this service acts on, and the reply is
                // always 1.
                IAPCallbackProxy iAPCallbackProxy = callbackOf(data.readStrongBinder());
                if (iAPCallbackProxy != null) {
                    this.callbacks.register(iAPCallbackProxy);
                }
                Bundle bundle2 = (Bundle) PaymentUtil.readParcelableValue(data, Bundle.CREATOR);
                Log.i("f", "requestCmd");
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            case 2:
                IAPCallbackProxy iAPCallbackProxy2 = callbackOf(data.readStrongBinder());
                Log.i("f", "unregisterCallback");
                // The reply is 1 only when the list actually held this callback; a null binder or
                // an unknown callback gives 0.
                boolean removed = false;
                if (iAPCallbackProxy2 != null) {
                    if (this.callbacks.unregister(iAPCallbackProxy2)) {
                        removed = true;
                    }
                }
                reply.writeNoException();
                reply.writeInt(removed ? 1 : 0);
                return true;
            // Arguments are read in the exact order the caller wrote them; reordering these reads
            // breaks the wire format.
            case 3:
                bundle = init(data.readInt());
                break;
            case 4:
                bundle = getItemList(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString());
                break;
            case 5:
                bundle = getItemsInbox(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString());
                break;
            case 6:
                bundle = getItemsInbox2(data.readString(), data.readString());
                break;
            // Unknown codes go to Binder, which handles the system codes it knows and returns
            // false for the rest.
            default:
                return super.onTransact(code, data, reply, flags);
        }
        // Codes 3 to 6 share this reply: a no-exception marker, then the Bundle, which is null
        // when a query's package check fails or its call throws.
        reply.writeNoException();
        PaymentUtil.writeBundle(reply, bundle);
        return true;
    }

    @Override
    public final Bundle init(int mode) {
        Log.i("f", "init() mode = " + mode);
        // Only -1, 0 and 1 are accepted; mode 2, for example, gets the -1000 error bundle and
        // leaves the session untouched.
        if (mode != -1 && mode != 0 && mode != 1) {
            return IapErrorUtils.createErrorBundle(this.context, -1000);
        }
        IAPService iAPService = (IAPService) this.serviceRef.get();
        Log.i("IAPService", "doInit()" + mode);
        int result;
        try {
            // The cast requires the service's application to be an IAPApplication; a
            // ClassCastException lands in the catch and gives -1002.
            iAPService.iapApplication = (IAPApplication) iAPService.getApplicationContext();
            iAPService.iapApplication.iapSession.mode = mode;
            // The update check runs on its own thread, so result 0 means only that it was started.
            new UpdateCheckThread(iAPService).start();
            result = 0;
        } catch (Exception e) {
            Log.e("IAPService", "init() exception!!!");
            e.printStackTrace();
            result = -1002;
        }
        // Success (0) and failure both go through createErrorBundle, so callers read the code from
        // the same bundle form.
        return IapErrorUtils.createErrorBundle(iAPService.getApplicationContext(), result);
    }

    @Override
    public final Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
        Log.i("f", "getItemsInbox() package = " + packageName + ", group id = " + itemGroupId + ", number = " + startNum + " - " + endNum + ", date = " + startDate + " - " + endDate);
        // The dates are parsed only for the order check below. A non-numeric date throws
        // NumberFormatException out of the method before the try, while the session later stores
        // the original strings.
        int startDateValue = Integer.parseInt(startDate);
        int endDateValue = Integer.parseInt(endDate);
        // A reversed range, such as startNum 5 with endNum 3, gives a -1002 result bundle tagged
        // with the method name.
        if (startNum > endNum || startDateValue > endDateValue) {
            return IapErrorUtils.createResultBundle(this.context, -1002, "getItemsInbox", (String) CommonHelpers.readReplyResult("").errorString);
        }
        IAPService iAPService = (IAPService) this.serviceRef.get();
        Log.i("IAPService", "doGetItemsInbox");
        Bundle bundle = null;
        try {
            // A null from validateThirdPartyPackageName skips the query, and the method returns
            // null.
            String validateThirdPartyPackageName = iAPService.validateThirdPartyPackageName(packageName);
            if (validateThirdPartyPackageName != null) {
                iAPService.iapApplication = (IAPApplication) iAPService.getApplicationContext();
                IapSession iapSession = iAPService.iapApplication.iapSession;
                iapSession.packageName = validateThirdPartyPackageName;
                iapSession.thirdPartyVersion = iAPService.getThirdPartyVersion(validateThirdPartyPackageName);
                IapSession iapSession2 = iAPService.iapApplication.iapSession;
                iapSession2.itemGroupId = itemGroupId;
                iapSession2.startNum = startNum;
                iapSession2.endNum = endNum;
                iapSession2.startDate = startDate;
                iapSession2.endDate = endDate;
                // get() blocks this binder thread until the callable ends. Any exception,
                // including one thrown inside the callable and wrapped by get(), is printed and
                // yields null.
                bundle = (Bundle) Executors.newSingleThreadExecutor().submit(new ServiceCallable(iAPService, 1)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    @Override
    public final Bundle getItemsInbox2(String packageName, String itemIds) {
        Log.i("f", "getItemsInbox2() package = " + packageName + ", item id = " + itemIds);
        IAPService iAPService = (IAPService) this.serviceRef.get();
        Bundle bundle = null;
        try {
            String validateThirdPartyPackageName = iAPService.validateThirdPartyPackageName(packageName);
            if (validateThirdPartyPackageName != null) {
                iAPService.iapApplication = (IAPApplication) iAPService.getApplicationContext();
                IapSession iapSession = iAPService.iapApplication.iapSession;
                iapSession.packageName = validateThirdPartyPackageName;
                iapSession.thirdPartyVersion = iAPService.getThirdPartyVersion(validateThirdPartyPackageName);
                // All whitespace is removed from the id list, so "a, b" becomes "a,b".
                iAPService.iapApplication.iapSession.itemId = itemIds.replaceAll("\\s", "");
                bundle = (Bundle) Executors.newSingleThreadExecutor().submit(new ServiceCallable(iAPService, 2)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    @Override
    public final Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
        Log.i("f", "getItemList() mode = " + mode + ", package = " + packageName + ", group id = " + itemGroupId + ", number = " + startNum + " - " + endNum + ", type = " + itemType);
        // The range is checked before the mode, so a call with both wrong gets -1002 rather than
        // -1000.
        if (startNum > endNum) {
            return IapErrorUtils.createResultBundle(this.context, -1002, "getItemList", (String) CommonHelpers.readReplyResult("").errorString);
        }
        if (mode != -1 && mode != 0 && mode != 1) {
            return IapErrorUtils.createErrorBundle(this.context, -1000);
        }
        IAPService iAPService = (IAPService) this.serviceRef.get();
        Log.i("IAPService", "doGetItemList()" + mode);
        Bundle bundle = null;
        try {
            String validateThirdPartyPackageName = iAPService.validateThirdPartyPackageName(packageName);
            if (validateThirdPartyPackageName != null) {
                iAPService.iapApplication = (IAPApplication) iAPService.getApplicationContext();
                IapSession iapSession = iAPService.iapApplication.iapSession;
                // Unlike the inbox queries, this one also overwrites the session mode that init
                // set.
                iapSession.mode = mode;
                iapSession.packageName = validateThirdPartyPackageName;
                iapSession.thirdPartyVersion = iAPService.getThirdPartyVersion(validateThirdPartyPackageName);
                IapSession iapSession2 = iAPService.iapApplication.iapSession;
                iapSession2.itemGroupId = itemGroupId;
                iapSession2.startNum = startNum;
                iapSession2.endNum = endNum;
                iapSession2.type = itemType;
                bundle = (Bundle) Executors.newSingleThreadExecutor().submit(new ServiceCallable(iAPService, 0)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }
}
