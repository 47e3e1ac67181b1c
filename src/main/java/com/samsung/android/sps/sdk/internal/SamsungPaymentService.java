/*
 * Client-side entry point of the payment SDK that binds to one of two remote service apps and
 * relays their answers to the caller's listeners. The status queries (getSamsungPayStatus,
 * getBillingStatus) rebuild the shared spsStub when mServiceAppName names a different service,
 * then connect and call the ISamsungPaymentService binder directly. setupApplication and
 * manageProfile pick their target through resetStub and pass an SpsCallbackInternal to the remote
 * side, which completes the caller's task later. The fields spsStub, mAppId, mServiceAppName,
 * mRetryCount and request are shared by every call, so overlapping calls on one instance see each
 * other's changes. activateSamsungPay and goToSpayUpdatePage instead start an activity of the
 * wallet app through PublicMethod.
 */
package com.samsung.android.sps.sdk.internal;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PublicMethod;
import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISamsungPaymentService;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.OnCompletionListener;
import com.samsung.android.sps.sdk.SpsManager;
import com.samsung.android.sps.sdk.SpsStatus;

/**
 * Samsung Pay Service
 *
 */
public class SamsungPaymentService extends SpaySdk {
    private static final String TAG = "[SPSSDK]-SpsHelper";
    /**
     * Selects the app that resetStub targets: 1 means the billing package, and any other value
     * means the wallet service. It starts at 2, so a first resetStub(2) on an existing stub keeps
     * that stub.
     */
    private int mAppId = 2;  //default
    private static final int OPT_GET_SPAY_STATUS = 0;
    private static final int OPT_ACTIVATE_SPAY = 1;
    private static final int OPT_GET_WALLET_INFO = 2;
    /**
     * Counts stub deliveries for the current call. Each public call resets it to 0, and
     * onReceivedStub uses it to ignore a second delivery of the stub, such as one coming from a
     * binder retry.
     */
    private int mRetryCount = 0;


    private static final int OPT_ANALYTICS = 10;

    /**
     * Request sent with every remote call. setRequest replaces it and manageProfile writes the
     * address list into it, so those changes carry over to later calls.
     */
    private ClientInfoRequest request;
    private SpsStub spsStub;
    /**
     * Name of the service the current spsStub targets. It starts null, so the first status query
     * on an instance always rebuilds the stub.
     */
    private String mServiceAppName;


    //===============================================================
    public SamsungPaymentService(Context context, ClientInfoRequest request) {
        // Passes the request's partner info up to the superclass; the check below then requires
        // both it and the context to be usable.
        super(context, request.getSpayPartnerInfo());
        Log.d(TAG, "Partner SDK version : " + getVersionName());
        this.request = request;
        if (this.isValidContextAndServiceId(partnerInfo) == false) {
            throw new NullPointerException("Context and PartnerInfo.serviceId have to be set.");
        }

        // Makes sure a data bundle exists so the SDK version can be stored in it and travel with
        // the partner info.
        if(getPartnerInfo().getData() == null) {
            getPartnerInfo().setData(new Bundle());
        }
        getPartnerInfo().getData().putString("sdkVersion", getVersionName());

        spsStub = new SpsStub.Builder(context).build();
    }

    /**
     * Returns the status's data bundle, or a new one when it has none, with "extra_reason" added
     * only when the extra reason is nonzero. For example, an extra reason of 0 yields the bundle
     * without that key.
     */
    private Bundle addExtraReason(SpsStatus status) {
        Bundle dummy = status.getData();
        if(dummy==null) dummy = new Bundle();
        if(status.getExtraReason()!=0) {
            Log.d(TAG, "extraReason = " + status.getExtraReason());
            dummy.putInt("extra_reason", status.getExtraReason());
        }else{
            Log.d(TAG, "addExtraReason: No Extra Data!");
        }
        return dummy;
    }

    /**
     * Points spsStub at the service for appId before a task call. With no stub it builds one for
     * the wallet service; otherwise it rebuilds only when appId differs from mAppId. For example,
     * mAppId 2 and appId 1 drops the old stub and targets the billing package, while appId 2 keeps
     * the current stub. These builders set no action, unlike the ones in the status queries.
     * mRetryCount is cleared first so the new call's first stub delivery is handled.
     */
    private void resetStub(int appId) {
        mRetryCount = 0;
        if (spsStub == null) {
            spsStub = new SpsStub.Builder(context)
                    .setService("com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService")
                    .setServicePackage("com.samsung.android.spay")
                    .build();
        } else if (appId != mAppId) {
            mAppId = appId;
            spsStub.disConnectStub();
            String service;
            if (mAppId == 1)
                service = "com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService";
            else
                service = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";

            String pkgName;
            if (mAppId == 1)
                pkgName = "com.sec.android.app.billing";
            else
                pkgName = "com.samsung.android.spay";

            Log.d(TAG, "reconnecting stub.... service=" + service + ", pkgname=" + pkgName);
            // Records the target so a later status query for the same service reuses this stub
            // instead of rebuilding it.
            mServiceAppName = service;

            spsStub = new SpsStub.Builder(context)
                    .setService(service)
                    .setServicePackage(pkgName)
                    .build();
        }
    }


