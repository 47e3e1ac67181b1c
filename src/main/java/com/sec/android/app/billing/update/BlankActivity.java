/*
 * Activity that shows nothing and returns right away: onCreate adds it to ActivityRegistry, sets
 * result code 1 and calls finish. finish removes it from the registry again. The lifecycle
 * overrides only log before delegating to the framework.
 */
package com.sec.android.app.billing.update;

import android.app.Activity;
import android.os.Bundle;

import com.sec.android.app.billing.ActivityRegistry;
import com.sec.android.app.billing.util.BillingLogger;

public class BlankActivity extends Activity
{
    private static final String TAG = "BlankActivity";
    /**
     * Result code handed back to whoever started this activity for a result; it is the only result
     * this activity ever sets.
     */
    private static final int RESULT_INSTALLED = 1;
    
    public void finish()
    {
        BillingLogger.debug(TAG + " : " + "finish()");
        super.finish();
        
        // Because finish runs inside onCreate, the registry entry exists only for the duration of
        // onCreate.
        ActivityRegistry.activities.remove(this);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BillingLogger.debug(TAG + " : " + "onCreate()");
        
        ActivityRegistry.activities.add(this);
        
        // setResult must come before finish, or the caller would not receive the code.
        setResult(BlankActivity.RESULT_INSTALLED);
        
        finish();
        BillingLogger.debug(TAG + " : " + "onCreate() : finish()");
    }
    
    @Override
    protected void onDestroy()
    {
        BillingLogger.debug(TAG + " : " + "onDestroy()");
        
        super.onDestroy();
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
