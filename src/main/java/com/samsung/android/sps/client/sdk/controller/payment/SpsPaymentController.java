/*
 * Holds the state of one payment session at a time, keyed by the calling app's uid, and exposes a
 * binder stub through which a client starts that session. The first caller of initiateSession
 * occupies the controller and gets its request, payment info and callback stored in three
 * SparseArrays under its uid. A later caller with another uid only has its callback recorded.
 * approveTransaction and rejectPayment look up the occupied uid's entries, send a status bundle
 * through the stored callback and then unbind. Unbinding clears that uid's entries and, once the
 * base class reports a release, drops both UI listeners.
 */
package com.samsung.android.sps.client.sdk.controller.payment;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetItem;
import com.samsung.android.sps.R;
import com.samsung.android.sps.client.sdk.SpsBaseController;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.payment.ISpsPaymentManager;
import com.samsung.android.sps.sdk.payment.SpsPaymentInfo;

import java.util.Iterator;
import java.util.Locale;

public class SpsPaymentController extends SpsBaseController {
    private static final String TAG = "SpsPaymentController";
    /**
     * All three maps use the caller's uid as key. initiateSession fills them together, and
     * onUnBind and doRelease remove them together, so a lookup after either call returns null.
     */
    protected SparseArray<ClientInfoRequest> mRequestMap = new SparseArray<ClientInfoRequest>();
    protected SparseArray<ISpsCallback> mCallbackMap = new SparseArray<ISpsCallback>();
    protected SparseArray<SpsPaymentInfo> mPaymentInfoMap = new SparseArray<>();
    /**
     * Set only when a caller first occupies the controller; getPackageNameForVerification resolves
     * it to a package name.
     */
    protected int mCallerUid;
    protected String mPid;
    protected String partnerServiceType;
    /**
     * The listeners live until doRelease runs or until onUnBind reports that the base class
     * released the session.
     */
    private SpsPaymentHelper.OnTransactionChangedListener mUIListener;
    private SpsPaymentHelper.OnCustomSheetTransactionChangedListener mCustomSheetUIListener;

    public SpsPaymentController(Context context) {
        super(context);
    }

    public void onInitiateFailed(int reason, ISpsCallback callback) {
    }

    public synchronized void onCustomSheetInitiateCompleted(int uid) {

    }

    public void onCustomSheetInitiateFailed(int reason, ISpsCallback callback) {

    }

    @Override
    public synchronized void onInitiateCompleted(int uid) {

    }

    @Override
    public void onInitiateFailed(int reason) {

    }

    @Override
    protected IBinder asBinder() {
        return mBaseInAppBinder;
    }

    @Override
    protected void requestInitiateSession(int uid, String type) {
    }

    @Override
    protected void doOccupy(int uid) {
        super.doOccupy(uid);
    }

    @Override
    public int doRelease() {
        // Entries are removed under the current occupied id before the base release runs.
        mPaymentInfoMap.remove(getOccupiedId());
        mCallbackMap.remove(getOccupiedId());
        mRequestMap.remove(getOccupiedId());
        mUIListener = null;
        mCustomSheetUIListener = null;
        return super.doRelease();
    }

    @Override
    public int getOccupiedId() {
        return super.getOccupiedId();
    }

    protected String getPackageNameForVerification() {
        Log.d(TAG, "requestAppVerification");
        // PackageManager.getNameForUid returns null when no package owns the uid.
        return mContext.getPackageManager().getNameForUid(mCallerUid);
    }

    protected String getProductIdForVerification() {
        return mPid;
    }

    protected String getPartnerServiceType() {
        return partnerServiceType;
    }

    protected SpsPaymentInfo getPaymentRequest() {
        // Returns null when the occupying uid has no stored payment info.
        return mPaymentInfoMap.get(getOccupiedId());
    }

    @Override
    protected boolean hasOccupied() {
        return super.hasOccupied();
    }

    @Override
    protected boolean isOccupiedBy(int uid) {
        return super.isOccupiedBy(uid);
    }

    protected boolean isSupportedCardBrand(String brand) {
        // Locale.ROOT keeps case mapping independent of the device language. For example, "vi"
        // becomes "VI" and matches, "ChinaUnion" becomes "CHINAUNION" and matches through
        // contains, while "JCB" matches nothing.
        String brandID = brand.toUpperCase(Locale.ROOT);
        return "VI".equals(brandID) || "MC".equals(brandID) || "AX".equals(brandID) || "DS".equals(brandID)
                || "CUP".equals(brandID) || brandID.contains("CHINA");
    }

    protected boolean updateCustomSheetCardInfo(CardInfo cardInfo, CustomSheet customSheet) {
        Log.d(TAG, "updateCustomSheetCardInfo");
        return true;
    }

