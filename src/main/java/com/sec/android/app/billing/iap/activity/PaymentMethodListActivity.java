/*
 * Runs one in-app purchase screen. It works out the calling package and refuses a second
 * concurrent request from the same package. It also checks that the installed billing client meets
 * a stored minimum version and that only one billing service is installed, and in test mode it
 * asks the user to confirm before paying. Payment needs an access token in the application's
 * account result; when that is empty, the account activity is launched to refresh the token or
 * sign in, and its result re-enters runPaymentProcess. The static startUpPayment packs itemInfo
 * into UnifiedPaymentData and launches the billing client with request 1237. That result either
 * starts CompleteUnifiedPurchaseTask or returns an error bundle, and onDestroy releases the
 * per-package count taken in initContent.
 */
package com.sec.android.app.billing.iap.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.StringHelpers;

import com.sec.android.app.billing.R;
import com.sec.android.app.billing.requestparam.BillingInterfaceURL;
import com.sec.android.app.billing.requestparam.BillingServerInfo;
import com.sec.android.app.billing.requestparam.DetailProductInfos;
import com.sec.android.app.billing.requestparam.DeviceInfo;
import com.sec.android.app.billing.requestparam.PaymentInfo;
import com.sec.android.app.billing.requestparam.ProductInfo;
import com.sec.android.app.billing.requestparam.SandBoxData;
import com.sec.android.app.billing.requestparam.ServiceStoreInfo;
import com.sec.android.app.billing.requestparam.SignatureInfo;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.requestparam.UnifiedPaymentData;
import com.sec.android.app.billing.requestparam.UserInfo;
import com.sec.android.app.billing.iap.IAPApplication;
import com.sec.android.app.billing.iap.network.response.vo.ItemInfo;

import compat.ui.TextCompat;
import app.dialog2.BaseDialogFragment;
import app.install.AccountResult;
import zalvalia.payment.IapSession;
import zalvalia.payment.ServerConfig;
import account.signin.AccountSigninHelper;
import account.signin.DateFormatHolder;
import app.iap.util.DeviceInfoCollector;
import app.iap.util.IapErrorUtils;
import billing.vault.VaultTask;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

@SuppressLint("HandlerLeak")
public class PaymentMethodListActivity extends IapBaseActivity {
    // Open payment screens per calling package; a second concurrent request is rejected.
    public static final HashMap activeRequestCounts = new HashMap();
    /**
     * Request tree built by startUpPayment from itemInfo and kept here after it is serialized for
     * the billing client; it is null before that.
     */
    public UnifiedPaymentData unifiedPaymentData;
    /**
     * Purchase details read by startUpPayment and by the price text in showPaymentErrorDialog; it
     * starts as an empty ItemInfo, so both rely on it being filled before they run.
     */
    public ItemInfo itemInfo = new ItemInfo();
    /**
     * Receipt and signature (next field) from a successful billing result; they are stored just
     * before CompleteUnifiedPurchaseTask is started, which is given this activity.
     */
    public String paymentReceipt = "";
    public String signature = "";
    /**
     * Package named in the THIRD_PARTY_NAME extra; it becomes the session's caller only when the
     * activity was launched by this app's own package.
     */
    public String thirdPartyName = "";
    public boolean isRunning = false;
    /** Set while a purchase waits for a refreshed account token. */
    public boolean isRequestPending = false;
    /**
     * Copies of the item ids from the launch extras, which are also stored in the application's
     * session.
     */
    public String itemId;
    public String itemGroupId;
    /**
     * Latest task of each kind; starting a new run cancels an unfinished previous one, so a new
     * run replaces it rather than running alongside it.
     */
    public InitUnifiedPurchaseTask initTask = null;
    public CompleteUnifiedPurchaseTask completeTask = null;

    /**
     * unifiedPaymentData stays null until startUpPayment assigns it.
     */
    public PaymentMethodListActivity() {
        new Handler();
        this.unifiedPaymentData = null;
    }

