/*
 * Runs a background thread that queues analytics events and upload-status reports and hands them,
 * on that thread's looper, to a framework service bound by class name. The public methods
 * (postEvent, uploadStatus, setmUploadDelegate) create the EventHandler lazily on first use, and
 * creating it also queues a reset check. All binder work happens in handleMessage, which keeps the
 * bound interface and binds again when its binder is dead. The reset event is tied to the enabled
 * state of the FactoryResetDetector component: posting it disables the component, and delivering
 * it enables it again. The thread must be started before any of these methods runs, because the
 * handler is built on getLooper().
 */
package com.samsung.android.datacollectionsdk.sps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;

public class SPSAAnalyticsHandler extends HandlerThread {
    /**
     * Message codes that handleMessage switches on. CHECK_RESET carries no obj, and the other two
     * need a non-null obj.
     */
    private static final int ANALYTICS_ACTION_APP_UPLOAD_STATUS = 3;
    private static final int ANALYTICS_ACTION_CHECK_RESET = 2;
    private static final int ANALYTICS_ACTION_UPLOAD_EVENT = 1;
    /**
     * Milliseconds that a reset event waits in the queue before handleMessage delivers it.
     */
    private static final long ANALYTIC_HANDLER_RESET_POST_DELAY = 5000;
    private static final String TAG = "SPSAAnalyticsHandler";
    private ContentValues mData;
    /**
     * Created on first need by prepareHandler. Each call there replaces it, which drops any binder
     * cached in the old handler.
     */
    private EventHandler mHandler = null;

    /**
     * Needed both to bind the service and to read or change the reset component's state. It may be
     * null until setContext is called.
     */
    private Context mContext = null;
    private SPSAAnalyticContext mAnalyticContext = null;
    /**
     * Passed to the service's init on every successful bind. A delegate set after the service is
     * bound only reaches the service on the next rebind.
     */
    private ISPSAUploadDelegate mUploadDelegate = null;

    /**
     * Packs the three arguments of uploadStatus into one message.obj for the handler thread.
     */
    public class UploadStatusBundle {
        public Bundle bundle;
        public String uploadId;
        public String uploadStatus;

        public UploadStatusBundle(String uploadId, String uploadStatus, Bundle bundle) {
            this.uploadId = uploadId;
            this.uploadStatus = uploadStatus;
            this.bundle = bundle;
        }
    }

    /**
     * Processes queued messages one at a time on the outer thread's looper, so a blocking bind
     * here delays every later message.
     */
    public class EventHandler extends Handler {
        /**
         * Null until the first bind. It is cleared and bound again when its binder is found dead.
         */
        private ISPSAAnalyticsFramework mIAnalyticsFramework = null;

        public EventHandler(Looper looper) {
            super(looper);
        }

        /* Blocks until the framework service is bound, retrying every 4 seconds. */
        private ISPSAAnalyticsFramework getServiceWithRepeatedTry() {
            Log.d(SPSAAnalyticsHandler.TAG, "getServiceWithRepeatedTry mIAnalyticsFramework:" + this.mIAnalyticsFramework);
            // The loop ends only once getService returns non-null, so while the context is null it
            // keeps retrying and never returns.
            while (this.mIAnalyticsFramework == null) {
                Log.e(SPSAAnalyticsHandler.TAG, "trying to connect to AnalyticsService");
                this.mIAnalyticsFramework = getService();
                Log.d(SPSAAnalyticsHandler.TAG, "mIAnalyticsFramework:" + this.mIAnalyticsFramework);
                try {
                    Log.d(SPSAAnalyticsHandler.TAG, "retry after some time");
                    // The sleep also runs after the attempt that succeeds, so each bind costs at
                    // least four seconds before the loop exits.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(SPSAAnalyticsHandler.TAG, "Exception in adding sleep for next bind trial ");
                }
            }
            Log.d(SPSAAnalyticsHandler.TAG, "Succeded, mIAnalyticsFramework:" + this.mIAnalyticsFramework);
            return this.mIAnalyticsFramework;
        }