    protected boolean updateCardInformation(CardInfo cardInfo) {
        return false;
    }

    protected boolean updateAddressInformation(PaymentInfo paymentInfo) {
        return false;
    }

    protected void approveCustomSheetTransaction(String txId, CardInfo cardInfo, Bundle customData) {
        Log.d(TAG, "approveCustomSheetTransaction");
    }

    protected void approveNormalSheetTransaction(String txId, CardInfo cardInfo, Bundle customData) {

    }

    protected void updateSheetComposer(CustomSheet customSheet, String paymentInfo) {
        Log.d(TAG, "updateSheetComposer");

        return;
    }

    protected void approveTransaction(SpsStatus status) {
        try {
            // Format spsStatus as SPS API status and pass it to application
            SpsPaymentInfo spsPaymentInfo = mPaymentInfoMap.get(getOccupiedId());
            ISpsCallback callback = mCallbackMap.get(getOccupiedId());
            ClientInfoRequest request = mRequestMap.get(getOccupiedId());

            // The status reaches the app only when payment info and a callback both exist and the
            // status carries data. Otherwise nothing is sent, but the session is still unbound
            // below.
            if (spsPaymentInfo != null && callback != null) {

                Bundle result = new Bundle();
                // The class loader lets SpsStatus be unparcelled from this bundle; "spsstatus" is
                // the same key that initiateSession and rejectPayment use.
                result.setClassLoader(SpsStatus.class.getClassLoader());
                result.putParcelable("spsstatus", status);

                Bundle statusData = status.getData();

                if(statusData != null) {

                    Log.d(TAG, "pass auth nonce");
                    callback.onComplete(request, 3, result);
                }
                else {
                    Log.e(TAG, "SpsStatus has no data!");
                }
            }

            // Runs whenever onComplete did not throw, clearing this uid's map entries, so a second
            // approve or reject finds nothing to send. A RemoteException from onComplete skips the
            // unbind.
            this.onUnBind(getOccupiedId());
        }
        catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }

