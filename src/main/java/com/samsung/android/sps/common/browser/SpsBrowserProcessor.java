/*
 * Fetches saved payment cards from the device browser's card-capture service through a
 * bound-service Messenger exchange, in two steps: a card list (brand plus last four digits), then
 * full details for one chosen card. getInstance gives a shared instance that holds the context.
 * Each request records its callback and mCurrentAction, picks the browser or its edge variant,
 * binds, and starts a timeout. onServiceConnected sends a Message whose what is mCurrentAction and
 * whose replyTo routes the answer into IncomingMessageHandler, which cancels the timer and parses
 * the reply. Only one request can be in flight: mServiceBound stays true from bind until unbind
 * and causes overlapping calls to be refused.
 */
package com.samsung.android.sps.common.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class SpsBrowserProcessor {
	private final static String TAG = SpsBrowserProcessor.class.getSimpleName();

	private final static String EDGE_PACKAGE_NAME = "com.sec.android.app.sbrowser" + ".edge";
	private final static String EDGE_SERVICE_ACTION_NAME = "com.sec.android.app.sbrowser.edge.CARD_CAPTURE_GET_CARD_DATA";
	private final static String SBROWSER_PACKAGE_NAME = "com.sec.android.app.sbrowser";
	private final static String SBROWSER_SERVICE_ACTION_NAME = "com.sec.android.app.sbrowser.CARD_CAPTURE_GET_CARD_DATA";

	/**
	 * Timeouts in milliseconds, 6 seconds for the list and 60 seconds for the details. Both are
	 * counted from the bind call, so they cover the connection as well as the reply.
	 */
	private final static int CARD_FETCH_CARD_LIST_TIME_OUT = 6000;
	private final static int CARD_FETCH_CARD_DETAIL_TIME_OUT = 60000;

	/**
	 * Bundle keys shared with the browser service. The card type and last-four keys are read from
	 * list entries and are also written into the details request.
	 */
	private final static String BUNDLE_KEY_RESPONSE_CODE = "RESPONSE_CODE";
	private final static String BUNDLE_KEY_LIST_OF_CARDS = "LIST_OF_CARDS";
	private final static String BUNDLE_KEY_CARD_DATA = "CARD_DATA";
	private final static String BUNDLE_KEY_CARD_TYPE = "CARD_TYPE";
	private final static String BUNDLE_KEY_CARD_DATA_LAST_4_DIGITS = "CARD_DATA_LAST_4_DIGITS";

	/**
	 * Each code is used as the request Message.what and matched against the reply's what. It is
	 * also stored in mCurrentAction to mark which request is pending.
	 */
	private final static int MSG_CARD_CAPTURE_GET_ALL_CARD = 0x835;
	private final static int MSG_CARD_CAPTURE_GET_CARD_DETAILS = 0x837;

	/**
	 * Values of the reply's RESPONSE_CODE. Any other value, including 0 when the key is absent, is
	 * handled as OPERATION_FAILED.
	 */
	private final static int RESPONSE_CODE_CARD_IS_AVAILABLE = 100;
	private final static int RESPONSE_CODE_CARD_NOT_AVAILABLE = 101;

	private Messenger mCardFetchMessenger = null;
	private ServiceConnection mCardFetchServiceConnection;
	private SpsBrowserCardListCallback mCardListCallback;
	private SpsBrowserCardDetailCallback mCardDetailsCallback;
	/**
	 * True from a successful bindService until unbindService. While it is set, new requests are
	 * refused with OPERATION_NOT_ALLOWED, and only then can the timer report a timeout.
	 */
	private boolean mServiceBound;
	/**
	 * Holds one of the two message codes. It selects the request sent on connection and which
	 * callback a timeout reaches.
	 */
	private int mCurrentAction;

	private Context mContext;
	private static SpsBrowserProcessor instance = null;

	/**
	 * Card chosen for the pending details request, read in onServiceConnected to fill the request
	 * bundle.
	 */
	private SpsBrowserCardListItem mCardListItem;
	private CountDownTimer mTimeOutCountDownTimer;
	/**
	 * Set when the timer fires, so that a late connection or reply unbinds without calling back.
	 * startTimer and cancelTimer both reset it.
	 */
	private boolean mIsOperationTimedOut = false;

	/**
	 * Receives the service's reply through the replyTo Messenger and runs on the Looper of the
	 * thread that constructs it.
	 */
	private class IncomingMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// For a null message the binding is released, and only the list callback, if set, gets
			// OPERATION_FAILED.
			if (msg == null) {
				Log.e(TAG, "Message is null.");
				unbindService();
				if (mCardListCallback != null) {
					mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
				}
			} else if (mIsOperationTimedOut) {
				// The timeout has already failed this request, so the reply is dropped and only
				// the binding is released.
				Log.e(TAG, "Operation already time out.");
				unbindService();
			} else {
				// Stopping the timer first keeps onFinish from reporting a timeout for a request
				// that has already been answered.
				cancelTimer();
				switch (msg.what) {
				case MSG_CARD_CAPTURE_GET_ALL_CARD:
					Bundle getDataBundle = msg.getData();
					processGetCardListResponse(getDataBundle);
					break;
				case MSG_CARD_CAPTURE_GET_CARD_DETAILS:
					Bundle dataBundle = msg.getData();
					processGetCardDetailsResponse(dataBundle);
					break;
				// An unknown reply code releases the binding and calls no callback.
				default:
					unbindService();
					super.handleMessage(msg);
				}
			}
		}
	}

	/**
	 * Using the whole duration as the tick interval makes this a one-shot delay: onTick does
	 * nothing, and onFinish fires after millis, e.g. 6000 ms for a list request.
	 */
	private CountDownTimer createCountDownTimer(int millis) {
		return new CountDownTimer(millis, millis) {

			@Override
			public void onTick(long seconds) {
			}

			@Override
			public void onFinish() {
				// Acts only while a binding is held, so a timer that outlives an unbind ends
				// without any callback.
				if (mServiceBound) {
					Log.i(TAG, "Timer is time out.");
					cancelTimer();
					unbindService();

					// Set after cancelTimer, which clears this flag, so the timed-out state
					// survives until a late connection or reply checks it.
					mIsOperationTimedOut = true;
					// Any action other than the list request is reported to the details callback.
					if (mCurrentAction == MSG_CARD_CAPTURE_GET_ALL_CARD) {
						if (mCardListCallback != null) {
							mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_TIMED_OUT);
						}
					} else {
						if (mCardDetailsCallback != null) {
							mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_TIMED_OUT);
						}
					}

				}

			}
		};
	}

	/**
	 * Maps brand spellings, ignoring case, to the lower-case names sent in the details request.
	 * For example "Mc" upper-cases to "MC" and becomes "mastercard". Unknown brands such as "JCB",
	 * and null or empty input, come back unchanged in their original case. Locale.ROOT keeps the
	 * upper-casing independent of the device language.
	 */
	private String getSbrowserCardBrand(String cardType) {
		if (!TextUtils.isEmpty(cardType)) {
			switch (cardType.toUpperCase(Locale.ROOT)) {
			case "AMERICANEXPRESS":
			case "AMEX":
			case "AX":
				cardType = "amex";
				break;
			case "MASTERCARD":
			case "MASTER":
			case "MC":
				cardType = "mastercard";
				break;
			case "VISA":
			case "VI":
				cardType = "visa";
				break;
			case "DISCOVER":
			case "DS":
				cardType = "discover";
				break;
			default:
				break;
			}
		}
		return cardType;
	}

	/**
	 * Also clears the timed-out flag, which is why onFinish sets that flag only after calling
	 * this. The timer is left alone when none has been created.
	 */
	synchronized private void cancelTimer() {
		mIsOperationTimedOut = false;
		if (mTimeOutCountDownTimer != null) {
			mTimeOutCountDownTimer.cancel();
		}
	}

	/**
	 * Unbinds before calling back, so mServiceBound is already false and the callback may start a
	 * new request. Code 100 with a CARD_DATA bundle holding at least a number and an expiry
	 * succeeds. Code 101 gives NO_DATA_FOUND. A null bundle, missing fields or any other code
	 * gives OPERATION_FAILED.
	 */
	private void processGetCardDetailsResponse(Bundle bundle) {
		unbindService();

		if (mCardDetailsCallback != null) {
			if (bundle == null) {
				mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
			} else {
				switch (bundle.getInt(BUNDLE_KEY_RESPONSE_CODE)) {
				case RESPONSE_CODE_CARD_IS_AVAILABLE:
					Bundle cardData = bundle.getBundle(BUNDLE_KEY_CARD_DATA);
					if (cardData == null) {
						Log.e(TAG, "Card data not found");
						mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
						break;
					}
					SpsBrowserCardDetailInfo pCardInfo = SpsBrowserProcessorUtils.getCardInfoFromBundle(cardData);
					if (pCardInfo != null) {
						mCardDetailsCallback.onSuccess(pCardInfo);
					} else {
						mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
					}
					break;
				case RESPONSE_CODE_CARD_NOT_AVAILABLE:
					mCardDetailsCallback.onFailure(SpsBrowserProcessorError.NO_DATA_FOUND);
					break;
				default:
					mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
					break;
				}
			}
		}
	}

	/**
	 * Unbinds first for the same reason as the details handler. With code 100 the LIST_OF_CARDS
	 * entries are kept only if both type and last four digits are non-empty. For example, three
	 * entries where one lacks digits give a list of two, while no usable entries give
	 * NO_DATA_FOUND.
	 */
	private void processGetCardListResponse(Bundle getDataBundle) {
		unbindService();

		if (mCardListCallback != null) {
			if (getDataBundle == null) {
				mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
			} else {
				switch (getDataBundle.getInt(BUNDLE_KEY_RESPONSE_CODE)) {
				case RESPONSE_CODE_CARD_IS_AVAILABLE:
					Parcelable[] allCards = getDataBundle.getParcelableArray(BUNDLE_KEY_LIST_OF_CARDS);
					if (allCards == null || allCards.length == 0) {
						mCardListCallback.onFailure(SpsBrowserProcessorError.NO_DATA_FOUND);
						break;
					}

					ArrayList<SpsBrowserCardListItem> allCardsList = new ArrayList<SpsBrowserCardListItem>();
					for (int i = 0; i < allCards.length; ++i) {
						// Each element is cast to Bundle, so the array must hold only Bundles.
						Bundle cardBundle = (Bundle) allCards[i];
						String cardType = cardBundle.getString(BUNDLE_KEY_CARD_TYPE);
						String cardLast4 = cardBundle.getString(BUNDLE_KEY_CARD_DATA_LAST_4_DIGITS);
						if (!TextUtils.isEmpty(cardType) && !TextUtils.isEmpty(cardLast4)) {
							SpsBrowserCardListItem card = new SpsBrowserCardListItem(cardType, cardLast4);
							allCardsList.add(card);
						}
					}

					if (allCardsList.size() != 0) {
						mCardListCallback.onSuccess(allCardsList);
					} else {
						mCardListCallback.onFailure(SpsBrowserProcessorError.NO_DATA_FOUND);
					}
					break;
				case RESPONSE_CODE_CARD_NOT_AVAILABLE:
					mCardListCallback.onFailure(SpsBrowserProcessorError.NO_DATA_FOUND);
					break;
				default:
					mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
					break;
				}

			}
		}
	}

	/**
	 * Creates the one ServiceConnection that every bind and unbind uses. The same object has to be
	 * passed to unbindService for the unbind to match.
	 */
	public SpsBrowserProcessor() {
		mServiceBound = false;
		mCardFetchMessenger = null;
		mCardFetchServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The flag is also set here because the timeout path and unbindService depend on
				// it.
				mServiceBound = true;

				// If the timer fired while the bind was pending, the request has already failed,
				// so the connection is dropped without sending.
				if (mIsOperationTimedOut) {
					Log.e(TAG, "Service connected after timeout");
					unbindService();
					return;
				} else {
					mCardFetchMessenger = new Messenger(service);
					// The what field is the pending action. replyTo carries a Messenger for a new
					// IncomingMessageHandler, so the service's answer comes back to handleMessage.
					Message msg = Message.obtain(null, mCurrentAction, 0, 0);
					msg.replyTo = new Messenger(new IncomingMessageHandler());
					// Only the details request carries data: the normalized brand and the last
					// four digits of the chosen card.
					if (mCurrentAction == MSG_CARD_CAPTURE_GET_CARD_DETAILS) {
						Bundle bundle = new Bundle();
						bundle.putString(BUNDLE_KEY_CARD_TYPE, getSbrowserCardBrand(mCardListItem.getCardType()));
						bundle.putString(BUNDLE_KEY_CARD_DATA_LAST_4_DIGITS, mCardListItem.getCardLast4());
						msg.setData(bundle);
					}

					// A failed send is only logged, and the request then ends through the timer's
					// timeout.
					try {
						mCardFetchMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.e(TAG, "Error occurred while sending message.", e);
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the dead messenger is dropped; the connection stays registered until the
				// reply, the timeout or disconnectFromBrowser unbinds it, and no callback is notified.
				mCardFetchMessenger = null;
			}
		};
	}

	/**
	 * Clears the timed-out flag for the new request and starts a new one-shot timer.
	 */
	synchronized private void startTimer(int millis) {
		mIsOperationTimedOut = false;
		mTimeOutCountDownTimer = createCountDownTimer(millis);
		mTimeOutCountDownTimer.start();
	}

	/**
	 * Does nothing unless bound. The flag is cleared only when the unbind call is made, so a null
	 * context leaves it set.
	 */
	synchronized private void unbindService() {
		if (mServiceBound) {
			if (mContext != null && mCardFetchServiceConnection != null) {
				mContext.unbindService(mCardFetchServiceConnection);
				mServiceBound = false;
			} else {
				Log.e(TAG, "context is null");
			}

		}
	}

	/**
	 * Lets the caller abandon a pending request: the binding is released, the timer is stopped,
	 * and no callback is called.
	 */
	public void disconnectFromBrowser() {
		Log.d(TAG, "Disconnect from browser.");
		unbindService();
		cancelTimer();
	}

	/**
	 * Creates the shared processor once and replaces its context on every call, so binding and
	 * unbinding use the most recent context. If the calling thread has no Looper, one is prepared,
	 * because a Handler needs a Looper on the thread that creates it.
	 */
	public synchronized static SpsBrowserProcessor getInstance(Context context) {
		if (instance == null) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			instance = new SpsBrowserProcessor();
		}
		instance.mContext = context;
		return instance;
	}

	/**
	 * Does nothing for a null callback. Otherwise it records the callback, the action and the card
	 * before the busy check, then checks the card and the context, resolves a service and binds
	 * with a 60-second limit.
	 */
	public synchronized void getSbrowserCardDetails(SpsBrowserCardListItem card, SpsBrowserCardDetailCallback callback) {
		if (callback != null) {
			mCardDetailsCallback = callback;
			mCurrentAction = MSG_CARD_CAPTURE_GET_CARD_DETAILS;
			mCardListItem = card;

			if (mServiceBound) {
				Log.e(TAG, "Service is already connected. Wait...");
				mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_NOT_ALLOWED);
				return;
			}

			if (instance == null) {
				mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_NOT_ALLOWED);
			}

			if (card == null) {
				Log.e(TAG, "Card info is null.");
				mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
				return;
			}

			if (mContext == null) {
				Log.e(TAG, "Context is null.");
				mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
				return;
			}

			Intent cardFetchServiceIntent = new Intent();
			cardFetchServiceIntent.setAction(SBROWSER_SERVICE_ACTION_NAME);
			cardFetchServiceIntent.setPackage(SBROWSER_PACKAGE_NAME);
			// Falls back to the edge package when the main browser has no matching service. If
			// neither resolves, the request ends with SERVICE_NOT_AVAILABLE.
			if (!SpsBrowserProcessorUtils.isIntentAvailable(mContext, cardFetchServiceIntent)) { // service is not found
				cardFetchServiceIntent.setAction(EDGE_SERVICE_ACTION_NAME);
				cardFetchServiceIntent.setPackage(EDGE_PACKAGE_NAME);
				if (!SpsBrowserProcessorUtils.isIntentAvailable(mContext, cardFetchServiceIntent)) { // edge service is
																										// not found
					mCardDetailsCallback.onFailure(SpsBrowserProcessorError.SERVICE_NOT_AVAILABLE);
					return;
				}
			}

			try {
				// The result of bindService becomes the busy flag. A SecurityException from
				// binding ends the request with OPERATION_FAILED.
				mServiceBound = mContext.bindService(cardFetchServiceIntent, mCardFetchServiceConnection, Context.BIND_AUTO_CREATE);
			} catch (SecurityException se) {
				se.printStackTrace();
				mCardDetailsCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
				return;
			}
			startTimer(CARD_FETCH_CARD_DETAIL_TIME_OUT);
		}
	}

	/**
	 * Follows the same sequence as the details request, but with no card and a 6-second limit. A
	 * SecurityException on bind is reported here as SERVICE_NOT_AVAILABLE.
	 */
	public synchronized void getSbrowserCardList(SpsBrowserCardListCallback callback) {
		if (callback == null) {
			Log.e(TAG, "getSbrowserCardList: callback is null!");
			return;
		}
		mCardListCallback = callback;
		mCurrentAction = MSG_CARD_CAPTURE_GET_ALL_CARD;

		if (mServiceBound) {
			Log.e(TAG, "Service is already connected. Wait...");
			mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_NOT_ALLOWED);
			return;
		}

		if (instance == null) {
			Log.e(TAG, "Instance is null!");
			mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_NOT_ALLOWED);
		}

		if (mContext == null) {
			Log.e(TAG, "getSbrowserCardList: context is null");
			mCardListCallback.onFailure(SpsBrowserProcessorError.OPERATION_FAILED);
			return;
		}

		Intent cardFetchServiceIntent = new Intent();
		cardFetchServiceIntent.setAction(SBROWSER_SERVICE_ACTION_NAME);
		cardFetchServiceIntent.setPackage(SBROWSER_PACKAGE_NAME);
		if (!SpsBrowserProcessorUtils.isIntentAvailable(mContext, cardFetchServiceIntent)) { // service is not found
			cardFetchServiceIntent.setAction(EDGE_SERVICE_ACTION_NAME);
			cardFetchServiceIntent.setPackage(EDGE_PACKAGE_NAME);
			if (!SpsBrowserProcessorUtils.isIntentAvailable(mContext, cardFetchServiceIntent)) { // edge service is not
																									// found
				mCardListCallback.onFailure(SpsBrowserProcessorError.SERVICE_NOT_AVAILABLE);
				return;
			}
		}

		try {
			mServiceBound = mContext.bindService(cardFetchServiceIntent, mCardFetchServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException se) {
			se.printStackTrace();
			mCardListCallback.onFailure(SpsBrowserProcessorError.SERVICE_NOT_AVAILABLE);
			return;
		}
		startTimer(CARD_FETCH_CARD_LIST_TIME_OUT);
	}
}
