package com.sec.android.app.billing;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.sec.android.app.billing.iap.model.NewVersionInfo;
import com.sec.android.app.billing.iap.update.UpdateChecker;
import com.sec.android.app.billing.requestparam.BillingServerInfo;
import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.RequestParamValidator;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.service.BillingService;
import com.sec.android.app.billing.service.BillingVO;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentRequestBuilder;
import com.sec.android.app.billing.util.PaymentUtils;
import com.sec.android.app.billing.util.UnifiedPaymentException;
import java.text.SimpleDateFormat;

public class UnifiedPaymentMainActivity extends Activity {

	private static final String ACCOUNT_ACTION = "com.sec.android.app.billing.action.ACCOUNT";
	private String displayType = null;
	private String actionType = null;
	private String testApkMode = null;
	private WebView webView = null;
	private Bridge bridge = null;
    public static Context appContext;
    public static final int RESULT_SUCCESS = 1;
	private boolean isLayoutChanged = false;
	private boolean isTablet = false;
	private String clientInfo = null;
	private String serverUrl = "https://payment.example";
	private boolean isChina = false;
	private boolean isPaymentPending = false;
	public static String appVersionName = null;
	private ProgressBar progressBar;
	public AlertDialog.Builder dialogBuilder;
	private UnifiedPaymentData paymentData;
	private CreditCardData creditCardData;
	private PaymentCallbackHandler paymentCallbackHandler;
	private AlertDialog alertDialog = null;
	private String orderId = null;
    private String accessToken = null;
    private String authAppId = null;
    private String userId = null;
    private String appId = null;
    private String confirmPasswordYn = null;
    private String billingKey = null;
    private long lastNetworkCheckTime = 0;
    public static final int MODE_SECONDARY = 2;
	public static String countryCode;
	public final MainHandler handler = new MainHandler(this);
    public static final int RESULT_ERROR              = 3;
    public static final int RESULT_FOUR               = 4;   

