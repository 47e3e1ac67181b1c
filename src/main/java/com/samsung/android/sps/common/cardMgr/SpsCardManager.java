/*
 * Fetches a client's card list from the SPS server through the operation manager, turns each
 * returned JSON element into an SpsCardInfo, and answers the ISpsCardListListener, racing the
 * request against a 15-second CountDownTimer. spsGetCardList stores the listener and request,
 * starts the timer, then sends the server call; whichever comes first, the timer's onFinish or the
 * server reply, answers the listener, and mIsOperationTimedOut records that the timeout reply was
 * sent. Each rejected call and each server reply also posts an analytics event. The parsed server
 * cards and the nonce keyed by transaction ID stay in the singleton for later lookups until the
 * next reply replaces them, while a separate path fills mBrowserCardList from the browser
 * processor.
 */
package com.samsung.android.sps.common.cardMgr;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sps.client.sdk.service.SpsSDKManager;
import com.samsung.android.sps.common.analytics.SpsAnalyticEvent;
import com.samsung.android.sps.common.analytics.SpsAnalyticsManager;
import com.samsung.android.sps.common.browser.SpsBrowserCardListCallback;
import com.samsung.android.sps.common.browser.SpsBrowserCardListItem;
import com.samsung.android.sps.common.browser.SpsBrowserProcessor;
import com.samsung.android.sps.common.browser.SpsBrowserProcessorError;
import com.samsung.android.sps.sdk.Address;
import com.samsung.android.sps.sdk.ClientInfoRequest;
import com.samsung.android.sps.sdk.SpsResult;
import com.samsung.android.sps.sdk.SpsStatus;
import com.samsung.android.sps.sdk.card.ISpsCardListListener;
import com.samsung.android.sps.sdk.card.SpsCardInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; its lists, nonce entry and stored listener are shared by
 * every caller and overwritten by each new request or reply.
 */
public class SpsCardManager {

    /**
     * Used as both the total duration and the tick interval; onTick does nothing, so only onFinish
     * matters.
     */
    private static final int OPERATION_TIME_OUT = 15000;
    private static final String TAG = SpsCardManager.class.getSimpleName();
    protected static SpsCardManager mInstance;
    /**
     * Holds only the latest reply's transaction ID and nonce; a newer reply replaces it, so an
     * earlier transaction's nonce can no longer be looked up.
     */
    protected Map.Entry<String, String> mTransactionServerNonceEntry;
    /**
     * SpsCardInfo results of the last server reply, passed as the result list to the listener;
     * cleared at the start of every reply and by the timeout.
     */
    protected List<SpsCardInfo> mSpsCardList = new ArrayList();
    /**
     * Raw server cards of the last reply, each added just before its converted SpsCardInfo;
     * searched by getServerCardInfoById and isCardEnrolledOnSpsServer and sent with success
     * analytics events.
     */
    protected List<SpsServerCardInfo> mSpsServerCardList = new ArrayList();

    /**
     * Changed only by getCardListFromSBrowser, which replaces it on success and empties it on
     * failure.
     */
    protected List<SpsBrowserCardListItem> mBrowserCardList = new ArrayList();

    public Context mContext;
    /**
     * Set by onFinish once the timeout has fired; reset by startTimer and cancelTimer. The server
     * reply checks it so a listener already answered by the timeout is not answered again.
     */
    private boolean mIsOperationTimedOut = false;
    /**
     * Request and listener of the latest spsGetCardList call, read by onFinish; a second call
     * before the first finishes replaces them, so a timeout then answers only the newer listener.
     */
    private ClientInfoRequest mClientInfoRequest;
    private ISpsCardListListener mGetCardCallback;

