/*
 * Handles the events of a WebView that hosts a payment page. Lifecycle callbacks post numbered
 * empty messages to a shared Handler, and favicon requests get an empty image response. URL loads
 * are sorted into payment-server callbacks, loads in the same view, and intents launched to other
 * apps. Callbacks from a fixed list of hosts are classed by markers in their path, and on success
 * the query string travels to the handler as a JSON string. The progress bar and overlay may be
 * null and are checked before use.
 */
package payment.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.WebScreenHandler;
import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.unifiedpayment.util.CommonUtil;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.helpers.CommonHelpers;

public final class PaymentWebViewClient extends WebViewClient {
  /**
   * Receives every status message. The second constructor stores a WebScreenHandler here, so that
   * type must be a Handler.
   */
  public final Handler handler;
  public final Activity activity;
  /**
   * May be null: the first constructor leaves it unset, and it is only ever hidden, on load
   * errors.
   */
  public ProgressBar progressBar;
  /**
   * Never assigned in this class. It gates message 10 only when it has been set and is INVISIBLE.
   */
  public View overlay;

  public PaymentWebViewClient(Activity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  /**
   * Sends message 10 when an overlay exists, is INVISIBLE and the URL contains the vendor host;
   * status only labels the log. Both onPageFinished and the request-based shouldInterceptRequest
   * call it, and nothing here changes the overlay, so it can fire more than once per page.
   */
  public final void notifyPayPageLoaded(String url, String status) {
    if (this.overlay != null && this.overlay.getVisibility() == View.INVISIBLE && url.contains("vendor.example")) {
      CommonHelpers.logInfo("[PaymentGatewayResponse] Samsung pay show webview status = " + status);
      CommonHelpers.logInfo("[PaymentGatewayResponse] Samsung pay show webview url = " + url);
      this.handler.sendEmptyMessage(10);
    }

  }

  /**
   * Builds a browsable VIEW intent and tags it with this app's package as the browser application
   * id. ActivityNotFoundException propagates to callers, which turn it into a false result.
   */
  public final void startExternalIntent(Activity targetActivity, String url) {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
    intent.addCategory("android.intent.category.BROWSABLE");
    intent.putExtra("com.android.browser.application_id", this.activity.getPackageName());
    targetActivity.startActivity(intent);
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
    StringHelpers.logInfo("[PaymentGatewayResponse] onLoadResource, url = ", url);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    CommonHelpers.logInfo("[PaymentGatewayResponse] onPageFinished, url = " + url);
    // Message 10 is checked before message 2 is sent for the same finished page.
    this.notifyPayPageLoaded(url, "onPageFinished");
    this.handler.sendEmptyMessage(2);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    StringHelpers.logInfo("[PaymentGatewayResponse] onPageStarted, url = ", url);
    // Posts message 1 at every page start, main frame only, as WebView reports it.
    this.handler.sendEmptyMessage(1);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    StringHelpers.appendAndLogInfo((new StringBuilder()).append("[PaymentGatewayResponse] onReceivedError, errorCode = ").append(errorCode).append(", description = ").append(description).append(", failingUrl = "), failingUrl);
    super.onReceivedError(view, errorCode, description, failingUrl);
    // The legacy error callback also hides the progress bar, matching the request-based overload
    // below.
    if (this.progressBar != null) {
      this.progressBar.setVisibility(View.GONE);
    }

  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
    CommonHelpers.logInfo("[PaymentGatewayResponse] onReceivedSslError, error = " + error);
    // Logs the error and posts message 3 to the handler.
    this.handler.sendEmptyMessage(3);
  }

  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    if (request == null) {
      // Returning null lets the WebView fetch the resource itself.
      return null;
    } else {
      // String.valueOf turns a null URL into the text "null", so notifyPayPageLoaded never
      // receives null from here.
      this.notifyPayPageLoaded(String.valueOf(request.getUrl()), "shouldInterceptRequest");
      // Only subresource favicon paths get an empty image response, so that request never reaches
      // the network. On an exception the request loads normally.
      if (!request.isForMainFrame() && request.getUrl() != null && request.getUrl().getPath() != null && request.getUrl().getPath().endsWith("/favicon.ico")) {
        try {
          return new WebResourceResponse("image/png", null, null);
        } catch (Exception e) {
          StringHelpers.appendMessageAndLogError(e, new StringBuilder("[PaymentGatewayResponse] shouldInterceptRequest, error = "));
        }
      }

      return null;
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // Delegates to the string overload, so both API paths share one routing logic.
    String url = String.valueOf(request.getUrl());
    CommonHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, request = " + url);
    return this.shouldOverrideUrlLoading(view, url);
  }

  /**
   * Unlike the first constructor, this one also sets the progress bar; the overlay stays null in
   * both.
   */
  public PaymentWebViewClient(Activity activity, WebScreenHandler gearServiceConnection, ProgressBar progressBar) {
    this.activity = activity;
    this.handler = gearServiceConnection;
    this.progressBar = progressBar;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    StringHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, url = ", url);
    // A null URL returns false, so the WebView handles the load itself.
    if (url == null) {
      return false;
    } else {
      // Starts true and is cleared only when an app-launch branch hits ActivityNotFoundException.
      boolean handled = true;
      Uri uri = Uri.parse(url);
      String callbackHost = uri.getHost();
      String callbackPath = uri.getPath();
      CommonHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, callbackHost = " + callbackHost + ", callbackPath = " + callbackPath);
      // Payment server callbacks are forwarded to the handler
      if ("up-stg1-api.billing.example".equals(callbackHost) || "up-stg2-api.billing.example".equals(callbackHost) || "up-dev-api.billing.example".equals(callbackHost) || "up-canary-api.billing.example".equals(callbackHost) || "up-prt-api.billing.example".equals(callbackHost) || "mop.billing.example".equals(callbackHost) || "cn-mop.billing-cn.example".equals(callbackHost) || "checkout.vendor-net.example".equals(callbackHost)) {
        // success_cb and iwp_cb are checked first, so a path holding both success_cb and cancel_cb
        // counts as success; a path with none of the four markers sends nothing. Callback handling
        // never returns, so an https callback still reaches the final in-view load below.
        if (!callbackPath.contains("success_cb") && !callbackPath.contains("iwp_cb")) {
          if (callbackPath.contains("cancel_cb")) {
            this.handler.sendEmptyMessage(8);
          } else if (callbackPath.contains("fail_cb")) {
            this.handler.sendEmptyMessage(9);
          }
        } else {
          String callbackQuery = uri.getQuery();
          CommonHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, callbackQuery = " + callbackQuery);
          Message message = Message.obtain();
          // Message.obtain takes a pooled message; obj stays null when the URL has no query.
          message.what = 7;
          if (callbackQuery != null) {
            HashMap map = CommonUtil.propertyMap;
            CommonHelpers.logInfo("[CommonUtil] convertQueryToJSONString");
            // Convert "key=value&key=value" query into a JSON string
            JSONObject json = new JSONObject();
            String[] params = callbackQuery.split("&");
            String jsonString;
            // split drops trailing empty strings, so a query of "&" gives zero params and a null
            // JSON string, while an empty query gives one empty param and "{}".
            if (params.length == 0) {
              CommonHelpers.logInfo("[CommonUtil] convertQueryToJSONString, queryParamList is null");
              jsonString = null;
            } else {
              for (String param : params) {
                // Splits at the first '=' only: "a=b=c" gives key "a" and value "b=c". Params
                // without '=' are skipped, and a repeated key keeps its last value because put
                // overwrites.
                int separatorIndex = param.indexOf("=");
                if (separatorIndex >= 0) {
                  try {
                    json.put(param.substring(0, separatorIndex), param.substring(separatorIndex + 1));
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              }
              // For example, "id=42&flag&ok=1" becomes {"id":"42","ok":"1"}, with key order set by
              // JSONObject.
              jsonString = json.toString();
            }
            message.obj = jsonString;
          }

          this.handler.sendMessage(message);
        }
      }

      Activity hostActivity;
      // Matches the store or download markers anywhere in an http(s) URL and opens them
      // externally. If no activity resolves, false lets the WebView load the page.
      if ((url.startsWith("http://") || url.startsWith("https://")) && (url.contains("market.android.com") || url.contains("m.ahnlab.com/kr/site/download"))) {
        Uri marketUri = Uri.parse(url);
        Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
        hostActivity = this.activity;

        try {
          hostActivity.startActivity(marketIntent);
          return true;
        } catch (ActivityNotFoundException e) {
          return false;
        }
      } else if (url.startsWith("mailto")) {
        // Returning false lets the WebView process mailto links itself.
        return false;
      } else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
        if (url.startsWith("ispmobile://")) {
          hostActivity = this.activity;
          // If the payment app is installed, it is launched; otherwise a fixed download page is
          // loaded into this WebView.
          if (CommonUtil.isPackageExist(hostActivity, "kvp.jjy.MispAndroid320")) {
            try {
              this.startExternalIntent(hostActivity, url);
            } catch (ActivityNotFoundException e) {
              handled = false;
            }

            return handled;
          } else {
            view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
            return true;
          }
        } else if (url.startsWith("lguthepay://")) {
          hostActivity = this.activity;
          // If the app is missing, its store page opens instead. overridePendingTransition(0, 0)
          // suppresses the transition animation.
          if (CommonUtil.isPackageExist(hostActivity, "com.lguplus.paynow")) {
            try {
              this.startExternalIntent(hostActivity, url);
            } catch (ActivityNotFoundException e) {
              handled = false;
            }

            return handled;
          } else {
            try {
              this.startExternalIntent(hostActivity, "market://details?id=com.lguplus.paynow");
              hostActivity.overridePendingTransition(0, 0);
            } catch (ActivityNotFoundException e) {
              handled = false;
            }

            return handled;
          }
        } else {
          Intent intent;
          try {
            // Flag 1 is Intent.URI_INTENT_SCHEME. Clearing the component and selector and adding
            // BROWSABLE make the platform resolve the target from action, data and package, not
            // from an explicit component in the URL.
            intent = Intent.parseUri(url, 1);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            CommonHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, dataString = " + intent.getDataString() + ", package = " + intent.getPackage());
          } catch (URISyntaxException e) {
            e.getStackTrace();
            CommonHelpers.logError("[PaymentGatewayResponse] shouldOverrideUrlLoading, URISyntaxException");
            // An unparsable URL returns false, so the WebView tries the load itself.
            return false;
          }

          try {
            view.getContext().startActivity(intent);
            if (url.startsWith("ispmobile://")) {
              CommonHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, check ispmobile://");
            }
          } catch (ActivityNotFoundException e) {
            e.getStackTrace();
            CommonHelpers.logError("[PaymentGatewayResponse] shouldOverrideUrlLoading, ActivityNotFoundException");
            // Only intent: URLs fall back to a store page; for other schemes the failure is only
            // logged.
            if (url.startsWith("intent")) {
              // Target app is missing: open its store page instead
              try {
                String packageName = Intent.parseUri(url, 1).getPackage();
                CommonHelpers.logInfo("[PaymentGatewayResponse] shouldOverrideUrlLoading, packageName = " + packageName);
                if (packageName != null) {
                  Intent storeIntent = new Intent("android.intent.action.VIEW");
                  storeIntent.setData(Uri.parse("market://details?id=" + packageName));
                  view.getContext().startActivity(storeIntent);
                }
              } catch (URISyntaxException e1) {
                e1.getStackTrace();
                CommonHelpers.logError("[PaymentGatewayResponse] shouldOverrideUrlLoading, URISyntaxException");
              } catch (ActivityNotFoundException e2) {
                CommonHelpers.logError("[PaymentGatewayResponse] shouldOverrideUrlLoading, ActivityNotFoundException");
              }
            }
          }

          // handled is never cleared in this branch, so the result is true even when no activity
          // started.
          return handled;
        }
      } else {
        // Loads web and javascript: URLs into the same view, and returns true so the WebView does
        // not also start the load.
        view.loadUrl(url);
        return true;
      }
    }
  }

  @Override
  public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    CommonHelpers.logInfo("[PaymentGatewayResponse] onReceivedError, url = " + request.getUrl() + ", error = " + error);
    super.onReceivedError(view, request, error);
    // Hides the progress bar on any request error, including subresource failures.
    if (this.progressBar != null) {
      this.progressBar.setVisibility(View.GONE);
    }

  }

  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    StringHelpers.logInfo("[PaymentGatewayResponse] shouldInterceptRequest, url = ", url);
    // Unlike the request overload, this matches "/favicon.ico" anywhere in the URL, ignoring case
    // and frame. It also never calls notifyPayPageLoaded.
    if (url != null && url.toLowerCase().contains("/favicon.ico")) {
      try {
        return new WebResourceResponse("image/png", null, null);
      } catch (Exception e) {
        StringHelpers.appendMessageAndLogError(e, new StringBuilder("[PaymentGatewayResponse] shouldInterceptRequest, error = "));
      }
    }

    return null;
  }
}
