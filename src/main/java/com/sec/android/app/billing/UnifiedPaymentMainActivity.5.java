package com.sec.android.app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.sec.android.app.billing.requestparam.TaxInfo;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.NetworkHelper;
import com.sec.android.app.billing.util.PaymentHelper;
import com.sec.android.app.billing.util.PaymentRequestBuilder;
import com.sec.android.app.billing.util.PaymentUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedPaymentMainActivity extends Activity {
  private static String bangoResult;

  public static final int RESULT_SUCCESS = 1;
  public static final int MODE_SECONDARY = 2;
  public static final int RESULT_ERROR = 3;
  public static final int RESULT_FOUR = 4;

  public static String appVersionName;
  public static String countryCode;
  public static Context appContext;

  private static final String PACKAGE_NAME_KEY = "PACKAGE_NAME";

  private Bridge bridge;
  private String clientInfo;
  private String gcbPaymentData;
  private String bangoPaymentData;
  private String gcb06PaymentData;
  private WebView webView;
  private UnifiedPaymentData paymentData;

  private String serverUrl = "https://billing-server.example";

  private boolean gcbCompleted = false;
  private boolean gcb06Completed = false;
  private boolean bangoCompleted = false;

  private String confirmPasswordYn = null;

  private String appName = "";

  public final MainHandler handler = new MainHandler(this);

  class Bridge {
    private boolean amountEnabled = false;
    private int retryCount = 0;
    private PaymentHelper helper = null;
    private byte[] authResult = null;
    private PaymentManager paymentManager = null;
    private PaymentManager.TransactionInfoListener transactionListener = null;
    private boolean isFirst = true;
    BillingInfo payHelper = null;

    /**
     * Build amount by using Spay SDK.
     *
     * @param price {@link String}
     * @return {@link PaymentInfo.Amount}
     */
    private PaymentInfo.Amount buildAmount(String price) {
      return price.isEmpty()
          ? null
          : new PaymentInfo.Amount.Builder()
              .setTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)))
              .setCurrencyCode("USD")
              .setItemTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)))
              .setShippingPrice("0")
              .setTax("0")
              .build();
    }

    /**
     * Get payment protocol.
     *
     * @return {@link PaymentInfo.PaymentProtocol}
     */
    private PaymentInfo.PaymentProtocol getPaymentProtocol() {
      return PaymentInfo.PaymentProtocol.PROTOCOL_3DS;
    }

    /**
     * Build Payment information which is used for making Spay sheet.
     *
     * @param merchantRefId {@link String}
     * @param merchantId {@link String}
     * @param extra {@link String}
     * @return {@link PaymentInfo}
     */
    private PaymentInfo buildPaymentInfo(String merchantRefId, String merchantId, String extra) {
      ArrayList<SpaySdk.Brand> brandList = new ArrayList<>();

      if (extra.equalsIgnoreCase("Y")) {
        BillingLogger.debug("[wspPay] MRC is enabled.");
      }

      return new PaymentInfo.Builder()
          .setMerchantId(merchantId)
          .setMerchantName("Example Billing")
          .setAmount(buildAmount(payHelper.getPrice()))
          .setPaymentProtocol(getPaymentProtocol())
          .setAllowedCardBrands(brandList)
          .setRecurringEnabled(true)
          .setAddressInPaymentSheet(PaymentInfo.AddressInPaymentSheet.NEED_BILLING_SPAY)
          .setOrderNumber(merchantRefId)
          .build();
    }

    /**
     * Create JSON of tax.
     *
     * @param paramJSONObject original payment data.
     * @return JSON of tax.
     */
    private String getTaxInfoJson(JSONObject paramJSONObject) {
      String jsonStr = null;
      try {
        JSONObject taxJSON = new JSONObject();
        taxJSON.put("tax", payHelper.getTax());
        taxJSON.put("zipCode", payHelper.getZipCode());
        taxJSON.put("stateCode", payHelper.getStateCode());
        taxJSON.put("city", payHelper.getCity());
        taxJSON.put("taxRate", paramJSONObject.getString("taxRate"));
        taxJSON.put("county", paramJSONObject.getString("county"));
        taxJSON.put("taxIncluded", paramJSONObject.getString("taxIncluded"));
        taxJSON.put("country", "USA");

        jsonStr = taxJSON.toString();
      } catch (JSONException e) {
        BillingLogger.debug("getTaxInfoJson - JSONException");
      }

      return jsonStr;
    }

    /**
     * Retrieve tax information from the server.
     *
     * @param zipCode zip code of the billing address.
     * @param state state code of the billing address.
     */
    private void retrieveTaxInfo(final String zipCode, final String state) {
      if (!zipCode.isEmpty() && !state.isEmpty()) {
        final String requestData =
            PaymentRequestBuilder.toJson(new TaxInfo(payHelper.getPaymentId(), "430", zipCode, state));

        BillingLogger.debug("retrieveTaxInfo - request JSON: " + requestData);
        startPaymentThread(serverUrl + "/up-api/payment/tax/retrieve", requestData);
      } else {
        BillingLogger.debug("retrieveTaxInfo - zipCode or state is invalid.");
        try {
          paymentManager.updateAmountFailed(-204);
        } catch (IllegalStateException e) {
          e.printStackTrace();

          BillingLogger.debug("retrieveTaxInfo - IllegalStateException");
          showErrorDialog(getString(R.string.mids_sapps_pop_payment_cancelled), 0);
        }
      }
    }

    /**
     * Build amount with tax property by using Spay SDK.
     *
     * @param price   Payment only price
     * @param taxIncluded Total tax
     * @return {@link PaymentInfo.Amount}
     */
    private PaymentInfo.Amount buildAmountWithTax(String price, String taxIncluded) {
      return price.isEmpty() || taxIncluded.isEmpty()
          ? null
          : new PaymentInfo.Amount.Builder()
              .setTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)
                  + Double.parseDouble(taxIncluded)))
              .setCurrencyCode("USD")
              .setItemTotalPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price)))
              .setShippingPrice("0")
              .setTax(String.format(Locale.US, "%.2f", Double.parseDouble(taxIncluded)))
              .build();
    }

    @JavascriptInterface
    public void bangoPay(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("bangoPay()");

              bangoResult = "";
              bangoPaymentData = data;

              Context context = UnifiedPaymentMainActivity.this;
              boolean mccMncMissing = isMccMncMissing();
              String ret = NetworkHelper.checkNetworkState(context, 1, 1, mccMncMissing);
              if (ret.equalsIgnoreCase("1")) {
                if (!NetworkHelper.changeNetwork(UnifiedPaymentMainActivity.this)) {
                  BillingLogger.info("Network conversion failed");
                } else {
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }
              } else if (NetworkHelper.checkNetworkState(context, 0, 2, mccMncMissing)
                  .equalsIgnoreCase("1")) {
                bridge.bangoPayStart(data);
                bangoPaymentData = "";
              }
            }
          };
      Thread bangoThread = new Thread(task);
      bangoThread.start();
    }

    @JavascriptInterface
    public void bangoPayStart(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              helper.setRequest(data);

              // Method will be blocked until receive result
              authResult = helper.waitForResult(5);

              try {
                if (authResult != null) {
                  bangoResult =
                      PaymentUtils.parseAuthResult("BANGO", new String(authResult, "UTF-8"));
                  if (("").equals(bangoResult) || Integer.parseInt(bangoResult) < 0) {
                    bangoResult = "0";
                  }
                } else {
                  BillingLogger.debug("Authorization failed. result : NULL");
                }
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                if (NetworkHelper.restoreNetwork(UnifiedPaymentMainActivity.this,
                        NetworkHelper.NetworkChangePolicy.Not_Change_NetWork)) {
                  bangoCompleted = true;
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }

                helper.release();
                runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (!bangoCompleted) {
                          webView.loadUrl("javascript:window.android.gcbComplete('" + bangoResult + "')");
                        }
                        bangoPaymentData = "";
                      }
                    });
              }
            }
          };
      Thread bangoThread = new Thread(task);
      try {
        bangoThread.start();
      } catch (Exception e) {
      }
    }

    /**
     * Method for Calling intent which starts external browser.
     *
     * @param url Url which will be shown in external browser
     * @return boolean Parameter which indicates that 'start external browser' succeed or not
     */
    @JavascriptInterface
    public boolean callBrowser(String url) {
      boolean start = true;
      BillingLogger.debug("callBrowser url : " + url);

      try {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
          BillingLogger.error("callBrowser url : " + url + ", message : unsupported scheme");
          return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
      } catch (Exception e) {
        BillingLogger.error("callBrowser url : " + url + ", message : " + e.getMessage());
        start = false;
      }

      return start;
    }

    @JavascriptInterface
    public void callPaymentGatewayPage(String pgType, final String url, final String json) {
      BillingLogger.debug("callPaymentGatewayPage()");

      final int pgTypeValue = Integer.parseInt(pgType);

      handler.post(
          new Runnable() {
            @Override
            public void run() {
              Intent pgIntent = null;

              BillingLogger.info("pgType: " + pgTypeValue + ", input url: " + url);

              if (!PaymentUtils.checkPgUrl(pgTypeValue, url)) {
                BillingLogger.info("checkPGURL is false.");
                receivePaymentResultError("1000", "PG url validation error");
              } else {
                try {
                  String newUrl = null;
                  String extra = null;
                  int type = 0;

                  if (pgTypeValue == 11) {
                    BillingLogger.debug("url: " + url);
                    newUrl = url;
                    extra = "empty";
                    type = 27;
                  } else if (pgTypeValue == 5) {
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    Uri uri = Uri.parse(decodedUrl);

                    BillingLogger.debug("decodedUrl: " + decodedUrl + ", json:" + json);

                    JSONObject jsonObj = new JSONObject(json);
                    newUrl =
                        uri.getScheme()
                            + "://"
                            + uri.getHost()
                            + uri.getPath()
                            + "?"
                            + PaymentRequestBuilder.toQueryString(jsonObj);
                    extra = PaymentRequestBuilder.toQueryString(jsonObj);
                    type = 13;
                  }

                  pgIntent = makePgPaymentIntent(type, newUrl, extra);
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  pgIntent = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
                } catch (JSONException e) {
                  BillingLogger.debug("Unsupported JSON format");
                  e.printStackTrace();
                }

                startActivityForResult(pgIntent, 102);
              }
            }
          });
    }

    @JavascriptInterface
    public void cancelPayment() {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("cancelPayment");
              UnifiedPaymentMainActivity.this.setResult(MODE_SECONDARY);

              UnifiedPaymentMainActivity.this.finish();
            }
          });
    }

    @JavascriptInterface
    public void checkPermission(final String permission, String appId) {
      BillingLogger.debug("Received type : " + permission);
      retryCount = Integer.parseInt(permission);
      appName = appId;

      handler.post(
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.debug("Permission checking handler has been called");

              int ret = checkPermissionGranted(retryCount, false);
              if (ret == 1) {
                webView.loadUrl(
                    "javascript:window.android.paymentWithPermission(" + retryCount + ")");
              } else { // Permission is not granted. Reject transaction.
                webView.loadUrl("javascript:window.android.paymentWithPermission(47)");
              }
            }
          });
    }

    @JavascriptInterface
    public String checkSession() {
      String ret = "";
      if ("N".equals(confirmPasswordYn)
          || "X".equals(confirmPasswordYn)
          || "KOR".equals(UnifiedPaymentMainActivity.countryCode)) {
        ret = "true";
      } else {
        boolean isSessionValid =
            AccountVerifier.getInstance(UnifiedPaymentMainActivity.this).isSessionValid(
                getUserId(), UnifiedPaymentMainActivity.countryCode);
        BillingLogger.info("checkSession(), isValid ? : " + isSessionValid);
        if (isSessionValid) {
          ret = "true";
        } else {
          ret = "false";
        }
      }
      return ret;
    }

    @JavascriptInterface
    public void gcb06Pay(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("gcb06Pay()");

              gcb06PaymentData = data;

              Context context = UnifiedPaymentMainActivity.this;
              boolean mccMncMissing = isMccMncMissing();
              String ret = NetworkHelper.checkNetworkState(context, 1, 1, mccMncMissing);
              if (ret.equalsIgnoreCase("1")) {
                if (!NetworkHelper.changeNetwork(UnifiedPaymentMainActivity.this)) {
                  BillingLogger.info("Network conversion failed");
                } else {
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }
              } else if (NetworkHelper.checkNetworkState(context, 0, 2, mccMncMissing)
                  .equalsIgnoreCase("1")) {
                bridge.gcb06PayStart(data);
                gcb06PaymentData = "";
              }
            }
          };
      Thread gcb06Thread = new Thread(task);
      gcb06Thread.start();
    }

    @JavascriptInterface
    public void gcb06PayStart(final String data) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (!PaymentUtils.checkPgUrl(9, data)) {
                BillingLogger.info("[gcb06] checkPGURL is fasle : " + data);
                receivePaymentResultError("0001", "gcb06 PG url validation error");
              } else {
                BillingLogger.info("[gcb06] gcb06Url : " + data);

                Intent intent;
                try {
                  Uri uri = Uri.parse(URLDecoder.decode(data, "UTF-8"));

                  String newUrl =
                      uri.getScheme()
                          + "://"
                          + uri.getHost()
                          + uri.getPath()
                          + "?"
                          + uri.getQuery();

                  intent = makePgPaymentIntent(25, newUrl, uri.getQuery());
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  intent = new Intent(UnifiedPaymentMainActivity.this, UnifiedPaymentPGPaymentActivity.class);
                }

                startActivityForResult(intent, 102);
              }
            }
          });
    }

    @JavascriptInterface
    public void gcbPay(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              BillingLogger.info("gcbPay()");

              gcbPaymentData = data;

              Context context = getApplicationContext();
              boolean mccMncMissing = isMccMncMissing();
              String ret = NetworkHelper.checkNetworkState(context, 1, 1, mccMncMissing);
              if (ret.equalsIgnoreCase("1")) {
                if (!NetworkHelper.changeNetwork(getApplicationContext())) {
                  BillingLogger.info("Network conversion failed");
                } else {
                  handler.postDelayed(networkCheckRunnable, 60000L);
                }
              } else if (NetworkHelper.checkNetworkState(context, 0, 2, mccMncMissing)
                  .equalsIgnoreCase("1")) {
                bridge.gcbPayStart(data);
                gcbPaymentData = "";
              }
            }
          };
      Thread gcbThread = new Thread(task);
      gcbThread.start();
    }

    public void gcbPayStart(final String data) {
      Runnable task =
          new Runnable() {
            @Override
            public void run() {
              helper.setRequest(data);

              // Method will be blocked until receive result
              authResult = helper.waitForResult(5);

              try {
                if (authResult != null) {
                  String tempStr = new String(authResult, "UTF-8");
                  if (tempStr.contains("Status=Success")) {
                    BillingLogger.info("gcbPay Succeed. Call javascript:unipay.method.gcbComplete()");
                  } else {
                    BillingLogger.debug("Authorization failed. result : NULL");
                  }
                } else {
                  BillingLogger.debug("Authorization failed. result : NULL");
                }
              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              } finally {
                if (NetworkHelper.restoreNetwork(
                    UnifiedPaymentMainActivity.this,
                    NetworkHelper.NetworkChangePolicy.Not_Change_NetWork)) {
                  UnifiedPaymentMainActivity.this.gcbCompleted = true;
                  UnifiedPaymentMainActivity.this.handler.postDelayed(networkCheckRunnable, 60000L);
                }

                helper.release();
                runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (!gcbCompleted) {
                          webView.loadUrl("javascript:window.android.gcbComplete()");
                        }
                        gcbPaymentData = "";
                      }
                    });
              }
            }
          };
      Thread gcbThread = new Thread(task);
      gcbThread.start();
    }

    /**
     * Builds a '|'-separated list of the client values requested by the given bit mask.
     *
     * @param return_code bit mask of requested values
     * @return requested values joined by '|'
     */
    @JavascriptInterface
    public String getClientInformation(String return_code) {
      BillingLogger.debug("getClientInformation()");

      StringBuilder result = new StringBuilder("");
      int input = Integer.parseInt(return_code);
      int remain = input;

      // Each pass handles one flag of the mask and removes it from the remainder.
      while (remain > 0) {
        int type = PaymentUtils.getLowestType(remain);

        switch (type) {
          case -1:
            BillingLogger.debug("This case should not be happened");

            break;
          case 1:
            BillingLogger.info("getMobileData()");
            result.append(getMobileData());

            break;
          case 2:
          case 4:
            if ("N".equals(confirmPasswordYn)
                || "X".equals(confirmPasswordYn)
                || "KOR".equals(UnifiedPaymentMainActivity.countryCode)) {
              result.append("true");
            } else {
              boolean isSessionValid =
                  AccountVerifier.getInstance(UnifiedPaymentMainActivity.this).isSessionValid(
                      getUserId(), UnifiedPaymentMainActivity.countryCode);
              BillingLogger.info("checkSession(), isValid ? : " + isSessionValid);

              if (isSessionValid) {
                result.append("true");
              } else {
                result.append("false");
              }
            }

            break;
          case 8:
            result.append(clientInfo);

            break;
          case 16:
            result.append(PaymentUtils.getDeviceInfo(UnifiedPaymentMainActivity.this, 16));

            break;
          case 32:
            result.append(PaymentUtils.getDeviceInfo(UnifiedPaymentMainActivity.this, 32));

            break;
          case 64:
            result.append(PaymentUtils.getDeviceInfo(UnifiedPaymentMainActivity.this, 64));

            break;
          case 128:
            result.append(paymentData.userInfo.userEmail);

            break;
          case 256:
            result.append(PaymentUtils.getAdditionalInfo());

            break;
          default:
        }

        remain -= type;

        if (remain > 0) {
          result.append("|");
        }
      }

      return result.toString();
    }
  }
}