	private void confirmPassword2(final String clientId) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				try {
					String samsungAccountType = getSamsungAccountType2();
					BillingLogger.logInfo("confirmPassword() : samsungAccountType : " + samsungAccountType);
					if (samsungAccountType.equals("APP")) {
						PackageInfo packageInfo = getPackageManager().getPackageInfo("com.osp.app.signin",
								PackageManager.GET_META_DATA);
						int samsungLoginVersion = packageInfo.versionCode;
						BillingLogger.logInfo("[SamsungAccount] version : " + samsungLoginVersion);
						if (samsungLoginVersion >= 140366) {
							if (!AccountVerifier.getInstance(getApplicationContext()).verify(getUserId(),
									UnifiedPaymentMainActivity.countryCode)) {
								// Account not confirmed yet: ask the user to confirm the password
								intent = new Intent("com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP");
								intent.putExtra("client_id", clientId);
								intent.putExtra("client_secret", "asdf");
								intent.putExtra("more_info", "netflix");
								intent.putExtra("theme", "light");
								startActivityForResult(intent, 100);
							} else {
								BillingLogger.logDebug("Account Confirm has been passed");
								webView.setVisibility(View.VISIBLE);
							}
						} else {
							if (!AccountVerifier.getInstance(getApplicationContext()).verify(getUserId(),
									UnifiedPaymentMainActivity.countryCode)) {
								intent = new Intent(ACCOUNT_ACTION);
								intent.putExtra("clientId", clientId);
								intent.putExtra("accessToken", getAccessToken());
								intent.putExtra("isConfirmPassword", true);
								startActivityForResult(intent, 200);
							} else {
								BillingLogger.logDebug("Account Confirm has been passed");
								webView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (!AccountVerifier.getInstance(getApplicationContext()).verify(getUserId(),
								UnifiedPaymentMainActivity.countryCode)) {
							intent = new Intent(ACCOUNT_ACTION);
							intent.putExtra("clientId", clientId);
							intent.putExtra("accessToken", getAccessToken());
							intent.putExtra("isConfirmPassword", true);
							intent.putExtra("DISPLAY_TYPE", displayType);
							startActivityForResult(intent, 200);
						} else {
							BillingLogger.logDebug("Account Confirm has been passed");
							webView.setVisibility(View.VISIBLE);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		};
		handler.postDelayed(r, 0);
	}

    private void resolveServerUrl() {
    	int eventType = PaymentUtils.getBillingType(actionType);
    	if(eventType == 1) {
    		if(paymentData.billingServerInfo == null) {
    			paymentData.billingServerInfo = new BillingServerInfo();
    		}
    		
    		if("CHN".equals(countryCode)) {
    			serverUrl = "https://cn.payment.example";
    			isChina = true;
    			BillingLogger.logDebug("Current country is china");
    		}
    		
    		if (!RequestParamValidator.isNullOrEmpty(paymentData.billingServerInfo.upServerURL)) {
    			serverUrl = paymentData.billingServerInfo.upServerURL;
    		}
    		serverUrl = PaymentUtils.getDefaultServerUrl().equalsIgnoreCase("https://") ? serverUrl : PaymentUtils.getDefaultServerUrl();
			paymentCallbackHandler.setServerUrl(serverUrl);
			paymentData.billingServerInfo.upServerURL = serverUrl;
    	} else if(eventType == 2) {
    		if ("CHN".equals(creditCardData.country)) {
    			serverUrl = "https://cn.payment.example";
    			isChina = true;
    		}
    		
    		if (!RequestParamValidator.isNullOrEmpty(creditCardData.upServerURL)) {
    			serverUrl = creditCardData.upServerURL;
    		}
    		
    		serverUrl = PaymentUtils.getDefaultServerUrl().equalsIgnoreCase("https://") ? serverUrl : PaymentUtils.getDefaultServerUrl();
			paymentCallbackHandler.setServerUrl(serverUrl);
			creditCardData.upServerURL = serverUrl;
    	}
    }    
    
	private void verifyAccount(final String clientId) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				try {
					if (!AccountVerifier.getInstance(getApplicationContext()).verify(getUserId(),
							UnifiedPaymentMainActivity.countryCode)) {
						// Account not confirmed yet: open the account verification screen
						intent = new Intent();
						intent.setClassName("com.osp.app.signin",
								"com.osp.app.signin.AccountView");
						intent.putExtra("client_id", clientId);
						intent.putExtra("client_ secret", "asdf");
						intent.putExtra("account_mode", "ACCOUNT_VERIFY");
						intent.putExtra("OSP_VER", "OSP_02");
						intent.putExtra("more_info", "netflix");
						startActivityForResult(intent, 100);
					} else {
						BillingLogger.logDebug("Account Confirm has been passed");
						webView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					finish();
				}
			}
		};
		handler.postDelayed(r, 0);
	}

    private void checkForUpdate() {
    	BillingLogger.logDebug("updateBilling");
    	if("CHN".equals(countryCode)) {
    		// Preference 11 holds the time of the last update check
    		String lastUpdatedTime = PaymentUtils.loadPreference(this, 11);
    		if(lastUpdatedTime != null && !"".equals(lastUpdatedTime)) {
    			long last = (Long.parseLong(lastUpdatedTime));
    			long now = System.currentTimeMillis();
    			double diff = (now - last)/1000.0;
    			if(diff < 86400) {
    				BillingLogger.logDebug("within a day");
    				return;
    			}
    		}
    	}
    	new UpdateChecker(this).check(new UpdateChecker.UpdateCheckListener() {

			@Override
			public void onUpdateResult(boolean isExist, NewVersionInfo newVersionInfo) {
				if(isExist && newVersionInfo != null) {
					BillingLogger.logDebug("new version");
					showUpdateDialog(newVersionInfo);
				} else {
					BillingLogger.logDebug("no update");
					PaymentUtils.savePreference(UnifiedPaymentMainActivity.this, 11, String.valueOf(System.currentTimeMillis()));
				}
			}
		});
    }

	private void showSslAlertDialog(String url) {
		BillingLogger.logInfo("showSslAlertDialog url : " + url);
		if (alertDialog == null || !alertDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.mids_ph_header_alert_abb);
			builder.setMessage(
					R.string.mids_ph_pop_unauthorised_access_to_your_account_has_been_detected_this_payment_will_be_stopped_to_protect_your_information);
			builder.setPositiveButton(R.string.mids_ph_button_stop, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					BillingLogger.logInfo("SSLError AlertDialog cancel click which : " + whichButton);
	                handler.sendEmptyMessage(RESULT_ERROR);
				}
			});

