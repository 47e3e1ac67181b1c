/*
 * Launches activities in the billing package for card retrieval, card registration, payment and
 * guest payment, and checks whether that package is installed, correctly signed and enabled. Every
 * startSamsungBilling variant builds an explicit intent carrying the caller's package name, a
 * string payload and a NEW_SDK flag, then starts it for a result. The requestBilling and e_2
 * overloads forward to those Activity variants, and the object-taking ones first flatten their
 * data to JSON through reflection. The check methods and setBetaApplication read package state
 * through the static Context that the constructor stores and getInstance shares. Public constants
 * hold the action names and check results used here, plus result codes and extra keys, many
 * repeated under deprecated aliases.
 */
package com.sec.android.app.billing.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.e_2;

import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UPHelper {

	/**
	 * Prefixed to most log lines so the library version appears in log output.
	 */
	public static final String VERSION="3.0.12";

	/**
	 * Target package for every explicit intent built here and for the signature and enabled-state
	 * checks.
	 */
	public static final String PACKAGE_SAMSUNG_BILLING = "com.sec.android.app.billing";
	/**
	 * use {@link #PACKAGE_SAMSUNG_BILLING} instead
	 */
	@Deprecated
	public static final String BILLING_PACKAGE = PACKAGE_SAMSUNG_BILLING;

	/**
	 * Return codes of checkSamsungBilling; checkSamsungBillingAccount returns the same values
	 * written as literals.
	 */
	public static final int SAMSUNG_BILLING_OK = 1;
	public static final int SAMSUNG_BILLING_UNINSTALLED = 2;
	public static final int SAMSUNG_BILLING_INVALID = 3;
	public static final int SAMSUNG_BILLING_DISABLED = 4;
	
	/**
	 * use {@link #SAMSUNG_BILLING_OK} instead
	 */
	@Deprecated
	public static final int CHECK_RESULT_OK = SAMSUNG_BILLING_OK;
	/**
	 * use {@link #SAMSUNG_BILLING_UNINSTALLED} instead
	 */
	@Deprecated
	public static final int CHECK_RESULT_UNINSTALLED = SAMSUNG_BILLING_UNINSTALLED;
	/**
	 * use {@link #SAMSUNG_BILLING_INVALID} instead
	 */
	@Deprecated
	public static final int CHECK_RESULT_INVALID = SAMSUNG_BILLING_INVALID;
	/**
	 * use {@link #SAMSUNG_BILLING_DISABLED} instead
	 */
	@Deprecated
	public static final int CHECK_RESULT_DISABLED = SAMSUNG_BILLING_DISABLED;

	/**
	 * Action names accepted by startSamsungBilling; each selects a different activity in the
	 * billing package, and GUEST_PAYMENT and CREDIT_CARD_REGISTER are sent with a package prefix.
	 */
	public static final String ACTION_CREDIT_CARD_REGISTER = "CREDIT_CARD_REGISTER";
	public static final String ACTION_GUEST_PAYMENT = "GUEST_PAYMENT";
	public static final String ACTION_CREDIT_CARD = "CREDIT_CARD";
	public static final String ACTION_PAYMENT = "PAYMENT";

	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCELED = 2;
	public static final int RESULT_FAILURE = 3;
	public static final int RESULT_PENDING = 4;

	/**
	 * use {@link #RESULT_OK} instead
	 */
	@Deprecated
	public static final int AIDL_RESULT_OK = RESULT_OK;
	/**
	 * Equal to RESULT_CANCELED by value (2), though not declared from it; the error code below
	 * likewise equals RESULT_FAILURE (3).
	 */
	@Deprecated
	public static final int AIDL_RESULT_FAIL = 2;
	@Deprecated
	public static final int AIDL_RESULT_ERROR = 3;

	/**
	 * use {@link #RESULT_OK} instead
	 */
	@Deprecated
	public static final int AIDL_SENDING_RESULT_OK = RESULT_OK;
	@Deprecated
	public static final int AIDL_SENDING_RESULT_FAIL = 2;
	@Deprecated
	public static final int AIDL_SENDING_RESULT_ERROR = 3;

	public static final String ERROR_ID = "ERROR_ID";
	/**
	 * use {@link #ERROR_ID} instead
	 */
	@Deprecated
	public static final String RESULT_ID = ERROR_ID;
	public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	/**
	 * use {@link #ERROR_MESSAGE} instead
	 */
	@Deprecated
	public static final String RESULT_MESSAGE = ERROR_MESSAGE;

	/**
	 * The key string is spelled PAYMENT_RECEITE, and RESULT_RECEITE and
	 * UP_CLIENT_ACTIVITY_RESULT_PAYMENT_RECEITE hold the same string, so all three constants are
	 * equal.
	 */
	public static final String RESULT_RECEIPT = "PAYMENT_RECEITE";
	public static final String RESULT_SIGNATURE = "SIGNATURE";

	/**
	 * use {@link #RESULT_RECEIPT} instead
	 */
	@Deprecated
	public static final String RESULT_RECEITE = "PAYMENT_RECEITE";
	
	@Deprecated
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	
	@Deprecated
	public static final String RESPONSE_MESSAGE = "RESPONSE_MESSAGE";

	/**
	 * Private extra keys written into each billing intent; PRODUCT_ICON is added only by the
	 * Bitmap overloads.
	 */
	private static final String PACKAGE_NAME = "PACKAGE_NAME";
	private static final String BILLING_DATA = "BILLING_DATA";
	private static final String PRODUCT_ICON = "PRODUCT_ICON";
	private static final String NEW_SDK = "NEW_SDK";

	/**
	 * use {@link #ERROR_ID} instead
	 */
	@Deprecated
	public static final String UP_CLIENT_ACTIVITY_RESULT_ERROR_ID = ERROR_ID;
	/**
	 * use {@link #ERROR_MESSAGE} instead
	 */
	@Deprecated
	public static final String UP_CLIENT_ACTIVITY_RESULT_ERROR_MESSAGE = ERROR_MESSAGE;

	/**
	 * use {@link #RESULT_RECEIPT} instead
	 */
	@Deprecated
	public static final String UP_CLIENT_ACTIVITY_RESULT_PAYMENT_RECEITE = RESULT_RECEIPT;
	/**
	 * use {@link #RESULT_SIGNATURE} instead
	 */
	@Deprecated
	public static final String UP_CLIENT_ACTIVITY_RESULT_SIGNATURE = RESULT_SIGNATURE;

	/**
	 * use {@link #RESULT_OK} instead
	 */
	@Deprecated
	public static final int UP_CLIENT_ACTIVITY_RESULT_OK = RESULT_OK;
	/**
	 * use {@link #RESULT_CANCELED} instead
	 */
	@Deprecated
	public static final int UP_CLIENT_ACTIVITY_RESULT_CANCELD = RESULT_CANCELED;
	/**
	 * use {@link #RESULT_FAILURE} instead
	 */
	@Deprecated
	public static final int UP_CLIENT_ACTIVITY_RESULT_FAILURE = RESULT_FAILURE;
	/**
	 * use {@link #RESULT_PENDING} instead
	 */
	@Deprecated
	public static final int UP_CLIENT_ACTIVITY_RESULT_PENDING = RESULT_PENDING;
	
	
	
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static UPHelper mHelper;
	/**
	 * Application context read by the check methods and setBetaApplication; it is static, so each
	 * constructor call replaces it for every instance.
	 */
	private static Context mContext;
	public static final String TAG = "UPHelper";

	/**
	 * use {@link #PACKAGE_SAMSUNG_BILLING} instead
	 */
	@Deprecated
	public static final String UP_CLIENT_PACKAGE_NAME = "com.sec.android.app.billing";

	@Deprecated
	public static final int API_VERSION = 3000;
	
	@Deprecated
	public static final int UP_CLIENT_OK = 10;

	@Deprecated
	public static final int UP_CLIENT_FAIL = 11;

	/**
	 * @deprecated call {@link #startSamsungBilling(Activity, int, String, String)}
	 * instead
	 */
	@Deprecated
	public void requestBilling(Activity activity, int apiVersion, int requestCode, String action, CreditCardData creditCardData, String pkgName, Handler mHandler) {
		// apiVersion, pkgName and mHandler are ignored; the card data is flattened to JSON, and if
		// that fails convertObjectToString returns null and the intent carries null billing data.
		Log.e(TAG, VERSION + ": call UPHelper.startSamsungBilling(this, requestCode, " +
				"UPHelper.ACTION_CREDIT_CARD, creditCardData) instead");
		startSamsungBilling(activity,requestCode, action, convertObjectToString(creditCardData));		
	}

	/**
	 * @param activity
	 * @param requestCode
	 * @param action UPHelper.ACTION_CREDIT_CARD, UPHelper.ACTION_CREDIT_CARD_REGISTER,
	 * UPHelper.ACTION_PAYMENT, or UPHelper.ACTION_GUEST_PAYMENT
	 * @param data billing data as a String
	 */
	public void startSamsungBilling(Activity activity, int requestCode, String action, String data)
	{
		Log.d(TAG, VERSION + ": startSamsungBilling");
		Log.d(TAG, "requestCode = " + requestCode + ", action = " + action);
		ComponentName  compName;
		// The extras are set before the action is examined, so they are present on every intent
		// started below, whatever the action.
		Intent intent = new Intent();
		
		intent.setAction(action);
		intent.putExtra(NEW_SDK, true);
		intent.putExtra(PACKAGE_NAME, activity.getPackageName());
		intent.putExtra(BILLING_DATA, data);
		
		// Each supported action pins the intent to one activity by component name; PAYMENT and
		// CREDIT_CARD keep the plain action string.
		if (ACTION_PAYMENT.equals(action)){

			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity");
			intent.setAction(action);
			intent.setComponent(compName);
		}
		else if(ACTION_GUEST_PAYMENT.equals(action)){	
			
			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity");
			// Example: GUEST_PAYMENT becomes the action com.sec.android.app.billing.GUEST_PAYMENT,
			// and the default category is added.
			intent.setAction("com.sec.android.app.billing." + action);
			intent.setComponent(compName);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		else if(ACTION_CREDIT_CARD.equals(action)){
			
			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity");
			intent.setAction(action);
			intent.setComponent(compName);
		}
		else if(ACTION_CREDIT_CARD_REGISTER.equals(action)){
			
			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity");
			intent.setAction("com.sec.android.app.billing." + action);
			intent.setComponent(compName);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		else {
			// For any other action, including null, only an error is logged; the intent keeps the
			// caller's action with no component and is still started below.
			Log.e(TAG, "action is not supported");
		}
		// The outcome arrives in the calling activity's onActivityResult under this requestCode.
		activity.startActivityForResult(intent,requestCode);
	}

	/**
	 * @deprecated call {@link #startSamsungBilling(Activity, int, String, String)} instead
	 */
	@Deprecated
	public void requestBilling(Activity activity, int apiVersion, int requestCode, String action, UnifiedPaymentData unifiedPaymentData, String pkgName, Handler mHandler) {
		Log.e(TAG, VERSION + ": call UPHelper.startSamsungBilling(this, requestCode, " +
				"UPHelper.ACTION_PAYMENT, unifiedPaymentData) instead");
		startSamsungBilling(activity, requestCode, action, convertObjectToString(unifiedPaymentData));
	}

	/**
	 * @param activity
	 * @param requestCode
	 * @param action UPHelper.ACTION_CREDIT_CARD, UPHelper.ACTION_CREDIT_CARD_REGISTER,
	 * UPHelper.ACTION_PAYMENT, or UPHelper.ACTION_GUEST_PAYMENT
	 * @param data billing data as a String
	 * @param productIcon product icon image as a Bitmap
	 */
	public void startSamsungBilling(Activity activity, int requestCode, String action, String data, Bitmap productIcon)
	{
		Log.d(TAG, VERSION + ": startSamsungBilling");
		Log.d(TAG, "requestCode = " + requestCode + ", action = " + action);
		ComponentName  compName;
		Intent intent = new Intent();

		intent.setAction(action);
		intent.putExtra(NEW_SDK, true);
		intent.putExtra(PACKAGE_NAME, activity.getPackageName());
		intent.putExtra(BILLING_DATA, data);
		// Only this overload adds PRODUCT_ICON; the Bitmap is stored as a Parcelable extra, and
		// otherwise the routing matches the four-argument version branch for branch.
		intent.putExtra(PRODUCT_ICON, productIcon);

		if (ACTION_PAYMENT.equals(action)){

			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity");
			intent.setAction(action);
			intent.setComponent(compName);
		}
		else if(ACTION_GUEST_PAYMENT.equals(action)){	

			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.GuestCreditCardRegisterActivity");
			intent.setAction("com.sec.android.app.billing." + action);
			intent.setComponent(compName);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		else if(ACTION_CREDIT_CARD.equals(action)){

			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.CreditCardRetrieveActivity");
			intent.setAction(action);
			intent.setComponent(compName);
		}
		else if(ACTION_CREDIT_CARD_REGISTER.equals(action)){

			compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,
					"com.sec.android.app.billing.unifiedpayment.activity.CreditCardRegisterActivity");
			intent.setAction("com.sec.android.app.billing." + action);
			intent.setComponent(compName);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		else {
			Log.e(TAG, "action is not supported");
		}
		activity.startActivityForResult(intent,requestCode);
	}

	/**
	 * @deprecated call {@link #startSamsungBilling(Activity, int, String, String)} instead
	 */
	@Deprecated
	public void requestBilling(Activity activity, int apiVersion, int requestCode, String action, String data, String pkgName, Handler mHandler) {
		Log.e(TAG, VERSION + ": call UPHelper.startSamsungBilling(this, requestCode, action, data) instead");
		// The data string is forwarded unchanged; apiVersion, pkgName and mHandler are ignored.
		startSamsungBilling(activity, requestCode, action, data);
	}

	/**
	 * Casts gearService to Activity and delegates to the four-argument Activity overload, which
	 * builds the intent that is actually started; the cast throws ClassCastException unless the
	 * object is an Activity at run time.
	 */
	public void startSamsungBilling(e_2 gearService, int requestCode, String action, String data)
	{
		Log.d(TAG, "3.0.12 : startSamsungBilling");
		Log.d(TAG, "requestCode = " + requestCode + ", action = " + action);
		Intent               intent = new Intent();

		intent.setAction(action);
		intent.putExtra(NEW_SDK, true);
		startSamsungBilling((Activity) gearService, requestCode, action, data);
	}

	/**
	 * @deprecated call {@link #startSamsungBilling(Activity, int, String, String)} instead
	 */
	@Deprecated
	public void requestBilling(Activity activity, int requestCode, String action, CreditCardData creditCardData, Handler mHandler) {
		Log.e(TAG, VERSION + ": call UPHelper.startSamsungBilling(this, requestCode, " +
				"UPHelper.ACTION_CREDIT_CARD, creditCardData) instead");
		startSamsungBilling(activity, requestCode, action, convertObjectToString(creditCardData));		
	}

	/**
	 * Same delegation as the overload above, passing productIcon on to the Bitmap variant.
	 */
	public void startSamsungBilling(e_2 gearService, int requestCode, String action, String data, Bitmap productIcon)
	{
		Log.d(TAG, "3.0.12 : startSamsungBilling");
		Log.d(TAG, "requestCode = " + requestCode + ", action = " + action);
		Intent               intent = new Intent();

		intent.setAction(action);
		intent.putExtra(NEW_SDK, true);
		startSamsungBilling((Activity) gearService, requestCode, action, data, productIcon);
	}

	/**
	 * @deprecated call {@link #startSamsungBilling(Activity, int, String, String)} instead
	 */
	@Deprecated
	public void requestBilling(Activity activity, int requestCode, String action, UnifiedPaymentData unifiedPaymentData, Handler mHandler) {
		Log.e(TAG, VERSION + ": call UPHelper.startSamsungBilling(this, requestCode, " +
				"UPHelper.ACTION_PAYMENT, unifiedPaymentData) instead");
		startSamsungBilling(activity, requestCode, action, convertObjectToString(unifiedPaymentData));
	}

	/**
	 * @deprecated call {@link #startSamsungBilling(Activity, int, String, String)} instead
	 */
	@Deprecated
	public void requestBilling(Activity activity, int requestCode, String action, String data, Handler mHandler) {
		Log.e(TAG, VERSION + ": call UPHelper.startSamsungBilling(this, requestCode, action, data) instead");
		startSamsungBilling(activity, requestCode, action, data);
	}

	/**
	 * Keeps the application context rather than the given one, so the static field does not hold
	 * on to an Activity passed in.
	 */
	public UPHelper(Context context)
	{
		mContext=context.getApplicationContext();
	}
	
	/**
	 * Serializes an object by reflection into a JSONObject keyed by field name, recursing into
	 * nested objects and arrays; the JSONException and IllegalAccessException it throws are caught
	 * by convertObjectToString.
	 */
	private JSONObject convertObjectToJSONObject(Object object) throws IllegalAccessException, JSONException{
		JSONObject jsonObject = new JSONObject();
		// getDeclaredFields lists only fields declared on the object's own class, so inherited
		// fields are not serialized, while static fields of that class are read like instance
		// fields.
		Field[] fields = object.getClass().getDeclaredFields();
		for(Field field : fields){
			field.setAccessible(true);
			String fieldName = field.getName();		
			Object obj=field.get(object);
			// CREATOR is skipped so a Parcelable's static creator is not serialized; null fields
			// are omitted rather than written as JSON null.
			if(fieldName.equals("CREATOR")||obj==null)
				continue;
			
			// Strings and Longs are written as plain values; any other non-array object, including
			// other boxed types, reaches the last branch and is serialized field by field.
			if(obj instanceof String || obj instanceof Long){
				jsonObject.put(fieldName, obj);
			}
			else if(obj instanceof Object[]){
				Object[] objs=(Object[]) field.get(object);
				if(objs==null)
					continue;
				else{
					JSONArray jArrayObj=new JSONArray();
					for(int i=0;i<objs.length;i++){
						Object obj_=objs[i];
						if(obj_ instanceof String){
							jArrayObj.put(obj_);
						}
						else{
							if(obj_==null)
								continue;
							else{
								JSONObject	jObject=convertObjectToJSONObject(obj_);
								jArrayObj.put(jObject);
							}
						}
					}
					jsonObject.put(fieldName, jArrayObj);
				}
			}
			else{
				// Nested objects become nested JSON objects built by the same method.
				jsonObject.put(fieldName, convertObjectToJSONObject(obj));
			}
		}
		return jsonObject;	
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance; the context argument is
	 * used only on that first call and ignored afterwards.
	 */
	public static synchronized UPHelper getInstance(Context context)
	{  
        if (null == mHelper) {  
        	mHelper = new UPHelper(context);  
        }  
        return mHelper;  
    }  
	
	/**
	 * Expected signing certificate of the billing package, compared as the hex text that
	 * Signature.toCharsString produces.
	 */
	private static String mKey="308203863082026ea003020102020452ccda4d300d06092a864886f70d0101050500308184310b3009060355040613024b52311430120603550408130b4b79656f6e6767692d646f3111300f060355040713085375776f6e2d7369310c300a060355040a13034d534331243022060355040b131b5365727669636520506c6174666f726d204465762e2047726f7570311830160603550403130f53616d73756e672042696c6c696e67301e170d3134303130383034353534315a170d3434303130313034353534315a308184310b3009060355040613024b52311430120603550408130b4b79656f6e6767692d646f3111300f060355040713085375776f6e2d7369310c300a060355040a13034d534331243022060355040b131b5365727669636520506c6174666f726d204465762e2047726f7570311830160603550403130f53616d73756e672042696c6c696e6730820122300d06092a864886f70d01010105000382010f003082010a02820101009cb656d610ee3224f331bcbfb1dfbb6ac75470edf14bf91d29c7e580b733d8241e601ccf1aeb75174f5779283f98349adbcfd530c3f91e4a8e90ff884b73c45cb124318e42d236a4c9bb74079237df8c69629f89ec0b8ab0df668178a5fc765185f8f3d5ba38a1da17e231c4c30f774e5aadfedc0b243395af55bb082f22252706e57ab91eaf8a33b0d78817531c18100e5fc3b8f6a7bbab860e59189f0408d0be07d6938476e194b18245c45b01d6eaee7ede7736e49500004ce3fcf95e9e1e53a7b057b4ce8dc62303529b1447fff51087b44339601b2a440feb9cb23a4477644aa49f4243d7b7902d61512c03922d991e397ac5c38edc71fbb643741125150203010001300d06092a864886f70d0101050500038201010008770c18b3fbbf72fa240c2a9223eb2162e2138bdcdb58a83b4337c4616e5e20bb134331896b2bb8a16810636f89758d8b214a2c3e4ec12569c5e031ecc7d55550e96de6ebc9af5f923e5e3ab284a36de00452f0665ade5389f97f3ac04cb03ce01dd4ae90c734775768d3dcfdd3ebddf9f8b508ac42b679c743549dd661cd2816cc5946ae600458e1fe47c16a97c261a0cef21ef48699fde0ddb633cd9b578efead3522bd2b73e01ba72e6e52cb8730439279c0d7e3d07a09e50c22a762cdb91a309a1def9487b703b65dc3c0f6ae908bda8b4cc42aca67f5e84014b041075682fdba50c32bed93fb24c5f8769e308290bbf46ec3cad77231bb39782becdd78";
	
	/**
	 * Checks run in a fixed order, signature first and then enabled state, so a package that is
	 * both mis-signed and disabled reports INVALID.
	 */
	public int checkSamsungBilling() {
		Log.d(TAG, VERSION + ": checkSamsungBilling");
		Signature[]  sigs;
		String       msg;
		try
		{
			// A missing package makes getPackageInfo throw NameNotFoundException, which the catch
			// below reports as UNINSTALLED.
			sigs = mContext.getPackageManager().getPackageInfo(PACKAGE_SAMSUNG_BILLING, PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is compared, as an exact string match against mKey.
			msg  = sigs[0].toCharsString();
			
			if(!mKey.equals(msg))
			{
				Log.d(TAG, "Samsung Billing invalid");
				return SAMSUNG_BILLING_INVALID;
			}
			
			// Values 2 and 3 are PackageManager's COMPONENT_ENABLED_STATE_DISABLED and
			// COMPONENT_ENABLED_STATE_DISABLED_USER; the default and enabled states pass.
			if (mContext.getPackageManager().getApplicationEnabledSetting(PACKAGE_SAMSUNG_BILLING) == 2 ||
					mContext.getPackageManager().getApplicationEnabledSetting(PACKAGE_SAMSUNG_BILLING) == 3)
			{
				Log.d(TAG, "Samsung Billing disabled");
				return SAMSUNG_BILLING_DISABLED;
			}
			
			Log.d(TAG, "Samsung Billing OK");
			return SAMSUNG_BILLING_OK;
		}
		catch (Exception ex)
		{
			// Any exception here, not only a missing package, maps to UNINSTALLED.
			ex.printStackTrace();
			
			Log.d(TAG, "Samsung Billing uninstalled");
			return SAMSUNG_BILLING_UNINSTALLED;
		}
	}

	/**
	 * Repeats checkSamsungBilling with literal codes 1 to 4 matching the SAMSUNG_BILLING_
	 * constants, then adds a country gate after the enabled check.
	 */
	public int checkSamsungBillingAccount(boolean disableChinese, String countryIsoCode)
	{
		Log.d(TAG, VERSION + ": checkSamsungBillingAccount");
		Signature[]  sigs;
		String       msg;
		try
		{
			sigs = mContext.getPackageManager().getPackageInfo(PACKAGE_SAMSUNG_BILLING, PackageManager.GET_SIGNATURES).signatures;
			msg  = sigs[0].toCharsString();
			
			if(!mKey.equals(msg))
			{
				Log.d(TAG, "Samsung Billing invalid");
				return 3;
			}
			
			if (mContext.getPackageManager().getApplicationEnabledSetting(PACKAGE_SAMSUNG_BILLING) == 2 ||
					mContext.getPackageManager().getApplicationEnabledSetting(PACKAGE_SAMSUNG_BILLING) == 3)
			{
				Log.d(TAG, "Samsung Billing disabled");
				return 4;
			}
			
			// disableChinese alone forces 4; otherwise countryIsoCode is compared
			// case-insensitively with three listed codes, and a null code matches none and falls
			// through to 1.
			if(disableChinese || "460".equalsIgnoreCase(countryIsoCode)|| "461".equalsIgnoreCase(countryIsoCode)) {
				Log.d(TAG, "Samsung Billing disabled country CHN");
				return 4;
			}else if("432".equalsIgnoreCase(countryIsoCode)) {
				Log.d(TAG, "Samsung Billing disabled country IRN");
				return 4;
			}
			
			Log.d(TAG, "Samsung Billing OK");
			return 1;
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			Log.d(TAG, "Samsung Billing uninstalled");
			return 2;
		}
	}
	
	/**
	 * Any exception from reflection or JSON building, including the NullPointerException from a
	 * null object, is logged and turned into null, which the requestBilling overloads then forward
	 * as the billing data.
	 */
	public String convertObjectToString(Object object) {
		Log.d(TAG, VERSION + ": convertObjectToString");
		JSONObject jsonObject;
		try {
			jsonObject = convertObjectToJSONObject(object);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception");
			return null;
		}
	}

	/**
	 * @deprecated this method is no longer necessary
	 */
	@Deprecated
	public void dispose() {
		// Only logs; this class holds no connection or resource to release.
		Log.e(TAG, VERSION + ": no need dispose");
	}

	/**
	 * Only NameNotFoundException is caught, so when the billing package is absent nothing is
	 * started.
	 */
	public void setBetaApplication(Activity activity, String pkg) {
		Log.d(TAG, VERSION + ": setBetaApplication");
		Log.d(TAG, "packageName = " + pkg);
		try {
			PackageInfo	mInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(UPHelper.PACKAGE_SAMSUNG_BILLING, 0);
			Log.d(TAG, "Billing version = " + mInfo.versionCode);
			// Installed version codes at or below this threshold skip the launch entirely.
			if(mInfo.versionCode>410200002){
				ComponentName compName = new ComponentName(PACKAGE_SAMSUNG_BILLING,"com.sec.android.app.billing.iap.activity.BetaActivity");
				Intent intent = new Intent(); 
				intent.setComponent(compName);
				intent.putExtra("beta", pkg);
				// resolveActivity guards startActivity, so a build without BetaActivity is skipped
				// instead of throwing ActivityNotFoundException.
				if (intent.resolveActivity(mContext.getPackageManager()) != null) 
					activity.startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "NameNotFoundException");
		}
	}
	
	/**
	 * @deprecated this method is no longer necessary
	 */
	@Deprecated
	public void startSetup(Handler handler){
		// Posts an immediate success message so callers that wait on a handler proceed; handler
		// must be non-null or sendMessage throws.
		Log.e(TAG, VERSION + ": no need startSetup");
		Bundle bundle = new Bundle();
		// Both the RESPONSE_CODE extra and msg.what carry UP_CLIENT_OK, which is 10.
		bundle.putInt(UPHelper.RESPONSE_CODE, UPHelper.UP_CLIENT_OK);
		bundle.putString(UPHelper.RESPONSE_MESSAGE, "Samsung Billing connected");
		Message msg = Message.obtain();
		msg.what = UPHelper.UP_CLIENT_OK;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
