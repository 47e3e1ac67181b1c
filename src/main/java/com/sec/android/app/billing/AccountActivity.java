/*
 * Shows an account web page in a WebView and turns the page's final redirect into this activity's
 * result. Each onResume reads the client id, access token, confirm-password flag and display type
 * from the launching Intent, then loads either the sign-in page or the password-check page. Each
 * page's WebViewClient watches URL loads for its own completion signal, passes the parsed URI to
 * onActivityResult, and that method sets the result and finishes. The activity adds itself to
 * ActivityRegistry.activities in onCreate and removes itself in finish, and a shared
 * WebChromeClient drives the progress bar.
 */
package com.sec.android.app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.util.PaymentUtils;

public class AccountActivity extends Activity {
	
	private static final String logTag = "AccountActivity";
	
	/**
	 * Base URL for both pages; the actionID query parameter picks which page the server shows.
	 */
	private static final String checkUrl = "https://account.samsung.com/mobile/account/check.do";
	
	private static final String actionIdKey = "actionID";
	private static final String serviceIdKey = "serviceID";
	private static final String countryCodeKey = "countryCode";
	private static final String languageCodeKey = "languageCode";
	
	private static final String startOAuth2Action = "StartOAuth2";
	
	private static final String passwordCheckOAuth2Action = "PasswordCheckOAuth2";
	private static final String accessTokenKey = "accessToken";
	private static final String signInSuccessPath = "signInSuccessOAuth2.do";
	
	private static final String userIdKey = "userId";
	private static final String emailIdKey = "inputEmailID";
	private static final String accessTokenParamKey = "access_token";
	
	private static final String tokenValueKey = "tokenValue";
	
	private static final String closeKey = "close";
	private static final String closedActionKey = "closedAction";
	private static final String passwordCheckSuccessValue = "passwordCheckSuccess";
	
	/**
	 * Request codes passed internally to onActivityResult so it can tell which page finished; no
	 * other activity is started with them.
	 */
	private static final int requestCodeSignIn = 1000;
	private static final int requestCodeConfirmPassword = 2000;
	
	private ProgressBar progressBar;
	private WebView webView = null;
	/**
	 * Filled from the launching Intent on every onResume and put into the page URL as serviceID.
	 */
	private String clientId = "";
	private String accessToken = "";
	/**
	 * Read from the DISPLAY_TYPE extra; a value starting with "T" gets the larger square WebView
	 * size.
	 */
	private String displayType = null;
	
