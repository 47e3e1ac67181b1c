/*
 * Routes Samsung Pay status results to one of two payment owners chosen by type. Type 0 means a
 * SamsungPayInApp and any other value a SamsungPayCustomInApp; the owner must match or the cast
 * throws ClassCastException. When Samsung Pay is ready, it creates the owner's PaymentManager if
 * needed and opens the custom payment sheet with the owner's payment info and transactionCallback.
 * Most other outcomes report a cancelled payment to the owner's parentActivity, and a finishing
 * activity gets no report.
 */
package app.samsungpay;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.R;
import com.sec.android.app.billing.unifiedpayment.interfaces.IResponseCallback;

import org.slf4j.helpers.CommonHelpers;

public final class SamsungPayStatusListener implements StatusListener {
	/**
	 * Selects the owner class in both callbacks: 0 for SamsungPayInApp, anything else for
	 * SamsungPayCustomInApp.
	 */
	public final int type;
	public final Object owner;

	public SamsungPayStatusListener(Object owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	/**
	 * A failed status query is reported as a cancelled payment unless the activity is finishing,
	 * in which case it is only logged.
	 */
	@Override
	public final void onFail(int errCode, Bundle errData) {
		switch (type) {
			case 0: {
				SamsungPayInApp inApp = (SamsungPayInApp) owner;
				if (inApp.activity.isFinishing()) {
					CommonHelpers.logInfo("[SamsungPayInApp] onFail(StatusListener), isFinishing");
				} else {
					CommonHelpers.logInfo("[SamsungPayInApp] onFail(StatusListener) is called.");
					// The cancelled message comes from the app's string resources through the
					// owner's context.
					inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
				}
				break;
			}

			default: {
				SamsungPayCustomInApp inApp = (SamsungPayCustomInApp) owner;
				if (inApp.activity.isFinishing()) {
					CommonHelpers.logInfo("[SamsungPayInAppCustom]  onFail(StatusListener), isFinishing");
				} else {
					CommonHelpers.logInfo("[SamsungPayInAppCustom]  onFail(StatusListener) is called.");
					inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
				}
				break;
			}
		}
	}

	/**
	 * Each status on a live activity ends in one of three outcomes: the payment sheet opening, an
	 * update or activation step, or a cancelled result.
	 */
	@Override
	public final void onSuccess(int status, Bundle bundle) {
		switch (this.type) {
			case 0: {
				SamsungPayInApp inApp = (SamsungPayInApp) owner;
				if (inApp.activity.isFinishing()) {
					CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(StatusListener), isFinishing");
					return;
				}
				CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(StatusListener) is called. :" + status);

				switch (status) {
					// An unsupported device ends the flow with a cancelled result.
					case SpaySdk.SPAY_NOT_SUPPORTED: {
						CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(StatusListener), SPAY_NOT_SUPPORTED");
						inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}

					case SpaySdk.SPAY_READY: {
						CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(StatusListener), SPAY_READY");
						IResponseCallback parentActivity = inApp.parentActivity;
						Context context = inApp.context;
						CommonHelpers.logInfo("[SamsungPayInApp] startSamsungPay is called.");
						// NumberFormatException is a subclass of IllegalArgumentException, so it
						// must be caught first or the code would not compile.
						try {
							// The PaymentManager is created only when null and reused on later
							// ready statuses.
							if (inApp.paymentManager == null) {
								inApp.paymentManager = new PaymentManager(context, inApp.partnerInfo);
							}
							// On success the method returns, so the cancelled result below runs
							// only when one of the four caught exceptions is thrown here.
							inApp.paymentManager.startInAppPayWithCustomSheet(
								inApp.buildPaymentInfo(inApp.paymentInfo.requestId, inApp.paymentInfo.paymentDetails),
								inApp.transactionCallback
							);
							return;
						} catch (NullPointerException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInApp] startSamsungPay, NullPointerException");
						} catch (IllegalStateException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInApp] startSamsungPay, IllegalStateException");
						} catch (NumberFormatException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInApp] startSamsungPay, NumberFormatException");
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInApp] startSamsungPay, IllegalArgumentException");
						}

						// parentActivity and context were read before the try, so this report uses
						// the same owner values whatever failed inside it.
						parentActivity.onSamsungPayResult(false, context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}

					case SpaySdk.SPAY_NOT_READY: {
						CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(StatusListener), SPAY_NOT_READY");
						// The page is told to re-initialise before the error reason is checked, so
						// this happens for every not-ready status.
						inApp.webView.loadUrl("javascript:window.android.reInit()");
						// errorReason -357 leads to goToUpdatePage and -356 to activateSamsungPay
						// without a cancelled result; any other reason, including a missing key
						// read as 0, reports cancelled.
						if (bundle.getInt("errorReason") == -357) {
							inApp.samsungPay.goToUpdatePage();
							break;
						} else if (bundle.getInt("errorReason") == -356) {
							inApp.samsungPay.activateSamsungPay();
							break;
						}
						inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}

					default: {
						CommonHelpers.logInfo("[SamsungPayInApp] onSuccess(StatusListener), status : " + status);
						inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}
				}
				break;
			}
			default: {
				// Same flow as type 0, applied to a SamsungPayCustomInApp and its own
				// paymentManager, partnerInfo and transactionCallback.
				SamsungPayCustomInApp inApp = (SamsungPayCustomInApp) owner;
				if (inApp.activity.isFinishing()) {
					CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(StatusListener), isFinishing");
					return;
				}
				CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(StatusListener) is called. :" + status);

				switch (status) {
					case SpaySdk.SPAY_NOT_SUPPORTED: {
						CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(StatusListener), SPAY_NOT_SUPPORTED");
						inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}

					case SpaySdk.SPAY_READY: {
						CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(StatusListener), SPAY_READY");
						IResponseCallback parentActivity = inApp.parentActivity;
						Context context = inApp.context;
						CommonHelpers.logInfo("[SamsungPayInAppCustom]  startSamsungPay is called.");
						try {
							// A null paymentInfo throws NullPointerException in the call below,
							// which is caught and reported as cancelled.
							if (inApp.paymentManager == null) {
								inApp.paymentManager = new PaymentManager(context, inApp.partnerInfo);
							}
							inApp.paymentManager.startInAppPayWithCustomSheet(
								inApp.buildPaymentInfo(inApp.paymentInfo.requestId, inApp.paymentInfo.paymentDetails),
								inApp.transactionCallback
							);
							return;
						} catch (NullPointerException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInAppCustom]  startSamsungPay, NullPointerException");
						} catch (IllegalStateException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInAppCustom]  startSamsungPay, IllegalStateException");
						} catch (NumberFormatException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInAppCustom]  startSamsungPay, NumberFormatException");
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							CommonHelpers.logInfo("[SamsungPayInAppCustom]  startSamsungPay, IllegalArgumentException");
						}

						parentActivity.onSamsungPayResult(false, context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}

					case SpaySdk.SPAY_NOT_READY: {
						inApp.webView.loadUrl("javascript:window.android.reInit()");
						// Read once and reused; as above, only -357 and -356 avoid the cancelled
						// result.
						int errReason = bundle.getInt("errorReason");
						CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(StatusListener), SPAY_NOT_READY : " + errReason);
						if (errReason == -357) {
							inApp.samsungPay.goToUpdatePage();
							break;
						} else if (errReason == -356) {
							inApp.samsungPay.activateSamsungPay();
							break;
						}
						inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}

					default: {
						CommonHelpers.logInfo("[SamsungPayInAppCustom]  onSuccess(StatusListener), status : " + status);
						inApp.parentActivity.onSamsungPayResult(false, inApp.context.getString(R.string.mids_sapps_pop_payment_cancelled));
						break;
					}
				}
				break;
			}
		}
	}
}
