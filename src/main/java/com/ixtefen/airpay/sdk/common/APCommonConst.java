/*
 * Holds only constants for the payment SDK: the wallet app's package and activity names, manifest
 * and intent-extra keys, request and result codes, and status codes grouped into nested
 * interfaces. There are no methods, so callers read the fields directly. Three static fields
 * (requestCode, resultCode, debugEnabled) are not final, and any code can change them.
 */
package com.ixtefen.airpay.sdk.common;

public class APCommonConst {

	public final static String appPackageName = "com.beeasy.airpay";
	public final static String internalPackageName = "com.beeasy.airpay.internal";
	public final static String splashActivity = "com.ixtefen.beepay.activity.boarding.BPSplashActivity";
	public final static String redirectChooseChannelActivity = "com.ixtefen.beepay.activity.paymentchannel.BPExternalRedirectChooseChannelActivity";

	public final static String applicationIdKey = "com.ixtefen.airpay.sdk.applicationId";
	public final static String applicationSourceIdKey = "com.ixtefen.airpay.sdk.ApplicationSourceId";
	public final static String requestExtraKey = "request_extra";

	/**
	 * requestCode and resultCode are not final, so any reassignment is seen by every later read.
	 * requestCode is a boxed Integer, so unboxing it after it is set to null throws
	 * NullPointerException.
	 */
	public static Integer requestCode = 4103;
	public static int resultCode = 4353;
	
	/**
	 * Shared process-wide flag that starts false. In the shown code it is not linked to
	 * BuildConfig.DEBUG.
	 */
	public static boolean debugEnabled = false;
	
	/**
	 * These are boxed Integer constants, so compare them with equals, because == on Integer
	 * compares references.
	 */
	public static class ApiStatus {
		public static final Integer SUCCESS = 1;
		public static final Integer FAILURE = 2;
	}

	public enum APEnvironment {
		PRODUCTION, TEST
	}

	public static interface ExtraKeys {
		public static final String airpayRequestKey = "airpay_request";
		public static final String orderStatusKey = "order_staus";
		public static final String landingUrlKey = "landing_url";
		public static final String orderSourceKey = "order_source";
		public static final String sdkExtraDataKey = "air_sdk_extra_data";
		public static final String thirdAppPackageNameKey = "air_third_app_package_name";
		public static final String merchantOrderIdKey = "air_pay_merchant_order_id";
		public static final String callbackActivityKey = "airpay_callback_activity";
		public static final String appNameKey = "app_name";
		public final static String paymentStartTimeKey = "payment_start_time";
	}

	public static interface StateConstants {
		public static final int initialState = 0;
	}

	public static interface PayTypes {
		public static final int payTypeFirst = 0;
		public static final int payTypeSecond = 1;
		public static final int payTypeThird = 2;
	}

	public static interface DefaultValues {
		public static final int defaultInt = 0;
		public static final String defaultString = "";
	}

	public static interface ModeConstants {
		public static final int defaultMode = 2;
	}

	public static interface EdVersionKeys {
		public static final String edSdkVersionKey = "ed_sdk_version";
		public static final String edMinVersionKey = "ed_min_version";
	}

	/**
	 * The values are written in hex and stay distinct. For example, 0x0000000A is 10, and
	 * 0x00000064 is 100, which matches the statusCode100 name.
	 */
	public static interface ResultCodes {
		public static final int resultOk = 0x00000000;
		public static final int resultCanceled = 0x00000001;
		public static final int errorNetwork = 0x0000000A;
		public static final int errorServer = 0x0000000B;
		public static final int errorTimeout = 0x0000000C;
		public static final int errorUnknown = 0x0000000D;
		public static final int statusPending = 0x00000014;
		public static final int statusProcessing = 0x00000015;
		public static final int statusSuccess = 0x00000016;
		public static final int statusFailed = 0x00000017;
		public static final int statusExpired = 0x00000032;

		public static final int statusCode100 = 0x00000064;
		public static final int statusCode101 = 0x00000065;
		public static final int statusCode102 = 0x00000066;
		public static final int statusCode103 = 0x00000067;
	}

	public static interface PackageNames {
		/**
		 * This is a compile-time alias of appPackageName, so editing appPackageName changes both
		 * values.
		 */
		public static final String airpayPackageName = appPackageName;
		public static final String toppayPackageName = "com.beeasy.toppay";
	}
}
