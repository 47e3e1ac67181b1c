/*
 * Activity that drives an update of the billing package. onCreate reads the "LOCATION" extra and
 * checks whether the billing package is a user app. For a user app it deep-links into the store
 * package. Otherwise it starts UpdateManager.downloadFromSamsungAppsServer with the shared
 * UpdateHandler. If the store activity cannot be found, an alert offers that package's app-details
 * settings. Every exit sets a result code before finish, and the isDestroyed flag keeps finish
 * from touching the view and dialog after onDestroy.
 */
package com.sec.android.app.billing.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.sec.android.app.billing.ActivityRegistry;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.util.BillingLogger;

public class UpdateActivity extends Activity
{
    private static final String TAG = "UpdateActivity";
    
    /**
     * Result codes returned to the caller: success once the deep link has started, and canceled
     * for every way out of the alert dialog.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_CANCELED = 2;
    private static final int RESULT_ERROR = 3;
    
    /**
     * Taken from the "LOCATION" extra. "JPN" selects an alternate alert message; null or any other
     * value uses the default message.
     */
    private String countryCode;
    
    /**
     * Keeps the current alert so it can be shown again only when needed and dismissed from finish
     * and onDestroy.
     */
    private AlertDialog dialog;
    /**
     * Set true in onDestroy. finish checks it so it leaves the progress bar and dialog alone once
     * the activity is destroyed.
     */
    boolean isDestroyed = false;
    /**
     * Assigned only after setContentView. It stays null if onCreate returned early because the
     * package lookup failed.
     */
    ProgressBar progressBar;
    
    public final UpdateHandler handler = new UpdateHandler(this);
    
    final void installUPClient(String filePath)
    {
        BillingLogger.debug(TAG + " : "+"installUPClient()");
        
        UpdateManager.installUPClient(this, filePath, handler);
    }
    
    final void deleteDownloadFile()
    {
        BillingLogger.debug(TAG + " : "+"deleteDownloadFile()");
        
        UpdateUtil.deleteDownloadFile(this);
    }
    