    /**
     * Shows a non-cancelable OK/Cancel dialog whose message is chosen by code, and passes the same
     * code to the VaultTask listener. Codes 0 and 5 share one message, 1 and 6 share another, and
     * any code outside 0 to 7 gets the unknown-error text. Nothing is shown if
     * BaseDialogFragment.create returns null.
     */
    public static void showPaymentErrorDialog(PaymentMethodListActivity paymentMethodListActivity, int code) {
        String message;
        String price;
        int messageId;
        switch (code) {
            case 0:
            case 5:
                message = paymentMethodListActivity.getString(R.string.mids_sapps_pop_this_item_requires_additional_in_app_purchases_after_purchasing_this_item_msg2);
                break;
            case 1:
            case 6:
                Resources resources = paymentMethodListActivity.getResources();
                ItemInfo itemInfo = paymentMethodListActivity.itemInfo;
                // A ready-made itemPriceString is used as it is; only when it is empty is a price
                // built from itemPrice, the decimal setting and the currency symbol.
                if (itemInfo.itemPriceString.equals("")) {
                    // When decimalFractionPosition is "0", the price is parsed as a double and
                    // truncated, so "1200.00" becomes "1200". A non-numeric itemPrice throws
                    // NumberFormatException out of this method.
                    if (paymentMethodListActivity.itemInfo.decimalFractionPosition.equals("0")) {
                        price = Integer.toString(Double.valueOf(Double.parseDouble(paymentMethodListActivity.itemInfo.itemPrice)).intValue());
                    } else {
                        price = paymentMethodListActivity.itemInfo.itemPrice;
                    }
                    // currencyUnitPrecedes "1" puts the symbol first, as in "$1200"; any other
                    // value appends it, as in "1200$".
                    if (paymentMethodListActivity.itemInfo.currencyUnitPrecedes.equals("1")) {
                        price = StringHelpers.appendToString(new StringBuilder(), paymentMethodListActivity.itemInfo.currencySymbol, price);
                    } else {
                        price = price + paymentMethodListActivity.itemInfo.currencySymbol;
                    }
                } else {
                    price = paymentMethodListActivity.itemInfo.itemPriceString;
                }
                // The built price is formatted into the free-trial message.
                message = String.format(resources.getString(R.string.mids_sapps_pop_this_item_requires_additional_in_app_purchases_after_your_free_trial_has_expired_msg), price);
                break;
            case 2:
                messageId = R.string.mids_sapps_pop_unable_to_purchase_this_item_with_your_phone_number_id_add_your_email_id_msg;
                message = paymentMethodListActivity.getString(messageId);
                break;
            case 3:
                messageId = R.string.mids_sapps_pop_the_subscription_fee_will_not_be_charged_when_you_complete_this_payment_msg;
                message = paymentMethodListActivity.getString(messageId);
                break;
            case 4:
                messageId = R.string.mids_sapps_pop_your_free_trial_has_already_expired_only_a_paid_subscription_service_is_available_msg2;
                message = paymentMethodListActivity.getString(messageId);
                break;
            case 7:
                messageId = R.string.mids_sapps_pop_the_total_amount_to_be_paid_may_vary_due_to_changes_in_your_local_tax_rate;
                message = paymentMethodListActivity.getString(messageId);
                break;
            default:
                messageId = R.string.mids_sapps_pop_unknown_error_occurred;
                message = paymentMethodListActivity.getString(messageId);
                break;
        }
        BaseDialogFragment dialog = BaseDialogFragment.create(paymentMethodListActivity);
        if (dialog != null) {
            dialog.setOkText(paymentMethodListActivity.getString(android.R.string.ok));
            String cancelText = paymentMethodListActivity.getString(android.R.string.cancel);
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.cancelText = cancelText;
            }
            dialog.setTitle(paymentMethodListActivity.getString(R.string.ids_gasg_header_about_this_subscription_abb));
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.listener = new VaultTask(paymentMethodListActivity, code);
            dialog.show(paymentMethodListActivity.getFragmentManager(), "IAP_dialog");
        }
    }

    /**
     * Builds the whole UnifiedPaymentData tree from itemInfo, the application's account result and
     * the collected device info, then stores it in unifiedPaymentData. It launches the billing
     * client with request code 1237, which onActivityResult handles as the billing result.
     * itemInfo must be filled first, and the application context must be an IAPApplication or the
     * cast fails.
     */
    public static void startUpPayment(PaymentMethodListActivity paymentMethodListActivity) {
        paymentMethodListActivity.getClass();
        Log.i("PaymentMethodListActivity", "startUpPayment...");
        ItemInfo itemInfo = paymentMethodListActivity.itemInfo;
        ServerConfig serverConfig = DeviceInfoCollector.deviceInfo;
        itemInfo.getClass();
        IAPApplication iAPApplication = (IAPApplication) paymentMethodListActivity.getApplicationContext();
        UnifiedPaymentData unifiedPaymentData = new UnifiedPaymentData();
        unifiedPaymentData.appServiceID = itemInfo.appServiceId;
        unifiedPaymentData.storeRequestID = itemInfo.storeRequestId;
        ProductInfo productInfo = new ProductInfo();
        productInfo.totalAmount = itemInfo.itemPrice;
        productInfo.tax = itemInfo.taxAmount;
        productInfo.taxIncluded = itemInfo.taxIncluded;
        productInfo.currency = itemInfo.currencyCode;
        DetailProductInfos detailProductInfos = new DetailProductInfos();
        detailProductInfos.productID = itemInfo.itemId;
        detailProductInfos.productName = itemInfo.itemName;
        detailProductInfos.optional1 = itemInfo.optional1;
        detailProductInfos.amount = itemInfo.itemPrice;
        detailProductInfos.tax = itemInfo.taxAmount;
        // The order carries exactly one product line, which repeats the item's price and tax.
        productInfo.detailProductInfos = new DetailProductInfos[]{detailProductInfos};
        unifiedPaymentData.productInfo = productInfo;
        UserInfo userInfo = new UserInfo();
        userInfo.userID = itemInfo.userId;
        AccountResult accountResult = iAPApplication.iapResult;
        // Email and access token come from the application's account result; the token is the same
        // value runPaymentProcess checks before paying.
        userInfo.userEmail = (String) accountResult.loginId;
        userInfo.authAppID = itemInfo.authAppId;
        userInfo.accessToken = (String) accountResult.context;
        unifiedPaymentData.userInfo = userInfo;
        BillingServerInfo billingServerInfo = new BillingServerInfo();
        billingServerInfo.upServerURL = itemInfo.upServerUrl;
        unifiedPaymentData.billingServerInfo = billingServerInfo;
        ServiceStoreInfo serviceStoreInfo = new ServiceStoreInfo();
        serviceStoreInfo.country = itemInfo.countryCode;
        serviceStoreInfo.telNoForCS = itemInfo.telNoForCs;
        BillingInterfaceURL billingInterfaceURL = new BillingInterfaceURL();
        billingInterfaceURL.getGiftCardnCouponURL = itemInfo.getGiftCardUrl;
        billingInterfaceURL.addGiftCardnCouponURL = itemInfo.addGiftCardUrl;
        billingInterfaceURL.requestOrderURL = itemInfo.requestOrderUrl;
        billingInterfaceURL.notiPaymentResultURL = itemInfo.notiPaymentResultUrl;
        billingInterfaceURL.getTaxInfoURL = itemInfo.getTaxInfoUrl;
        serviceStoreInfo.billingInterfaceURL = billingInterfaceURL;
        unifiedPaymentData.serviceStoreInfo = serviceStoreInfo;
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceID = serverConfig.deviceId;
        deviceInfo.deviceUID = String.valueOf(serverConfig.deviceUid);
        paymentMethodListActivity.getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        // Display type is "T" when DateFormatHolder.isTablet reports a tablet, and "M" otherwise.
        deviceInfo.displayType = DateFormatHolder.isTablet(paymentMethodListActivity) ? "T" : "M";
        deviceInfo.mnc = serverConfig.mnc;
        deviceInfo.mcc = serverConfig.mcc;
        deviceInfo.csc = serverConfig.csc;
        unifiedPaymentData.deviceInfo = deviceInfo;
        PaymentInfo paymentInfo = new PaymentInfo();
        String paymentType = itemInfo.unifiedPaymentType;
        paymentInfo.paymentType = paymentType;
        // Subscription fields are set only for payment types "2" and "3". The start date keeps its
        // first 14 characters, and a shorter string throws StringIndexOutOfBoundsException. An
        // empty period becomes "1" and an empty period type becomes "3".
        if (paymentType.equals("2") || paymentInfo.paymentType.equals("3")) {
            paymentInfo.subscriptionStartDate = itemInfo.subscriptionStartDate.substring(0, 14);
            paymentInfo.subscriptionPeriod = !itemInfo.subscriptionPeriod.isEmpty() ? itemInfo.subscriptionPeriod : "1";
            if (!itemInfo.subscriptionPeriodType.isEmpty()) {
                paymentInfo.subscriptionPeriodType = itemInfo.subscriptionPeriodType;
            } else {
                paymentInfo.subscriptionPeriodType = "3";
            }
        }
        paymentInfo.freeTrialPeriod = itemInfo.freeTrialPeriod;
        // Left unset when the item lists no excluded methods, so the field keeps its default.
        if (itemInfo.exceptionPaymentMethods.length() > 0) {
            paymentInfo.exceptionPaymentMethods = itemInfo.exceptionPaymentMethods;
        }
        // Every payment built here asks for password confirmation.
        paymentInfo.confirmPasswordYN = "Y";
        unifiedPaymentData.paymentInfo = paymentInfo;
        unifiedPaymentData.extraData = itemInfo.extraData;
        SignatureInfo signatureInfo = new SignatureInfo();
        signatureInfo.timeStamp = itemInfo.timeStamp;
        signatureInfo.baseString = itemInfo.baseString;
        signatureInfo.signature = itemInfo.signature;
        unifiedPaymentData.signatureInfo = signatureInfo;
        // Sandbox data is attached only when the caller's init mode (the session's mode) is a
        // test mode (1 or -1), not production (0).
        if (0 != iAPApplication.iapSession.mode) {
            SandBoxData sandBoxData = new SandBoxData();
            sandBoxData.testMode = "Y";
            sandBoxData.testUserAuthKey = itemInfo.testUserAuthKey;
            unifiedPaymentData.sandBoxData = sandBoxData;
        }
        paymentMethodListActivity.unifiedPaymentData = unifiedPaymentData;
        // UPHelper serializes the tree to a string, and that string is what the billing client
        // receives.
        UPHelper.getInstance(paymentMethodListActivity).startSamsungBilling(paymentMethodListActivity, 1237, "PAYMENT", UPHelper.getInstance(paymentMethodListActivity).convertObjectToString(paymentMethodListActivity.unifiedPaymentData));
    }

    /**
     * Validates the request and chooses how the purchase starts: rejecting it, showing an update
     * or error dialog, showing the test mode dialog, or calling runPaymentProcess directly in
     * production mode.
     */
    @Override
    public final void initContent() {
        String thirdPartyVersion;
        int versionCode;
        Intent intent = getIntent();
        Log.i("PaymentMethodListActivity", "version : 4.2.8.00001");
        if (intent == null) {
            finishWithResult(this, 3, null, "PaymentMethod");
            Log.e("PaymentMethodListActivity", "intent or intent.getExtras() is null");
        } else {
            boolean callerUnknown = false;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    this.thirdPartyName = extras.getString("THIRD_PARTY_NAME");
                    IapSession iapSession = app.iapSession;
                    // getCallingPackage returns null when the activity was not started for a
                    // result; equalsIgnoreCase then throws, and the catch below marks the caller
                    // unknown.
                    String callingPackage = getCallingPackage();
                    // When the caller is this app's own package, the package named in
                    // THIRD_PARTY_NAME is used as the caller instead.
                    if (callingPackage.equalsIgnoreCase(getPackageName())) {
                        Log.i("PaymentMethodListActivity", "getThirdPartyPackage " + this.thirdPartyName);
                        callingPackage = this.thirdPartyName;
                    }
                    iapSession.packageName = callingPackage;
                    String packageName = iapSession.packageName;
                    Log.i("PaymentMethodListActivity", "getThirdPartyVersion");
                    try {
                        // The caller's versionName is read only below Android R; from R on, and
                        // when the lookup fails, an empty string is stored. A null versionName
                        // becomes the text "null" through String.valueOf.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            thirdPartyVersion = String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
                        } else {
                            thirdPartyVersion = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("PaymentMethodListActivity", "packageName does not exist");
                        thirdPartyVersion = "";
                    }
                    iapSession.thirdPartyVersion = thirdPartyVersion;
                    extras.getInt("TRANSACTION_ID");
                    app.iapSession.itemGroupId = extras.getString("ITEM_GROUP_ID");
                    app.iapSession.itemId = extras.getString("ITEM_ID");
                    itemGroupId = app.iapSession.itemGroupId;
                    itemId = app.iapSession.itemId;
                } catch (NullPointerException unused) {
                    Log.e("PaymentMethodListActivity", " PaymentMethodListActivity, onReady(), NullPointerException");
                    callerUnknown = true;
                }
            }
            // The per-package count is raised before the unknown-caller and duplicate checks. That
            // way every instance, even one that finishes at once, has an increment for onDestroy
            // to undo.
            String packageName = app.iapSession.packageName;
            HashMap hashMap = activeRequestCounts;
            Integer num = (Integer) hashMap.get(packageName);
            if (num == null) {
                num = 0;
            }
            int intValue = num.intValue() + 1;
            hashMap.put(packageName, Integer.valueOf(intValue));
            if (callerUnknown) {
                finishWithResult(this, 3, null, "PaymentMethodListActivity");
                return;
            }
            // Example: the first screen for a package moves its count from 0 to 1 and goes on. A
            // second screen opened while the first is still open moves the count to 2 and finishes
            // with code 1, and its onDestroy brings the count back to 1.
            if (intValue > 1) {
                Log.e("PaymentMethodListActivity", "Ignore payment request of " + packageName);
                finishWithResult(this, 1, null, "PaymentMethodListActivity");
                return;
            }
        }
        // The minimum client version comes from the BillingSettings preferences and is 0 when
        // never stored. This app's own version falls back to -1 if it cannot be read, so a failed
        // lookup still shows the update dialog, since 0 > -1.
        int mandatoryVersion = getSharedPreferences("BillingSettings", MODE_PRIVATE).getInt("UPClientMandatoryVersion", 0);
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo != null ? packageInfo.versionCode : -1;
        } catch (PackageManager.NameNotFoundException unused2) {
            versionCode = -1;
        }
        Log.i("b", "Latest Checkout version: " + mandatoryVersion + ", My Checkout version: " + versionCode);
        if (mandatoryVersion > versionCode) {
            Log.e("PaymentMethodListActivity", getString(R.string.mids_sapps_pop_a_new_version_of_samsung_in_app_purchase_is_available_update_q));
            BaseDialogFragment updateDialog = BaseDialogFragment.create(this);
            if (updateDialog != null) {
                updateDialog.setOkText(getString(R.string.mids_sapps_button_update_abb));
                String cancelText = getString(android.R.string.cancel);
                if (!TextUtils.isEmpty(cancelText)) {
                    updateDialog.cancelText = cancelText;
                }
                updateDialog.setTitle(getString(R.string.dream_ph_pheader_update_samsung_checkout_q));
                updateDialog.setMessage(getString(R.string.dream_ph_body_samsung_checkout_needs_to_be_updated_to_the_latest_version_to_complete_this_purchase));
                updateDialog.setCancelable(false);
                // While the update dialog is up, no payment starts from this method; the listener,
                // built with 1, handles the user's choice.
                updateDialog.listener = new UpdateDialogListener(this, 1);
                updateDialog.show(getFragmentManager(), "IAP_dialog");
                return;
            }
            return;
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.sec.android.app.billing.iap.service.iapService");
        // More than one service answering the billing service action counts as an invalid
        // installation; the error dialog is shown and no payment starts.
        if (getPackageManager().queryIntentServices(serviceIntent, 0).size() > 1) {
            Log.e("PaymentMethodListActivity", getString(R.string.mids_sapps_pop_an_invalid_installation_of_samsung_billing_has_been_detected_check_and_try_again));
            String format = String.format(getString(R.string.dream_ph_body_contact_p1sscustomer_servicep2ss_for_more_information_n_nerror_code_c_p3ss), "<a href=\"http://help.example\">", "</a>", "IC10000");
            // Html.fromHtml is used directly below Android N, and TextCompat.fromHtml from N on.
            Spanned fromHtml = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(format) : TextCompat.fromHtml(format);
            BaseDialogFragment errorDialog = BaseDialogFragment.create(this);
            if (errorDialog != null) {
                errorDialog.setTitle(getString(R.string.dream_ph_pheader_couldnt_complete_purchase));
                errorDialog.setMessage(fromHtml);
                errorDialog.setOkText(getString(android.R.string.ok));
                errorDialog.setCancelable(false);
                errorDialog.listener = new UpdateDialogListener(this, 0);
                errorDialog.show(getFragmentManager(), "IAP_dialog");
                return;
            }
            return;
        }
        // In production mode (the caller's init mode 0), payment starts at once. Otherwise the user
        // must confirm through the test mode dialog first.
        if (0 == app.iapSession.mode) {
            runPaymentProcess();
            return;
        }
        Log.i("PaymentMethodListActivity", "test mode");
        // Unlike the other dialogs, this one is left cancelable, and its outcome is handled by
        // ExitDialogListener.
        BaseDialogFragment testModeDialog = BaseDialogFragment.create(this);
        if (testModeDialog != null) {
            testModeDialog.setOkText(getString(R.string.mids_sapps_button_continue));
            String cancelText = getString(android.R.string.cancel);
            if (!TextUtils.isEmpty(cancelText)) {
                testModeDialog.cancelText = cancelText;
            }
            testModeDialog.setTitle("Test mode");
            testModeDialog.setMessage(getString(R.string.mids_sapps_pop_payment_processing_errors_may_occur_white_test_mode_is_enabled_for_this_app));
            testModeDialog.listener = new ExitDialogListener(this);
            testModeDialog.show(getFragmentManager(), "IAP_dialog");
        }
    }

    /**
     * Asks AccountActivity to refresh the token without confirming the password; the answer comes
     * back under request code 1301. If the activity cannot be found, only the stack trace is
     * printed.
     */
    public final void requestRefreshAccessToken() {
        Log.i("PaymentMethodListActivity", "requestRefreshAccessToken");
        try {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("extra_is_confirm_password", false);
            intent.putExtra("extra_refresh_access_token", true);
            startActivityForResult(intent, 1301);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty access token in the application's account result. Without one, it starts
     * AccountActivity: to refresh (1301) when AccountSigninHelper reports an account, or to sign
     * in (1303) otherwise. onActivityResult calls this method again once a token is present. With
     * a token, it starts a fresh InitUnifiedPurchaseTask.
     */
    public final void runPaymentProcess() {
        Log.i("PaymentMethodListActivity", "runPaymentProcess");
        if (TextUtils.isEmpty((String) app.iapResult.context)) {
            Log.i("PaymentMethodListActivity", "empty accesstoken");
            if (true == AccountSigninHelper.isAccountAvailable(this)) {
                requestRefreshAccessToken();
                return;
            }
            Log.i("PaymentMethodListActivity", "requestAccountActivity");
            try {
                Intent intent = new Intent(this, AccountActivity.class);
                intent.putExtra("extra_is_confirm_password", false);
                intent.putExtra("extra_refresh_access_token", false);
                startActivityForResult(intent, 1303);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        Log.i("PaymentMethodListActivity", "safeInitUnifiedPurchaseTask");
        try {
            InitUnifiedPurchaseTask previousTask = this.initTask;
            // An unfinished earlier task is cancelled before the new one replaces it in initTask.
            // A RejectedExecutionException is only logged, and in that case no task runs.
            if (previousTask != null && previousTask.getStatus() != AsyncTask.Status.FINISHED) {
                previousTask.cancel(true);
            }
            InitUnifiedPurchaseTask task = new InitUnifiedPurchaseTask(this, this);
            this.initTask = task;
            task.execute(new String[0]);
        } catch (RejectedExecutionException e2) {
            Log.e("PaymentMethodListActivity", "safePurchaseItemTask()\n" + e2.toString());
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Uses the same cancel-and-replace pattern as the init task. It is run after the billing
     * client reports success and paymentReceipt and signature have been stored.
     */
    public final void safeCompleteUnifiedPurchaseTask() {
        Log.i("PaymentMethodListActivity", "safeCompleteUnifiedPurchaseTask");
        try {
            AsyncTask previousTask = this.completeTask;
            if (previousTask != null && previousTask.getStatus() != AsyncTask.Status.FINISHED) {
                previousTask.cancel(true);
            }
            CompleteUnifiedPurchaseTask task = new CompleteUnifiedPurchaseTask(this, this);
            this.completeTask = task;
            task.execute(new String[0]);
        } catch (RejectedExecutionException e) {
            Log.e("PaymentMethodListActivity", "safeCompleteUnifiedPurchaseTask()\n" + e.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("PaymentMethodListActivity", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode != 1237) {
            if (requestCode == 1301 || requestCode == 1303) {
                // A failure, or an empty token after the account screen, ends the purchase with
                // code 1 instead of asking again.
                if (RESULT_OK == resultCode && ((String) app.iapResult.context).length() > 0) {
                    runPaymentProcess();
                    return;
                } else {
                    finishWithResult(this, 1, null, "PaymentMethodListActivity");
                    return;
                }
            }
        } else {
            if (resultCode != 1) {
                if (resultCode != 2) {
                    if (resultCode == 3 || resultCode == 4) {
                        int errorCode = 100001;
                        String errorString = "";
                        String errorMessage;
                        Bundle extras;
                        // ERROR_ID is used only when DateFormatHolder.getErrorId maps it to
                        // something other than -1; the code then becomes 400000 plus that id, so
                        // 12 gives 400012. Otherwise the code stays 100001 and the message stays
                        // empty.
                        if (intent != null && (extras = intent.getExtras()) != null && extras.getString("ERROR_ID") != null
                                && DateFormatHolder.getErrorId(extras.getString("ERROR_ID")) != -1) {
                            errorCode = 400000 + DateFormatHolder.getErrorId(extras.getString("ERROR_ID"));
                            errorMessage = extras.getString("ERROR_MESSAGE");
                            Log.e("PaymentMethodListActivity", "errorId = " + errorCode + ", errorMsg = " + errorMessage);
                        } else {
                            errorMessage = "";
                        }
                        Intent resultIntent = new Intent();
                        IapSession iapSession = app.iapSession;
                        // The IapErrorUtils suffix is appended only to a non-empty message, so an
                        // unmapped error returns an empty ERROR_STRING.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            errorMessage = errorMessage + IapErrorUtils.getErrorSuffix(this, errorCode, "PaymentMethodListActivity");
                        }
                        // STATUS_CODE carries the mapped code, and the error is logged only when
                        // the mapped code is non-zero.
                        int mapErrorCode = IapErrorUtils.mapErrorCode(errorCode);
                        if (errorMessage != null) {
                            errorString = errorMessage;
                        }
                        if (mapErrorCode != 0) {
                            Log.e("!!! IAP ERROR : ", errorString);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("THIRD_PARTY_NAME", iapSession.packageName);
                        bundle.putInt("TRANSACTION_ID", IapSession.nextTransactionId());
                        bundle.putString("ITEM_ID", iapSession.itemId);
                        bundle.putInt("STATUS_CODE", mapErrorCode);
                        bundle.putString("ERROR_STRING", errorString);
                        bundle.putString("RESULT_OBJECT", IapErrorUtils.toJsonString(null));
                        IapSession.nextTransactionId();
                        resultIntent.putExtras(bundle);
                        // RESULT_CANCELED is set only when errorCode is 1. Every other code is returned
                        // with RESULT_OK, and the outcome is carried in STATUS_CODE.
                        setResult(1 == errorCode ? RESULT_CANCELED : RESULT_OK, resultIntent);
                        finish();
                        return;
                    }
                    // Any other billing result code ends with 100001, and the result code is
                    // included in the tag text.
                    finishWithResult(this, 100001, null, "PaymentMethodListActivity onActivityResult(code:" + resultCode + ")");
                    return;
                }
                // Result code 2 falls through to finish with code 1.
                Log.w("PaymentMethodListActivity", "payment was cancelled");
            } else {
                if (requestCode == 1237) {
                    if (intent != null) {
                        // The receipt is read from the PAYMENT_RECEITE extra as spelled; a null
                        // intent leaves both fields at their earlier values.
                        this.paymentReceipt = intent.getStringExtra("PAYMENT_RECEITE");
                        this.signature = intent.getStringExtra("SIGNATURE");
                    }
                    safeCompleteUnifiedPurchaseTask();
                    return;
                }
                Log.e("PaymentMethodListActivity", "unknown UPHelper requestCode");
            }
            finishWithResult(this, 1, null, "PaymentMethodListActivity");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onDestroy() {
        Log.i("PaymentMethodListActivity", "onDestroy");
        String packageName = app.iapSession.packageName;
        HashMap hashMap = activeRequestCounts;
        Integer num = (Integer) hashMap.get(packageName);
        if (num != null) {
            int intValue = num.intValue() - 1;
            hashMap.put(packageName, Integer.valueOf(intValue));
            if (intValue <= 0) {
                hashMap.remove(packageName);
            }
        }
        super.onDestroy();
    }
}
