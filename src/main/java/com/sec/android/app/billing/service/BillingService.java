/*
 * Exposes a bound Android service whose binder accepts billing requests, checks them and returns a
 * Bundle with a result code, a message and, on success, a PendingIntent that opens either the
 * credit card screen or the unified payment screen. requestBilling passes the caller's apiVersion
 * and request Bundle to checkRequestParameter, which checks fields in a fixed order and calls
 * checkRequestParameterValidation to parse the JSON REQUEST_DATA into a parcelable request object.
 * On success requestBilling moves that object out of the response into a BillingVO kept in the
 * static mBillingVOHashMap. onDestroy finishes every activity in ActivityRegistry and empties both
 * the registry and the map.
 */
package com.sec.android.app.billing.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sec.android.app.billing.ActivityRegistry;
import com.sec.android.app.billing.CreditCardActivity;
import com.sec.android.app.billing.UnifiedPaymentMainActivity;
import com.sec.android.app.billing.util.BillingLogger;
import com.sec.android.app.billing.requestparam.CreditCardData;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;

import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class BillingService extends Service
{
	private static final String TAG = "BillingService";
	/**
	 * Requests with an apiVersion below this value are rejected by checkRequestParameter before
	 * any other field is read.
	 */
	private static final int AIDL_API_VERSION_FOR_FIRST_RELEASE = 20000;
	private static final int AIDL_API_VERSION_FOR_SILENT_INSTALL = 20019;

	/**
	 * Values placed under RESPONSE_CODE: OK means the request passed every check, FAIL means a
	 * parameter or its JSON was rejected, and ERROR means requestBilling caught an exception.
	 */
	private static final int AIDL_SENDING_RESULT_OK = 1;
	private static final int AIDL_SENDING_RESULT_FAIL = 2;
	private static final int AIDL_SENDING_RESULT_ERROR = 3;

	// requestData keys
	private static final String PACKAGE_NAME = "PACKAGE_NAME";
	private static final String REQUEST_CODE = "REQUEST_CODE";
	private static final String REQUEST_ACTION = "REQUEST_ACTION";
	private static final String REQUEST_DATA = "REQUEST_DATA";

	// responseData keys
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
	/**
	 * The PendingIntent goes under this key, and a true flag goes under RESPONSE_INTENT_EXIST,
	 * only when the result is OK.
	 */
	private static final String RESPONSE_INTENT = "BILLING_INTENT";
	private static final String RESPONSE_INTENT_EXIST = "BILLING_INTENT_EXIST";

	// key: package name with request code
	public static HashMap<String, BillingVO> mBillingVOHashMap = new HashMap<String, BillingVO>();
	
	/**
	 * Overwritten on each successful check, so these hold only the intent built for the latest
	 * accepted request.
	 */
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	
	private final IBillingService.Stub mBinder = new IBillingService.Stub() {
		@Override
		public Bundle requestBilling(int apiVersion, Bundle requestData, String etc) 
		{
			BillingLogger.info(TAG + " : requestBilling : apiVersion = " + apiVersion + ", requestData = ***, etc = " + etc);
			// Created up front so the catch block has a Bundle to write into; if
			// checkRequestParameter throws, the caller receives only the ERROR code and message.
			Bundle responseData = new Bundle();
			try 
			{
				responseData = checkRequestParameter(apiVersion, requestData);
				// A null requestData has already come back as FAIL, so the reads below run only on
				// a Bundle that passed every check.
				if (responseData.getInt(RESPONSE_CODE) == AIDL_SENDING_RESULT_OK)
				{ 
					BillingVO billingVo = new BillingVO();
					
					billingVo.apiVersion = apiVersion;
					billingVo.packageName = requestData.getString(PACKAGE_NAME);
					billingVo.requestCode = getRequestCodeFromBundle(requestData);
					billingVo.action = requestData.getString(REQUEST_ACTION);
					
					if ("PAYMENT".equals(billingVo.action)) 
					{
					    // The parsed request is moved from the response into the BillingVO, so the
					    // caller receives only the code, message, intent flag and PendingIntent.
					    billingVo.unifiedPaymentData = responseData.getParcelable("UNIFIED_PAYMENT_REQUEST");
						responseData.remove("UNIFIED_PAYMENT_REQUEST");						
					} 
					else if ("CREDIT_CARD".equals(billingVo.action) || "REGISTER_CREDIT_CARD".equals(billingVo.action)) 
					{
						billingVo.creditCardData = responseData.getParcelable("CREDIT_CARD_REQUEST");
						responseData.remove("CREDIT_CARD_REQUEST");
					}
					// The raw JSON is not kept: data is always an empty string, and SILENT_INSTALL
					// requests store no parsed object.
					billingVo.data = "";
					billingVo.etc = etc;							
					mBillingVOHashMap.put(billingVo.packageName + billingVo.requestCode, billingVo);	
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				BillingLogger.error(TAG + " : requestBilling() : [AIDL_SENDING_RESULT_ERROR] " + e.getMessage());
				// Any exception, including one from the map write, turns the result into ERROR
				// with the exception message, which may be null.
				responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_ERROR);
				responseData.putString(RESPONSE_MESSAGE, e.getMessage());
			}
			return responseData;
		}
	};
	
	/**
	 * Checks apiVersion, requestData, PACKAGE_NAME, REQUEST_CODE, REQUEST_ACTION and then
	 * REQUEST_DATA in that order, and returns FAIL with a message at the first one that fails. A
	 * request missing both a package name and a code therefore reports only the package name.
	 */
	Bundle checkRequestParameter(int apiVersion, Bundle requestData)
	{	
		Bundle responseData = new Bundle();
		
		if (apiVersion < AIDL_API_VERSION_FOR_FIRST_RELEASE) 
		{
			BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The apiVersion value (request parameter) is invalid.");
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, "The apiVersion value (request parameter) is invalid.");
			return responseData;
		} 
		else if (requestData == null) 
		{
			BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The requestData value (request parameter) is null.");
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, "The requestData value (request parameter) is null.");
			return responseData;
		}
		
		// PACKAGE_NAME
		String packageName = requestData.getString(PACKAGE_NAME);
		BillingLogger.info(TAG + " : packageName = " + packageName);
		if (packageName == null || packageName.trim().isEmpty()) 
		{
			BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The PACKAGE_NAME value in requestData (request parameter) is null or empty.");
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, "The PACKAGE_NAME value in requestData (request parameter) is null or empty.");
			return responseData;
		}
		
		// REQUEST_CODE
		int requestCode = getRequestCodeFromBundle(requestData);
		BillingLogger.info(TAG + " : requestCode = " + requestCode);
		// Zero doubles as the value getRequestCodeFromBundle returns for a missing or wrongly
		// typed code, so a real code of 0 is rejected too.
		if (requestCode == 0) 
		{
			BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The REQUEST_CODE value in requestData (request parameter) is null or 0 or invalid type.");
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, "The REQUEST_CODE value in requestData (request parameter) is null or 0 or invalid type.");
			return responseData;
		}
		
		// REQUEST_ACTION
		String action = requestData.getString(REQUEST_ACTION);
		BillingLogger.info(TAG + " : action = " + action);
		if (action == null || action.trim().isEmpty()) 
		{
			BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The REQUEST_ACTION value in requestData (request parameter) is null or empty.");
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, "The REQUEST_ACTION value in requestData (request parameter) is null or empty.");
			return responseData;
		} 
		else if (!"PAYMENT".equals(action)
				&& !"CREDIT_CARD".equals(action)
				&& !"REGISTER_CREDIT_CARD".equals(action)
				&& !"SILENT_INSTALL".equals(action)) 
		{
			BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The REQUEST_ACTION value in requestData (request parameter) is null or empty.");
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, "The REQUEST_ACTION value in requestData (request parameter) is invalid.");
			return responseData;
		}
		
		// SILENT_INSTALL needs no REQUEST_DATA and is marked OK without any JSON parsing.
		if (!"SILENT_INSTALL".equals(action)) 
		{
			// uses only for a case which is not a silent install request
			// REQUEST_DATA
			String data = requestData.getString(REQUEST_DATA);
			if (data == null || data.trim().isEmpty()) 
			{
				BillingLogger.error(TAG + " : checkRequestParameter() : [AIDL_SENDING_RESULT_FAIL] The REQUEST_DATA value in requestData (request parameter) is null or empty.");
				responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
				responseData.putString(RESPONSE_MESSAGE, "The REQUEST_DATA value in requestData (request parameter) is null or empty.");
				return responseData;
			}
			else 
			{
				responseData = checkRequestParameterValidation(action, data);
			}
		}
		else 
		{
			responseData = new Bundle();
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_OK);
			responseData.putString(RESPONSE_MESSAGE, "The all values of the request parameter is valid.");
		}
		
		// Only an OK result gets a PendingIntent. REGISTER_CREDIT_CARD opens CreditCardActivity,
		// and every other accepted action, SILENT_INSTALL included, opens
		// UnifiedPaymentMainActivity.
		if (responseData.getInt(RESPONSE_CODE) == AIDL_SENDING_RESULT_OK) 
		{
			if ("REGISTER_CREDIT_CARD".equals(action))
			{
				mIntent = new Intent(this, CreditCardActivity.class);
				responseData.putBoolean(RESPONSE_INTENT_EXIST, true);
			}
			else
			{
				mIntent = new Intent(this, UnifiedPaymentMainActivity.class);
				responseData.putBoolean(RESPONSE_INTENT_EXIST, true);			
			}
			// With request code 0 and FLAG_UPDATE_CURRENT, a later request for the same activity
			// class reuses the existing PendingIntent and updates it with this intent's extras.
			// FLAG_MUTABLE leaves it open to fill-in changes when it is sent.
			mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			responseData.putParcelable(RESPONSE_INTENT, mPendingIntent);
		}

		return responseData;
	}
	
	/**
	 * Parses the JSON text with Jackson, into UnifiedPaymentData for PAYMENT or into
	 * CreditCardData for the two credit card actions, and puts the result under the key that
	 * requestBilling later removes. Parse, mapping and any other failures all return FAIL with the
	 * exception message; any other action returns OK without parsing.
	 */
	Bundle checkRequestParameterValidation(String action, String requestData)
	{	
		Bundle responseData = new Bundle();
		
		ObjectMapper objectMapper = new ObjectMapper();
		try 
		{
			if ("PAYMENT".equals(action)) 
			{
				UnifiedPaymentData unifiedPaymentData = objectMapper.readValue(requestData, UnifiedPaymentData.class);
				responseData.putParcelable("UNIFIED_PAYMENT_REQUEST", unifiedPaymentData);
			}
			else if ("CREDIT_CARD".equals(action) || "REGISTER_CREDIT_CARD".equals(action)) 
			{
				CreditCardData creditCardData = objectMapper.readValue(requestData, CreditCardData.class);
				responseData.putParcelable("CREDIT_CARD_REQUEST", creditCardData);
			}	
			// Only a fixed mask is logged, never the JSON itself.
			String checkJsonDataToPrint = "*****";
			BillingLogger.info(TAG + " : checkRequestParameterValidation() : " + action + " : checkJsonDataToPrint = " + checkJsonDataToPrint);            
		} 
		catch (JsonParseException e) 
		{
			e.printStackTrace();
			BillingLogger.error(TAG + " : checkRequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][JsonParseException] " + e.getMessage());
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, e.getMessage());
			return responseData;
		} 
		catch (JsonMappingException e) 
		{
			e.printStackTrace();
			BillingLogger.error(TAG + " : checkRequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][JsonMappingException] " + e.getMessage());
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, e.getMessage());
			return responseData;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			BillingLogger.error(TAG + " : checkRequestParameterValidation() : [AIDL_SENDING_RESULT_FAIL][Exception] " + e.getMessage());
			responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_FAIL);
			responseData.putString(RESPONSE_MESSAGE, e.getMessage());
			return responseData;
		}	
		
		responseData.putInt(RESPONSE_CODE, AIDL_SENDING_RESULT_OK);
		responseData.putString(RESPONSE_MESSAGE, "The all values of the request parameter is valid.");

		return responseData;
	}
	
	/**
	 * Reads REQUEST_CODE as an Integer or a Long, and returns 0 when it is absent or of another
	 * type, which checkRequestParameter treats as invalid.
	 */
	int getRequestCodeFromBundle(Bundle requestData) 
	{
		Object requestCode = requestData.get(REQUEST_CODE);
		int returnedValue = 0;
		if (requestCode == null) 
		{
			BillingLogger.error(TAG + " : getRequestCodeFromBundle() : " + REQUEST_CODE + " is null.");
			return returnedValue;
		} 
		else if (requestCode instanceof Integer) 
		{
			returnedValue = (Integer) requestCode;
		} 
		else if (requestCode instanceof Long) 
		{
			// The cast keeps the low 32 bits, so 4294967296L gives 0 and is rejected, while
			// 4294967297L gives 1.
			returnedValue = (int) ((Long) requestCode).longValue();
		} 
		else 
		{
			BillingLogger.error(TAG + " : getRequestCodeFromBundle() : " + REQUEST_CODE + " is not Integer or Long. (" + requestCode.getClass().getName() + ")");
		}
		return returnedValue;
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		BillingLogger.info(TAG + " : onBind()");
		// Every client binds to the same stub, so all requests share mIntent, mPendingIntent and
		// the map.
		return mBinder;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		BillingLogger.info(TAG + " : onCreate()");
	}

	@Override	
	public void onDestroy() 
	{
		super.onDestroy();
		
		BillingLogger.info(TAG + " : onDestroy()");
		
		BillingLogger.info(TAG + " : onDestroy() : activityList.size() = " + ActivityRegistry.activities.size());
		// Finishes each registered activity, skipping null entries, then clears the registry and
		// the request map.
		for (int i = 0; i < ActivityRegistry.activities.size(); i++) 
		{
			Activity activity = ActivityRegistry.activities.get(i);
			if (activity != null)
			{
				activity.finish();
			}
		}
		ActivityRegistry.activities.clear();		
		
		mBillingVOHashMap.clear();
	}

	@Override	
	public boolean onUnbind(Intent intent) 
	{
		BillingLogger.info(TAG + " : onUnbind()");
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
}
