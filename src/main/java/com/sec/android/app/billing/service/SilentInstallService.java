/*
 * Runs the silent update work on the IntentService worker thread, which super(TAG) names. For
 * alarm-triggered intents, onHandleIntent first requires the network state to be "1" and stops
 * otherwise. It then looks up the billing package's ApplicationInfo and calls
 * UpdateManager.startSilentInstall only when UpdateUtil.isUserApp reports false. If the lookup
 * fails, it posts result code 305 to the shared handler instead. The package-private helpers
 * forward to UpdateUtil, UpdateManager or InstallNotifier with this service as the context, and
 * the two UpdateManager calls also pass the shared handler.
 */
package com.sec.android.app.billing.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.sec.android.app.billing.common.InstallNotifier;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.common.NetworkUtil;
import com.sec.android.app.billing.update.UpdateManager;
import com.sec.android.app.billing.update.UpdateUtil;

public class SilentInstallService extends IntentService
{
    private static final String TAG = "SilentInstallService";
    
    public SilentInstallService()
    {
        super(TAG); // thread name
    }

    /**
     * The handler is created once per service instance with the service as its argument.
     * startSilentInstall and both helper calls into UpdateManager pass this same handler.
     */
    public final SilentInstallHandler handler = new SilentInstallHandler(this);
    
    final void deleteDownloadFile()
    {
        BillingLogger.debug(TAG + " : "+"deleteDownloadFile()");
        
        UpdateUtil.deleteDownloadFile(this);
    }
    
    final void installUPClient(String filePath)
    {
        BillingLogger.debug(TAG + " : "+"installUPClient()");
        UpdateManager.installUPClient(this, filePath, handler);
    }
    
    final void downloadFromSamsungAppsServer()
    {
        BillingLogger.debug(TAG + " : "+"downloadFromSamsungAppsServer()");
        UpdateManager.downloadFromSamsungAppsServer(this, handler);
    }
    
    void notifyAPKInstalled()
    {
        BillingLogger.debug(TAG + " : "+"notifyAPKInstalled()");
        
        InstallNotifier.notifyApkInstalled(this);
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // This stays false unless the package lookup succeeds, and both lookup failures return
        // before it is read.
        boolean mIsUserApp = false;
        String action = intent.getAction();
        
        if (action != null && "com.sec.android.app.billing.service.SilentInstallByAlarmManger".equals(action))
        {
            // The empty initial value is always overwritten by getNetworkState before the
            // comparison.
            String isWifiConnected = "";
            isWifiConnected = NetworkUtil.getNetworkState(getApplicationContext(),
                    1, 2, false);
            
            // Any result other than exactly "1" ends the alarm-triggered run with nothing
            // installed. Actions other than the alarm action, including a null action, skip this
            // check entirely.
            if(!isWifiConnected.equals("1")){
                BillingLogger.debug(TAG + " : " + "onHandleIntent() : " + 
                		"INTENT_ACTION_SILENT_INSTALL_BY_ALARMMANGER" 
                		+ " :  The isWifiConnected is false. return.");
                return;
            }
            else
            {
                BillingLogger.debug(TAG + " : " + "onHandleIntent() : " + 
                        "INTENT_ACTION_SILENT_INSTALL_BY_ALARMMANGER" 
                        + " :  The isWifiConnected is true. continue.");
            }
        }
        else
        {
            BillingLogger.debug(TAG + " : "+"onHandleIntent() : action = "+action);
        }

        try
        {
            PackageManager mPm = getApplicationContext().getPackageManager();
            // The package name is fixed, so the service checks the billing package itself, not the
            // app that sent the intent.
            ApplicationInfo mAppInfo = mPm.getApplicationInfo("com.sec.android.app.billing", PackageManager.GET_META_DATA);
            
            
            mIsUserApp = UpdateUtil.isUserApp(mAppInfo);
            BillingLogger.debug(TAG + " : "+"onHandleIntent() : mIsUserApp = "+mIsUserApp);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            
            BillingLogger.error(TAG + " : "+"onHandleIntent() : NameNotFoundException = "+e.getMessage());
            
            // Both catch branches post code 305 with the exception message to the handler, then
            // return so no install is attempted.
            Message msg = Message.obtain(handler, 305);
            msg.setData(UpdateUtil.createResultData(
                            305, 
                            e.getMessage()));
            handler.sendMessage(msg);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            BillingLogger.error(TAG + " : "+"onHandleIntent() : Exception = "+e.getMessage());
            
            Message msg = Message.obtain(handler, 305);
            msg.setData(UpdateUtil.createResultData(305, e.getMessage()));
            handler.sendMessage(msg);
            return;
        }
        
        // Only a non-user install goes on to the silent install; a user-app install just logs that
        // it was skipped.
        if(!mIsUserApp){
            UpdateManager.startSilentInstall(this, handler);
        }
        else
        {
            BillingLogger.info("SilentInstallService : onHandleIntent() : " +
            "mIsUserApp == true : Silent Install is skipped.");
        }
    }
}
