/*
 * Provides one tracker per process, which wraps a single SPSAAnalyticsHandler thread that is
 * started when the tracker is built. Callers configure it through getInstance(context, delegate),
 * which passes the context and delegate on to the handler and registers an idle-mode receiver
 * once. Events made by getEvent carry the handler's session id, and posting and upload-status
 * calls are forwarded to the handler's queue.
 */
package com.samsung.android.datacollectionsdk.sps;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.datacollectionfw.sps.receiver.IdleModeChangeReceiver;

public class SPSAAnalyticsTracker {
    private static final boolean FEATURE_ANALYTICS_TRACKING_ENABLED = true;
    public static final int RESULT_INTERNAL_ERROR = 2;
    public static final int RESULT_INVALID_INPUT = 1;
    public static final int RESULT_SUCCESS = 0;
    private static final String SAMSUNG_PAY_ANALYTICS_SDK_VERSION = "1.0.2";
    private static final String TAG = "SPSAAnalyticsTracker";
    public static final String UPLOAD_ERROR_RETRY_AFTER = "upload_error_retry_after";
    public static final String UPLOAD_STATUS_FAILED = "upload_status_failed";
    public static final String UPLOAD_STATUS_SUCCESS = "upload_status_success";
    private Context mContext = null;
    private SPSAAnalyticsHandler mHandler = null;
    private ISPSAUploadDelegate mUploadDelegate;
    private IdleModeChangeReceiver mIdleModeChangeReceiver = null;

    /**
     * The JVM initializes this holder class on the first access to mInstance, so the single
     * tracker is built lazily and only once.
     */
    public static class StaticHolder {
        private static final SPSAAnalyticsTracker mInstance = new SPSAAnalyticsTracker();

        private StaticHolder() {
        }
    }

    /**
     * Returns the shared tracker without setting a context or delegate, so events posted through
     * it before the two-argument call is made cannot bind the service.
     */
    public static SPSAAnalyticsTracker getInstance() {
        return StaticHolder.mInstance;
    }

    private SPSAAnalyticsTracker() {
        // The thread is started here because the handler later builds its EventHandler on this
        // thread's looper.
        this.mHandler = new SPSAAnalyticsHandler("AnalyticsHandlerThread");
        this.mHandler.start();
        Log.d(TAG, "-- AnalyticsSdk version :" + getVersion());
    }

    public SPSAAnalyticEvent getEvent(SPSAAnalyticEvent.Type type) {
        SPSAAnalyticEvent event = new SPSAAnalyticEvent(type);
        // Every event from this tracker gets the same session id, the one created in the handler's
        // constructor.
        event.setmSession(this.mHandler.getmSession());
        return event;
    }

    public SPSAAnalyticEvent getEvent(String tag) {
        SPSAAnalyticEvent event = new SPSAAnalyticEvent(tag);
        event.setmSession(this.mHandler.getmSession());
        return event;
    }

    /**
     * The context must be set before the delegate, because setting the delegate may create the
     * handler, whose CHECK_RESET reads the package manager through the context. The idle-mode
     * receiver is registered only on the first call.
     */
    public static SPSAAnalyticsTracker getInstance(Context context, ISPSAUploadDelegate delegate) {
        // Each call overwrites the stored context and delegate. Only the first call registers the
        // receiver.
        StaticHolder.mInstance.setContext(context);
        StaticHolder.mInstance.setmUploadDelegate(delegate);
        return StaticHolder.mInstance;
    }

    private void setContext(Context context) {
        this.mContext = context;
        // The handler uses this context to bind the service and to read and change the reset
        // component.
        this.mHandler.setContext(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        // The receiver is registered once, on the application context. A non-null context is required here.
        if (this.mIdleModeChangeReceiver == null) {
            this.mIdleModeChangeReceiver = new IdleModeChangeReceiver();
            this.mContext.getApplicationContext().registerReceiver(this.mIdleModeChangeReceiver, intentFilter);
        }
    }

    public String getVersion() {
        Log.d(TAG, "-- getVersion()");
        return SAMSUNG_PAY_ANALYTICS_SDK_VERSION;
    }

    public Context getmContext() {
        return this.mContext;
    }

    public ISPSAUploadDelegate getmUploadDelegate() {
        return this.mUploadDelegate;
    }

    public void postEvent(SPSAAnalyticEvent event) {
        this.mHandler.postEvent(event);
    }

    public void setAppPkgName(String pkgName) {
        this.mHandler.setAppPkgName(pkgName);
    }

    public void setAppVersion(String appVersion) {
        this.mHandler.setAppVersion(appVersion);
    }

    public void setmUploadDelegate(ISPSAUploadDelegate mUploadDelegate) {
        this.mUploadDelegate = mUploadDelegate;
        // Stored both here and in the handler, which passes it to the service on bind. The first
        // call also creates the handler.
        this.mHandler.setmUploadDelegate(mUploadDelegate);
    }

    public void uploadStatus(String uploadId, String uploadStatus, Bundle bundle) {
        // Forwarded as is. The handler queues the status and sends it to the service from its own
        // thread.
        this.mHandler.uploadStatus(uploadId, uploadStatus, bundle);
    }
}
