package com.sec.android.app.billing;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.util.CommonUtil;
import com.sec.android.app.billing.util.HttpRequester;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class UnifiedPaymentMainActivity extends Activity {
	public static final int RESULT_SUCCESS = 1;
	public static final int MODE_SECONDARY = 2;
	public static final int RESULT_ERROR = 3;
	public static final int RESULT_FOUR = 4;
	public static String appVersionName;
	public static String countryCode;
	public static Context appContext;
	private static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
	private static final String ACTION_ACCOUNT = "com.sec.android.app.billing.action.ACCOUNT";
	private CreditCardData creditCardData;
	private Bridge bridge;
	private String pendingCallbackUrl;
	public AlertDialog.Builder dialogBuilder;
	private WebView webView;
	private UnifiedPaymentData paymentData;
	private String serverUrl = "https://payment.example";
	private boolean errorHandled = false;
	private boolean networkChanged = false;
	private String buildDate = null;
	private String accessToken = null;
	private String authAppId = null;
	private String userId = null;
	private String appId = null;
	private String billingKey = null;
	private int actionCode = 0;
	private String htmlContent = null;
	public final MainHandler handler = new MainHandler(this);
	
	
	/* Main handler of the unified payment screen */
	private static class MainHandler extends Handler {
		private final WeakReference<UnifiedPaymentMainActivity> activityRef;
		
		public MainHandler(UnifiedPaymentMainActivity activity) {
			super();
			activityRef = new WeakReference<UnifiedPaymentMainActivity>(activity);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			BillingLogger.debug("UnifiedPaymentMainActivity Handler what : " + msg.what);
			UnifiedPaymentMainActivity activity = activityRef.get();
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 1: // Page started
					BillingLogger.info("PAGE STARTED");
					break;
				case 2: // Page finished
					BillingLogger.info("PAGE FINISHED");
					break;
				case 3: // The error about the page was occurred
					BillingLogger.info("handler received PAGE_ERROR");
					Intent intentError = new Intent();
					intentError.putExtra("ERROR_ID", "0001");
					intentError.putExtra("ERROR_MESSAGE", "WebView Page error");
					activity.setResult(UnifiedPaymentMainActivity.RESULT_ERROR, intentError);
					activity.finish();
					break;
				case 37:
				case 38:
					if (!activity.errorHandled) {
						activity.showSslAlertDialog(msg.obj.toString());
					}
					break;
				case 40:
					activity.loadPaymentPage();
					break;
				case 41:
					activity.webView.loadDataWithBaseURL(activity.serverUrl + "/up-web/", activity.htmlContent, "text/html", "UTF-8", null);
					CommonUtil.saveCacheInfo(activity, 1, activity.buildDate);
					break;
				case 42: // Failed to download jsp
					BillingLogger.info("Failed to cache the required javascript file");
					Intent i2 = new Intent();
					i2.putExtra("ERROR_ID", "0001");
					i2.putExtra("ERROR_MESSAGE", "Failed to download the required files");
					activity.bridge.showToast(activity.getString(R.string.mids_ph_pop_unable_to_connect_to_network_try_later));
					activity.setResult(UnifiedPaymentMainActivity.RESULT_ERROR, i2);
					activity.finish();
					break;
				case 43: // Retrieve tax info is done
					BillingLogger.info("Receiving the message after getting tax info");
					activity.bridge.onGetTaxInfoComplete(msg.obj.toString());
					break;
				case 45:
				case 46:
				case 48:
				case 51:
					activity.webView.loadUrl("javascript:window.android.paymentWithPermission(" + msg.what + ")");
					break;
				case 47:
					switch (activity.actionCode) {
						case 45:
						case 46:
						case 48:
						case 51:
							activity.webView.loadUrl("javascript:window.android.paymentWithPermission(47)");
							break;
					}
					break;
				case 59:
					BillingLogger.warn("The end-user has canceled the payment request");
					Intent i3 = new Intent();
					i3.putExtra("ERROR_ID", "16");
					i3.putExtra("ERROR_MESSAGE", "Canceled by the end-user");
					activity.setResult(54, i3);
					activity.finish();
					break;
				default:
					break;
			}
		}
	}
	
	/* Manages the task for downloading the required content */
	private class ContentDownloadTask implements Runnable {
		private WeakReference<UnifiedPaymentMainActivity> activityRef = null;
		private HttpRequester networkClient;
		private int requestType = 0;
		
		private String[] headerNames = {"Content-Type", "ClientVersion"};
		private String[] headerValues = {"application/json", Constants.CLIENT_VERSION};
		private String[] authHeaderNames = {"x-osp-authToken", "x-osp-userId", "x-osp-appId", "x-osp-authAppId", "x-open-account"};
		private String[] authHeaderValues = {accessToken, userId, appId, authAppId, billingKey};
		
		
		public ContentDownloadTask(UnifiedPaymentMainActivity activity, String url, String body) {
			this.activityRef = new WeakReference<UnifiedPaymentMainActivity>(activity);
			
			if (url.contains("/payment.do")) {
				requestType = 1;
			} else if (url.contains("/tax/retrieve")) {
				requestType = 7;
			} else {
				requestType = 2;
			}
			networkClient = new HttpRequester(activity, requestType);
			networkClient.setUrl(url);
			networkClient.setBody(body);
			
			if (requestType == 7) {
				networkClient.setHeaders(authHeaderNames, authHeaderValues);
			} else if (requestType == 2) {
				networkClient.setHeaders(headerNames, headerValues);
			}
		}
		
		@Override
		public void run() {
			byte[] result = networkClient.execute(1);
			String strResult = null;
			if (result != null) {
				try {
					strResult = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					BillingLogger.debug("Encoding Exception occurred even if the results are received");
					e.printStackTrace();
				}
			}
			
			networkClient.close();
			Message message = Message.obtain();
			if (strResult == null) {
				message.what = 42;
				UnifiedPaymentMainActivity.this.handler.sendMessage(message);
				
			} else {
				UnifiedPaymentMainActivity activity = activityRef.get();
				switch (requestType) {
					case 1:
					case 2:
						BillingLogger.debug("jsp has been downloaded");
						message.what = 40;
						activity.htmlContent = strResult;
						break;
					case 7:
						message.what = 43;
						message.obj = strResult;
						BillingLogger.debug("Retrieving tax info is done.");
						break;
					default:
						break;
				}
				UnifiedPaymentMainActivity.MainHandler msgHandler = UnifiedPaymentMainActivity.this.handler;
				msgHandler.sendMessage(message);
				UnifiedPaymentMainActivity.this.handler.removeCallbacks(timeoutRunnable);
			}
		}
	}
	
	
	class Bridge {
		private boolean amountEnabled = false;
		private int retryCount = 0;
		private HttpRequester helper = null;
		private byte[] authResult = null;
		
		private PaymentManager paymentManager = null;
		private PaymentManager.TransactionInfoListener transactionListener = null;
		private SamsungPay samsungPay = null;
		private PartnerInfo partnerInfo = null;
		private StatusListener statusListener = null;
		BillingInfo payHelper = null;
		
		@JavascriptInterface
		public void registerCreditCard() {
			BillingLogger.debug("registerCreditCard()");
			Intent intent = new Intent(UnifiedPaymentMainActivity.this, CreditCardActivity.class);
			if (creditCardData == null) {
				BillingLogger.debug("UnifiedPaymentMainActivity registerCreditCard() : mCreditCardRequest is null.");
				CreditCardData newCreditCard = new CreditCardData();
				newCreditCard.appServiceID = paymentData.appServiceID;
				newCreditCard.country = paymentData.serviceStoreInfo.country;
				newCreditCard.deviceInfo = paymentData.deviceInfo;
				newCreditCard.language = paymentData.deviceInfo.language;
				newCreditCard.libraryVersion = paymentData.libraryVersion;
				newCreditCard.storeRequestID = paymentData.storeRequestID;
				newCreditCard.timeOffset = paymentData.timeOffset;
				newCreditCard.testApk = paymentData.testApk;
				newCreditCard.upServerURL = paymentData.billingServerInfo.upServerURL;
				newCreditCard.userInfo = paymentData.userInfo;
				newCreditCard.caller = "payment";
				intent.putExtra("CREDIT_CARD_REQUEST", newCreditCard);
			} else {
				BillingLogger.debug("registerCreditCard() : mCreditCardRequest is not null.");
				creditCardData.caller = "creditcard";
				intent.putExtra("CREDIT_CARD_REQUEST", creditCardData);
			}
			startActivityForResult(intent, 101);
		}
		
		@JavascriptInterface
		public void showToast(String msg) {
			Toast.makeText(UnifiedPaymentMainActivity.this, msg, 0).show();
		}
		
		@JavascriptInterface
		public void rqwPay(final String qiwiUrl) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					if (!CommonUtil.checkPgUrl(3, qiwiUrl)) {
						BillingLogger.info("[rqwPay] checkPGURL is fasle : " + qiwiUrl);
						receivePaymentResultError("1000", "Qiwi PG url validation error");
						return;
					}
					BillingLogger.info("[rqwPay] QiwiUrl : " + qiwiUrl);
					Intent i12 = null;
					try {
						String decodeQiwiUrl = URLDecoder.decode(qiwiUrl, "UTF-8");
						Uri prepaidCard = Uri.parse(decodeQiwiUrl);
						String QiwiRealUrl = prepaidCard.getScheme() + "://" + prepaidCard.getHost() + prepaidCard.getPath() + "?" + prepaidCard.getQuery();
						i12 = makePgPaymentIntent(12, QiwiRealUrl, prepaidCard.getQuery());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						i12 = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
					}
					startActivityForResult(i12, 102);
				}
			});
		}
		
		@JavascriptInterface
		public void wcbPay(final String webMoneyUrl) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					if (!CommonUtil.checkPgUrl(8, webMoneyUrl)) {
						BillingLogger.info("[wcbPay] checkPGURL is fasle : " + webMoneyUrl);
						receivePaymentResultError("0001", "WCB PG url validation error");
						return;
					}
					BillingLogger.info("[wcbPay] wcbUrl : " + webMoneyUrl);
					Intent iWebMoney = null;
					try {
						String decodeWebMoneyUrl = URLDecoder.decode(webMoneyUrl, "UTF-8");
						Uri wmUrl = Uri.parse(decodeWebMoneyUrl);
						BillingLogger.info("[wcbPay] webMoneyUrl decoded : " + decodeWebMoneyUrl);
						
						BillingLogger.info("[wcbPay] webMoneyUrl real Open : " + wmUrl.getScheme() + "://" + wmUrl.getHost() + ":" + wmUrl.getPort() + wmUrl.getPath() + "?" + wmUrl.getQuery());
						BillingLogger.info("[wcbPay] webMoneyUrl query : " + wmUrl.getQuery());
						String realUrl = "";
						
						if (wmUrl.getPort() == -1) {
							realUrl = wmUrl.getScheme() + "://" + wmUrl.getHost() + wmUrl.getPath() + "?" + wmUrl.getQuery();
						} else {
							realUrl = wmUrl.getScheme() + "://" + wmUrl.getHost() + ":" + wmUrl.getPort() + wmUrl.getPath() + "?" + wmUrl.getQuery();
						}
						iWebMoney = makePgPaymentIntent(22, realUrl, wmUrl.getQuery());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						iWebMoney = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
					}
					startActivityForResult(iWebMoney, 102);
				}
			});
		}
		
		@JavascriptInterface
		public void slgPay(final String slgUrl, final String accessToken) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					if (!CommonUtil.checkPgUrl(4, slgUrl)) {
						BillingLogger.info("[slgPay] checkPGURL is fasle : " + slgUrl);
						receivePaymentResultError("1000", "LiveGamer PG url validation error");
						return;
					}
					BillingLogger.info("[slgPay] slgUrl : " + slgUrl);
					Intent i13 = null;
					try {
						String tokenUrl = URLDecoder.decode(slgUrl, "UTF-8");
						Uri slg = Uri.parse(tokenUrl);
						BillingLogger.info("[slgPay] tokenUrl : " + tokenUrl);
						
						i13 = makePgPaymentIntent(26, tokenUrl, slg.getQuery());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						i13 = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
					}
					startActivityForResult(i13, 102);
				}
			});
		}
		
		@JavascriptInterface
		public void setPaymentMethodNumber(final String itemID, final String paymentType) {
			BillingLogger.info("UnifiedPaymentMainActivity[setPurchasedHistory] paymentMethod : " + paymentType);
			
			SharedPreferences prefs = getSharedPreferences(Integer.toString(itemID.hashCode()), MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("payment_method_number_key", paymentType);
			editor.apply();
		}
		
		@JavascriptInterface
		public void wspPay(final String requestId, final String mId, final String paymentAmount, final String mrc, final String hasToken) {
			UnifiedPaymentMainActivity.this.handler.post(new Runnable() {
				public void run() {
					BillingLogger.debug("[wspPay] requestId : " + requestId + ", mId : " + mId + ", paymentAmount : " + paymentAmount + ", mrc : " + mrc + ", hasToken : " + hasToken);
					final UnifiedPaymentMainActivity activity = UnifiedPaymentMainActivity.this;
					payHelper.setRequestId(requestId);
					payHelper.setMId(mId);
					payHelper.setPaymentAmount(paymentAmount);
					payHelper.setMrc(mrc);
					payHelper.setHasToken(hasToken);
					if (partnerInfo == null) {
						Bundle bundle = new Bundle();
						bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
						partnerInfo = new PartnerInfo("YOUR_SAMSUNG_PAY_SERVICE_ID", bundle);
					}
					samsungPay = new SamsungPay(activity, partnerInfo);
					samsungPay.getSamsungPayStatus(statusListener);
				}
			});
		}
		
		public void wspPayStart() {
			UnifiedPaymentMainActivity activity = UnifiedPaymentMainActivity.this;
			try {
				if (paymentManager == null) {
					paymentManager = new PaymentManager(activity, partnerInfo);
				}
				paymentManager.startInAppPay(buildPaymentInfo(payHelper.getRequestId(), payHelper.getMId(), payHelper.getMrc()), transactionListener);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - NullPointerException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - IllegalStateException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - NumberFormatException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				BillingLogger.debug("startInAppPay failed - IllegalArgumentException");
				activity.showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
			}
		}
		
		@JavascriptInterface
		public void updateTokenResult(String result) {
			if ("SUCCESS".equals(result)) {
				BillingLogger.debug("updateTokenResult - success");
				retrieveTaxInfo(payHelper.getTaxInfoUrl(), payHelper.getTaxInfoBody());
			} else {
				BillingLogger.debug("updateTokenResult - failure");
				try {
					paymentManager.updateAmountFailed(-204);
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
					BillingLogger.debug("updateTokenResult - IllegalStateException");
					showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
				}
			}
		}
		
		@JavascriptInterface
		public void telefonicaPay(final String callbackUrl) {
			Runnable telefoinaPayRunnable = new Runnable() {
				public void run() {
					BillingLogger.info("telefonicaPay()");
					pendingCallbackUrl = callbackUrl;
					UnifiedPaymentMainActivity activity = UnifiedPaymentMainActivity.this;
					boolean userDetails = isMccMncMissing();
					String ret = NetworkUtil.checkNetworkStatus(activity, 1, 1, userDetails);
					if (ret.equalsIgnoreCase("1")) {
						if (!NetworkUtil.changeToMobileNetwork(UnifiedPaymentMainActivity.this)) {
							BillingLogger.info("Network conversion failed");
						} else {
							handler.postDelayed(networkCheckRunnable, 60000);    //Call network check after one minute
						}
					} else {
						String ret2 = NetworkUtil.checkNetworkStatus(activity, 0, 2, userDetails);
						if (ret2.equalsIgnoreCase("1")) {
							bridge.telefonicaPayStart(callbackUrl);
							pendingCallbackUrl = "";
						}
					}
				}
			};
			
			Thread thread = new Thread(telefoinaPayRunnable);
			thread.start();
		}
		
		@JavascriptInterface
		public void telefonicaPayStart(final String callbackUrl) {
			Runnable telefonicaPayStartRunnable = new Runnable() {
				@Override
				public void run() {
					helper.setUrl(callbackUrl);
					authResult = helper.execute(5);
					if (authResult == null) {
						BillingLogger.debug("Authorization failed. result : NULL");
					}
					
					if (NetworkUtil.checkNetworkChange(getApplicationContext(), NetworkUtil.NetworkChangeType.Not_Change_NetWork)) {
						networkChanged = true;
						handler.postDelayed(networkCheckRunnable, 60000);
					}
					helper.close();
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!networkChanged) {
								webView.loadUrl("javascript:window.android.gcbComplete()");
							}
							pendingCallbackUrl = "";
						}
					});
				}
			};
			Thread thread = new Thread(telefonicaPayStartRunnable);
			try {
				thread.start();
			} catch (Exception ex) {
			}
		}
	}
	
}
