/*
 * Runs card requests against a remote payment service. It binds through SpsCardManagerStub, casts
 * the delivered stub to ISpsCardManager, and calls getPaymentCards or registerCard on it. Each
 * public call first runs resetStub, which clears the retry counter and rebuilds the stub for
 * another service package when the app id changes. Results reach the caller by being set on the
 * given SpsSubTask before the OnCompletionListener is called, either from the remote listener or
 * callback or from a failure path. Both calls share the ClientInfoRequest held here, which
 * setRequest can replace.
 */
package com.samsung.android.sps.sdk.card;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.OnCompletionListener;
import com.samsung.android.sps.sdk.SpsManager;
import com.samsung.android.sps.sdk.SpsResult;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.internal.SpsCallbackInternal;
import com.samsung.android.sps.sdk.internal.SpsCardManagerStub;

public class SpsCardManager
  extends SpaySdk
{
  private static final String TAG = "SPSSDK[SpsCardManager]";
  /**
   * Starts at 2, so a first call with appId 2 keeps the stub built in the constructor, while a
   * call with appId 1 rebuilds it.
   */
  private int mAppId = 2;
  /**
   * Counts onReceivedStub deliveries since the last resetStub; both request kinds share it.
   */
  private int mRetryCount = 0;
  private ClientInfoRequest request;
  private SpsCardManagerStub spsCardManagerStub;
  
  public SpsCardManager(Context context, ClientInfoRequest request)
  {
    super(context, request.getSpayPartnerInfo());
    this.request = request;
    // Rejects a context or partner info that lacks a service id before any binding is set up.
    if (!isValidContextAndServiceId(this.partnerInfo)) {
      throw new NullPointerException("Context and PartnerInfo.serviceId have to be set.");
    }
    // Creates the partner data Bundle when it is absent, so the SDK version can always be stored
    // in it.
    if (getPartnerInfo().getData() == null) {
      getPartnerInfo().setData(new Bundle());
    }
    getPartnerInfo().getData().putString("sdkVersion", getVersionName());
    this.spsCardManagerStub = new SpsCardManagerStub.Builder(context).build();
  }
  
  // Rebinds to the billing app (appId 1) or the Samsung Pay app when the target app changes
  private void resetStub(int appId)
  {
    // The counter resets on every call, even when the app id is unchanged, so each request gets
    // one fresh stub delivery.
    this.mRetryCount = 0;
    if (appId != this.mAppId)
    {
      this.mAppId = appId;
      // The old connection is dropped before the new stub is built, so only one binding stays
      // open.
      this.spsCardManagerStub.disConnectStub();
      String service;
      if (this.mAppId == 1) {
        service = "com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService";
      } else {
        service = "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
      }
      String servicePackage;
      if (this.mAppId == 1) {
        servicePackage = "com.sec.android.app.billing";
      } else {
        servicePackage = "com.samsung.android.spay";
      }
      Log.d("SPSSDK[SpsCardManager]", "reconnecting stub.... service=" + service + ", pkgname=" + servicePackage);
      this.spsCardManagerStub = new SpsCardManagerStub.Builder(this.context).setService(service).setServicePackage(servicePackage).build();
    }
  }
  
  public int getPaymentCards(final SpsManager.SpsSubTask<SpsResult> task, int appId, final String transactionId, final int supportCode, final OnCompletionListener<SpsResult> listener)
  {
    resetStub(appId);
    Log.d("SPSSDK[SpsCardManager]", "SPS<==> binding app to appId " + this.mAppId);
    // A one-element array lets the anonymous connector store the service's return value. The
    // method returns whatever the array holds when connectStub returns, which is -1 if
    // onReceivedStub has not run by then.
    final int[] respCode = { -1 };
    this.spsCardManagerStub.connectStub(new StubConnector()
    {
      // Set once a result has been sent to the listener, so a later bind failure only disconnects
      // and does not report a second result.
      private boolean taskCompleted = false;
      
      public void onFailed(ServiceHelper.BindingResult bindingResult)
      {
        Log.e("SPSSDK[SpsCardManager]", "SPS<==> getPaymentCards: Bind failed! reason: " + bindingResult);
        if (this.taskCompleted)
        {
          Log.d("SPSSDK[SpsCardManager]", "SPS<==> getPaymentCards task completed.");
          SpsCardManager.this.spsCardManagerStub.disConnectStub();
          return;
        }
        SpsResult spsResult = new SpsResult();
        // Only a disconnected service gets a status (flag 2, reason -113); any other binding
        // result is reported as an SpsResult with no status set.
        if (bindingResult == ServiceHelper.BindingResult.DISCONNECTED_SERVICE) {
          spsResult.setStatusResult(new SpsStatus.Builder().setStatsFlag(2).setExtraReason(-113).build());
        }
        task.setResult(spsResult);
        listener.onComplete(task);
        SpsCardManager.this.spsCardManagerStub.disConnectStub();
      }
      
      public void onReceivedStub(Object stub)
      {
        // Only the first delivery of the stub issues the request; binder retries are ignored
        if (SpsCardManager.this.mRetryCount++ > 0)
        {
          Log.d("SPSSDK[SpsCardManager]", "getPaymentCards: Calling from binder retry, disable it");
          return;
        }
        ISpsCardManager manager = (ISpsCardManager)stub;
        try
        {
          // The anonymous listener runs when the service reports the cards: it sets the result,
          // notifies the caller and marks the task done.
          respCode[0] = manager.getPaymentCards(SpsCardManager.this.request, supportCode, transactionId, new SpsCardListListener()
          {
            public void onComplete(ClientInfoRequest request, SpsResult result)
            {
              task.setResult(result);
              listener.onComplete(task);
              taskCompleted = true;
            }
          });
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          SpsResult spsResult = new SpsResult();
          // A failed remote call is reported with the same status as a disconnected service.
          spsResult.setStatusResult(new SpsStatus.Builder().setStatsFlag(2).setExtraReason(-113).build());
          task.setResult(spsResult);
          listener.onComplete(task);
          this.taskCompleted = true;
        }
      }
    });
    return respCode[0];
  }
  
  public void registerCard(final SpsManager.SpsSubTask<SpsStatus> task, int appId, final String jsonAddresses, final OnCompletionListener<SpsStatus> listener)
  {
    Log.d("SPSSDK[SpsCardManager]", "SPS<==> registerCard: appId =" + appId + ", mAppId = " + this.mAppId);
    resetStub(appId);
    this.spsCardManagerStub.connectStub(new StubConnector()
    {
      public void onFailed(ServiceHelper.BindingResult bindingResult)
      {
        Log.d("SPSSDK[SpsCardManager]", "SPS<===>: bindingResult=" + bindingResult);
        // Here the failure reason is the binding result's enum ordinal rather than a fixed code.
        task.setResult(new SpsStatus.Builder().setStatsFlag(2).setExtraReason(bindingResult.ordinal()).build());
        listener.onComplete(task);
      }
      
      public void onReceivedStub(Object stub)
      {
        Log.d("SPSSDK[SpsCardManager]", "Register card : onReceivedStub: ");
        // Follows the same one-delivery rule as getPaymentCards: with mRetryCount at 0 the request
        // goes out and the counter becomes 1, and any later delivery returns early.
        if (SpsCardManager.this.mRetryCount++ > 0)
        {
          Log.d("SPSSDK[SpsCardManager]", "getPaymentCards: Calling from binder retry, disable it");
          return;
        }
        ISpsCardManager manager = (ISpsCardManager)stub;
        try
        {
          // SpsCallbackInternal receives the remote result for this task and is built with the
          // task, context and listener it reports to.
          SpsCallbackInternal callback = new SpsCallbackInternal<>(task, SpsCardManager.this.context, listener);
          if (jsonAddresses == null) {
            Log.d("SPSSDK[SpsCardManager]", "SPS<==> jsonAddr is null ");
          }
          // The address list, even when null, is set on the shared request object before that
          // request is sent.
          SpsCardManager.this.request.setAddressList(jsonAddresses);
          manager.registerCard(SpsCardManager.this.request, callback);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          // A failed remote call reports flag 2 with the DISCONNECTED_SERVICE ordinal, the same
          // format onFailed uses.
          task.setResult(new SpsStatus.Builder().setStatsFlag(2).setExtraReason(ServiceHelper.BindingResult.DISCONNECTED_SERVICE.ordinal()).build());
          listener.onComplete(task);
        }
      }
    });
  }
  
  /**
   * Replaces the request that the next getPaymentCards or registerCard call sends.
   */
  public void setRequest(ClientInfoRequest request)
  {
    this.request = request;
  }
}
