/*
 * Client entry point that sends a payment request to a bound remote service. The constructor
 * checks the context and partner info, records the SDK version in the partner data bundle and
 * builds a stub for the default service, app id 2. payWithSamsung first validates the payment info
 * locally and completes the listener at once on failure. Otherwise resetStub selects the service
 * for the given app id, and the connection callback calls initiateSession with the stored request.
 * mRetryCount is shared by resetStub and both connector callbacks, so each attempt acts on at most
 * one binder delivery or failure.
 */
package com.samsung.android.sps.sdk.payment;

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
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.internal.SpsCallbackInternal;
import com.samsung.android.sps.sdk.internal.SpsPaymentManagerStub;

/**
 * Use to process a payment using guest card information.
 */
public class SpsPaymentManager extends SpaySdk {

    private static final String TAG = "SPSSDK:[PaymentManager]";

    private SpsPaymentManagerStub mPaymentStub;
    private ClientInfoRequest request;
    private int mAppId = 2;
    private int mRetryCount = 0;

    /**
     * Constructs an instance of SpsPaymentManager class
     *
     * @param context
     * @param request
     * @throws NullPointerException
     */
    public SpsPaymentManager(Context context, ClientInfoRequest request) {
        // request is dereferenced before any check, so a null request throws NullPointerException
        // here.
        super(context, request.getSpayPartnerInfo());
        this.request = request;
        if (!isValidContextAndServiceId(partnerInfo)) {
            throw new NullPointerException("Context and PartnerInfo.serviceId have to be set.");
        }
        // Creates the bundle when it is absent so the following putString has somewhere to write.
        if (getPartnerInfo().getData() == null)
            getPartnerInfo().setData(new Bundle());
        getPartnerInfo().getData().putString("sdkVersion", getVersionName());
        // mPaymentStub is still null here, so this always takes the lazy branch and targets the
        // default service.
        resetStub(mAppId);
    }

    /**
     * Zeroes the retry count on every call. The stub is rebuilt only when appId differs from
     * mAppId; for example, after construction with 2, a call with 1 disconnects and builds the
     * billing stub, and a second call with 1 reuses it.
     */
    private void resetStub(int appId) {
        mRetryCount = 0;
        if (mPaymentStub == null) {
            /* Lazy initialization */
            mPaymentStub = new SpsPaymentManagerStub.Builder(context)
                    .setService("com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService")
                    .setServicePackage("com.samsung.android.spay")
                    .build();
        } else {
            if (appId != mAppId) {
                mAppId = appId;
                mPaymentStub.disConnectStub();
                // app id 1 is the billing app, anything else is the Samsung Pay app
                String service = (mAppId == 1)?
                        "com.sec.android.app.billing.unifiedpayment.feature.sps.service.SpsBillingSDKService":
                        "com.samsung.android.spay.sps.sdkclient.service.SpsSpaySDKService";
                String pkgname = (mAppId == 1)?
                        "com.sec.android.app.billing":"com.samsung.android.spay";

                Log.d(TAG, "reconnecting stub.... " + "service=" + service + ", pkgname=" + pkgname);
                mPaymentStub = new SpsPaymentManagerStub.Builder(context)
                        .setService(service)
                        .setServicePackage(pkgname)
                        .build();
            }
        }
    }