        /**
         * Returns null when the context is null, when the binder is null, when the bind throws
         * anything, or when init fails. Any of these makes getServiceWithRepeatedTry try again.
         */
        public synchronized ISPSAAnalyticsFramework getService() {
            Log.d(SPSAAnalyticsHandler.TAG, "hardly BINDING to ANALYTICSSERVICE");
            Intent lIntent = new Intent();
            Log.i(SPSAAnalyticsHandler.TAG, "Binding to analyticsFrameworkService");
            ISPSAAnalyticsFramework lService = null;
            if (SPSAAnalyticsHandler.this.mContext == null) {
                Log.e(SPSAAnalyticsHandler.TAG, "Context in Analytics SDK is null");
                return null;
            }
            // The service is looked up by class name inside the caller's own package, so it must
            // be declared in this app.
            lIntent.setClassName(SPSAAnalyticsHandler.this.mContext.getPackageName(), "com.samsung.android.datacollectionfw.sps.SPSAAnalyticFrameworkService");
            try {
                BlockingServiceConnection bindResult = BlockingServiceConnection.bind(SPSAAnalyticsHandler.this.mContext, lIntent);
                if (bindResult == null || bindResult.getService() == null) {
                    Log.e(SPSAAnalyticsHandler.TAG, "binding trial failed, got null binder");
                } else {
                    lService = ISPSAAnalyticsFramework.Stub.asInterface(bindResult.getService());
                }
                Log.d(SPSAAnalyticsHandler.TAG, "returning the lService :" + lService);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(SPSAAnalyticsHandler.TAG, "Exception while trying to connect to AnalyticsServer");
                Log.d(SPSAAnalyticsHandler.TAG, "returning the lService :" + lService);
                lService = null;
            }
            if (lService != null) {
                try {
                    // Passes the delegate to the service before the interface is handed back. A
                    // RemoteException here discards the bound service.
                    lService.init(SPSAAnalyticsHandler.this.mUploadDelegate);
                } catch (RemoteException e) {
                    Log.e(SPSAAnalyticsHandler.TAG, "Exception while initiating framework");
                    e.printStackTrace();
                    return null;
                }
            }
            return lService;
        }