	/**
	 * Picks a country code in priority order: SIM ISO, then network ISO, then the locale's
	 * country, falling back to "kr". For example, an empty SIM ISO with network ISO "de" gives
	 * "de"; any exception also leaves "kr".
	 */
	public static String getCountryCode2(Context context) {
		String countryCode = "kr";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountryISO = telephonyManager.getSimCountryIso();
			BillingLogger.logVerbose(logTag + " : getCountryCode() : simCountryISO : " + simCountryISO);
			String networkCountryISO = telephonyManager.getNetworkCountryIso();
			BillingLogger.logVerbose(logTag + " : getCountryCode() : networkCountryISO : " + networkCountryISO);
			String country = context.getResources().getConfiguration().locale.getCountry();
			country = country.trim();
			BillingLogger.logVerbose(logTag + " : getCountryCode() : country : " + country);
			if ((simCountryISO != null) && (!simCountryISO.isEmpty())) {
				countryCode = simCountryISO;
			}
			else if ((networkCountryISO != null) && (!networkCountryISO.isEmpty())) {
				countryCode = networkCountryISO;
			}
			else if((country != null) && (!country.isEmpty())) {
				countryCode = country;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryCode;
	}
	
	/**
	 * Returns the locale's trimmed language code; "en" is kept only if reading the locale throws.
	 */
	public static String getLanguageCode2(Context context) {
		String languageCode = "en";
		try {
			languageCode = context.getResources().getConfiguration().locale.getLanguage();
			languageCode = languageCode.trim();
			BillingLogger.logVerbose(logTag + " : getLanguageCode() : languageCode : " + languageCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return languageCode;
	}
	
	/**
	 * Loads the password-check page with the stored access token as tokenValue and ends the
	 * activity when the page redirects to a URL carrying close=true.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadConfirmPasswordPage() {
		try {
			webView = (WebView) findViewById(R.id.webView);
			webView.setVisibility(View.VISIBLE);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			
			webView.setBackgroundColor(Color.TRANSPARENT);
			
			// A display type starting with "T" gets 590x590; any other gets 342x540.
			if (displayType.startsWith("T")) {
				PaymentUtils.resizeView(this, webView, 590, 590);
			} else {
				PaymentUtils.resizeView(this, webView, 342, 540);
			}
			
			webView.setWebChromeClient(createWebChromeClient());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					BillingLogger.log(logTag + " : confirmPasswordForWeb() : onReceivedError : errorCode : " + errorCode + ", description : " + description + ", failingUrl = " + failingUrl);
					Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The close signal comes in query parameters, so the URL is parsed before
					// checking close and closedAction.
					String closeUrl = url.trim();
					Uri uri = Uri.parse(closeUrl);
					String close = uri.getQueryParameter(closeKey);
					BillingLogger.log(logTag + " : confirmPasswordForWeb() : shouldOverrideUrlLoading : close = " + close);
					if (!TextUtils.isEmpty(close) && "true".equals(close)) {
						Intent intent = new Intent();
						try {
							intent.setData(uri);
							String closedAction = uri.getQueryParameter(closedActionKey);
							BillingLogger.log(logTag + " : confirmPasswordForWeb() : shouldOverrideUrlLoading : closedAction = " + closedAction);
							// Only closedAction=passwordCheckSuccess counts as success; any other
							// value, or a missing one, reports RESULT_CANCELED.
							if (passwordCheckSuccessValue.equals(closedAction)) {
								onActivityResult(requestCodeConfirmPassword, Activity.RESULT_OK, intent);
							} else {
								onActivityResult(requestCodeConfirmPassword, Activity.RESULT_CANCELED, intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onActivityResult(requestCodeConfirmPassword, Activity.RESULT_CANCELED, intent);
						} finally {
							finish();
						}
					}

					// Returns the default answer so the WebView keeps loading URLs itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			
			// Parameters are joined as plain strings without encoding, so client id and token go
			// into the query exactly as passed.
			String checkUrl2 = checkUrl + "?" + actionIdKey + "=" + passwordCheckOAuth2Action + "&" + serviceIdKey + "=" + getClientId()
					+ "&" + countryCodeKey + "=" + getCountryCode2(this) + "&" + languageCodeKey + "=" + getLanguageCode2(this) + "&" + tokenValueKey + "=" + getAccessToken();
			
			// Load webpage
			webView.loadUrl(checkUrl2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadSignInPage() {
		try {
			webView = (WebView) findViewById(R.id.webView);
			webView.setVisibility(View.VISIBLE);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			
			if (displayType.startsWith("T")) {
				PaymentUtils.resizeView(this, webView, 590, 590);
			} else {
				PaymentUtils.resizeView(this, webView, 342, 540);
			}
			
			webView.setWebChromeClient(createWebChromeClient());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					BillingLogger.log(logTag + " : signInForWeb() : onReceivedError : errorCode : " + errorCode + ", description : " + description + ", failingUrl = " + failingUrl);
					Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String signInUrl = url.trim();
					Uri uri = Uri.parse(signInUrl);
					String lastPathSegment = uri.getLastPathSegment();
					// Only the last path segment is compared, so any host or query string around
					// that segment still counts as success.
					if (signInSuccessPath.equals(lastPathSegment)) {
						Intent intent = new Intent();
						try {
							intent.setData(uri);
							onActivityResult(requestCodeSignIn, Activity.RESULT_OK, intent);
						} catch (Exception e) {
							e.printStackTrace();
							onActivityResult(requestCodeSignIn, Activity.RESULT_CANCELED, intent);
						} finally {
							finish();
						}
					}

					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			
			// accessToken=Y asks the sign-in flow for a token, which comes back in the
			// access_token parameter of the success URL.
			String checkUrl2 = checkUrl + "?" + actionIdKey + "=" + startOAuth2Action + "&" + serviceIdKey + "=" + getClientId()
					+ "&" + countryCodeKey + "=" + getCountryCode2(this) + "&" + languageCodeKey + "=" + getLanguageCode2(this) + "&" + accessTokenKey + "=Y";
			
			// Load webpage
			webView.loadUrl(checkUrl2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both pages share this client so page-load progress drives the same progress bar.
	 */
	private WebChromeClient createWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				try {
					// At 100 percent the bar is hidden; any lower value updates it and makes it
					// visible again, so a new page load shows it once more.
					if (100 == newProgress) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						if (progressBar != null) {
							progressBar.setProgress(newProgress);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	@Override
	public void finish() {
		BillingLogger.log(logTag + " : finish()");
		
		if (progressBar != null && progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
		}		
		ActivityRegistry.activities.remove(this);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		BillingLogger.log(logTag + " : onActivityResult() : requestCode = " + requestCode + ", resultCode = " + resultCode);
		if (requestCode == requestCodeSignIn) {
			if (intent != null) {
				Uri uri = intent.getData();
				// With a null URI the bundle stays empty, so the caller still gets an Intent with
				// no extras.
				Bundle bundle = new Bundle();
				if (uri != null) {
					bundle.putString("userID", uri.getQueryParameter(userIdKey));
					bundle.putString("emailID", uri.getQueryParameter(emailIdKey));
					bundle.putString("accessToken", uri.getQueryParameter(accessTokenParamKey));
					BillingLogger.log(logTag + " : onActivityResult() : requestCode == REQUEST_CODE_SIGN_IN : userID = *****");
					BillingLogger.log(logTag + " : onActivityResult() : requestCode == REQUEST_CODE_SIGN_IN : emailID = *****");
					BillingLogger.log(logTag + " : onActivityResult() : requestCode == REQUEST_CODE_SIGN_IN : accessToken = *****");
				}
	
				Intent new_intent = new Intent();
				new_intent.putExtras(bundle);
				// The result code from the page handler is passed on unchanged, whether OK or
				// canceled.
				setResult(resultCode, new_intent);
			} else {
				setResult(resultCode);
			}
			
			finish();
		}
		else if (requestCode == requestCodeConfirmPassword) {
			setResult(resultCode);
			
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.activities.add(this);
		BillingLogger.log(logTag + " : onCreate()");
		setContentView(R.layout.billing_layout);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		BillingLogger.log(logTag + " : onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		BillingLogger.log(logTag + " : onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		BillingLogger.log(logTag + " : onResume()");
		super.onResume();
		Intent intent = getIntent();
		BillingLogger.log(logTag + " : onResume() : action = " + intent.getAction());
		clientId = intent.getStringExtra("clientId");
		BillingLogger.log(logTag + " : onResume() : mClientId = *****");
		accessToken = intent.getStringExtra("accessToken");
		BillingLogger.log(logTag + " : onResume() : mAccessToken = *****");
		// Missing extra defaults to false, which loads the sign-in page.
		boolean isConfirmPassword = intent.getBooleanExtra("isConfirmPassword", false);
		BillingLogger.log(logTag + " : onResume() : mIsConfirmPassword = " + isConfirmPassword);
		displayType = intent.getStringExtra("DISPLAY_TYPE");
		
		if (isConfirmPassword) {
			loadConfirmPasswordPage();
		}
		else {
			loadSignInPage();
		}
	}
	
	@Override
	protected void onStop() {
		BillingLogger.log(logTag + " : onStop()");
		super.onStop();
	}
}