    //===============================================================
    public void activateSamsungPay() {
        Log.d(TAG, "activateSamsungPay() : SDK API Level = 1.1");
        new PublicMethod(context, getPartnerInfo(), SdkApiLevel.LEVEL_1_1.getLevel()) {
            @Override
            public void run(int errorCode, Bundle data) {
                if(errorCode == 0){
                    Log.w(TAG,"activateSamsungPay init error " + errorCode);
                    return;
                }

                Intent intent = new Intent();
                // The wallet's launcher activity class is looked up at run time and used as the
                // explicit component of the intent.
                String className = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.spay").getComponent().getClassName();
                intent.setComponent(new ComponentName("com.samsung.android.spay", className));
                // NEW_TASK lets the activity start from a context that is not itself an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("activate_sp_from_sdk", true);
                Log.d(TAG, "ACTIVATE_SP_FROM_SDK");
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Samsung Pay Activity not found");
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Fails fast with NullPointerException for a null listener, so the problem shows at the call
     * rather than later inside a callback.
     */
    protected void checkValidListener(StatusListener listener) {
        if (listener == null) {
            Log.e(TAG, "getSamsungPayStatus: " + "Cb is null.You should set first.");
            throw new NullPointerException("Cb is null.You should set first.");
        }
    }

    public void getBillingStatus(final StatusListener listener){
        Log.d(TAG, "getBillingAppStatus()");
        // Cleared before connecting so the first onReceivedStub of this call goes ahead.
        mRetryCount = 0;
        mAppId = 1;
        // Rebuilds the stub only when the previous target was not the billing service; the old
        // stub is disconnected before it is replaced.
        if(!"com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService".equals(mServiceAppName)){
            mServiceAppName = "com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService";
            spsStub.disConnectStub();
           spsStub = new SpsStub.Builder(context).setService("com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService").setAction("com.samsung.android.sps.sdk.service.CommonService").setServicePackage("com.sec.android.app.billing").build();
        }
        spsStub.connectStub(new StubConnector() {
            // Set after onSuccess, so a later onFailed on the same connector only disconnects
            // instead of also reporting a failure.
            private boolean taskCompleted = false;

            @Override
            public void onReceivedStub(Object stub) {
                ISamsungPaymentService cs = (ISamsungPaymentService) stub;
                try {
                    // Post-increment: the first delivery sees 0 and continues, while later
                    // deliveries see a positive count and return.
                    if(mRetryCount++>0){
                        Log.d(TAG, "getBillingStatus: Calling from binder retry, disable it");
                        return;
                    }
                    SpsStatus status = cs.getBillingAppStatus(request);
                    if (status != null) {
                        if(taskCompleted) return;
                        Log.d(TAG, "SPS<==>getSpsStatus::getBillingStatus: " + status.getData() + ",extraReason:" + status.getExtraReason());
                        Bundle bundle = addExtraReason(status);
                        listener.onSuccess(status.getStatus(), bundle);
                        taskCompleted = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ServiceHelper.BindingResult result) {
                Log.e(TAG, "SPS<==> onFailed: " + result);
                if(taskCompleted) {
                    Log.d(TAG, "SPS<==>[Billing] task is already completed");
                    spsStub.disConnectStub();
                }else {
                    // The binding result is mapped to an error code and reported with an empty
                    // bundle. The stub is disconnected in both branches.
                    int errorCode = SpsCommonUtils.getErrorCode(result);
                    Bundle bundle = new Bundle();
                    listener.onFail(errorCode, bundle);
                    spsStub.disConnectStub();
                }

            }
        });
    }

    public void getSamsungPayStatus(final StatusListener listener) {
        Log.d(TAG, "getSamsungPayStatus()");
        mRetryCount = 0;
        mAppId = 2;
        // Same reuse rule as the billing query, applied to the wallet service.
        if(!"com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService".equals(mServiceAppName)){
            mServiceAppName = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
            spsStub.disConnectStub();
           spsStub = new SpsStub.Builder(context).setService("com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService").setAction("com.samsung.android.sps.sdk.service.CommonService").setServicePackage("com.samsung.android.spay").build();
        }
        spsStub.connectStub(new StubConnector() {
            private boolean taskCompleted = false;

            private Bundle readResultBundle(SpsStatus status) {
                Bundle dummy = new Bundle();
                dummy.putInt("reason", status.getExtraReason());
                return dummy;
            }

            @Override
            public void onReceivedStub(Object stub) {
                ISamsungPaymentService cs = (ISamsungPaymentService) stub;
                try {
                    // Same single-delivery guard as the billing query.
                    if(mRetryCount++>0) {
                        Log.d(TAG, "getSamsungPayStatus: Calling from binder retry, disable it");
                        return;  //do not continue anymore
                    }
                    SpsStatus status = cs.getSamsungPayStatus(request);
                    if (status != null) {
                        Log.d(TAG, "SPS<==>getSpsStatus::getSamsungPayStatus: " + status.getStatus() + ", extra reason:" + status.getExtraReason());
                        Bundle bundle = addExtraReason(status);
                        listener.onSuccess(status.getStatus(), bundle);
                        taskCompleted = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ServiceHelper.BindingResult result) {
                Log.e(TAG, "SPS<==> getSamsungPayStatus connection failed!");
                if(taskCompleted) {
                    Log.d(TAG, "SPS<==>[Spay] task is already completed");
                    spsStub.disConnectStub();
                }else {
                    Bundle bundle = new Bundle();
                    // The failure bundle carries a fixed extra reason of -104 next to the mapped
                    // error code.
                    bundle.putInt("extra_reason", -104);
                    int errorCode = SpsCommonUtils.getErrorCode(result);
                    listener.onFail(errorCode, bundle);
                }
            }
        });
    }

    /**
     * Reads an Android system property through reflection on SystemProperties.get(key, default)
     * with an empty default. Any exception, including a missing class or method, yields "", so
     * callers get a string rather than an exception.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void goToSpayUpdatePage() {
        Log.d(TAG, "goToSpayUpdatePage() : SDK API Level = 1.2");
        new PublicMethod(context, getPartnerInfo(), SdkApiLevel.LEVEL_1_2.getLevel()) {
            @Override
            public void run(int errorCode, Bundle data) {
                if(errorCode == 0){
                    Log.w(TAG,"goToSpayUpdatePage init error " + errorCode);
                    return;
                }

                Log.d(TAG, "goToSpayUpdatePage");
                int spayVersion = 0;
                try {
                    // Integer division drops the low five digits; for example, versionCode
                    // 210012345 / 100000 = 2100, which meets the threshold below. A missing wallet
                    // package ends the call without any launch.
                    spayVersion = context.getPackageManager().getPackageInfo("com.samsung.android.spay", 0).versionCode / 100000;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "SamsungPay App is not found.");
                    return;
                }

                // An unreadable property gives "", which is not "KR", so only the version decides
                // the branch in that case.
                String countryCode = getSystemProperty("ro.csc.countryiso_code");
                countryCode = countryCode.toUpperCase();

                Intent intent = new Intent();
                // A value of 2100 or higher outside KR opens a deep link with ACTION_VIEW;
                // otherwise the wallet's launcher activity is started directly.
                if (spayVersion >= 2100 && !"KR".equals(countryCode)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("samsungpay://launch?action=aboutsamsungpay"));
                } else {
                    String className = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.spay").getComponent().getClassName();
                    intent.setComponent(new ComponentName("com.samsung.android.spay", className));
                }

                // CLEAR_TASK combined with NEW_TASK clears any existing task of the target before
                // the activity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Samsung Pay Activity not found");
                    e.printStackTrace();
                }

            }
        };
    }

    //================================================
    protected void sendMsgForStatusListener(Object ob, int what, int status, Bundle extra) {
        // Posts to the main-looper handler so the listener runs on the main thread. ob must be a
        // StatusListener when what is 0 or 1, because the handler casts it.
        Message msg = Message.obtain(mHanderForInternalListener);
        msg.obj = ob;
        msg.what = what;
        msg.arg1 = status;
        msg.setData(extra);
        mHanderForInternalListener.sendMessage(msg);
    }

    /**
     * Dispatches by what: 0 calls onSuccess and 1 calls onFail, each with arg1 as the status and
     * the message data as the bundle. A value of 2 is dropped silently, and any other value is
     * only logged.
     */
    protected Handler mHanderForInternalListener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ((StatusListener)msg.obj).onSuccess(msg.arg1, msg.getData());
                    return;
                case 1:
                    ((StatusListener)msg.obj).onFail(msg.arg1, msg.getData());
                    return;
                case 2:
                    return;
                default:
                    Log.e(TAG, "sdk can not catch listener from SPay.");
                    return;
            }
        }
    };

//SPS SDK API call

    public void setRequest(ClientInfoRequest request) {
        this.request = request;
    }

    public void setServiceAppName(String packageName) {
        mServiceAppName = packageName;
    }



    /**
     * Connects to the service of the given app and asks it to set up the application
     * for the current request; the result is reported through the listener.
     */
    public void setupApplication(int appId, SpsManager.SpsSubTask task, OnCompletionListener<SpsStatus> listener) {
        // Chooses the target service, reuses or rebuilds spsStub and clears mRetryCount before
        // connecting.
        resetStub(appId);
        spsStub.connectStub(new StubConnector() {
            @Override
            public void onReceivedStub(Object stub) {
                Log.d(TAG, "SPS<==>, setupApplication");
                ISamsungPaymentService cs = (ISamsungPaymentService) stub;
                try {
                    // The increment marks the request as sent, so a later onFailed on this
                    // connector does not complete the task again, and a repeated delivery returns
                    // early.
                    if(mRetryCount++>0) {
                        Log.d(TAG, "setupApplication: Disable binder retry ");
                        return;
                    }
                    // The result arrives asynchronously through SpsCallbackInternal, which fills
                    // in and completes the task.
                    cs.setupApplication(request, new SpsCallbackInternal<SpsStatus>(task, context,listener));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ServiceHelper.BindingResult result) {
                // Only a failure before the request was sent completes the task.
                if(mRetryCount++ == 0) {
                    // The failure is reported as a status with flag 2 and the BindingResult's
                    // ordinal as extra reason, so that value depends on the enum's declaration
                    // order.
                    task.setResult(new SpsStatus.Builder().setStatsFlag(2).setExtraReason(result.ordinal()).build());
                    listener.onComplete(task);
                }
            }
        });
    }

    /**
     * Connects to the service of the given app and asks it to manage the profile,
     * passing the given address list along with the request if there is one.
     */
       public void manageProfile(SpsManager.SpsSubTask<SpsStatus> task, int appId, String jsonAddr, OnCompletionListener<SpsStatus> listener) {
        resetStub(appId);
        spsStub.connectStub(new StubConnector() {
            @Override
            public void onReceivedStub(Object stub) {
                ISamsungPaymentService cs = (ISamsungPaymentService) stub;
                try {
                    // Checks without incrementing. The count rises only after manageProfile
                    // returns, so a RemoteException leaves it at 0 and a later onFailed still
                    // completes the task.
                    if(mRetryCount >0){
                        Log.d(TAG, "manageProfile: Coming from binder retry, return");
                        return;
                    }
                    if(jsonAddr!=null) {
                        // The address list is written into the shared request and stays there for
                        // later calls; a null jsonAddr leaves any earlier list in place.
                        request.setAddressList(jsonAddr);
                    }else{
                        Log.d(TAG, "SPS<==> jsonAddr is null ");
                    }
                    SpsCallbackInternal<SpsStatus> temp = new SpsCallbackInternal<SpsStatus>(task, context,listener);
                    cs.manageProfile(request, temp);
                    mRetryCount++;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ServiceHelper.BindingResult result) {
                // Only a failure before the request was sent completes the task.
                if(mRetryCount++ == 0) {
                    task.setResult(new SpsStatus.Builder().setStatsFlag(2).setExtraReason(result.ordinal()).build());
                    listener.onComplete(task);
                }
            }
        });
    }

    //=============================================
    /**
     *
     * Class to handle callbacks of type ISpsCallback; currently unused.
     */
    private class ManageProfileCallback extends ISpsCallback.Stub{
        OnCompletionListener<Void> listener;

        public ManageProfileCallback(OnCompletionListener<Void> listener){
            this.listener=listener;
        }

        /**
         * Starts the activity named by the bundle's packageName and className, then completes the
         * listener with null. If the activity is missing, the exception is printed and the
         * listener is not called.
         */
        void doLaunchProfile(Bundle data){
            try {
                Intent intent = new Intent();
                if (context  instanceof Service) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }else{
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                intent.setComponent(
                        new ComponentName(data.getString("packageName"),
                                data.getString("className")));
                context.startActivity(intent);
                listener.onComplete(null);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onComplete(ClientInfoRequest request, int errorCode, Bundle data) {
            // Only code 1 launches the profile activity; every other code is ignored.
            switch(errorCode){
                case 1: {
                    doLaunchProfile(data);
                    break;
                }
                default:
                    break;
            }

        }
    }
}