        @Override
        public void handleMessage(Message message) {
            ISPSAAnalyticsFramework reportFramework;
            super.handleMessage(message);
            // Upload and status messages with a null obj, and any null message, are dropped
            // without a log.
            if (message != null && (message.what == ANALYTICS_ACTION_CHECK_RESET || message.obj != null)) {
                switch (message.what) {
                    case ANALYTICS_ACTION_UPLOAD_EVENT:
                        SPSAAnalyticEvent event = (SPSAAnalyticEvent) message.obj;
                        if (this.mIAnalyticsFramework == null) {
                            Log.d(SPSAAnalyticsHandler.TAG, "No local Analytics binder, trying to bind to Analytics framework");
                            this.mIAnalyticsFramework = getServiceWithRepeatedTry();
                        }
                        ISPSAAnalyticsFramework currentFramework = this.mIAnalyticsFramework;
                        if (currentFramework == null) {
                            Log.e(SPSAAnalyticsHandler.TAG, "something is wrong, could not connect to Analytics service");
                            return;
                        }
                        // A cached interface whose remote process has died is thrown away, and the
                        // service is bound again before reporting.
                        if (!currentFramework.asBinder().isBinderAlive()) {
                            Log.e(SPSAAnalyticsHandler.TAG, "AnalyticsFramework binder is not alive, Binding again");
                            this.mIAnalyticsFramework = null;
                            this.mIAnalyticsFramework = getServiceWithRepeatedTry();
                        }
                        if (this.mIAnalyticsFramework == null) {
                            Log.e(SPSAAnalyticsHandler.TAG, "something is wrong, could not connect to Analytics service");
                            return;
                        }
                        // The context is refreshed before every report, so each event carries the
                        // current values.
                        SPSAAnalyticsHandler.this.mAnalyticContext.updateMccMnc();
                        Log.d(SPSAAnalyticsHandler.TAG, "updated context:" + SPSAAnalyticsHandler.this.mAnalyticContext.toString());
                        try {
                            // A reset event is delivered only while the component is still
                            // disabled, as postEvent left it, and enabling it marks that event as
                            // delivered. For example, two reset posts made within 5000 ms both
                            // disable the component. The first delivery finds it disabled, enables
                            // it and reports. The second finds it enabled and returns without
                            // reporting.
                            if (event.getType().equals(SPSAAnalyticEvent.Type.RESET_APP_SUCESS)) {
                                if (SPSAAnalyticsHandler.this.getResetComponentState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                    SPSAAnalyticsHandler.this.setEnableStateForResetComponent(true);
                                    reportFramework = this.mIAnalyticsFramework;
                                } else {
                                    Log.d(SPSAAnalyticsHandler.TAG, "RESET_SAMSUNGPAY_APP event but the component was enabled, may be duplicate reset report-requests for single event");
                                    return;
                                }
                            } else {
                                reportFramework = this.mIAnalyticsFramework;
                            }
                            reportFramework.reportAnalyticEvent(event, SPSAAnalyticsHandler.this.mAnalyticContext, true);
                            return;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.e(SPSAAnalyticsHandler.TAG, "Exception while sending analytics to SPSA-FW");
                            return;
                        }
                    // Runs once per prepareHandler. In this class only postEvent disables the
                    // component, so a disabled state here means a reset event was posted but its
                    // delivery never enabled the component again.
                    case ANALYTICS_ACTION_CHECK_RESET:
                        ISPSAAnalyticsFramework boundFramework = this.mIAnalyticsFramework;
                        if (boundFramework == null || !boundFramework.asBinder().isBinderAlive()) {
                            Log.d(SPSAAnalyticsHandler.TAG, "No local Analytics binder, trying to bind to Analytics framework");
                            this.mIAnalyticsFramework = getServiceWithRepeatedTry();
                        }
                        if (SPSAAnalyticsHandler.this.getResetComponentState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            Log.d(SPSAAnalyticsHandler.TAG, "ANALYTICS_ACTION_CHECK_RESET");
                            // This goes through postEvent again, so the event gets the same 5000
                            // ms delay and the same check against the component state.
                            SPSAAnalyticsHandler.this.postEvent(SPSAAnalyticsTracker.getInstance().getEvent(SPSAAnalyticEvent.Type.RESET_APP_SUCESS));
                        }
                        return;
                    // Uses the same bind and binder-alive checks as event upload, then forwards
                    // the three values to the service.
                    case ANALYTICS_ACTION_APP_UPLOAD_STATUS:
                        Log.d(SPSAAnalyticsHandler.TAG, "ANALYTICS_ACTION_APP_UPLOAD_STATUS");
                        UploadStatusBundle bundle = (UploadStatusBundle) message.obj;
                        if (this.mIAnalyticsFramework == null) {
                            Log.d(SPSAAnalyticsHandler.TAG, "No local Analytics binder, trying to bind to Analytics framework");
                            this.mIAnalyticsFramework = getServiceWithRepeatedTry();
                        }
                        if (this.mIAnalyticsFramework == null) {
                            Log.e(SPSAAnalyticsHandler.TAG, "something is wrong, could not connect to Analytics service");
                            return;
                        } else if (!this.mIAnalyticsFramework.asBinder().isBinderAlive()) {
                            Log.e(SPSAAnalyticsHandler.TAG, "AnalyticsFramework binder is not alive, Binding again");
                            this.mIAnalyticsFramework = null;
                            this.mIAnalyticsFramework = getServiceWithRepeatedTry();
                        }
                        if (this.mIAnalyticsFramework == null) {
                            Log.e(SPSAAnalyticsHandler.TAG, "something is wrong, could not connect to Analytics service");
                            return;
                        } else if (bundle != null) {
                            try {
                                this.mIAnalyticsFramework.uploadStatus(bundle.uploadId, bundle.uploadStatus, bundle.bundle);
                                return;
                            } catch (RemoteException e) {
                                Log.e(SPSAAnalyticsHandler.TAG, "Exception while calling uploadStatus");
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            Log.e(SPSAAnalyticsHandler.TAG, "upload status bundle is null");
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Returns one of the PackageManager COMPONENT_ENABLED_STATE values. Callers act only on
     * DISABLED, so DEFAULT and ENABLED are treated alike.
     */
    private int getResetComponentState() {
        Log.d(TAG, "getResetComponentState");
        int lState = this.mContext.getPackageManager().getComponentEnabledSetting(new ComponentName(this.mContext, FactoryResetDetector.class));
        Log.d(TAG, "current state is:" + lState);
        return lState;
    }

    public String getmSession() {
        return this.mAnalyticContext.getmSession();
    }

    public ISPSAUploadDelegate getmUploadDelegate() {
        return this.mUploadDelegate;
    }

    /**
     * Creates the handler on first use, which also queues CHECK_RESET ahead of this event.
     */
    public void postEvent(SPSAAnalyticEvent event) {
        if (this.mHandler == null) {
            prepareHandler();
        }
        Log.d(TAG, "postEvent:" + event);
        if (event.getType().equals(SPSAAnalyticEvent.Type.RESET_APP_SUCESS)) {
            Log.d(TAG, "RESET type is a special case, delaying the delivery to the AFW, so that it is delivered properly");
            // The component is disabled before the delayed message is queued, so the disabled
            // state the handler checks is already in place.
            setEnableStateForResetComponent(false);
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(ANALYTICS_ACTION_UPLOAD_EVENT, event), ANALYTIC_HANDLER_RESET_POST_DELAY);
            return;
        }
        this.mHandler.obtainMessage(ANALYTICS_ACTION_UPLOAD_EVENT, event).sendToTarget();
    }

    public void prepareHandler() {
        // Builds the handler on this thread's looper and queues a check for a reset event that was
        // never delivered.
        this.mHandler = new EventHandler(getLooper());
        this.mHandler.obtainMessage(ANALYTICS_ACTION_CHECK_RESET).sendToTarget();
    }

    private void setEnableStateForResetComponent(boolean setReset) {
        Log.d(TAG, "enableResetComponet");
        if (setReset) {
            // DONT_KILL_APP keeps the app process alive across the change.
            this.mContext.getPackageManager().setComponentEnabledSetting(new ComponentName(this.mContext, FactoryResetDetector.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            this.mContext.getPackageManager().setComponentEnabledSetting(new ComponentName(this.mContext, FactoryResetDetector.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // Reads the state back only so the log shows what the package manager now holds.
        Log.d(TAG, "updated state is:" + this.mContext.getPackageManager().getComponentEnabledSetting(new ComponentName(this.mContext, FactoryResetDetector.class)));
    }

    public void setAppPkgName(String pkgName) {
        this.mAnalyticContext.setmAppPackageName(pkgName);
    }

    public void setAppVersion(String appVersion) {
        this.mAnalyticContext.setmAppVersion(appVersion);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Setting the delegate is one of the calls that creates the handler, and with it the reset
     * check.
     */
    public void setmUploadDelegate(ISPSAUploadDelegate mUploadDelegate) {
        this.mUploadDelegate = mUploadDelegate;
        if (this.mHandler == null) {
            prepareHandler();
        }
    }

    /**
     * The three values are queued and sent on the handler thread, in order with any events posted
     * before them.
     */
    public void uploadStatus(String uploadId, String uploadStatus, Bundle bundle) {
        if (this.mHandler == null) {
            prepareHandler();
        }
        Log.d(TAG, "uploadStatus:" + uploadId + ", status:" + uploadStatus);
        this.mHandler.obtainMessage(ANALYTICS_ACTION_APP_UPLOAD_STATUS, new UploadStatusBundle(uploadId, uploadStatus, bundle)).sendToTarget();
    }

    /**
     * Each instance gets a fresh random session id, which getmSession returns and the tracker
     * stamps on every event it creates. With this constructor the context must be supplied later
     * through setContext.
     */
    public SPSAAnalyticsHandler(String threadName) {
        super(threadName);
        this.mData = new ContentValues();
        this.mContext = null;
        this.mAnalyticContext = new SPSAAnalyticContext();
        this.mAnalyticContext.setSessionId(UUID.randomUUID().toString());
    }

    public SPSAAnalyticsHandler(String threadName, Context context) {
        super(threadName);
        this.mData = new ContentValues();
        this.mContext = context;
        this.mAnalyticContext = new SPSAAnalyticContext();
        this.mAnalyticContext.setSessionId(UUID.randomUUID().toString());
    }
}
