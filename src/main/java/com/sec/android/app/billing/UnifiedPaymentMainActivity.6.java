package com.sec.android.app.billing;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.requestparam.InicisMRCRequestData;
import com.sec.android.app.billing.requestparam.InicisRequestData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.NetworkHelper;
import com.sec.android.app.billing.util.PaymentHelper;
import com.sec.android.app.billing.util.PaymentUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UnifiedPaymentMainActivity extends Activity {

	public static String appVersionName;

	private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";
	private static final String ACCOUNT_ACTION = "com.sec.android.app.billing.action.ACCOUNT";

	public static final int RESULT_SUCCESS = 1;
	public static final int MODE_SECONDARY = 2;
	private UnifiedPaymentData paymentData;
	private WebView webView;

	private String serverUrl = "https://billing.example";

	private boolean isKsp = false;

	// UI 쓰레드에서 작업이 필요할 경우, 이 handler 사용
	public final MainHandler handler = new MainHandler(this);

	class Bridge {
		// UP client를 사용하기 위한 객체들
		private PaymentHelper helper = null;
		private PaymentManager.TransactionInfoListener transactionListener = null;

		BillingInfo payHelper = null;

		@JavascriptInterface
		public void gpsPay(final String packageName, final String tradeInfo) {
			handler.post(new Runnable() {
				public void run() {
					SmsMoHelper payHelper = new SmsMoHelper(UnifiedPaymentMainActivity.this, packageName, null, tradeInfo);
					payHelper.setDeliveryListener(new SmsMoHelper.DeliveryListener() {
						public void onDelivered() {
							webView.loadUrl("javascript:window.android.smsMODelivery('Y')");
						}

						public void onFailed() {
							webView.loadUrl("javascript:window.android.smsMODelivery('N')");
						}
					});
					payHelper.send();
				}
			});
		}

		@JavascriptInterface
		public void kpiPay(final String mId, final String paymentId, final String requestId,
				final String paymentAmount, final String notiUrl, final String apkId) {
			handler.post(new Runnable() {
				public void run() {
					BillingLogger.log("[kpiPay] mId : " + mId + ", paymentId : " + paymentId
							+ ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

					InicisRequestData request = buildInicisRequest(mId, paymentId, requestId,
							paymentAmount, notiUrl, apkId);

					isKsp = false;
					startActivityForResult(makePgPaymentIntent(4, null, request.toString()),
						102);
				}
			});
		}

		@JavascriptInterface
		public void kgcPay(final String mId, final String paymentId, final String requestId,
				final String paymentAmount, final String notiUrl, final String apkId) {
			handler.post(new Runnable() {
				public void run() {
					String resultCD = "below1000=Y&apprun_check=Y";
					BillingLogger.log("[kgcPay] mId : " + mId + ", paymentId : " + paymentId
							+ ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

					InicisRequestData request = new InicisRequestData();
					request.P_MID = mId;
					request.P_OID = paymentId;
					request.P_AMT = paymentAmount;
					request.P_UNAME = PaymentUtils.getUserNameFromEmail(paymentData.userInfo.userEmail);

					if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
						request.P_EMAIL = paymentData.userInfo.userEmail;
					} else {
						request.P_EMAIL = null;
					}
					request.P_NOTI = "paymentID=" + paymentId + ",requestID=" + requestId
							+ ",paymentMethod=kcc";

					// make goods name from productName
					int itemListCount = paymentData.productInfo.detailProductInfos.length;
					String prodName = paymentData.productInfo.detailProductInfos[0].productName;

					try {
						request.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
						request.P_CANCEL_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_RETURN_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_NOTI_URL = URLEncoder.encode(notiUrl, "UTF-8");
						request.P_RESERVED = URLEncoder.encode(resultCD.toString(), "UTF-8");
						request.P_GOODS = URLEncoder.encode(PaymentUtils.makeGoodsName(prodName,
								itemListCount), "EUC-KR");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.P_OFFER_PERIOD = paymentData.productInfo.detailProductInfos[0].validityPeriod;

					isKsp = false;
					startActivityForResult(makePgPaymentIntent(42, null, request.toString()),
						102);
				}
			});
		}

		@JavascriptInterface
		public void kccPay(final String mId, final String paymentId, final String requestId,
				final String paymentAmount, final String notiUrl, final String apkId) {
			handler.post(new Runnable() {
				public void run() {
					String resultCD = "below1000=Y&apprun_check=Y";
					BillingLogger.log("[kccPay] mId : " + mId + ", paymentId : " + paymentId
							+ ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

					InicisRequestData request = new InicisRequestData();
					request.P_MID = mId;
					request.P_OID = paymentId;
					request.P_AMT = paymentAmount;
					request.P_UNAME = PaymentUtils.getUserNameFromEmail(paymentData.userInfo.userEmail);

					if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
						request.P_EMAIL = paymentData.userInfo.userEmail;
					} else {
						request.P_EMAIL = null;
					}
					request.P_NOTI = "paymentID=" + paymentId + ",requestID=" + requestId
							+ ",paymentMethod=kcc";

					// make goods name from productName
					int itemListCount = paymentData.productInfo.detailProductInfos.length;
					String prodName = paymentData.productInfo.detailProductInfos[0].productName;

					try {
						request.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
						request.P_CANCEL_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_RETURN_URL = URLEncoder.encode("APK" + apkId, "UTF-8");
						request.P_NOTI_URL = URLEncoder.encode(notiUrl, "UTF-8");
						request.P_RESERVED = URLEncoder.encode(resultCD.toString(), "UTF-8");
						request.P_GOODS = URLEncoder.encode(PaymentUtils.makeGoodsName(prodName,
								itemListCount), "EUC-KR");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.P_OFFER_PERIOD = paymentData.productInfo.detailProductInfos[0].validityPeriod;

					isKsp = false;
					startActivityForResult(makePgPaymentIntent(3, null, request.toString()),
						102);
				}
			});
		}

		@JavascriptInterface
		public void kpiPayMrc(final String mid, final String merchantKey, final String orderId,
				final String returnUrl, final String merchantReserved,
				final String paymentAmount, final String buyerName, final String payType,
				final String pNoti) {
			handler.post(new Runnable() {
				public void run() {
					BillingLogger.log("[kpiPayMrc] mId : " + mid + ", merchantkey : ***"
							+ ", orderid : " + orderId + ", returnurl : " + returnUrl
							+ ", merchantreserved : " + merchantReserved + ", paymentAmount : "
							+ paymentAmount + ", buyername : " + buyerName + ", type : "
							+ payType + ", p_noti : " + pNoti);

					InicisMRCRequestData request = new InicisMRCRequestData();

					request.mid = mid;
					request.merchantkey = merchantKey;
					request.buyername = "Example Store";
					request.type = "1";
					request.orderid = orderId;

					if (paymentData.productInfo.detailProductInfos[0].productName != null) {
						int itemListCount = paymentData.productInfo.detailProductInfos.length;
						String prodName = paymentData.productInfo.detailProductInfos[0].productName;
						request.goodname = PaymentUtils.makeGoodsName(prodName, itemListCount);
					} else {
						Intent iResult = new Intent();
						iResult.putExtra("ERROR_ID", "1002");
						iResult.putExtra("ERROR_MESSAGE", "Store sends invalid productName.");

						setResult(3, iResult);
						finish();
					}

					try {
						request.returnurl = URLEncoder.encode(serverUrl + "/up-web/mrc_cb.do",
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					request.merchantreserved = merchantReserved;

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

					request.timestamp = dateFormat.format(new Date());

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.period = paymentData.productInfo.detailProductInfos[0].validityPeriod;
					else
						request.period = "M2";

					request.hashdata = PaymentUtils.makeHashData(mid + orderId
							+ request.timestamp + merchantKey);

					request.price = paymentAmount;

					startActivityForResult(makePgPaymentIntent(41, null, request.toString()),
						102);
				}
			});
		}

		@JavascriptInterface
		public void kccPayMrc(final String mid, final String merchantKey, final String orderId,
				final String returnUrl, final String merchantReserved, final String paymentAmount) {
			handler.post(new Runnable() {
				public void run() {
					BillingLogger.log("[kccPayMrc] mId : " + mid + ", merchantkey : ***"
							+ ", orderid : " + orderId + ", returnurl : " + returnUrl
							+ ", merchantreserved : " + merchantReserved + ", paymentAmount : "
							+ paymentAmount);

					InicisMRCRequestData request = new InicisMRCRequestData();

					request.mid = mid;
					request.merchantkey = merchantKey;

					if (merchantReserved.matches(".*buyername=.*")) {
						BillingLogger.log("buyername : "
								+ merchantReserved.substring(merchantReserved
										.indexOf("buyername=") + 10));
						request.buyername = merchantReserved.substring(merchantReserved
								.indexOf("buyername=") + 10);
					}

					if (paymentData.productInfo.detailProductInfos[0].productName != null) {
						int itemListCount = paymentData.productInfo.detailProductInfos.length;
						String prodName = paymentData.productInfo.detailProductInfos[0].productName;
						request.goodname = PaymentUtils.makeGoodsName(prodName, itemListCount);
					} else {
						Intent iResult = new Intent();
						iResult.putExtra("ERROR_ID", "1002");
						iResult.putExtra("ERROR_MESSAGE", "Store sends invalid productName.");

						setResult(3, iResult);
						finish();
					}

					request.orderid = orderId;

					try {
						request.returnurl = URLEncoder.encode(serverUrl + "/up-web/mrc_cb.do",
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					request.merchantreserved = merchantReserved;

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

					request.timestamp = dateFormat.format(new Date());

					if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null)
						request.period = paymentData.productInfo.detailProductInfos[0].validityPeriod;
					else
						request.period = "M2";

					request.hashdata = PaymentUtils.makeHashData(mid + orderId
							+ request.timestamp + merchantKey);

					request.price = paymentAmount;

					startActivityForResult(makePgPaymentIntent(31, null, request.toString()),
						102);

				}
			});
		}

		@JavascriptInterface
		public String getPaymentMethodNumber(String business) {

			String paymentMethodNumberKey = Integer.toString(business.hashCode());

			SharedPreferences pref = getSharedPreferences(paymentMethodNumberKey,
				Context.MODE_PRIVATE);
			BillingLogger.log("UnifiedPaymentMainActivity[getPurchasedHistory] data : "
					+ pref.getString("payment_method_number_key", ""));
			return pref.getString("payment_method_number_key", "");
		}

		@JavascriptInterface
		public String getMobileData() {
			BillingLogger.log("getMobileData()");
			boolean isMccMncMissing = isMccMncMissing();
			String ret = NetworkHelper.getMobileData(UnifiedPaymentMainActivity.this,
				0, 2, isMccMncMissing);

			return ret;
		}

		@JavascriptInterface
		public void jwmPay(final String webMoneyUrl) {
			handler.post(new Runnable() {
				public void run() {

					if (!PaymentUtils.checkPgUrl(1, webMoneyUrl)) {
						BillingLogger.log("[jwmPay] checkPGURL is fasle : " + webMoneyUrl);
						receivePaymentResultError("1000",
							"WebMoney PG url validation error");

					} else {
						BillingLogger.log("[jwmPay] webMoneyUrl : " + webMoneyUrl);

						Intent intent = null;

						try {
							Uri originUri = Uri.parse(URLDecoder.decode(webMoneyUrl, "UTF-8"));

							String openUrl = originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath() + "?" + originUri.getQuery();

							intent = makePgPaymentIntent(7, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							intent = new Intent(UnifiedPaymentMainActivity.this,
									UnifiedPaymentPGPaymentActivity.class);
						}

						startActivityForResult(intent, 102);
					}
				}
			});
		}

		@JavascriptInterface
		public void jwdPay(final String jwdUrl) {
			handler.post(new Runnable() {

				public void run() {

					if (!PaymentUtils.checkPgUrl(7, jwdUrl)) {
						BillingLogger.log("[jwdPay] checkPGURL is fasle : " + jwdUrl);
						receivePaymentResultError("1000",
							"Danal PG url validation error");
					} else {
						BillingLogger.log("[jwdPay] jwdUrl : " + jwdUrl);

						Intent intent = null;

						try {
							Uri originUri = Uri.parse(URLDecoder.decode(jwdUrl, "UTF-8"));
							BillingLogger.log("[jwdPay] jwdUrl decoded : "
									+ URLDecoder.decode(jwdUrl, "UTF-8"));
							BillingLogger.log("[jwdPay] jwdUrl real Open : "
									+ originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath() + "?" + originUri.getQuery());
							BillingLogger.log("[jwdPay] jwdUrl query : " + originUri.getQuery());

							String openUrl = originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath() + "?" + originUri.getQuery();

							intent = makePgPaymentIntent(21, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							intent = new Intent(UnifiedPaymentMainActivity.this,
									UnifiedPaymentPGPaymentActivity.class);
						}
						startActivityForResult(intent, 102);
					}
				}
			});
		}

		@JavascriptInterface
		public void kcbPayCheck(final String data, final String url) {
			handler.post(new Runnable() {
				public void run() {

					if (!PaymentUtils.checkPgUrl(6, url)) {
						BillingLogger.log("[kcbPayCheck] checkPGURL is false : " + url);
						receivePaymentResultError("1000",
							"PG url validation error");
					} else {
						BillingLogger.log("[kcbPayCheck] url : " + url);
						startActivityForResult(makePgPaymentIntent(14, data, url),
							102);
					}
				}
			});
		}

		@JavascriptInterface
		public void gppPay(final String paypalUrl, final String token) {
			handler.post(new Runnable() {
				public void run() {

					if (!PaymentUtils.checkPgUrl(0, paypalUrl)) {
						BillingLogger.log("[gppPay] checkPGURL is fasle : " + paypalUrl);
						receivePaymentResultError("1000",
							"PayPal PG url validation error");

					} else {
						BillingLogger.log("[gppPay] paypalUrl : " + paypalUrl + ", token : " + token);

						Intent intent = null;

						try {
							String tokenUrl = URLDecoder.decode(paypalUrl, "UTF-8") + token;
							Uri originUri = Uri.parse(tokenUrl);

							BillingLogger.log("[gppPay] tokenUrl : " + tokenUrl);

							String openUrl = originUri.getScheme() + "://" + originUri.getHost()
									+ originUri.getPath();

							intent = makePgPaymentIntent(10, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

							intent = makePgPaymentIntent(10, "https://www.paypal.com/webscr",
								"cmd=_express-checkout-mobile&token=" + token);
						}

						startActivityForResult(intent, 102);
					}
				}
			});
		}

		@JavascriptInterface
		public void iccPayRegister(final String iccUrl) {
			handler.post(new Runnable() {
				public void run() {
					if (!PaymentUtils.checkPgUrl(5, iccUrl)) {
						BillingLogger.log("[iccPayRegister] checkPGURL is fasle : " + iccUrl);
						receivePaymentResultError("1000",
							"Iran PG url validation error");
					} else {
						BillingLogger.log("[iccPayRegister] iccUrl : " + iccUrl);

						Intent intent = null;

						try {
							String tokenUrl = URLDecoder.decode(iccUrl, "UTF-8");
							Uri originUri = Uri.parse(tokenUrl);

							BillingLogger.log("[iccPayRegister] tokenUrl : " + tokenUrl);

							String openUrl = tokenUrl;

							intent = makePgPaymentIntent(13, openUrl, originUri.getQuery());

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

							intent = new Intent(UnifiedPaymentMainActivity.this,
									UnifiedPaymentPGPaymentActivity.class);
						}
						startActivityForResult(intent, 102);
					}
				}
			});
		}

	}

}