			alertDialog = builder.create();
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BillingLogger.logInfo("SSLError AlertDialog HW back key press");
	                handler.sendEmptyMessage(RESULT_ERROR);
				}
			});
			alertDialog.show();
		}
	}

	private boolean validateRequest() {
		if("PAYMENT".equals(actionType)) {
			String packageName = getIntent().getStringExtra("PACKAGE_NAME");
			int requestId = getIntent().getIntExtra("REQUEST_CODE", 0);
			BillingLogger.logInfo("onCreate() : PAYMENT : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId);
			BillingVO vo = BillingService.mBillingVOHashMap.get(packageName+requestId);
			if(vo == null || vo.unifiedPaymentData == null) {
				BillingLogger.logInfo("onCreate() : PAYMENT : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is invalid");
				Intent errIntent = new Intent();
				errIntent.putExtra("ERROR_ID", "0002");
				errIntent.putExtra("ERROR_MESSAGE", "The json data is invalid.");
				setResult(RESULT_ERROR, errIntent);
				finish();
				return false;
			} else {
				this.paymentData = vo.unifiedPaymentData;
				UnifiedPaymentMainActivity.countryCode = paymentData.serviceStoreInfo.country;
				displayType = paymentData.deviceInfo.displayType;
				testApkMode = paymentData.testApk;
				confirmPasswordYn = paymentData.paymentInfo.confirmPasswordYN;
				BillingLogger.logInfo("onCreate() : PAYMENT : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is valid");
				try {
					RequestParamValidator.check(paymentData, getApplicationContext());
				} catch (UnifiedPaymentException e1) {
					e1.printStackTrace();
					BillingLogger.logError("UnifiedPaymentMainActivity : RequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][UnifiedPaymentException] " + e1.getMessage());
					Intent stackOverflowError = new Intent();
					stackOverflowError.putExtra("ERROR_ID", "10");
					stackOverflowError.putExtra("ERROR_MESSAGE", "The json data is invalid.");
					setResult(54, stackOverflowError);
					finish();
				}
			}
		} else if("CREDIT_CARD".equals(actionType)) {
			String packageName = getIntent().getStringExtra("PACKAGE_NAME");
			int requestId = getIntent().getIntExtra("REQUEST_CODE", 0);
			BillingLogger.logInfo("onCreate() : CREDIT_CARD : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId);
			BillingVO vo = BillingService.mBillingVOHashMap.get(packageName+requestId);
			if(vo == null || vo.creditCardData == null) {
				BillingLogger.logInfo("onCreate() : CREDIT_CARD : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is invalid");
				Intent errIntent = new Intent();
				errIntent.putExtra("ERROR_ID", "0002");
				errIntent.putExtra("ERROR_MESSAGE", "The json data is invalid.");
				setResult(RESULT_ERROR, errIntent);
				finish();
				return false;
			} else {
				this.creditCardData = vo.creditCardData;
				UnifiedPaymentMainActivity.countryCode = creditCardData.country;
				displayType = creditCardData.deviceInfo.displayType;
				testApkMode = creditCardData.testApk;
				BillingLogger.logInfo("onCreate() : CREDIT_CARD : PACKAGE_NAME = " + packageName + ", REQUEST_CODE = " + requestId + ", jsonData is valid");
				try {
					RequestParamValidator.check(creditCardData, getApplicationContext());
				} catch (UnifiedPaymentException e1) {
					e1.printStackTrace();
					BillingLogger.logError("UnifiedPaymentMainActivity : RequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][UnifiedPaymentException] " + e1.getMessage());
					Intent stackOverflowError = new Intent();
					stackOverflowError.putExtra("ERROR_ID", "10");
					stackOverflowError.putExtra("ERROR_MESSAGE", "The json data is invalid.");
					setResult(54, stackOverflowError);
					finish();
				}
			}
		} else {
			BillingLogger.logInfo("onCreate() : action is invalid. finish()");
			finish();
			return false;
		}
		return true;
	}

	private void initWebView() {
		setContentView(R.layout.billing_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(0);
		bridge = new Bridge(this, 5);
		bridge.loadingBarOn();
		isLayoutChanged = PaymentUtils.configureWebView(this, webView, displayType,
				getResources().getConfiguration().orientation, false);

		BillingLogger.logWarn("UP Android Version : " + Build.VERSION.SDK_INT);
		paymentCallbackHandler = new PaymentCallbackHandler(this, handler);
		paymentCallbackHandler.setTabletMode(isTablet);
		webView.setWebViewClient(paymentCallbackHandler);
		webView.setWebChromeClient(new PaymentWebChromeClient2(bridge));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "UP_CLIENT_TEST".equalsIgnoreCase(testApkMode)) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextZoom(100);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	private void startPayment() {
		paymentData.libraryVersion = ActivityRegistry.libraryVersion;
		BillingLogger.logDebug("libraryVersion : " + paymentData.libraryVersion);
		BillingLogger.logDebug("Current Country : " + UnifiedPaymentMainActivity.countryCode);
		paymentData.timeOffset = PaymentUtils.getTimeOffset();
		BillingLogger.logInfo("[Parameter Validator] timeOffset change");

		if (paymentData.paymentInfo != null && paymentData.deviceInfo != null) {
			if (!"N".equals(confirmPasswordYn)
					&& !"X".equals(confirmPasswordYn)
					&& !"KOR".equals(UnifiedPaymentMainActivity.countryCode)) {
				BillingLogger.logInfo("confirmPassword start");
				confirmPassword2(paymentData.appServiceID);
			} else {
				BillingLogger.logDebug("WebView visible has been called in callPaymentPage");
				webView.setVisibility(View.VISIBLE);
			}
			SimpleDateFormat sdfFormat = (SimpleDateFormat) DateFormat.getDateFormat(getApplicationContext());
			String tempDate = sdfFormat.toLocalizedPattern();
			BillingLogger.logDebug("local dateFormat : " + tempDate);
			if (tempDate.startsWith("y")) {
				paymentData.deviceInfo.dateFormat = "YYYY-MM-DD";
			} else if (tempDate.startsWith("M")) {
				paymentData.deviceInfo.dateFormat = "MM-DD-YYYY";
			} else {
				paymentData.deviceInfo.dateFormat = "DD-MM-YYYY";
			}
			BillingLogger.logDebug("date format : " + paymentData.deviceInfo.dateFormat);
			
			paymentData.deviceInfo.osVersion = Integer.toString(Build.VERSION.SDK_INT);
			SharedPreferences prefs = getSharedPreferences(Integer.toString(paymentData.userInfo.userID.hashCode()), MODE_PRIVATE);
			paymentData.paymentInfo.recentPayment = prefs.getString("recent_payment_key", "");
			BillingLogger.logDebug("recent payment : " + paymentData.paymentInfo.recentPayment);
			
			// Subscription payment types get default periods when none are given
			if ("2".equals(paymentData.paymentInfo.paymentType) || "3".equals(paymentData.paymentInfo.paymentType)) {
				if(paymentData.paymentInfo.subscriptionPeriod == null || paymentData.paymentInfo.subscriptionPeriod.isEmpty()) {
					paymentData.paymentInfo.subscriptionPeriod = "1";
				}
				
				if(paymentData.paymentInfo.subscriptionPeriodType == null || paymentData.paymentInfo.subscriptionPeriodType.isEmpty()) {
					paymentData.paymentInfo.subscriptionPeriodType = "3";
				}
				
				if("3".equals(paymentData.paymentInfo.paymentType)) {
					if(paymentData.paymentInfo.freeTrialPeriod == null || paymentData.paymentInfo.freeTrialPeriod.isEmpty()) {
						paymentData.paymentInfo.freeTrialPeriod = "3";
					}
					
					if(paymentData.paymentInfo.freeTrialPeriodType == null || paymentData.paymentInfo.freeTrialPeriodType.isEmpty()) {
						paymentData.paymentInfo.freeTrialPeriodType = "1";
					}
				}
			}

			paymentData.paymentInfo.exceptionPaymentMethods = PaymentUtils
					.getExceptionPaymentMethods(this, paymentData.serviceStoreInfo.country);
			
			clientInfo = PaymentRequestBuilder.buildRequestUrlParams(paymentData);
			BillingLogger.logInfo("modify upServerUrl : " + serverUrl);

			if (RequestParamValidator.isNullOrEmpty(paymentData.deviceInfo.displayType)) {
				orderId = "/v3/mobile/payment.do";
				paymentCallbackHandler.setTabletMode(false);
				isTablet = false;
			} else {
				if (paymentData.deviceInfo.displayType.startsWith("T")) {
					orderId = "/v3/tablet/payment.do";
					paymentCallbackHandler.setTabletMode(true);
					isTablet = true;
				} else {
					orderId = "/v3/mobile/payment.do";
					paymentCallbackHandler.setTabletMode(false);
					isTablet = false;
				}
			}
			
			BillingLogger.logInfo("default V3 url : " + orderId);
			accessToken = paymentData.userInfo.accessToken;
			authAppId = paymentData.userInfo.authAppID;
			userId = paymentData.userInfo.userID;
			appId = paymentData.appServiceID;
			billingKey = "X".equals(confirmPasswordYn) ? "Y" : "N";
			lastNetworkCheckTime = System.currentTimeMillis();
			startPaymentThread(serverUrl + "/up-web" + orderId, clientInfo);
		} else {
			// Store sends invalid paymentInfo
			Intent i = new Intent();
			i.putExtra("ERROR_ID", "1002");
			i.putExtra("ERROR_MESSAGE", "Store sends invalid paymentInfo.");

			setResult(RESULT_ERROR, i);
			finish();
		}
	}
    
    private void startCreditCardPayment() {
        webView.setVisibility(View.VISIBLE);
        creditCardData.libraryVersion = ActivityRegistry.libraryVersion;
        creditCardData.timeOffset = PaymentUtils.getTimeOffset();
        
        String storeRequestId = PaymentUtils.generateStoreRequestId();
        BillingLogger.logInfo("CREDIT_CARD : storeRequestID : " + storeRequestId);
        creditCardData.storeRequestID = storeRequestId;
        clientInfo = PaymentRequestBuilder.buildRequestUrlParams(creditCardData);
        BillingLogger.logInfo("modify upServerUrl : " + serverUrl);
        
        if(creditCardData.deviceInfo == null 
        		|| RequestParamValidator.isNullOrEmpty(creditCardData.deviceInfo.displayType)) {
        	orderId = "/v3/mobile/creditcard.do";
        	paymentCallbackHandler.setTabletMode(false);
        	isTablet = false;
        } else {
        	if(creditCardData.deviceInfo.displayType.startsWith("T")) {
        		orderId = "/v3/tablet/creditcard.do";
        		paymentCallbackHandler.setTabletMode(true);
        		isTablet = true;
        	} else {
        		orderId = "/v3/mobile/creditcard.do";
        		paymentCallbackHandler.setTabletMode(false);
        		isTablet = false;
        	}
        }
    	BillingLogger.logInfo("creditCardPath : " + orderId);
        accessToken = creditCardData.userInfo.accessToken;
        authAppId = creditCardData.userInfo.authAppID;
        userId = creditCardData.userInfo.userID;
        appId = creditCardData.appServiceID;

        lastNetworkCheckTime = System.currentTimeMillis();
        startPaymentThread(serverUrl + "/up-web" + orderId, clientInfo);
    }
}
