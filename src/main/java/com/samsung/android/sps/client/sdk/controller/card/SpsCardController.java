/*
 * Serves the card binder for client apps: registerCard returns add-card activity details, and
 * getPaymentCards delivers the card list through the caller's listener. Both calls link to death
 * and run the isTnCAccepted and isFMMLocked checks, reporting an SpsStatus with status flag 2 when
 * one fails; registerCard occupies before the checks, getPaymentCards only after them. Occupying
 * uids live in a small LRU stack whose top is mPrevUid; doRelease pops that top, and the callback
 * and request are cleared once the stack is empty.
 */
package com.samsung.android.sps.client.sdk.controller.card;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.LruCache;

import com.samsung.android.sps.client.sdk.SpsBaseController;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.cardMgr.SpsCardManager;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.ISpsCallback;
import com.samsung.android.sps.sdk.SpsResult;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.card.ISpsCardListListener;
import com.samsung.android.sps.sdk.card.SpsCardInfo;
import com.samsung.android.sps.sdk.card.ISpsCardManager;

import java.util.ArrayList;

public class SpsCardController extends SpsBaseController {
    private static final String TAG = "SpsCardController";

    protected ISpsCallback mCallback;
    protected ClientInfoRequest mClientInfoRequest;
    /**
     * Holds at most five uids, each keyed by itself; a sixth distinct uid evicts the least
     * recently used one, and a get also counts as a use.
     */
    protected LruCache<Integer, Integer> mUidStk = new LruCache<Integer, Integer>(5);
    /**
     * Most recently occupied uid; starts at 0 and is set to -1 once the stack empties or on
     * unbind.
     */
    protected int mPrevUid;

    public SpsCardController(Context context) {
        super(context);
    }

    protected ISpsCardManager.Stub mCardBinder = new ISpsCardManager.Stub() {
        @Override
        public void registerCard(ClientInfoRequest clientInfoRequest, ISpsCallback iSpsCallback) throws RemoteException {
            Log.d(TAG, "SPS==> uid = " + Binder.getCallingPid());

            int occupiedUid = Binder.getCallingUid();
            doLinkToDeath(this);


            if(hasOccupied()) {
                if(mUidStk.get(occupiedUid) == null) {
                    Log.d(TAG, "registerCard: New App ID request .");
                } else {
                    Log.d(TAG, "registerCard: restore previous occupied Id");
                }
            }

            synchronized (SpsCardController.this) {
                mCallback = iSpsCallback;
                mClientInfoRequest = clientInfoRequest;
                doOccupy(occupiedUid);
            }

            // Built before the checks; only the success path at the end sends it.
            Bundle bundle = SpsSDKManager.getSpsOperationManager().getAddCardActivityInfo(mContext, clientInfoRequest, iSpsCallback);

            // When isTnCAccepted fails, report code 5 with an SpsStatus under "spsstatus" (extra
            // reason -108) and release the occupy just taken, so the uid does not stay on the
            // stack.
            if (!SpsSDKManager.getSpsOperationManager().isTnCAccepted(mContext)) {
                SpsStatus status = new SpsStatus.Builder()
                        .setStatsFlag(2)
                        .setExtraReason(-108)
                        .build();
                Bundle statusBundle = new Bundle();
                statusBundle.setClassLoader(SpsStatus.class.getClassLoader());
                statusBundle.putParcelable("spsstatus", status);
                iSpsCallback.onComplete(clientInfoRequest, 5, statusBundle);
                doRelease();
                return;
            }

            // Same failure shape as above, with extra reason -112 when isFMMLocked is true.
            if (SpsSDKManager.getSpsOperationManager().isFMMLocked()) {
                SpsStatus status = new SpsStatus.Builder()
                        .setStatsFlag(2)
                        .setExtraReason(-112)
                        .build();
                Bundle statusBundle = new Bundle();
                statusBundle.setClassLoader(SpsStatus.class.getClassLoader());
                statusBundle.putParcelable("spsstatus", status);
                iSpsCallback.onComplete(clientInfoRequest, 5, statusBundle);
                doRelease();
                return;
            }

            iSpsCallback.onComplete(clientInfoRequest, 4, bundle);
        }


        // Here the checks come before occupying, so a failed check reports an empty card list and
        // returns 0 without touching the uid stack.
        @Override
        public int getPaymentCards(ClientInfoRequest clientInfoRequest, int i, String s, ISpsCardListListener iSpsCardListListener) throws RemoteException {
            Log.d(TAG, "getAllPaymentCards: ");
            int occupiedUid = Binder.getCallingUid();
            doLinkToDeath(this);

            if (!SpsSDKManager.getSpsOperationManager().isTnCAccepted(mContext)) {
                SpsResult result = new SpsResult(new SpsStatus.Builder()
                        .setStatsFlag(2)
                        .setExtraReason(-108)
                        .build(), new ArrayList<SpsCardInfo>());

                iSpsCardListListener.onComplete(clientInfoRequest, result);
                return 0;//API Executed properly
            }

            if (SpsSDKManager.getSpsOperationManager().isFMMLocked()) {
                SpsResult result = new SpsResult(new SpsStatus.Builder()
                        .setStatsFlag(2)
                        .setExtraReason(-112)
                        .build(), new ArrayList<SpsCardInfo>());

                iSpsCardListListener.onComplete(clientInfoRequest, result);
                return 0;// API executed properly
            }

            if(hasOccupied()) {
                if(mUidStk.get(occupiedUid) != null) {
                    Log.d(TAG, "getPaymentCards: Session is in occupy list");
                } else {
                    Log.d(TAG, "getPaymentCards: New client is request to occupy....");
                }
            }
            synchronized (SpsCardController.this) {
                mClientInfoRequest = clientInfoRequest;
                doOccupy(occupiedUid);
            }

            // One-element array so the anonymous listener can clear the flag that the loop below
            // polls.
            final boolean[] syncWait = {true};
            // Wraps the caller's listener: the first call to onComplete or asBinder ends the wait,
            // and onComplete also forwards the result.
            ISpsCardListListener internalCallback = new ISpsCardListListener() {
                @Override public void onComplete(ClientInfoRequest request, SpsResult spsResult) throws RemoteException {
                    syncWait[0] = false;
                    iSpsCardListListener.onComplete(request, spsResult);
                }

                @Override public IBinder asBinder() {
                    syncWait[0] = false;
                    return null;
                }
            };

            //TODO: Need to convert think as Asynch.
            SpsCardManager.getInstance(mContext).spsGetCardList(clientInfoRequest, s, null, internalCallback);
            // Blocks this binder thread, checking every 100 ms until the wrapper is called; an
            // interrupt is printed and the wait goes on.
            while(syncWait[0]) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Pops the occupy taken above, then returns 0 whatever the list result was.
            doRelease();
            return 0;
        }
    };

