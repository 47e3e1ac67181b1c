package com.sec.android.app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fennetec.sdk.pay.demo.CheilPayResultCallback;
import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.requestparam.InicisMRCRequestData;
import com.sec.android.app.billing.requestparam.InicisRequestData;
import com.sec.android.app.billing.requestparam.PengTaiRequest;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentHelper;
import com.sec.android.app.billing.util.PaymentRequestBuilder;
import com.sec.android.app.billing.util.PaymentUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedPaymentMainActivity extends Activity {
    public static final int RESULT_SUCCESS            = 1;
    public static final int MODE_SECONDARY            = 2;
    public static final int RESULT_ERROR              = 3;

    public static String             appVersionName;

    public final MainHandler         handler                    = new MainHandler(this);
    private String serverUrl = "https://billing.example";
    private WebView                  webView;
    private ProgressBar              progressBar;
    private String                   clientInfo;
    private boolean                  isBackPressDisabled        = false;
    private boolean                  isResultPending            = false;
    private UnifiedPaymentData       paymentData;
    private Bridge                   bridge;
    public static Context            appContext;
    private boolean                  isKsp                      = false;
    private String                   creditCardCaptureData      = null;
    public AlertDialog.Builder       dialogBuilder;
    private long                     lastNetworkCheckTime       = 0;
    private String                   paymentReceipt             = null;
    private String                   callbackUrl                = null;
    public static String             countryCode;

    private static final String      ACCOUNT_ACTION             = "com.sec.android.app.billing.action.ACCOUNT";

    class Bridge {

        BillingInfo             payHelper         = null;
        private PaymentHelper   helper            = null;
        private byte[]          authResult        = null;
        private CheilPayResultCallback cheilCallback = null;

        private PaymentManager  paymentManager    = null;
        private PaymentManager.TransactionInfoListener transactionListener = null;
        private SamsungPay      samsungPay        = null;
        private boolean         amountEnabled     = false;

        @JavascriptInterface
        public void kspPay(final String mId, final String paymentId, final String requestId, final String paymentAmount,
                final String extraParam, final String notiUrl, final String returnUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String P_RESERVED = "below1000=Y&d_samsungpay=Y";
                    BillingLogger.debug("[kccPay] mId : " + mId + ", paymentId : " + paymentId
                            + ", requestId : " + requestId + ", paymentAmount : " + paymentAmount);

                    InicisRequestData inputData = new InicisRequestData();
                    inputData.P_MID = mId;
                    inputData.P_OID = paymentId;
                    inputData.P_AMT = paymentAmount;
                    inputData.P_UNAME = PaymentUtils.getUserName(paymentData.userInfo.userEmail);
                    if (PaymentUtils.isValidEmail(paymentData.userInfo.userEmail)) {
                        inputData.P_EMAIL = paymentData.userInfo.userEmail;
                    } else {
                        inputData.P_EMAIL = null;
                    }
                    inputData.P_NOTI = "paymentID=" + paymentId + ",requestID=" + requestId + ",paymentMethod=kcc";
                    int paymentsize = paymentData.productInfo.detailProductInfos.length;
                    String productName = paymentData.productInfo.detailProductInfos[0].productName;

                    try {
                        inputData.P_NEXT_URL = URLEncoder.encode(serverUrl + "/up-web/kcc_cb.do", "UTF-8");
                        inputData.P_CANCEL_URL = URLEncoder.encode("APK" + returnUrl, "UTF-8");

                        inputData.P_RETURN_URL = URLEncoder.encode("APK" + returnUrl, "UTF-8");
                        inputData.P_NOTI_URL = URLEncoder.encode(notiUrl, "UTF-8");
                        inputData.P_RESERVED = URLEncoder.encode(P_RESERVED, "UTF-8");
                        inputData.P_GOODS = URLEncoder.encode(
                                PaymentUtils.makeGoodsName(productName, paymentsize), "EUC-KR");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null) {
                        inputData.P_OFFER_PERIOD = paymentData.productInfo.detailProductInfos[0].validityPeriod;
                    }

                    isKsp = true;
                    Intent i = makePgPaymentIntent(5, null, inputData.toString());
                    startActivityForResult(i, 102);
                }

            });

        }

        @JavascriptInterface
        public void kspPayMrc(final String mid, final String merchantkey, final String orderid,
                final String returnurl, final String merchantreserved, final String paymentAmount) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    BillingLogger.debug("[kspPayMrc] mId : " + mid + ", merchantkey : *****"
                            + ", orderid : " + orderid + ", returnurl : " + returnurl + ", merchantreserved : "
                            + merchantreserved + ", paymentAmount : " + paymentAmount);
                    InicisMRCRequestData inputData = new InicisMRCRequestData();
                    inputData.mid = mid;
                    inputData.merchantkey = merchantkey;

                    if (merchantreserved.matches(".*buyername=.*")) {
                        BillingLogger.debug("buyername : "
                                + merchantreserved.substring(merchantreserved.indexOf("buyername=") + 10));
                        inputData.buyername = merchantreserved.substring(merchantreserved.indexOf("buyername=") + 10);

                    }

                    if (paymentData.productInfo.detailProductInfos[0].productName != null) {
                        int paymentsize = paymentData.productInfo.detailProductInfos.length;
                        inputData.goodname = PaymentUtils.makeGoodsName(
                                paymentData.productInfo.detailProductInfos[0].productName, paymentsize);
                    } else {
                        Intent errorIntent = new Intent();
                        errorIntent.putExtra("ERROR_ID", "1002");
                        errorIntent.putExtra("ERROR_MESSAGE", "Store sends invalid productName.");
                        setResult(RESULT_ERROR, errorIntent);
                        finish();
                    }
                    inputData.orderid = orderid;
                    try {
                        inputData.returnurl = URLEncoder.encode(serverUrl + "/up-web/mrc_cb.do", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    inputData.merchantreserved = merchantreserved;

                    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    inputData.timestamp = fmt.format(new Date());
                    if (paymentData.productInfo.detailProductInfos[0].validityPeriod != null) {
                        inputData.period = paymentData.productInfo.detailProductInfos[0].validityPeriod;
                    } else {
                        inputData.period = "M2";
                    }
                    inputData.hashdata = PaymentUtils.makeHashData(mid + orderid + inputData.timestamp
                            + merchantkey);

                    inputData.price = paymentAmount;
                    inputData.d_samsungpay = "Y";

                    isKsp = true;
                    Intent i = makePgPaymentIntent(6, null, inputData.toString());
                    startActivityForResult(i, 102);
                }

            });

        }

        public void onGetTaxInfoComplete(String requestParam) {
            try {
                BillingLogger.info("onGetTaxInfoComplete - input param: " + requestParam);
                JSONObject jsonObject = new JSONObject(requestParam);
                if (jsonObject.has("tax")) {
                    String tax = jsonObject.getString("tax");
                    payHelper.setTax(tax);
                    String updateAmount = payHelper.getUpdatedAmount();
                    paymentManager.updateAmount(buildAmountWithTax(payHelper.getCurrencyCode(), updateAmount));
                    String updateParam = getTaxInfoJson(jsonObject);
                    if (updateParam != null) {
                        BillingLogger.info("onGetTaxInfoComplete - update param: " + updateParam);
                        payHelper.setUpdatedPaymentParam(updateParam);
                    } else {
                        BillingLogger.info("onGetTaxInfoComplete - invalid JSON object");
                        paymentManager.updateAmountFailed(-204);
                    }
                } else {
                    BillingLogger.info("onGetTaxInfoComplete - can not get the tax");
                    paymentManager.updateAmountFailed(-204);
                }
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                BillingLogger.info("onGetTaxInfoComplete - IllegalStateException");
                showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
            } catch (NullPointerException e1) {
                e1.printStackTrace();
                BillingLogger.info("onGetTaxInfoComplete - NullPointerException");
                showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
            } catch (JSONException e) {
                e.printStackTrace();
                BillingLogger.info("onGetTaxInfoComplete - JSONException");
                showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
            }
        }

        @JavascriptInterface
        public void loadingBarOn() {
            progressBar.setVisibility(View.VISIBLE);
            isBackPressDisabled = true;
        }

        @JavascriptInterface
        public void loadingBarOff() {
            progressBar.setVisibility(View.GONE);
            isBackPressDisabled = false;
        }

        @JavascriptInterface
        public String loadPayment() {
            return clientInfo;
        }

        @JavascriptInterface
        public void receivePaymentResult(final String resultCode, final String resStr, final String signature,
                final String needsCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    BillingLogger.debug("resultCode : " + resultCode + ", resStr : *****"
                            + ", signature : *****");
                    if (resStr != null) {
                        String userId = "";
                        String paymentMethod = "";
                        try {
                            JSONObject resObject = new JSONObject(resStr);
                            if (resObject.has("userID")) {
                                userId = resObject.getString("userID");
                            }
                            if (resObject.has("paymentMethod")) {
                                paymentMethod = resObject.getString("paymentMethod");
                                BillingLogger.debug("[receivePaymentResult] paymentMethod : " + paymentMethod);
                            }
                            if (paymentMethod != null && !"".equals(paymentMethod) && !"CPN".equals(paymentMethod)) {
                                String lowerMethod = paymentMethod.toLowerCase();
                                if (lowerMethod.equalsIgnoreCase("fcd")) {
                                    lowerMethod = "gcc";
                                }
                                BillingLogger.debug("set recentPayment : " + lowerMethod);
                                SharedPreferences preferences = getSharedPreferences(Integer.toString(userId.hashCode()),
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("recent_payment_key", lowerMethod);
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            BillingLogger.debug("[receivePaymentResult] Failure to fetch the userID & paymentMethod");
                        }
                    }
                    if ("Y".equals(needsCallback) && creditCardCaptureData != null) {
                        paymentReceipt = resStr;
                        callbackUrl = signature;
                        launchWebPayment(creditCardCaptureData);
                    } else {
                        intent.putExtra("PAYMENT_RECEITE", resStr);
                        intent.putExtra("SIGNATURE", signature);
                        setResult(RESULT_SUCCESS, intent);
                        finish();
                    }

                }
            });
        }

        @JavascriptInterface
        public void receivePaymentResultError(final String errorId, final String errorMessage) {
            if (errorId.startsWith("[GPS]")) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    BillingLogger.debug("errorId : " + errorId
                            + ", errorMessage : " + errorMessage);
                    intent.putExtra("ERROR_ID", errorId);
                    intent.putExtra("ERROR_MESSAGE", errorMessage);
                    setResult(RESULT_ERROR, intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void receivePaymentResultPending() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    BillingLogger.debug("receivePaymentResultPending()");
                    setResult(4, intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void receiveCreditCardResult(final String str) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    BillingLogger.debug("recieveCreditCardResult, type : " + str);
                    Intent intent = new Intent();
                    setResult(RESULT_SUCCESS, intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void loadComplete() {
            BillingLogger.debug("call loadComplete()");
            amountEnabled = true;
            handler.removeCallbacks(timeoutRunnable);
            BillingLogger.info("Loading Time : "
                    + (System.currentTimeMillis() - lastNetworkCheckTime));
            lastNetworkCheckTime = 0;
        }

        @JavascriptInterface
        public void pengtaiPay(final String pengtaiUrl) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!PaymentUtils.checkPGURL(10, pengtaiUrl)) {
                        BillingLogger.debug("[pengtaiPay] chechPGURL is false : " + pengtaiUrl);
                        receivePaymentResultError("1000", "PengTai url validation error");
                        return;
                    }
                    BillingLogger.debug("[pengtaiPay] pengtaiUrl : " + pengtaiUrl);
                    try {
                        String url = URLDecoder.decode(pengtaiUrl, "UTF-8");
                        Uri uri = Uri.parse(url);
                        int index = url.indexOf("?");
                        BillingLogger.debug("[pengtaiPay] Url decoded : " + url + ", queryIndex : " + index);
                        PengTaiRequest perExpressURL = new PengTaiRequest();
                        String input = "";
                        boolean isPerExpress = perExpressURL.parseJson(url.substring(index + 1));
                        if (!isPerExpress) {
                            BillingLogger.debug("[pengtaiPay] Failed to apply url encode");
                        }
                        if (isPerExpress == false) {
                            input = uri.getQuery();
                        } else {
                            input = "transdata=" + PaymentRequestBuilder.buildTransData(perExpressURL);
                        }
                        Intent i = makePgPaymentIntent(30, uri.getScheme() + "://" + uri.getHost() + uri.getPath() + "?"
                                + input, input);
                        startActivityForResult(i, 102);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Intent i = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
                        startActivityForResult(i, 102);
                    }
                }
            });

        }

        @JavascriptInterface
        public void pengtaiPayApp(final String url) {
            if (!PaymentUtils.checkPGURL(10, url)) {
                BillingLogger.debug("[pengtaiApp] checkPGURL is false : " + url);
                receivePaymentResultError("1000", "pengtaiApp url validation error");
                return;
            }
            BillingLogger.debug("[pengtaiApp] Url : " + url);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String decodedUrl = null;
                    try {
                        decodedUrl = URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        showErrorDialog(getString(R.string.mids_sapps_pop_unknown_error_occurred), 6);
                        return;

                    }
                    int queryIndex = decodedUrl.indexOf("?");
                    PengTaiRequest pengTaiUrl = new PengTaiRequest();
                    boolean isSuccess = pengTaiUrl.parseJson(decodedUrl.substring(queryIndex + 1));
                    String transdata = "";
                    if (isSuccess != false) {
                        if (paymentData.appServiceID.equalsIgnoreCase("YOUR_APP_SERVICE_ID")) {
                            pengTaiUrl.srorderid = paymentData.productInfo.detailProductInfos[0].optional1;
                        }
                        int paymentType = Integer.parseInt(pengTaiUrl.paytype);
                        BillingLogger.info("[pengtaiApp] paymentType : " + paymentType);

                        transdata = "transdata=" + PaymentRequestBuilder.buildTransData(pengTaiUrl);
                        bridge.loadingBarOff();
                        if (paymentType == 411) {
                            if (FenneTecPay.checkNfc(UnifiedPaymentMainActivity.this)) {
                                BillingLogger.info("[pengtaiApp] startCheilPay(" + transdata + ")");
                                FenneTecPay.startCheilPay(UnifiedPaymentMainActivity.this, transdata,
                                        bridge.cheilCallback, android.R.attr.progressBarStyle);
                            } else {
                                BillingLogger.info("[pengtaiApp] NFC off");
                                webView.loadUrl("javascript:window.android.reInit()");
                            }
                        } else {
                            BillingLogger.info("[pengtaiApp] startCheilPay(" + transdata + ")");
                            FenneTecPay.startCheilPay(UnifiedPaymentMainActivity.this, transdata,
                                    bridge.cheilCallback, android.R.attr.progressBarStyle);
                        }
                    } else {
                        showErrorDialog(getString(R.string.mids_sapps_pop_unknown_error_occurred), 6);
                    }
                }
            });
        }
    }

}