    /**
     * Starts from status 0 with reason -999. Any missing card, amount, transaction id, currency,
     * merchant name, card id or billing address sets status 2 and reason -102. A builder-made
     * SpsPaymentInfo already holds an integer amount string such as "1234", which passes the
     * numeric check.
     */
    private SpsStatus validatePaymentInfo(SpsPaymentInfo paymentInfo) {
        SpsStatus status = new SpsStatus.Builder()
                .setStatsFlag(0)
                .setExtraReason(-999).build();

        // check set values
        if(paymentInfo == null || paymentInfo.getCardInfo() == null) {
            Log.e(TAG, "validatePaymentInfo: cardinfo is null");
            status.setStatus(2);
            status.setExtraReason(-102);
        } else {
            // check for amount and etc
            if(paymentInfo.getAmount() == null || !isNumeric(paymentInfo.getAmount())
                    ||paymentInfo.getTransactionId() == null
                    || paymentInfo.getCurrency() == null
                    || paymentInfo.getMerchantName() == null) {
                Log.e(TAG, "validatePaymentInfo: amount etc. is invalid");
                status.setStatus(2);
                status.setExtraReason(-102);
            } else {
                SpsCardInfo cardInfo = paymentInfo.getCardInfo();
                if (cardInfo.getCardId() == null || cardInfo.getBillingAddr() == null) {
                    Log.e(TAG, "validatePaymentInfo: cardId etc. is null");
                    status.setStatus(2);
                    status.setExtraReason(-102);
                }
            }
        }
        return status;
    }

    public boolean isNumeric(String s) {
        // Accepts an optional sign, optional digits and dot, then at least one digit: "12", "-3.5"
        // and ".5" match, while "5." and "" do not.
        return  s != null && s.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Proceed payment flow with Spay application.
     *
     * @param subTask subtask to manage its status and result.
     * @param appId id of 3rd party application
     * @param spsPaymentInfo Payment information of request.
     * @param listener listener of manager.
     */
    public void payWithSamsung(final SpsManager.SpsSubTask<SpsStatus> subTask,
                               int appId,
                               final SpsPaymentInfo spsPaymentInfo,
                               final OnCompletionListener<SpsStatus> listener) {
        // Validation runs before any binding, so invalid info never connects to the service.
        SpsStatus status = validatePaymentInfo(spsPaymentInfo);
        if(status.getStatus() != 0) {
            subTask.setResult(status);
            listener.onComplete(subTask);
        } else {
            Log.d(TAG, "SPS<==> payWithSamsung: appId =" + appId + ", mAppId = " + mAppId);
            // Resetting the count here lets the first onReceivedStub for this attempt go through.
            resetStub(appId);

            mPaymentStub.connectStub(new StubConnector() {
                public void onReceivedStub(Object stub) {
                    // The first delivery sees 0 and proceeds; any later delivery during the same
                    // attempt, such as after a rebind, only logs.
                    if (mRetryCount++ > 0)
                        Log.d(TAG, "payWithSamsung: Calling from binder retry, disable it");
                    else {
                        ISpsPaymentManager service = (ISpsPaymentManager) stub;
                        try {
                            // This uses the current request field, so a setRequest call before
                            // payWithSamsung changes what is sent.
                            service.initiateSession(request, spsPaymentInfo,
                                    new SpsCallbackInternal<>(subTask, context, listener));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A failed remote call completes the listener with the generic failure
                            // status.
                            subTask.setResult(failedStatus());
                            listener.onComplete(subTask);
                        }
                    }
                }
                public void onFailed(ServiceHelper.BindingResult result) {
                    switch(result) {
                        case DISCONNECTED_SERVICE:
                            Log.d(TAG, "SPS<===> onFailed: disconnect service");
                            break;
                        default:
                            break;
                    }
                    // Complete once only if no session was started; later deliveries are ignored.
                    if (mRetryCount++ == 0) {
                        subTask.setResult(failedStatus());
                        listener.onComplete(subTask);
                    }
                }
            });
        }
    }

    /**
     * Status 2 with reason -999, which callers can tell apart from validation failures that carry
     * reason -102.
     */
    private SpsStatus failedStatus() {
        SpsStatus status = new SpsStatus.Builder()
                .setStatsFlag(0)
                .setExtraReason(-999).build();
        status.setStatus(2);
        return status;
    }

    /**
     * This changes only the request passed to later initiateSession calls; the partner info given
     * to the superclass at construction is unchanged.
     */
    public void setRequest(ClientInfoRequest request) {
        this.request = request;
    }
}