    @Override
    protected void requestInitiateSession(int type, String token) {

    }

    @Override
    public void onInitiateFailed(int reason) {

    }

    @Override
    public void onInitiateCompleted(int status) {

    }

    @Override
    protected IBinder asBinder() {
        return mCardBinder;
    }

    /**
     * Clears all occupy state, not only the dead uid, then lets the base class remove the death
     * link and release the uid in the shared Session.
     */
    protected synchronized boolean onUnBind(int uid) {
        Log.d(TAG, "SPS==> onUnBind is called");

        mClientInfoRequest = null;
        mCallback = null;
        mUidStk.evictAll();
        mPrevUid = -1;
        return super.onUnBind(uid);
    }

    /**
     * Replaces the Session-based occupy: the uid goes only into this controller's stack and
     * becomes mPrevUid.
     */
    protected synchronized void doOccupy(int occupy) {
        mUidStk.put(occupy, occupy);
        mPrevUid = occupy;
    }

    /**
     * Pops mPrevUid and returns it only when that empties the stack, otherwise -1. Example: occupy
     * 1001 then 1002 (prev 1002); the first release leaves {1001}, moves prev to 1001 and returns
     * -1; the second empties the stack, returns 1001 and clears the callback and request.
     */
    public synchronized int doRelease() {
        int vUid = -1;
        if(mUidStk != null && mUidStk.size() > 0) {
            mUidStk.remove(mPrevUid);
            if (mUidStk.size() <= 0) {
                Log.d(TAG, "doRelease: No more occupied uid...");
                vUid = mPrevUid;
                mPrevUid = -1;
            } else {
                // snapshot() lists keys from least to most recently used, so the loop ends with
                // the most recent remaining uid.
                for (Integer uid : mUidStk.snapshot().keySet()) {
                    mPrevUid = uid;
                }
            }

        }

        if (mUidStk == null || mUidStk.size() <= 0) {
            mCallback = null;
            mClientInfoRequest = null;
        }

        return  vUid;
    }

    public ISpsCallback getCallback(){
        return mCallback;
    }

    public ClientInfoRequest getClientRequest() {
        return mClientInfoRequest;
    }

    /**
     * Sends code 5 with the status under "spsstatus", the same shape registerCard uses on failure;
     * without a callback nothing is sent, and a RemoteException is printed.
     */
    public void sendStatus(SpsStatus status){
        if (mCallback!=null){
            Bundle bundle = new Bundle();
            bundle.setClassLoader(SpsStatus.class.getClassLoader());
            bundle.putParcelable("spsstatus", status);
            try {
                mCallback.onComplete(mClientInfoRequest, 5, bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
