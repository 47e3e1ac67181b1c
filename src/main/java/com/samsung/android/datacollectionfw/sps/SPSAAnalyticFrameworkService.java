/*
 * Bound service that gives clients an AIDL binder for reporting analytics events and upload
 * status, forwarding each call to the SPSAAnalyticsFrameworkProcessor singleton. onCreate must run
 * first, because it sets the mContext that every binder method passes to the processor.
 * Single-event reports are enriched first: the calling app's version name, found from the binder
 * caller's UID, and the cached advertising ID are written into the supplied context object. The
 * advertising ID is fetched on a background thread, started on bind and again on each single-event
 * report, so a report carries the value from an earlier fetch, or none.
 */
package com.samsung.android.datacollectionfw.sps;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.samsung.android.datacollectionfw.sps.util.Utils;
import com.samsung.android.datacollectionsdk.sps.ISPSAAnalyticsFramework;
import com.samsung.android.datacollectionsdk.sps.ISPSAUploadDelegate;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticContext;
import com.samsung.android.datacollectionsdk.sps.SPSAAnalyticEvent;

import java.util.List;

@SuppressLint("LongLogTag")
public class SPSAAnalyticFrameworkService extends Service {
    protected static final String TAG = "SPSAAnalyticFrameworkService";

    // this class is for receiving death message from client
    public class ClientBinderDeathReceiver implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "DeathRecipient: Error: Wallet App died, handle clean up");
        }
    };

    private ClientBinderDeathReceiver mBinderDeathReceiver = null;
    private Context mContext;

    /**
     * Static cache of this package's version, filled once by updatePFVersion and shared by every
     * instance in the process.
     */
    static String mPFVersion;
    /**
     * Volatile because the fetch thread writes it while binder threads read it.
     */
    private volatile String mGoogleADId = null;

    // Binder given to clients
    private final ISPSAAnalyticsFramework.Stub mAuthFwBinder = new ISPSAAnalyticsFramework.Stub() {
        @Override
        public int init(ISPSAUploadDelegate uploadDelegate) throws RemoteException {
            Log.d(TAG, "init");

            SPSAAnalyticsFrameworkProcessor processor = SPSAAnalyticsFrameworkProcessor.getInstance(mContext);
            processor.setmUploadDelegate(uploadDelegate);

            return 0;
        }

        @Override
        public int reportAnalyticEvent(SPSAAnalyticEvent event, SPSAAnalyticContext context, boolean isCritical) throws RemoteException {
            Log.d(TAG, "reportAnalyticEvent: SPSAAnalyticEvent:" + event + " , SPSAAnalyticContext: " + context);
            // Both updates change the caller's context object before it reaches the processor. The
            // UID lookup must run on this binder thread, where the calling UID is still the
            // client's.
            updateCallerAppVersion(context);
            updateGoogleAdId(context);
            try {
                SPSAAnalyticsFrameworkProcessor.getInstance(mContext).process(event, context);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception while sending the analytic event to processor");
            }
            return 0;
        }

        @Override
        public int reportAnalyticEvents(List<SPSAAnalyticEvent> events, SPSAAnalyticContext context, boolean isCritical) throws RemoteException {
            Log.d(TAG, "reportAnalyticEvents");
            try {
                // Unlike the single-event path, the context is forwarded unchanged, without the
                // app version or advertising ID.
                SPSAAnalyticsFrameworkProcessor.getInstance(mContext).process(events, context);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception while sending the analytic event to processor");
            }
            return 0;
        }

        @Override
        public int uploadStatus(String service, String devId, Bundle info) throws RemoteException {
            Log.d(TAG, "uploadStatus");
            SPSAAnalyticsFrameworkProcessor.getInstance(mContext).uploadStatus(service, devId, info);
            return 0;
        }
    };

    /**
     * update google ad id
     */
    private void updateGoogleAdId(){
        Log.d(TAG, "updateGoogleAdId");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread for fetching the Googadid");
                try{
                    mGoogleADId = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
                    Log.d(TAG, "fetched google ad id:" + mGoogleADId);
                } catch (Throwable t){
                    Log.e(TAG, "Exception while trying to fetch Google AD id");
                    t.printStackTrace();
                }
            }
        });
        t.start();
    }
    
    /**
     * update the value of SPSAAnalyticContext field mGoogleAdId
     * @param context
     */
    private void updateGoogleAdId(SPSAAnalyticContext context){
    	Log.d(TAG, "updateGoogleAdId");
    	updateGoogleAdId();
    	// The thread just started may not have finished, so this reads the result of an earlier
    	// fetch; the first report after bind can still see null.
    	if(mGoogleADId != null){
    		Log.d(TAG, "updating GoogAdId:" + mGoogleADId);
    		context.setmGoogleAdId(mGoogleADId);
    	}else{
    		Log.i(TAG, "current copy of googAdId is null");
    	}
    }

    public static final void disable(final Context mContext) {
        Utils.disable(mContext, SPSAAnalyticFrameworkService.class);
        Log.d(TAG, "SPSAAnalyticFrameworkService is disable");
    }

    public static final void enable(final Context mContext) {
        Utils.enable(mContext, SPSAAnalyticFrameworkService.class);
        Log.d(TAG, "SPSAAnalyticFrameworkService is enabled");
    }

    /**
     * update the value of SPSAAnalyticContext field mAppVersion
     * 
     * @param context
     */
    private void updateCallerAppVersion(SPSAAnalyticContext context) {
        Log.d(TAG, "updateCallerAppVersion");
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                // Runs inside the binder call, so the UID is the client's. For a shared UID the
                // returned name may not be a package, and getPackageInfo then throws
                // NameNotFoundException.
                String pkgName = pm.getNameForUid(Binder.getCallingUid());
                Log.d(TAG, "fetched caller pkg " + pkgName);
                if (pkgName != null) {
                    PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    // Stays empty when no PackageInfo comes back, so the context always gets a
                    // version field once the package name is known.
                    String version = "";
                    if (info != null) {
                        version = info.versionName;
                        Log.d(TAG, "fetched caller pkg version :" + version);
                    }
                    // update caller app version
                    context.setmAppVersion(version);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a lookup failure the context's app version is left unchanged.
            e.printStackTrace();
        }
    }
    
    /**
     * update the value of SPSAAnalyticContext field mPFVersion
     * 
     * @param context
     */
    private void updatePFVersion(SPSAAnalyticContext context) {
        Log.d(TAG, "updatePFVersion");
        // Computed only on first use, and then reused for the life of the process.
        if (mPFVersion == null) {
            mPFVersion = Utils.getPackageVersion(mContext, mContext.getPackageName());
        }
        // update PF version
        Log.d(TAG, "PF version :" + mPFVersion);
        context.setmPFVersion(mPFVersion);
    }

    /**
     * Starts fetching the Google ad id and returns the analytics framework binder.
     *
     * @param intent
     */

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind...");
        // start a thread to fetch the google ad id
        updateGoogleAdId();
        Log.i(TAG, "return auth binder");
        return mAuthFwBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate...");
        super.onCreate();
        mBinderDeathReceiver = new ClientBinderDeathReceiver();
        // Every binder method passes this context to the processor, so it must be set before any
        // client call arrives.
        mContext = this.getApplicationContext();
    }
}
