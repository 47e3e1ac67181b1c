/*
 * Receives the remote service's completion callback and turns it into either an activity launch or
 * a finished task for the caller. onComplete routes by code: 1, 2 and 4 start the activity named
 * in the data bundle, while 3, 5, 6 and 7 read an SpsStatus from the bundle, store it in the task
 * and call the listener. Status codes depend on task being set, and only the three-argument
 * constructor sets it.
 */
package com.samsung.android.sps.sdk.internal;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.OnCompletionListener;
import com.samsung.android.sps.sdk.SpsConstants;
import com.samsung.android.sps.sdk.SpsManager;
import com.samsung.android.sps.sdk.SpsStatus;

/**
 * Class to handle callbacks from SPS::
 *
 */
public class SpsCallbackInternal<T> extends ISpsCallback.Stub {
    private static final String TAG = "[SPSSDK]-SpsCallback";

    private OnCompletionListener<T> listener;
    private T resultCode;
    private Context context;
    private SpsManager.SpsSubTask task;

    //======================================================
    public SpsCallbackInternal(SpsManager.SpsSubTask task, Context context, OnCompletionListener<T> listener){
        this(context, listener);
        this.task = task;
    }

    public SpsCallbackInternal(Context context,
                          OnCompletionListener<T> listener){
        this.listener = listener;
        this.context = context;
    }


    //======================================================
    private void doLaunchSpsActivity(Bundle data, ClientInfoRequest clientInfoRequest){
        try {
            Intent intent = new Intent();
            // A Service context has no task of its own, so starting an activity from it needs
            // NEW_TASK. An activity context uses SINGLE_TOP, so an instance already on top is
            // reused.
            if (context instanceof Service) {
                Log.d(TAG, "Context is of service");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else {
                Log.d(TAG,"Context is of activity");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            Log.d(TAG, "doLaunchSpsActivity: launching activity " + data.getString("className"));
            intent.setComponent(
                    new ComponentName(data.getString("packageName"),
                            data.getString("className")));
            intent.putExtra("sdkVersion", clientInfoRequest.getSdkVersion());
            intent.putExtra("sdk_version", clientInfoRequest.getClientVersionName());
            // The primitive address is passed once in the intent, and then the request's address
            // list is cleared.
            if(clientInfoRequest!=null && clientInfoRequest.getPrimitiveAddress()!=null) {
                intent.putExtra("address", clientInfoRequest.getPrimitiveAddress());
                clientInfoRequest.setAddressList(null);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void parseStatusResult(Bundle data, ClientInfoRequest clientInfo){
        Log.d(TAG, "SPS<==> parseStatusResult: ");
        // The bundle came over binder, so its class loader is set to the SDK's before the
        // SpsStatus parcelable is read; otherwise unparceling can fail to find the class.
        data.setClassLoader(SpsStatus.class.getClassLoader());
        SpsStatus status = data.getParcelable("spsstatus");
        // A missing status becomes a failed status with an internal-error reason, so the listener
        // still receives a result. Ready or success statuses get their extra reason reset to none.
        if (status==null){
            status = new SpsStatus.Builder()
                    .setStatsFlag(SpsConstants.SPS_STATUS_FAIL)
                    .setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_INTERNAL).build();

            Log.e(TAG, "SPS<==> null status! building internal error code: " +status.getStatus()+", extra reason:"+status.getExtraReason());
        }else if(status.getStatus()==SpsConstants.SPS_READY || status.getStatus()==SpsConstants.SPS_STATUS_SUCCESS){
            status.setExtraReason(SpsConstants.SPS_EXTRA_REASON_ERROR_NONE);
        }
        Log.i(TAG, "SPS<==> status: "+status.getStatus()+", extra reason: "+status.getExtraReason());
        task.setResult(status);
        listener.onComplete(task);
    }

    //======================================================
    public T getResult() {
        return resultCode;
    }

    //======================================================
    @Override
    public void onComplete(ClientInfoRequest clientInfoRequest, int errorCode, Bundle data) {
        // Codes not listed, such as 0, are ignored: no activity starts and the listener is not
        // called.
        switch(errorCode){

            case 1:
            case 2: {
                doLaunchSpsActivity(data, clientInfoRequest);
                break;
            }
            case 4: {
                doLaunchSpsActivity(data, clientInfoRequest);
                break;
            }
            case 3:
            case 5:
            case 6:
            case 7:{
                parseStatusResult(data, clientInfoRequest);
                break;
            }
            default:
                break;
        }
    }
}