        return;
    }

    protected void rejectPayment(SpsStatus status) {
        Log.d(TAG, "SPS<==>rejectPayment: reason" + status.getExtraReason());
        Bundle result = null;

        // The id is read once, so every lookup, removal and the unbind target the same uid.
        final int occupiedId = getOccupiedId();
        try {
            ISpsCallback callback = mCallbackMap.get(occupiedId);
            if (callback != null) {
                if(mCallbackMap != null) {
                    // The callback entry is dropped before onComplete, while the request is still
                    // read for the call and removed only afterwards.
                    mCallbackMap.remove(occupiedId);
                }

                result = new Bundle();
                result.setClassLoader(SpsStatus.class.getClassLoader());
                result.putParcelable("spsstatus", status);
                callback.onComplete(mRequestMap.get(occupiedId), 3, result);

                if(mRequestMap != null) {
                    mRequestMap.remove(occupiedId);
                }
            }
            // The session is unbound even when no callback was stored.
            onUnBind(occupiedId);
        }
        catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    protected void rejectCustomSheetPayment(int sessionId, Bundle extraInfo) {
        // The uid comes from the "callerUid" extra; a missing key yields -1, which falls back to
        // the occupied id.
        int occupiedId = extraInfo.getInt("callerUid", -1);
        Log.d(TAG, "Occupied ID = " + occupiedId);
        if (occupiedId < 0) {
            occupiedId = getOccupiedId();
        }
    }

    protected void rejectPayment(int sessionId, int occupiedId) {
        Log.d(TAG, "Occupied ID = " + occupiedId);
    }

    @Override
    protected boolean onUnBind(int uid) {
        Log.d(TAG, "Disconnect service connection for " + uid);
        // The maps are cleared for the given uid whatever the base returns, but the listeners are
        // cleared only on a real release.
        boolean released = super.onUnBind(uid);
        mPaymentInfoMap.remove(uid);
        mCallbackMap.remove(uid);
        mRequestMap.remove(uid);

        if (released) {
            mUIListener = null;
            mCustomSheetUIListener = null;
        }

        return released;
    }

    protected void setTransactionChangedListener(SpsPaymentHelper.OnTransactionChangedListener listener) {
        Log.d(TAG, "setTransactionChangedListener");
        mUIListener = listener;
    }

    protected void setCustomSheetTransactionChangedListener(SpsPaymentHelper.OnCustomSheetTransactionChangedListener listener) {
        Log.d(TAG, "setCustomSheetTransactionChangedListener");
        mCustomSheetUIListener = listener;
    }

    private void showInitFailed(ISpsCallback callback, int reason) {

    }

    protected SheetControl initAmountControlBox(CustomSheet mCustomSheet) {
        // Takes the first AMOUNTBOX control on the sheet.
        Iterator<SheetControl> itr = mCustomSheet.getSheetControls().iterator();
        AmountBoxControl oldAmountBoxControl = null;
        while (itr.hasNext()) {
            SheetControl sheetControl = itr.next();
            if (sheetControl.getControltype() == SheetControl.Controltype.AMOUNTBOX) {
                oldAmountBoxControl = (AmountBoxControl) sheetControl;
                break;
            }
        }

        // Copy every item except the last one, with its amount reset to pending
        AmountBoxControl amountBoxControl = new AmountBoxControl(oldAmountBoxControl.getControlId(), oldAmountBoxControl.getCurrencyCode());
        // With three items, the loop runs for i = 0 and 1, each copied with amount 0 and the
        // localized pending text.
        for (int i = 0; i < oldAmountBoxControl.getItems().size() - 1; i++) {
            amountBoxControl.addItem(oldAmountBoxControl.getItems().get(i).getId(), oldAmountBoxControl.getItems().get(i).getTitle(), 0, mContext.getString(R.string.pending));
        }

        // The total uses the literal text "Pending", while the items above use the string
        // resource.
        amountBoxControl.setAmountTotal((double) 0, "Pending");
        return amountBoxControl;
    }

    /**
     * asBinder returns this stub, so every client call enters here.
     */
    protected ISpsPaymentManager.Stub mBaseInAppBinder = new ISpsPaymentManager.Stub() {
        @Override
        public synchronized void initiateSession(ClientInfoRequest clientInfoRequest, SpsPaymentInfo spsPaymentInfo, ISpsCallback callback) throws RemoteException {
            // The calling uid is read at the start of the binder call, before anything else runs
            // on this thread.
            int uid = Binder.getCallingUid();
            Log.d(TAG, "SPS==>, inside initiateSession:");
            Bundle result = null;
            if (!hasOccupied()) {
                mCallerUid = uid;
                mPaymentInfoMap.put(Binder.getCallingUid(), spsPaymentInfo);
                mRequestMap.put(Binder.getCallingUid(), clientInfoRequest);
                mCallbackMap.put(uid, callback);

                doLinkToDeath(this);
                doOccupy(uid);
                Log.d(TAG, "SPS<==> uid = " + Binder.getCallingPid());

                // The default result is the payment activity info. The two branches below replace
                // it with a status bundle.
                result = SpsSDKManager.getSpsOperationManager().getPaymentActivityInfo();

               // Terms acceptance is checked first. If the terms are unaccepted and isFMMLocked
               // also holds, only the -108 status is sent.
               if(!SpsSDKManager.getSpsOperationManager().isTnCAccepted(mContext)){

                   // The status carries flag 2 and extra reason -108, delivered with result code
                   // 3, the same code that approveTransaction and rejectPayment use.
                   SpsStatus spsStatus = new SpsStatus.Builder()
                           .setStatsFlag(2)
                           .setExtraReason(-108)
                           .build();
                   result = new Bundle();
                   result.setClassLoader(SpsStatus.class.getClassLoader());
                   result.putParcelable("spsstatus", spsStatus);
                   callback.onComplete(clientInfoRequest, 3, result);

                    }
               else if(SpsSDKManager.getSpsOperationManager().isFMMLocked()){

                   SpsStatus spsStatus = new SpsStatus.Builder()
                           .setStatsFlag(2)
                           .setExtraReason(-112)
                           .build();
                   result = new Bundle();
                   result.setClassLoader(SpsStatus.class.getClassLoader());
                   result.putParcelable("spsstatus", spsStatus);
                   callback.onComplete(clientInfoRequest, 3, result);

               }
               else{
                   // Only this branch uses code 2, passing the activity info bundle. In all three
                   // branches the controller stays occupied with its maps filled.
                   callback.onComplete(clientInfoRequest, 2, result);
               }

    }else {
                // A different uid while a session is held gets no onComplete. Only its first
                // callback is kept, and a repeat call leaves the stored callback unchanged.
                if (!isOccupiedBy(uid)) {
                    Log.d(TAG, "initiateSession: session already in progress by " + getOccupiedId() + ", app name = " + mContext.getPackageManager().getNameForUid(getOccupiedId()));
                    synchronized (this) {
                        if ((mCallbackMap.get(uid)) == null) {
                            Log.d(TAG, "This is first time clicked");
                            mCallbackMap.put(uid, callback);
                        } else {
                            Log.d(TAG, "User double clicked Samsung Pay!");
                        }
                    }
                } else {
                    // The occupying uid calling again changes nothing, and the new callback is
                    // ignored.
                    Log.d(TAG, "initiateSession: Same uid re-enter.....");
                }
            }
        }
    };
}
