/*
 * Hosts a web page for registering a credit card and hands the outcome back to the caller as a
 * result code plus optional extras. onCreate checks connectivity, reads the request, builds the
 * WebView, settles the server URL and fetches the registration page on a worker thread, which is
 * then loaded into the WebView under a one-minute timeout. The page reports back through Bridge,
 * and PaymentWebViewClient reports through ResultHandler messages. Both paths end in setResult
 * followed by finish. An update check runs alongside and can also end the activity through an
 * install or a store page.
 */
package com.sec.android.app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sec.android.app.billing.iap.dialog.UpdateDialogBuilder;
import com.sec.android.app.billing.iap.model.NewVersionInfo;
import com.sec.android.app.billing.iap.update.UpdateChecker;
import com.sec.android.app.billing.iap.util.AssetReader;
import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.RequestParamValidator;
import com.sec.android.app.billing.service.BillingService;
import com.sec.android.app.billing.service.BillingVO;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentHelper;
import com.sec.android.app.billing.util.PaymentRequestBuilder;
import com.sec.android.app.billing.util.PaymentUtils;
import com.sec.android.app.billing.util.UpdateInstaller;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class CreditCardActivity extends Activity {
	/**
	 * Created in initWebView and handed to JsChromeClient; ResultHandler also calls loadingBarOff
	 * on it, so it must exist before any handler message arrives.
	 */
	protected Bridge bridge;
	/**
	 * Result codes passed to setResult; RESULT_FAILED results carry ERROR_ID and ERROR_MESSAGE
	 * extras.
	 */
	public static final int RESULT_SUCCESS = 0x1;
	public static final int RESULT_USER_CANCELED = 0x2;
	public static final int RESULT_FAILED = 0x3;
	public static final int RESULT_OTHER = 0x5;

	protected PaymentWebViewClient webClient;
	private CreditCardData creditCardData;
	private WebView webView;
	private ProgressBar progressBar;
	private AlertDialog sslAlertDialog;
	private AlertDialog dialog;
	private AlertDialog backKeyDialog;
	private String paymentJson;
	private String registerPath;
	/**
	 * Set in onDestroy; ResultHandler checks it so that dialogs are not shown or dismissed on a
	 * destroyed activity.
	 */
	private boolean destroyed = false;
	/**
	 * Holds what applyWebViewLayout returned, and onPause restores the layout only when it is
	 * true.
	 */
	private boolean layoutApplied = false;
	/**
	 * Tracks the loading bar state; while it is true, onBackPressed does not navigate the WebView
	 * back.
	 */
	private boolean loading = false;

	static private String countryCode;
	private String serverUrl = "https://billing.example";
	/**
	 * Set true by handler message 21 and false by message 22; while it is true, the back key opens
	 * the confirmation dialog instead of navigating.
	 */
	private boolean pageLoaded = false;
	private final static String TAG = "CreditCardActivity";
	private static final String  EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	private static final String EXTRA_REQUEST_CODE = "REQUEST_CODE";
	/**
	 * isChina feeds PaymentUtils.getServerType and isTablet is passed to the WebView client; both
	 * are derived from creditCardData in onCreate.
	 */
	private boolean isChina = false, isTablet = false;
	/**
	 * loadRegisterPage starts the page request and the timeout only while this is false.
	 */
	private boolean registerRequested = false;
	/**
	 * Written on the worker thread in RegisterPageTask and read by the runnable it posts to the UI
	 * thread.
	 */
	private String registerHtml = null;
	private long startTime = 0;
	
	/**
	 * Capture data stored by the page through setCardCaptureData. It is returned on success only
	 * when the final result string lacks "||".
	 */
	private String cardCaptureData = null;
	
	class Bridge {

		@JavascriptInterface
		public void cancelPayment()	{
			// JavascriptInterface methods run on a WebView background thread, so the work is
			// posted to handler, which was created on the thread that built the activity.
			// setResult and finish then run there.
			handler.post(new Runnable () {
				@Override
				public void run() {
					BillingLogger.info("CreditCardActivity : cancelPayment()");

					setResult(RESULT_USER_CANCELED);
					finish();
				}
			});
		}

		@JavascriptInterface
		public String isCardCaptureAvailable() {
			// Returns text rather than a boolean, e.g. "true" only when the named package is
			// installed and the request's caller is exactly "payment".
			String caller = creditCardData.caller;
			BillingLogger.debug("isCardCaptureAvailable() is called by " + caller);
			boolean ret = PaymentUtils.isInstalledPackage(CreditCardActivity.this,"com.samsung.android.spay")
					&& caller.equals("payment");
			return (ret == true) ? "true" : "false";
		}

		@JavascriptInterface
		public void loadComplete() {
			BillingLogger.info("CreditCardActivity : call loadComplete()");
			// Cancels the one-minute timeout posted by loadRegisterPage; if this never runs,
			// timeoutRunnable fails the activity.
			handler.removeCallbacks(timeoutRunnable);

			BillingLogger.debug("Loading Time : " + (System.currentTimeMillis() - startTime));
		}

		@JavascriptInterface
		public String loadPayment() {
			// Returns the JSON that loadRegisterPage built from creditCardData, which is the same
			// body sent in the page request.
			return paymentJson;
		}

		@JavascriptInterface
		public void loadingBarOff() {
			progressBar.setVisibility(View.GONE);
			loading = false;
		}

		@JavascriptInterface
		public void loadingBarOn() {
			progressBar.setVisibility(View.VISIBLE);
			loading = true;
		}

		@JavascriptInterface
		public void receiveCreditCardResult(final String result) {
			handler.post(new Runnable () {
				@Override
				public void run() {
					BillingLogger.info("CreditCardActivity : recieveCreditCardResult() type : " + result);
					// Picks the data to return, e.g. "abc||def" is returned as
					// CreditCardCaptureData as is; without "||", earlier data from
					// setCardCaptureData is used if present, otherwise success is returned with no
					// extras.
					if(result.contains("||")) {
						Intent it = new Intent();
						it.putExtra("CreditCardCaptureData",result);
						setResult(RESULT_SUCCESS,it);
					}else if(cardCaptureData != null){
						Intent it = new Intent();
						it.putExtra("CreditCardCaptureData",cardCaptureData);
						setResult(RESULT_SUCCESS,it);
					} else {
						setResult(RESULT_SUCCESS);
					}
					finish();
				}
			});
		}

		@JavascriptInterface
		public void setCardCaptureData(String result) {
			cardCaptureData = result;
		}

		@JavascriptInterface
		public void showToast(final String msg) {
			BillingLogger.info("CreditCardActivity : showToast()");
			Toast.makeText(CreditCardActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created at construction, so it is bound to that thread's looper; Bridge,
	 * PaymentWebViewClient, the SSL dialog and the timeout all go through it.
	 */
	private final CreditCardActivity.ResultHandler handler = new CreditCardActivity.ResultHandler(this);
	private static class ResultHandler extends Handler {
		/**
		 * The handler holds the activity only weakly, so pending messages do not keep a finished
		 * activity alive.
		 */
		private final WeakReference<CreditCardActivity> activityRef;

		public ResultHandler(CreditCardActivity activity) {
			activityRef =  new WeakReference<CreditCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BillingLogger.debug("CreditCardActivity Handler what : " + msg.what);
			CreditCardActivity activity = activityRef.get();

			switch(msg.what) {
			// Messages 17, 18 and 16 end the activity with cancel, failure and success
			// respectively, as the logs state.
			case 17:
				BillingLogger.info("register card cancel");
				activity.setResult(RESULT_USER_CANCELED);
				activity.finish();

				break;

			case 18:
				BillingLogger.info("register card fail");
				Intent errorIntent = new Intent();
				BillingLogger.info("CreditCardActivity queryString : " +msg.obj.toString());

				// The payload is split on "@@", e.g. "E01@@Card declined" yields ERROR_ID "E01"
				// and ERROR_MESSAGE "Card declined".
				String queryData[] = msg.obj.toString().split("@@");
				String errorID = queryData[0];
				String errorMessage = queryData[1];

				BillingLogger.info("errorId : " +errorID+", errorMessage : "+errorMessage);
				errorIntent.putExtra("ERROR_ID", errorID);
				errorIntent.putExtra("ERROR_MESSAGE", errorMessage);

				activity.setResult(RESULT_FAILED,errorIntent);
				activity.finish();
				break;

			case 16:
				BillingLogger.info("register card success");
				activity.setResult(RESULT_SUCCESS);
				activity.finish();

				break;

			case 21:
				// Clears the loading flag through the bridge and marks the page as loaded, then
				// shows the progress bar if the activity is still alive.
				activity.bridge.loadingBarOff();
				activity.pageLoaded = true;
				if(!activity.isFinishing() && !activity.destroyed) {
					activity.showProgressBar();
				}

				break;
			case 22:
				// Marks the page as not loaded and closes any open back-key dialog, since its
				// confirmation only applies to a loaded page.
				activity.pageLoaded = false;
				if(activity.backKeyDialog != null && activity.backKeyDialog.isShowing() &&
						!activity.destroyed) {
					activity.backKeyDialog.dismiss();
				}

				if(!activity.isFinishing() && !activity.destroyed) {
					activity.showProgressBar();
				}

				break;
			// Also sent by both exits of the SSL alert dialog, so stopping it ends the activity
			// with ERROR_ID "0001".
			case 3:
				BillingLogger.info("handler received PAGE_ERROR");
				Intent errorIntent2 = new Intent();
				errorIntent2.putExtra("ERROR_ID", "0001");
				errorIntent2.putExtra("ERROR_MESSAGE", "WebView Page error");
				activity.setResult(RESULT_FAILED,errorIntent2);
				activity.finish();
				break;
			// Messages 37 and 38 both open the same SSL alert, using the message object's text as
			// the logged URL.
			case 37:
				if (!activity.destroyed) {
					activity.showSslAlertDialog(msg.obj.toString());
				}
				break;
			case 38:
				if (!activity.destroyed) {
					activity.showSslAlertDialog(msg.obj.toString());
				}
				break;
			}
		}
	}

	/**
	 * Offers an update in a non-cancelable dialog. Confirming leads to an install or the store
	 * page, and declining cancels the activity.
	 */
	private void showUpdateDialog(final NewVersionInfo versionInfo) {
		UpdateDialogBuilder.UpdateDialogListener dialoglistener = new UpdateDialogBuilder.UpdateDialogListener() {
			@Override
			public void onClick(int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					BillingLogger.e(TAG,"There is a new version for upgrading , and OK button was pressed by user : "+TAG+" ");
					// A silent install needs the INSTALL_PACKAGES permission; without it, the
					// store page is opened if the store package is installed, else a non-silent
					// install runs.
					if (PaymentUtils.hasPermission(CreditCardActivity.this, "android.permission.INSTALL_PACKAGES")) {
						installUpdate(versionInfo, true);
					} else {
						// open the store page when Galaxy Apps is installed
						if (PaymentUtils.isInstalledPackage(CreditCardActivity.this, "com.sec.android.app.samsungapps")) {
							openStore();
						} else {
							installUpdate(versionInfo, false);
						}
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					BillingLogger.e(TAG,"There is a new version for upgrading , but Cancel button was pressed by user : "+TAG+" ");
					setResult(RESULT_USER_CANCELED);
					finish();
					break;
				}
			}
		};
		UpdateDialogBuilder builder = UpdateDialogBuilder.create(this);
		// Title and message switch to the alternative strings when countryCode equals "JPN",
		// ignoring case.
		builder.setPositiveText(getString(R.string.mids_ph_button_ok)).setNegativeText(getString(R.string.mids_ph_button_cancel))
				.setTitle("JPN".equalsIgnoreCase(countryCode) ? getString(R.string.mids_ph_header_update_galaxy_billing_abb_galaxy_jpn) : getString(R.string.mids_ph_header_update_samsung_billing_abb))
				.setMessage("JPN".equalsIgnoreCase(countryCode) ? getString(R.string.mids_ph_pop_a_new_version_of_galaxy_billing_is_available_msg_galaxy_jpn) : getString(R.string.mids_ph_pop_a_new_version_of_samsung_billing_is_available_samsung_billing_will_be_updated_to_the_latest_version_to_complete_this_purchase))
				.setCancelable(false)
				.setListener(dialoglistener).show();
	}

	/**
	 * Whatever state the installer reports, the listener cancels and finishes the activity, so the
	 * first callback ends it.
	 */
	private void installUpdate(NewVersionInfo versionInfo, boolean isSilentInstall) {
		UpdateInstaller instller = new UpdateInstaller();
		UpdateInstaller.InstallStateListener installListener = new UpdateInstaller.InstallStateListener() {
			@Override
			public void onInstallState(int aState, int aSubState, String aMessage) {
				BillingLogger.e(TAG, "down/onInstallState :  _state : " + aState + "/ _subState : " + aSubState + "/_message : " + aMessage);
				setResult(RESULT_USER_CANCELED);
				finish();
			}
		};
		instller.install(this, versionInfo.getDownloadUri(), versionInfo.getProductId(), versionInfo.getVersionCode(), AssetReader.parse(versionInfo.getContentSize()), versionInfo.getSignature(), installListener, isSilentInstall);
	}
	private void showSslAlertDialog(String url){
		BillingLogger.info("showSslAlertDialog url : "+url);
		// Builds a new dialog only when none is showing, so repeated SSL messages do not stack
		// alerts.
		if(sslAlertDialog == null || !sslAlertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.mids_ph_header_alert_abb);
			builder.setMessage(R.string.mids_ph_pop_unauthorised_access_to_your_account_has_been_detected_this_payment_will_be_stopped_to_protect_your_information
			);
			builder.setPositiveButton(R.string.mids_ph_button_stop, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					BillingLogger.info("SSLError AlertDialog cancel click which : " + arg1);
					// Both the Stop button and the back-key cancel send message 3, so either way
					// the activity ends as failed.
					handler.sendEmptyMessage(3);
				}
			});
			sslAlertDialog = builder.create();
			sslAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BillingLogger.info("SSLError AlertDialog HW back key press");
					//  back key Close activity
					handler.sendEmptyMessage(3);
				}
			});
			sslAlertDialog.show();
		}
	}



	/**
	 * Returns false only when this package is flagged as a system app or an updated system app. A
	 * missing package or null info leaves the result true.
	 */
	private boolean isUserApp() {
	    boolean userApp = true;
	    try {
	        ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(
	                "com.sec.android.app.billing", PackageManager.GET_META_DATA);
	        if (ai != null
	                && (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
	            return userApp;
	        }
	        userApp = false;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return userApp;
	}

	private void openStore() {
		Intent intent = new Intent();
		// Opens the store's product page for this package in a new task, then cancels this
		// activity.
		Uri appUri = Uri.parse("samsungapps://ProductDetail/com.sec.android.app.billing");
		intent.setData(appUri);
		intent.putExtra("type","cover");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		startActivity(intent);

		setResult(RESULT_USER_CANCELED);
		finish();
	}

	private void configureServerUrl() {
		if(!RequestParamValidator.isNullOrEmpty(creditCardData.upServerURL)) {
			serverUrl = creditCardData.upServerURL;
		} else if("CHN".equals(creditCardData.country)) {
			serverUrl = "https://cn-billing.example";
		}

		serverUrl = !PaymentUtils.getCustomServerUrl().equalsIgnoreCase("https://")?PaymentUtils.getCustomServerUrl():serverUrl;
		
		// webClient must already exist, which is why onCreate calls initWebView first.
		webClient.setServerUrl(serverUrl);

		// Written back so that the JSON built later in loadRegisterPage carries the chosen server.
		creditCardData.upServerURL = serverUrl;
	}

	/**
	 * Returns false only after finishing the activity with ERROR_ID "0002"; callers must stop when
	 * it does.
	 */
	private boolean readBillingData() {
		String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
		BillingLogger.info("CreditCardActivity - onCreate : PACKAGE_NAME = " + packageName);
		if(packageName != null && !packageName.trim().isEmpty()) {
			int requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
			BillingLogger.info("CreditCardActivity - onCreate : REQUEST_CODE = " + requestCode);

			// The lookup key joins package name and request code, e.g. "com.example.app" with code
			// 5 gives "com.example.app5"; a missing code counts as 0.
			BillingVO jsonData = BillingService.mBillingVOHashMap.get(packageName+requestCode);
			if(jsonData !=null && jsonData.creditCardData !=null){
				creditCardData = jsonData.creditCardData;
				BillingLogger.info("CreditCardActivity - onCreate : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestCode + ", jsonData is valid");
			} else { //invalid jsonData
				BillingLogger.info("CreditCardActivity - onCreate : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestCode + ", jsonData is invalid");
				Intent errorIntent = new Intent();
				errorIntent.putExtra("ERROR_ID", "0002");
				errorIntent.putExtra("ERROR_MESSAGE", "The json data is invalid.");
				setResult(RESULT_FAILED,errorIntent);
				finish();
				return false;
			}
		} else {
			// Without a package name, the request comes from the CREDIT_CARD_REQUEST parcelable
			// extra instead of the shared map.
			creditCardData = (CreditCardData)getIntent().getParcelableExtra("CREDIT_CARD_REQUEST");
		}

		return true;
	}

	/**
	 * Sets up views, bridge and WebView client. It assumes creditCardData and its deviceInfo are
	 * already set by readBillingData.
	 */
	private void initWebView() {
		setContentView(R.layout.billing_layout);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		bridge = new Bridge();
		bridge.loadingBarOn();

		webView = (WebView) findViewById(R.id.webView);             //UP Server WebPage
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Applies the layout for the current display type and orientation; the result decides
		// whether onPause restores it.
		layoutApplied = PaymentUtils.applyWebViewLayout(this,webView,creditCardData.deviceInfo.displayType, getResources().getConfiguration().orientation,false);

		BillingLogger.warning("UP Android Version : " + Build.VERSION.SDK_INT);
		webClient = new PaymentWebViewClient(this,handler);
		webClient.setServerUrl(serverUrl);
		webClient.setTablet(isTablet);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new JsChromeClient(bridge));
		// Remote content debugging is only turned on from API 19 upward, and only for requests
		// whose testApk is "UP_CLIENT_TEST".
		if (Build.VERSION.SDK_INT >= 19 && "UP_CLIENT_TEST".equals(creditCardData.testApk)) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A fixed 100% text zoom keeps the page layout independent of the system font size, and
		// no-cache forces a fresh fetch.
		webSettings.setTextZoom(100);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Builds the request JSON, picks the tablet or mobile path, and starts the fetch together with
	 * its timeout.
	 */
	private void loadRegisterPage() {
		webView.setVisibility(View.VISIBLE);

		// Must run before RegisterPageTask is built, because its constructor reads paymentJson as
		// the request body.
		paymentJson = PaymentRequestBuilder.toJson(creditCardData);
		BillingLogger.info("modify upServerUrl : " + creditCardData.upServerURL);

		// A display type starting with "T" selects the tablet page, e.g. the URL becomes serverUrl
		// + "/up-web/v3/tablet/register_creditcard.do".
		if(creditCardData.deviceInfo != null
				&& !RequestParamValidator.isNullOrEmpty(creditCardData.deviceInfo.displayType)
				&& creditCardData.deviceInfo.displayType.startsWith("T"))
			registerPath = "/v3/tablet/register_creditcard.do";
		else
			registerPath = "/v3/mobile/register_creditcard.do";
		BillingLogger.info("default v3 url : " + registerPath);

		if(!registerRequested) {
			Thread requestThread = new Thread(new RegisterPageTask(this, serverUrl + "/up-web" + registerPath));
			requestThread.start();

			// 60*1000 ms is one minute; only loadComplete removes this, so a failed fetch ends in
			// timeoutRunnable.
			handler.postDelayed(timeoutRunnable, 60*1000);
		}
	}

	/**
	 * Show confirmation alert while go back Payment
	 */
	public boolean showBackKeyDialog() {
		// Returns true only when a new dialog was shown here, and false if one was already on
		// screen.
		boolean isShowing = false;
		if(backKeyDialog == null || !backKeyDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.mids_ph_header_alert_abb);
			builder.setMessage(R.string.mids_ph_pop_information_entered_will_not_be_saved);
			// The negative button has no listener, so it just closes the dialog and leaves the
			// page in place.
			builder.setNegativeButton(R.string.mids_ph_button_cancel, null);

			builder.setPositiveButton(R.string.mids_ph_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					BillingLogger.debug("UnifiedPaymentPgPaymentActivity backkey pressed and finish()");
					setResult(RESULT_USER_CANCELED);
					finish();
				}
			});
			backKeyDialog = builder.create();
			// Not cancelable, so the back key cannot close it; a button must be pressed.
			backKeyDialog.setCancelable(false);
			backKeyDialog.show();
			isShowing = true;
		}
		return isShowing;
	}

	/**
	 * Only changes visibility when the bar is not already shown.
	 */
	public void showProgressBar() {

		if(!progressBar.isShown()) {
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fires one minute after loadRegisterPage unless cancelled, and ends the activity as failed
	 * with ERROR_ID "0001" after clearing the WebView cache.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			BillingLogger.warning("over 1 minute oneMinuteCheckRunnable");
			Intent errorIntent = new Intent();
			errorIntent.putExtra("ERROR_ID", "0001");
			errorIntent.putExtra("ERROR_MESSAGE", "Waiting time has been exceeded.");

			Toast.makeText(CreditCardActivity.this, getString(R.string.mids_ph_pop_unable_to_connect_to_network_try_later), Toast.LENGTH_SHORT).show();

			setResult(RESULT_FAILED,errorIntent);
			webView.clearCache(true);
			finish();
		}
	};

	/**
	 * Runs on its own thread, POSTing the request JSON to the register page URL and loading the
	 * reply HTML into the WebView.
	 */
	private class RegisterPageTask implements Runnable {

		private PaymentHelper httpRequest;
		private boolean stored;
		private WeakReference<CreditCardActivity> activityRef = null;
		private String[] headerNames = {"Content-Type", "ClientVersion"};
	    /**
	     * Sends a JSON content type together with the client version from ActivityRegistry.
	     */
	    private String[] headerValues = { "application/json", ActivityRegistry.clientVersion };

		public RegisterPageTask(CreditCardActivity activity, String url) {
			activityRef =  new WeakReference<CreditCardActivity>(activity);
			httpRequest = new PaymentHelper(activity, 2);
			httpRequest.setUrl(url);
			httpRequest.setBody(activity.paymentJson);
			httpRequest.setHeaders(headerNames, headerValues);

			BillingLogger.debug("Json Message : " + activity.paymentJson);
		}

		@Override
		public void run() {
			// A null reply or an encoding failure leaves response null, so nothing is loaded and
			// the timeout eventually fires.
			byte[] replyData = httpRequest.request(1);
			String response = null;
			if(replyData != null) {
				try {
					response = new String(replyData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					BillingLogger.debug("Encoding Exception occurred even if the results are received");
					e.printStackTrace();
				}
			}
			httpRequest.close();

			if (response != null) {
				final CreditCardActivity activity = activityRef.get();

				// The reply is shown only if saving it to a file succeeds; otherwise the failure
				// is only logged.
				stored = PaymentUtils.saveFile(activity, "register_creditcard.jsp", replyData);
				if (stored) {
					BillingLogger.debug("register_creditcard.jsp has been stored");
					registerHtml = response;
					String countryCode = activity.creditCardData.country;
					String mcc = activity.creditCardData.language;
					String cSCKey = PaymentUtils.getServerType(activity.serverUrl, activity.isChina);

					// Stores the language, country and app service ID joined together, plus the
					// server type, as preferences.
					PaymentUtils.setPreference(activity, 6, mcc+countryCode+activity.creditCardData.appServiceID);
					PaymentUtils.setPreference(activity, 2, cSCKey);

					// WebView calls must run on the UI thread; the base URL lets the page's
					// relative links resolve against serverUrl + "/up-web".
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadDataWithBaseURL(activity.serverUrl + "/up-web", registerHtml, "text/html", "utf-8", "");
						}
					});
				} else {
					BillingLogger.error("Failed to store the received jsp");
				}
			}
		}
	};

	@Override
	public void finish() {
		BillingLogger.info("CreditCardActivity - finish");

		if(progressBar != null && progressBar.isShown())
			progressBar.setVisibility(View.GONE);
		if(sslAlertDialog != null && sslAlertDialog.isShowing()) {
			sslAlertDialog.dismiss();
		}
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if(backKeyDialog != null && backKeyDialog.isShowing()) {
			backKeyDialog.dismiss();
		}
		ActivityRegistry.activities.remove(CreditCardActivity.this);

		super.finish();
	}
	@Override
	public void onBackPressed() {
		BillingLogger.debug("CreditCardActivity onBackPressed()");

		if(pageLoaded) {
			showBackKeyDialog();
		} else if(!loading && webView.canGoBack()) {
			BillingLogger.debug("CreditCardActivity WebView goBack()");
			webView.goBack();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BillingLogger.info("CreditCardActivity onConfigurationChanged() : newConfig.orientation = " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		layoutApplied = PaymentUtils.applyWebViewLayout(this, webView,creditCardData.deviceInfo.displayType, getResources().getConfiguration().orientation, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		ActivityRegistry.activities.add(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		BillingLogger.warning("UP Version : " + ActivityRegistry.upVersion);
		BillingLogger.info("CreditCardActivity - onCreate");
		BillingLogger.info("CreditCardActivity - onCreate : getResources().getConfiguration().orientation = " + getResources().getConfiguration().orientation);

		// Offline start fails at once with ERROR_ID "0002" and a toast, skipping all setup.
		if(!PaymentUtils.isOnline(getApplicationContext())) {
			BillingLogger.warning("CreditCardActivity - onCreate : The isOnline is false. finish()");
			Intent errorIntent = new Intent();
			errorIntent.putExtra("ERROR_ID", "0002");
			errorIntent.putExtra("ERROR_MESSAGE", "The ActiveNetwork is not Connected.");
			Toast.makeText(CreditCardActivity.this, getString(R.string.mids_ph_pop_unable_to_connect_to_network_try_later), Toast.LENGTH_SHORT).show();
			setResult(RESULT_FAILED,errorIntent);
			finish();
		} else if(readBillingData()) {
			if(creditCardData.country != null && "CHN".equals(creditCardData.country)) {
				isChina = true;
			}
			if(creditCardData.deviceInfo != null && !RequestParamValidator.isNullOrEmpty(creditCardData.deviceInfo.displayType)
					&& creditCardData.deviceInfo.displayType.startsWith("T")) {
				isTablet = true;
			}

			// The update check is started before the page load; its result may open the update
			// dialog.
			UpdateChecker updateChecker = new UpdateChecker(this);

			updateChecker.check(new UpdateChecker.UpdateCheckListener() {
				@Override
				public void onResult(boolean isNewVersionExist, NewVersionInfo ver) {

					if(isNewVersionExist && ver!=null) {
						BillingLogger.e(TAG,"There is a new version for upgrading  : " + TAG);
						showUpdateDialog(ver);

					}
				}
			});
			initWebView();

			configureServerUrl();
			// Start point for the loading time that loadComplete logs.
			startTime = System.currentTimeMillis();
			loadRegisterPage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		BillingLogger.info("CreditCardActivity - onDestroy");
		destroyed = true;
	}

	@Override
	protected void onPause() {
		if (layoutApplied) {
			PaymentUtils.restoreWebViewLayout(this,webView,creditCardData.deviceInfo.displayType,false);
		}
		super.onPause();
		BillingLogger.info("CreditCardActivity - onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingLogger.info("CreditCardActivity - onResume");
		layoutApplied = PaymentUtils.applyWebViewLayout(this,webView,creditCardData.deviceInfo.displayType, getResources().getConfiguration().orientation, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BillingLogger.info("CreditCardActivity - onStop");
	}
}