    /**
     * Returns true only if startActivity did not throw; any exception is printed and yields false.
     */
    final boolean startInstalledAppDetailsActivity(String packageName)
    {
        BillingLogger.debug(TAG + " : "+"startInstalledAppDetailsActivity()");
        
        boolean result = false;
        
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + packageName));
        // NEW_TASK makes the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try 
        { 
            startActivity(intent);
            result = true;
        }
        catch (Exception e) 
        { 
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
    
    private void showEnableSamsungAppsAlertDialog()
    {
        BillingLogger.debug(TAG + " : "+"showEnableSamsungAppsAlertDialog()");
        // A new dialog is built only when none exists, the current one is hidden, or the activity
        // is destroyed. This prevents stacking a second dialog over a visible one.
        if (dialog == null || !dialog.isShowing() || isDestroyed)
        {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            localBuilder.setTitle(getString(R.string.mids_ph_header_alert_abb));
            if("JPN".equals(countryCode))
            {
                BillingLogger.debug("JPN String change");
                localBuilder.setMessage(getString(
                    R.string.mids_ph_pop_galaxy_billing_needs_to_be_updated_via_galaxy_apps_before_this_purchase_can_be_completed_msg_galaxy_jpn));
            }
            else
            {
                localBuilder.setMessage(getString(
                    R.string.mids_ph_pop_samsung_billing_needs_to_be_updated_via_samsung_galaxy_apps_msg));
            }

            // The settings button opens the store package's app-details screen and logs whether
            // that worked. It then cancels and finishes whatever the outcome.
            localBuilder.setPositiveButton(R.string.mids_ph_button_settings_abb2,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            BillingLogger.debug(TAG + " : "+"startInstalledAppDetailsActivity() : result = "+
                                    startInstalledAppDetailsActivity("com.sec.android.app.samsungapps"));
                            dialog.dismiss();
                            setResult(UpdateActivity.RESULT_CANCELED);
                            finish();
                        }
                    });

            localBuilder.setNegativeButton(R.string.mids_ph_button_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            setResult(UpdateActivity.RESULT_CANCELED);
                            finish();
                        }
                    });
            
            // Dismissing the dialog with back gives the same canceled result as the cancel button.
            localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() 
            {
                
                @Override
                public void onCancel(DialogInterface dialog) 
                {
                    setResult(UpdateActivity.RESULT_CANCELED);
                    finish();
                }
            });
            dialog = localBuilder.create();
            dialog.show();
        }
    }
    
    public void deepLinkSamsungApps()
    {
        try 
        {
            Intent intent = new Intent();
            // An explicit component is used, so a missing or disabled store activity surfaces as
            // ActivityNotFoundException, which triggers the dialog fallback.
            intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
            intent.putExtra("directcall", true);
            intent.putExtra("CallerType", 1);
            intent.putExtra("GUID", "com.sec.android.app.billing");
            // FLAG_INCLUDE_STOPPED_PACKAGES is available from API 12
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES); 
            } else {
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            }
			
            // The application context is not an Activity, so the NEW_TASK flag added above is
            // required for this call.
            getApplicationContext().startActivity(intent);
            BillingLogger.error(TAG + " : deepLinkSamsungApps() : deepLink startActivity");
            
            setResult(RESULT_SUCCESS);
            finish();
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            BillingLogger.error(TAG + " : deepLinkSamsungApps() : ActivityNotFoundException : "+e.getMessage());

            showEnableSamsungAppsAlertDialog();
        }
    }
    
    public void finish()
    {
        BillingLogger.debug(TAG + " : " + "finish()");
        // super.finish runs first, and the UI cleanup after it is skipped once isDestroyed is set.
        super.finish();

        if (progressBar != null && progressBar.isShown() && !isDestroyed)
        {
            progressBar.setVisibility(View.GONE);
        }
        
        if (dialog != null && dialog.isShowing() && !isDestroyed)
        {
            dialog.dismiss();
        }
        
        // The registry entry added in onCreate is removed here and again in onDestroy, so it is
        // cleared whichever path ends the activity.
        ActivityRegistry.activities.remove(this);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        isDestroyed = false;
        ActivityRegistry.activities.add(this);
        BillingLogger.debug(TAG + " : " + "onCreate()");
        
        // May be null when the caller omits the extra; showEnableSamsungAppsAlertDialog then falls
        // back to the default message.
        countryCode = getIntent().getStringExtra("LOCATION");
        BillingLogger.debug("UpdateActivity currentCountry : " + countryCode);
        
        boolean mIsUserApp = false;
        // Any lookup failure posts code 305 to the handler and returns before setContentView, so
        // no layout or progress bar is set up.
        try
        {
            PackageManager mPm = getApplicationContext().getPackageManager();
            ApplicationInfo mAppInfo = mPm.getApplicationInfo("com.sec.android.app.billing", PackageManager.GET_META_DATA);
            
            mIsUserApp = UpdateUtil.isUserApp(mAppInfo);
            BillingLogger.debug(TAG + " : " + "onCreate() : mIsUserApp = " + mIsUserApp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
    
            BillingLogger.error(TAG + " : "+"onCreate() : Exception = "+e.getMessage());
            
            Message msg = Message.obtain(handler, 305);
            msg.setData(UpdateUtil.createResultData(305, e.getMessage()));
            handler.sendMessage(msg);
            return;
        }
        
        setContentView(R.layout.billing_layout);
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        // A user app is sent to the store package; otherwise the download starts in place while
        // the progress layout is shown.
        if(mIsUserApp){
            BillingLogger.info(TAG + " : " + "onCreate() : " +
                    "mIsShowProgressDialog = false : invokeSamsungApps.");
            deepLinkSamsungApps();
        }
        else
        {
            BillingLogger.info(TAG + " : " + "onCreate() : " +
                "mIsShowProgressDialog = true : downloadFromSamsungAppsServer.");
            UpdateManager.downloadFromSamsungAppsServer(this, handler);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        BillingLogger.debug(TAG + " : " + "onDestroy()");
        
        super.onDestroy();
        // The flag is set after super.onDestroy, so any later finish call skips view and dialog
        // work.
        isDestroyed = true;
        ActivityRegistry.activities.remove(this);
        
        // The progress bar and dialog are cleaned up here too, because onDestroy can run without
        // finish having done it.
        if (progressBar != null && progressBar.isShown())
        {
            progressBar.setVisibility(View.GONE);
        }
        
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
    
    @Override
    protected void onPause()
    {
        BillingLogger.debug(TAG + " : " + "onPause()");

        super.onPause();
    }
    
    @Override
    protected void onRestart()
    {
        BillingLogger.debug(TAG + " : " + "onRestart()");
        super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
        BillingLogger.debug(TAG + " : " + "onResume()");

        super.onResume();
    }
    
    @Override
    protected void onStart()
    {
        BillingLogger.debug(TAG + " : " + "onStart()");

        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        BillingLogger.debug(TAG + " : " + "onStop()");

        super.onStop();
    }
}