    /**
     * The CountDownTimer field is built with the instance and runs on the creating thread's
     * Looper, so a thread that lacks one (a binder thread) has the instance built on a looping
     * thread of its own. The context is replaced on every call, so the last caller's context is
     * the one used.
     */
    public static synchronized SpsCardManager getInstance(Context ctx) {
        if (mInstance == null) {
            if (Looper.myLooper() == null) {
                HandlerThread timerThread = new HandlerThread(TAG);
                timerThread.start();
                FutureTask<SpsCardManager> creation = new FutureTask<>(SpsCardManager::new);
                new Handler(timerThread.getLooper()).post(creation);
                try {
                    mInstance = creation.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                mInstance = new SpsCardManager();
            }
        }
        mInstance.mContext = ctx;
        return mInstance;
    }

    private SpsResult buildSpsResult(SpsStatus spsStatus, List<SpsCardInfo> cardList) {
        return new SpsResult(spsStatus, cardList);
    }

    private void filterCardByBrand(Set<String> allowedCardBrands) {

    }

    /**
     * Clears mIsOperationTimedOut along with stopping the timer, so the next request starts from
     * the not-timed-out state.
     */
    private synchronized void cancelTimer() {
        Log.d(TAG, "cancelTimer()");
        mIsOperationTimedOut = false;
        timeOutCountDownTimer.cancel();
    }

    /**
     * Posts one get-card-list analytics event; SDK version and merchant name stay empty strings
     * when the request is null. Brand, last four and ID of each server card are attached only when
     * eventType is 0, so failure events carry an empty JSON array. If building a card entry throws
     * JSONException, the event becomes type 2 with code -201, and the loop still goes on to add
     * the remaining cards.
     */
    private void postGetServerCardListEvent(ClientInfoRequest clientInfoRequest, String txnId, int eventType,
                                            int callbackCode) {
        String mSdkVersion = "", mMerchantName = "";
        if (clientInfoRequest != null) {
            mSdkVersion = clientInfoRequest.getSdkVersion();
            mMerchantName = clientInfoRequest.getMerchantName();
        }
        JSONArray cardIds = new JSONArray();
        if (eventType == 0 && mSpsServerCardList != null
                && mSpsServerCardList.size() > 0) {
            for (SpsServerCardInfo card : mSpsServerCardList) {
                JSONObject cardId = new JSONObject();
                try {
                    cardId.put(SpsAnalyticEvent.Field.SPS_CARD_BRAND.toString(), card.getNetwork());
                    cardId.put(SpsAnalyticEvent.Field.SPS_CARD_LAST4.toString(), card.getLast4());
                    cardId.put(SpsAnalyticEvent.Field.SPS_CARD_ID.toString(), card.getId());
                    cardIds.put(cardId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    eventType = 2;
                    callbackCode = -201;
                }
            }
        }
        SpsAnalyticsManager.postEvent(mContext, SpsAnalyticEvent.Type.SPS_EVENT_GET_CARD_LIST, mSdkVersion, mMerchantName,
                txnId, eventType, callbackCode, cardIds.toString());
    }

    /**
     * Handles the server reply once the timeout check has passed: stops the timer, empties both
     * card lists, then answers the listener. A null message or a JSON parse failure answers with
     * error -109; message.what 200 parses the "data" string into cards and stores the nonce; any
     * other value answers with error -106 for 417 and 0 otherwise. Each branch then posts a
     * matching analytics event.
     */
    private void replyToSDK(ClientInfoRequest clientInfoRequest, String txnId, final Set<String> allowedCardBrands,
                            ISpsCardListListener callback, Message message) {
        //Disable timer callback
        Log.d(TAG, "replyToSDK(): transactionId = " + txnId);
        cancelTimer();

        // Clearing before parsing means a failed reply hands the listener an empty list rather
        // than cards left over from an earlier reply.
        mSpsCardList.clear();
        mSpsServerCardList.clear();

        if (message == null) {
            replyToSDK(callback, clientInfoRequest, -109,
                    mSpsCardList);
            postGetServerCardListEvent(clientInfoRequest, txnId, 2,
                    -109);
            return;
        }

        if (message.what == 200) {
            // Example: data
            // {"nonce":"n1","elements":[{"id":"c1","network":"VISA","last4":"1234"}]} stores the
            // entry (txnId, n1) and yields one server card and one SpsCardInfo with card ID c1 and
            // last four 1234.
            String data = message.getData().getString("data");
            try {
                JSONObject response = new JSONObject(data);
                // optJSONArray gives null when "elements" is missing, which the loop condition
                // treats as zero cards; a missing "nonce" gives an empty nonce rather than an
                // error.
                JSONArray cardsJSON = response.optJSONArray("elements");
                String nonce = response.optString("nonce");
                // The nonce is stored before the elements are parsed, so it stays set even when a
                // later element fails and the listener gets error -109.
                mTransactionServerNonceEntry = new AbstractMap.SimpleEntry<>(txnId, nonce);
                Log.d(TAG, "replyToSDK(): nonce stored for txnId = " + mTransactionServerNonceEntry.getKey());
                for (int i = 0; cardsJSON != null && i < cardsJSON.length(); ++i) {
                    JSONObject cardInfo = cardsJSON.getJSONObject(i);
                    // Each element is kept raw and converted with card source 2, its network
                    // mapped through SpaySdk.Brand.convert and its billing address string parsed
                    // by Address.from.
                    SpsServerCardInfo cardInfoObject = new SpsServerCardInfo(cardInfo);
                    mSpsServerCardList.add(cardInfoObject);
                    String id = cardInfoObject.getId();
                    String brand = cardInfoObject.getNetwork();
                    String last4 = cardInfoObject.getLast4();
                    cardInfoObject.getState();
                    String assets = cardInfoObject.getAssets();
                    String billingAddress = cardInfoObject.getBillingAddress();
                    SpsCardInfo resultCardInfo = new SpsCardInfo.Builder()
                            .setCardId(id)
                            .setBrand(SpaySdk.Brand.convert(brand))
                            .setCardSrc(2)
                            .setLastFour(last4)
                            .setBillingAddr(Address.from(billingAddress))
                            .setCVVRequired(cardInfoObject.isTxnCvvRequired())
                            .setCardArtUrl(assets)
                            .build();
                    mSpsCardList.add(resultCardInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                replyToSDK(callback, clientInfoRequest, -109,
                        mSpsCardList);
                postGetServerCardListEvent(clientInfoRequest, txnId, 2,
                        -109);
                return;
            }
            filterCardByBrand(allowedCardBrands);
            // Success answers with status flag 0 and the filled list; if the listener call throws
            // RemoteException, the event is posted as type 2 with code -109 instead of a success
            // event.
            try {
                SpsResult spsResult = buildSpsResult(new SpsStatus.Builder().setStatsFlag(0).build(),
                        mSpsCardList);
                callback.onComplete(clientInfoRequest, spsResult);
                postGetServerCardListEvent(clientInfoRequest, txnId, 0,
                        SpsAnalyticEvent.Data.DATA_NA.getInt());
            } catch (RemoteException e) {
                e.printStackTrace();
                postGetServerCardListEvent(clientInfoRequest, txnId, 2,
                        -109);
            }
        } else {
            // Example: message.what 417 gives error -106, while 500 gives error 0; both are sent
            // with status flag 2.
            int error = 0;
            if (message.what == 417) {
                error = -106;
            }
            replyToSDK(callback, clientInfoRequest, error, mSpsCardList);
            postGetServerCardListEvent(clientInfoRequest, txnId, 2,
                    error);
        }
    }

    /**
     * Failure reply with status flag 2 and statusCode as the extra reason. A null listener is
     * skipped and a RemoteException is only logged, so callers post their analytics event either
     * way.
     */
    private void replyToSDK(ISpsCardListListener listener, ClientInfoRequest clientInfoRequest, int statusCode,
                            List<SpsCardInfo> cardList) {
        if (listener != null) {
            try {
                listener.onComplete(clientInfoRequest, buildSpsResult(
                        new SpsStatus.Builder().setStatsFlag(2)
                                .setExtraReason(statusCode).build(),
                        cardList));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private CountDownTimer timeOutCountDownTimer = new CountDownTimer(OPERATION_TIME_OUT, OPERATION_TIME_OUT) {
        public void onTick(long millisUntilFinished) {
            // not used
        }

        // Answers the stored listener with error -101 and an emptied mSpsCardList, then sets
        // mIsOperationTimedOut so a late server reply only posts an analytics event. With no
        // stored listener nothing is sent, but the flag is still set.
        public void onFinish() {
            Log.e(TAG, "Operation is timed out!");
            if (!mIsOperationTimedOut) {
                if (mGetCardCallback != null) {
                    try {
                        mSpsCardList.clear();
                        SpsResult spsResult = buildSpsResult(
                                new SpsStatus.Builder().setStatsFlag(2)
                                        .setExtraReason(-101).build(),
                                mSpsCardList);
                        mGetCardCallback.onComplete(mClientInfoRequest, spsResult);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mIsOperationTimedOut = true;
            }
        }
    };

    /**
     * Clearing the flag before starting keeps a timeout left over from an earlier request from
     * suppressing this request's reply.
     */
    private synchronized void startTimer() {
        Log.d(TAG, "startTimer()");
        mIsOperationTimedOut = false;
        timeOutCountDownTimer.start();
    }

    /**
     * Returns the field itself, not a copy, so a later getCardListFromSBrowser call changes what
     * earlier holders of the list see.
     */
    public List<SpsBrowserCardListItem> getBrowserCardList() {
        return mBrowserCardList;
    }

    /**
     * The callback gets a null Message on both success and failure, so callers read the outcome
     * from getBrowserCardList afterwards.
     */
    public final void getCardListFromSBrowser(SpsGetCardListCallback callback) {
        SpsBrowserProcessor.getInstance(mContext).
                getSbrowserCardList(new SpsBrowserCardListCallback() {
            @Override
            public void onFailure(SpsBrowserProcessorError error) {
                if (mBrowserCardList != null) {
                    mBrowserCardList.clear();
                }
                callback.onComplete(null);
            }

            @Override
            public void onSuccess(ArrayList<SpsBrowserCardListItem> cardList) {
                if (mBrowserCardList != null) {
                    mBrowserCardList.clear();
                    mBrowserCardList.addAll(cardList);
                }
                callback.onComplete(null);
            }
        });
    }

    /**
     * The operation manager's reply reaches callback as a Message. When there is no operation
     * manager, the callback is answered at once with null, which the reply path of spsGetCardList
     * turns into error -109.
     */
    public void getCardListFromSpsServer(ClientInfoRequest clientInfoRequest, String transactionId,
                                         SpsGetCardListCallback callback) {
        if (SpsSDKManager.getSpsOperationManager() == null) {
            Log.e(TAG, "Operation manager is null.");
            if (callback != null) {
                callback.onComplete(null);
            }
        } else {
            SpsSDKManager.getSpsOperationManager()
                    .getCardListFromServer(clientInfoRequest, transactionId, callback);
        }
    }

    /**
     * Linear search of the last reply's server cards; returns the first card whose ID equals byId,
     * or null when none matches or the list is empty.
     */
    public SpsServerCardInfo getServerCardInfoById(String byId) {
        if (mSpsServerCardList != null && mSpsServerCardList.size() > 0) {
            Iterator<SpsServerCardInfo> iterator = mSpsServerCardList.iterator();

            while (iterator.hasNext()) {
                SpsServerCardInfo cardInfo = iterator.next();
                if (cardInfo.getId().equals(byId)) {
                    return cardInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns the nonce only when transactionId equals the transaction of the latest reply.
     * Example: after a reply for A, asking for A gives its nonce, while asking for B or passing
     * null gives null.
     */
    public String getTransactionServerNonce(String transactionId) {
        Log.d(TAG, "getTransactionServerNonce: txnId = " + transactionId);
        if (mTransactionServerNonceEntry != null) {
            Log.d(TAG, "getTransactionServerNonce(): stored txnId = " + mTransactionServerNonceEntry.getKey());
            if (mTransactionServerNonceEntry.getKey() != null
                    && mTransactionServerNonceEntry.getKey().equals(transactionId)) {
                return mTransactionServerNonceEntry.getValue();
            }
        }
        return null;
    }

    /**
     * Matches on the server network mapped through SpaySdk.Brand.convert and taken as the enum
     * constant name, not on the raw network string, together with the exact last four; a card
     * whose mapped brand or last four is empty never matches.
     */
    public boolean isCardEnrolledOnSpsServer(String brandStr, String last4) {
        boolean isCardEnrolledOnServer = false;
        if (mSpsServerCardList != null && mSpsServerCardList.size() > 0) {
            for (SpsServerCardInfo serverCardInfo : mSpsServerCardList) {
                String serverBrand = SpaySdk.Brand.convert(serverCardInfo.getNetwork()).name();
                String serverLast4 = serverCardInfo.getLast4();
                if (!TextUtils.isEmpty(serverBrand) && !TextUtils.isEmpty(serverLast4)
                        && serverBrand.equals(brandStr) && serverLast4.equals(last4)) {
                    isCardEnrolledOnServer = true;
                    break;
                }
            }
        }
        return isCardEnrolledOnServer;
    }

    /**
     * A null callback only posts an event with code -102; a null request answers the callback with
     * status flag 2, code -102 and a null card list. Otherwise the request and callback are stored
     * before startTimer, because onFinish reads them, and then the server call is sent.
     */
    public final void spsGetCardList(ClientInfoRequest clientInfoRequest, String transactionId,
                                     final Set<String> allowedCardBrands, final ISpsCardListListener callback) {
        if (callback == null) {
            Log.e(TAG, "Invalid parameter detected.");
            postGetServerCardListEvent(clientInfoRequest, transactionId, 2,
                    -102);
        } else if (clientInfoRequest == null) {
            Log.e(TAG, "Invalid parameter detected.");
            try {
                callback.onComplete(clientInfoRequest, buildSpsResult(
                        new SpsStatus.Builder()
                                .setStatsFlag(2)
                                .setExtraReason(-102).build(),
                        null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            postGetServerCardListEvent(clientInfoRequest, transactionId, 2,
                    -102);
        } else {
            mGetCardCallback = callback;
            mClientInfoRequest = clientInfoRequest;
            //Start timer.
            startTimer();
            //Get cards from SPS server.
            getCardListFromSpsServer(clientInfoRequest, transactionId, new SpsGetCardListCallback() {
                @Override
                public void onComplete(final Message message) {
                    Log.d(TAG, "onComplete");
                    // Cancelling first waits for a running onFinish, and no onFinish runs after
                    // it, so the flag read below is final.
                    timeOutCountDownTimer.cancel();
                    // When the timeout has already answered the listener, only an analytics event
                    // with code -101 is posted, so the listener is never answered twice.
                    if (mIsOperationTimedOut) {
                        Log.d(TAG, "Operation is already timed out.");
                        //Time out is happened, give up processing operation callback
                        postGetServerCardListEvent(clientInfoRequest, transactionId,
                                2, -101);
                    } else {
                        replyToSDK(clientInfoRequest, transactionId, allowedCardBrands, callback, message);
                    }
                }
            });
        }
    }
}
