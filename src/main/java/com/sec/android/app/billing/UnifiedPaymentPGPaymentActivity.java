/*
 * Runs a payment-gateway page in a WebView and turns messages from that page into activity
 * results. onCreate reads the type, URL and request extras and calls initWebView, which builds the
 * layout and settings and attaches a PaymentWebViewClient that holds the handler. It then either
 * POSTs the request body or GETs a URL, choosing the endpoint and charset by type. The client
 * reports back by sending numbered messages to PaymentHandler, which toggles the progress bar,
 * defers finishing, or sets a result code and finishes. The handler reads the destroyed and
 * finishRequested fields and the static paypalFlow.
 */
package com.sec.android.app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UnifiedPaymentPGPaymentActivity extends Activity {
	/**
	 * Extra keys read in onCreate: the type picks the switch branch, the URL is the target for
	 * types that keep it, and the request is the POST body or query part.
	 */
	public static final String EXTRA_PG_TYPE = "UNIFIED_PAYMENT_PG_TYPE";
	public static final String EXTRA_PG_URL = "UNIFIED_PAYMENT_PG_URL";
	public static final String EXTRA_PG_REQUEST = "UNIFIED_PAYMENT_PG_REQUEST";

	/**
	 * Fixed endpoints that replace the caller's URL: types 3 and 5 use WCARD, 4 uses MOBILE, 42
	 * uses CULTURE, 41 uses INILITE_HPP, and 6 and 31 use INILITE_CARD.
	 */
	private static final String WCARD_URL = "https://mobile.inicis.com/smart/wcard/";
	private static final String MOBILE_URL = "https://mobile.inicis.com/smart/mobile/";
	private static final String CULTURE_URL = "https://mobile.inicis.com/smart/culture/";
	private static final String INILITE_CARD_URL = "https://inilite.inicis.com/inibill/inibill_card.jsp";
	private static final String INILITE_HPP_URL = "https://inilite.inicis.com/inibill/inibill_hpp.jsp";

	/**
	 * Static, so a true value set by one instance is also seen by later instances. Only type 10
	 * sets it, and it makes message 1 hide the progress bar instead of showing it.
	 */
	private static boolean paypalFlow = false;
	
	public final String logTag = "UnifiedPaymentPGPaymentActivity";

	/**
	 * Set in onDestroy; the handler checks it because messages can still arrive after the activity
	 * is gone.
	 */
	private boolean destroyed = false;
	/**
	 * Set by message 4. Nothing finishes at that point; onResume finishes once the activity
	 * returns to the foreground.
	 */
	protected boolean finishRequested;
	private boolean autoLoad = true;
	/**
	 * The result of applyWebViewLayout; onPause restores the layout only when this is true.
	 */
	private boolean layoutApplied = false;
	/**
	 * When true, pressing back or leaving the activity shows a toast instead of offering to close
	 * the page.
	 */
	private boolean autoClose = false;
	private String testApk = null;
	private String displayType = null;
	private String baseUrl = null;
	private int paymentType = 0;
	
	private WebView webView;
	private ProgressBar progressBar;
	private AlertDialog dialog;
	
	/**
	 * Created during field initialisation with this activity, so it exists before initWebView
	 * hands it to the web view client.
	 */
	private final PaymentHandler handler = new PaymentHandler(this);

	/**
	 * Static with a weak reference, so messages still queued do not keep a finished activity in
	 * memory.
	 */
	private static class PaymentHandler extends Handler {
		private final WeakReference<UnifiedPaymentPGPaymentActivity> activityRef;

		public PaymentHandler(UnifiedPaymentPGPaymentActivity activity) {
			this.activityRef = new WeakReference<UnifiedPaymentPGPaymentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BillingLogger.debug("UnifiedPaymentPGPaymentActivity Handler what : " + msg.what);

			UnifiedPaymentPGPaymentActivity theActivity = activityRef.get();
			// message codes sent by the web view client
			switch (msg.what) {
			// Code 1: for the paypalFlow case the bar is hidden; otherwise it is reset to 0 and
			// shown, but only if it is not already visible.
			case 1:
                if (paypalFlow) {
                    BillingLogger.debug("No Loading Bar for PAYPAL");
                    if (!theActivity.isFinishing() && !theActivity.destroyed && theActivity.progressBar != null) {
                        theActivity.progressBar.setVisibility(View.GONE);
                    }
                } else if (!theActivity.isFinishing() && !theActivity.destroyed && !theActivity.progressBar.isShown()) {
                    theActivity.progressBar.setProgress(0);
                    theActivity.progressBar.setVisibility(View.VISIBLE);
                }
				break;
			case 2:
                if (!theActivity.isFinishing() && !theActivity.destroyed && theActivity.progressBar != null)
                    theActivity.progressBar.setVisibility(View.GONE);
				break;
			// Code 3 finishes without calling setResult, so the caller gets the default result.
			case 3:
				theActivity.finish();
				break;
			case 4:
				theActivity.finishRequested = true;
				break;
			// From here on, each case sets a result code and finishes, and some carry msg.obj as a
			// string extra. For example, code 5 gives result 10 with an empty intent, and code 7
			// gives result 20 when paymentType is 30, otherwise 7.
			case 5:
				theActivity.setResult(10, new Intent());
				theActivity.finish();
				break;
			case 6:
				theActivity.setResult(5);
				theActivity.finish();
				break;
			case 7:
				theActivity.setResult(theActivity.paymentType == 30 ? 20 : 7);
				theActivity.finish();
				break;
			case 8:
				theActivity.setResult(8);
				theActivity.finish();
				break;
			case 9:
				Intent kakaoFailIntent = new Intent();
                if (msg.obj != null) {
					kakaoFailIntent.putExtra("SLG_PAYMENT_METHOD", msg.obj.toString());
				}
				theActivity.setResult(9);
                theActivity.finish();
				break;
			case 10:
				// Requires msg.obj to be non-null, as do codes 11, 15 and 12; its string becomes
				// the PAYER_ID extra of result 11.
				Intent outIntent = new Intent();
				outIntent.putExtra("PAYER_ID", msg.obj.toString());
				theActivity.setResult(11, outIntent);
				theActivity.finish();
				break;
			case 14:
				Intent failIntent = new Intent();
				if (msg.obj != null)
					failIntent.putExtra("FAIL_PAYMENT_QUERY_STRING", msg.obj.toString());
				theActivity.setResult(6, failIntent);
				theActivity.finish();
				break;
			case 11:
				Intent intent = new Intent();
				intent.putExtra("KCC_QUERY_STRING",
						msg.obj.toString());
				theActivity.setResult(12, intent);
				theActivity.finish();
				break;
			case 15:
				// Reuses the local declared under case 11, which is in scope for the whole switch
				// block, so that declaration must stay above this case and case 12.
				intent = new Intent();
				intent.putExtra("ICC_QUERY_STRING",
						msg.obj.toString());
				theActivity.setResult(14, intent);
				theActivity.finish();
				break;
			case 12:
				intent = new Intent();
				intent.putExtra("MRC_QUERY_STRING",
						msg.obj.toString());
				theActivity.setResult(13, intent);
				theActivity.finish();
				break;
			case 13:
				theActivity.setResult(2);
				theActivity.finish();
				break;
			case 19:
				theActivity.setResult(16);
				theActivity.finish();
				break;
			case 20:
				theActivity.setResult(17);
				theActivity.finish();
				break;
			case 23:
				theActivity.setResult(18);
				theActivity.finish();
				break;
			case 24:
				Intent dataIntent = new Intent();
				if (msg.obj != null) {
					dataIntent.putExtra("ENCODE_DATA", msg.obj.toString());
				}
				theActivity.setResult(19, dataIntent);
				theActivity.finish();
				break;
			case 25:
				Intent threshIntent = new Intent();
				if (msg.obj != null)
					threshIntent.putExtra("PG_RESULT_STRING", msg.obj.toString());
				theActivity.setResult(21, threshIntent);
				theActivity.finish();
				break;
			case 26:
				Intent jsonIntent = new Intent();
				if (msg.obj != null)
					jsonIntent.putExtra("JSON_FORMAT", msg.obj.toString());
				theActivity.setResult(22, jsonIntent);
				theActivity.finish();
				break;
			}
		}
	}

	private void initWebView() {
		// Must run before any page load, since onCreate uses webView right after this method; the
		// progress bar starts visible.
		setContentView(R.layout.billing_layout);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView)findViewById(R.id.webView);
		webView.setBackgroundColor(Color.parseColor("#e6e6e6")); // set grey background color
		// Applies the layout for displayType and the current orientation, and records whether it
		// was applied so onPause restores it only in that case.
		layoutApplied = PaymentUtils.applyWebViewLayout(this, webView, displayType, getResources().getConfiguration().orientation, true); // apply layout
 		// Remote debugging of page content is turned on only on API 19+ and only when TEST_APK
 		// equals "UP_CLIENT_TEST".
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "UP_CLIENT_TEST".equals(testApk)) {
 			WebView.setWebContentsDebuggingEnabled(true);
 		}
 		webView.setVisibility(View.VISIBLE);
		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true); 
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Form data is not saved, text zoom is fixed at 100%, and LOAD_NO_CACHE sends every load
		// to the network.
		settings.setSaveFormData(false);
        settings.setTextZoom(100);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // These cookie and mixed-content calls exist only from API 21, so older devices keep the
        // defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setAcceptThirdPartyCookies(webView,true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

		// The values 1 and 2 match the handler cases that show and hide the progress bar; autoLoad
		// and baseUrl are passed on to the client before it is attached.
		PaymentWebViewClient webViewClient = new PaymentWebViewClient(this, handler, 1, 2); 
		webViewClient.setAutoLoad(autoLoad);
		webViewClient.setBaseUrl(baseUrl);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new PaymentWebChromeClient());
	}

	@Override
	public void finish() {
		BillingLogger.info("UnifiedPaymentPGPaymentActivity[finish]");
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ActivityRegistry.activities.remove(this);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// The confirmation dialog cannot be cancelled by touching outside it; Cancel leaves the
		// page open, while OK sets result 2, the same code message 13 produces, and finishes.
		if (!autoClose) {
			BillingLogger.debug("UnifiedPaymentPGPaymentActivity onBackPressed()");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.mids_ph_pop_this_payment_page_will_be_closed)
			       .setNegativeButton(R.string.mids_ph_button_cancel, null)
			       .setPositiveButton(R.string.mids_ph_button_ok,
			    		   new DialogInterface.OnClickListener() {
			    	   			@Override
			    	   			public void onClick(DialogInterface dialog, int id) {
			    	   				BillingLogger.debug("UnifiedPaymentPgPaymentActivity backkey pressed and finish()");
			    	   				setResult(2);
			    	   	  			finish();
			    	   			}
			    		   }
			       );
			dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.mids_ph_tpop_window_will_close_automatically_when_payment_process_complete, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BillingLogger.info("UnifiedPaymentPGPaymentActivity onConfigurationChanged() : newConfig.orientation = " + newConfig.orientation);
		// The layout is reapplied for the new orientation, read from the current resources rather
		// than from newConfig.
		layoutApplied = PaymentUtils.applyWebViewLayout(this, webView, displayType, getResources().getConfiguration().orientation, true); // layout position changed
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
        ActivityRegistry.activities.add(this);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		BillingLogger.warning("UnifiedPaymentPGPaymentActivity UP Version : " + ActivityRegistry.upVersion);
		BillingLogger.info("UnifiedPaymentPGPaymentActivity[onCreate] this : " + this);
		BillingLogger.info("UnifiedPaymentPGPaymentActivity[onCreate] getResources().getConfiguration().orientation : " + getResources().getConfiguration().orientation);

		// get intent
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			// A missing type defaults to 0, which matches no case below, so when params are
			// present nothing is loaded and the activity stays open.
			paymentType = intent.getIntExtra(EXTRA_PG_TYPE, 0);
			String url = intent.getStringExtra(EXTRA_PG_URL);
			String params = intent.getStringExtra(EXTRA_PG_REQUEST);
			testApk = intent.getStringExtra("TEST_APK");
			displayType = intent.getStringExtra("DISPLAY_TYPE");
			BillingLogger.info("UnifiedPaymentPGPaymentActivity onCreate : mDisplayType = " + displayType); 

			baseUrl = intent.getStringExtra("BASEURL");
			// Called before the switch, because every branch uses webView.
			initWebView();
			
			if (params != null) {
                switch (paymentType) {
                    case 3:
                    case 4:
                    case 5:
						// Type 4 posts to MOBILE_URL; types 3 and 5 post to WCARD_URL.
						if (paymentType == 4) {
							url = MOBILE_URL;
						} else {
							url = WCARD_URL;
						}
						BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + params);
						try {
							// The request is sent as an EUC-KR POST body; if the charset is
							// unsupported, only a stack trace is printed and no page loads.
							webView.postUrl(url, params.getBytes("EUC-KR"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
						break;
                    case 7:
                    case 8:
                    case 21:
                    case 22:
                    case 25:
						BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + params);
						try {
							webView.postUrl(url, params.getBytes("EUC-KR"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
                    case 12:
                    // Types 12 and 26 load the given URL with GET; params are only logged.
                    case 26:
                        BillingLogger.info("Url : " + url);
                        BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + params);
                        webView.loadUrl(url);
                        break;
                    case 10:
						// Set before the POST so the progress-bar messages from this page already
						// see the flag.
						paypalFlow = true;
						BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + params);
						try {
							webView.postUrl(url, params.getBytes("EUC-KR"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;

                    case 13:
						BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + params);
						try {
							// Same as the EUC-KR branches, but the body is encoded as UTF-8.
							webView.postUrl(url, params.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case 6:
                    case 31:
                    case 41:
                        // Type 41 posts to the HPP endpoint; types 6 and 31 post to the card
                        // endpoint. The params are logged only through maskParams.
                        url = (paymentType == 41) ? INILITE_HPP_URL : INILITE_CARD_URL;
						BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + PaymentUtils.maskParams(params));
						try {
							webView.postUrl(url, params.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							BillingLogger.debug("Failed to obtain byte data in UTF-8 encoding");
						}
						break;
					case 14:
						// params is appended as the authURL query value exactly as given, and the
						// page is loaded by GET with JSON content headers and
						// ActivityRegistry.clientVersion.
						url = url + "?authURL=" + params;
						BillingLogger.debug("UnifiedPaymentPGPaymentActivityFORM_CALL getUrl : " + url);
						HashMap<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Content-Type","application/json");
						extraHeaders.put("Accept", "application/json");
                        extraHeaders.put("ClientVersion", ActivityRegistry.clientVersion);
						webView.loadUrl(url, extraHeaders);
						break;
					// Types 27 and 30 load the given URL with GET; params are logged only for type
					// 30.
					case 27:
                    case 30:
						BillingLogger.info("Url : " + url);
						if (paymentType == 30) {
							BillingLogger.info("Params : " + params);
						}
						webView.loadUrl(url);
						break;
					case 42:
						// Type 42 replaces the URL with CULTURE_URL and posts EUC-KR, like types 3
						// to 5.
						url = CULTURE_URL;
						BillingLogger.info("UnifiedPaymentPGPaymentActivity, params : " + params);
						try {
							webView.postUrl(url, params.getBytes("EUC-KR"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;

				}
			} else {
				// Without a request body there is nothing to submit, so the activity closes
				// without setting a result.
				BillingLogger.info("UnifiedPaymentPGPaymentActivity, params is null");
				finish();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			// Destroys the WebView to release its resources; the null check covers the path where
			// onCreate finished before initWebView ran.
			webView.destroy();
		}

		BillingLogger.info("UnifiedPaymentPGPaymentActivity[onDestroy] this : " + this);
		// Set last, so handler messages arriving from now on skip the progress-bar updates.
		destroyed = true;
	}

	@Override
	protected void onPause() {
		// The layout is restored before super.onPause, only when onCreate or
		// onConfigurationChanged applied it.
		if (layoutApplied) PaymentUtils.restoreWebViewLayout(this, webView, displayType, true); // remove layout
		super.onPause();
		BillingLogger.debug("UnifiedPaymentPGPaymentActivity[onPause] this : " + this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingLogger.debug("UnifiedPaymentPGPaymentActivity[onResume] this : " + this);
		// Completes a finish that message 4 deferred while the activity was in the background.
		if (finishRequested) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BillingLogger.debug("UnifiedPaymentPGPaymentActivity[onStop] this : " + this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving the activity only shows a toast here; nothing closes or changes the page.
		if (autoClose) {
			Toast.makeText(getApplicationContext(), R.string.mids_ph_tpop_window_will_close_automatically_when_payment_process_complete, Toast.LENGTH_SHORT).show();
		}
	}
}
